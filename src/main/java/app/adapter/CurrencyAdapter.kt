/*
 * Backs a filterable list of currencies and highlights the currently chosen currency code. The
 * adapter keeps two lists: currencies is what the rows show, and filteredCurrencies keeps the full
 * set that every search starts from. The Filter rebuilds currencies from that full set, and
 * getView reads only currencies. setCurrencies replaces both lists together, and setCheckCurrency
 * changes which code is highlighted. Both of them redraw the list.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import app.detail.AppUtils
import com.evdedor.Models.CurrencyModel
import com.evdedor.timetracker.R
import java.util.Locale

class CurrencyAdapter(private val activity: Activity, data: ArrayList<CurrencyModel>, cuurentCheckCurrency: String) : BaseAdapter(), Filterable {
    @JvmField
    var currencies: ArrayList<CurrencyModel> = data
    private var currentCurrency: String
    private var inflater: LayoutInflater? = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * This is the full, unfiltered set that each filter pass searches. Its size is also compared
     * with currencies to tell whether a filter is active.
     */
    private var filteredCurrencies: ArrayList<CurrencyModel>
    private val prefs: SharedPreferences = activity.getSharedPreferences("MI_Pref", 0)

    /**
     * Only the highlight changes; notifying the adapter makes getView recolour each row against
     * the new code.
     */
    fun setCheckCurrency(checkCurrency: String) {
        currentCurrency = checkCurrency
        notifyDataSetChanged()
    }

    fun setCurrencies(currencyArrayList: ArrayList<CurrencyModel>) {
        currencies = currencyArrayList
        // The full set is copied, so later filtering never changes the list the caller passed in.
        filteredCurrencies = ArrayList(currencies)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return currencies.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(sequence: CharSequence?): FilterResults {
                var filteredCategories = ArrayList<CurrencyModel>()
                // A null or empty query restores the full set.
                if (sequence == null || sequence.toString().equals("", ignoreCase = true)) {
                    filteredCategories.addAll(filteredCurrencies)
                } else {
                    for (currency in filteredCurrencies) {
                        // The search is case-insensitive and matches either "symbol code" or the
                        // display name. For example, symbol "$" and code "USD" give "$ usd", which
                        // the query "us" matches.
                        if ((currency.currencySymbol+" "+currency.currencyCode).lowercase(Locale.getDefault()).contains(sequence.toString().lowercase(Locale.getDefault())) ||
                                currency.displayName.lowercase(Locale.getDefault()).contains(sequence.toString().lowercase(Locale.getDefault()))) {
                            filteredCategories.add(currency)

                        }
                    }
                }
                val results = FilterResults()
                results.values = filteredCategories
                results.count = filteredCategories.size

                return results
            }

            override fun publishResults(sequence: CharSequence?, results: FilterResults?) {
                if (results?.values != null) {
                    // The result is copied into a new list, so the shown rows never share a list
                    // object with the filter's result.
                    currencies = ArrayList(results.values as ArrayList<CurrencyModel>)
                    notifyDataSetChanged()
                }
            }

        }
    }

    /**
     * This returns the position itself, not the CurrencyModel, so callers must index currencies to
     * get the currency.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var cardView: View? = convertView
        if (inflater == null) inflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A fresh row is inflated only when there is no recycled view; otherwise the recycled view
        // is reused and all its fields are set again below.
        if (cardView == null) cardView = inflater!!.inflate(R.layout.currency_row, null)
        val currencyNameTextView: TextView = cardView!!.findViewById<View>(R.id.currencyName) as TextView
        val currencyValueTextView: TextView = cardView.findViewById<View>(R.id.currencyVal) as TextView
        val view=cardView.findViewById<View>(R.id.view) as View
        // If the position is past the shown list, the row is returned without being filled.
        if (currencies.size > position) {
            val currencyModel: CurrencyModel = currencies[position]
            // The model's components are read in order as name, value, symbol and code.
            val currencyName: String = currencyModel.component1()
            val currencyValue: String = currencyModel.component2()
            val currencySymbol: String = currencyModel.component3()
            val currencyCode: String = currencyModel.component4()
            // The equal sizes mean no filter has narrowed the list. Only then does the row at
            // index 4 get the distinct separator colour; while filtered, every separator is light
            // grey.
            if(currencies.size==filteredCurrencies.size){
                if(position==4){
                    view.setBackgroundColor(activity.resources.getColor(R.color.appbar_main_back))
                }else{
                    view.setBackgroundColor(activity.resources.getColor(R.color.lightgrey))
                }

            }else{
                view.setBackgroundColor(activity.resources.getColor(R.color.lightgrey))
            }

            // The selected currency's text uses the stored theme colour, unless the stored theme
            // is the default one, which keeps the normal black and gray. If the key is absent,
            // "#007aff" is parsed. Color.parseColor throws on a stored value it cannot read.
            if (currencyCode == currentCurrency) {
                if (prefs.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR) {
                    currencyNameTextView.setTextColor(activity.resources.getColor(R.color.black))
                    currencyValueTextView.setTextColor(activity.resources.getColor(R.color.gray))
                } else {
                    currencyNameTextView.setTextColor(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")!!))
                    currencyValueTextView.setTextColor(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")!!))
                }
            } else {
                // Rows that are not selected are set back to the normal colours, so a recycled
                // view never keeps a highlight from its earlier row.
                currencyNameTextView.setTextColor(activity.resources.getColor(R.color.black))
                currencyValueTextView.setTextColor(activity.resources.getColor(R.color.gray))
            }
            currencyNameTextView.text = currencyName
            currencyValueTextView.text = "${currencySymbol+" "+currencyValue}"
        }
        return cardView
    }

    /**
     * This runs after the property initializers above, so prefs and inflater already exist. The
     * full set is copied here.
     */
    init {
        currentCurrency = cuurentCheckCurrency
        filteredCurrencies = ArrayList(data)
    }


}
