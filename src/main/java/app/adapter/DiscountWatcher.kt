/*
 * Keeps a product line's discount in step with its edit field and re-totals the list after each
 * edit. onTextChanged parses the text into data.discount, and for discount type "P" a value above
 * 100 raises an alert whose confirm clears both. afterTextChanged then recalculates totals unless
 * the adapter has a refresh pending. The caller's controller flag lets the clearing edit pass
 * through without being parsed again.
 */
package app.adapter

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher

import app.detail.AppUtils
import com.evdedor.Models.TaskProductData

import java.util.Locale

import kotlin.jvm.internal.Ref

/**
 * controller is a shared Ref, so the flag set before the alert is still visible when
 * resetDiscount's setText re-enters onTextChanged.
 */
class DiscountWatcher(
    private val adapter: ProductLineAdapter,
    private val holder: ProductLineAdapter.ItemViewHolder,
    private val controller: Ref.BooleanRef,
    private val data: TaskProductData
): TextWatcher {

    /**
     * Dialog confirm handler: it zeroes the model first, closes the dialog, then empties the
     * field. That setText re-enters onTextChanged, which finds the flag true and only resets it.
     */
    private fun resetDiscount(
        itemLineList: TaskProductData,
        holder: ProductLineAdapter.ItemViewHolder,
        di: DialogInterface,
        i: Int
    ) { itemLineList.discount = 0.0 ; di.cancel() ; holder.discountEdit.setText("") }
    
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        // The flag skips the change caused by clearing the field after the alert
        if (!controller.element) {
            // Empty text is parsed as "0" with the same locale, so a cleared field yields the same
            // value as a typed zero.
            data.discount = if (s.toString().isEmpty())
                AppUtils.parseNumber(Locale(adapter.langCode, adapter.langCountry), "0")
            else
                AppUtils.parseNumber(Locale(adapter.langCode, adapter.langCountry), s.toString())
            if (data.discountType == "P"){
                // Example: typing 1, 15, 150 parses each step; only 150 exceeds 100 and opens the
                // alert, and data.discount stays 150 until the user confirms.
                if (data.discount > 100.0) {
                    controller.element = true
                    holder.utils.showAlertDialog(
                        adapter.context,
                        holder.prefs.getString("AlertKey", "Alert")!!,
                        holder.prefs.getString("DiscountLessthen100Key", "Discount must be less than or equal to 100%."),
                        holder.prefs.getString("OkeyKey", "OK"),
                        "no",
                        false,
                        false,
                        "no",
                        { di, i -> resetDiscount(data, holder, di, i) },
                        null, null, false
                    )
                }
            }
        } else controller.element = false
    }

    /**
     * Also runs for the clear done by resetDiscount, so the totals pick up the discount of 0.
     */
    override fun afterTextChanged(s: Editable?) {
        if (!adapter.pendingRefresh) {
            ProductLineAdapter.ItemViewHolder.recalculateTotal(
                holder, adapter.items, adapter.langCode, adapter.langCountry,
                adapter.decimalSeparator, adapter.symbol, adapter.callback
            )
        }
    }
}
