/*
 * Drives a screen that creates or edits one time log in three modes picked on a segmented control:
 * typed duration (0), picked in/out times (1) and a running chronometer (any other position).
 * setupViews styles the views, then loadTimelogDetails or initNewTimelog fills shared state
 * (dateMillis, inTimeMillis, outTimeMillis, elapsedMillis, task and project keys), and
 * populateFields copies that state into the views and wires the dropdowns. Every change of
 * duration goes through setElapsedTime, which keeps the chronometer base, its label and the manual
 * field in step. Saving passes usage-limit and access checks, then saveTimelog creates any typed
 * project or task before writing the time log row and finishing the activity with RESULT_OK.
 */
package app.timelog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Chronometer
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import app.adapter.FilterMenuAdapter
import app.ads.AdHelper
import database.ActivityConstants.ActivityTypeCodes
import database.DatabaseHelper
import database.DatabaseHelper2
import app.databinding.TimelogDetailBinding
import app.detail.AppUtils
import app.detail.ItemSummary
import app.detail.ParcelableTimelogDetail
import app.detail.ProjectDetailStore
import app.detail.ProjectItem
import app.detail.TaskLoader
import app.detail.TimeLogLoader
import app.template.settings.ScannerFragment
import constants.AppConstants
import androidx.appcompat.content.res.AppCompatResources as ContextColors
import com.evdedor.Invoice.PurchaseExpireDialog
import com.evdedor.Models.FilterMenuModel
import com.evdedor.TimeLog.TimelogActivity
import com.evdedor.timetracker.R
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.UUID

/**
 * Fragment for creating or editing a time log
 * Supports Manual, In/Out and Timer modes
 */
class TimelogDetailFragment2 : ScannerFragment() {

    /**
     * Set in onCreateView and used for every view access; the delayed dropdown runnables check
     * their target view through it before touching it.
     */
    private var binding: TimelogDetailBinding? = null
    /**
     * Support action bar of the host, fetched in setupViews; the cast there requires the host to
     * be an AppCompatActivity.
     */
    private var actionBar: ActionBar? = null

    // Prevents multiple clicks within minimum interval
    private var lastClickTime: Long = 0

    // Flag to detect if keyboard is visible
    private var isKeyboardVisible = false

    // Task list for dropdown
    private var taskList: ArrayList<ProjectItem> = ArrayList()

    // Text watcher currently attached to the task field
    private var taskTextWatcher: TextWatcher? = null

    // Colors
    private var inputColor = 0
    private var darkGreyColor = 0
    /**
     * Parsed from the themeSelectedColor preference with #007aff as fallback; it tints buttons
     * with SRC_ATOP whenever that preference differs from AppUtils.DEFAULT_THEME.
     */
    private var selectedThemeColor = 0

    // Timer state
    private var elapsedMillis: Long = 0  // total elapsed time

    // Edit mode flag
    private var isEditMode = false
    /**
     * Key of the log being edited; empty means a new log, which both clears isEditMode and makes
     * saveTimelog insert rather than update.
     */
    private var timelogPk: String = ""

    // Round off value from settings
    private var roundOffValue: String = "0"

    // Selected data
    private var dateMillis: Long = 0
    /**
     * In time in epoch millis, 0 when unset; 0 keeps the In button visible, keeps Out disabled,
     * and leaves inDate out of the saved time JSON.
     */
    private var inTimeMillis: Long = 0
    /**
     * Out time in epoch millis, 0 when unset; the picker only accepts values at or after
     * inTimeMillis, so out minus in is never negative through that path.
     */
    private var outTimeMillis: Long = 0
    /**
     * Name of the chosen task. Typing in the task field clears it together with taskPk, so
     * non-blank text with an empty taskPk at save time creates a new task.
     */
    var taskName: String = ""
    /**
     * Task key; empty at save time with non-blank task text makes saveTimelog insert a TASK-
     * prefixed task and use its key for the log.
     */
    var taskPk: String = ""
    /**
     * Seeded from the projectName argument; when editing, it is replaced by the project resolved
     * from the task if that lookup finds one.
     */
    var projectName: String = ""
    /**
     * Project key; empty at save time with non-blank project text makes saveTimelog insert a PROJ-
     * prefixed project before the task and log.
     */
    var projectPk: String = ""
    /**
     * Filled only when editing and used only to prefill edtNotes; saving reads the notes field
     * directly, so later edits to the field win.
     */
    private var notes: String = ""
    /**
     * Records returned by TimeLogLoader for timelogPk; only the first entry is read.
     */
    private var timelogDetails = ArrayList<ParcelableTimelogDetail>()
    /**
     * Wall-clock time of the latest timer start, from appUtils.currentMillis; saved as text with
     * the log and stays 0 if the timer never starts.
     */
    private var timerStartTime: Long = 0
    /**
     * Created in onViewCreated after setupViews; showAdThen uses it, so it must not run before the
     * view exists.
     */
    private lateinit var adMobHelper: AdHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keep the soft keyboard hidden when the screen opens
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Without this the fragment's options callbacks are not called, so the Save action defined
        // in onCreateOptionsMenu would never appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to container, since the fragment manager adds the returned
        // root itself.
        binding = TimelogDetailBinding.inflate(inflater, container, false)

        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupViews runs before adMobHelper is assigned, so nothing it triggers synchronously may
        // reach showAdThen.
        setupViews(view)

        adMobHelper = AdHelper(requireActivity())
        adMobHelper.dispose()

    }

    /**
     * Initialize all views and set up listeners
     */
    private fun setupViews(view: View) {

        // Only a TimelogActivity host has its navigation hidden; other hosts are left as they are.
        if (activity is TimelogActivity) {

            (activity as TimelogActivity).setNavigationVisible(false)

        }

        // Setup action bar
        actionBar = (activity as AppCompatActivity?)!!.supportActionBar

        // The back arrow is swapped only for the default theme; other themes keep the indicator
        // the activity already uses.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME) {

            actionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)

        }

        actionBar?.setDisplayHomeAsUpEnabled(true)

        if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME) {

            actionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)

        }

        // Read fragment arguments
        val args = requireArguments()

        // An empty or missing key selects create mode; this value decides the title, isEditMode
        // and which branch of saveTimelog runs.
        timelogPk = args.getString("timelogPk", "")

        // Optional project preselected by the caller; kept unless loadTimelogDetails resolves a
        // project from the task.
        if (args.containsKey("projectPk")) {

            projectPk = args.getString("projectPk", "")

        }

        if (args.containsKey("projectName")) {

            projectName = args.getString("projectName", "")

        }

        // Set title based on mode
        if (timelogPk == "") {

            // Every label here comes from preferences keyed by a string name, with the English
            // text as fallback.
            actionBar?.title = preferences.getString("NewTimeLogKey", "New Time Log")

        } else {

            actionBar?.title = preferences.getString("EditTimeLogKey", "Edit Time Log")

        }

        // Set after the title because both derive from the same empty check on timelogPk.
        isEditMode = timelogPk != ""

        // Initialize colors
        inputColor = ContextCompat.getColor(requireActivity(), R.color.input_color)
        darkGreyColor = ContextCompat.getColor(requireActivity(), R.color.dark_grey)
        // The same preference string also chooses between the default-theme and custom-color
        // branches below.
        selectedThemeColor = Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))

        // Set strings from preferences
        binding?.segmentedManual!!.text = preferences.getString("ManualKey", "Manual")
        binding?.segmentedInOut!!.text = preferences.getString("InOutLableKey", "In/Out")
        binding?.segmentedTimer!!.text = preferences.getString("TimerLableKey", "Timer")
        binding?.tvHeaderOfTimeLog!!.text = preferences.getString("DetailsKey", "Details")
        binding?.tvDate!!.text = preferences.getString("DateKey", "Date")
        binding?.edtNotes!!.hint = preferences.getString("NotesKey", "Notes")
        binding?.tvProject!!.hint = preferences.getString("ProjectKey", "Project")
        binding?.tvProjectVal!!.hint = preferences.getString("ProjectKey", "Project")
        binding?.tvTask!!.hint = preferences.getString("TaskKey", "Task")
        binding?.tvTaskVal!!.hint = preferences.getString("TaskKey", "Task")
        binding?.tvInBtn!!.text = preferences.getString("InKey", "In")
        binding?.tvOutBtn!!.text = preferences.getString("OutKey", "Out")
        binding?.tvNewTask!!.text = preferences.getString("NewKey", "New")
        binding?.tvNewTask!!.text = preferences.getString("NewKey", "New")

        binding?.tvProjectVal!!.isFocusable = true
        binding?.tvProjectVal!!.isClickable = true

        binding?.tvTaskVal!!.isFocusable = true
        binding?.tvTaskVal!!.isClickable = true

        binding?.edtNotes!!.isFocusable = true
        binding?.edtNotes!!.isClickable = true

        // The chronometer takes the manual field's typeface so the duration looks the same in
        // every mode.
        binding?.mainChronometer!!.typeface = binding?.edtManual!!.typeface

        binding?.imgInBtn!!.setColorFilter(ContextCompat.getColor(activity!!, R.color.white), PorterDuff.Mode.MULTIPLY)

        // Update segmented option sizes based on device layout
        updateLayoutParams()

        // Default theme: colors come from appUtils.getThemeColor and button backgrounds are tinted
        // with MULTIPLY. The else branch uses the parsed custom color with SRC_ATOP, which paints
        // the color over the drawable's opaque pixels instead of blending with them.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME) {

            binding?.segmentedTimerGroup!!.setBorder(
                3,
                ContextCompat.getColor(requireActivity(), R.color.black), 0, 0
            )
            binding?.segmentedTimerGroup!!.setSelectedBackground(
                appUtils.getThemeColor(
                    requireActivity()
                )
            )

            binding?.segmentedManual!!.setSelectedTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )

            binding?.segmentedManual!!.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )

            binding?.segmentedInOut!!.setSelectedTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )

            binding?.segmentedInOut!!.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )

            binding?.segmentedTimer!!.setSelectedTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )

            binding?.segmentedTimer!!.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )

            // TextViews
            binding?.tvNewProject!!.setTextColor(
                appUtils.getThemeColor(
                    requireActivity()
                )
            ) // Same as view theme color
            binding?.tvNewTask!!.setTextColor(
                appUtils.getThemeColor(
                    requireActivity()
                )
            )
            binding?.tvInDate!!.setTextColor(
                appUtils.getThemeColor(
                    requireActivity()
                )
            )
            binding?.tvInTime!!.setTextColor(
                appUtils.getThemeColor(
                    requireActivity()
                )
            )
            binding?.tvOutDate!!.setTextColor(
                appUtils.getThemeColor(
                    requireActivity()
                )
            )
            binding?.tvOutTime!!.setTextColor(
                appUtils.getThemeColor(
                    requireActivity()
                )
            )
            binding?.linearInBtn!!.background.setColorFilter(
                appUtils.getThemeColor(activity),
                PorterDuff.Mode.MULTIPLY
            )
            binding?.linearOutBtn!!.background.setColorFilter(
                appUtils.getThemeColor(activity),
                PorterDuff.Mode.MULTIPLY
            )

        } else {

            binding?.segmentedTimerGroup!!.setBorder(
                3,
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor",
                        "#007aff"
                    )
                ), 0, 0
            )
            binding?.segmentedTimerGroup!!.setSelectedBackground(
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor",
                        "#007aff"
                    )
                )
            )

            binding?.segmentedManual!!.setSelectedTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )

            binding?.segmentedManual!!.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )

            binding?.segmentedInOut!!.setSelectedTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )

            binding?.segmentedInOut!!.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )

            binding?.segmentedTimer!!.setSelectedTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )

            binding?.segmentedTimer!!.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )

            // TextViews
            binding?.tvNewProject!!.setTextColor(selectedThemeColor) // Same as view theme color
            binding?.tvNewTask!!.setTextColor(selectedThemeColor)
            binding?.tvInDate!!.setTextColor(selectedThemeColor)
            binding?.tvInTime!!.setTextColor(selectedThemeColor)
            binding?.tvOutDate!!.setTextColor(selectedThemeColor)
            binding?.tvOutTime!!.setTextColor(selectedThemeColor)
            binding?.linearInBtn!!.background.setColorFilter(
                selectedThemeColor,
                PorterDuff.Mode.SRC_ATOP
            )
            binding?.linearOutBtn!!.background.setColorFilter(
                selectedThemeColor,
                PorterDuff.Mode.SRC_ATOP
            )



        }

        // Runs after both theme branches so that on API 29 and later, in dark theme, its gray and
        // black_75 colors replace what those branches set; forced dark is turned off so the system
        // does not recolor the control once more.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Disable forced dark mode algorithm
            binding?.segmentedTimerGroup!!.isForceDarkAllowed = false

            if (AppUtils.isDarkTheme(requireActivity())) {

                binding?.segmentedTimerGroup!!.setBorder(
                    3,
                    ContextCompat.getColor(requireActivity(), R.color.gray), 0, 0
                )

                binding?.segmentedTimerGroup!!.setSelectedBackground(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.gray
                    )
                )
                binding?.segmentedTimerGroup!!.setBackground(
                    ContextCompat.getColor(requireActivity(), R.color.black_75)
                )

                binding?.segmentedManual!!.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding?.segmentedManual!!.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding?.segmentedInOut!!.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding?.segmentedInOut!!.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding?.segmentedTimer!!.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

                binding?.segmentedTimer!!.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )

            }

        }

        // Setup keyboard listener
        binding?.ownerPanel!!.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Called on every layout pass of ownerPanel, keeping isKeyboardVisible current for the
            // delays used when opening dropdowns.
            override fun onGlobalLayout() {
                checkKeyboardVisible()
            }
        })

        // Setup slide menu listener
        binding?.segmentedTimerGroup!!.setOnPositionChangedListener { position: Int ->
            onSlidePositionChanged(
                position
            )
        }

        // Update out time button state
        setOutTimeEnabled(false)

        // Setup reset button state
        setResetEnabled(false)

        // Out and reset were disabled just above, so a loaded duration can re-enable reset through
        // setElapsedTime. Both branches only fill state and timer views; populateFields after them
        // writes date, in/out, project, task and notes into the views and builds the dropdowns.
        if (isEditMode) {
            // Load timelog details
            loadTimelogDetails()
        } else {
            // Initialize for new timelog
            initNewTimelog()
        }

        // Populate fields
        populateFields()

        // Chronometer tick listener
        binding?.mainChronometer!!.setOnChronometerTickListener { chronometer: Chronometer ->
            onChronometerTick(
                chronometer
            )
        }

        // Event Handlers

        binding?.imgPlay!!.setOnClickListener { view1: View -> this.onTimerButtonClick(view1) }

        binding?.linearReset!!.setOnClickListener { view1: View -> this.onResetTimerClick(view1) }

        // The In and Out buttons (shown while a time is unset) and the in/out time rows (shown
        // once set) open the same picker, so a chosen time can be changed later.
        binding?.linearInBtn!!.setOnClickListener { view1: View -> this.onInTimeButtonClick(view1) }

        binding?.linearOutBtn!!.setOnClickListener { view1: View -> this.onOutTimeClick(view1) }

        binding?.linearInTime!!.setOnClickListener { view1: View -> this.onInTimeClick(view1) }

        binding?.linearOutTime!!.setOnClickListener { view1: View -> this.onOutTimeButtonClick(view1) }

        binding?.linearDate!!.setOnClickListener { view1: View -> this.onDateClick(view1) }

    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        // Reuses a shared menu and hides every item except actionDone, which acts as Save on this
        // screen.
        menuInflater.inflate(R.menu.new_edit_invoice_menu, menu)
        menu.findItem(R.id.actionSettings).isVisible = false
        menu.findItem(R.id.actionBarcode).isVisible = false
        menu.findItem(R.id.actionSave).isVisible = false
        if (preferences.getString(
                "themeSelectedColor",
                ""
            ) == AppUtils.DEFAULT_THEME
        ) {
            // Default theme only: tints the done icon black and titles it Save; other themes keep
            // the menu's own tint and title.
            val colorStateList = ContextColors.getColorStateList(
                activity!!,
                R.color.black
            )
            MenuItemCompat.setIconTintList(menu.findItem(R.id.actionDone), colorStateList)

            menu.findItem(R.id.actionDone).title =
                preferences.getString("SaveKey", "Save")

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.actionDone -> {
                // The keyboard is hidden first so any dialog opened below is not covered by it.
                AppUtils.hideKeyboard(activity)

                //Free and trial user limit 5
                val timeLogCount = appUtils.getTimelogCount(activity)

                // Free-tier limit: a user who has used the trial, has no purchase and is outside
                // the trial period cannot create a log once 5 exist. Edits are exempt. The path
                // first runs showAdThen and only after the ad shows the limit message.
                if (timeLogCount >= 5 && preferences.getBoolean(
                        "trial_taken",
                        false
                    ) && !preferences.getBoolean(
                        "purchase_found",
                        false
                    ) && !isEditMode && !AppUtils.isTrialPeriod()
                ) {
                    showAdThen {
                        // Replaces %@ with the count, e.g. a count of 7 gives "You've 7 timelogs
                        // ...". The text and type "limit" are handed to the upgrade dialog through
                        // AppConstants.
                        AppConstants.limitMessage = preferences.getString(
                            "FreeUserTimelogsLimitKey",
                            "You've %@ timelogs and as per free version allowing 5 timelogs, kindly purchase the plan required for the data to continue."
                        )!!.replace("%@", timeLogCount.toString(), false)

                        AppConstants.messageType = "limit"
                        showUpgradeDialog()
                    }
                } else {

                    // A user with neither purchase nor trial who creates a log outside the trial
                    // period gets the trial offer instead of a save.
                    if (!preferences.getBoolean(
                            "purchase_found", false
                        ) && !preferences.getBoolean("trial_taken", false) && !isEditMode && !AppUtils.isTrialPeriod()
                    ) {
                        openFreeTrialPopup(
                            preferences.getString(
                                "TimeLogtitleKey",
                                "Time Log"
                            )!!.lowercase()
                        )
                    } else {

                        /*check plan limit*/
                        if (AppUtils.checkPlanLimit(
                                requireActivity(), 0, 0,
                                "timelog_limit"
                            ) && AppConstants.accessRights.getOwnerPlan() != 0
                        ) {
                            // Check if timer is running
                            if (binding?.mainChronometer!!
                                    .isRunning
                            ) {
                                // With the timer running the user chooses whether it keeps
                                // running: continueTimerConfirmed saves with stopField 1 and a
                                // fresh start time, continueTimerCancelled saves with stopField 0.
                                appUtils.showAlert(
                                    activity,
                                    preferences.getString(
                                        "AlertKey",
                                        "Alert"
                                    ),
                                    preferences.getString(
                                        "RunningTimerMsg",
                                        "Do you want to keep running timer?"
                                    ),
                                    preferences.getString(
                                        "YesKey",
                                        "Yes"
                                    ),
                                    preferences.getString("NoKey", "No"),
                                    false,
                                    true,
                                    "no",
                                    { dialogInterface: DialogInterface?, i: Int ->
                                        this@TimelogDetailFragment2.continueTimerConfirmed(
                                            dialogInterface,
                                            i
                                        )
                                    },
                                    { dialogInterface: DialogInterface?, i: Int ->
                                        this@TimelogDetailFragment2.continueTimerCancelled(
                                            dialogInterface,
                                            i
                                        )
                                    },
                                    null,
                                    false
                                )
                            } else {
                                // Timer stopped, so the log is saved as stopped.
                                checkAccessAndSave(0)
                            }
                        } else {

                            // Plan limit reached, or owner plan is 0: the upgrade dialog is shown
                            // after the ad flow.
                            showAdThen {
                                showUpgradeDialog()
                            }

                        }
                    }
                }
            }
        }

        // Reports the item as not consumed in every case, including after handling actionDone.
        return false
    }

    /**
     * Check if keyboard is visible
     */
    private fun checkKeyboardVisible() {
        if (binding?.ownerPanel  != null) {

            // Compares the root view's height with the panel's; a gap above 200 dp counts as the
            // soft keyboard. E.g. root 2000 px and panel 1200 px gives 800 px, which counts
            // whenever 200 dp converts to fewer pixels.
            val heightDiff = binding?.ownerPanel!!.rootView.height - binding?.ownerPanel!!.height
            isKeyboardVisible = heightDiff > AppUtils.dpToPx(200)

        }
    }

    /**
     * Update layout params based on device type (tablet/phone)
     */
    private fun updateLayoutParams() {
        val segmentWidth: LinearLayout.LayoutParams
        val viewParams: LinearLayout.LayoutParams

        // Tablets give the segmented control 40% of the row with a 30% spacer on each side; phones
        // give it 80% with 10% spacers, so the weights add to 1.0 in both cases.
        if (isTablet()) {
            segmentWidth = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f
            )
            // Spacers are 1 px high with zero width, so only their weight matters.
            viewParams = LinearLayout.LayoutParams(
                0,
                1, 0.3f
            )
        } else {
            segmentWidth = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f
            )

            viewParams = LinearLayout.LayoutParams(
                0,
                1, 0.1f
            )
        }

        binding?.viewSegmentLeft!!.layoutParams = viewParams
        binding?.viewSegmentRight!!.layoutParams = viewParams
        binding?.segmentedTimerGroup!!.layoutParams = segmentWidth
    }

    /**
     * Initialize for new timelog
     */
    private fun initNewTimelog() {
        // Set default date to today
        dateMillis = appUtils.currentMillis()

        // Reset timer
        binding?.mainChronometer!!.base = SystemClock.uptimeMillis()
        // Base equal to now means a tick would read 0; stopping keeps it from counting until the
        // user starts it.
        binding?.mainChronometer!!.stop()
        elapsedMillis = 0

        setResetEnabled(false)

        binding?.imgPlay!!.setImageResource(R.drawable.ic_play)

        binding?.mainChronometer!!.text = AppUtils.formatElapsedTime(elapsedMillis)
        binding?.edtManual!!.setText(AppUtils.formatElapsedTime(elapsedMillis))

        // A new log starts in Manual mode.
        binding?.segmentedTimerGroup!!.setPosition(0,false)

        // Load round off setting
        val databaseHelper2 = DatabaseHelper2(requireActivity())
        databaseHelper2.open()

        // The round-off setting is read from the settings store and falls back to "0" when
        // missing. Edit mode skips this; there parseTimeJson takes the value saved with the log.
        if (databaseHelper2.hasSetting(6, 2, "Round_Off_Value")) {
            roundOffValue =
                databaseHelper2.getSettingValue(6, 2, "Round_Off_Value").toString()
        } else {
            roundOffValue = "0"
        }
        // The helper is closed here because it is opened for this one lookup.
        databaseHelper2.close()
    }

    /**
     * Load timelog details for editing
     */
    private fun loadTimelogDetails() {
        val timeLogLoader = TimeLogLoader()

        // Loads the record in "Specific" mode for this key; index 0 is read next, so the loader
        // must return at least one entry.
        timelogDetails = timeLogLoader.loadTimeLogs(activity, timelogPk, "Specific")

        val timelog = timelogDetails[0]

        // A null date text yields 0, which saveTimelog later replaces with the current time; text
        // that does not parse falls back to now at once.
        try {
            dateMillis =
                if (timelog.dateMillisText != null) timelog.dateMillisText!!.toLong() else 0
        } catch (e: Exception) {
            dateMillis = appUtils.currentMillis()
        }

        // A running flag of "1" marks a log saved with the timer running (stopField 1). Elapsed
        // time is rebuilt from the wall clock as now minus the start offset plus the paused
        // offset, e.g. a start 10 minutes ago with 120000 paused gives 720000 ms.
        if (timelog.runningFlag() == "1") {
            // Timer is running
            val currentTime = System.currentTimeMillis()
            val startOffset =
                (if (timelog.startOffset() != null) timelog.startOffset()!!.toLong() else 0)
            val pauseOffset =
                (if (timelog.pausedOffset() != null) timelog.pausedOffset()!!.toLong() else 0)

            setElapsedTime(currentTime - startOffset + pauseOffset)

            // The manual field stays visible until showTimerRunning swaps the views a second
            // later.
            binding?.mainChronometer!!.visibility = View.GONE
            binding?.edtManual!!.visibility = View.VISIBLE
            // Backdates the chronometer base by the same amount, so ticking continues from the
            // rebuilt duration instead of restarting at zero.
            binding?.mainChronometer!!.base = (
                    SystemClock.uptimeMillis() - (
                            System.currentTimeMillis() - (
                                    if (timelog.startOffset() != null) timelog.startOffset()!!
                                        .toLong() else 0
                                    ) + (if (timelog.pausedOffset() != null) timelog.pausedOffset()!!
                                .toLong() else 0)
                            ))
            binding?.mainChronometer!!.start()

            binding?.imgPlay!!.setImageResource(R.drawable.ic_stop_time)
            // timerStartTime becomes the moment of opening, not the original start; a later save
            // stores this value.
            timerStartTime = appUtils.currentMillis()
            setResetEnabled(true)

            val handler = Handler()
            // The one-second post runs after setupViews and populateFields, which both finish
            // synchronously, then shows the chronometer and moves the control to Timer.
            handler.postDelayed({ this.showTimerRunning() }, 1000)
        } else {

            // Stopped log: opens in Manual with the saved duration, stored in whole seconds and
            // multiplied into millis, e.g. 5400 becomes 5400000.
            binding?.segmentedTimerGroup!!.setPosition(0,false)
            binding?.imgPlay!!.setImageResource(R.drawable.ic_play)
            setElapsedTime(
                (if (timelog.elapsedSeconds() != null) timelog.elapsedSeconds()!!
                    .toLong() else 0) * 1000
            )
        }

        // Parse time JSON
        val timeData: Array<String?> = parseTimeJson(timelog.timeJson())

        // Each value has the form written by buildTimeJson, a date and a clock time joined by " at
        // ". Splitting on "at" and trimming gives the two parts, which are joined again as "date,
        // time" for conversion. Any failure, such as an empty value leaving a single split part,
        // sets both times back to 0, so a log holding only an in time loads with neither.
        try {
            // Parse IN time
            var inTimeStr = timeData[0]
            val inTimeSplit: Array<String> =
                Regex("at").split(inTimeStr!!, 0).toTypedArray()
            var inTimeDate = inTimeSplit[0]
            var inTimeTime = inTimeSplit[1]

            // Trim the strings
            var startIndex = 0
            var endIndex: Int = (inTimeDate.length - 1)
            var startFound = false
            while (startIndex <= endIndex) {
                // Hand-written trim: startIndex skips leading characters at or below space, then
                // endIndex steps back over trailing ones, and the substring between them is kept.
                val isBlankChar: Boolean = ((if (!startFound) inTimeDate.get(startIndex) else inTimeDate.get(endIndex)).code <= " ".get(0).code)
                if (!startFound) {
                    if (!isBlankChar) startFound = true else startIndex++
                } else {
                    if (!isBlankChar) break
                    endIndex--
                }
            }
            inTimeDate = inTimeDate.subSequence(startIndex, endIndex + 1).toString()

            startIndex = 0
            endIndex = inTimeTime.length - 1
            startFound = false
            while (startIndex <= endIndex) {
                val isBlankChar = ((if (!startFound) inTimeTime.get(startIndex) else inTimeTime.get(endIndex)).code <= " ".get(0).code)
                if (!startFound) {
                    if (!isBlankChar) startFound = true else startIndex++
                } else {
                    if (!isBlankChar) break
                    endIndex--
                }
            }
            inTimeTime = inTimeTime.subSequence(startIndex, endIndex + 1).toString()

            // The converter returns a value that is turned into Long; a parse failure inside it
            // lands in the catch below.
            inTimeMillis = AppUtils.convertTimelogInOutTimeInMillis("$inTimeDate, $inTimeTime").toLong()

            // Parse OUT time
            var outTimeStr = timeData[1]
            val outTimeSplit: Array<String> =
                Regex("at").split(outTimeStr!!, 0).toTypedArray()
            var outTimeDate = outTimeSplit[0]
            var outTimeTime = outTimeSplit[1]

            // Trim strings
            startIndex = 0
            endIndex = outTimeDate.length - 1
            startFound = false
            while (startIndex <= endIndex) {
                val isBlankChar =
                    (if (!startFound) outTimeDate.get(startIndex) else outTimeDate.get(endIndex)).code <= " ".get(
                        0
                    ).code
                if (!startFound) {
                    if (!isBlankChar) startFound = true else startIndex++
                } else {
                    if (!isBlankChar) break
                    endIndex--
                }
            }
            outTimeDate = outTimeDate.subSequence(startIndex, endIndex + 1).toString()

            startIndex = 0
            endIndex = outTimeTime.length - 1
            startFound = false
            while (startIndex <= endIndex) {
                val isBlankChar =
                    (if (!startFound) outTimeTime.get(startIndex) else outTimeTime.get(endIndex)).code <= " ".get(
                        0
                    ).code
                if (!startFound) {
                    if (!isBlankChar) startFound = true else startIndex++
                } else {
                    if (!isBlankChar) break
                    endIndex--
                }
            }
            outTimeTime = outTimeTime.subSequence(startIndex, endIndex + 1).toString()

            outTimeMillis = AppUtils.convertTimelogInOutTimeInMillis("$outTimeDate, $outTimeTime").toLong()
        } catch (ex: Exception) {
            inTimeMillis = 0
            outTimeMillis = 0
        }

        // A null task key becomes empty, which resolveTaskAndProject treats as no task.
        val taskCode: String = timelog.taskPkValue ?: ""

        // Get task and project from task reference
        val taskProjectData = resolveTaskAndProject(taskCode)

        // Index 0 is the task name and index 1 the project name; an empty project name keeps the
        // projectName passed in the arguments.
        taskName = taskProjectData.get(0)!!
        projectName =
            if (taskProjectData.get(1).isNullOrEmpty()) projectName else taskProjectData.get(1)!!

        // Null notes become empty so populateFields leaves the notes field untouched.
        notes = timelog.notesValue ?: ""
    }

    /**
     * Resolve task and project names from task reference
     */
    private fun resolveTaskAndProject(taskRef: String): ArrayList<String?> {
        // Returns [taskName, projectName], each empty when not found. As side effects it sets the
        // taskPk field when the task row exists and projectPk when a named project is found; these
        // locals shadow the fields of the same names.
        val result = ArrayList<String?>()
        var taskName = ""
        var projectName = ""

        // Load task
        val taskLoader = TaskLoader()

        // The flag is raised just around this query and cleared after it, so later loads run
        // without it.
        AppConstants.taskQueryFlag = true

        val tasks = taskLoader.loadTasksByType(activity, "ONE", taskRef)

        AppConstants.taskQueryFlag = false

        if (tasks.size > 0) {

            // The key is taken only when the lookup finds a row, so an unknown reference leaves
            // taskPk unchanged.
            taskPk = taskRef

            if (tasks.get(0).address != null) {

                // The task's display name is read from its address field.
                taskName = tasks.get(0).address

            }

        }

        // Load project if available
        val projectLoader = ProjectDetailStore()

        var projects = ArrayList<ItemSummary>()

        AppConstants.projectQueryFlag = true

        // Project lookup runs only when the task holds a non-empty firstName. The project's name
        // is its amount field and its key its code; projectPk is taken only for a non-empty name.
        if (!(tasks.size <= 0 || tasks.get(0).firstName == null || tasks.get(0).firstName == "")) {
            projects = projectLoader.loadProjects(
                requireActivity(),
                "ONE",
                tasks.get(0).firstName
            )

            AppConstants.projectQueryFlag = false

            if (projects.size > 0) {
                if (projects.get(0).amount != null) {
                    projectName = projects.get(0).amount
                    if (projectName != "") {
                        projectPk = projects.get(0).code
                    }
                }
            }
        }

        // Order is fixed: callers read the task at index 0 and the project at index 1.
        result.add(taskName)
        result.add(projectName)

        return result
    }

    /**
     * Parse time JSON to get in/out times
     */
    fun parseTimeJson(timeJson: String?): Array<String?> {
        // Returns [inDate, outDate], left empty when a key is missing or parsing throws
        // JSONException. A stored roundoffVal overrides roundOffValue, so an edited log is
        // recomputed with the rounding it was saved with.
        var inTime: String? = ""
        var outTime: String? = ""

        try {
            val json = JSONObject(timeJson)
            if (json.has("roundoffVal")) {
                roundOffValue = json.get("roundoffVal").toString()
            }
            if (json.has("outDate")) {
                outTime = json.get("outDate").toString()
            }
            if (json.has("inDate")) {
                inTime = json.get("inDate").toString()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            inTime = ""
            outTime = ""
        }

        return arrayOf<String?>(inTime, outTime)
    }

    /**
     * Select cancel alert
     */
    private fun cancelInTimeAlert(dialogInterface: DialogInterface, i: Int) {
        (dialogInterface.cancel())
    }

    /**
     * Select cancel alert
     */
    private fun cancelOutTimeAlert(dialogInterface: DialogInterface, i: Int) {
        (dialogInterface.cancel())
    }

    /**
     * Select cancel alert
     */
    private fun cancelResetDialog(dialogInterface: DialogInterface, i: Int) {
        (dialogInterface.cancel())
    }


    /**
     * Populate fields with data
     */
    private fun populateFields() {
        // Set date
        binding?.tvDateValue!!.text = AppUtils.formatDateTime(
            dateMillis,
            2,
            1,
            3,
            false,
            thirdValue,
            secondValue
        )

        // In and out labels are filled only for set times; at 0 they keep their layout text.
        if (inTimeMillis != 0L) {
            binding?.tvInDate!!.text = AppUtils.formatDateTime(
                inTimeMillis,
                2,
                1,
                3,
                false,
                thirdValue,
                secondValue
            )
            binding?.tvInTime!!.text = AppUtils.formatDateTime(
                inTimeMillis,
                2,
                3,
                2,
                false,
                thirdValue,
                secondValue
            )
        }

        if (outTimeMillis != 0L) {
            binding?.tvOutDate!!.text =
                AppUtils.formatDateTime(
                    outTimeMillis,
                    2,
                    1,
                    3,
                    false,
                    thirdValue,
                    secondValue
                )
            binding?.tvOutTime!!.text =
                AppUtils.formatDateTime(
                    outTimeMillis,
                    2,
                    3,
                    2,
                    false,
                    thirdValue,
                    secondValue
                )
        }

        // Set project
        if (projectName != "") {
            // Passing false stops the autocomplete field from filtering and opening its dropdown
            // for this programmatic text.
            binding?.tvProjectVal!!.setText(projectName, false)
        }

        // Set task
        if (taskPk != "") {

            // A task key with an empty name shows the Default Task label as real text rather than
            // as a hint; the Task hint is used only when a name exists.
            if (taskName != "") {

                binding?.tvTaskVal!!.hint = preferences.getString(
                    "TaskKey", "Task"
                )
                binding?.tvTaskVal!!.setText(taskName, false)

            } else {

                binding?.tvTaskVal!!.hint = preferences.getString(
                    "DefaultTaskTitleKey",
                    "Default Task"
                )!!
                binding?.tvTaskVal!!.setText("", false)
                if (taskPk.length != 0 && taskName == "") {
                    binding?.tvTaskVal!!.setText(
                        preferences.getString(
                            "DefaultTaskTitleKey",
                            "Default Task"
                        )!!, false
                    )
                }
            }
        } else {
            // Without a task key, a name is shown only if one exists.
            if (taskName != "") {
                binding?.tvTaskVal!!.hint = preferences.getString(
                    "TaskKey",
                    "Task"
                )
                binding?.tvTaskVal!!.setText(taskName, false)
            }
        }

        // Set notes
        if (notes != "") {
            // Empty notes leave the field as laid out, so its hint stays visible.
            binding?.edtNotes!!.setText(notes)
        }

        // Notes touch handling for scroll
        binding?.edtNotes!!.setOnTouchListener { v: View?, event: MotionEvent? ->
            onNotesTouch(
                v!!,
                event!!
            )
        }

        // Setup project dropdown
        setupProjectDropdown()

        // Setup task dropdown
        setupTaskDropdown()

        // Time input filter for manual entry
        val filter =
            InputFilter { source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int -> filterTimeInput(source, start, end, dest, dstart, dend) }
        // setFilters replaces the field's filters, so filterTimeInput is the only one active.
        binding?.edtManual!!.setFilters(arrayOf<InputFilter>(filter))
    }

    /**
     * Setup project autocomplete dropdown
     */
    private fun setupProjectDropdown() {
        val projectLoader = ProjectDetailStore()
        // Loads every project and skips ones with empty names. Each entry puts the name in
        // preferenceKey and the project code in defaultName, which onProjectItemClick reads back.
        val projects = projectLoader.loadProjects(requireActivity(), "ALL", "")

        val dataList = ArrayList<FilterMenuModel>()

        for (project in projects) {
            if (project.amount.length > 0) {
                dataList.add(FilterMenuModel(project.amount, 0, project.code, false))
            }
        }

        if (dataList.size > 1) {
            // Sorted by name in case-sensitive String order, so "Zeta" comes before "alpha".
            dataList.sortWith(compareBy { it.preferenceKey })
        }

        binding?.tvProjectVal!!.dropDownVerticalOffset = 5

        // Built with an empty selected key since no project is picked from this list yet.
        val adapter = FilterMenuAdapter(dataList, requireActivity(), "", 0)
        binding?.tvProjectVal!!.setAdapter<FilterMenuAdapter?>(adapter)

        // Focus change listener
        binding?.tvProjectVal!!.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            onProjectFocusChange(
                adapter,
                v,
                hasFocus
            )
        }

        // Click listener
        binding?.tvProjectVal!!.setOnClickListener { v: View? -> onProjectClick(adapter, v) }

        // Text change listener
        binding?.tvProjectVal!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Skipped while a dropdown pick fills the text. When the user types after a pick,
                // the chosen project key is dropped and the task is cleared through
                // setupTaskDropdown(true), since its tasks belonged to that project. Non-empty
                // text shows the New label because saveTimelog creates a project from typed text;
                // empty text reopens the full list after 50 ms.
                if (!binding?.tvProjectVal!!.isPerformingCompletion()) {
                    if (projectName != "") {
                        projectName = ""
                        projectPk = ""
                        setupTaskDropdown(true)
                    }

                    val isEmpty = s.toString().length == 0

                    if (isEmpty) {
                        binding?.tvNewProject!!.visibility = View.GONE
                        // Clears the key handed to the adapter, mirroring the key set after a
                        // pick.
                        adapter.setDefaultName("")

                        val handler = Handler()
                        handler.postDelayed({
                            if (binding?.tvProjectVal != null) {
                                binding?.tvProjectVal!!.setDropDownWidth(
                                    binding?.linearProject!!.width
                                )
                                binding?.tvProjectVal!!.showDropDown()
                            }
                        }, 50)
                    } else {
                        binding?.tvNewProject!!.visibility = View.VISIBLE
                    }
                }
            }
        })

        // Item click listener
        binding?.tvProjectVal!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view1: View?, position: Int, id: Long -> onProjectItemClick(adapter, parent, view1, position, id) }
    }

    /**
     * Setup task autocomplete dropdown
     */
    private fun setupTaskDropdown(clearTask: Boolean = false) {
        // clearTask is true after a project change: the chosen task, its text and its key are
        // dropped and the Task hint restored.
        if (clearTask) {
            taskName = ""
            taskPk = ""
            binding?.tvTaskVal!!.setText("", false)
            binding?.tvTaskVal!!.hint = preferences.getString(
                "TaskKey",
                "Task"
            )
        }

        // Load tasks for the selected project
        val taskLoader = TaskLoader()

        // No project key loads every task; otherwise only that project's tasks are loaded, with
        // taskQueryFlag raised just for that call.
        if (projectPk == "") {
            taskList = taskLoader.loadTasksByMode(requireActivity(), "ALL", "", null)
        } else {

            AppConstants.taskQueryFlag = true

            taskList = taskLoader.loadTasksByFilter(
                requireActivity(), "0", "", "", AppConstants.taskFilterValue, projectPk,
                -1, true
            )

            AppConstants.taskQueryFlag = false
        }

        val dataList = ArrayList<FilterMenuModel>()

        for (task in taskList) {
            // Keeps only tasks whose projectName2 equals the trimmed project text and is
            // non-empty, so with a blank project field the list stays empty.
            if (binding?.tvProjectVal!!.text
                    .toString()
                    .trim() == task.projectName2 && task.projectName2.length > 0
            ) {
                dataList.add(
                    FilterMenuModel(
                        task.address, 0, task.pk, false
                    )
                )
            }
        }

        if (dataList.size > 1) {
            dataList.sortWith(compareBy { it.preferenceKey })
        }

        binding?.tvTaskVal!!.dropDownVerticalOffset = 5

        // The current taskPk is passed as the adapter's selected key, as onTaskItemClick does
        // after a pick.
        val adapter = FilterMenuAdapter(dataList, requireActivity(), taskPk, 1)
        binding?.tvTaskVal!!.setAdapter<FilterMenuAdapter?>(adapter)

        // Focus change listener
        binding?.tvTaskVal!!.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            onTaskFocusChange(
                adapter,
                v,
                hasFocus
            )
        }

        // Click listener
        binding?.tvTaskVal!!.setOnClickListener { v: View? -> onTaskClick(adapter, v) }

        // Text change listener
        taskTextWatcher?.let { binding?.tvTaskVal!!.removeTextChangedListener(it) }
        // The previous watcher was removed just above because this method runs again on every
        // project change; without that removal each rerun would stack another watcher on
        // tvTaskVal.
        taskTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Typing after a pick clears both name and key, so saveTimelog treats the text as
                // a new task. Empty text also restores the Task hint and reopens the list after 50
                // ms.
                if (!binding?.tvTaskVal!!.isPerformingCompletion()) {
                    if (taskName != "") {
                        taskPk = ""
                        taskName = ""
                    }

                    val isEmpty = s.toString().length == 0

                    if (isEmpty) {
                        taskPk = ""
                        binding?.tvNewTask!!.visibility = View.GONE
                        binding?.tvTaskVal!!.hint = preferences.getString(
                            "TaskKey",
                            "Task"
                        )
                        adapter.setDefaultName("")

                        val handler = Handler()
                        handler.postDelayed({
                            if (binding?.tvTaskVal != null) {
                                binding?.tvTaskVal!!.setDropDownWidth(
                                    binding?.linearTask!!.width
                                )
                                binding?.tvTaskVal!!.showDropDown()
                            }
                        }, 50)
                    } else {
                        binding?.tvNewTask!!.visibility = View.VISIBLE
                    }
                }
            }
        }
        binding?.tvTaskVal!!.addTextChangedListener(taskTextWatcher)

        // Item click listener
        binding?.tvTaskVal!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>?, view1: View?, position: Int, id: Long -> onTaskItemClick(adapter, parent, view1, position, id) }
    }

    /**
     * Notes edit text touch handling
     */
    private fun onNotesTouch(view: View, event: MotionEvent): Boolean {
        // While notes has focus, the parent is told not to intercept touches so the field can
        // scroll its own text; ACTION_UP hands touches back. Returning false keeps normal EditText
        // handling.
        if (view.id == R.id.edtNotes && binding?.edtNotes!!.hasFocus()) {
            view.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> view.parent.requestDisallowInterceptTouchEvent(
                    false
                )
            }
        }
        return false
    }

    private fun onChronometerTick(chronometer: Chronometer) {
        // Rebuilt from the same uptimeMillis clock that base is set from, so elapsedMillis stays
        // live for saving; the label shows whole seconds, e.g. 65432 ms shows 65 seconds.
        elapsedMillis = SystemClock.uptimeMillis() - chronometer.base

        chronometer.text = AppUtils.formatElapsedTime(elapsedMillis / 1000)
    }

    private fun onTimerButtonClick(view: View) {
        toggleTimer()
    }

    private fun onResetTimerClick(view: View) {
        // The confirm callback is onResetTimerConfirmed; the other only cancels the dialog.
        appUtils.showAlert(
            activity,
            preferences.getString("AlertKey", "Alert"),
            preferences.getString(
                "ResetTimerMsg",
                "Are you sure you want to reset the timer?"
            ),
            preferences.getString("YesKey", "Yes"),
            preferences.getString("NoKey", "No"),
            false,
            true,
            "no",
            { dialogInterface: DialogInterface?, i: Int ->
                this@TimelogDetailFragment2.onResetTimerConfirmed(
                    dialogInterface,
                    i
                )
            },
            { dialogInterface: DialogInterface, i: Int ->
                this@TimelogDetailFragment2.cancelResetDialog(
                    dialogInterface,
                    i
                )
            },
            null,
            true
        )
    }

    private fun onResetTimerConfirmed(dialogInterface: DialogInterface?, id: Int) {
        // Zeroes the timer and also clears both in/out times, so the next In/Out visit starts
        // over.
        binding?.mainChronometer!!.base = SystemClock.uptimeMillis()
        binding?.mainChronometer!!.stop()
        elapsedMillis = 0
        setResetEnabled(false)

        binding?.imgPlay!!.setImageResource(R.drawable.ic_play)

        binding?.mainChronometer!!.text = AppUtils.formatElapsedTime(elapsedMillis)
        binding?.edtManual!!.setText(AppUtils.formatElapsedTime(elapsedMillis))

        inTimeMillis = 0
        outTimeMillis = 0

        // 3 falls into the Timer branch of updateModeViews.
        updateModeViews(3)
    }

    private fun onInTimeButtonClick(view: View) {
        showDateTimePicker(true)
    }

    private fun onOutTimeClick(view: View) {
        showDateTimePicker(false)
    }

    private fun onInTimeClick(view: View) {
        showDateTimePicker(true)
    }

    private fun onOutTimeButtonClick(view: View) {
        showDateTimePicker(false)
    }

    private fun onDateClick(view: View) {
        showDatePicker()
    }

    /**
     * Handle slide menu selection change
     */
    private fun onSlidePositionChanged(position: Int) {
        // Leaving the Timer tab (2) while it runs asks whether to keep or stop it. lastClickTime
        // debounces this for 2 seconds and is shared with the dropdown handlers; within that
        // window the change is ignored and the views are not updated.
        if (binding?.mainChronometer!!.isRunning && position != 2) {
            if ((SystemClock.uptimeMillis() - lastClickTime) >= 2000L) {
                AppUtils.hideKeyboard(activity)
                lastClickTime = SystemClock.uptimeMillis()
                appUtils.showAlert(
                    activity,
                    preferences.getString("AlertKey", "Alert"),
                    preferences.getString(
                        "RunningTimerMsg",
                        "Do you want to keep running timer?"
                    ),
                    preferences.getString("YesKey", "Yes"),
                    preferences.getString("NoKey", "No"),
                    false,
                    true,
                    "no",
                    { dialogInterface: DialogInterface?, i: Int ->
                        this@TimelogDetailFragment2.onRunningTimerKeep(
                            dialogInterface,
                            i
                        )
                    },
                    { dialogInterface: DialogInterface?, i: Int ->
                        this@TimelogDetailFragment2.onRunningTimerStop(
                            dialogInterface,
                            i
                        )
                    },
                    null,
                    false
                )
            }
        } else {
            // Moving to In/Out or Timer with the timer stopped parses the manual text first, so
            // those tabs show the typed duration; staying on Manual needs no parse.
            if (position != 0) {
                AppUtils.hideKeyboard(activity)

                if (!binding?.mainChronometer!!.isRunning) {
                    restoreElapsedFromText()
                }
            }

            updateModeViews(position)
        }
    }

    private fun onRunningTimerKeep(dialogInterface: DialogInterface?, id: Int) {
        // Keep: the control returns to Timer, the same position showTimerRunning uses.
        binding?.segmentedTimerGroup!!.setPosition(2,false)
    }

    private fun onRunningTimerStop(dialogInterface: DialogInterface?, id: Int) {
        // Stop: freezes the chronometer, copies its label into the manual field and parses that,
        // so elapsed time becomes the rounded value shown; then the tab the user picked is shown.
        binding?.mainChronometer!!.stop()
        binding?.imgPlay!!.setImageResource(R.drawable.ic_play)
        binding?.edtManual!!.setText(binding?.mainChronometer!!.text.toString())
        restoreElapsedFromText()

        updateModeViews(binding?.segmentedTimerGroup!!.getPosition())
    }

    /**
     * Restore elapsed time from manual input
     */
    fun restoreElapsedFromText() {
        // Parses "h:m:s" from the manual field; blank parts count as 0 and a fourth part or beyond
        // is ignored. E.g. "1:30:15" gives 3600+1800+15 = 5415 seconds, and "45" alone is read as
        // 45 hours. The total goes through appUtils.roundOffSeconds with roundOffValue and into
        // setElapsedTime; any non-numeric part resets the duration to 0.
        val timeText = binding?.edtManual!!.text.toString().trim()

        // Parse the time text
        val timeParts: Array<String> =
            Regex(":").split(timeText, 0).toTypedArray()

        try {
            var hours = 0
            var minutes = 0
            var seconds = 0
            for (i in timeParts.indices) {
                when (i) {
                    0 -> if (timeParts[0].trim() != "") {
                        hours = timeParts[0].toInt()
                    }

                    1 -> if (timeParts[1].trim() != "") {
                        minutes = timeParts[1].toInt()
                    }

                    2 -> if (timeParts[2].trim() != "") {
                        seconds = timeParts[2].toInt()
                    }
                }
            }

            // Summed as Int before toLong, so hours beyond about 596,000 overflow.
            val totalSeconds = ((hours * 3600) + (minutes * 60) + seconds).toLong()

            // Apply rounding if configured
            val roundedSeconds = appUtils.roundOffSeconds(
                totalSeconds,
                roundOffValue
            )

            setElapsedTime(roundedSeconds * 1000)
        } catch (ex: Exception) {
            ex.printStackTrace()
            setElapsedTime(0)
        }
    }

    /**
     * Update UI based on selected mode
     */
    private fun updateModeViews(position: Int) {
        // 0 is Manual, 1 In/Out, and any other value Timer. Each branch sets visibility together
        // with clickable and focusable, so hidden controls take no input.
        when (position) {
            0 -> {
                // Manual mode
                binding?.mainChronometer!!.visibility = View.GONE
                binding?.linearFunctions!!.visibility = View.INVISIBLE
                binding?.linearFunctions!!.isClickable = false
                binding?.linearFunctions!!.isFocusable = false
                binding?.edtManual!!.visibility = View.VISIBLE
                // Manual shows the chronometer's current label, so switching tabs keeps the
                // displayed duration.
                binding?.edtManual!!.setText(binding?.mainChronometer!!.text.toString())
            }

            1 -> {
                // In/Out mode
                binding?.mainChronometer!!.visibility = View.VISIBLE
                binding?.linearFunctions!!.visibility = View.VISIBLE
                binding?.linearFunctions!!.isClickable = true
                binding?.linearFunctions!!.isFocusable = true
                binding?.edtManual!!.visibility = View.GONE
                binding?.imgPlay!!.visibility = View.GONE
                binding?.imgPlay!!.isClickable = false
                binding?.imgPlay!!.isFocusable = false
                binding?.linearReset!!.visibility = View.GONE
                binding?.linearReset!!.isClickable = false
                binding?.linearReset!!.isFocusable = false

                // The In button shows until an in time exists, then the in time row replaces it.
                // Out follows the same rule, and its button stays disabled while no in time is
                // set.
                if (inTimeMillis == 0L) {
                    binding?.linearInBtn!!.visibility = View.VISIBLE
                    binding?.linearInBtn!!.isClickable = true
                    binding?.linearInBtn!!.isFocusable = true

                    binding?.linearInTime!!.visibility = View.INVISIBLE
                    binding?.linearInTime!!.isClickable = false
                    binding?.linearInTime!!.isFocusable = false
                } else {
                    binding?.linearInBtn!!.visibility = View.INVISIBLE
                    binding?.linearInBtn!!.isClickable = false
                    binding?.linearInBtn!!.isFocusable = false
                    binding?.linearInTime!!.visibility = View.VISIBLE
                    binding?.linearInTime!!.isClickable = true
                    binding?.linearInTime!!.isFocusable = true
                }

                if (outTimeMillis == 0L) {
                    if (inTimeMillis == 0L) {
                        binding?.linearOutBtn!!.visibility = View.VISIBLE
                        setOutTimeEnabled(false)
                        binding?.linearOutTime!!.visibility = View.INVISIBLE
                        binding?.linearOutTime!!.isClickable = false
                        binding?.linearOutTime!!.isFocusable = false
                    } else {
                        binding?.linearOutBtn!!.visibility = View.VISIBLE
                        setOutTimeEnabled(true)
                        binding?.linearOutTime!!.visibility = View.INVISIBLE
                        binding?.linearOutTime!!.isClickable = false
                        binding?.linearOutTime!!.isFocusable = false
                    }
                } else {
                    binding?.linearOutBtn!!.visibility = View.INVISIBLE
                    binding?.linearOutBtn!!.isClickable = false
                    binding?.linearOutBtn!!.isFocusable = false
                    binding?.linearOutTime!!.visibility = View.VISIBLE
                    binding?.linearOutTime!!.isClickable = true
                    binding?.linearOutTime!!.isFocusable = true
                }
            }

            else -> {
                // Timer mode
                binding?.mainChronometer!!.visibility = View.VISIBLE
                binding?.linearFunctions!!.visibility = View.VISIBLE
                binding?.linearFunctions!!.isClickable = true
                binding?.linearFunctions!!.isFocusable = true
                binding?.edtManual!!.visibility = View.GONE
                binding?.imgPlay!!.visibility = View.VISIBLE
                binding?.imgPlay!!.isClickable = true
                binding?.imgPlay!!.isFocusable = true
                binding?.linearReset!!.visibility = View.VISIBLE
                binding?.linearReset!!.isClickable = true
                binding?.linearReset!!.isFocusable = true
                binding?.linearInBtn!!.visibility = View.INVISIBLE
                binding?.linearInBtn!!.isClickable = false
                binding?.linearInBtn!!.isFocusable = false
                binding?.linearInTime!!.visibility = View.INVISIBLE
                binding?.linearInTime!!.isClickable = false
                binding?.linearInTime!!.isFocusable = false
                binding?.linearOutTime!!.visibility = View.INVISIBLE
                binding?.linearOutTime!!.isClickable = false
                binding?.linearOutTime!!.isFocusable = false
                binding?.linearOutBtn!!.visibility = View.INVISIBLE
                binding?.linearOutBtn!!.isClickable = false
                binding?.linearOutBtn!!.isFocusable = false
            }
        }
    }

    /**
     * Set elapsed time
     */
    private fun setElapsedTime(millis: Long) {
        // Single place a duration is set: base is backdated by millis so the chronometer reads
        // that value and counts on from it if started, and both labels show whole seconds. Reset
        // is enabled only from one full second, e.g. 999 ms gives 0 and leaves it disabled.
        elapsedMillis = millis
        binding?.mainChronometer!!.base = SystemClock.uptimeMillis() - elapsedMillis
        binding?.mainChronometer!!.text = AppUtils.formatElapsedTime(elapsedMillis / 1000)
        binding?.edtManual!!.setText(AppUtils.formatElapsedTime(elapsedMillis / 1000))

        setResetEnabled(elapsedMillis / 1000 > 0)
    }

    /**
     * Enable/disable reset button
     */
    private fun setResetEnabled(enabled: Boolean) {
        // Enabled reset is tinted with the theme (MULTIPLY for the default theme, SRC_ATOP for a
        // custom color); disabled reset turns dark grey and ignores clicks.
        if (enabled) {
            binding?.linearReset!!.isClickable = true
            binding?.linearReset!!.isFocusable = true
            if (preferences.getString(
                    "themeSelectedColor",
                    ""
                ) == AppUtils.DEFAULT_THEME
            ) {
                binding?.linearReset!!.background.setColorFilter(
                    appUtils.getThemeColor(activity),
                    PorterDuff.Mode.MULTIPLY
                )
            } else {
                binding?.linearReset!!.background.setColorFilter(
                    selectedThemeColor,
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        } else {
            binding?.linearReset!!.isClickable = false
            binding?.linearReset!!.isFocusable = false
            binding?.linearReset!!.background.setColorFilter(
                ContextCompat.getColor(activity!!, R.color.dark_grey),
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    /**
     * Set out time enabled state
     */
    private fun setOutTimeEnabled(enabled: Boolean) {
        // Enabled Out takes the theme tint with white icon and text; disabled Out turns grey and
        // ignores clicks.
        if (enabled) {
            binding?.linearOutBtn!!.isClickable = true
            binding?.linearOutBtn!!.isFocusable = true
            binding?.imgOutBtn!!.setColorFilter(
                ContextCompat.getColor(activity!!, R.color.white),
                PorterDuff.Mode.MULTIPLY
            )

            if (preferences.getString(
                    "themeSelectedColor",
                    ""
                ) == AppUtils.DEFAULT_THEME
            ) {
                binding?.linearOutBtn!!.background.setColorFilter(
                    appUtils.getThemeColor(activity),
                    PorterDuff.Mode.MULTIPLY
                )
            } else {
                binding?.linearOutBtn!!.background.setColorFilter(
                    selectedThemeColor,
                    PorterDuff.Mode.SRC_ATOP
                )
            }


            binding?.tvOutBtn!!.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
        } else {
            binding?.linearOutBtn!!.isClickable = false
            binding?.linearOutBtn!!.isFocusable = false
            binding?.imgOutBtn!!.setColorFilter(
                ContextCompat.getColor(activity!!, R.color.dark_grey),
                PorterDuff.Mode.MULTIPLY
            )
            binding?.linearOutBtn!!.background.setColorFilter(

                ContextCompat.getColor(activity!!, R.color.shadow_light_gray),
                PorterDuff.Mode.SRC_ATOP
            )
            binding?.tvOutBtn!!.setTextColor(ContextCompat.getColor(activity!!, R.color.dark_grey))
        }
    }

    /**
     * Toggle timer start/stop
     */
    private fun toggleTimer() {
        // Stopping keeps elapsedMillis as last set by the tick listener. Starting backdates base
        // by elapsedMillis, so a timer paused at 90000 ms resumes from 1:30, and records a new
        // timerStartTime.
        if (binding?.mainChronometer!!.isRunning) {
            binding?.mainChronometer!!.stop()
            binding?.imgPlay!!.setImageResource(R.drawable.ic_play)
        } else {
            binding?.mainChronometer!!.base = SystemClock.uptimeMillis() - elapsedMillis
            timerStartTime = appUtils.currentMillis()
            binding?.mainChronometer!!.start()
            setResetEnabled(true)
            binding?.imgPlay!!.setImageResource(R.drawable.ic_stop_time)
        }
    }

    /**
     * Show timer running state
     */
    private fun showTimerRunning() {
        binding?.mainChronometer!!.visibility = View.VISIBLE
        binding?.edtManual!!.visibility = View.GONE
        // Timer position 2, matching the tab checked in onSlidePositionChanged.
        binding?.segmentedTimerGroup!!.setPosition(2,false)
    }

    /**
     * Handle project item selection
     */
    private fun onProjectItemClick(
        adapter: FilterMenuAdapter,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        binding?.tvNewProject!!.visibility = View.GONE

        // position indexes the adapter's current item list.
        val list = adapter.getItems()!!

        val selected = list[position] // Get the clicked item

        // preferenceKey holds the name and defaultName the key, as built in setupProjectDropdown.
        projectName = selected!!.preferenceKey
        projectPk = selected.defaultName

        binding?.tvProjectVal!!.setText(projectName, false)
        binding?.tvProjectVal!!.setSelection(projectName.length)

        adapter.setDefaultName(projectPk)
        // The task list is rebuilt for the new project and the previous task cleared.
        setupTaskDropdown(true)
    }

    /**
     * Handle task click
     */
    private fun onTaskClick(adapter: FilterMenuAdapter, view: View?) {
        // Debounced with the shared 2-second lastClickTime. Non-empty text filters the list first,
        // then the dropdown opens after 600 ms with the keyboard shown or 1600 ms without it.
        if ((SystemClock.uptimeMillis() - lastClickTime) < 2000L) {
            return
        } else {
            lastClickTime = SystemClock.uptimeMillis()
        }

        if (!(binding?.tvTaskVal!!.getText().toString() == "")) {

            adapter.filter.filter(binding?.tvTaskVal!!.getText().toString())

        }

        val delayTask = if (isKeyboardVisible) 600L else 1600L

        val showTaskDropDownRunnable = Runnable { this.showTaskDropDown() }

        Handler().postDelayed(showTaskDropDownRunnable, delayTask)
    }

    /**
     * Handle task item selection
     */
    private fun onTaskItemClick(
        adapter: FilterMenuAdapter,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        binding?.tvNewTask!!.visibility = View.GONE
        // With no project key, any typed but unselected project text is cleared when a task is
        // picked.
        if (projectPk == "") {
            val isEmpty = binding?.tvProjectVal!!.text
                .toString()
                .trim() == ""
            if (!isEmpty) {
                binding?.tvProjectVal!!.setText("", false)
            }
        }

        val list = adapter.getItems()!!

        val selected = list[position] // Get the clicked item
        taskName = selected!!.preferenceKey

        // An empty name shows the Default Task label as text instead of a hint.
        if (taskName == null || taskName == "") {
            binding?.tvTaskVal!!.hint =
                preferences.getString(
                    "DefaultTaskTitleKey",
                    "Default Task"
                )!!
            binding?.tvTaskVal!!.setText("", false)
            binding?.tvTaskVal!!.setText(
                preferences.getString(
                    "DefaultTaskTitleKey",
                    "Default Task"
                )!!, false
            )
        } else {
            binding?.tvTaskVal!!.hint =
                preferences.getString("TaskKey", "Task")
            binding?.tvTaskVal!!.setText(taskName, false)
            binding?.tvTaskVal!!.setSelection(taskName.length)

            // Finds the picked task by key in taskList and copies its description into notes; a
            // task without one clears the notes field.
            val picked = taskList.firstOrNull { it.pk == selected.defaultName }
            if (picked != null) {
                val introduction =
                    picked.description != null && picked.description.length != 0
                binding?.edtNotes!!.setText(if (introduction) picked.description else "")
            }
        }

        // The key is stored in both branches, so a Default Task pick still keeps its key.
        taskPk = selected.defaultName
        adapter.setDefaultName(taskPk)
    }

    /**
     * Show task dropdown
     */
    private fun showTaskDropDown() {
        if (binding?.tvTaskVal != null) {
            binding?.tvTaskVal!!.setDropDownWidth(binding?.linearTask!!.width)
            binding?.tvTaskVal!!.showDropDown()
        }
    }

    /**
     * Show project dropdown
     */
    private fun showProjectDropDown() {
        if (binding?.tvProjectVal != null) {
            binding?.tvProjectVal!!.setDropDownWidth(binding?.linearProject!!.width)
            binding?.tvProjectVal!!.showDropDown()
        }
    }

    /**
     * Handle project focus change
     */
    private fun onProjectFocusChange(adapter: FilterMenuAdapter, view: View?, hasFocus: Boolean) {
        // Gaining focus opens the dropdown the same way a click does; both share lastClickTime, so
        // a tap that focuses and clicks within 2 seconds opens it once.
        if (hasFocus) {
            if ((SystemClock.uptimeMillis() - lastClickTime) < 2000L) {
                return
            } else {
                lastClickTime = SystemClock.uptimeMillis()
            }

            if (!(binding?.tvProjectVal!!.getText().toString() == "")) {

                adapter.filter.filter(binding?.tvProjectVal!!.getText().toString())

            }

            val delayTask = if (isKeyboardVisible) 600L else 1600L
            val showDropDownRunnable =
                Runnable { this.showProjectDropDownLater() }

            Handler().postDelayed(showDropDownRunnable, delayTask)
        }
    }

    private fun onProjectClick(adapter: FilterMenuAdapter, view: View?) {
        // Same debounce, filter and delay rules as onTaskClick, applied to the project field.
        if ((SystemClock.uptimeMillis() - lastClickTime) < 2000L) {
            return
        } else {
            lastClickTime = SystemClock.uptimeMillis()
        }

        if (!(binding?.tvProjectVal!!.getText().toString() == "")) {

            adapter.filter.filter(binding?.tvProjectVal!!.getText().toString())

        }

        val delayProject = if (isKeyboardVisible) 600L else 1600L

        val showProjectDropDownRunnable = Runnable { this.showProjectDropDown() }

        Handler().postDelayed(showProjectDropDownRunnable, delayProject)
    }

    private fun showProjectDropDownLater() {
        if (binding?.tvProjectVal != null) {
            binding?.tvProjectVal!!.setDropDownWidth(binding?.linearProject!!.width)
            binding?.tvProjectVal!!.showDropDown()
        }
    }

    /**
     * Handle task focus change
     */
    private fun onTaskFocusChange(adapter: FilterMenuAdapter, view: View?, hasFocus: Boolean) {
        // Same as onProjectFocusChange, for the task field.
        if (hasFocus) {
            if ((SystemClock.uptimeMillis() - lastClickTime) < 2000L) {
                return
            } else {
                lastClickTime = SystemClock.uptimeMillis()
            }

            if (!(binding?.tvTaskVal!!.getText().toString() == "")) {

                adapter.filter.filter(binding?.tvTaskVal!!.getText().toString())

            }

            val delayTask = if (isKeyboardVisible) 600L else 1600L

            val showTaskDropDownRunnable = Runnable { this.showTaskDropDownLater() }

            Handler().postDelayed(showTaskDropDownRunnable, delayTask)
        }
    }

    private fun showTaskDropDownLater() {
        if (binding?.tvTaskVal != null) {
            binding?.tvTaskVal!!.setDropDownWidth(binding?.linearTask!!.width)
            binding?.tvTaskVal!!.showDropDown()
        }
    }

    private fun onDatePickerChanged(
        view: DatePicker?,
        selectedYear: Int,
        selectedMonth: Int,
        selectedDay: Int
    ) {
        // The month is DatePicker's zero-based value, passed unchanged to convertDateToMillis.
        dateMillis = AppUtils.convertDateToMillis(
            selectedYear,
            selectedMonth,
            selectedDay
        ).toLong()
        binding?.tvDateValue!!.text = AppUtils.formatDateTime(
            dateMillis,
            2,
            1,
            3,
            false,
            thirdValue,
            secondValue
        )
    }

    /**
     * Show date picker dialog
     */
    private fun showDatePicker() {
        val calendar = Calendar.getInstance()
        // The dialog opens on the day held in dateMillis.
        calendar.timeInMillis = dateMillis

        appUtils.showDatePicker(
            requireActivity(),
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DAY_OF_MONTH]
        ) { v: DatePicker?, y: Int, m: Int, d: Int ->
            this@TimelogDetailFragment2.onDatePickerChanged(
                v,
                y,
                m,
                d
            )
        }
    }

    /**
     * Builds the in or out picker; isInTime picks the title, the start value and which time Done
     * writes.
     */
    private fun showDateTimePicker(isInTime: Boolean) {
        val layoutInflater = LayoutInflater.from(requireActivity())
        val view = layoutInflater.inflate(R.layout.activity_date_time_picker, null)

        val alertBox = AlertDialog.Builder(requireActivity())
        alertBox.setView(view)

        val textView = TextView(requireActivity())

        if (isInTime) {
            textView.text = preferences.getString(
                "InTimeKey",
                "In Time"
            )
        } else {
            textView.text = preferences.getString(
                "OutTimeKey",
                "Out Time"
            )
        }
        textView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_color))
        textView.setPadding(10, 10, 10, 10)
        textView.gravity = Gravity.CENTER
        textView.textSize = 20f
        alertBox.setCustomTitle(textView)

        val datePicker = view.findViewById<DatePicker>(R.id.datepicker_intime)
        val timePicker1 = view.findViewById<TimePicker>(R.id.timePicker1)

        val calendar = Calendar.getInstance()

        // The start value is parsed back from the shown date and time labels; a result of 0 falls
        // back to now.
        val millis: Long = if (isInTime) {
            AppUtils.convertTimelogInOutTimeInMillis(
                (binding?.tvInDate!!.text.toString().trim()
                        + ", " + binding?.tvInTime!!.text)
            )!!.toLong()
        } else {
            AppUtils.convertTimelogInOutTimeInMillis(
                (binding?.tvOutDate!!.text.toString().trim()
                        + ", " + binding?.tvOutTime!!.text)
            )!!.toLong()
        }

        calendar.timeInMillis = millis

        if (calendar.timeInMillis == 0L) {
            calendar.timeInMillis = appUtils.currentMillis()
        }

        var yearUpdated = calendar[Calendar.YEAR]
        var monthUpdated = calendar[Calendar.MONTH]
        var dayUpdated = calendar[Calendar.DAY_OF_MONTH]

        // The date listener copies each change into these locals, since Done reads only the time
        // picker directly.
        datePicker.init(
            yearUpdated,
            monthUpdated,
            dayUpdated,
            DatePicker.OnDateChangedListener { _: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                dayUpdated = dayOfMonth
                monthUpdated = monthOfYear
                yearUpdated = year
            })

        // hour and minute exist from API 23; older versions use currentHour and currentMinute.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker1.minute = calendar[Calendar.MINUTE]
            timePicker1.hour = calendar[Calendar.HOUR_OF_DAY]
        } else {
            timePicker1.currentMinute = calendar[Calendar.MINUTE]
            timePicker1.currentHour = calendar[Calendar.HOUR_OF_DAY]
        }

        alertBox.setPositiveButton(preferences.getString("DoneKey", "Done")) { dialog: DialogInterface?, which: Int ->

            val hour: Int = if (Build.VERSION.SDK_INT >= 23) {
                timePicker1.hour
            } else {
                timePicker1.currentHour!!
            }

            val minute: Int = if (Build.VERSION.SDK_INT >= 23) {
                timePicker1.minute
            } else {
                timePicker1.currentMinute!!
            }

            val selectedCalendar = Calendar.getInstance()
            // Calendar.set keeps the seconds and millis of now, so both are cleared next to give a
            // whole minute, e.g. 9:15 picked at 10:42:37.512 becomes 9:15:00.000.
            selectedCalendar.set(
                yearUpdated,
                monthUpdated,
                dayUpdated,
                hour,
                minute
            )

            selectedCalendar.clear(Calendar.SECOND)
            selectedCalendar.clear(Calendar.MILLISECOND)

            if (isInTime) {
                // An in time later than an existing out time is refused with an alert and nothing
                // changes; with no out time any in time is accepted.
                if (outTimeMillis != 0L && selectedCalendar.timeInMillis > outTimeMillis) {
                    appUtils.showAlert(
                        requireActivity(),
                        preferences.getString("AlertKey", "Alert"),
                        preferences.getString(
                            "InTimeGreaterThanOutTimeKey",
                            "In time cant greater than outtime"
                        ),
                        preferences.getString("OkeyKey", "OK"),
                        "no",
                        false,
                        false,
                        "no",
                        { dialogInterface: DialogInterface, i: Int ->
                            this@TimelogDetailFragment2.cancelInTimeAlert(
                                dialogInterface,
                                i
                            )
                        },
                        null,
                        null,
                        false
                    )
                } else {
                    inTimeMillis = selectedCalendar.timeInMillis
                    binding?.tvInDate!!.text = AppUtils.formatDateTime(
                        inTimeMillis,
                        2,
                        1,
                        3,
                        false,
                        thirdValue,
                        secondValue
                    )
                    binding?.tvInTime!!.text = AppUtils.formatDateTime(
                        inTimeMillis,
                        2,
                        3,
                        2,
                        false,
                        thirdValue,
                        secondValue
                    )

                    binding?.linearInBtn!!.visibility = View.INVISIBLE
                    binding?.linearInBtn!!.isClickable = false
                    binding?.linearInBtn!!.isFocusable = false
                    binding?.linearInTime!!.visibility = View.VISIBLE
                    binding?.linearInTime!!.isClickable = true
                    binding?.linearInTime!!.isFocusable = true

                    // A set in time enables Out; if an out time exists the duration is recomputed
                    // right away.
                    setOutTimeEnabled(true)

                    if (outTimeMillis != 0L) {
                        // Duration is the rounded difference in seconds, e.g. in 9:00 and out
                        // 17:30 gives 30600 seconds before rounding.
                        setElapsedTime(
                            (appUtils.roundOffSeconds(
                                (outTimeMillis - inTimeMillis) / 1000,
                                roundOffValue
                            )) * 1000
                        )
                    }
                }
            } else {
                // An out time before the in time is refused; equal times pass and give a duration
                // of 0.
                if (selectedCalendar.timeInMillis < inTimeMillis) {
                    appUtils.showAlert(
                        requireActivity(),
                        preferences.getString("AlertKey", "Alert"),
                        preferences.getString(
                            "OutTimeLessThanInTimeKey",
                            "Out Time cant less than In Time"
                        ),
                        preferences.getString("OkeyKey", "OK"),
                        "no",
                        false,
                        false,
                        "no",
                        { dialogInterface: DialogInterface, i: Int ->
                            this@TimelogDetailFragment2.cancelOutTimeAlert(
                                dialogInterface,
                                i
                            )
                        },
                        null,
                        null,
                        false
                    )
                } else {
                    outTimeMillis = selectedCalendar.timeInMillis
                    binding?.tvOutDate!!.text = AppUtils.formatDateTime(
                        outTimeMillis,
                        2,
                        1,
                        3,
                        false,
                        thirdValue,
                        secondValue
                    )
                    binding?.tvOutTime!!.text = AppUtils.formatDateTime(
                        outTimeMillis,
                        2,
                        3,
                        2,
                        false,
                        thirdValue,
                        secondValue
                    )

                    // Rounded the same way as in the in-time branch, then shown through
                    // setElapsedTime.
                    setElapsedTime(
                        (appUtils.roundOffSeconds(
                            (outTimeMillis - inTimeMillis) / 1000,
                            roundOffValue
                        )) * 1000
                    )

                    binding?.linearOutBtn!!.visibility = View.INVISIBLE
                    binding?.linearOutBtn!!.isClickable = false
                    binding?.linearOutBtn!!.isFocusable = false
                    binding?.linearOutTime!!.visibility = View.VISIBLE
                    binding?.linearOutTime!!.isClickable = true
                    binding?.linearOutTime!!.isFocusable = true
                }
            }
        }

        alertBox.setNegativeButton(
            preferences.getString(
                "CancelKey",
                "Cancel"
            ),
            DialogInterface.OnClickListener { di: DialogInterface, id: Int ->
                this@TimelogDetailFragment2.dismissDialog(
                    di,
                    id
                )
            })

        // Not cancellable, so the dialog closes only through Done or Cancel.
        alertBox.setCancelable(false)

        val alertDialog = alertBox.create()
        alertDialog.show()

        // Keep the button captions in their original case
        if (alertDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) alertDialog
            .getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
        // Button captions keep their case rather than being shown in capitals.
        if (alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) alertDialog
            .getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
    }

    /**
     * Dismiss dialog without action
     */
    private fun dismissDialog(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }

    /**
     * Check access and save
     */
    fun checkAccessAndSave(stopField: Int) {
        val invoice = AppConstants.accessRights.getTimeLog()
        // Saves unless time-log rights are no-access or view-only; otherwise the alert's OK runs
        // finishWithResult, closing the screen without saving. stopField is 1 when saving with the
        // timer running and 0 otherwise.
        if (invoice != ActivityTypeCodes.noAccessLevel() && AppConstants.accessRights.getTimeLog() != ActivityTypeCodes.viewOnlyAccessLevel()) {
            saveTimelog(stopField)
        } else {
            appUtils.showAlert(
                requireActivity(),
                preferences.getString("AlertKey", "Alert"),
                preferences.getString("NoAccessKey", "You have no access."),
                preferences.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                { dialog: DialogInterface, id: Int -> this.finishWithResult(dialog, id) },
                null,
                null,
                false
            )
        }
    }

    /**
     * Save timelog
     */
    fun saveTimelog(stopField: Int) {
        // Set default date if needed
        if (dateMillis == 0L) {
            // Ensures a date even when the loaded log had none.
            dateMillis = appUtils.currentMillis()
        }

        // For manual mode, read the elapsed time from the text field
        if (stopField == 0 && binding?.segmentedTimerGroup!!.getPosition() == 0) {
            // In Manual with a stopped save, the typed text is parsed and rounded just before
            // writing, so the stored duration matches it.
            restoreElapsedFromText()
        }

        // Save/create project if needed
        if (projectPk == "") {
            // Order matters: a new project is written first so a new task can refer to its key,
            // and both keys are settled before the time log row is written.
            if (binding?.tvProjectVal!!.getText()
                    .toString().trim() != ""
            ) {
                try {
                    val helper = DatabaseHelper(activity)
                    helper.open()

                    // The key is assigned before the insert; if the insert throws, the exception
                    // is printed and the generated key remains in projectPk.
                    projectPk = "PROJ-" + UUID.randomUUID().toString()


                    helper.insertProject(
                        projectPk, 1, 1,
                        preferences.getString(AppConstants.companyIdKey, "1"),
                        "",
                        "",
                        "",
                        "",
                        binding?.tvProjectVal!!.getText()
                            .toString().trim(),
                        "",
                        projectPk,
                        preferences.getString("current_user_id", "0"),
                        0,
                        Calendar.getInstance().timeInMillis,
                        false,
                        0L,
                        0L
                    )

                    // Each created row gets an activity entry with a fresh ACT- key and the create
                    // action.
                    val activityCode = "ACT-" + UUID.randomUUID().toString()
                    helper.insertActivity(
                        activityCode,
                        preferences.getString(AppConstants.companyIdKey, "1"),
                        projectPk,
                        ActivityTypeCodes.projectType(),
                        ActivityTypeCodes.createAction(),
                        binding?.tvProjectVal!!.getText()
                            .toString().trim(),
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

                    helper.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        // Save/create task if needed
        if (taskPk == "") {
            if (binding?.tvTaskVal!!.getText()
                    .toString().trim() != ""
            ) {
                try {
                    val helper = DatabaseHelper(activity)
                    helper.open()

                    // A task without a project refers to "0"; its activity entry then leaves out
                    // the project text and key.
                    val amount = if (projectPk == "") "0" else projectPk

                    taskPk = "TASK-" + UUID.randomUUID().toString()


                    helper.insertTask(
                        taskPk, 1, 1, amount, "",
                        "", "NO", "",
                        binding?.tvTaskVal!!.getText()
                            .toString().trim(),
                        preferences.getString("current_user_id", "0"),
                        0, Calendar.getInstance().timeInMillis,
                        preferences.getString(AppConstants.companyIdKey, "1"),
                        false,
                        "",
                        "",
                        "1",
                        "",
                        "",
                        0L,
                        0L
                    )

                    if (amount == "0") {
                        val activityCode = "ACT-" + UUID.randomUUID().toString()
                        helper.insertActivity(
                            activityCode,
                            preferences.getString(AppConstants.companyIdKey, "1"),
                            taskPk,
                            ActivityTypeCodes.taskType(),
                            ActivityTypeCodes.createAction(),
                            binding?.tvTaskVal!!.getText()
                                .toString().trim(),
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
                    } else {
                        val activityCode = "ACT-" + UUID.randomUUID().toString()
                        helper.insertActivity(
                            activityCode,
                            preferences.getString(AppConstants.companyIdKey, "1"),
                            taskPk,
                            ActivityTypeCodes.taskType(),
                            ActivityTypeCodes.createAction(),
                            binding?.tvTaskVal!!.getText()
                                .toString().trim(),
                            "",
                            binding?.tvProjectVal!!.getText()
                                .toString().trim(),
                            amount,
                            "",
                            0,
                            0,
                            Calendar.getInstance().timeInMillis,
                            0,
                            false,
                            0
                        )
                    }

                    helper.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }


        // Create new timelog
        if (timelogPk == "") {
            val helper = DatabaseHelper(activity)
            helper.open()

            val newTimelogPk = "TIMELOG-" + UUID.randomUUID().toString()

            // Duration is stored both as seconds and as millis, with stopField marking a running
            // timer and timerStartTime as text; the new key is passed a second time later in the
            // argument list.
            helper.insertTimelog(
                newTimelogPk, 1, 1, "",
                taskPk,
                dateMillis.toString(), "", "NO",
                binding?.edtNotes!!.getText()
                    .toString().trim(),
                AppUtils.elapsedToSeconds(elapsedMillis).toString(), stopField,
                preferences.getString(AppConstants.companyIdKey, "1"), timerStartTime.toString(),
                elapsedMillis, buildTimeJson(), newTimelogPk,
                preferences.getString("current_user_id", "0"),
                0, Calendar.getInstance().timeInMillis,
                false,
                projectPk, 0L, 0L
            )

            val activityCode = "ACT-" + UUID.randomUUID().toString()
            helper.insertActivity(
                activityCode,
                preferences.getString(AppConstants.companyIdKey, "1"),
                newTimelogPk,
                ActivityTypeCodes.timelogType(),
                ActivityTypeCodes.createAction(),
                "", "", "", "", "",
                0, 0,
                Calendar.getInstance().timeInMillis, 0,
                false, 0
            )

            helper.close()

            // Log the create event
            AppUtils.logEvent("Time Log", "Create", "")
            // Data is refreshed before finishWithResult closes the activity with the project key.
            AppUtils.refreshData(activity)
            finishWithResult(null, 0)
        } else {
            val helper = DatabaseHelper(activity)
            helper.open()

            // Updates in place; an activity entry with the update action follows.
            helper.updateTimelog(
                timelogPk, 1, 1, "",
                taskPk,
                projectPk,
                dateMillis.toString(), "", "",
                binding?.edtNotes!!.getText()
                    .toString().trim(),
                AppUtils.elapsedToSeconds(elapsedMillis).toString(), stopField,
                preferences.getString(AppConstants.companyIdKey, "1"), timerStartTime.toString(),
                elapsedMillis, buildTimeJson(), "", false, 0, 0L, 0L
            )

            val activityCode = "ACT-" + UUID.randomUUID().toString()
            helper.insertActivity(
                activityCode,
                preferences.getString(AppConstants.companyIdKey, "1"),
                timelogPk,
                ActivityTypeCodes.timelogType(),
                ActivityTypeCodes.updateAction(),
                "", "", "", "", "",
                0, 0,
                Calendar.getInstance().timeInMillis, 0,
                false, 0
            )

            helper.close()

            AppUtils.refreshData(activity)
            finishWithResult(null, 0)
        }
    }

    /**
     * Build time JSON
     */
    private fun buildTimeJson(): String {
        var timeJson = ""

        try {
            val json = JSONObject()

            // A running timer produces "{}" with no times and no rounding value. Otherwise inDate
            // and outDate are written only when set, as "dd-MMM-yyyy at h:mm:ss a", the form
            // loadTimelogDetails splits on "at", and roundoffVal is always included.
            if (!binding?.mainChronometer!!.isRunning) {
                if (inTimeMillis != 0L) {
                    json.put(
                        "inDate", AppUtils.formatDate(
                            inTimeMillis,
                            "dd-MMM-yyyy"
                        ) + " at " + AppUtils.formatDate(
                            inTimeMillis, "h:mm:ss a"
                        )
                    )
                }

                if (outTimeMillis != 0L) {
                    json.put(
                        "outDate", AppUtils.formatDate(
                            outTimeMillis,
                            "dd-MMM-yyyy"
                        ) + " at " + AppUtils.formatDate(
                            outTimeMillis, "h:mm:ss a"
                        )
                    )
                }

                json.put("roundoffVal", roundOffValue)
            }

            // On JSONException the empty string is returned.
            timeJson = json.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return timeJson
    }

    /**
     * Finish with result
     */
    private fun finishWithResult(dailog: DialogInterface?, id: Int) {
        // Also used as an alert callback, so the dialog is optional. The result intent carries
        // projectPk under "projectPk".
        dailog?.cancel()

        val intent = Intent()
        intent.putExtra("projectPk", projectPk)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * Continue timer confirmed - save as running
     */
    private fun continueTimerConfirmed(dialogInterface: DialogInterface?, i: Int) {
        // Resets the start time before saving as running, so the stored start is the moment of
        // saving.
        timerStartTime = appUtils.currentMillis()
        checkAccessAndSave(1)
    }

    /**
     * Continue timer cancelled - save as stopped
     */
    private fun continueTimerCancelled(dialogInterface: DialogInterface?, i: Int) {
        checkAccessAndSave(0)
    }

    private fun filterTimeInput(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Splits the existing text, not the new input. Once that text has three or more parts, a
        // typed ":" is dropped unless inserted at the very start; returning null keeps all other
        // input, e.g. "01:02:03" refuses another ":" at its end.
        val timeParts = Regex(":").split(dest!!, 0).toTypedArray()

        if (timeParts.size >= 3) {
            // Already have hours, minutes, seconds
            if (source == ":" && dstart != 0) {
                return ""
            }
        }

        return null
    }

    private fun showAdThen(onAdFinished: () -> Unit) {
        // Shows the purchase-expire dialog. If it reports unavailable, the upgrade dialog appears
        // and onAdFinished never runs. On renew an ad plays: the first callback dismisses the
        // dialog and runs onAdFinished, the second only dismisses it.
        val purchaseExpiryDialog = PurchaseExpireDialog()

        purchaseExpiryDialog.configure(
            preferences.getString("TimeLogtitleKey", "Time Log")!!,
            object : PurchaseExpireDialog.PurchaseExpireListener {

                override fun onUnavailable() {
                    showUpgradeDialog()
                }

                override fun onRenewRequested() {
                    adMobHelper.showAd(
                        {
                            purchaseExpiryDialog.dismiss()
                            onAdFinished()
                        },
                        {
                            purchaseExpiryDialog.dismiss()
                        }
                    )
                }
            }
        )

        purchaseExpiryDialog.showPurchaseExpire(
            requireActivity(),
            childFragmentManager
        )
    }
}
