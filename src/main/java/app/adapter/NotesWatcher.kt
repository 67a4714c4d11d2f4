/*
 * Copies the notes field's text into the product line's notes after every edit, storing an empty
 * string when the field is cleared; totals are not recalculated.
 */
package app.adapter

import android.text.Editable
import android.text.TextWatcher

import com.evdedor.Models.TaskProductData

class NotesWatcher(private val data: TaskProductData): TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s.toString().isNotEmpty())
            data.notes = s.toString()
        else
            data.notes = ""
    }
}
