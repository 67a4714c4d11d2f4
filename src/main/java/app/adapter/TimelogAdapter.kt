/*
 * Shows a flat list of timelog entries in a RecyclerView. Entries of type 0 are month or "Timer"
 * section headers, entries of type 1 are timelog rows, and the same header entries are also drawn
 * by a sticky-header decoration. The adapter keeps the list, the selected pks, one highlighted pk
 * and a selection flag, and callers replace them through setters that then notify the
 * RecyclerView. Each row bind reads preferences and the user's timelog permission, reads the
 * latest activity note from the database, sets up the timer display and colours, and wires clicks
 * to TimelogActionListener instead of changing data. addTimelog applies the free-use limits, may
 * write a new timelog and its activity record, and then reports to the listener.
 */
package app.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import constants.AppConstants
import database.ActivityConstants
import database.DatabaseHelper
import app.databinding.TimelogListHeaderBinding
import app.databinding.TimelogListItemBinding
import app.detail.AppUtils
import app.detail.ParcelableTimelogDetail
import app.document.StickyHeaderDecoration
import com.evdedor.Models.RecentActivityDetail
import com.evdedor.Models.TimelogDetail
import com.evdedor.Models.TimelogDetailHeader
import com.evdedor.Models.TimelogDetailItem
import com.evdedor.Utility.MyChronometer
import com.evdedor.Utility.SwipeActions.SwipeActionHelper
import com.evdedor.timetracker.R
import java.util.ArrayList
import java.util.Calendar
import java.util.UUID
import kotlin.collections.contains

/**
 * pickerMode stops a tap from opening the item, and unless timerMode is also true it stops
 * addTimelog from writing to the database and makes rows with no title show the default task
 * label. selectedPks decides which checkboxes are ticked in selection mode. selectedPk marks the
 * one row highlighted on a landscape tablet. swipeEnabled decides per bind whether a row's swipe
 * registration is detached.
 */
class TimelogAdapter(
    private val activity: Activity,
    private var pickerMode: Boolean,
    private var timelogs: ArrayList<TimelogDetail>,
    private var selectedPks: ArrayList<String>,
    private var selectedPk: String,
    private var decimalFormat: String,
    private val langCode: String,
    private val langCountry: String,
    private var listener: TimelogActionListener,
    private var timerMode: Boolean,
    private var swipeEnabled: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderDecoration.StickyHeaderAdapter {

    /**
     * Supplies the current timestamp, the theme colour and the timelog count used by binds, the
     * timer buttons and addTimelog.
     */
    private var appUtils = AppUtils(activity)
    /**
     * Rows are registered with this helper under their adapter position as a string, so a rebound
     * position reuses the same key.
     */
    private val swipeHelper = SwipeActionHelper()
    /**
     * This preference file supplies the display labels, the chosen theme colour and the purchase
     * and trial flags. It is read on every bind and on every addTimelog call.
     */
    private var prefs: SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    /**
     * When true, rows show checkboxes and taps toggle selection instead of opening the item. It
     * changes only through setSelectionMode, which rebinds every row.
     */
    private var selectionMode = false
    /**
     * Overwritten with the current timestamp on every item bind and on every timer button press,
     * so the timestamp sent to onTimerAction is always the one taken just before that call.
     */
    private var lastSyncTime = 0L

    init {
        // Swipe is switched on for the helper as a whole, and onBindViewHolder detaches single
        // positions when swipeEnabled is false.
        swipeHelper.setSwipeEnabled(true)
    }

    /**
     * Callbacks through which the adapter reports user actions. onItemActionClicked receives 1 for
     * delete, 2 for duplicate and 3 for invoiced. onTimerAction receives 2 when a running timer is
     * paused, 1 when it is resumed and 0 when it is stopped.
     */
    interface TimelogActionListener {
        fun onItemClicked(position: Int, item: ParcelableTimelogDetail)
        fun onItemActionClicked(actionType: Int, item: ParcelableTimelogDetail, view: View)
        fun onTimerAction(pk: String, action: Int, timestamp: String, elapsedMillis: Long, elapsedSeconds: String, position: Int, willNotify: Boolean)
        fun onItemSelectionToggled(itemPk: String, position: Int)
        fun onSelectionStateChanged(isSelectionActive: Boolean, updatedList: ArrayList<TimelogDetail>)
        fun onTimelogAdded(shouldInsertNew: Boolean)
        fun onPurchaseRequired(shouldShow: Boolean)
    }

    //Utils
    @SuppressLint("DefaultLocale")
    private fun formatElapsedTime(chronometer: Chronometer) {
        // Replaces the chronometer's own text with hours and minutes only, dropping seconds. For
        // example, 3,725,000 ms elapsed gives hours 1 and minutes (3,725,000 − 3,600,000) / 60,000
        // = 2, so the text is "01:02". %02d only pads, so 100 or more hours prints three digits.
        val elapsedMillis = SystemClock.uptimeMillis() - chronometer.base
        val hours = (elapsedMillis / 3600000).toInt() // Extract hours from milliseconds
        val minutes = ((elapsedMillis - hours * 3600000) / 60000).toInt() // Extract minutes

        // Format into HH:MM string
        val formattedTime = String.format("%02d:%02d", hours, minutes)

        // Update the TextView with the formatted time
        chronometer.text = formattedTime
    }

    /**
     * Runs on every bind of an item row. It opens its own DatabaseHelper, asks GetRecentActivity
     * for entries of this item's pk, and returns extra3 of the first entry, or "" when there are
     * none. The helper is closed on both branches before returning. A null extra3 on the first
     * entry throws because of the non-null assertion.
     */
    private fun getLatestActivityNote(item: ParcelableTimelogDetail): String {
        var timelogActivities = ArrayList<RecentActivityDetail>()
        val dbHelper = DatabaseHelper(activity)
        dbHelper.open()
        timelogActivities = dbHelper.GetRecentActivity(0, "", "1", item.pk, "10")
        return if (timelogActivities.size > 0) {
            dbHelper.close()
            timelogActivities[0].extra3!!
        } else {
            dbHelper.close()
            ""
        }
    }
    /**
     * A full rebind is needed because every row's checkbox visibility, click behaviour and
     * background depend on this flag.
     */
    fun setSelectionMode(isSelectionOn: Boolean) {
        selectionMode = isSelectionOn
        notifyDataSetChanged()
    }
    /**
     * The whole list is replaced by a copy, but only one position is redrawn. Entries at other
     * positions must be unchanged, or their rows show old data until they are rebound.
     */
    fun updateItemAt(updatedList: ArrayList<TimelogDetail>, position: Int) {
        this.timelogs = ArrayList(updatedList)
        notifyItemChanged(position)
    }
    /**
     * A null argument throws because of the non-null assertion. An empty string means no
     * highlighted row, because the bind checks selectedPk != "" before highlighting.
     */
    fun setSelectedPk(selectedPk: String?) {
        this.selectedPk = selectedPk!!
        notifyDataSetChanged()
    }
    /**
     * Only the stored copy changes and nothing is notified, so rows keep their old checkbox state
     * until the caller triggers a rebind.
     */
    fun setMultipleSelectionPks(updatedPks: ArrayList<String>) {
        this.selectedPks = ArrayList(updatedPks)
    }
    fun updateMultipleSelectionAt(updatedPks: ArrayList<String>, position: Int) {
        // The list is copied so that later changes to the caller's list do not alter the selection
        // here. Only the toggled row is rebound.
        this.selectedPks = ArrayList(updatedPks)
        notifyItemChanged(position)
    }
    //Sticky Header
    override fun isHeader(position: Int): Boolean {
        // Any entry whose type is not 1 counts as a header. A position at or past the end of the
        // list is not a header.
        return timelogs.size > position && timelogs[position].type != 1
    }

    override fun getHeaderLayoutRes(headerPosition: Int): Int {
        // Type 1 entries get the item layout. Everything else, including positions past the end,
        // gets the header layout.
        return if (timelogs.size > headerPosition &&
            timelogs[headerPosition].type == 1) {
            R.layout.timelog_list_item
        } else {
            R.layout.timelog_list_header
        }
    }

    /**
     * Draws the sticky copy of a header for the decoration. The entry is cast to
     * TimelogDetailHeader, so every entry whose type is not 1 must be of that class or the cast
     * throws.
     */
    override fun bindHeader(header: View, headerPosition: Int) {
        if (isHeader(headerPosition)) {
            val element = timelogs[headerPosition] as TimelogDetailHeader

            val monthText = header.findViewById<TextView>(R.id.tvMonthText)
            val monthlyTime = header.findViewById<TextView>(R.id.tvMonthlyTime)
            val rootLayout = header.findViewById<LinearLayout>(R.id.rootLayout)
            val startTimerIcon = header.findViewById<ImageView>(R.id.ivStartTimer)

            // The "Timer" label is set first and is overwritten below for month headers.
            monthText.text = prefs.getString("TimerLableKey", "Timer")
            //Dark Mode
            if (AppUtils.isDarkMode(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Force dark is turned off so that the explicit dark colours set next are not
                // changed again by the system. The property exists only from Android Q, which is
                // why the SDK check is there.
                rootLayout.isForceDarkAllowed = false
                rootLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.blackBackground))
                monthText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                monthlyTime.setTextColor(ContextCompat.getColor(activity, R.color.white))
            }

            // Users with view-only timelog access see the start icon at half opacity, and it does
            // not take clicks.
            if (AppConstants.userPermissions.timeLog == ActivityConstants.viewOnlyAccess()) {
                startTimerIcon.isEnabled = false
                startTimerIcon.alpha = 0.5f
            } else {
                startTimerIcon.isEnabled = true
                startTimerIcon.alpha = 1F
            }
            // A header whose month is "Timer" stands for the timer section. It shows the start
            // icon instead of a monthly total.
            if (element.month == "Timer") {
                startTimerIcon.visibility = View.VISIBLE
                monthlyTime.visibility = View.GONE
            } else {
                monthlyTime.visibility = View.VISIBLE
                startTimerIcon.visibility = View.GONE
                // For example, a month value M with totalTimelog 4 shows "M (4)", and the header's
                // seconds are formatted into the total next to it.
                monthText.text = "${element.month} (${element.totalTimelog})"
                monthlyTime.text = AppUtils.formatTime(element.seconds.toLong())
            }
        }
    }

    /**
     * Walks backward from the item until it reaches a header. With a header at 0 and items at 1 to
     * 3, findHeaderPosition(3) checks 3, 2 and 1 and returns 0. If no header is found before going
     * below zero, it returns 0 even though position 0 is not a header.
     */
    override fun findHeaderPosition(itemPosition: Int): Int {
        var position = itemPosition
        while (!this.isHeader(position)) {
            position -= 1
            // No header above this item
            if (position < 0) {
                position = 0
                break
            }
        }
        return position
    }

    //items
    override fun getItemCount(): Int = timelogs.size

    override fun getItemViewType(position: Int): Int {
        // The entry's type is used directly as the view type. onCreateViewHolder builds a header
        // for 0 and an item row for anything else, while the bind only fills types 1 and 0.
        return timelogs[position].type
    }

    /**
     * Sets every piece of a reused row's state in each branch, because holders are recycled and
     * would otherwise keep the values of another entry.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder.itemViewType) {
            1 -> {
                //viewHolder binding
                val itemHolder = viewHolder as ItemViewHolder

                // The row is registered under its position string, and then detached at once when
                // swiping is disabled for this adapter.
                swipeHelper.bind(itemHolder.binding.swipeLayout, position.toString())
                if (!swipeEnabled) {
                    swipeHelper.detach(position.toString())
                }

                lastSyncTime = appUtils.getCurrentTimestamp()
                // The three swipe action panels stay hidden until the posted block below has sized
                // them to the row's measured height and revealed them.
                itemHolder.deleteLayout.visibility = View.GONE
                itemHolder.duplicateLayout.visibility = View.GONE
                itemHolder.invoicedLayout.visibility = View.GONE
                // item is the ParcelableTimelogDetail behind this row. It is what every listener
                // callback from this row receives, and its isChecked and elapsedSeconds fields are
                // written back here.
                val element = timelogs[itemHolder.absoluteAdapterPosition] as TimelogDetailItem
                val item = element.parcelableTimelogDetailArrayList!!

                // A non-blank title is trimmed. Otherwise, in picker mode without timer mode, the
                // default task label plus two spaces is used, and in all other cases the title is
                // empty. For example, "  Design " becomes "Design", and a blank title in picker
                // mode becomes "Default Task  ".
                val timelogTitle = item.title?.takeIf { it.isNotBlank() }
                    ?.trim() ?: if (pickerMode && !timerMode) {
                    "${prefs.getString("DefaultTaskTitleKey", "Default Task")!!}  "
                } else {
                    ""
                }

                // The static text shows first and the chronometer stays hidden. The delayed post
                // further down swaps them after 200 ms.
                itemHolder.textTime.visibility = View.VISIBLE
                itemHolder.timeChronometer.visibility = View.GONE

                // View-only access dims and disables both timer buttons. Every other access level
                // re-enables them, because the holder may keep a disabled state from an earlier
                // bind.
                if (AppConstants.userPermissions.timeLog == ActivityConstants.viewOnlyAccess()) {
                    itemHolder.resumeIcon.isEnabled = false
                    itemHolder.resumeIcon.alpha = 0.5F
                    itemHolder.stopIcon.isEnabled = false
                    itemHolder.stopIcon.alpha = 0.5F
                } else {
                    itemHolder.resumeIcon.isEnabled = true
                    itemHolder.resumeIcon.alpha = 1f
                    itemHolder.stopIcon.isEnabled = true
                    itemHolder.stopIcon.alpha = 1f
                }

                //cl_btnStartStop
                if (item.timerState == "1" || item.timerState == "2") {
                    // In state "1" the chronometer is started below and the pause icon shows. In
                    // state "2" it is stopped and the play icon shows. Any other state hides the
                    // controls.
                    itemHolder.startStopLayout.visibility = View.VISIBLE
                    itemHolder.resumeIcon.visibility = View.VISIBLE
                    if (item.timerState == "1") {
                        itemHolder.resumeIcon.setImageResource(R.drawable.ic_iv_pause_timer)
                    } else {
                        itemHolder.resumeIcon.setImageResource(R.drawable.ic_iv_play_timer2)
                    }

                    // The right padding is set to 15 when the controls show and reset to 0 when
                    // they are hidden, so a recycled row does not keep the padding of the other
                    // state.
                    itemHolder.timeChronometer.setPadding(0, 0, 15, 0)
                    itemHolder.textTime.setPadding(0, 0, 15, 0)
                } else {
                    itemHolder.startStopLayout.visibility = View.GONE
                    itemHolder.timeChronometer.setPadding(0, 0, 0, 0)
                    itemHolder.textTime.setPadding(0, 0, 0, 0)
                }


                // Name and title are joined with " - " when both are non-empty. For example, name
                // "Client A " and title "Design" give "Client A - Design". An empty name shows the
                // title alone, and an empty title shows the trimmed name alone.
                if (item.name?.trim() ?: "" != "") {
                    if (item.name?.trim() ?: "" != "" && timelogTitle != "") {
                        itemHolder.nameText.text = "${item.name?.trim() ?: ""} - ${timelogTitle}"
                    } else {
                        itemHolder.nameText.text = "${item.name?.trim() ?: ""}"
                    }
                } else {
                    itemHolder.nameText.text = timelogTitle
                }

                itemHolder.notesText.text = item.notes

                // The user-name line is shown with the note when there is one and hidden when the
                // note is empty.
                val latestActivityNote = getLatestActivityNote(item)
                if (latestActivityNote.isNotEmpty()) {
                    itemHolder.userNameText.visibility = View.VISIBLE
                    itemHolder.userNameText.text = latestActivityNote
                } else {
                    itemHolder.userNameText.visibility = View.GONE
                }

                // An empty date falls back to the current timestamp. A null date reaches the
                // formatter below as 0.
                var timeStamp = item.date
                if (timeStamp == "") {
                    timeStamp = appUtils.getCurrentTimestamp().toString()
                }

                // Formatted with fixed format arguments and the adapter's language and country
                // codes.
                itemHolder.dateText.text = AppUtils.formatDuration(timeStamp?.toLong() ?: 0, 2, 1, 3, true, langCode, langCountry)


                if (item.timerState == "1") {
                    // The base is uptimeMillis minus (now − startTime + pausedTime), with
                    // startTime and now in wall-clock milliseconds. For example, a start 90,000 ms
                    // ago with pausedTime 30,000 puts the base 120,000 ms back, so the count
                    // begins at 120 seconds.
                    itemHolder.timeChronometer.setBase(
                        SystemClock.uptimeMillis() - (System.currentTimeMillis() - (item.startTime?.toLong() ?: 0)
                            + (item.pausedTime?.toLong() ?: 0))
                    )


                    // This text only lasts until the first tick, when formatElapsedTime replaces
                    // it with hours and minutes.
                    itemHolder.timeChronometer.text =
                        AppUtils.formatTime(item.totalSeconds?.toLong() ?: 0)


                    // The same sum as the base above feeds the static text. 120,000 ms becomes 120
                    // seconds for formatTime, so both views agree during the 200 ms before they
                    // swap.
                    val millisDifferent =
                        System.currentTimeMillis() - (item.startTime?.toLong() ?: 0) + (item.pausedTime?.toLong() ?: 0)

                    itemHolder.textTime.text =
                        AppUtils.formatTime(millisDifferent / 1000)


                    // Every tick rewrites the running chronometer's text in the hours-and-minutes
                    // form.
                    itemHolder.timeChronometer.setOnChronometerTickListener {
                        formatElapsedTime(it)
                    }

                    itemHolder.timeChronometer.start()
                } else if (item.timerState == "2") {
                    // A paused timer is stopped. Its base and both texts come from totalSeconds,
                    // so the display holds still until the user resumes it.
                    itemHolder.timeChronometer.stop()
                    itemHolder.timeChronometer.setBase(
                        (item.totalSeconds?.toLong() ?: 0)
                    )
                    itemHolder.timeChronometer.text =
                        AppUtils.formatTime(item.totalSeconds?.toLong() ?: 0)
                    itemHolder.textTime.text =
                        AppUtils.formatTime(item.totalSeconds?.toLong() ?: 0)
                } else {
                    itemHolder.timeChronometer.stop()
                    // Stopped or other states are shown the same way as a paused timer, with no
                    // running count.
                    itemHolder.timeChronometer.setBase(item.totalSeconds?.toLong() ?: 0)
                    itemHolder.timeChronometer.text =
                        AppUtils.formatTime(item.totalSeconds?.toLong() ?: 0)
                    itemHolder.textTime.text =
                        AppUtils.formatTime(item.totalSeconds?.toLong() ?: 0)
                }

                // The tick colour is chosen in this order: the default theme in dark mode uses
                // blackSelected, the default theme otherwise uses the theme colour, and any other
                // stored value is parsed as a colour string. A stored value that is not a colour
                // string makes Color.parseColor throw.
                if (selectionMode) {
                    var checkedColor = 0
                    val selectionColor = prefs.getString("themeSelectedColor", "")
                    checkedColor = if (selectionColor == AppUtils.DEFAULT_THEME && AppUtils.isDarkMode(activity)) {
                        ContextCompat.getColor(
                            activity,
                            R.color.blackSelected
                        )
                    } else if (selectionColor == AppUtils.DEFAULT_THEME) {
                        appUtils.getThemeColor(activity)
                    } else { Color.parseColor(prefs.getString("themeSelectedColor", "#007aff"))
                    }

                    itemHolder.checkBoxLayout.visibility = View.VISIBLE
                    // The checkbox follows selectedPks, and the result is copied into
                    // item.isChecked, so the item objects match the adapter's selection list after
                    // each bind.
                    itemHolder.checkBox.isChecked = selectedPks.contains(item.pk)
                    item.isChecked = itemHolder.checkBox.isChecked
                    if (itemHolder.checkBox.isChecked) {
                        // A checked row gets the colour at alpha 40. An unchecked row goes back to
                        // the timer-state background: the list colour for states "1" or "2", white
                        // for anything else.
                        itemHolder.mainLayout.setBackgroundColor(AppUtils.applyAlpha(40, checkedColor))
                    } else {
                        if (item.timerState == "1" || item.timerState == "2") {
                            itemHolder.mainLayout.setBackgroundColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.time_log_list
                                )
                            )
                        } else {
                            itemHolder.mainLayout.setBackgroundColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )
                        }
                    }
                } else {
                    // Leaving selection mode clears the tick on both the view and the item, so
                    // stale checks are not carried into a later selection.
                    itemHolder.checkBox.isChecked = false
                    itemHolder.checkBoxLayout.visibility = View.GONE
                    element.parcelableTimelogDetailArrayList!!.isChecked = false
                    if (item.timerState == "1" || item.timerState == "2") {
                        itemHolder.mainLayout.setBackgroundColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.time_log_list
                            )
                        )
                    } else {
                        itemHolder.mainLayout.setBackgroundColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            )
                        )
                    }
                }

                // In selection mode a tap toggles this row. Outside it, a tap opens the item
                // unless in picker mode, where a tap does nothing.
                itemHolder.mainLinear.setOnClickListener {
                    if (selectionMode) {
                        listener.onItemSelectionToggled(item.pk?:"", itemHolder.absoluteAdapterPosition)
                    } else if (!pickerMode) {
                        listener.onItemClicked(itemHolder.absoluteAdapterPosition,item )
                    }
                }

                // Only presses by the user are reported. Setting isChecked from code during a
                // later bind can fire this listener, which still belongs to the row's previous
                // entry, and the isPressed check filters those calls out.
                itemHolder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (buttonView.isPressed) {
                        listener.onItemSelectionToggled(item.pk?:"", itemHolder.absoluteAdapterPosition)
                    }
                }


                // After 200 ms the static time is hidden and the chronometer shown. The
                // no-argument Handler posts to the looper of the thread running the bind.
                Handler().postDelayed({
                    itemHolder.textTime.visibility = View.GONE
                    itemHolder.timeChronometer.visibility = View.VISIBLE
                }, 200)

                // The highlight applies only when a pk is set, selection mode is off, and the
                // device is a tablet in landscape.
                if (selectedPk != "" && !selectionMode && activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && AppUtils.isTablet(activity)) {
                    // The matching row gets the theme colour, or the selection colour when the
                    // theme is not the default, and all its text turns white. In picker mode none
                    // of this colouring is applied.
                    if (selectedPk == item.pk) {
                        if (prefs.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME) {
                            if (!pickerMode) itemHolder.mainLayout.setBackgroundColor(appUtils.getThemeColor(activity))
                        } else {
                            if (!pickerMode) itemHolder.mainLayout.setBackgroundColor(AppUtils.getSelectionColor(255))
                        }

                        if (!pickerMode) {
                            itemHolder.nameText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )
                            itemHolder.dateText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )
                            itemHolder.userNameText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )

                            itemHolder.notesText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )

                            itemHolder.timeChronometer.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )
                            itemHolder.textTime.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )
                            itemHolder.statusText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )
                        }
                    } else {
                        // Rows that do not match keep the timer-state background and get the
                        // invoiced or normal text colours below.
                        if (item.timerState == "1" || item.timerState == "2") {
                            itemHolder.mainLayout.setBackgroundColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.time_log_list
                                )
                            )
                        } else {
                            itemHolder.mainLayout.setBackgroundColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )
                        }
                        // An invoiced row shows the status label instead of the start/stop
                        // controls, unless its timer is in state "1" or "2". In those states the
                        // controls stay visible and the label is hidden.
                        if (AppUtils.isInvoiced(
                                item.invoiceNo
                            )
                        ) {
                            if (item.timerState == "1" || item.timerState == "2") {
                                itemHolder.statusText.visibility = View.GONE
                                itemHolder.startStopLayout.visibility = View.VISIBLE
                            } else {
                                itemHolder.statusText.visibility = View.VISIBLE
                                itemHolder.startStopLayout.visibility = View.GONE
                            }
                            // The label text comes from preferences, with "Invoiced" as the
                            // fallback.
                            itemHolder.statusText.text =
                                prefs.getString("InvoicedKey", "Invoiced")
                            // Invoiced rows use the pos_90_alpha colour for the name, times, date
                            // and status, and the pos_50_alpha colour for the notes and the
                            // user-name line.
                            itemHolder.nameText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_90_alpha
                                )
                            )
                            itemHolder.timeChronometer.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_90_alpha
                                )
                            )
                            itemHolder.textTime.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_90_alpha
                                )
                            )

                            itemHolder.dateText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_90_alpha
                                )
                            )
                            itemHolder.notesText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_50_alpha
                                )
                            )


                            itemHolder.statusText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_90_alpha
                                )
                            )
                            itemHolder.userNameText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_50_alpha
                                )
                            )
                        } else {
                            // Rows that are not invoiced hide the status label and show the name
                            // in black, with the other text in the alpha colours.
                            itemHolder.statusText.visibility = View.GONE
                            itemHolder.nameText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.black
                                )
                            )
                            itemHolder.timeChronometer.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_90_alpha
                                )
                            )
                            itemHolder.textTime.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_90_alpha
                                )
                            )
                            itemHolder.dateText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_90_alpha
                                )
                            )

                            itemHolder.notesText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_50_alpha
                                )
                            )

                            itemHolder.statusText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_90_alpha
                                )
                            )
                            itemHolder.userNameText.setTextColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.pos_90_alpha
                                )
                            )
                        }
                    }
                } else {
                    // This is the usual case with no highlighted row. The checked background
                    // repeats the colour rule used in the selection block above.
                    if (selectionMode && itemHolder.checkBox.isChecked) {
                        var checkedColor = 0
                        val selectionColor = prefs.getString("themeSelectedColor", "")
                        checkedColor = if (selectionColor == AppUtils.DEFAULT_THEME && AppUtils.isDarkMode(activity)) {
                            ContextCompat.getColor(
                                activity,
                                R.color.blackSelected
                            )
                        } else if (selectionColor == AppUtils.DEFAULT_THEME) {
                            appUtils.getThemeColor(activity)
                        } else {
                            val hexColorString =
                                prefs.getString("themeSelectedColor", "#007aff")
                            Color.parseColor(hexColorString)
                        }
                        itemHolder.mainLayout.setBackgroundColor(AppUtils.applyAlpha(40, checkedColor))
                    } else {
                        // Unchecked rows, and all rows outside selection mode, return to the
                        // timer-state background.
                        if (item.timerState == "1" || item.timerState == "2") {
                            itemHolder.mainLayout.setBackgroundColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.time_log_list
                                )
                            )
                        } else {
                            itemHolder.mainLayout.setBackgroundColor(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.white
                                )
                            )
                        }
                    }

                    // The same invoiced rule as above decides whether the status label or the
                    // timer controls show. Unlike the highlighted branch, the name stays black
                    // here.
                    if (AppUtils.isInvoiced(
                            item.invoiceNo
                        )
                    ) {
                        if (item.timerState == "1" || item.timerState == "2") {
                            itemHolder.statusText.visibility = View.GONE
                            itemHolder.startStopLayout.visibility = View.VISIBLE
                        } else {
                            itemHolder.statusText.visibility = View.VISIBLE
                            itemHolder.startStopLayout.visibility = View.GONE
                        }
                        itemHolder.statusText.text = prefs.getString("InvoicedKey", "Invoiced")
                        itemHolder.nameText.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.black
                            )
                        )
                        itemHolder.timeChronometer.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.pos_90_alpha
                            )
                        )
                        itemHolder.textTime.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.pos_90_alpha
                            )
                        )
                        itemHolder.dateText.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.pos_90_alpha
                            )
                        )

                        itemHolder.notesText.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.pos_50_alpha
                            )
                        )

                        itemHolder.statusText.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.pos_90_alpha
                            )
                        )
                    } else {
                        // Rows that are not invoiced hide the status label and reset every text
                        // colour the highlight may have turned white.
                        itemHolder.statusText.visibility = View.GONE
                        itemHolder.nameText.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.black
                            )
                        )
                        itemHolder.timeChronometer.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.pos_90_alpha
                            )
                        )
                        itemHolder.textTime.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.pos_90_alpha
                            )
                        )
                        itemHolder.dateText.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.pos_90_alpha
                            )
                        )

                        itemHolder.notesText.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.pos_50_alpha
                            )
                        )

                        itemHolder.statusText.setTextColor(
                            ContextCompat.getColor(
                                activity,
                                R.color.pos_90_alpha
                            )
                        )
                    }
                }

                // The button pauses when the chronometer is running and resumes it otherwise, and
                // reports each case through onTimerAction.
                itemHolder.resumeIcon.setOnClickListener {
                    if (itemHolder.timeChronometer.isRunning) {
                        itemHolder.timeChronometer.stop()

                        // For example, a base 120,000 ms before now gives elapsedMillis 120,000
                        // and elapsedSeconds 120. "120" is stored on the item and sent with action
                        // 2.
                        val elapsedMillis = SystemClock.uptimeMillis() - itemHolder.timeChronometer.base
                        lastSyncTime = appUtils.getCurrentTimestamp()
                        // While stopped, the base holds the elapsed duration rather than a clock
                        // reading.
                        itemHolder.timeChronometer.base = elapsedMillis
                        val elapsedSeconds = elapsedMillis / 1000
                        itemHolder.timeChronometer.text = AppUtils.formatTime(elapsedSeconds)
                        item.elapsedSeconds = elapsedSeconds.toString()

                        // The current position, a fresh timestamp and willNotify true go to the
                        // listener, which decides what to save.
                        listener.onTimerAction(item.pk ?: "", 2, lastSyncTime.toString(), elapsedMillis, elapsedSeconds.toString(), itemHolder.absoluteAdapterPosition, true)
                    } else {
                        // On resume the base is set to totalSeconds × 1000. For example, 45
                        // seconds gives a base of 45,000, both texts show 45 seconds, and action 1
                        // is sent with 45,000 ms.
                        lastSyncTime = appUtils.getCurrentTimestamp()
                        val totalSeconds = (item.totalSeconds?.toLong() ?: 0)
                        val totalMillis = totalSeconds * 1000
                        itemHolder.timeChronometer.base = totalMillis
                        itemHolder.timeChronometer.text = AppUtils.formatTime(totalSeconds)
                        itemHolder.textTime.text = AppUtils.formatTime(totalSeconds)
                        // The static text is shown and the chronometer hidden after it starts.
                        // Only the 200 ms post made during a bind swaps them back.
                        itemHolder.timeChronometer.visibility = View.GONE
                        itemHolder.textTime.visibility = View.VISIBLE
                        itemHolder.timeChronometer.start()
                        listener.onTimerAction(item.pk ?: "", 1, lastSyncTime.toString(), totalMillis, totalSeconds.toString(), itemHolder.absoluteAdapterPosition,true)
                    }
                }

                // Stop hides the resume icon and sends action 0 whatever the current state.
                itemHolder.stopIcon.setOnClickListener {
                    itemHolder.resumeIcon.visibility = View.GONE
                    lastSyncTime = appUtils.getCurrentTimestamp()
                    itemHolder.timeChronometer.stop()
                    // Although named elapsedSeconds, this value is in milliseconds. A paused timer
                    // uses totalSeconds × 1000, so 45 seconds gives 45,000 and the string "45". A
                    // running timer measures uptimeMillis minus the base.
                    val elapsedSeconds = if (item.timerState == "2") {
                        (item.totalSeconds?.toLong() ?: 0) * 1000
                    } else {
                        (SystemClock.uptimeMillis() - itemHolder.timeChronometer.base)
                    }

                    listener.onTimerAction(item.pk ?: "", 0, lastSyncTime.toString(), elapsedSeconds, (elapsedSeconds / 1000).toString(), itemHolder.absoluteAdapterPosition,true)
                }

                // Posted so that it runs after layout, when mainLayout has a measured height. Each
                // action panel is then set to that height minus 1 and revealed.
                itemHolder.mainLayout.post {
                    // Set height programmatically for edit layout
                    val deleteLayoutParam: ViewGroup.LayoutParams = itemHolder.deleteLayout.layoutParams
                    deleteLayoutParam.height = itemHolder.mainLayout.measuredHeight - 1
                    itemHolder.deleteLayout.layoutParams = deleteLayoutParam

                    val duplicateLayoutParam: ViewGroup.LayoutParams = itemHolder.duplicateLayout.layoutParams
                    duplicateLayoutParam.height = itemHolder.mainLayout.measuredHeight - 1
                    itemHolder.duplicateLayout.layoutParams = duplicateLayoutParam

                    val invoicedLayoutParam: ViewGroup.LayoutParams = itemHolder.invoicedLayout.layoutParams
                    invoicedLayoutParam.height = itemHolder.mainLayout.measuredHeight - 1
                    itemHolder.invoicedLayout.layoutParams = invoicedLayoutParam

                    itemHolder.deleteLayout.visibility = View.VISIBLE
                    itemHolder.duplicateLayout.visibility = View.VISIBLE
                    itemHolder.invoicedLayout.visibility = View.VISIBLE

                    // The invoice action is hidden for a running timer, kept for a paused one, and
                    // for other states hidden when already invoiced or when the package name
                    // matches a fixed value.
                    if (item.timerState == "1" || item.timerState == "2") {
                        if (item.timerState == "1") {
                            itemHolder.invoicedLayout.visibility = View.GONE
                        }
                    } else {
                        if (AppUtils.isInvoiced(item.invoiceNo) || activity.packageName == "com.evdedor.timetracker") {
                            itemHolder.invoicedLayout.visibility = View.GONE
                        }
                    }

                    // These checks only ever hide actions. View-only access removes all three,
                    // no-delete access removes delete, and lacking access 1 removes the invoice
                    // action, so any one condition is enough to hide it.
                    if (AppConstants.userPermissions.timeLog == ActivityConstants.viewOnlyAccess()) {
                        itemHolder.deleteLayout.visibility = View.GONE
                        itemHolder.duplicateLayout.visibility = View.GONE
                        itemHolder.invoicedLayout.visibility = View.GONE
                    } else if (AppConstants.userPermissions.timeLog == ActivityConstants.noDeleteAccess()) {
                        itemHolder.deleteLayout.visibility = View.GONE
                    }

                    if (!AppUtils.hasAccess(1)) {
                        itemHolder.invoicedLayout.visibility = View.GONE
                    }
                }

                // Delete, duplicate and invoiced send codes 1, 2 and 3, each with the tapped panel
                // view.
                itemHolder.deleteLayout.setOnClickListener {
                    listener.onItemActionClicked(1, item, itemHolder.deleteLayout)
                }

                itemHolder.duplicateLayout.setOnClickListener {
                    listener.onItemActionClicked(2, item, itemHolder.duplicateLayout)
                }

                itemHolder.invoicedLayout.setOnClickListener {
                    listener.onItemActionClicked(3, item, itemHolder.invoicedLayout)
                }
            }

            0 -> {
                //headerViewHolder binding
                val headerHolder = viewHolder as HeaderViewHolder
                // The entry is cast to TimelogDetailHeader, so a type 0 entry of any other class
                // throws here.
                val element = timelogs[headerHolder.absoluteAdapterPosition] as TimelogDetailHeader
                //Dark Mode
                if (AppUtils.isDarkMode(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // As in bindHeader, dark colours are applied only on Android Q and later,
                    // after turning force dark off.
                    headerHolder.rootLayout.isForceDarkAllowed = false
                    headerHolder.rootLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.blackBackground
                        )
                    )

                    headerHolder.monthText.setTextColor(ContextCompat.getColor(activity, R.color.white))
                    headerHolder.monthlyTime.setTextColor(
                        ContextCompat.getColor(
                            activity,
                            R.color.white
                        )
                    )
                }
                // The "Timer" header shows the translated timer label and the start icon. Month
                // headers show their count and their total time.
                if (element.getMonth().equals("Timer")) {
                    headerHolder.monthText.text = prefs.getString("TimerLableKey", "Timer")
                    headerHolder.startTimerIcon.visibility = View.VISIBLE
                    headerHolder.monthlyTime.visibility = View.GONE
                } else {
                    headerHolder.monthlyTime.visibility = View.VISIBLE
                    headerHolder.startTimerIcon.visibility = View.GONE
                    headerHolder.monthText.text = "${element.getMonth()} (${element.getTotalTimelog()})"
                    headerHolder.monthlyTime.text = AppUtils.formatTime(element.getSeconds().toLong())
                }

                // Tapping the start icon goes through addTimelog, which applies the free-use
                // limits before inserting.
                headerHolder.startTimerIcon.setOnClickListener {
                    addTimelog()
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 inflates the header layout, and every other type inflates the item layout.
        return if (viewType == 0) {
            val binding = TimelogListHeaderBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
            HeaderViewHolder(binding)
        } else {
            val binding = TimelogListItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false)
             ItemViewHolder(binding)
        }
    }

    //setTimelog
    fun setTimelogs(data: ArrayList<TimelogDetail>) {
        // The data is copied, so later changes to the caller's list do not reach the adapter.
        // Every row is then rebound.
        this.timelogs = ArrayList(data)
        notifyDataSetChanged()
    }

    fun refreshSelection(status:Boolean){
        // The adapter's own current list is passed, not a copy, so the item isChecked values set
        // during binds are visible to the listener.
        listener.onSelectionStateChanged(status,timelogs)
    }

    fun clearSelection() {
        // Only the stored list is emptied. Nothing is notified, so ticks stay on screen until rows
        // are rebound, for example by setSelectionMode.
        selectedPks = arrayListOf()
    }

    /**
     * There are three outcomes. Case 1: with 5 or more logs, a trial taken, no purchase and no
     * subscription, only a limit message is stored and onTimelogAdded(false) follows. Case 2: with
     * neither purchase nor trial and no subscription, onPurchaseRequired(true) is called and
     * nothing else. Case 3: all other cases may insert, then call onTimelogAdded(true). For
     * example, 3 logs with a trial taken falls to case 3.
     */
    fun addTimelog() {
        var isInsertNewTimelog = false
        val logCount = appUtils.getTimelogCount(activity)

        when {
            //Free Version condition
            (logCount >= 5 && prefs.getBoolean("trial_taken",false)) && !prefs.getBoolean("purchase_found",false) && !AppUtils.isSubscribed()-> {
                // "%@" in the stored message is replaced with the count, so 5 logs produces
                // "You've 5 timelogs …".
                val logCountMsg = prefs.getString("FreeUserTimelogsLimitKey", "You've %@ timelogs and as per free version allowing 5 timelogs, kindly purchase the plan required for the data to continue.")!!
                AppConstants.limitMessage = logCountMsg.replace("%@", logCount.toString())
                AppConstants.messageType = "limit"
            }
            //No purchase and no trial taken
            (!prefs.getBoolean("purchase_found",false) && !prefs.getBoolean("trial_taken",false)) && !AppUtils.isSubscribed()-> {
                // The early return skips onTimelogAdded, so only the purchase callback fires in
                // this case.
                listener.onPurchaseRequired(true)
                return
            }
            //Insert a new timelog unless in picker mode without timer mode
            else -> {
                // Nothing is written in picker mode unless timer mode is on.
                if (!pickerMode || timerMode) {
                    val newTimestamp = appUtils.getCurrentTimestamp()
                    val dbHelper = DatabaseHelper(activity)
                    dbHelper.open()

                    //Time log
                    val pk = "TIMELOG-${UUID.randomUUID()}"
                    // The new pk is "TIMELOG-" plus a random UUID. The same timestamp string fills
                    // both of its timestamp positions, and the login pk and user id come from
                    // preferences, defaulting to "1" and "0".
                    dbHelper.insertTimelog(pk,
                        1,
                        1,
                        "",
                        "",
                        "$newTimestamp",
                        "",
                        "",
                        "",
                        AppUtils.generateId(1L).toString(),
                        1,
                        prefs.getString(AppConstants.currentLoginPk, "1"),
                        "$newTimestamp",
                        1f,
                        "",
                        "",
                        prefs.getString("current_user_id", "0"),
                        0,
                        Calendar.getInstance().timeInMillis,
                        false,
                        "",
                        0L,
                        0L
                    )

                    //Insert Log Activity
                    val logActivityPK = "ACT-${UUID.randomUUID()}"
                    // The activity record has its own "ACT-" UUID pk and points at the new timelog
                    // pk with the timelog and add activity codes. Notes for rows come from this
                    // kind of record.
                    dbHelper.insertActivity(
                        logActivityPK,
                        prefs.getString(AppConstants.currentLoginPk, "1"),
                        pk,
                        ActivityConstants.timelogActivityCode(),
                        ActivityConstants.addActivityCode(),
                        "",
                        "",
                        "",
                        "",
                        "",
                        0,
                        0,
                        Calendar.getInstance().timeInMillis,
                        0,
                        false,
                        0
                    )

                    // The helper is closed only after both inserts, so both records are written
                    // through one open connection.
                    dbHelper.close()
                }
                // This is set to true even when picker mode skipped the insert, so the listener
                // cannot tell those two cases apart.
                isInsertNewTimelog = true
            }
        }
        // Reached by case 1 with false and by case 3 with true. Case 2 returns before this line.
        listener.onTimelogAdded(isInsertNewTimelog)
    }

    /**
     * Holds the header's text, icon and root views, found by id from the binding's root.
     */
    inner class HeaderViewHolder(private val binding: TimelogListHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        val monthText: TextView = itemView.findViewById(R.id.tvMonthText)
        val startTimerIcon: ImageView = itemView.findViewById(R.id.ivStartTimer)
        val monthlyTime: TextView = itemView.findViewById(R.id.tvMonthlyTime)
        val rootLayout: LinearLayout = itemView.findViewById(R.id.rootLayout)
    }

    /**
     * The binding is public so the bind can reach swipeLayout. The other views are found by id,
     * and timeChronometer is a MyChronometer whose isRunning drives the resume button.
     */
    inner class ItemViewHolder(val binding: TimelogListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val nameText: TextView = itemView.findViewById(R.id.tvMainName)
        val dateText: TextView = itemView.findViewById(R.id.tvDate)
        val timeChronometer: MyChronometer = itemView.findViewById(R.id.tvTimeName)
        val textTime: TextView = itemView.findViewById(R.id.tvTextTime)
        val notesText: TextView = itemView.findViewById(R.id.tvNotes)
        val statusText: TextView = itemView.findViewById(R.id.tvStatus)
        val checkBoxLayout: LinearLayout = itemView.findViewById(R.id.layoutCheckBox)
        val mainLayout: LinearLayout = itemView.findViewById(R.id.mainLayout)
        val checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
        val startStopLayout: LinearLayout = itemView.findViewById(R.id.cl_btnStartStop)
        val stopIcon: ImageView = itemView.findViewById(R.id.imgStopTimer)
        val resumeIcon: ImageView = itemView.findViewById(R.id.imgResumeTimer)
        val mainLinear: LinearLayout = itemView.findViewById(R.id.main_linear)
        val deleteLayout: LinearLayout = itemView.findViewById(R.id.layoutDelete)
        val duplicateLayout: LinearLayout = itemView.findViewById(R.id.layoutDuplicate)
        val invoicedLayout: LinearLayout = itemView.findViewById(R.id.layoutInvoiced)
        val userNameText: TextView = itemView.findViewById(R.id.tvUserName)
    }

}
