/*
 * Binds a list of invoice models into RecyclerView rows, each showing the invoice name, an
 * editable amount, the remaining due amount and a rounded "full payment" header. Formatting uses
 * the decimal setting and language/country passed to the constructor, while labels and the theme
 * colour come from the "MI_Pref" shared preferences. User input flows back through
 * InvoiceCallback: leaving the amount field reports its text, and tapping the header reports the
 * row. setInvoices swaps the whole list and redraws every row.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PaymentChildBinding
import app.detail.AppUtils
import com.evdedor.Models.PaymentInvoiceModel

class PaymentInvoiceAdapter(
    val context: Context,
    private var invoiceList: ArrayList<PaymentInvoiceModel>,
    var showCurrencySymbol: Boolean,
    var getDecimal: String,
    val langCode: String,
    val langCountry: String,
    private var callBack: InvoiceCallback,
) : RecyclerView.Adapter<PaymentInvoiceAdapter.InvoiceViewHolder>() {

    /**
     * Implemented by the owner; both methods receive the current adapter position of the row.
     */
    interface InvoiceCallback {
        fun onItemClick(position: Int)
        fun onAmountChanged(value: String, position: Int)
    }

    override fun getItemCount(): Int = invoiceList.size

    /**
     * Replaces the list reference and refreshes all rows; no per-item change tracking is done.
     */
    fun setInvoices(invoiceList: ArrayList<PaymentInvoiceModel>) {
        this.invoiceList = invoiceList
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoiceViewHolder {
        val binding =
            PaymentChildBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return InvoiceViewHolder(binding)
    }

    override fun onBindViewHolder(holder: InvoiceViewHolder, position: Int) {
        holder.bindData()
    }

    inner class InvoiceViewHolder(private val binding: PaymentChildBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Read on every bind, so label or theme changes show up the next time a row is bound.
         */
        private val preferences: SharedPreferences =
            context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

        fun bindData() {
            binding.tvInvoiceNumber.text = "#" + invoiceList[absoluteAdapterPosition].name
            binding.edtAmountValue.setText(
                AppUtils.formatAmount(
                    invoiceList[absoluteAdapterPosition].amount,
                    getDecimal,
                    langCode,
                    langCountry
                )
            )

            // Exact comparison with zero: a settled invoice still gets its text set, but the view
            // is then hidden.
            if (invoiceList[absoluteAdapterPosition].remainAmount == 0.0) {
                binding.tvRemainValue.setTextColor(Color.BLACK)
                if (showCurrencySymbol) {
                    binding.tvRemainValue.text =
                        invoiceList[absoluteAdapterPosition].currencySymbol + AppUtils.formatAmount(
                            0.0,
                            getDecimal,
                            langCode,
                            langCountry
                        ) + " " + preferences.getString(
                            "DueKey",
                            "Due"
                        )
                } else {
                    binding.tvRemainValue.text =
                        AppUtils.formatAmount(0.0, getDecimal, langCode, langCountry) + " " + preferences.getString(
                            "DueKey",
                            "Due"
                        )
                }
                binding.tvRemainValue.visibility = View.GONE
            } else {
                // Outstanding balances are shown in red and stay visible.
                binding.tvRemainValue.setTextColor(Color.RED)
                if (showCurrencySymbol) {
                    // Text is symbol, formatted amount, a space and the "DueKey" label, e.g. "$" +
                    // formatted 12.5 + " Due" when the key is unset.
                    binding.tvRemainValue.text =
                        invoiceList[absoluteAdapterPosition].currencySymbol + AppUtils.formatAmount(
                            invoiceList[absoluteAdapterPosition].remainAmount,
                            getDecimal,
                            langCode,
                            langCountry
                        ) + " " + preferences.getString(
                            "DueKey",
                            "Due"
                        )
                } else {
                    binding.tvRemainValue.text =
                        AppUtils.formatAmount(
                            invoiceList[absoluteAdapterPosition].remainAmount,
                            getDecimal,
                            langCode,
                            langCountry
                        ) + " " + preferences.getString(
                            "DueKey",
                            "Due"
                        )
                }
                binding.tvRemainValue.visibility = View.VISIBLE
            }

            val cornerRadius = 45f
            // Set the shape as a rectangle
            val roundedRect = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setCornerRadius(cornerRadius)
                // Requires context to be an Activity, otherwise this cast throws.
                val dimen = AppUtils.getScreenSize(context as Activity)
                // The first value from getScreenSize picks the drawable size: 1700 or more gives
                // 200x50, anything smaller gives 250x70.
                if (dimen[0] >= 1700) {
                    setSize(200, 50)
                } else {
                    setSize(250, 70)
                }
            }

            // A stored value equal to the black theme colour gives plain black; otherwise the
            // stored string is parsed, falling back to "#007aff" when the key is absent, and
            // parseColor throws on a malformed string.
            if (preferences.getString("themeSelectedColor", "") == AppUtils.blackThemeColor) {
                roundedRect.setColor(Color.BLACK)
            } else {
                roundedRect.setColor(
                    Color.parseColor(
                        preferences.getString(
                            "themeSelectedColor",
                            "#007aff"
                        )
                    )
                )
            }

            binding.tvFullHeader.background = roundedRect
            binding.tvFullHeader.text = preferences.getString("FullPaymentKey", "Full Payment")

            // Listeners are reassigned on every bind so they always refer to this holder's current
            // row.
            binding.edtAmountValue.onFocusChangeListener =
                View.OnFocusChangeListener { view, hasFocus ->
                    if (!hasFocus) {
                        // The position is -1 (NO_POSITION) while the holder is being removed or
                        // not yet laid out, so the callback is skipped then.
                        if (absoluteAdapterPosition >= 0) {
                            callBack.onAmountChanged(
                                binding.edtAmountValue.text.toString(),
                                absoluteAdapterPosition
                            )
                        }

                    }
                }

            binding.tvFullHeader.setOnClickListener {
                if (absoluteAdapterPosition >= 0) {
                    callBack.onItemClick(absoluteAdapterPosition)
                }
            }
        }
    }

}
