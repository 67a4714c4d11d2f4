/*
 * Copies a task line's notes field into productData.notes after every edit, and stores an empty
 * string when the field is emptied. Notes take no part in the line total, so nothing is
 * recalculated.
 */
package app.adapter

import android.text.Editable
import android.text.TextWatcher
import com.evdedor.Models.TaskProductData

/**
 * Custom [TextWatcher] for handling notes input.
 */
class TaskLineNotesWatcher(
    private val productData: TaskProductData
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s.toString().isNotEmpty()) {
            productData.notes = s.toString()
        } else {
            productData.notes = ""
        }
    }
}
