/*
 * Shows ItemSummary rows for picking one item or, in multi-select mode, several, all read from
 * filteredList. Single selection is kept as selectedPk and multiple selection as a list of item
 * codes (selectedPks). Row clicks and checkbox taps only call OnProjectSelectionListener; the
 * adapter changes no selection itself, so the listener must call updateSelectedPk or
 * updateSelectedPks back for rows to redraw. Highlight colours come from the "themeSelectedColor"
 * preference, or the custom theme colour when that preference equals CUSTOM_THEME.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import constants.AppConstants
import database.ActivityConstants
import app.databinding.ProjectTaskListRowBinding
import app.detail.AppUtils
import app.detail.ItemSummary
import com.evdedor.timetracker.R

class ProjectSelectionAdapter(
    val activity: Activity,
    private val projectList: ArrayList<ItemSummary>,
    multipleSelectionPk: ArrayList<String>,
    selectedPk: String,
    val listener: OnProjectSelectionListener
) :
    RecyclerView.Adapter<ProjectSelectionAdapter.ProjectViewHolder?>() {

    /**
     * Every row shows its checkbox and picks its background from this flag, so a change rebinds
     * all rows.
     */
    var isMultiSelect = false
        set(isMultiSelect) {
            field = isMultiSelect
            notifyDataSetChanged()
        }
    /**
     * Holds the codes of checked items; it starts as the constructor's list itself, while the
     * setters below store copies.
     */
    private var selectedPks = multipleSelectionPk
    var selectedPk: String = selectedPk
        private set
    /**
     * Begins as the constructor list itself; updateList swaps in a copy, so later edits to the
     * passed list do not reach the rows.
     */
    private var filteredList: ArrayList<ItemSummary> = projectList
    var preferences: SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        private set

    fun getFilteredList(): ArrayList<ItemSummary> {
        return filteredList
    }

    override fun getItemCount(): Int {
        return filteredList.size
    }

    fun updateList(list: ArrayList<ItemSummary>) {
        filteredList = ArrayList(list)
        notifyDataSetChanged()
    }

    /**
     * Changes no selection here; the listener gets the flag and the rows currently shown and
     * decides what to select.
     */
    fun selectAll(selectAll: Boolean) {
        listener.onSelectAllChanged(selectAll, filteredList)
    }

    fun clearSelection() {
        // Does not notify, so rows keep their checked look until they are next bound.
        selectedPks = ArrayList()
    }


    /**
     * Returns the live list, not a copy.
     */
    val multipleSelectionPk: ArrayList<String>
        get() = selectedPks

    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
        val binding = ProjectTaskListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ProjectViewHolder(binding)
    }

    /**
     * The !! throws on null, so callers must pass a code or "" to clear the highlight.
     */
    fun updateSelectedPk(selectedPk: String?) {
        this.selectedPk = selectedPk!!
        notifyDataSetChanged()
    }

    /**
     * Unlike updateSelectedPks, this redraws nothing; rows pick up the new codes only when next
     * bound.
     */
    fun setSelectedPks(multipleSelectionPk: ArrayList<String>) {
        selectedPks = ArrayList(multipleSelectionPk)
    }

    fun updateSelectedPks(multipleSelectionPk: ArrayList<String>, position: Int) {
        selectedPks = ArrayList(multipleSelectionPk)
        notifyItemChanged(position)
    }

    inner class ProjectViewHolder(private val binding: ProjectTaskListRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private var appUtils: AppUtils = AppUtils(activity)


        init {
            // Custom theme in light mode tints with the computed custom colour; every other case
            // parses the stored preference as a colour string, defaulting to "#007aff".
            if (preferences.getString("themeSelectedColor", "") == AppUtils.CUSTOM_THEME && !AppUtils.isDarkMode(activity))
                binding.infoImage!!.setColorFilter(appUtils.getCustomThemeColor(activity) )
            else
                binding.infoImage!!.setColorFilter(Color.parseColor(preferences.getString("themeSelectedColor" , "#007aff") ))

            // Both branches set GONE, so the info icon is hidden on every row whatever the module
            // setting.
            if (AppConstants.moduleSettings.project_task == ActivityConstants.getProjectTaskType()) {
                binding.infoImage?.visibility = View.GONE
            }else{
                binding.infoImage?.visibility = View.GONE
            }
        }

        fun bind() {
            val project = filteredList[absoluteAdapterPosition]

            binding.mainNameText.text = project.amount
            val projectName = if (project.name != null && project.name !=  "") project.name  else ""
            val projectSubtitle = if (project.subtitle != null && project.subtitle !=  "") project.subtitle  else ""
            // Fallback example: extra "" with name "Alpha" and subtitle "" gives "Alpha " trimmed
            // to "Alpha".
            var projectCompany = if (project.extra != null && project.extra !=  "") project.extra  else ""
            if(projectCompany  == ""){ projectCompany = (projectName + " " + projectSubtitle).trim() }
            binding.smallText.text = projectCompany

            val time  =  if (project.tag != null && project.tag !=  "") project.tag  else ""
            // A non-empty tag must hold a whole number, since it is parsed with toLong before
            // formatting.
            binding.timelogText.text = if (time != "") AppUtils.formatDuration(time.toLong()) else ""

            if (isMultiSelect) {
                // Dark mode with custom theme uses blackSelected, custom theme otherwise uses the
                // custom colour, and any other theme parses the preference.
                var color = if (preferences.getString("themeSelectedColor", "") == AppUtils.CUSTOM_THEME &&
                    AppUtils.isDarkMode(itemView.context)) ContextCompat.getColor(activity, R.color.blackSelected)
                else if (preferences.getString("themeSelectedColor" , "") == AppUtils.CUSTOM_THEME) appUtils.getCustomThemeColor((itemView.context as Activity)) else  Color.parseColor(preferences.getString("themeSelectedColor" , "#007aff"))

                binding.checkBoxLayout.visibility = View.VISIBLE
                // The checked state comes from whether the item's code is in selectedPks and is
                // copied into the item's selected field, keeping both in step.
                binding.checkBox.isChecked = selectedPks.contains(
                    filteredList[absoluteAdapterPosition].code
                )
                filteredList[absoluteAdapterPosition].selected =
                    binding.checkBox.isChecked
                if (binding.checkBox.isChecked) {
                    // Checked rows get the theme colour at alpha 40 as a light tint; unchecked
                    // rows return to white.
                    binding.mainLayout.setBackgroundColor(AppUtils.getColorWithAlpha(40, color))

                } else {
                    binding.mainLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.white
                        )
                    )

                }
            } else {

                binding.checkBox.isChecked = false
                binding.checkBoxLayout.visibility = View.GONE
                filteredList[absoluteAdapterPosition].selected =
                    false
                binding.mainLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.white
                    )
                )

            }

            binding.mainLayout.setOnClickListener {
                if (isMultiSelect) {
                    listener.onItemToggled(
                        filteredList[absoluteAdapterPosition].code, absoluteAdapterPosition
                    )
                } else {

                    listener.onItemClick(
                        absoluteAdapterPosition, filteredList[absoluteAdapterPosition]
                    )
                }
            }
            // The isPressed check ignores changes made by setting isChecked during bind, so only a
            // real tap reports a toggle.
            binding.checkBox.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
                if (buttonView.isPressed) {
                    listener.onItemToggled(
                        filteredList[absoluteAdapterPosition].code, absoluteAdapterPosition
                    )
                }
            }

            binding.infoImage.setOnClickListener { view: View? ->
                if (isMultiSelect) {
                    listener.onItemToggled(
                        filteredList[absoluteAdapterPosition].code,
                        absoluteAdapterPosition
                    )
                } else {
                    listener.onItemNameChanged(
                        absoluteAdapterPosition,
                        binding.smallText.text.toString(),
                        project
                    )
                }
            }
            // The single-selection highlight applies only in landscape on a tablet with a
            // non-empty selectedPk and multi-select off; everywhere else the row is painted white.
            if (selectedPk != "" && !isMultiSelect && activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                && AppUtils.isTablet(activity)
            ) {
                if (selectedPk == project.code) {
                    var color = if (preferences.getString("themeSelectedColor", "") == AppUtils.CUSTOM_THEME &&
                        AppUtils.isDarkMode(activity)) ContextCompat.getColor(activity, R.color.blackSelected)
                    else if (preferences.getString("themeSelectedColor" , "") == AppUtils.CUSTOM_THEME) appUtils.getCustomThemeColor(activity) else  Color.parseColor(preferences.getString("themeSelectedColor" , "#007aff") )

                    binding.mainLayout.setBackgroundColor(AppUtils.getColorWithAlpha(40, color))
                } else {
                    itemView.setBackgroundColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.white
                        )
                    )
                }
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))

            }
        }
    }

    /**
     * Callbacks for a select-all request, a tap in single mode, a toggle in multi mode, and an
     * info icon tap, which passes the row's displayed subtitle text.
     */
    interface OnProjectSelectionListener {
        fun onSelectAllChanged(selectAll: Boolean, filteredList: ArrayList<ItemSummary>)
        fun onItemClick(position: Int, item: ItemSummary)
        fun onItemToggled(value: String, position: Int)
        fun onItemNameChanged(position: Int, name: String, item: ItemSummary)
    }
}
