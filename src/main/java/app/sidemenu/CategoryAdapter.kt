/*
 * Shows a checkable, searchable list of categories in a RecyclerView, each row with an optional
 * section header and a tinted check circle. Rows read from filteredCategories, which the filter
 * replaces with matching items while categories stays whole; both lists hold the same ItemParcel
 * objects, so a row's selected flag also changes the source item. A tap on the box or on the row
 * writes the new state into the item, restyles the row through styleCheckBox and reports the
 * filtered list and position to the listener.
 */
package app.sidemenu

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CategoryFilterAdapterBinding
import app.detail.AppUtils
import app.detail.ItemParcel
import com.evdedor.timetracker.R
import androidx.appcompat.content.res.AppCompatResources as ContextColors

class CategoryAdapter(
    val context: Context,
    val categories: ArrayList<ItemParcel>,
    val listener: CategoryListener,
    val emptyView: TextView? = null
) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    /**
     * Starts as a new list holding the same item objects as categories, so changing an item's
     * selected flag through either list changes it in both.
     */
    var filteredCategories = ArrayList(categories)

    inner class CategoryViewHolder(private val binding: CategoryFilterAdapterBinding) :
        RecyclerView.ViewHolder(binding.root) {
        // The context is cast to Activity, so the adapter must be built with an Activity context
        // or creating a holder throws ClassCastException.
        private val helper = AppUtils(context as Activity)
        private val preferences: SharedPreferences =
            context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

        fun bind() {
            // An empty label hides the header, so only items that carry a label start a visible
            // section above their row.
            if (filteredCategories[absoluteAdapterPosition].label == "") {
                binding.headerText.visibility = View.GONE
            } else {
                binding.headerText.visibility = View.VISIBLE
                binding.headerText.text = filteredCategories[absoluteAdapterPosition].label
            }
            binding.nameText.text = filteredCategories[absoluteAdapterPosition].itemExtra
            binding.categoryCheckBox.isChecked = filteredCategories[absoluteAdapterPosition].selected
            styleCheckBox(preferences, helper, filteredCategories[absoluteAdapterPosition].selected, binding)
            // A recycled holder still has the previous bind's listener when isChecked is set at
            // the start of bind; the guard returns because the item already matches the box, so
            // rebinding neither calls the listener nor restyles the row.
            binding.categoryCheckBox.setOnCheckedChangeListener { _, isChecked ->
                if (filteredCategories[absoluteAdapterPosition].selected == isChecked) return@setOnCheckedChangeListener
                filteredCategories[absoluteAdapterPosition].selected = isChecked
                listener.onCategoryChecked(filteredCategories, absoluteAdapterPosition)
                styleCheckBox(preferences, helper, isChecked, binding)
            }
            // Each branch sets selected before isChecked, so the checkbox listener's guard returns
            // and onCategoryChecked fires once per tap, from the end of this block.
            binding.container.setOnClickListener {
                if (filteredCategories[absoluteAdapterPosition].selected) {
                    filteredCategories[absoluteAdapterPosition].selected = false
                    binding.categoryCheckBox.isChecked = false
                    styleCheckBox(preferences, helper, false, binding)
                } else {
                    filteredCategories[absoluteAdapterPosition].selected = true
                    binding.categoryCheckBox.isChecked = true
                    styleCheckBox(preferences, helper, true, binding)
                }
                listener.onCategoryChecked(filteredCategories, absoluteAdapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding =
            CategoryFilterAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind()
    }

    override fun getItemCount(): Int {
        return filteredCategories.size
    }

    /**
     * Unchecked rows use the pos_50_alpha tint; checked rows use the blue resource when the saved
     * theme equals AppUtils.defaultTheme, otherwise the saved string, which Color.parseColor turns
     * into a color and which throws IllegalArgumentException if the string can't be parsed.
     */
    fun styleCheckBox(
        preferences: SharedPreferences,
        allFunction: AppUtils,
        isChecked: Boolean,
        binding: CategoryFilterAdapterBinding
    ) {
        val colorStateList = ContextColors.getColorStateList(context, R.color.pos_50_alpha)
        val csl = if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultTheme) {
            ContextColors.getColorStateList(context, R.color.blue)!!
        } else {
            ColorStateList.valueOf(
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor",
                        "#007aff"
                    )
                )
            )
        }
        // The checked background follows the same theme test: blackSelected when the default theme
        // is saved and AppUtils.isBlackSelected is true, the helper's theme color for the default
        // theme otherwise, else the parsed saved color.
        val color =
            if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultTheme && AppUtils.isBlackSelected(
                    context as Activity
                )
            ) {
                ContextCompat.getColor(context, R.color.blackSelected)
            } else if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultTheme) {
                allFunction.getThemeColor(context as Activity)
            } else
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor",
                        "#007aff"
                    )
                )
        // Both branches set drawable, tint and background, since a recycled row keeps whatever the
        // previous item left on it.
        if (isChecked) {
            binding.categoryCheckBox.setButtonDrawable(R.drawable.ic_checked_circle)
            CompoundButtonCompat.setButtonTintList(
                binding.categoryCheckBox,
                csl
            )

            binding.container.setBackgroundColor(AppUtils.withAlpha(22, color))
        } else {
            binding.categoryCheckBox.setButtonDrawable(R.drawable.ic_circle)
            CompoundButtonCompat.setButtonTintList(binding.categoryCheckBox, colorStateList)

            binding.container.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }
    }


    interface CategoryListener {
        /**
         * The position indexes the filtered list that is passed in, not categories.
         */
        fun onCategoryChecked(categories: ArrayList<ItemParcel>, position: Int)
    }

    /**
     * The second loop also reaches items the current filter hides; all rows are then redrawn.
     */
    fun setAllChecked(checked: Boolean) {
        for (category in filteredCategories) {
            category.selected = checked
        }
        for (category in categories) {
            category.selected = checked
        }
        notifyDataSetChanged()
    }

    fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Matches case-insensitively on itemExtra, treating null as empty, and keeps the order
             * of categories; an empty constraint matches every item, since any string contains "".
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val results = FilterResults()
                val list = ArrayList<ItemParcel>()
                for (category in categories) {
                    if (category.itemExtra.orEmpty().lowercase()
                            .contains(constraint.toString().lowercase())
                    ) {
                        list.add(category)
                    }
                }
                results.values = list
                return results
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Null results leave the shown list as it is; otherwise the new list replaces it
                // and emptyView appears only when nothing matched.
                if (results?.values != null) {
                    filteredCategories = results.values as ArrayList<ItemParcel>
                    notifyDataSetChanged()
                    emptyView?.visibility = if (filteredCategories.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        }
    }
}
