/*
 * Lists people as checkable rows whose text is fullAddress, and narrows them through a
 * case-insensitive text filter. The constructor copies the non-null items list into filteredItems.
 * getFilter builds a new filteredItems from items, and binding reads only filteredItems. Both
 * lists hold the same PeopleDetail objects, so a selected flag set through a filtered row is also
 * seen in items. Each checkbox change or row tap updates selected and passes the filtered list and
 * position to ItemSelectionListener.
 */
package app.checklist

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CustomerListBinding
import app.detail.PeopleDetail
import java.util.Locale

class FilterableItemAdapter(
    private val context: Context,
    val items: ArrayList<PeopleDetail>?,
    listener: ItemSelectionListener
) : RecyclerView.Adapter<FilterableItemAdapter.ItemViewHolder>(), Filterable {

    /**
     * items must be non-null here, or the assertion throws during construction.
     */
    var filteredItems: ArrayList<PeopleDetail> = ArrayList(items!!)

    var listener: ItemSelectionListener? = listener
        private set

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Street, first name, company, or the joined text "firstName company firstName" are
             * checked in turn, and the else-if chain adds an item at most once. A blank query
             * matches every item. A null query becomes the text "null".
             */
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                val filteredList = ArrayList<PeopleDetail>()
                for (item in items!!) {
                    if ((item.street ?: "").lowercase(Locale.getDefault())
                            .contains(charSequence.toString().lowercase(Locale.getDefault()))
                    ) {
                        filteredList.add(item)
                    } else if ((item.firstName ?: "").lowercase(Locale.getDefault())
                            .contains(charSequence.toString().lowercase(Locale.getDefault()))
                    ) {
                        filteredList.add(item)
                    } else if ((item.company ?: "").lowercase(Locale.getDefault())
                            .contains(charSequence.toString().lowercase(Locale.getDefault()))
                    ) {
                        filteredList.add(item)
                    } else if ((item.firstName ?: "").lowercase(Locale.getDefault())
                            .plus(" ${(item.company ?: "").lowercase(Locale.getDefault())} ${(item.firstName ?: "").lowercase(Locale.getDefault())}")
                            .contains(charSequence.toString().lowercase(Locale.getDefault()))
                    ) {
                        filteredList.add(item)
                    }
                }
                filterResults.values = filteredList
                return filterResults
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                if (filterResults != null && filterResults.values != null) {
                    // This replaces the list that getItemCount and bind read, then redraws every
                    // row.
                    filteredItems = filterResults.values as ArrayList<PeopleDetail>
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(CustomerListBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    inner class ItemViewHolder(
        private val binding: CustomerListBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Positions are read from absoluteAdapterPosition at event time, not at bind time.
         */
        fun bind() {
            binding.tvCustomerName.text = filteredItems[absoluteAdapterPosition].fullAddress
            // On a recycled holder, this can fire the listener left from an earlier bind. That
            // listener then finds selected already equal to isChecked and returns without
            // notifying.
            binding.customerCheckbox.isChecked = filteredItems[absoluteAdapterPosition].selected
            binding.customerCheckbox.setOnCheckedChangeListener { _, isChecked ->
                if (filteredItems[absoluteAdapterPosition].selected == isChecked) return@setOnCheckedChangeListener
                filteredItems[absoluteAdapterPosition].selected = isChecked
                listener!!.onSelectionChanged(filteredItems, absoluteAdapterPosition)
            }
            // A tap flips selected first and then sets the checkbox. The checkbox listener then
            // sees equal states and returns, so each tap notifies the listener once, at the end.
            binding.mainLayout.setOnClickListener {
                if (filteredItems[absoluteAdapterPosition].selected) {
                    filteredItems[absoluteAdapterPosition].selected = false
                    binding.customerCheckbox.isChecked = false
                } else {
                    filteredItems[absoluteAdapterPosition].selected = true
                    binding.customerCheckbox.isChecked = true
                }
                listener!!.onSelectionChanged(filteredItems, absoluteAdapterPosition)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setAllChecked(b: Boolean) {
        for (i in filteredItems) {
            i.selected = b
        }
        for (i in items!!) {
            i.selected = b
        }
        notifyDataSetChanged()
    }

    interface ItemSelectionListener {
        fun onSelectionChanged(items: ArrayList<PeopleDetail>?, position: Int)
    }
}
