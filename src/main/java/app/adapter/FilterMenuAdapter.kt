/*
 * Feeds one set of FilterMenuModel rows to a RecyclerView as checkbox rows, and to an
 * AutoCompleteTextView as a ListAdapter with a Filter. Both sides index into displayed, which the
 * filter replaces. The RecyclerView is told of changes through notifyDataSetChanged and the
 * drop-down through its own DataSetObservable, so bulk check changes and filter results signal
 * both.
 */
package app.adapter

import android.app.Activity
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ListAdapter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ContactFilterItemBinding
import com.evdedor.Models.FilterMenuModel
import java.util.Locale

/**
 * Checkable filter rows for a RecyclerView, or the project/task drop-down of an
 * AutoCompleteTextView (second constructor, type 0 project, 1 task). Filtering swaps displayed
 * while allItems keeps the full set; the models are shared, so checks show in both.
 */
class FilterMenuAdapter(
    val activity: Activity,
    val allItems: ArrayList<FilterMenuModel>,
    private val listener: OnItemCheckedListener?
) : RecyclerView.Adapter<FilterMenuAdapter.RowHolder>(), ListAdapter, Filterable {

    /**
     * A copy, so filter results can replace it without touching allItems; until a filter runs it
     * holds every item in its original order.
     */
    private var displayed = ArrayList(allItems)
    private var defaultName = ""
    private var type = 0
    /**
     * Holds the observers the drop-down's list registers through the ListAdapter methods;
     * RecyclerView notifications do not reach them.
     */
    private val observers = DataSetObservable()

    /**
     * Drop-down form: there is no check listener, and the row whose defaultName equals selectedPk
     * is drawn bold.
     */
    constructor(list: ArrayList<FilterMenuModel>, activity: Activity, selectedPk: String, type: Int) : this(activity, list, null) {
        this.defaultName = selectedPk
        this.type = type
    }

    interface OnItemCheckedListener {
        fun onItemChecked(list: ArrayList<FilterMenuModel>?, position: Int)
    }

    fun getItems(): ArrayList<FilterMenuModel>? = displayed
    fun getFilterList(): ArrayList<FilterMenuModel> = allItems
    fun setDefaultName(pk: String) { defaultName = pk }
    fun selectAll(checked: Boolean) = setAllChecked(checked)

    /**
     * Every item in allItems changes, not only the filtered ones, so hidden rows are checked or
     * cleared too before both kinds of views are notified.
     */
    fun setAllChecked(checked: Boolean) {
        for (item in allItems) item.isChecked = checked
        notifyDataSetChanged()
        observers.notifyChanged()
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val pattern = (constraint ?: "").toString().lowercase(Locale.getDefault())
            // Matching is a case-insensitive substring test on preferenceKey, kept in allItems
            // order; e.g. "de" keeps "Design" and "Code review" but drops "Testing", and an empty
            // pattern keeps all.
            val list = ArrayList(allItems.filter { it.preferenceKey.lowercase(Locale.getDefault()).contains(pattern) })
            return FilterResults().also { it.values = list; it.count = list.size }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Results without values leave the current list in place; otherwise the filtered list
            // holds the same model objects as allItems.
            if (results?.values != null) displayed = results.values as ArrayList<FilterMenuModel>
            notifyDataSetChanged()
            if (displayed.isEmpty()) observers.notifyInvalidated() else observers.notifyChanged()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence =
            (resultValue as? FilterMenuModel)?.preferenceKey ?: ""
    }

    inner class RowHolder(val binding: ContactFilterItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(ContactFilterItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val item = displayed[position]
        /**
         * Cleared first, or setting isChecked on a recycled row would fire the previous item's
         * listener and write this state into it.
         */
        holder.binding.nameCheckBox.setOnCheckedChangeListener(null)
        holder.binding.nameCheckBox.text = item.preferenceKey
        holder.binding.nameCheckBox.isChecked = item.isChecked
        holder.binding.nameCheckBox.setOnCheckedChangeListener { _, checked ->
            item.isChecked = checked
            // The listener receives the whole allItems list with the row's current adapter
            // position.
            listener?.onItemChecked(allItems, holder.absoluteAdapterPosition)
        }
        holder.binding.rootLayout.setOnClickListener { holder.binding.nameCheckBox.toggle() }
    }

    override fun getItemCount(): Int = displayed.size

    // Drop-down (ListAdapter) side
    override fun getCount(): Int = displayed.size
    /**
     * Returns the model itself; convertResultToString turns it into the preferenceKey that goes
     * into the text field.
     */
    override fun getItem(position: Int): Any = displayed[position]
    override fun getViewTypeCount(): Int = 1
    override fun isEmpty(): Boolean = displayed.isEmpty()
    override fun areAllItemsEnabled(): Boolean = true
    override fun isEnabled(position: Int): Boolean = true
    override fun registerDataSetObserver(observer: DataSetObserver?) = observers.registerObserver(observer)
    override fun unregisterDataSetObserver(observer: DataSetObserver?) = observers.unregisterObserver(observer)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses convertView when offered, else inflates the platform one-line drop-down row,
        // whose root is a TextView, hence the cast.
        val view = (convertView ?: LayoutInflater.from(activity)
            .inflate(android.R.layout.simple_dropdown_item_1line, parent, false)) as TextView
        view.text = displayed[position].preferenceKey
        // The current project or task is shown in bold.
        view.setTypeface(null, if (displayed[position].defaultName == defaultName) Typeface.BOLD else Typeface.NORMAL)
        return view
    }
}
