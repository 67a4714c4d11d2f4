/*
 * Shows the detail screen for one timelog, chosen by the timelogPk argument, and lets the user
 * run, pause or stop its timer, edit it, invoice it, duplicate it, mark it invoiced or delete it.
 * onViewCreated calls readArguments, which calls updateLayout. updateLayout reloads the row into
 * timelogDetails, inflates either the phone or the tablet header and toolbar, and wires every
 * button to onClick. Timer changes go through saveTimelogState, and duplicates go through
 * saveChanges, using the shared fields elapsedMillis, startTime, projectPk and taskPk. Each write
 * uses a short-lived DatabaseHelper and is followed by a sync trigger. On tablet landscape the
 * host is told through targetFragment or a broadcast; on other layouts the activity is finished.
 */
package app.timelog

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.evdedor.Activity.TabletActivity
import com.evdedor.Invoice.InvoiceActivity
import com.evdedor.Models.RecentActivityDetail
import com.evdedor.TimeLog.TimelogActivity
import com.evdedor.Utility.MyChronometer
import com.evdedor.timetracker.R
import app.detail.AppUtils
import app.detail.ParcelableTimelogDetail
import app.detail.ProjectDetailStore
import app.detail.ProjectItem
import app.detail.TaskLoader
import app.detail.TimeLogLoader
import config.AnalyticsEvents
import app.databinding.TimelogDetailFragmentBinding
import constants.AppConstants
import app.menus.PopupMenus
import database.ActivityConstants
import database.DatabaseHelper
import app.template.settings.ScannerFragment
import dashboard.ActivityResultHelper
import java.util.ArrayList
import java.util.Calendar
import java.util.UUID

/**
 * Acts as the single click listener for the back, more, play, stop, edit and invoice controls.
 * Members such as preferences, allFunction, showUpgradeDialog, getAppType and isTablet are not
 * declared in this class and are used as given. The lateinit views are assigned only in
 * updateLayout, and only when a timelog row was found. Any method that touches them must run after
 * a successful updateLayout.
 */
class TimelogDetailFragment : ScannerFragment(), View.OnClickListener {
    /**
     * Recreated on every showMenu call. updateLayout checks isInitialized before dismissing it,
     * because it stays unset until the menu is first opened.
     */
    lateinit var popup: PopupMenu
    /**
     * The live timer. Its base is set so that uptimeMillis minus base equals the logged time in
     * milliseconds; the tick listener and togglePlayPause rely on this.
     */
    private lateinit var mainChronometerTwo: MyChronometer
    private lateinit var mainChronometerText: TextView
    private lateinit var layoutProject: LinearLayout
    private lateinit var layoutTask: LinearLayout
    private lateinit var layoutStop: LinearLayout
    private lateinit var layoutInvoice: LinearLayout
    private lateinit var layoutMore: LinearLayout
    private lateinit var tvDateValue: TextView
    private lateinit var tvProjectVal: TextView
    private lateinit var tvTaskVal: TextView
    private lateinit var tvUserTitle: TextView
    private lateinit var tvUserValue: TextView
    private lateinit var imgPlay: ImageView
    private lateinit var imgInvoice: ImageView
    /**
     * These nullable views are looked up only in the phone branch of updateLayout. In the tablet
     * layout they may stay null, so every use goes through ?. and does nothing there.
     */
    private var layoutProjectTask: LinearLayout? = null
    private var tvPlay: TextView? = null
    private var tvEdit: TextView? = null
    private var tvStop: TextView? = null
    private var tvInvoice: TextView? = null
    private var binding: TimelogDetailFragmentBinding? = null
    /**
     * Primary key of the displayed timelog, read from the arguments. It defaults to an empty
     * string when the argument is absent.
     */
    private var timelogPk = ""
    /**
     * Wall-clock time taken from allFunction.getCurrentTime. It is written into duplicated
     * timelogs by saveChanges and is refreshed whenever the timer changes state.
     */
    private var startTime: Long = 0
    /**
     * Logged time in milliseconds. The chronometer tick updates it while running, and updateLayout
     * sets it from duration × 1000 when the timer is not running. saveTimelogState and saveChanges
     * persist whatever value it holds at the moment they are called.
     */
    private var elapsedMillis: Long = 0
    /**
     * Compared with "DashBoard" to decide whether the back icon shows on a tablet in landscape.
     */
    private var comingFromDashboard = ""
    /**
     * Replaced by each reloadTimelogs call. Only index 0 is ever read, and it is treated as the
     * displayed timelog.
     */
    private var timelogDetails: ArrayList<ParcelableTimelogDetail> =
        ArrayList()
    private var dateTime = ""
    private var taskName = ""
    private var projectName = ""
    /**
     * Set by reloadTimelogs only for a timelog that has a project but no task. It is the fallback
     * project name when the task lookup yields none.
     */
    private var fetchedProjectName = ""
    /**
     * Filled by loadProjectAndTaskNames from the task's project. saveChanges uses it when
     * duplicating.
     */
    private var projectPk = ""
    private var taskPk: String = ""
    /**
     * Set only in reloadTimelogs, for project-only timelogs. It is passed on to the edit screen
     * and to the invoice screen.
     */
    private var timelogProjectPk = ""
    /**
     * Set to "3" just before the invoice screen is launched. handleActivityResult reads it to tell
     * an invoice result apart from other results.
     */
    private var pendingAction: String = ""
    private var resultLauncher: ActivityResultHelper? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding stays nullable and is dereferenced with !!. View work must therefore happen
        // while the fragment's view exists.
        binding = TimelogDetailFragmentBinding.inflate(inflater, container, false)
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        resultLauncher = ActivityResultHelper(requireActivity() as AppCompatActivity)

        return binding!!.root
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Builds the whole screen. There is no separate setup step after this.
        readArguments(view)


    }

    /**
     * Reloads the row first, so menu visibility reflects the current database state rather than
     * the state when the screen was built.
     */
    private fun showMenu() {
        popup = PopupMenu(activity, layoutMore)
        popup.menuInflater.inflate(R.menu.timelog_filter_menu, popup.menu)
        timelogDetails = TimeLogLoader().loadTimeLogs(activity, timelogPk, "Specific")
        popup.menu.findItem(R.id.menu_create_invoice).isVisible = false
        // When no row is found, the invoiced item keeps whatever visibility the menu resource
        // gives it.
        if(timelogDetails.size > 0){
            // Offered only for a row with a non-empty invoiceStatus that is neither running
            // (status "1") nor paused (status "2"). Those are the values togglePlayPause saves for
            // start and pause.
            if(!AppUtils.isEmptyString(timelogDetails[0].invoiceStatus) && timelogDetails[0].status != "1" && timelogDetails[0].status != "2"){
                popup.menu.findItem(R.id.menu_invoiced).isVisible = true
                popup.menu.findItem(R.id.menu_invoiced).setIcon(R.drawable.ic_menu_mark_as_invoiced).title = preferences.getString("MarkAsInvoicedKey", "Mark as Invoiced")
            }else{
                popup.menu.findItem(R.id.menu_invoiced).isVisible = false
            }
        }
        popup.menu.findItem(R.id.menu_copy).isVisible = true
        popup.menu.findItem(R.id.menu_copy).setIcon(R.drawable.ic_menu_duplicate).title = preferences.getString("CopyKey", "Duplicate")
        popup.menu.findItem(R.id.menu_delete).setIcon(R.drawable.ic_menu_trash).title = preferences.getString("backupActionSheetDelete", "Delete")
        // Picks the item by position, not by id. Whatever item is inflated fourth from
        // timelog_filter_menu gets its whole title coloured red. Reordering the menu resource
        // changes which item this is.
        val menuItem = popup.menu.getItem(3)
        val edittext = popup.menu.getItem(3).title
        val spannableString = SpannableString(edittext)
        spannableString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.red)),
            0,
            spannableString.length,
            0
        )
        menuItem.title = spannableString

        //for access right
        if (AppConstants.accessRightForList.timeLog == ActivityConstants.viewOnlyRight()) {
            popup.menu.findItem(R.id.menu_invoiced).isVisible = false
            popup.menu.findItem(R.id.menu_delete).isVisible = false
            popup.menu.findItem(R.id.menu_copy).isVisible = false
        } else if (AppConstants.accessRightForList.timeLog == ActivityConstants.noDeleteRight()) {
            popup.menu.findItem(R.id.menu_delete).isVisible = false
        }

        if(getAppType() == 3){
            popup.menu.findItem(R.id.menu_invoiced).isVisible = false
        }
        // Icons must be forced before show(), otherwise the popup draws text only.
        PopupMenus.forceShowIcons(popup)
        popup.show()

        // The listener returns true for every item, so unhandled ids are consumed silently.
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_invoiced -> markAsInvoiced()
                R.id.menu_copy -> {
                    AppUtils.checkPlanStatus(activity)
                    // The remaining count is compared with a fixed free allowance of 5. For
                    // example, a count of 7 turns the message into "You've 7 timelogs…" through
                    // the %@ replacement.
                    val remainingLimit =
                        allFunction.getTimelogCount(activity)

                    // Three outcomes follow. The limit dialog appears for trial users at or over
                    // the allowance who have no purchase or premium. The trial offer appears for
                    // users with no trial, purchase or premium. Everyone else goes on to the
                    // timelog_limit plan check.
                    if (remainingLimit >= 5 && preferences.getBoolean("trial_taken", false) && !preferences.getBoolean("purchase_found", false) && !AppUtils.hasPremiumAccess()) {
                        val msg = preferences.getString(
                            "FreeUserTimelogsLimitKey",
                            "You've %@ timelogs and as per free version allowing 5 timelogs, kindly purchase the plan required for the data to continue."
                        )
                        AppConstants.limitMessage = msg!!.replace("%@", remainingLimit.toString())
                        AppConstants.messageType = "limit"
                        showUpgradeDialog()
                    } else {
                        if (!preferences.getBoolean("purchase_found", false) && !preferences.getBoolean("trial_taken", false) && !AppUtils.hasPremiumAccess()) {
                            openFreeTrialPopup(preferences.getString("TimeLogtitleKey", "Time Log")!!.lowercase())
                        } else {
                            if (AppUtils.checkPlanLimit(
                                  requireActivity(),
                                    0,
                                    0,
                                    "timelog_limit"
                                )
                            ) {
                                // When the source timer is running, the user is asked whether the
                                // copy should keep running. The first callback resets startTime to
                                // now and saves the copy with state 1. The second callback saves
                                // the copy with state 0. A stopped timer always yields a copy with
                                // state 0.
                                if (mainChronometerTwo.isRunning()) {

                                    allFunction.showAlertDialog(activity,preferences.getString(
                                        "AlertKey",
                                        "Alert"
                                    ), preferences.getString(
                                        "RunningTimerMsg",
                                        "Do you want to keep running timer?"
                                    ),  preferences.getString(
                                            "YesKey",
                                            "Yes"
                                        ),  preferences.getString(
                                            "NoKey",
                                            "No"
                                        ), false,true,"no", { _, _ ->
                                        startTime = allFunction.getCurrentTime()
                                        // An empty timelog key makes saveChanges insert a new row
                                        // instead of changing this one.
                                        saveChanges(projectPk,taskPk,"",1)
                                    }, { _, _ ->
                                       saveChanges(projectPk,taskPk,"",0)
                                    }, null, false)
                                }else {
                                    saveChanges(projectPk,taskPk,"",0)
                                }



                            }else{
                                showUpgradeDialog()
                            }
                        }
                    }

                }

                R.id.menu_delete -> {
                    // The %lu placeholder is removed, not filled, so the count word simply
                    // disappears from the question. Only the first callback deletes; the second
                    // just cancels the dialog.
                    allFunction.showAlertDialog(
                        activity,preferences.getString("AlertKey", "Alert"),
                        preferences.getString("AskForDeleteTimeLogMsg","Are you sure you want to delete %lu time log?")!!.replace("%lu",""),
                        preferences.getString("YesKey", "Yes"),preferences.getString("NoKey", "No"),false,true, "no",
                        { _, _ -> deleteTimelog() }, { dialog, _ -> dialog.cancel() }, null, true
                    )

                }
            }
            true
        }
    }


    private fun readArguments(view: View) {
        // Throws if the fragment was created without an arguments bundle. Missing keys fall back
        // to empty strings.
        val arguments = this.arguments!!
        timelogPk = arguments.getString("timelogPk", "")
        comingFromDashboard = arguments.getString("comingFromDashBoard", "")

        if (activity is TimelogActivity) {
            (activity as TimelogActivity).setDetailMode(true)
        }

        // Set initial state based on orientation
        updateLayout(resources.configuration.orientation)
    }

    /**
     * Can be called repeatedly, from first display, rotation and edit results. It dismisses any
     * open popup because its anchor view is about to be removed, then rebuilds the header and
     * toolbar from scratch.
     */
    private fun updateLayout(orientation: Int) {
        if (this::popup.isInitialized && popup != null) {
            popup.dismiss()
        }

        reloadTimelogs()

        // When timelogPk matches no row, nothing is inflated, the lateinit views stay unset and no
        // click listener is attached.
        if (timelogDetails.size > 0) {
            // Clear existing views
            binding!!.toolBarLayoutTablet.removeAllViews()
            binding!!.toolBarLayoutPhone.removeAllViews()
            binding!!.layoutHeader.removeAllViews()

            var color: Int
            // Black is used only when the light theme colour is selected and the system is not in
            // dark mode; otherwise white. The result tints only the back icon.
            if(preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor && !AppUtils.isDarkTheme(requireActivity())){
                color = ContextCompat.getColor(activity!!, R.color.black)
            }else{
                color = ContextCompat.getColor(activity!!, R.color.white)
            }

            val mainHeaderView: View
            val layoutPlayTimer: LinearLayout
            val layoutEdit: LinearLayout
            val imgEdit: ImageView
            // The shared toolbar, which holds back, title and more, is inflated into the tablet
            // container in both branches. The phone branch adds a second, button-only toolbar
            // below it.
            binding!!.toolBarLayoutTablet.visibility = View.VISIBLE
            val toolBarView = layoutInflater.inflate(R.layout.timelog_toolbar_layout, binding!!.toolBarLayoutTablet, false)
            binding!!.toolBarLayoutTablet.addView(toolBarView)

            // Load different layout based on device type and orientation
            val isPhone = !isTablet() && orientation != Configuration.ORIENTATION_LANDSCAPE

            if (!isPhone) {
                // Tablet layout
                binding!!.toolBarLayoutPhone.visibility = View.GONE
                mainHeaderView = layoutInflater.inflate(R.layout.timelog_detail_header_tablet, binding!!.layoutHeader, false)
                binding!!.layoutHeader.addView(mainHeaderView)

                // Get UI references from single layout
                layoutPlayTimer = toolBarView.findViewById(R.id.layoutPlayTimer)
                layoutStop = toolBarView.findViewById(R.id.layoutStop)
                layoutEdit = toolBarView.findViewById(R.id.layoutEdit)
                layoutInvoice = toolBarView.findViewById(R.id.layoutInvoice)
                // Runs before imgInvoice is assigned. setInvoiceEnabled(false) therefore guards
                // imgInvoice with isInitialized, while layoutInvoice has already been set just
                // above.
                disableInvoiceIfInvoiced()

                imgPlay = toolBarView.findViewById(R.id.imgPlay)
                val imgStop = toolBarView.findViewById<ImageView>(R.id.imgStop)
                imgEdit = toolBarView.findViewById(R.id.imgEdit)
                imgInvoice = toolBarView.findViewById(R.id.imgInvoice)

            } else {
                // Phone layout
                mainHeaderView = layoutInflater.inflate(R.layout.timelog_detail_header_phone, binding!!.layoutHeader, false)
                binding!!.layoutHeader.addView(mainHeaderView)
                binding!!.toolBarLayoutPhone.visibility = View.VISIBLE

                val phoneLayout = layoutInflater.inflate(R.layout.timelog_toolbar_selection_phone, binding!!.toolBarLayoutPhone, false)
                binding!!.toolBarLayoutPhone.addView(phoneLayout)

                layoutPlayTimer = phoneLayout.findViewById(R.id.layoutPlayTimer)
                layoutStop = phoneLayout.findViewById(R.id.layoutStop)
                layoutEdit = phoneLayout.findViewById(R.id.layoutEdit)
                layoutInvoice = phoneLayout.findViewById(R.id.layoutInvoice)
                imgPlay = phoneLayout.findViewById(R.id.imgPlay)
                tvPlay = phoneLayout.findViewById(R.id.tvPlay)
                tvEdit = phoneLayout.findViewById(R.id.tvEdit)
                tvStop = phoneLayout.findViewById(R.id.tvStop)
                val imgStop = phoneLayout.findViewById<ImageView>(R.id.imgStop)
                tvInvoice = phoneLayout.findViewById(R.id.tvInvoice)
                layoutProjectTask = mainHeaderView.findViewById(R.id.layoutProjectTask)
                imgEdit = phoneLayout.findViewById(R.id.imgEdit)
                imgInvoice = phoneLayout.findViewById(R.id.imgInvoice)

                tvEdit?.text = preferences.getString("EditKey", "Edit")
                tvInvoice?.text = preferences.getString("InvoiceStrKey", "Invoice")

                // Only the phone toolbar has text labels to recolour for the light theme.
                if(preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor) {
                    tvPlay?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                    tvStop?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                    tvEdit?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                    tvInvoice?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                }
            }


            // Initialize common views (back button, title)
            val imgBack = toolBarView.findViewById<ImageView>(R.id.imgBack)
            val tvTimeLogHeader = toolBarView.findViewById<TextView>(R.id.tvTimeLogHeader)
            val imgMore: ImageView? = toolBarView.findViewById(R.id.imgMore)
            layoutMore = toolBarView.findViewById<LinearLayout>(R.id.layoutMore)

            val tvDateTitle = mainHeaderView.findViewById<TextView>(R.id.tvDate)
            val tvProjectTitle = mainHeaderView.findViewById<TextView>(R.id.tvProject)
            val tvTaskTitle = mainHeaderView.findViewById<TextView>(R.id.tvTask)
            mainChronometerTwo = mainHeaderView.findViewById(R.id.mainChronometerTwo)
            mainChronometerText = mainHeaderView.findViewById(R.id.mainChronometerText)
            layoutProject = mainHeaderView.findViewById(R.id.layoutProject)
            layoutTask = mainHeaderView.findViewById(R.id.layoutTask)
            tvDateValue = mainHeaderView.findViewById<TextView>(R.id.tvDateValue)
            tvProjectVal = mainHeaderView.findViewById<TextView>(R.id.tvProjectVal)
            tvTaskVal = mainHeaderView.findViewById<TextView>(R.id.tvTaskVal)
            tvUserTitle = mainHeaderView.findViewById(R.id.tvUserTitle)
            tvUserValue = mainHeaderView.findViewById(R.id.tvUserValue)

            val userName = getRecentUserNames()
            // When no user name is found, the user rows keep the visibility set in the layout
            // resource.
            if (userName.isNotEmpty()) {
                tvUserTitle.visibility = View.VISIBLE
                tvUserTitle.text = preferences.getString("UsersKey", "Users")
                tvUserValue.visibility = View.VISIBLE
            }


            // Set common views properties
            imgBack.setColorFilter(color)
            // On tablet landscape the back icon is shown only when opened from the dashboard
            if (isTablet() && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The click listener is attached only in the branches where the icon is visible.
                if (comingFromDashboard == "DashBoard") {
                    // Dashboard me navigation icon dikhana hai
                    imgBack.visibility = View.VISIBLE
                    imgBack.setOnClickListener(this)
                } else {
                    // DetailTab me navigation icon hide karna hai
                    imgBack.visibility = View.GONE
                }
            } else {
                // Phone ya portrait mode me navigation icon hamesha dikhe
                imgBack.visibility = View.VISIBLE
                imgBack.setOnClickListener(this)
            }
            // Built from two translatable pieces joined by a space, which gives "Time Log Details"
            // with the default strings.
            tvTimeLogHeader.text = "${preferences.getString("TimeLogtitleKey", "Time Log")!!} ${
                preferences.getString(
                    "DetailsKey",
                    "Details"
                )
            }"

            // Set item title
            tvDateTitle.text = preferences.getString("DateKey", "Date");
            tvProjectTitle.text = preferences.getString("ProjectKey", "Project")
            tvProjectVal.hint = preferences.getString("ProjectKey", "Project")
            tvTaskTitle.text = preferences.getString("TaskKey", "Task")
            tvTaskVal.hint = preferences.getString("TaskKey", "Task")
            tvUserValue.text = userName

            if (preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor) {
                imgEdit.setColorFilter(ContextCompat.getColor(activity!!, R.color.black))
                imgInvoice.setColorFilter(ContextCompat.getColor(activity!!, R.color.black))
                imgMore?.setColorFilter(ContextCompat.getColor(activity!!, R.color.black))
                tvProjectTitle.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                tvProjectVal.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                tvTimeLogHeader.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                tvTaskTitle.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                tvTaskVal.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                tvDateTitle.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                tvDateValue.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                mainChronometerTwo.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                mainChronometerText.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                tvUserTitle.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                tvUserValue.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            }

            // Handle chronometer and other dynamic content
            val item = timelogDetails[0]
            // An empty date falls back to the current time. The stored value must parse as a Long,
            // or toLong throws NumberFormatException.
            dateTime = item.date ?: ""
            if (dateTime == "") {
                dateTime = allFunction.getCurrentTime().toString()
            }
            dateTime =
                AppUtils.getFormattedDateTime(dateTime.toLong(), 2, 1, 3, false,thirdValue,secondValue)
            tvDateValue.text = dateTime

            // Each tick recomputes the elapsed time from the base. For example, a base 90,000 ms
            // in the past gives elapsedMillis 90000 and formatDuration(90). Each tick also swaps
            // the static text for the live chronometer.
            mainChronometerTwo.setOnChronometerTickListener { chronometer ->
                elapsedMillis = SystemClock.uptimeMillis() - chronometer.base
                chronometer.text = AppUtils.formatDuration(elapsedMillis / 1000)
                mainChronometerText.visibility = View.GONE
                mainChronometerTwo.visibility = View.VISIBLE
            }

            // Status "1" means running. The base is placed so the display continues from the saved
            // total: the time since startTime plus the stored elapsedTime. For example, a start 60
            // s ago plus 30000 ms stored puts the base 90 s back. The formula treats both stored
            // values as milliseconds.
            if (item.status == "1") {
                setInvoiceEnabled(false)
                startTime = allFunction.getCurrentTime()
                mainChronometerText.visibility = View.VISIBLE
                mainChronometerText.text = AppUtils.formatDuration(item.duration?.toLong() ?: 0L)
                mainChronometerTwo.visibility = View.GONE
                mainChronometerTwo.base =
                    SystemClock.uptimeMillis() - (System.currentTimeMillis() - (item.startTime?.toLong()
                        ?: 0) + (item.elapsedTime?.toLong() ?: 0))
                mainChronometerTwo.text = AppUtils.formatDuration(item.duration?.toLong() ?: 0L)
                mainChronometerTwo.start()
                setPlayIcon(true)
                tvPlay?.text = preferences.getString("PauseKey", "Pause")
            } else if (item.status == "0") {
                setInvoiceEnabled(true)
                setPlayIcon(false)
                tvPlay?.text = preferences.getString("StartKey", "Start")
                layoutStop.visibility = View.GONE
                elapsedMillis = (item.duration?.toLong() ?: 0) * 1000
                mainChronometerTwo.base = SystemClock.uptimeMillis() - elapsedMillis
                mainChronometerTwo.text = AppUtils.formatDuration(item.duration?.toLong() ?: 0L)
            } else {
                setInvoiceEnabled(false)
                setPlayIcon(false)
                elapsedMillis = (item.duration?.toLong() ?: 0) * 1000
                mainChronometerTwo.base = SystemClock.uptimeMillis() - elapsedMillis
                mainChronometerTwo.text = AppUtils.formatDuration(item.duration?.toLong() ?: 0L)
                tvPlay?.text = "Resume"
            }

            // After 100 ms the chronometer replaces the static text, even when the timer is not
            // running.
            Handler().postDelayed({
                mainChronometerText.visibility = View.GONE
                mainChronometerTwo.visibility = View.VISIBLE
            }, 100)

            // Load project/task names
            val projectTaskNames = loadProjectAndTaskNames(item.taskPk ?: "")
            taskName = projectTaskNames[0]
            projectName = projectTaskNames[1]
            if(projectName.isNullOrEmpty()){
                projectName = fetchedProjectName
            }

            if (projectName != "") {
                layoutProject.visibility = View.VISIBLE
                tvProjectVal.text = projectName
            }else {
                layoutProject.visibility = View.GONE
            }

            // The task row depends on the timelog's own taskPk, not on whether a name was found. A
            // task with an empty name shows the default title in italics.
            if (item.taskPk != null && item.taskPk != "") {
                layoutTask.visibility = View.VISIBLE
                if (taskName.isNullOrEmpty()) {
                    tvTaskVal.setTypeface(tvTaskVal.typeface, Typeface.ITALIC)
                    tvTaskVal.text = "${preferences.getString("DefaultTaskTitleKey", "Default Task")!!}  "
                }else{
                    tvTaskVal.setTypeface(tvTaskVal.typeface, Typeface.NORMAL)
                    tvTaskVal.text = taskName
                }
            } else {
                layoutTask.visibility = View.GONE
            }

            // The combined row is shown only when at least one of the two values has visible text;
            // hints do not count. This row exists only in the phone header.
            if (tvProjectVal.text.trim() != "" || tvTaskVal.text.trim() != "") {
                layoutProjectTask?.visibility = View.VISIBLE
            } else {
                layoutProjectTask?.visibility = View.GONE
            }

            if (item.notes != null && item.notes != "") {
                binding!!.layoutNotesHeader.visibility = View.VISIBLE
                binding!!.tvNotesHeader.text = preferences.getString("NotesKey", "Notes")
                binding!!.tvNotes.text = item.notes
                binding!!.tvNotes.setTextColor(Color.BLACK)
            } else {
                binding!!.layoutNotesHeader.visibility = View.GONE
                binding!!.tvNotes.text = preferences.getString("NoNotesKeyMsg", "No Notes")
                binding!!.tvNotes.setTextColor(ContextCompat.getColor(activity!!, R.color.hint_color))
            }

            // Handle button states based on access rights
            if (AppConstants.accessRightForList.timeLog == ActivityConstants.viewOnlyRight()) {
                layoutPlayTimer.isEnabled = false
                layoutPlayTimer.alpha = 0.5f
                layoutStop.isEnabled = false
                layoutStop.alpha = 0.5f
                layoutEdit.isEnabled = false
                layoutEdit.alpha = 0.5f
            } else {
                layoutPlayTimer.isEnabled = true
                layoutPlayTimer.alpha = 1.0f
                layoutStop.isEnabled = true
                layoutStop.alpha = 1.0f
                layoutEdit.isEnabled = true
                layoutEdit.alpha = 1.0f
            }

            // Common click listeners
            layoutMore.setOnClickListener(this)
            layoutPlayTimer.setOnClickListener(this)
            layoutStop.setOnClickListener(this)
            layoutEdit.setOnClickListener(this)
            layoutInvoice.setOnClickListener(this)

            // These checks run after the status-based call above, so they can only disable
            // invoicing, never re-enable it.
            if (AppConstants.accessRightForList.invoice == ActivityConstants.viewOnlyRight()
                || AppConstants.accessRightForList.invoice == ActivityConstants.noAccessRight()) {
                setInvoiceEnabled(false)
            }
            if(!AppUtils.isModuleEnabled(1)) {
                setInvoiceEnabled(false)
            }
        }
    }



    /**
     * Invoicing is disabled whichever way the toggle goes; only stopTimer turns it back on.
     * Pausing saves state 2 with the elapsedMillis from the last tick. Resuming rebuilds the base
     * from elapsedMillis so the count continues, then saves state 1.
     */
    private fun togglePlayPause() {
        setInvoiceEnabled(false)
        if (mainChronometerTwo.isRunning()) {
            mainChronometerTwo.stop()
            startTime = allFunction.getCurrentTime()
            saveTimelogState(2)
            setPlayIcon(false)
            tvPlay?.text = "Resume"
        } else {
            mainChronometerTwo.base = SystemClock.uptimeMillis() - elapsedMillis
            layoutStop.visibility = View.VISIBLE
            startTime = allFunction.getCurrentTime()
            mainChronometerTwo.start()
            saveTimelogState(1)
            setPlayIcon(true)
            tvPlay?.text = preferences.getString("PauseKey", "Pause")
        }
        AppUtils.triggerSync(activity)
    }

    /**
     * The tint is applied only for the light theme colour; otherwise the drawable keeps its own
     * colours.
     */
    private fun setPlayIcon(isRunning: Boolean) {
        if (isRunning) {
            imgPlay.setImageResource(R.drawable.ic_pause_white)
            if(preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor) imgPlay.setColorFilter(ContextCompat.getColor(activity!!, R.color.black))
        } else {
            imgPlay.setImageResource(R.drawable.ic_play_timer)
            if(preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor) imgPlay.setColorFilter(ContextCompat.getColor(activity!!, R.color.paid))

        }
    }

    /**
     * Saves state 0. setInvoiceEnabled(true) still refuses when the row is already invoiced.
     */
    private fun stopTimer() {
        mainChronometerTwo.stop()
        saveTimelogState(0)
        setPlayIcon(false)
        setInvoiceEnabled(true)
        tvPlay?.text = preferences.getString("StartKey", "Start")
        layoutStop.visibility = View.GONE
    }

    /**
     * Routes results from the invoice screen (899) and the edit screen (900), which onClick
     * registers through resultLauncher.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var isEditChange = false
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                899 -> {
                    // When saveNew is true, which is also the default when the extra is missing,
                    // the host is notified and the invoice button is clicked again to open another
                    // invoice. data must be non-null on this path.
                    if (pendingAction == "3") // Invoice
                    {
                        val saveNew = data!!.getBooleanExtra("saveNew", true)
                        if (saveNew) {
                            val changeIntent = Intent("DUPLICATE_ITEM_RECEIVER")
                            changeIntent.putExtra("IS_FROM", "IS_FROM_INVOICE")
                            requireActivity().sendBroadcast(changeIntent)
                            layoutInvoice.performClick()
                            return
                        }
                    }
                    isEditChange = activity is TabletActivity && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE// Open in detail, finish activity
                    val intent = Intent("DUPLICATE_ITEM_RECEIVER")
                    intent.putExtra("IS_FROM", "IS_FROM_INVOICE")
                    // The extra is added only on a tablet landscape TabletActivity. In every other
                    // case the activity finishes after the broadcast.
                    if (isEditChange) intent.putExtra("IS_CHANGE_FRAGMENT",true)
                    requireActivity().sendBroadcast(intent)

                    if (!isEditChange) {
                        activity?.finish()
                    }
                }

                900 -> {
                    // Only tablet landscape reacts: the target fragment is told and the screen is
                    // rebuilt. Other configurations ignore an OK edit result.
                    if (activity!! is TabletActivity && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, activity!!.intent)
                        updateLayout(resources.configuration.orientation)
                    }
                }
            }
        } else {
            // resultCode != Activity.RESULT_OK
            if (requestCode == 899 && (pendingAction != "3" || !(data != null && data.getBooleanExtra("saveNew", true)))) {
                // Only when not saving a new invoice
                if (activity is TabletActivity) {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                        preferences.edit { putString("selectedKey", "TimeLogsKey") }
                }
            }
        }

    }

    /**
     * Inserts a copy of the displayed timelog when changeTimeLogPk is empty. With any other key it
     * only runs the project and task steps. isStopTimer is the state stored on the new row: 1
     * running, 0 stopped.
     */
    fun saveChanges(
        changeProjectPk: String,
        changeTaskPk: String,
        changeTimeLogPk: String,
        isStopTimer: Int
    ) {
        var projectPk = changeProjectPk
        var taskPk = changeTaskPk
        // The new row's date is the moment of saving, not the source timelog's date.
        this.dateTime = allFunction.getCurrentTime().toString()
        // When no project key is given but the project label shows text, a new project with a
        // fresh PROJ- key and an add-action activity row are inserted. That key then becomes
        // projectPk for the copy.
        if (changeProjectPk == "") {
            if (tvProjectVal.text.toString().trim() != "") {
                try {
                    val db = DatabaseHelper(activity)
                    db.open()
                    projectPk = "PROJ-" + UUID.randomUUID().toString()
                    db.insertProject(
                        projectPk, 1, 1, preferences.getString(AppConstants.selectedCompanyKey, "1"),
                        "", "", "", "", tvProjectVal.text.toString().trim(), "", "",
                        preferences.getString("current_user_id", "0"), 0,
                        Calendar.getInstance().timeInMillis, false, 0L, 0L
                    )
                    db.insertActivity(
                        "ACT-" + UUID.randomUUID().toString(),
                        preferences.getString(AppConstants.selectedCompanyKey, "1"),
                        projectPk,
                        ActivityConstants.projectModule(),
                        ActivityConstants.addAction(),
                        tvProjectVal.text.toString().trim(), "", "", "", "",
                        0, 0, Calendar.getInstance().timeInMillis, 0, false, 0
                    )
                    db.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Same pattern for the task. A task with no project is stored under project "0", and the
        // activity row then carries no project name or key.
        if (changeTaskPk == "") {
            if (tvTaskVal.text.toString().trim() != "") {
                try {
                    val db = DatabaseHelper(activity)
                    db.open()
                    // A task without a project is stored under "0"
                    val taskProjectPk = if (projectPk == "") "0" else projectPk
                    taskPk = "TASK-" + UUID.randomUUID().toString()
                    db.insertTask(
                        taskPk, 1, 1, taskProjectPk, "", "", "NO", "",
                        tvTaskVal.text.toString().trim(),
                        preferences.getString("current_user_id", "0"), 0,
                        Calendar.getInstance().timeInMillis,
                        preferences.getString(AppConstants.selectedCompanyKey, "1"),
                        false, "", "", "1", "", "", 0L, 0L
                    )
                    if (taskProjectPk == "0") {
                        db.insertActivity(
                            "ACT-" + UUID.randomUUID().toString(),
                            preferences.getString(AppConstants.selectedCompanyKey, "1"),
                            taskPk,
                            ActivityConstants.taskModule(),
                            ActivityConstants.addAction(),
                            tvTaskVal.text.toString().trim(), "", "", "", "",
                            0, 0, Calendar.getInstance().timeInMillis, 0, false, 0
                        )
                    } else {
                        db.insertActivity(
                            "ACT-" + UUID.randomUUID().toString(),
                            preferences.getString(AppConstants.selectedCompanyKey, "1"),
                            taskPk,
                            ActivityConstants.taskModule(),
                            ActivityConstants.addAction(),
                            tvTaskVal.text.toString().trim(), "",
                            tvProjectVal.text.toString().trim(), taskProjectPk, "",
                            0, 0, Calendar.getInstance().timeInMillis, 0, false, 0
                        )
                    }
                    db.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // The timelog insert is not wrapped in a try, so a database error here propagates to the
        // caller. The duration is derived from elapsedMillis, and the notes are taken from the
        // on-screen text.
        if (changeTimeLogPk == "") {
            val db = DatabaseHelper(activity)
            db.open()
            val newTimelogPk = "TIMELOG-" + UUID.randomUUID().toString()
            db.insertTimeLog(
                newTimelogPk, 1, 1, "", taskPk, this.dateTime, "", "",
                binding!!.tvNotes.text.toString().trim(),
                AppUtils.convertMillisToDuration(elapsedMillis).toString(),
                isStopTimer,
                preferences.getString(AppConstants.selectedCompanyKey, "1"),
                startTime.toString(), elapsedMillis, "{}", "",
                preferences.getString("current_user_id", "0"), 0,
                Calendar.getInstance().timeInMillis, false, projectPk, 0L, 0L
            )
            db.insertActivity(
                "ACT-" + UUID.randomUUID().toString(),
                preferences.getString(AppConstants.selectedCompanyKey, "1"),
                newTimelogPk,
                ActivityConstants.timeLogModule(),
                ActivityConstants.addAction(),
                "", "", "", "", "",
                0, 0, Calendar.getInstance().timeInMillis, 0, false, 0
            )
            db.close()
            AppUtils.trackEvent("Time Log", "Create", "")
            AppUtils.triggerSync(activity)


            // Phone or tablet portrait closes the screen, tablet landscape refreshes the data
            if ((AppUtils.isTabletDevice(requireActivity()) && activity!!.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) || !AppUtils.isTabletDevice(requireActivity())) {
                val intent = Intent()
                intent.putExtra("projectPk", projectPk)
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()
            } else if (AppUtils.isTabletDevice(requireActivity()) && activity!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                requireActivity().sendBroadcast(Intent("UPDATE_DATA"))
            }
        }
    }


    /**
     * A request to enable is honoured only when the current row's invoiceStatus is not "YES";
     * disabling always applies. The enable path assumes imgInvoice is already assigned.
     */
    private fun setInvoiceEnabled(enabled: Boolean) {
        val isInvoiced = timelogDetails.size > 0 && timelogDetails[0].invoiceStatus == "YES"

        if (enabled && !isInvoiced) {
            layoutInvoice.isEnabled = true
            layoutInvoice.isClickable = true
            imgInvoice.alpha = 1.0f
            tvInvoice?.alpha = 1.0f
        } else {
            layoutInvoice.isEnabled = false
            layoutInvoice.isClickable = false
            if (this::imgInvoice.isInitialized) {
                imgInvoice.alpha = 0.5f
            }
            tvInvoice?.alpha = 0.5f
        }
    }

    /**
     * Records a delete-action activity row after the delete and triggers sync. Tablet landscape
     * expects targetFragment to be set and notifies it; other layouts return RESULT_OK and close.
     */
    private fun deleteTimelog() {
        val db = DatabaseHelper(requireActivity())
        db.open()
        db.deleteTimeLog(timelogPk)
        db.insertActivity(
            "ACT-" + UUID.randomUUID().toString(),
            preferences.getString(AppConstants.selectedCompanyKey, "1"),
            timelogPk,
            ActivityConstants.timeLogModule(),
            ActivityConstants.deleteAction(),
            "", "", "", "", "",
            0, 0, Calendar.getInstance().timeInMillis, 0, false, 0
        )
        db.close()
        AppUtils.triggerSync(requireActivity())

        if (activity!! is TabletActivity && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            targetFragment!!.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK,
                activity!!.intent
            )
        } else {
            activity!!.setResult(Activity.RESULT_OK)
            activity!!.finish()
        }
    }

    /**
     * The reload must come before setInvoiceEnabled so that later checks see the new "YES" status.
     */
    private fun markAsInvoiced() {
        val db = DatabaseHelper(activity)
        db.open()
        db.updateTimelogInvoice(timelogPk, "", "YES")
        db.close()
        reloadTimelogs()
        setInvoiceEnabled(false)
        AppUtils.triggerSync(activity)
    }

    /**
     * isStart is the stored state: 1 running, 2 paused, 0 stopped. The row is updated with the
     * current time, elapsedMillis and the matching duration.
     */
    fun saveTimelogState(isStart: Int) {
        val db = DatabaseHelper(activity)
        db.open()
        db.updateTimerState(
            timelogPk,
            isStart,
            allFunction.getCurrentTime().toString(),
            elapsedMillis,
            AppUtils.convertMillisToDuration(elapsedMillis).toString()
        )
        db.close()

        // Reload timelogs
        reloadTimelogs()

        // Notify the target fragment about the update
        if (activity!! is TabletActivity && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            targetFragment!!.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK,
                activity!!.intent
            )
        }
    }

    private fun disableInvoiceIfInvoiced() {
        if (timelogDetails.size > 0 && timelogDetails[0].invoiceStatus == "YES") {
            setInvoiceEnabled(false)
        }
    }

    /**
     * Dispatches on view id. v must be non-null.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.imgBack -> {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
            R.id.layoutEdit -> {
                // TimelogActivity opens the editor itself. Other hosts launch TimelogActivity for
                // a result under code 900.
                if (activity is TimelogActivity) {
                    (activity as TimelogActivity).openEditTimelog(
                        projectName, timelogProjectPk
                    )
                }else {
                    val intent = Intent(activity, TimelogActivity::class.java).apply {
                        putExtra("timelogPk", timelogPk)
                        putExtra("projectName", projectName)
                        putExtra("isDetail", false)
                    }
                    resultLauncher?.launch(900, intent) { code, data -> handleActivityResult(900, code, data) }
                }
            }
            R.id.layoutPlayTimer -> togglePlayPause()
            R.id.layoutStop -> stopTimer()
            R.id.layoutMore -> showMenu()
            R.id.layoutInvoice -> {
                // For app type 3 an external VIEW intent is started instead of the in-app invoice
                // flow, and nothing else runs.
                if(getAppType() == 3) {
                    AppUtils.logEvent(
                        activity,
                        AnalyticsEvents.invoiceAppOpened()
                    )
                    val browseIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.invoice"))
                    startActivity(browseIntent)
                    return
                }
                if (!AppUtils.checkPlanLimit(
                      requireActivity(),
                        0,
                        0,
                        "invoice_limit"
                    )) {
                    showUpgradeDialog()
                } else {
                    // The invoice screen receives a one-element timelog key array and the project
                    // key. pendingAction lets the 899 result handler recognise the result.
                    pendingAction = "3"
                    val selectedPkList = java.util.ArrayList<String>()
                    selectedPkList.add(timelogPk)
                    val bundle = Bundle()
                    bundle.putString("PK", "")
                    bundle.putString("projectPk", timelogProjectPk)
                    bundle.putInt("comingFrom", 6)
                    bundle.putInt("category", 1)
                    bundle.putStringArray("timelogPk", selectedPkList.toTypedArray())
                    bundle.putBoolean("isDetail", false)
                    val intent = Intent(activity, InvoiceActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        putExtras(bundle)
                    }
                    resultLauncher?.launch(899, intent) { code, data -> handleActivityResult(899, code, data) }
                }
            }

        }
    }

    /**
     * On a tablet in landscape inside TimelogActivity the screen closes after 150 ms. Everywhere
     * else the layout is rebuilt for the new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppUtils.isTabletDevice(activity!!) && activity!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && activity!! is TimelogActivity) {
            // Close this screen after a short delay
            Handler().postDelayed({ activity?.finish() },150)
        } else {
            updateLayout(newConfig.orientation)
        }
    }

    /**
     * Looks up one task by key, then that task's project. It returns [taskName, projectName], with
     * empty strings where nothing is found. For example, task "Design" under a project summarised
     * as "Site work" gives ["Design", "Site work"].
     */
    private fun loadProjectAndTaskNames(taskPk: String): ArrayList<String>{
        var taskNameValue = ""
        var projectNameValue = ""
        val taskLoader = TaskLoader()
        // The flag is raised only for the duration of the task loader call.
        AppConstants.timeLogOrTimeTrackerPk = true
        val taskItems = taskLoader.loadTasksByMode(
            activity,
            "ONE",
            taskPk,
            null
            )
        AppConstants.timeLogOrTimeTrackerPk = false
        if (taskItems.size > 0) {
            taskNameValue = taskItems[0].name ?: ""
            // Overwrites the taskPk field. saveChanges later uses it when duplicating.
            this.taskPk = taskItems[0].pk ?: ""
        }
        val projectDetailStore = ProjectDetailStore()
        var projectItems: java.util.ArrayList<app.detail.ItemSummary> = java.util.ArrayList()
        AppConstants.timeLogOrTimeTracker = true
        if (taskItems.size > 0 && taskItems[0].projectPk != null && taskItems[0].projectPk != "") {
            projectItems = projectDetailStore.loadProjects(requireActivity(),"ONE", taskItems[0].projectPk)
            AppConstants.timeLogOrTimeTracker = false
            if (projectItems.size > 0) {
                // The project's display name is read from the summary's amount field.
                val loadedProjectName = projectItems[0].amount
                if (taskItems[0].projectPk != null) {
                    projectNameValue = taskItems[0].projectPk
                }
                // projectNameValue briefly holds the project key, which is stored into the
                // projectPk field, before it is replaced by the name.
                projectPk = projectNameValue
                projectNameValue = loadedProjectName
            }
        }
        val projectTaskNames = ArrayList<String>()
        projectTaskNames.add(taskNameValue)
        projectTaskNames.add(projectNameValue)

        return projectTaskNames
    }

    /**
     * Must run before anything reads timelogDetails[0]. When the condition below fails,
     * fetchedProjectName and timelogProjectPk keep their previous values.
     */
    private fun reloadTimelogs() {
        timelogDetails = TimeLogLoader().loadTimeLogs(activity, timelogPk, "Specific")
        // Reads the first row only when timelogPk matches at least one timelog. The project
        // name is fetched only for a timelog with a project and no task.
        if(timelogDetails.size > 0 && timelogDetails[0].taskPk.isNullOrEmpty() && !timelogDetails[0].projectPk.isNullOrEmpty()){
            val db = DatabaseHelper(activity)
            db.open()
            fetchedProjectName = db.GetTimeLogProjectName(timelogDetails[0].projectPk)
            timelogProjectPk = timelogDetails[0].projectPk ?: ""
            db.close()
        }

    }

    /**
     * Returns extra3 of the first recent-activity row for this timelog, or an empty string when
     * there is none. The database is closed on both paths; a null extra3 throws.
     */
    private fun getRecentUserNames(): String {
        var recentActivityDetailList = java.util.ArrayList<RecentActivityDetail>()
        val db = DatabaseHelper(requireActivity())
        db.open()
        recentActivityDetailList = db.GetRecentActivity(0, "", "1", timelogPk, "10")
        if (recentActivityDetailList.size > 0) {
            db.close()
            return recentActivityDetailList[0].getExtra3()!!
        }
        db.close()
        return ""
    }

}
