/*
 * After each edit of a line's rate field, parses the text with the adapter's locale into
 * data.rate, treating an empty field as 0.0, then re-totals all lines from the adapter's items.
 */
package app.adapter

import android.text.Editable
import android.text.TextWatcher

import app.detail.AppUtils
import com.evdedor.Models.TaskProductData

import java.util.Locale

class RateWatcher(private val data: TaskProductData, private val adapter: ProductLineAdapter, private val holder: ProductLineAdapter.ItemViewHolder): TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s.toString().isNotEmpty())
            data.rate = AppUtils.parseNumber(Locale(adapter.langCode, adapter.langCountry), s.toString())
        else
            data.rate = 0.0
        // Same gate as QuantityWatcher: a rate typed while a refresh is pending is stored on the
        // model, but the totals are not recalculated here.
        if (!adapter.pendingRefresh) {
            ProductLineAdapter.ItemViewHolder.recalculateTotal(
                holder, adapter.items, adapter.langCode, adapter.langCountry,
                adapter.decimalSeparator, adapter.symbol, adapter.callback
            )
        }
    }
}
