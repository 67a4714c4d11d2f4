/*
 * Shows a filterable list of customer name strings in a dropdown-style view, one row per name. The
 * constructor copies the incoming names into a fixed master list, and the filter matches against
 * that copy so earlier narrowing never loses entries. On publish, the filtered list becomes both
 * the adapter's contents and the list that getView indexes into. getView shows the name in the
 * header text and always hides the second name view.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.evdedor.timetracker.R
import java.util.Locale

class CustomerNameAdapter(
    private val activity: Activity,
    private val layout: Int,
    items: ArrayList<String>
) : ArrayAdapter<String>(activity, layout, items) {

    /**
     * Master copy taken once at construction; filtering always starts from this, and getAllItems
     * hands out this same list, not a copy.
     */
    private val allItems = ArrayList<String>()
    private var items: ArrayList<String> = ArrayList()

    init {
        this.items = items
        allItems.addAll(this.items)
    }

    private var filter: Filter = object : Filter() {
        // Matching is a case-insensitive substring test using the default locale, so "an" keeps
        // "Dana" and "ANNE" but drops "Bob"; a null constraint keeps every name.
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            val filterList = arrayListOf<String>()
            val results = FilterResults()

            if (charSequence != null) {
                for (item in allItems) {
                    if (item.lowercase(Locale.getDefault())
                            .contains(charSequence.toString().lowercase(Locale.getDefault()))
                    ) {
                        filterList.add(item)
                    }
                }
            } else {
                filterList.addAll(allItems)
            }

            results.values = filterList
            results.count = filterList.size
            return results
        }

        override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
            if (filterResults != null && filterResults.values != null) {
                val results = filterResults.values

                // The cast holds because performFiltering always stores an ArrayList<String> in
                // values.
                val resultList = results as ArrayList<String>
                clear()
                // items is pointed at the filtered list so getView's position lookups match the
                // rows the adapter now reports.
                setItems(resultList)

                for (`object` in resultList) {
                    add(`object`)
                }
                notifyDataSetChanged()
            }
        }

        override fun convertResultToString(resultValue: Any?): CharSequence {
            return (resultValue?.toString() ?: "")
        }
    }

    fun getAllItems(): ArrayList<String> {
        return allItems
    }

    fun setItems(items: ArrayList<String>) {
        this.items = items
    }

    override fun getFilter(): Filter {
        return filter
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView

        if (view == null) {
            val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated without a parent; recycled rows skip this and are re-bound below.
            view = vi.inflate(layout, null)
        }

        val tvCustomerHeader: TextView = view.findViewById(R.id.tvCustomerHeader)
        val tvCustomerFNameLName: TextView = view.findViewById(R.id.tvCustomerFNameLName)
        val viewCustomerSelection: View = view.findViewById(R.id.viewCustomerSelection)
        tvCustomerFNameLName.visibility = View.GONE

        // With no names, the selection view is hidden instead of indexing into an empty list.
        if (items.size > 0) {
            viewCustomerSelection.visibility = View.VISIBLE
            val item = items[position]
            tvCustomerHeader.text = item
        } else {
            viewCustomerSelection.visibility = View.GONE
        }
        return view!!
    }
}
