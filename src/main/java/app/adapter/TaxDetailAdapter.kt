/*
 * Lists tax entries in a RecyclerView, either for managing them or, in selection mode, for picking
 * one to add. Construction sorts the caller's list in place and keeps a sorted copy of every
 * entry. The Filter always searches that copy and replaces the shown list with its matches. Each
 * row formats its value by tax kind: group, percentage or fixed amount. Taps, checkbox changes and
 * new filter results are reported through TaxDetailListener.
 */
package app.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import constants.AppConstants
import app.databinding.TaxListAdapterBinding
import app.detail.AppUtils
import app.detail.TaxItem
import com.evdedor.timetracker.R
import java.util.Locale

class TaxDetailAdapter(val context: Context, items: ArrayList<TaxItem>, val currencySymbol: String, val getDecimal: String, val langCode: String, val langCountry: String, showCheckBox: Boolean, val orderBy : String, val selectionMode: Boolean, val callBack: TaxDetailListener):
    RecyclerView.Adapter<TaxDetailAdapter.TaxDetailViewHolder>(), Filterable {

     /**
      * These are the rows currently shown. At first this is the caller's own list object; after a
      * filter pass it is the filter's new list.
      */
     var taxDetails: ArrayList<TaxItem> = arrayListOf()
     var showCheckBox = false
     /**
      * This sorted copy of every entry stays fixed after construction. It is the source for
      * filtering and for working out group tax amounts.
      */
     var allTaxDetails: ArrayList<TaxItem> = arrayListOf()

    init {
        taxDetails = items
        this.showCheckBox = showCheckBox
        allTaxDetails = ArrayList(taxDetails)

        // The caller's list is sorted in place, so the caller sees the new order too. Names
        // compare without case, and a null name counts as empty. ORDER_BY_NAME sorts ascending,
        // and any other orderBy sorts descending.
        taxDetails.sortWith { itemA, itemB ->
            if(orderBy == AppConstants.ORDER_BY_NAME)
                itemA.name.orEmpty().compareTo(itemB.name.orEmpty(), true)
            else
                itemB.name.orEmpty().compareTo(itemA.name.orEmpty(), true)
        }
        // The copy gets the same sort, so filtered results keep the order of the full list.
        allTaxDetails.sortWith { itemA, itemB ->
            if(orderBy == AppConstants.ORDER_BY_NAME)
                itemA.name.orEmpty().compareTo(itemB.name.orEmpty(), true)
            else
                itemB.name.orEmpty().compareTo(itemA.name.orEmpty(), true)
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults? {
                val results = FilterResults()
                val filteredList: ArrayList<TaxItem> = arrayListOf()

                // An entry matches when its name or its percentageDec text contains the query,
                // ignoring case. An empty query matches every entry, because every string contains
                // "".
                for (taxDetail in allTaxDetails) {
                    if (taxDetail.name.orEmpty().lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault())) ||
                        taxDetail.percentageDec.orEmpty().lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault())))
                        filteredList.add(taxDetail)
                }

                results.values = filteredList
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if (results?.values != null) {
                    // Positions reported after this point index the filtered list. Handing that
                    // list to the listener lets the caller map positions back to entries.
                    taxDetails = results.values as ArrayList<TaxItem>
                    notifyDataSetChanged()

                    callBack.onTaxDetailsChanged(taxDetails)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return taxDetails.size
    }

    override fun onBindViewHolder(holder: TaxDetailViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaxDetailViewHolder {
        val binding = TaxListAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TaxDetailViewHolder(binding)
    }

    inner class TaxDetailViewHolder(private val binding: TaxListAdapterBinding) : RecyclerView.ViewHolder(binding.root) {
        var prefs = context.getSharedPreferences("MI_Pref", 0)
        fun bind() {
            // Binding reads the holder's current absolute position rather than the position
            // argument.
            var taxDetail = taxDetails[absoluteAdapterPosition]
            if (selectionMode) {
                val tax = taxDetail.name
                val taxValue = if (taxDetail.percentage == "G") {
                    "(${AppUtils.formatGroupTaxAmount(allTaxDetails, currencySymbol, getDecimal, langCode, langCountry, taxDetail.extra1)})"
                } else if (taxDetail.percentage == "P") {
                    "(${AppUtils.formatPercentage(taxDetail.percentageDec?.toDouble() ?: 0.0, getDecimal, langCode, langCountry)}%)"

                } else {
                    "(${AppUtils.formatCurrency(taxDetail.percentageDec, "", false,
                        false, currencySymbol, true, "", getDecimal, langCode, langCountry)})"

                }

                // In selection mode the value is appended in brackets to the name, for example
                // "VAT (20%)", and the separate value column is hidden below.
                binding.taxName.text = "$tax $taxValue"
            } else {
                binding.taxName.text = taxDetail.name
            }

            binding.taxValue.text = if (taxDetail.percentage == "G") {
                AppUtils.formatGroupTaxAmount(allTaxDetails, currencySymbol, getDecimal, langCode, langCountry, taxDetail.extra1)
            } else if (taxDetail.percentage == "P") {
                "${AppUtils.formatPercentage(taxDetail.percentageDec?.toDouble() ?: 0.0, getDecimal, langCode, langCountry)}%"
            } else {
                AppUtils.formatCurrency(taxDetail.percentageDec, "", false,
                    false, currencySymbol, true, "", getDecimal, langCode, langCountry)
            }

            if (showCheckBox) {
                binding.layoutCheckBox.visibility = View.VISIBLE
                // Setting isChecked here can fire the listener left over from this view's earlier
                // binding. That listener still refers to the earlier row's item, which is why the
                // listener checks isPressed.
                binding.checkBox.isChecked = taxDetail.defaultFlag
            } else {
                binding.layoutCheckBox.visibility = View.GONE
            }

            if (selectionMode) {
                binding.taxValue.visibility = View.GONE
                binding.plusIcon.visibility = View.VISIBLE

                // The plus icon is black only for the default theme outside dark mode. Otherwise
                // it uses the stored colour, or "#007aff" when none is stored.
                if (prefs.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR && !AppUtils.isDarkTheme(context)) {
                    binding.plusIcon.setColorFilter(ContextCompat.getColor(context, R.color.black))
                } else {
                    binding.plusIcon.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")!!))
                }
            } else {
                binding.taxValue.visibility = View.VISIBLE
                binding.plusIcon.visibility = View.GONE
            }

            // Row taps are ignored in selection mode. With checkboxes shown, the tap also flips
            // the entry's default flag before reporting the click, but the checkbox itself is not
            // redrawn here.
            binding.layoutTax.setOnClickListener {
                if (!selectionMode) {
                    if (showCheckBox) {
                        taxDetail.defaultFlag = !taxDetail.defaultFlag
                        callBack.onTaxDetailClick(absoluteAdapterPosition, taxDetail.id.orEmpty())
                    } else {
                        callBack.onTaxDetailClick(absoluteAdapterPosition, taxDetail.id.orEmpty())
                    }
                }
            }

            binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
                if (!selectionMode) {
                    // isPressed limits changes to real user touches, so programmatic isChecked
                    // updates during binding never change defaultFlag.
                    if (binding.checkBox.isPressed && showCheckBox) {
                        taxDetail.defaultFlag = isChecked
                        callBack.onTaxDetailClick(absoluteAdapterPosition, taxDetail.id.orEmpty())
                    }
                }
            }

            // In selection mode a plus tap reports the current position and then hides the soft
            // keyboard.
            binding.plusIcon.setOnClickListener {
                if (selectionMode) {
                    callBack.onTaxDetailSelected(absoluteAdapterPosition)
                    AppUtils.hideKeyboard(context)
                }
            }
        }
    }

    interface TaxDetailListener {
        fun onTaxDetailClick(position: Int, id: String)
        fun onTaxDetailSelected(position: Int)
        fun onTaxDetailsChanged(taxDetails: ArrayList<TaxItem>)
    }
}
