/*
 * Backs a searchable dropdown of ProjectItem rows. Android's Filter runs performFiltering on a
 * worker thread, which either loads matching active tasks through TaskLoader or falls back to the
 * rows captured at construction, then fills in missing prices from the database. publishResults
 * swaps the result into both this adapter's own `items` field and ArrayAdapter's storage. getView
 * reads `items` directly rather than ArrayAdapter's getItem, so setItems and addAll must stay in
 * step. In this code, address is the displayed name, email is the price text, firstName is the
 * value passed to loadProjects and projectName2 is the header.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import constants.AppConstants
import database.DatabaseHelper2
import app.detail.AppUtils
import app.detail.PeopleDetail
import app.detail.PeopleDetailStore
import app.detail.ProjectDetailStore
import app.detail.ProjectItem
import app.detail.TaskLoader
import com.evdedor.timetracker.R

/**
 * Adapter class for displaying and filtering a list of `ProjectItem` objects in a dropdown or list view.
 */
class ItemSearchAdapter(
    context: Context,
    private val itemLayoutResId: Int,
    items: ArrayList<ProjectItem>,
    private val decimalSetting: String,
    private val langCode: String, private val langCountry: String,
    private val currencySymbol: String, private val defaultName: String
) : ArrayAdapter<ProjectItem>(context, itemLayoutResId, items) {

    /**
     * Fetched eagerly here; it is declared nullable, so getView fetches it again if it is ever
     * null.
     */
    private var layoutInflater: LayoutInflater? =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Starts as the same list object handed to ArrayAdapter; publishResults later points it at
     * each new filtered list.
     */
    private var items: ArrayList<ProjectItem> = items
    /**
     * Copy taken once at construction, so an empty query restores the starting rows however many
     * filters have run since.
     */
    private val originalItems: ArrayList<ProjectItem> = ArrayList(items)
    /**
     * One TaskLoader is reused across all filter runs.
     */
    private var productTaskStore = TaskLoader()

    /**
     * Returns the current list of items.
     */
    fun getItems(): ArrayList<ProjectItem> {
        return items
    }

    /**
     * Returns the helper to load task-related data (used in custom filtering).
     */
    fun getProductTaskStore(): TaskLoader {
        return productTaskStore
    }

    /**
     * Updates the internal list of items.
     *
     * @param items New list of `ProjectItem`s to use.
     */
    fun setItems(items: ArrayList<ProjectItem>) {
        // Only swaps the reference and does not notify; publishResults calls notifyDataSetChanged
        // itself after addAll.
        this.items = items
    }

    /**
     * Returns the custom filter used to search items and update the dropdown list accordingly.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                val filterSearch: ArrayList<ProjectItem> = ArrayList()

                //  Get filtered task list
                val tasks: ArrayList<ProjectItem> =
                    if (constraint != null && !constraint.toString().equals("", true)) {
                        getProductTaskStore().loadTasksByFilter(
                            context as Activity, "", "ALL_WITHOUT_DEFAULT_TASK",
                            context.resources.getString(R.string.active), "", constraint.toString(), 0, false
                        )
                    } else {
                        // The copy is shallow, so the price fill-in below edits the same
                        // ProjectItem objects that originalItems holds.
                        filterSearch.addAll(originalItems)
                        filterSearch
                    }

                val projectDetail = ProjectDetailStore()
                val peopleDetails = ArrayList<PeopleDetail>()

                // Skips opening the database when there is nothing to price.
                if (tasks.size > 0) {

                    val dataH = DatabaseHelper2(context)
                    dataH.openDatabase()

                    // Fill in a missing or zero price from the linked project or its client
                    for (i in tasks.indices) {
                        // Only rows whose price is empty or parses to zero are filled: "" or "0"
                        // qualify, "12.5" is left alone.
                        if (tasks[i].email == "" || AppUtils.parseAmount(tasks[i].email) == 0.0) {
                            // Rows with an empty firstName have no project to look up, so they
                            // keep their empty or zero price.
                            if (tasks[i].firstName != "")
                            {
                                // The flag is raised only for the length of each nested load and
                                // lowered straight after.
                                AppConstants.keepDatabaseOpen = true
                                val allClient = projectDetail.loadProjects(context as Activity, "ONE", tasks[i].firstName)
                                AppConstants.keepDatabaseOpen = false
                                // Written back as-is when no project is found, so the row then
                                // shows a zero amount rather than the default.
                                var category = "0.0"
                                if(allClient.size > 0) {
                                    // The project's own type is used when it is set and not "0.0".
                                    category = if (allClient[0].type != null && allClient[0].type != "" && allClient[0].type != "0.0")
                                        allClient[0].type
                                    else "0.0"
                                    // Falls back to the record named by the project's status, but
                                    // only when that value is longer than five characters; a
                                    // three-character status skips this lookup.
                                    if ((category == "0.0" || category == "") && allClient[0].status != null && allClient[0].status.length > 5) {
                                        AppConstants.keepDatabaseOpen = true
                                        val peopleDetailObj = PeopleDetailStore()
                                        val peopleDetailList = peopleDetailObj.loadPeopleDetails(context as Activity, allClient[0].status, "ONE", "")
                                        AppConstants.keepDatabaseOpen = false
                                        if (peopleDetailList != null && peopleDetailList.size > 0 && peopleDetailList[0].category != null && peopleDetailList[0].category != "") {
                                            category = peopleDetailList[0].category ?: ""
                                        }
                                    }
                                }
                                // Stored on the task object in place, so getView formats this
                                // value.
                                tasks[i].email = category
                            }
                        }
                    }
                    // Closed only after every row has been checked, pairing with the openDatabase
                    // above.
                    dataH.closeDatabase()
                }

                filterResults.values = tasks
                filterResults.count = tasks.size
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // A null result leaves the list unchanged.
                val items = results?.values ?: return
                val filteredList = items as ArrayList<ProjectItem>

                // A zero-count result keeps the previous rows, so a query with no matches does not
                // empty the dropdown.
                if (results.count > 0) {
                    clear()
                    // setItems runs before addAll so getView, which reads `items`, sees the new
                    // rows when notified.
                    setItems(filteredList)
                    addAll(filteredList)
                    notifyDataSetChanged()
                }
            }

            /**
             * Converts a selected `ProjectItem` to its string representation for filtering.
             */
            override fun convertResultToString(resultValue: Any): CharSequence {
                // Choosing a row puts its address text into the search field.
                return (resultValue as ProjectItem).address
            }
        }
    }

    /**
     * Returns the view for each list item in the dropdown.
     *
     * @param position Position of the item in the list.
     * @param convertView Reused view (if available).
     * @param parent Parent ViewGroup.
     * @return The view to display.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (layoutInflater == null) {
            layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }
        // A recycled view is reused; only a missing one is inflated.
        if (view == null) {
            view = layoutInflater!!.inflate(itemLayoutResId, null)
        }

        val tvName = view!!.findViewById<TextView>(R.id.tvName)
        val tvBuyPrice = view.findViewById<TextView>(R.id.tvBuyPrice)
        val tvHeader = view.findViewById<TextView>(R.id.tvHeader)
        val layoutHeader = view.findViewById<LinearLayout>(R.id.layoutHeader)
        val tvSalesPrice = view.findViewById<TextView>(R.id.tvSalesPrice)

        // Positions past the end of `items` return the view without filling it.
        if (items.size > position) {
            tvSalesPrice.visibility = View.GONE

            val item = items[position]
            if (item != null) {
                layoutHeader.visibility = View.VISIBLE

                // Item name, or the default name in italics when empty
                if (item.address != null && !item.address.equals("", true)) {
                    tvName.setTypeface(null, Typeface.NORMAL)
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.black))
                    tvName.text = item.address
                } else {
                    tvName.setTypeface(null, Typeface.ITALIC)
                    tvName.setTextColor(ContextCompat.getColor(context, R.color.black_75))
                    tvName.text = "$defaultName  "
                }

                // Header
                if (!item.projectName2.equals("", true)) {
                    tvHeader.visibility = View.VISIBLE
                    tvHeader.text = item.projectName2
                } else {
                    tvHeader.visibility = View.GONE
                }

                // Pricing

                if (item.email.equals("", true))
                {
                    // An empty price shows AppConstants.defaultAmount, formatted with the same
                    // currency, decimal and locale settings.
                    tvBuyPrice.text = AppUtils.formatAmount(AppConstants.defaultAmount, "", false, false, currencySymbol, true, "",
                        decimalSetting, langCode, langCountry)
                }
                else
                {
                    tvBuyPrice.text = AppUtils.formatAmount(item.email, "", false, false, currencySymbol, true, "",
                        decimalSetting, langCode, langCountry)
                }
            }
        }

        return view
    }
}
