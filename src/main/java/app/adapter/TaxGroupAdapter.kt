/*
 * Shows TaxItem rows with a checkbox and a tax-on type label, and keeps its own list of chosen
 * taxes. Checked state is looked up by id in that list rather than stored in the rows, so
 * updateList can swap the shown taxes without losing choices. Tapping the type area flips the
 * TaxItem's index in place and reports nothing.
 */
package app.adapter

import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.databinding.GroupTaxAdapterBinding
import app.detail.AppUtils
import app.detail.TaxItem

/**
 * Taxes that can join a group. A group holds at most three members (tax1..tax3); ticking a fourth
 * is refused. Each change reports the whole selection and whether a tax was added.
 * index is the member's taxOnType: 0 on the subtotal, 1 on the subtotal plus earlier taxes.
 */
class TaxGroupAdapter(
    private var values: ArrayList<TaxItem>,
    selected: ArrayList<TaxItem>,
    private val currency: String,
    private val decimals: String,
    private val lang: String,
    private val country: String,
    private val preferences: SharedPreferences,
    private val listener: SelectionListener
) : RecyclerView.Adapter<TaxGroupAdapter.Holder>() {

    /**
     * A copy, so ticks never change the caller's list; the listener is handed this copy itself.
     */
    private val selectedTaxes = ArrayList(selected)

    interface SelectionListener {
        fun onSelectionChanged(selectedList: ArrayList<TaxItem>, flag: Boolean)
    }

    inner class Holder(val binding: GroupTaxAdapterBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateList(list: ArrayList<TaxItem>) {
        values = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(GroupTaxAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = values.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val tax = values[position]
        val b = holder.binding
        // An unparsable percentageDec shows as zero instead of failing the bind.
        val rate = AppUtils.formatPercentage(tax.percentageDec.toDoubleOrNull() ?: 0.0, decimals, lang, country)
        b.tvTaxName.text = tax.name
        // Type "P" in any case shows the rate with a percent sign; any other type puts the
        // currency before it as a fixed amount.
        b.tvRateValue.text = if (tax.percentage.equals("P", true)) "$rate%" else "$currency$rate"
        b.tvTypeValue.text = typeLabel(tax.index)
        // Cleared first, so setting isChecked on a recycled row does not add or remove a tax.
        b.checkBoxTax.setOnCheckedChangeListener(null)
        b.checkBoxTax.isChecked = selectedTaxes.any { it.id == tax.id }
        b.checkBoxTax.setOnCheckedChangeListener { box, checked ->
            if (checked && selectedTaxes.size >= 3) {
                box.isChecked = false
                Toast.makeText(box.context, preferences.getString("GroupTaxLimitKey", "A group tax can have at most 3 taxes"), Toast.LENGTH_SHORT).show()
                return@setOnCheckedChangeListener
            }
            if (checked) selectedTaxes.add(tax) else selectedTaxes.removeAll { it.id == tax.id }
            listener.onSelectionChanged(selectedTaxes, checked)
        }
        b.layoutTypeSelection.setOnClickListener {
            tax.index = if (tax.index == 0) 1 else 0
            b.tvTypeValue.text = typeLabel(tax.index)
        }
    }

    private fun typeLabel(index: Int): String = if (index == 0)
        preferences.getString("SubTotalKey", "Sub Total")!!
    else preferences.getString("SubTotalTaxKey", "Sub Total + Tax")!!
}
