/*
 * Keeps a task line's discount in step with its input field: each text change is parsed with the
 * adapter's language and country into productData.discount, and after every change the line total
 * is recalculated unless the adapter's needsRefresh is set. A percentage ("P") discount above 100
 * raises an alert. The shared loadingController flag then makes the watcher skip parsing of
 * exactly the next text change, which is the one the alert's OK button causes by clearing the
 * field.
 */
package app.adapter

import android.text.Editable
import android.text.TextWatcher
import app.detail.AppUtils
import com.evdedor.Models.TaskProductData
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Custom [TextWatcher] for handling discount input.
 * Includes validation logic for percentage-type discounts.
 */
class TaskLineDiscountWatcher(
    private val adapter: TaskLineAdapter,
    private val holder: TaskLineAdapter.TaskLineViewHolder,
    private val loadingController: Ref.BooleanRef,
    private val productData: TaskProductData
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (!loadingController.element) {
            // An emptied field is stored as a zero discount.
            if (s.toString().isEmpty()) {
                productData.discount = AppUtils.parseLocalizedNumber(
                    Locale(adapter.languageCode, adapter.languageCountry),
                    "0"
                )
            } else {
                productData.discount = AppUtils.parseLocalizedNumber(
                    Locale(adapter.languageCode, adapter.languageCountry),
                    s.toString()
                )
            }

            // A percentage discount may not exceed 100
            if (productData.discountType == "P" && productData.discount > 100) {
                loadingController.element = true
                holder.helper.showAlertDialog(
                    adapter.context,
                    holder.preferences.getString("AlertKey", "Alert")!!,
                    holder.preferences.getString(
                        "DiscountLessthen100Key",
                        "Discount must be less than or equal to 100%."
                    ),
                    holder.preferences.getString("OkeyKey", "OK"),
                    "no", false, false, "no",
                    { dialog, _ ->
                        productData.discount = 0.0
                        dialog.cancel()
                        // Clearing the field fires this watcher again; the raised flag makes that
                        // pass skip parsing, and afterTextChanged then recalculates with the zero
                        // discount set just above.
                        holder.discountInput.setText("")
                    },
                    null, null, false
                )
            }
        } else {
            // Lowers the flag after swallowing that one change, so later edits are parsed again.
            loadingController.element = false
        }
    }

    override fun afterTextChanged(s: Editable?) {
        if (!adapter.needsRefresh) {
            TaskLineAdapter.TaskLineViewHolder.recalculateTotal(
                holder,
                adapter.taskLines,
                adapter.languageCode,
                adapter.languageCountry,
                adapter.decimalSeparator,
                adapter.currencySymbol,
                adapter.listener
            )
        }
    }
}
