/*
 * Shows each TaxItem as a row with its name, a formatted rate or amount, and an on/off switch.
 * Binding picks the suffix format from the item's percentage code. When the user flips a switch,
 * the new state is written into defaultFlag in the shared list and the id is reported through
 * OnTaxClickListener. Selections are then trimmed against the hosting DiscountTaxActivity's taxPks
 * list, so that the taxLevelCount sum of selected taxes stays at three or below.
 */
package adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.checkout.DiscountTaxActivity
import constants.AppConstants
import app.detail.AppUtils
import app.detail.TaxItem
import com.evdedor.timetracker.R

class TaxListAdapter(private val activity: Activity,
                     private var taxDetails: ArrayList<TaxItem>,
                     private val decimalSetting: String,
                     private val langCode: String,
                     private val langCountry: String,
                     private var itemClick: OnTaxClickListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class TaxViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView = view
        val nameView: TextView = view.findViewById(R.id.tvTaxName)
        val taxSwitch: SwitchCompat = rootView.findViewById(R.id.switchTax)
    }

    override fun getItemCount() = taxDetails.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions past the end of the list, and holders of other types, are left unbound.
        if (taxDetails.size > position && holder is TaxViewHolder) {
            var taxAmount = ""
            // Code "G" formats a group amount from the whole list and the item's extra1, "P"
            // formats percentageDec as a decimal followed by "%", and any other code formats
            // percentageDec as a money amount.
            if (taxDetails[position].percentage == "G") {
                taxAmount = " "+ AppUtils.formatGroupTaxAmount(taxDetails, AppConstants.companyAddress, decimalSetting, langCode, langCountry, taxDetails[position].extra1)!!
            } else {
                if (taxDetails[position].percentage == "P") {
                    taxAmount = " "+ AppUtils.formatDecimal(taxDetails[position].percentageDec.toDouble(), decimalSetting, langCode, langCountry) + "%"
                } else {
                    taxAmount = " "+ AppUtils.formatAmount(taxDetails[position].percentageDec, "", false, false, AppConstants.companyAddress, true, "", decimalSetting, langCode, langCountry)!!
                }
            }

            holder.nameView.text = "${taxDetails[position].name + taxAmount}"
            holder.taxSwitch.isChecked = taxDetails[position].defaultFlag

            // The isPressed test lets only user presses through. Setting isChecked during binding,
            // or during the refresh below, therefore neither writes back nor notifies. The
            // listener keeps the position captured when the row was bound.
            holder.taxSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    taxDetails[position].defaultFlag = isChecked
                    itemClick.onTaxClicked(taxDetails[position].id ?: "")

                    // Example: selected taxes with levels 2, 1 and 2 sum to 5, which is over 3. A
                    // pass that unchecks the tax at the head of taxPks with level 2 leaves 3, and
                    // the loop then stops changing anything.
                    var count = taxDetails.filter { it.defaultFlag }.sumOf { it.taxLevelCount }
                    if (count > 3) {
                        // Deselect the earliest selected taxes until at most three tax levels remain
                        repeat(taxDetails.size) {
                            if (count > 3) {
                                // This cast requires the adapter's activity to be a
                                // DiscountTaxActivity. The head id is compared ignoring case, and
                                // if no tax matches it, that pass removes and unchecks nothing.
                                // There are at most taxDetails.size passes.
                                val earliestSelected = taxDetails.filter { a -> a.id.equals((activity as DiscountTaxActivity).taxPks?.get(0), ignoreCase = true) }
                                if (earliestSelected.isNotEmpty()) {
                                    (activity as DiscountTaxActivity).taxPks?.removeAt(0)
                                    earliestSelected[0].defaultFlag = false
                                    count = taxDetails.filter { a -> a.defaultFlag }.sumOf { b -> b.taxLevelCount }
                                }
                            }
                        }
                        // Rebinding all rows makes the switches of taxes unchecked above show as
                        // off.
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.tax_list_adapter_layout, parent, false)
        return TaxViewHolder(view)
    }

    /**
     * Receives the toggled tax's id, or an empty string when the id is null.
     */
    interface OnTaxClickListener {
        fun onTaxClicked(taxId: String)
    }
}
