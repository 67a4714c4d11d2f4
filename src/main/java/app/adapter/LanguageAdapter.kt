/*
 * Shows a searchable list of languages in which each row previews a fixed amount of 1000 and the
 * current date, both formatted for that row's language and country. The constructor sorts the
 * caller's list by display name and copies it into a backup list. The filter searches that backup
 * and replaces the shown list, so a query narrows the rows and an empty query brings them all
 * back. updateCurrency changes the currency inputs and setSelectedLanguage changes the selected
 * language; each then redraws every visible row.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import app.detail.AppUtils
import com.evdedor.Models.LanguageData
import com.evdedor.timetracker.R
import java.util.Locale

class LanguageAdapter(
    private val activity: Activity,
    var data: ArrayList<LanguageData>,
    currencySymbol: String,
    currencyCode: String,
    selectedLanguage: String,
    getDecimal: String
) : BaseAdapter(), Filterable {

    /**
     * These start empty, and the init block below fills them from the constructor parameters;
     * updateCurrency and setSelectedLanguage replace them later.
     */
    private var currencySymbol = ""
    private var currencyCode = ""
    private var selectedLanguageLocale = ""
    private var decimalSeparator = ""
    private var inflater: LayoutInflater? = null
    private val prefs: SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

    /**
     * Full sorted list used only as the source for filtering; data is swapped for filter results
     * while this list keeps every language.
     */
    private val filterListItem = ArrayList<LanguageData>()
    init {
        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.currencySymbol = currencySymbol
        this.currencyCode = currencyCode
        this.selectedLanguageLocale = selectedLanguage
        this.decimalSeparator = getDecimal
        // Sorts the caller's list in place without regard to case, so "english" sorts before
        // "French". The backup is copied after sorting, so both lists share that order.
        data.sortWith { o1, o2 -> o1.languageDisplay.compareTo(o2.languageDisplay, true) }
        filterListItem.addAll(this.data as ArrayList<LanguageData>)
    }

    fun updateCurrency(currencySymbol: String, currencyCode: String, getDecimal: String) {
        this.currencySymbol = currencySymbol
        this.currencyCode = currencyCode
        this.decimalSeparator = getDecimal
        notifyDataSetChanged()
    }

    fun setSelectedLanguage(selectedLanguage: String) {
        this.selectedLanguageLocale = selectedLanguage
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): Filter.FilterResults {
                val filterData = ArrayList<LanguageData>()

                // A null or empty query returns the whole backup list. Otherwise a row matches
                // when its display name contains the query, both lowercased in the default locale,
                // so "ENG" matches "English".
                if (!charSequence.isNullOrEmpty() && !charSequence.toString().equals("", ignoreCase = true)) {
                    for (o in filterListItem) {
                        if (o.languageDisplay.lowercase(Locale.getDefault())
                                .contains(charSequence.toString().lowercase(Locale.getDefault()))) {
                            filterData.add(o)
                        }
                    }
                } else {
                    filterData.addAll(filterListItem)
                }

                val results = Filter.FilterResults()
                results.values = filterData
                results.count = filterData.size
                return results
            }


            override fun publishResults(charSequence: CharSequence?, results: Filter.FilterResults?) {
                if (results?.values != null) {
                    @Suppress("NullableProblems", "UNCHECKED_CAST")
                    val filterData = results.values as ArrayList<LanguageData>
                    // Assigns a fresh copy, so later filter passes never touch the backup list,
                    // then redraws with the matched rows.
                    data = ArrayList(filterData)
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getItem(position: Int): Any? {
        // Returns the position number itself, not the LanguageData at that position.
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        if(inflater==null){
            inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        var view = convertView
        if (view == null)
            view = inflater!!.inflate(R.layout.row_layout_language, null)

        val tvLanguageName = view!!.findViewById<View>(R.id.langName) as TextView
        val tvLanguageNumber = view.findViewById<View>(R.id.langNumber) as TextView
        val tvLanguageDate = view.findViewById<View>(R.id.langDate) as TextView

        try {
            // The size check skips binding when a filter has left data empty. Any exception while
            // formatting is printed, and the row keeps whatever text it had.
            if (data.size > 0) {
                val item = data[position]

                tvLanguageName.setTextColor(activity.resources.getColor(R.color.black))
                tvLanguageNumber.setTextColor(activity.resources.getColor(R.color.receivedsStatusColorGray))
                tvLanguageDate.setTextColor(activity.resources.getColor(R.color.receivedsStatusColorGray))

                tvLanguageName.text = item.languageDisplay

                // Formats the constant 1000 for this row's language and country, using the
                // adapter's current currency symbol, code and decimal separator.
                tvLanguageNumber.text = AppUtils.formatCurrency(
                    1000.toString(),
                    currencyCode,
                    true,
                    false,
                    currencySymbol,
                    true,
                    "",
                    decimalSeparator,
                    item.languageCode,
                    item.languageCountry
                )

                // Formats the current time as a date for this row's language and country, so each
                // row shows today in that locale's style.
                tvLanguageDate.text = AppUtils.formatDate(
                    System.currentTimeMillis(),
                    2,
                    1,
                    0,
                    false,
                    item.languageCode,
                    item.languageCountry
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return view
    }

}
