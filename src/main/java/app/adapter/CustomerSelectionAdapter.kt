/*
 * Backs a searchable customer dropdown: the adapter keeps the whole customer set in filteredItems
 * as the search source, while items holds the rows currently shown and is what getView reads. The
 * Filter matches the typed text against street, first name and company, then publishResults swaps
 * the matches into both the adapter storage and items. Each row shows the full address and, under
 * it, a name line built from first name and company. When a row is picked, convertResultToString
 * supplies the text put back in the field.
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
import app.detail.AppUtils
import app.detail.ParcelablePeopleDetail
import com.evdedor.timetracker.R
import java.util.Locale

class CustomerSelectionAdapter(activity : Activity, private val layoutResId: Int, var items : ArrayList<ParcelablePeopleDetail>) : ArrayAdapter<ParcelablePeopleDetail>(activity, layoutResId, items) {

    private val context: Context = activity
    /**
     * Despite its name, this holds the unfiltered set: only updateItems replaces it and
     * publishResults never narrows it, so each new search starts from every customer rather than
     * from the previous matches.
     */
    var filteredItems : ArrayList<ParcelablePeopleDetail> = ArrayList(items)
        private set
    private val utils = AppUtils(activity)

    /**
     * Resets both lists from the caller's data; the copy into filteredItems keeps the search
     * source apart from the list that filtering later reassigns to items.
     */
    fun updateItems(items: ArrayList<ParcelablePeopleDetail>){
        filteredItems = ArrayList(items)
        clear()
        addAll(filteredItems)
        this.items = items
        notifyDataSetChanged()
    }

    // reusable filter instance
    private val filter = object : Filter() {
        // Picks the text shown once a row is chosen: the street if present, else first name and
        // company joined by a space, else whichever one exists. Example: street null, firstName
        // "Anna", company "Acme" gives "Anna Acme".
        override fun convertResultToString(resultValue: Any): CharSequence { // changing output of this filter to address
            val people = resultValue as ParcelablePeopleDetail
            var label: String

            label = people.street ?: ""

            if (label.isNotEmpty()) {

                return label

            } else {

                val fullName = people.firstName ?: ""

                if (fullName.isNotEmpty()) {

                    val company = people.company ?: ""

                    label = if (company.isNotEmpty()) {
                        "$fullName $company"
                    } else {
                        fullName
                    }
                } else {
                    label = people.company ?: ""
                }

                return label
            }
        }

        // Filter calls this off the main thread; a null constraint returns every customer.
        // Matching is a lowercase substring test in the default locale.
        override fun performFiltering(constraint: CharSequence?): FilterResults { // to perform filter operation
            val filterList = ArrayList<ParcelablePeopleDetail>()
            val results = FilterResults()
            if (constraint != null) {
                filteredItems.forEach {
                    val search = constraint.toString().lowercase(Locale.getDefault())
                    val address = (it.street ?: "").lowercase(Locale.getDefault())
                    val fullName = (it.firstName ?: "").lowercase(Locale.getDefault())
                    val company = (it.company ?: "").lowercase(Locale.getDefault())
                    // Lets a query that spans both fields match, in either order. Example: "anna
                    // acme" matches "anna acme anna", and so does "acme anna".
                    val fullNameCompany = "$fullName $company $fullName"

                    if (address.contains(search) || fullName.contains(search) || company.contains(search) || fullNameCompany.contains(search)) // as we want to list down only those customers that has been searched
                        filterList.add(it)
                }
            }else{
                filterList.addAll(filteredItems)
            }
            results.values = filterList
            results.count = filterList.size
            return results
        }

        // Runs on the main thread. items must be replaced along with the adapter storage, because
        // getView reads items by position.
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) { // now we have that filtered list, we need to pass that list in adapter and notify the change
            if (results != null && results.values != null) {
                val list = results.values as ArrayList<ParcelablePeopleDetail>
                clear()
                items = list
                for (`object` in list) {
                    add(`object`)
                }
                notifyDataSetChanged()
            }
        }
    }


    override fun getFilter(): Filter {
        return filter
    }

    /**
     * A recycled row is reused as is, so every branch below sets the name line's visibility to
     * avoid stale state from a previous customer.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var row = convertView
        if (row == null) {
            row = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(layoutResId, null)
        }
        val tvCustomerHeader : TextView = row!!.findViewById(R.id.tvCustomerHeader)
        val tvCustomerFNameLname : TextView = row.findViewById(R.id.tvCustomerFNameLName)
        val viewCustomerSelection : View = row.findViewById(R.id.viewCustomerSelection)

        if(items.size>0) {
            viewCustomerSelection.visibility = View.VISIBLE

            tvCustomerHeader.text = items[position].fullAddress
            // With a non-blank street, the name line appears only if first name or company has
            // text. Its text is the trimmed join: firstName null, company "Acme" gives "Acme".
            if ((items[position].street ?: "").trim().toString() != "") {
                if (items[position].firstName?.trim()?.toString().isNullOrEmpty()) {
                    if (items[position].company?.trim()?.toString().isNullOrEmpty()) {

                        tvCustomerFNameLname.visibility = View.GONE

                    } else {

                        tvCustomerFNameLname.text = ((items[position].firstName ?: "") + " " + (items[position].company ?: "")).trim()
                        tvCustomerFNameLname.visibility = View.VISIBLE
                    }


                } else {
                    tvCustomerFNameLname.text = ((items[position].firstName ?: "") + " " + (items[position].company ?: "")).trim()
                    tvCustomerFNameLname.visibility = View.VISIBLE
                }
            } else {
                if (items[position].street != "") {

                    tvCustomerFNameLname.visibility = View.GONE

                } else {

                    tvCustomerFNameLname.visibility = View.GONE
                }
            }

        }else{
            viewCustomerSelection.visibility = View.GONE
        }

        return row


    }
}
