/*
 * Backs a searchable list of PeopleDetail entries, keeping a full sorted copy (allItems) and the
 * list currently on screen (displayedItems). The filter matches the typed text, in lower case,
 * against street, first name, company and a joined name string, and builds a new list from
 * allItems. publishResults swaps that list in, refills the adapter with it and reports the match
 * count to the EmptyStateListener. getView shows each entry's fullAddress, indexing displayedItems
 * by position.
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
import app.detail.PeopleDetail
import app.document.EmptyStateListener
import com.evdedor.timetracker.R
import java.util.Collections
import java.util.Locale

class CustomerSearchAdapter(
    activity: Activity,
    resource: Int,
    items: ArrayList<PeopleDetail>,
    private val noRecordFoundCallBack: EmptyStateListener
) :
    ArrayAdapter<PeopleDetail?>(activity, resource, items) {
    private val context: Context = activity
    /**
     * Starts as the very list passed in as items, so sorting it in init reorders the caller's list
     * as well.
     */
    private var displayedItems: ArrayList<PeopleDetail> = items
    /**
     * A separate copy, so every search starts from the full set even after displayedItems has been
     * replaced by a filtered list.
     */
    private val allItems: ArrayList<PeopleDetail> = ArrayList(
        displayedItems
    )

    // Case-insensitive ordering by the displayed text
    private object NameComparatorAsc : Comparator<PeopleDetail> {
        override fun compare(person: PeopleDetail, person2: PeopleDetail): Int {
            return (person.fullAddress.toString().compareTo(person2.fullAddress.toString(), true))
        }
    }

    // Same case-insensitive ordering, used for the unfiltered copy
    private object NameComparatorDesc : Comparator<PeopleDetail> {
        override fun compare(p1: PeopleDetail, p2: PeopleDetail): Int {
            return (p1.fullAddress.toString().compareTo(p2.fullAddress.toString(), true))
        }
    }

    init {
        // Sort both lists by the displayed text, ignoring case
        Collections.sort(displayedItems, NameComparatorAsc)
        Collections.sort(allItems, NameComparatorDesc)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Each item is added at most once, at the first field that contains the text; an empty
             * constraint matches every item, since any string contains "". Example: "ANN" becomes
             * "ann" and matches a first name of "Joanna".
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filterResults = FilterResults()

                val filteredList = ArrayList<PeopleDetail>()
                    for (item in allItems) {
                        if ((item.street ?: "").lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()), false)) {
                            filteredList.add(item)
                        } else if ((item.firstName  ?: "").lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()), false)) {
                            filteredList.add(item)
                        } else if ((item.company ?: "").lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()), false)) {
                            filteredList.add(item)
                        } else if (((item.firstName?: "").lowercase(Locale.getDefault()) + " " + (item.company?: "").lowercase(Locale.getDefault()) + " " + (item.firstName?: "").lowercase(Locale.getDefault())).contains(constraint.toString().lowercase(Locale.getDefault()), false)
                        ) {
                            // Joining the fields with spaces lets a query that spans a space
                            // match, e.g. "ann acme" hits firstName "Ann" with company "Acme".
                            filteredList.add(item)
                        }
                    }

                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                if (results?.values != null) {
                    // performFiltering always stores an ArrayList<PeopleDetail> in values, so this
                    // unchecked cast holds.
                    displayedItems = results.values as ArrayList<PeopleDetail>
                    notifyDataSetChanged()
                    // The adapter's own contents are rebuilt from the filtered list so its item
                    // count matches displayedItems, which getView indexes by position.
                    clear()
                    for (i in displayedItems.indices) add(
                        displayedItems[i]
                    )
                    // Receives zero when nothing matched, letting the caller show its empty state.
                    noRecordFoundCallBack.showEmptyState(displayedItems.size)

                }
            }
        }
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        // A new row is inflated only when no recycled view is offered; otherwise the given view is
        // reused and only its text is replaced.
        if (view == null) {
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.subinvoice_customer_row, null)
        }
        val peopleDetail = displayedItems[position]

        val billedToComp = view!!.findViewById<View>(R.id.sub_comp_textView) as TextView
        billedToComp.text = peopleDetail.fullAddress

        return view
    }
}
