/*
 * Backs a list-style view of category items with a searchable copy: mainList holds every item and
 * filteredList holds the rows currently shown. The Filter built by getFilter matches the query
 * against each item's itemExtra, ignoring case in the default locale. publishResults then swaps in
 * a new filteredList and calls notifyDataSetChanged, so getCount and getView read the new rows.
 * Each row shows the item's itemExtra, plus its label as a header only when the label is
 * non-empty, and its checkbox is hidden.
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
import androidx.appcompat.widget.AppCompatCheckBox
import app.detail.CategoryItem
import com.evdedor.timetracker.R
import java.util.Locale

class CategoryFilterAdapter(
    private val activity: Activity,
    private val mainList: ArrayList<CategoryItem>
) : BaseAdapter(), Filterable {

    /**
     * Starts as a copy of mainList, so filtering replaces this list and leaves mainList unchanged.
     */
    @JvmField var filteredList: ArrayList<CategoryItem> = ArrayList(mainList)

    private val preferences: SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    private var inflater: LayoutInflater? = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return filteredList.size
    }

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Builds a new list on every call. An empty query keeps every item, because any string
             * contains the empty string. A null itemExtra is compared as an empty string, so it
             * matches only an empty query.
             */
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                val categoryList: ArrayList<CategoryItem> = ArrayList()
                for (i in mainList.indices) {
                    if ((mainList[i].itemExtra ?: "").lowercase(Locale.getDefault())
                            .contains(charSequence.toString().lowercase(Locale.getDefault()))
                    ) {
                        categoryList.add(mainList[i])
                    }
                }
                filterResults.values = categoryList
                filterResults.count = categoryList.size
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // Results without values leave the current rows untouched; otherwise the result
                // list is copied before notifying, so the adapter does not hold the filter's own
                // list.
                if (filterResults?.values != null) {
                    filteredList = ArrayList(filterResults.values as ArrayList<CategoryItem>)
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        if (inflater == null)
            inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        var customView: View? = convertView

        // A recycled row is reused as is; only a missing row is inflated.
        if (customView == null)
            customView = inflater!!.inflate(R.layout.category_filter_adapter, null)

        val tvHeader = customView!!.findViewById<TextView>(R.id.tvHeader)
        val tvName = customView.findViewById<TextView>(R.id.tvName)
        val checkBox = customView.findViewById<AppCompatCheckBox>(R.id.categoryCheckBox)

        checkBox.visibility= View.GONE

        // Rows are recycled, so header visibility is set in both branches; otherwise a reused row
        // would keep the previous row's header state.
        if (filteredList[position].label == ""){
            tvHeader.visibility = View.GONE
        }else{
            tvHeader.visibility= View.VISIBLE
            tvHeader.text = filteredList[position].label
        }

        tvName.text = filteredList[position].itemExtra

        return customView
    }
}
