/*
 * Shows a list of PeopleDetail records as checkable rows that can be narrowed by a text query, and
 * reports each selection change to a caller. The full list stays in contactArrayList. The adapter
 * renders filteredList, which starts as a copy of it and is later replaced by getFilter's results.
 * Both lists hold the same PeopleDetail objects, so a row's selected flag is visible through
 * either. Each toggle writes selected on the item, calls OnSelectionChangedListener with
 * filteredList and the row position, and restyles the row through updateCheckBoxStyle.
 */
package app.sidemenu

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
import app.databinding.ContactFilterItemBinding
import app.detail.AppUtils
import app.detail.PeopleDetail
import com.evdedor.timetracker.R
import androidx.appcompat.content.res.AppCompatResources
import java.util.Locale

/**
 * The context must be an Activity, because each view holder and updateCheckBoxStyle cast it.
 * noRecordsTextView is shown or hidden after every published filter result, depending on whether
 * any row matched.
 */
class ContactFilterAdapter(
    val context: Context,
    val contactArrayList: ArrayList<PeopleDetail>,
    listner: OnSelectionChangedListener,
    private val noRecordsTextView: TextView
) : RecyclerView.Adapter<ContactFilterAdapter.ContactViewHolder>() {

    /**
     * Receives the list currently shown and the toggled row's index within that list, which is not
     * its index in contactArrayList once a filter is applied.
     */
    interface OnSelectionChangedListener {
        fun onSelectionChanged(contactList: ArrayList<PeopleDetail>?, position: Int)
    }

    /**
     * getItemCount reads this list's size, so replacing it must go with a notifyDataSetChanged
     * call, as publishResults does.
     */
    var filteredList: ArrayList<PeopleDetail> = ArrayList(contactArrayList)
    /**
     * Must be non-null whenever a user toggles a row, since both toggle handlers dereference it
     * with !!.
     */
    var listener: OnSelectionChangedListener? = listner

    inner class ContactViewHolder(private val binding: ContactFilterItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val allFunction = AppUtils(context as Activity)
        private val preferences: SharedPreferences =
            context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

        /**
         * Every access uses absoluteAdapterPosition instead of a captured index, so the handlers
         * set below act on whichever row the holder shows when they fire.
         */
        fun bind() {

            // The label is the street if non-empty, else firstName and company joined by a space,
            // else firstName alone, else company. For example, street null, firstName "Ann" and
            // company "Acme" give "Ann Acme".
            binding.nameCheckBox.text =
                if (filteredList[absoluteAdapterPosition].street != null &&
                    filteredList[absoluteAdapterPosition].street != ""
                ) {
                    filteredList[absoluteAdapterPosition].street
                } else {
                    if (filteredList[absoluteAdapterPosition].firstName != null &&
                        filteredList[absoluteAdapterPosition].firstName != ""
                    ) {
                        if (filteredList[absoluteAdapterPosition].company != null &&
                            filteredList[absoluteAdapterPosition].company != ""
                        ) {
                            "${filteredList[absoluteAdapterPosition].firstName} ${filteredList[absoluteAdapterPosition].company}"
                        } else {
                            filteredList[absoluteAdapterPosition].firstName
                        }
                    } else {
                        filteredList[absoluteAdapterPosition].company
                    }
                }

            // Setting isChecked here can fire the listener left from this holder's previous
            // binding. That listener reads the new position, finds selected already equal to the
            // new state and returns early, so no spurious callback is sent.
            binding.nameCheckBox.isChecked = filteredList[absoluteAdapterPosition].selected
            if (filteredList[absoluteAdapterPosition].selected) {
                updateCheckBoxStyle(preferences, allFunction, true, binding)
            } else {
                updateCheckBoxStyle(preferences, allFunction, false, binding)
            }

            // The equality guard also absorbs the isChecked change made by the row click handler
            // below, which updates selected first, so one row click yields exactly one listener
            // call.
            binding.nameCheckBox.setOnCheckedChangeListener { compoundButton, isSelected ->
                if (filteredList[absoluteAdapterPosition].selected == isSelected) return@setOnCheckedChangeListener

                // The model is updated before the callback, so the listener sees the new state in
                // the list it receives.
                filteredList[absoluteAdapterPosition].selected = isSelected
                listener!!.onSelectionChanged(filteredList, absoluteAdapterPosition)
                if (isSelected) {
                    updateCheckBoxStyle(preferences, allFunction, true, binding)
                } else {
                    updateCheckBoxStyle(preferences, allFunction, false, binding)
                }
            }
            binding.rootLayout.setOnClickListener {
                if (filteredList[absoluteAdapterPosition].selected) {
                    filteredList[absoluteAdapterPosition].selected = false
                    binding.nameCheckBox.isChecked = false
                    updateCheckBoxStyle(preferences, allFunction, false, binding)
                } else {
                    filteredList[absoluteAdapterPosition].selected = true
                    binding.nameCheckBox.isChecked = true
                    updateCheckBoxStyle(preferences, allFunction, true, binding)
                }
                listener!!.onSelectionChanged(filteredList, absoluteAdapterPosition)
            }
        }
    }


    fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Matching is case-insensitive, and the branches are exclusive, so each contact is
             * added at most once. An empty query matches every contact.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val results = FilterResults()
                val filterList = ArrayList<PeopleDetail>()
                // After street, firstName and company, the last test uses the string firstName
                // company firstName, so a query spanning both fields matches in either order. For
                // example, "Ann" and "Acme" give "ann acme ann", which contains both "ann acme"
                // and "acme ann".
                contactArrayList.forEach {
                    if ((it.street ?: "").lowercase(Locale.getDefault()).contains(
                            constraint.toString().lowercase(
                                Locale.getDefault()
                            )
                        )
                    ) {
                        filterList.add(it)
                    } else if ((it.firstName ?: "").lowercase(Locale.getDefault()).contains(
                            constraint.toString().lowercase(
                                Locale.getDefault()
                            )
                        )
                    ) {
                        filterList.add(it)
                    } else if ((it.company ?: "").lowercase(Locale.getDefault()).contains(
                            constraint.toString().lowercase(
                                Locale.getDefault()
                            )
                        )
                    ) {
                        filterList.add(it)
                    } else if ((((it.firstName
                            ?: "").lowercase(Locale.getDefault())) + " " + ((it.company
                            ?: "").lowercase(Locale.getDefault())) + " " + ((it.firstName
                            ?: "").lowercase(Locale.getDefault()))).contains(
                            constraint.toString().lowercase(
                                Locale.getDefault()
                            )
                        )
                    ) {
                        filterList.add(it)
                    }
                }
                results.values = filterList
                return results
            }

            /**
             * Only a non-null result replaces filteredList, and the empty-state text is updated
             * after the swap, so it reflects the new row count.
             */
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                if (filterResults?.values != null) {
                    filteredList = filterResults.values as ArrayList<PeopleDetail>
                    notifyDataSetChanged()

                    if (filteredList.isEmpty()) {
                        noRecordsTextView.visibility = View.VISIBLE
                    } else {
                        noRecordsTextView.visibility = View.GONE
                    }
                }
            }

        }
    }


    /**
     * A checked row gets the filled circle tinted with selectedColor and a background of color at
     * alpha 40. An unchecked row gets the empty circle tinted pos_50_alpha on white.
     */
    fun updateCheckBoxStyle(
        preferences: SharedPreferences,
        allFunction: AppUtils,
        isChecked: Boolean,
        binding: ContactFilterItemBinding
    ) {
        val unselectedColor = AppCompatResources.getColorStateList(context, R.color.pos_50_alpha)
        // When the stored theme value equals AppUtils.DEFAULT_THEME_COLOR, the tint is
        // R.color.blue. Any other stored value is parsed with Color.parseColor, so "#ff0000" gives
        // a red tint.
        val selectedColor = if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR) {
            AppCompatResources.getColorStateList(context, R.color.blue)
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
        // With the default theme, the background comes from blackSelected in dark mode and from
        // getThemeColor otherwise. Any other stored value is parsed, so "#ff0000" gives a red
        // background at alpha 40.
        val color = if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR) {
            if (AppUtils.isDarkMode(context as Activity)) {
                ContextCompat.getColor(
                    context,
                    R.color.blackSelected
                )
            } else {
                allFunction.getThemeColor(context as Activity)
            }
        } else {
            Color.parseColor(
                preferences.getString(
                    "themeSelectedColor",
                    "#007aff"
                )
            )
        }

        if (isChecked) {
            binding.nameCheckBox.setButtonDrawable(R.drawable.ic_checked_circle)
            CompoundButtonCompat.setButtonTintList(binding.nameCheckBox, selectedColor)
            binding.contactsBackgroundLayout.setBackgroundColor(AppUtils.colorWithAlpha(40, color))
        } else {
            binding.nameCheckBox.setButtonDrawable(R.drawable.ic_circle)
            CompoundButtonCompat.setButtonTintList(binding.nameCheckBox, unselectedColor)
            binding.contactsBackgroundLayout.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )
        }
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val binding = ContactFilterItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ContactViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return filteredList.size
    }

    /**
     * Sets selected on every item in both lists without calling the listener, then redraws all
     * rows. contactArrayList is updated too, so items hidden by the current filter change as well.
     */
    fun selectAll(isSelected: Boolean) {
        for (obj: PeopleDetail in filteredList) {
            obj.selected = isSelected
        }

        for (obj: PeopleDetail in contactArrayList) {
            obj.selected = isSelected
        }
        notifyDataSetChanged()
    }
}
