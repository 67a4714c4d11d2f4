/*
 * Shows a list of categories as rows, with an optional selection mode in which each row has a
 * checkbox and a theme-coloured background when checked. The full list passed in stays the source
 * for filtering and for getSelectedItems, while the rows show filteredCategories, a list that the
 * filter replaces. Both lists hold the same CategoryItem objects, so a selected flag set through
 * one is seen through the other. Row taps, edit taps and checkbox changes go to CategoryListener
 * as the filtered list plus a position in it, and each completed filter pass is reported through
 * onCategoriesChanged.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CategoryRowBinding
import app.detail.AppUtils
import app.detail.CategoryItem
import com.evdedor.timetracker.R
import androidx.appcompat.content.res.AppCompatResources as ContextColors

class CategoryListAdapter(
    val context: Context,
    var parcelableCategoryDetailsArrayList: ArrayList<CategoryItem>,
    private var isSelectionMode: Boolean,
    var showZeroHint:Boolean,
    var listener: CategoryListener,
) : RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder>() {

    /**
     * Starts as a new ArrayList holding the same item references as the full list, so it can be
     * replaced by filter results without changing the full list, but changing an item's fields is
     * seen through both lists.
     */
    var filteredCategories: ArrayList<CategoryItem> =
        ArrayList(parcelableCategoryDetailsArrayList)

    override fun getItemCount(): Int {
        return filteredCategories.size
    }

    /**
     * Reads the full list rather than the visible one, so items hidden by the current filter still
     * count if they were selected before.
     */
    fun getSelectedItems() = parcelableCategoryDetailsArrayList.filter { it.selected }

    /**
     * Switching mode in either direction clears every selection and rebinds all rows, so no stale
     * checks carry across modes.
     */
    fun setSelectionMode(selectionMode: Boolean) {
        this.isSelectionMode = selectionMode
        setAllChecked(false)

    }

    /**
     * Sets the flag through both lists, then rebinds every row so checkbox state and row
     * backgrounds match the new value.
     */
    fun setAllChecked(checked: Boolean) {
        for (i in filteredCategories.indices) {
            filteredCategories[i].selected = checked
        }
        for (i in parcelableCategoryDetailsArrayList.indices) {
            parcelableCategoryDetailsArrayList[i].selected = checked
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // this inflated view is not used; the row comes from the binding below
        val view = LayoutInflater.from(context).inflate(R.layout.category_adapter, parent, false)

        val binding: CategoryRowBinding =
            CategoryRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryViewHolder(binding)
    }

    /**
     * Position-dependent data is read through absoluteAdapterPosition when the row is bound or
     * clicked, not captured once, so click lambdas act on the row's current position.
     */
    inner class CategoryViewHolder(private val binding: CategoryRowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val allFunction: AppUtils
        private val preferences: SharedPreferences

        init {

            val themeKey = AppUtils.themeKey
            allFunction = AppUtils(binding.root.context as Activity)
            preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        }

        fun bind() {

            // An empty label hides the expand icon; showZeroHint decides whether it still takes
            // space (INVISIBLE) or collapses (GONE).
            if (filteredCategories[absoluteAdapterPosition].label == "")
            {
                if (showZeroHint) {
                    binding.expandImage.visibility = View.INVISIBLE
                }
                else
                {
                    binding.expandImage.visibility = View.GONE
                }
            }
            else
            {
                binding.expandImage.visibility = View.VISIBLE
            }
            binding.tvCategoryName.text = filteredCategories[absoluteAdapterPosition].itemExtra

            if (isSelectionMode) {
                binding.checkBox.visibility = View.VISIBLE
                // The previous listener is removed before isChecked is set, so restoring the
                // recycled row's state does not report a change or alter the item that the row
                // showed before.
                binding.checkBox.setOnCheckedChangeListener(null)
                binding.checkBox.isChecked = filteredCategories[absoluteAdapterPosition].selected

                bindCheckState(binding,preferences,allFunction,filteredCategories[absoluteAdapterPosition].selected,itemView)
            } else {
                binding.checkBox.visibility = View.GONE
                binding.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }
            // Attached after the state has been restored in both modes, so only user or
            // click-driven changes reach the handler, which stores the flag, reports the change
            // and restyles the row.
            binding.checkBox.setOnCheckedChangeListener { _, isChecked ->

                filteredCategories[absoluteAdapterPosition].selected = isChecked
                listener.onCategoryClicked(filteredCategories, absoluteAdapterPosition,false)
                bindCheckState(binding,preferences,allFunction,isChecked,itemView)
            }

            // The edit icon reports the same position with isDetailsClick set to true, which lets
            // the listener tell it apart from a plain row tap.
            binding.imgEdit.setOnClickListener {
                listener.onCategoryClicked(filteredCategories, absoluteAdapterPosition, true)
            }
            binding.contentLayout.setOnClickListener{

                // Setting checkBox.isChecked here changes its state and so also runs the
                // checked-change listener attached above, which reports the tap to the listener.
                if (isSelectionMode)
                {
                    if (filteredCategories[absoluteAdapterPosition].selected)
                    {
                        filteredCategories[absoluteAdapterPosition].selected = false
                        binding.checkBox.isChecked = false

                        bindCheckState(binding,preferences,allFunction,false,itemView)
                    }
                    else
                    {
                        filteredCategories[absoluteAdapterPosition].selected = true
                        binding.checkBox.isChecked = true

                        bindCheckState(binding,preferences,allFunction,true,itemView)
                    }
                }
                // The listener is told about every row tap; in selection mode the checked-change listener reports it.
                if (!isSelectionMode) listener.onCategoryClicked(filteredCategories, absoluteAdapterPosition, false)

            }


        }
    }
    /**
     * Styles one row for a checked or unchecked state, reading the stored theme value on each
     * call, so a theme change shows at the next bind without rebuilding the adapter.
     */
    fun bindCheckState(binding:CategoryRowBinding,preferences:SharedPreferences,allFunction:AppUtils,isChecked:Boolean,itemView:View)
    {
        val colorUnchecked = ContextColors.getColorStateList(context, R.color.pos_50_alpha)
        // The default theme uses the blue colour resource; any other stored value must be a colour
        // string that Color.parseColor accepts, with the given string as the fallback when nothing
        // is stored.
        val colorChecked =
            if (preferences.getString("themeSelectedColor", "")==AppUtils.defaultTheme){
                ContextColors.getColorStateList(context, R.color.blue)
            }else{ColorStateList.valueOf(
                Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
            )}

        // Three cases for the checked background base: default theme in dark mode uses
        // blackSelected, default theme otherwise uses the activity's theme colour, and any other
        // theme uses the stored colour.
        val selectedColor = if ((preferences.getString("themeSelectedColor", "")==AppUtils.defaultTheme) && AppUtils.isDarkMode(itemView.context)){
            ContextCompat.getColor(context, R.color.blackSelected)
        }
        else if (preferences.getString("themeSelectedColor", "")==AppUtils.defaultTheme) {
            allFunction.getThemeColor(itemView.context as Activity)
        } else {
            Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
        }

        if (isChecked) {
            binding.checkBox.setButtonDrawable(R.drawable.ic_checked_circle)

            CompoundButtonCompat.setButtonTintList(binding.checkBox, colorChecked)
            // The checked background comes from AppUtils.withAlpha applied to selectedColor, while
            // an unchecked row always goes back to plain white.
            binding.contentLayout.setBackgroundColor(AppUtils.withAlpha(22,selectedColor))
        } else {
            binding.checkBox.setButtonDrawable(R.drawable.ic_circle)

            CompoundButtonCompat.setButtonTintList(
                binding.checkBox, colorUnchecked
            )
            binding.contentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }
    }

    /**
     * Each read of this property builds a new Filter object; Filter runs performFiltering on a
     * worker thread and publishResults on the UI thread.
     */
    val filter: Filter
        get() = object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                val filteredList: MutableList<CategoryItem> = ArrayList()
                // Always filters the full list, not the current visible one, so widening the query
                // brings back rows that an earlier query removed.
                for (category in parcelableCategoryDetailsArrayList) {
                    val name = category.itemExtra?.lowercase() ?: ""
                    // Case-insensitive substring match, and a null itemExtra counts as an empty
                    // name; for example the query "Fo" matches "food", and an empty query matches
                    // every item.
                    if (name.contains(constraint.toString().lowercase())) {
                        filteredList.add(category)
                    }
                }
                filterResults.values = filteredList
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                results?.values?.let {
                    // The cast holds because performFiltering always stores an ArrayList here;
                    // replacing the list, rebinding the rows and notifying the listener happen
                    // together on the UI thread.
                    filteredCategories = it as ArrayList<CategoryItem>
                    notifyDataSetChanged()
                    listener.onCategoriesChanged(filteredCategories)
                }
            }
        }




    /**
     * Positions passed to this interface are indexes into the filtered list that is passed with
     * them, not into the full list.
     */
    interface CategoryListener {
        fun onCategoryClicked(
            categories: ArrayList<CategoryItem>,
            position: Int,
            isDetailsClick: Boolean,
        )

        fun onCategoriesChanged(categories: ArrayList<CategoryItem>)
    }
}
