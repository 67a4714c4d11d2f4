/*
 * Shows tax rows as a name on the left and a formatted total on the right, with number formatting
 * driven by the decimal, language, country and currency settings passed to the constructor. The
 * column widths come from weights that the caller supplies through setWeights, and every bind
 * applies them again. When showDetails is on, the name column also describes the rate and, if
 * present, the amount the tax was charged on; otherwise it shows just the tax name. All formatting
 * goes through the static AppUtils.formatPercentage and AppUtils.formatCurrency helpers.
 */
package app.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TaxSummaryAdapterBinding
import app.detail.AppUtils
import com.evdedor.Models.TaxModel

class TaxListAdapter2(
    private val activity: Activity, var taxList: ArrayList<TaxModel>,var getDecimal:String,var langCode:String,var langCountry:String,var decimals: Int,
    var currencySymbol: String,
    var currencyCode: String,
    var showDetails: Boolean,
) : RecyclerView.Adapter<TaxListAdapter2.TaxViewHolder>() {

    /**
     * Both weights have a private setter, so they change only through setWeights, which also
     * rebinds every row; until then both are 0.
     */
    var nameWeight: Float = 0f
        private set
    var amountWeight: Float = 0f
        private set

    fun setWeights(nameWeight: Float, amountWeight: Float)
    {
        this.nameWeight = nameWeight
        this.amountWeight = amountWeight
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return taxList.size
    }

    override fun onBindViewHolder(holder: TaxViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaxViewHolder {

        val binding: TaxSummaryAdapterBinding = TaxSummaryAdapterBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return TaxViewHolder(activity, binding)
    }

    inner class TaxViewHolder(activity: Activity, private val binding: TaxSummaryAdapterBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private var allFunction: AppUtils
        private var lastText: String = ""

        init {
            allFunction = AppUtils(activity)
        }

        @SuppressLint("SetTextI18n")
        fun bind() {

            val taxData = taxList[absoluteAdapterPosition]

            // Width 0 with a weight lets LinearLayout split the row between name and amount in the
            // nameWeight:amountWeight ratio, for example 2f and 1f give the name two thirds.
            binding.tvTaxName.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, nameWeight)
            binding.tvTaxValue.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, amountWeight)
            if (showDetails) {

                // A percentage of "P" marks a percentage tax, shown as the formatted rate followed
                // by "%"; any other value is treated as a flat tax, shown as the currency symbol
                // followed by the same formatted number with no "%".
                if (taxData.percentage == "P") {
                    // A nonzero taxOnAmount adds " on " and the formatted base amount; for
                    // example, a "P" tax named VAT at 10 on a base of 200 reads "VAT 10% on "
                    // followed by 200 as formatCurrency formats it.
                    lastText = if (taxData.taxOnAmount != 0.0) {
                        val percent = AppUtils.formatPercentage(taxData.percentageDec,getDecimal,langCode,langCountry)

                        "${taxData.taxName} $percent% on ${
                            AppUtils.formatCurrency(
                                taxData.taxOnAmount.toString(),
                                currencyCode,
                                false,
                                true,
                                currencySymbol,
                                true,
                                decimals.toString(),
                                getDecimal,langCode,langCountry
                            )
                        }"
                    } else {

                        val percent = AppUtils.formatPercentage(taxData.percentageDec,getDecimal,langCode,langCountry)

                        "${taxData.taxName} $percent%"
                    }
                } else {

                    // For a flat tax that has a base amount, the rate is left out and only the
                    // name and the formatted base amount are shown.
                    lastText = if (taxData.taxOnAmount != 0.0) {
                        "${taxData.taxName} on ${
                            AppUtils.formatCurrency(
                                taxData.taxOnAmount.toString(),
                                currencyCode,
                                false,
                                true,
                                currencySymbol,
                                true,
                                decimals.toString(),
                                getDecimal,langCode,langCountry
                            )
                        }"
                    } else {

                        val percent = AppUtils.formatPercentage(taxData.percentageDec,getDecimal,langCode,langCountry)

                        "${taxData.taxName} ${currencySymbol}$percent"
                    }
                }


                binding.tvTaxName.text = lastText

                // The detailed total is formatted with the adapter's currencyCode and a different
                // set of flags from the plain total below, so the two modes can format the same
                // amount differently.
                binding.tvTaxValue.text =AppUtils.formatCurrency(
                    taxData.total.toString(),
                    currencyCode,
                    true,
                    true,
                    currencySymbol,
                    true,
                    decimals.toString(),
                    getDecimal,langCode,langCountry
                )
            } else {
                binding.tvTaxName.text = taxData.taxName
                // In the plain mode an empty currency code is passed along with changed flags, and
                // the name column shows only taxName.
                binding.tvTaxValue.text = AppUtils.formatCurrency(
                    taxData.total.toString(),
                    "",
                    false,
                    true,
                    currencySymbol,
                    false,
                    decimals.toString(),
                    getDecimal,langCode,langCountry
                )
            }
        }
    }
}
