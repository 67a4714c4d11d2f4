/*
 * Shows a searchable, checkable list of FilterMenuModel entries in a RecyclerView. getFilter
 * narrows allItems into filteredItems by text. Every bind, checkbox change and row tap reads and
 * writes filteredItems by adapter position, so positions sent to OnItemCheckedListener refer to
 * the filtered list. filteredItems starts as a copy of allItems, so both lists hold the same model
 * objects and a check change on one item shows in both. applyCheckStyle recolours a row each time
 * its checked state is set.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import androidx.core.content.ContextCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import com.evdedor.Models.FilterMenuModel
import com.evdedor.timetracker.R
import app.databinding.ContactFilterItemBinding
import app.detail.AppUtils
import androidx.appcompat.content.res.AppCompatResources
import java.util.Locale

class ContactFilterAdapter (
    val context: Context,
    val allItems: ArrayList<FilterMenuModel>,
    val listener: OnItemCheckedListener
) : RecyclerView.Adapter<ContactFilterAdapter.CheckableViewHolder>() {

    /**
     * A new list that holds the same item objects as allItems, so filtering never removes anything
     * from allItems.
     */
    var filteredItems: ArrayList<FilterMenuModel> = ArrayList(allItems)

    fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs off the main thread and keeps items whose preferenceKey or defaultName contains
             * the constraint, ignoring case. An empty constraint keeps every item, because every
             * string contains "". Example: "Jo" becomes "jo" and keeps an item whose key is
             * "John".
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val results = FilterResults()
                val filteredList = ArrayList<FilterMenuModel>()

                val filterPattern = constraint.toString().lowercase(Locale.getDefault())

                // An item that matches in both fields is added only once, because defaultName is
                // tested only when preferenceKey does not match.
                for (itemList in allItems) {
                    if (itemList.preferenceKey.lowercase(Locale.getDefault()).contains(filterPattern)) {
                        filteredList.add(itemList)
                    } else if (itemList.defaultName.lowercase(Locale.getDefault()).contains(filterPattern)) {
                        filteredList.add(itemList)
                    }
                }

                results.values = filteredList
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // Replaces the shown list with the result and redraws all rows. A null values
                // field leaves the current list on screen.
                if (results?.values != null) {
                    filteredItems = results.values as ArrayList<FilterMenuModel>
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    /**
     * A checked row gets the checked-circle icon tinted with checkedColor and a background of
     * primaryColor passed through AppUtils.adjustAlpha with 40. An unchecked row gets the plain
     * circle tinted pos_50_alpha on a white background.
     */
    fun applyCheckStyle(preferences : SharedPreferences, themeHelper : AppUtils, checked: Boolean, binding: ContactFilterItemBinding) {
        val unCheckedColor = AppCompatResources.getColorStateList(context, R.color.pos_50_alpha)
        // With the light theme the tint is R.color.blue. Otherwise the stored value is parsed as a
        // colour string, or "#007aff" when the key is absent, and Color.parseColor throws if the
        // value cannot be parsed.
        val checkedColor = if (preferences.getString("themeSelectedColor", "") == AppUtils.LIGHT_THEME) AppCompatResources.getColorStateList(context,
            R.color.blue) else ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
        // The light theme uses blackSelected in dark mode and the helper's theme colour otherwise;
        // that path needs the row's context to be an Activity. Any other theme uses the parsed
        // stored colour.
        val primaryColor = if (preferences.getString("themeSelectedColor", "") == AppUtils.LIGHT_THEME && AppUtils.isDarkMode(binding.root.context)) {
            ContextCompat.getColor(context, R.color.blackSelected)
        } else if (preferences.getString("themeSelectedColor", "") == AppUtils.LIGHT_THEME) {
            themeHelper.getThemeColor(binding.root.context as Activity)
        } else {
            Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
        }

        if (checked) {
            binding.nameCheckBox.setButtonDrawable(R.drawable.ic_checked_circle)
            CompoundButtonCompat.setButtonTintList(binding.nameCheckBox, checkedColor)
            binding.contactsBackgroundLayout.setBackgroundColor( AppUtils.adjustAlpha(40, primaryColor))
        } else {
            binding.nameCheckBox.setButtonDrawable(R.drawable.ic_circle)
            CompoundButtonCompat.setButtonTintList(binding.nameCheckBox, unCheckedColor)
            binding.contactsBackgroundLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }
    }

    override fun onBindViewHolder(holder: CheckableViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckableViewHolder {
        val inflater = LayoutInflater.from(context)
        val contactView = inflater.inflate(R.layout.contact_filter_adapter, parent, false)

        val binding = ContactFilterItemBinding.inflate(LayoutInflater.from(parent.context),parent,false)

        return CheckableViewHolder(binding)
    }

    /**
     * Sets the same checked state on every item in both lists, then rebinds all rows.
     */
    fun setAllChecked(checked: Boolean) {
        for (item in filteredItems) {
            item.isChecked = checked
        }
        for (item in allItems) {
            item.isChecked = checked
        }
        notifyDataSetChanged()
    }

    inner class CheckableViewHolder(private val binding: ContactFilterItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Casts the row's context to Activity, so the list must be inflated under an Activity
         * context or this throws ClassCastException.
         */
        private val themeHelper: AppUtils = AppUtils(binding.root.context as Activity)
        private val preferences : SharedPreferences = context.getSharedPreferences("MI_Pref", 0)

        fun bind() {
            binding.nameCheckBox.text = filteredItems[absoluteAdapterPosition].preferenceKey
            // Detaches the recycled holder's old listener first, so the programmatic isChecked
            // update neither reports a change nor writes to an item bound earlier.
            binding.nameCheckBox.setOnCheckedChangeListener(null)
            binding.nameCheckBox.isChecked = filteredItems[absoluteAdapterPosition].isChecked

            if (filteredItems[absoluteAdapterPosition].isChecked) {
                applyCheckStyle(preferences, themeHelper, true, binding)
            } else {
                applyCheckStyle(preferences, themeHelper, false, binding)
            }

            binding.nameCheckBox.setOnCheckedChangeListener { _, isChecked ->
                val changed = filteredItems[absoluteAdapterPosition].isChecked != isChecked
                filteredItems[absoluteAdapterPosition].isChecked = isChecked
                if (changed) listener.onItemChecked(filteredItems, absoluteAdapterPosition)
                if (isChecked) {
                    applyCheckStyle(preferences, themeHelper, true, binding)
                } else {
                    applyCheckStyle(preferences, themeHelper, false, binding)
                }
            }

            // Toggles the model before setting the checkbox, so the checkbox listener then sees no
            // change and stays quiet. This handler reports the tap itself, exactly once.
            binding.rootLayout.setOnClickListener {
                if (filteredItems[absoluteAdapterPosition].isChecked) {
                    filteredItems[absoluteAdapterPosition].isChecked = false
                    binding.nameCheckBox.isChecked = false
                    applyCheckStyle(preferences, themeHelper, false, binding)
                } else {
                    filteredItems[absoluteAdapterPosition].isChecked = true
                    binding.nameCheckBox.isChecked = true
                    applyCheckStyle(preferences, themeHelper, true, binding)
                }
                listener.onItemChecked(filteredItems, absoluteAdapterPosition)
            }
        }
    }

    interface OnItemCheckedListener {
        fun onItemChecked(allItems: ArrayList<FilterMenuModel>?, position: Int)
    }
}
