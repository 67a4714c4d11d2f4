package app.adapter

import android.content.Context
import android.content.SharedPreferences
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TaskProductAdapterBinding
import app.detail.AppUtils
import com.evdedor.Models.TaskProductData
import kotlin.jvm.internal.Ref

/**
 * Editable item lines of a document: quantity, rate and discount are typed in the row; each edit
 * stores the value, recomputes the line total and tells [callback] so the document totals follow.
 * [decimalSeparator] is the decimal-places setting the amounts are shown with.
 */
open class ProductLineAdapter(
    val context: Context,
    val items: ArrayList<TaskProductData>,
    val decimalSeparator: String,
    val langCode: String,
    val langCountry: String,
    val symbol: String,
    val callback: Callback?
) : RecyclerView.Adapter<ProductLineAdapter.ItemViewHolder>() {

    /** Set while a row's fields are filled, so the watchers store values without recalculating. */
    var pendingRefresh = false

    fun interface Callback { fun onTotalChanged(lines: ArrayList<TaskProductData>) }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
        ItemViewHolder(TaskProductAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val data = items[position]
        val b = holder.binding
        // Watchers of the row's previous line go first, or filling the fields would edit that line.
        for (w in holder.watchers) { b.edtQuantity.removeTextChangedListener(w); b.edtRate.removeTextChangedListener(w); b.edtDiscount.removeTextChangedListener(w) }
        pendingRefresh = true
        b.tvNewName.text = data.name
        b.tvItemCode.text = data.itemCode
        b.edtQuantity.setText(AppUtils.formatQuantity(data.quantity, decimalSeparator, langCode, langCountry))
        b.edtRate.setText(AppUtils.formatQuantity(data.rate, decimalSeparator, langCode, langCountry))
        b.edtDiscount.setText(if (data.discount == 0.0) "" else AppUtils.formatQuantity(data.discount, decimalSeparator, langCode, langCountry))
        b.tvDiscountChange.text = if (data.discountType == "A") symbol else "%"
        pendingRefresh = false
        holder.watchers = watchers(holder, data)
        b.edtQuantity.addTextChangedListener(holder.watchers[0])
        b.edtRate.addTextChangedListener(holder.watchers[1])
        b.edtDiscount.addTextChangedListener(holder.watchers[2])
        ItemViewHolder.recalculateTotal(holder, items, langCode, langCountry, decimalSeparator, symbol, null)
    }

    /** Quantity, rate and discount watchers of one row. */
    protected open fun watchers(holder: ItemViewHolder, data: TaskProductData): List<TextWatcher> =
        listOf(QuantityWatcher(data, this, holder), RateWatcher(data, this, holder), DiscountWatcher(this, holder, Ref.BooleanRef(), data))

    open class ItemViewHolder(val binding: TaskProductAdapterBinding) : RecyclerView.ViewHolder(binding.root) {
        val utils = AppUtils(binding.root.context)
        val prefs: SharedPreferences = binding.root.context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        val discountEdit get() = binding.edtDiscount
        var watchers: List<TextWatcher> = emptyList()

        companion object {
            /** Line total = quantity × rate less the discount ("A" an amount, else a percentage). */
            @JvmStatic
            fun recalculateTotal(holder: ItemViewHolder, list: ArrayList<TaskProductData>, lang: String, country: String,
                                 decimalSeparator: String, symbol: String, callback: Callback?) {
                val pos = holder.layoutPosition // already set while the row is being bound
                if (pos < 0 || pos >= list.size) return
                val item = list[pos]
                val gross = item.quantity * item.rate
                item.total = gross - if (item.discountType == "A") item.discount else gross * item.discount / 100
                holder.binding.edtTotal.setText(AppUtils.formatCurrency(item.total, "", false, true, symbol, true, "", decimalSeparator, lang, country))
                callback?.onTotalChanged(list)
            }
        }
    }
}
