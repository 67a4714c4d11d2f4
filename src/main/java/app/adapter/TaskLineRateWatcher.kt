/*
 * Stores each edit of a task line's rate field in productData.rate, parsed with the adapter's
 * language and country. It then recalculates the line total and passes the adapter's listener
 * along.
 */
package app.adapter

import android.text.Editable
import android.text.TextWatcher
import app.detail.AppUtils
import com.evdedor.Models.TaskProductData
import java.util.Locale

/**
 * Custom [TextWatcher] for handling rate input.
 * Updates productData and triggers total recalculation.
 */
class TaskLineRateWatcher(
    private val productData: TaskProductData,
    private val adapter: TaskLineAdapter,
    private val holder: TaskLineAdapter.TaskLineViewHolder
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s.toString().isNotEmpty()) {
            productData.rate = AppUtils.parseLocalizedNumber(Locale(adapter.languageCode, adapter.languageCountry), s.toString())
        } else {
            // An emptied field is stored as a zero rate rather than parsed.
            productData.rate = 0.0
        }

        // With the adapter's needsRefresh set, the rate is stored without any recalculation.
        if (!adapter.needsRefresh) {
            TaskLineAdapter.TaskLineViewHolder.recalculateTotal(holder, adapter.taskLines, adapter.languageCode, adapter.languageCountry, adapter.decimalSeparator, adapter.currencySymbol, adapter.listener)
        }
    }
}
