/*
 * Binds ProjectItem rows into a RecyclerView that offers swipe-revealed delete, duplicate and
 * archive or unarchive buttons, a checkbox multi-select mode, and a highlight of one selected row
 * on tablets in landscape. The host drives state through setSelectionMode, setSelectedPk,
 * setSelectedPks, updateSelectedPks and updateTasks. The adapter only renders that state and
 * reports taps back through Listener; it never edits the selection set itself. visibleTasks is the
 * list on screen, and bind looks rows up in it by absoluteAdapterPosition. Text and colours come
 * from item fields, AppUtils formatters and strings stored in the "MI_Pref" shared preferences.
 */
package app.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import constants.AppConstants
import app.databinding.TaskListAdapterRowBinding
import app.detail.AppUtils
import app.detail.ProjectItem
import database.ActivityConstants
import com.evdedor.Utility.SwipeActions.SwipeActionHelper
import com.evdedor.timetracker.R

/**
 * multipleSelectionPk holds the pks of checked rows in selection mode, and selectedPk is the pk
 * highlighted on a landscape tablet, with an empty string meaning none. getDecimal, langCode and
 * langCountry are passed unchanged to every AppUtils formatter used in bind.
 */
class TaskAdapter(
    val activity: Activity,
    val currency: String,
    private val selectable: Boolean,
    private val list: ArrayList<ProjectItem>,
    var multipleSelectionPk: ArrayList<String>,
    private var selectedPk: String,
    val getDecimal: String,
    val langCode: String,
    val langCountry: String,
    val statusFilter: String,
    val comingFrom: String,
    val listener: Listener
) : RecyclerView.Adapter<TaskAdapter.TaskViewHolder>() {

    /**
     * These are the callbacks into the host. onItemMenuAction receives 1 for delete, 2 for
     * duplicate, 3 for archive and 4 for unarchive, as sent by the swipe buttons in bind.
     */
    interface Listener {
        fun onItemClick(position: Int, item: ProjectItem)
        fun onItemMenuAction(action: Int, item: ProjectItem, view: View?)
        fun onSelectAll(selected: Boolean, items: ArrayList<ProjectItem>)
        fun onItemCheckedChanged(pk: String, position: Int)
    }

    /**
     * When this is true, rows show checkboxes and a tap toggles selection instead of opening the
     * item. It changes only through setSelectionMode.
     */
    private var selectionMode: Boolean = false
    val preferences: SharedPreferences =
        activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    /**
     * One helper is shared by all rows; onBindViewHolder registers each row's swipe layout with
     * it, keyed by position.
     */
    private val swipeHelper = SwipeActionHelper()

    init {
        swipeHelper.setOpenOnlyOne(true)
    }

    /**
     * This starts as the very list passed to the constructor. updateTasks swaps in a copy, after
     * which changes to the caller's list no longer show here.
     */
    var visibleTasks: ArrayList<ProjectItem> = list
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = TaskListAdapterRowBinding.inflate(inflater, parent, false)
        return TaskViewHolder(binding)
    }

    /**
     * Rebinds every row so that checkbox visibility, checked state and backgrounds follow the new
     * mode.
     */
    fun setSelectionMode(enabled: Boolean) {
        selectionMode = enabled
        notifyDataSetChanged()
    }

    val isSelectionMode: Boolean
        get() = selectionMode

    /**
     * A null argument throws because of the !!. Passing an empty string turns off the
     * landscape-tablet highlight in bind.
     */
    fun setSelectedPk(selectedPk: String?) {
        this.selectedPk = selectedPk!!
        notifyDataSetChanged()
    }

    /**
     * Copies the pks without notifying, so rows keep their old checkbox state until they are next
     * bound. updateSelectedPks copies as well but refreshes the one changed row.
     */
    fun setSelectedPks(multipleSelectionPk: ArrayList<String>) {
        this.multipleSelectionPk = ArrayList(multipleSelectionPk)
    }

    fun updateSelectedPks(multipleSelectionPk: ArrayList<String>, position: Int) {
        this.multipleSelectionPk = ArrayList(multipleSelectionPk)
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = visibleTasks.size

    @SuppressLint("NotifyDataSetChanged")
    fun updateTasks(list: ArrayList<ProjectItem>) {
        // Stores a copy, so the caller can keep mutating its own list without affecting what is
        // displayed.
        visibleTasks = ArrayList(list)
        notifyDataSetChanged()
    }

    /**
     * Only hands the current visible list to the listener. No checkbox and no entry of
     * multipleSelectionPk is changed here.
     */
    fun selectAll(selected: Boolean) {
        listener.onSelectAll(selected, visibleTasks)
    }

    /**
     * Swaps in a new empty list without notifying, so rows already on screen keep their checks
     * until they are rebound.
     */
    fun clearSelectedPks() {
        multipleSelectionPk = ArrayList()
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        // The position string is the row's key in the swipe helper, so a row's key changes
        // whenever rows shift.
        swipeHelper.bind(holder.binding.swipeLayout, position.toString())

        holder.bind()
    }

    inner class TaskViewHolder(
        val binding: TaskListAdapterRowBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Each holder creates its own AppUtils, used only for the graphite theme colour.
         */
        private val utils = AppUtils(activity)

        @SuppressLint("SetTextI18n")
        fun bind() {
            // This item is captured once per bind. The swipe-button listeners below report this
            // captured item, while the row-tap and checkbox listeners look the row up again at
            // click time.
            val item = visibleTasks[absoluteAdapterPosition]

            // Title priority works as follows. A non-empty address is shown in normal weight.
            // Otherwise, in the project list, the stored default task title is shown in italics
            // with a "No Notes" subtitle. In any other case the project name is shown in bold with
            // the default task title as subtitle.
            when {
                !item.address.isNullOrEmpty() -> {
                    binding.tvMainName.text = item.address
                    binding.tvMainName.setTypeface(Typeface.create(binding.tvMainName.typeface, Typeface.NORMAL))
                    binding.tvMainName.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.black
                        )
                    )
                }

                comingFrom == "projectList" -> {
                    binding.tvMainName.text = preferences.getString(
                        "DefaultTaskTitleKey",
                        "Default Task"
                    )
                    binding.tvMainName.setTypeface(binding.tvMainName.typeface, Typeface.ITALIC)
                    binding.tvMainName.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.black
                        )
                    )

                    binding.tvSmall.text = preferences.getString("NoNotesKeyMsg", "No Notes")
                    binding.tvSmall.setTextColor(ContextCompat.getColor(activity, R.color.black))
                }

                else -> {
                    binding.tvMainName.text = item.projectName2
                    binding.tvMainName.setTypeface(binding.tvMainName.typeface, Typeface.BOLD)
                    binding.tvMainName.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.black
                        )
                    )

                    binding.tvSmall.text = preferences.getString(
                        "DefaultTaskTitleKey",
                        "Default Task"
                    )
                    binding.tvSmall.setTypeface(binding.tvMainName.typeface, Typeface.ITALIC)
                    binding.tvSmall.setTextColor(ContextCompat.getColor(activity, R.color.black))
                }
            }

            // Overrides the subtitle colours set in each branch above; the selection and highlight
            // branches further down change it again.
            binding.tvSmall.setTextColor(ContextCompat.getColor(activity, R.color.pos_50_alpha))

            // A phone that is not blank wins as subtitle, so "  " is skipped. Failing that, an
            // item with an address shows the no-notes text. Only the phone branch forces the view
            // VISIBLE.
            when {
                !item.phone.isNullOrEmpty() && item.phone!!.trim().toString() != "" -> {
                    binding.tvSmall.visibility = View.VISIBLE
                    binding.tvSmall.text = item.phone
                }

                !item.address.isNullOrEmpty() -> {
                    binding.tvSmall.text = preferences.getString("NoNotesKeyMsg", "No Notes")
                }
            }

            val marginPayment = if (item.lastName == "") {
                if (!item.city.isNullOrEmpty()) {
                    AppUtils.formatNumber(
                        AppConstants.no_val.toDouble(),
                        getDecimal, langCode, langCountry
                    ) + " " + item.city
                } else {
                    AppUtils.formatDuration(
                        AppConstants.no_val.toDouble(),
                        getDecimal,
                        langCode,
                        langCountry
                    )
                }
            } else {
                if (!item.city.isNullOrEmpty()) {
                    AppUtils.formatNumber(
                        item.lastName.toDouble(),
                        getDecimal, langCode, langCountry
                    ) + " " + item.city
                } else {
                    AppUtils.formatDuration(
                        item.lastName.toDouble(),
                        getDecimal,
                        langCode,
                        langCountry
                    )
                }
            }

            // email carries the rate that is formatted with the adapter's currency; an empty value
            // falls back to AppConstants.no_val.
            val rateValue = if (item.email == "") {
                val rate = AppConstants.no_val
                AppUtils.formatCurrency(
                    rate,
                    "",
                    false,
                    false,
                    currency,
                    true,
                    "", getDecimal, langCode, langCountry
                )
            } else {
                AppUtils.formatCurrency(
                    item.email,
                    "",
                    false,
                    false,
                    currency,
                    true,
                    "", getDecimal, langCode, langCountry
                )
            }

            // The amount line reads "<quantity> X <rate>", built from the two values above.
            binding.tvTotalAmount.text = "$marginPayment X $rateValue"
            if (selectionMode) {

                // In the graphite theme, a fixed dark colour is used in dark mode and the computed
                // graphite colour otherwise. Any other theme parses the stored colour string, with
                // "#007aff" used when no value is stored.
                val selectedColor = if (preferences.getString(
                        "themeSelectedColor",
                        ""
                    ) == AppUtils.GRAPHITE_COLOR && AppUtils.isDarkMode(itemView.context)
                ) {
                    ContextCompat.getColor(activity, R.color.blackSelected)
                } else if (preferences.getString("themeSelectedColor", "") == AppUtils.GRAPHITE_COLOR) {
                    utils.getGraphiteColor(itemView.context as Activity)
                } else {
                    Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
                }

                binding.layoutCheckBox.visibility = View.VISIBLE
                // The checked state comes only from multipleSelectionPk. It is copied into the
                // item's selected flag so that bound items mirror what their rows show.
                binding.checkBox.isChecked =
                    multipleSelectionPk.contains(visibleTasks[absoluteAdapterPosition].pk)

                visibleTasks[absoluteAdapterPosition].selected = binding.checkBox.isChecked

                if (binding.checkBox.isChecked) {
                    // A checked row gets the theme colour with alpha value 40 applied as its
                    // background, and an unchecked row stays white.
                    binding.mainLayout.setBackgroundColor(
                        AppUtils.applyAlpha(
                            40,
                            selectedColor
                        )
                    )
                } else {
                    binding.mainLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.white
                        )
                    )
                }
            } else {
                // Outside selection mode, every bound row is reset to unchecked and its item's
                // selected flag is cleared.
                binding.checkBox.isChecked = false
                binding.layoutCheckBox.visibility = View.GONE
                visibleTasks[absoluteAdapterPosition].selected = false
                binding.mainLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.white
                    )
                )
            }

            // The single-row highlight applies only when a pk is set, selection mode is off, and
            // the device is a tablet in landscape. The value 2 is
            // Configuration.ORIENTATION_LANDSCAPE.
            if (selectedPk != "" && !selectionMode && activity.resources.configuration.orientation == 2 && AppUtils.isTablet(
                    activity
                )
            ) {
                // The matching row gets a theme-coloured background with all three texts in white.
                if (selectedPk == visibleTasks[absoluteAdapterPosition].pk) {
                    if (preferences.getString("themeSelectedColor", "") == AppUtils.GRAPHITE_COLOR) {
                        binding.mainLayout.setBackgroundColor(utils.getGraphiteColor(itemView.context as Activity))
                    } else {
                        binding.mainLayout.setBackgroundColor(AppUtils.getThemeColor(255))
                    }
                    binding.tvMainName.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.white
                        )
                    )
                    binding.tvTotalAmount.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.white
                        )
                    )
                    binding.tvSmall.setTextColor(ContextCompat.getColor(activity, R.color.white))
                } else {

                    // Non-matching rows reset itemView rather than mainLayout and leave the title
                    // colour as set earlier.
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
                    binding.tvTotalAmount.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.black
                        )
                    )
                    binding.tvSmall.setTextColor(ContextCompat.getColor(activity, R.color.black))
                }

            } else {
                // In every other case the row returns to white with a black title, and the amount
                // and subtitle use pos_90_alpha, replacing the pos_50_alpha set above.
                itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))

                binding.tvMainName.setTextColor(ContextCompat.getColor(activity, R.color.black))
                binding.tvTotalAmount.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.pos_90_alpha
                    )
                )
                binding.tvSmall.setTextColor(ContextCompat.getColor(activity, R.color.pos_90_alpha))
            }

            binding.mainLayout.setOnClickListener {
                // The position is read at click time, and a tap on a row that has left the adapter
                // is ignored. In selection mode a tap toggles the row through onItemCheckedChanged
                // instead of opening it.
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (isSelectionMode) {
                    listener.onItemCheckedChanged(
                        visibleTasks[absoluteAdapterPosition].pk,
                        absoluteAdapterPosition
                    )
                } else {
                    listener.onItemClick(absoluteAdapterPosition, visibleTasks[absoluteAdapterPosition])
                }
            }

            // The icon follows the list's filter: on the active list the button archives, and
            // otherwise it unarchives.
            if (statusFilter == activity.resources.getString(R.string.active)) {
                binding.imgArchiveUnarchive.setImageResource(R.drawable.ic_outline_archive_white)
            } else {
                binding.imgArchiveUnarchive.setImageResource(R.drawable.ic_outline_unarchive_white)
            }

            // Posted so it runs after layout, when mainLayout has a measured height. Each swipe
            // button is then given that height minus one pixel, so a 120 px row gives 119 px
            // buttons.
            binding.mainLayout.post {

                binding.layoutDelete.measure(0, 0)
                var setParams = binding.layoutDelete.layoutParams
                setParams.height = binding.mainLayout.measuredHeight - 1
                binding.layoutDelete.layoutParams = setParams

                binding.layoutDuplicate.measure(0, 0)
                setParams = binding.layoutDuplicate.layoutParams
                setParams.height = binding.mainLayout.measuredHeight - 1
                binding.layoutDuplicate.layoutParams = setParams

                binding.layoutArchiveUnarchive.measure(0, 0)
                setParams = binding.layoutArchiveUnarchive.layoutParams
                setParams.height = binding.mainLayout.measuredHeight - 1
                binding.layoutArchiveUnarchive.layoutParams = setParams
            }

            // hide swipe actions according to the task permission
            if (AppConstants.accessSettings.project_task == ActivityConstants.readOnlyAccess()) {
                // Read-only access hides all three swipe buttons, while no-delete access hides
                // only delete.
                binding.layoutDelete.visibility = View.GONE
                binding.layoutDuplicate.visibility = View.GONE
                binding.layoutArchiveUnarchive.visibility = View.GONE
            } else if (AppConstants.accessSettings.project_task == ActivityConstants.noDeleteAccess()) {
                binding.layoutDelete.visibility = View.GONE
            }

            binding.checkBox.setOnCheckedChangeListener { compoundButton, _ ->
                if (compoundButton.isPressed) {
                    listener.onItemCheckedChanged(
                        visibleTasks[absoluteAdapterPosition].pk,
                        absoluteAdapterPosition
                    )
                }
            }

            // delete task from swipe menu
            binding.layoutDelete.setOnClickListener {
                listener.onItemMenuAction(
                    1,
                    item,
                    binding.layoutDelete
                )
            }

            // duplicate task from swipe menu
            binding.layoutDuplicate.setOnClickListener {
                listener.onItemMenuAction(
                    2,
                    item,
                    binding.layoutDuplicate
                )
            }

            // archive and unarchive task from swipe menu
            binding.layoutArchiveUnarchive.setOnClickListener {
                // Applies the same filter test used for the icon, so action 3 (archive) or 4
                // (unarchive) always matches the icon that was shown.
                if (statusFilter == activity.resources.getString(R.string.active)) {
                    listener.onItemMenuAction(
                        3,
                        item,
                        binding.layoutArchiveUnarchive
                    )
                } else {
                    listener.onItemMenuAction(
                        4,
                        item,
                        binding.layoutArchiveUnarchive
                    )
                }
            }

        }
    }

}
