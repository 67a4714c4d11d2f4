/*
 * Shows a full-screen-sized dialog of date filter presets and sends the chosen range back to the
 * fragment that opened it. It reads the current range and filter tag from its arguments, checks
 * the matching radio button, and on a new selection turns that button's tag into start and end
 * millis in applyDateRange. It then passes the tag and both millis to its target fragment's
 * onActivityResult and dismisses itself. The custom option instead opens a DateRangePickerDialog
 * with request code 123, and that picker's result comes back through this class's
 * onActivityResult, which forwards it to the target in the same way.
 */
package app.datefilter

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import database.DatabaseHelper
import app.databinding.DateFilterDialogBinding
import app.detail.AppUtils
import app.template.settings.BaseFragment
import com.evdedor.timetracker.R
import java.util.Calendar
import java.util.Date

class DateFilterDialog : BaseFragment() {
    /**
     * Set in onCreateView; getBinding throws if it is read before then.
     */
    private var binding: DateFilterDialogBinding? = null
    private lateinit var myDialog: Dialog
    /**
     * The range being edited: seeded from the arguments, then overwritten by applyDateRange or by
     * the picker's result before being sent to the target.
     */
    private var toMillis: Long = 0
    private var fromMillis: Long = 0
    /**
     * Tag of the filter that was active when the dialog opened, used only to pre-check its radio
     * button.
     */
    private var dateFilter = ""
    private fun getBinding(): DateFilterDialogBinding {
        return binding!!
    }
    private fun setupViews() {
        // The bottom view shows only on a tablet in portrait; phones and landscape tablets hide
        // it.
        if (AppUtils.isTablet(activity)){

            val orientation = resources.configuration.orientation
            if(orientation == Configuration.ORIENTATION_PORTRAIT){
               getBinding().viewBottomList.visibility =  View.VISIBLE
            }else{
                getBinding().viewBottomList.visibility =  View.GONE
            }
        }else{
            getBinding().viewBottomList.visibility =  View.GONE
        }


        // A missing TO or FROM argument falls back to the current time, but a missing dateFilter
        // argument throws at the !! below.
        toMillis = requireArguments().getLong("TO", Calendar.getInstance().timeInMillis)
        fromMillis = requireArguments().getLong("FROM", Calendar.getInstance().timeInMillis)
        dateFilter = requireArguments().getString("dateFilter")!!


        getBinding().todayRadioButton.text = preferences.getString(
            "TodayKey",
            "Today"
        )
        // The visible text comes from preferences with English defaults, while the tag is a fixed
        // resource string. Only the tag is compared when restoring the selection and in
        // applyDateRange, so relabelling a button does not change its behaviour.
        getBinding().todayRadioButton.tag = resources.getString(R.string.menu_today)
        getBinding().thisWeekRadioButton.text = preferences.getString(
            "FilterThisWeek",
            "This Week"
        )
        getBinding().thisWeekRadioButton.tag = resources.getString(R.string.menu_thisweek)
        getBinding().lastWeekRadioButton.text = preferences.getString(
            "FilterLastWeekKey",
            "Last Week"
        )
        getBinding().lastWeekRadioButton.tag = resources.getString(R.string.menu_lastweek)
        getBinding().thisMonthRadioButton.text = preferences.getString(
            "FilterThisMonth",
            "This Month"
        )
        getBinding().thisMonthRadioButton.tag = resources.getString(R.string.menu_thismonth)
        getBinding().lastMonthRadioButton.text = preferences.getString(
            "FilterLastMonthKey",
            "Last Month"
        )
        getBinding().lastMonthRadioButton.tag = resources.getString(R.string.menu_lastmonth)
        getBinding().thisQuarterRadioButton.text = preferences.getString(
            "FilterThisQuarter",
            "This Quarter"
        )
        getBinding().thisQuarterRadioButton.tag = resources.getString(R.string.menu_thisquarter)
        getBinding().lastQuarterRadioButton.text = preferences.getString(
            "FilterLastQuarter",
            "Last Quarter"
        )
        getBinding().lastQuarterRadioButton.tag = resources.getString(R.string.menu_lastquarter)
        getBinding().past6MonthRadioButton.text = preferences.getString(
            "FilterPastMonths",
            "Past 6 Months"
        )
        getBinding().past6MonthRadioButton.tag =
            resources.getString(R.string.menu_pastsizmonths)
        getBinding().thisYearRadioButton.text = preferences.getString(
            "FilterYear",
            "This Year"
        )
        getBinding().thisYearRadioButton.tag = resources.getString(R.string.menu_thisyear)
        getBinding().lastYearRadioButton.text = preferences.getString(
            "FilterLastYearKey",
            "Last Year"
        )
        getBinding().lastYearRadioButton.tag = resources.getString(R.string.menu_lastyear)
        getBinding().thisFinancialYearRadioButton.text = preferences.getString(
            "FilterFinancialYear",
            "This Financial Year"
        )
        getBinding().thisFinancialYearRadioButton.tag = resources.getString(R.string.menu_thisfinancialyear)
        getBinding().lstFinancialYearRadioButton.text = preferences.getString(
            "FilterLastFinancialYearKey",
            "Last Financial Year"
        )
        getBinding().lstFinancialYearRadioButton.tag = resources.getString(R.string.menu_lastfinancialyear)
        getBinding().allRadioButton.text = preferences.getString(
            "AllKey",
            "All"
        )
        getBinding().allRadioButton.tag = resources.getString(R.string.menu_all)
        getBinding().customRadioButton.text = preferences.getString(
            "FilterDateRange",
            "Custom"
        )
        getBinding().customRadioButton.tag = resources.getString(R.string.menu_daterange)

        getBinding().cancelText.text = preferences.getString(
            "CancelKey",
            "Cancel"
        )

        getBinding().cancelText.setOnClickListener {onCancelClicked(it)}

        // Only the light theme colour switches the cancel text to black; any other or missing
        // value keeps the layout's colour.
        if (preferences.getString("themeSelectedColor", "").equals(AppUtils.lightThemeColor)) {
            getBinding().cancelText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
        }
        // Runs before the checked-change listener is attached, so restoring the saved selection
        // does not send a result or close the dialog.
        for (i in 0 until getBinding().filterRadioGroup.childCount) {
            val view: View = getBinding().filterRadioGroup.getChildAt(i)
            if (view is RadioButton) {
                // A button is checked only when its tag equals dateFilter; if no tag matches, none
                // is checked.
                view.isChecked = view.tag == dateFilter
            }
        }
        // A click fires even when the custom button is already checked, when the group reports no
        // change, so the picker can be reopened to edit an existing custom range.
        getBinding().customRadioButton.setOnClickListener {
            openDateRangeDialog(it)
        }

        getBinding().filterRadioGroup.setOnCheckedChangeListener { group: RadioGroup, checkedId: Int ->
            onPresetSelected(
                group,
                checkedId
            )
        }
    }

    /**
     * Closes without sending anything, so the target keeps its previous filter.
     */
    private fun onCancelClicked(v: View) {
        dialog!!.dismiss()

    }

    private fun openDateRangeDialog(v: View) {
        val datePickerFragment: Fragment = DateRangePickerDialog()
        // The current range is handed to the picker as its starting values, under the same keys
        // this dialog reads from its own arguments.
        val pickerArgs = Bundle()
        pickerArgs.putLong("TO", toMillis)
        pickerArgs.putLong("FROM", fromMillis)
        datePickerFragment.arguments = pickerArgs
        // Request code 123 is the value onActivityResult below checks to recognise the picker's
        // result.
        datePickerFragment.setTargetFragment(
            this, 123
        )
        // commitAllowingStateLoss does not throw if the activity has already saved its state; the
        // transaction may then be lost.
        requireActivity().supportFragmentManager.beginTransaction()
            .add(datePickerFragment, "FilterDialog").commitAllowingStateLoss()
    }

    private fun onPresetSelected(group: RadioGroup, checkedId: Int) {
        // The tag of the checked button selects the range calculation.
        val selectedLayout = group.findViewById<View>(checkedId) as RadioButton
        applyDateRange(selectedLayout.tag.toString())
        // The date-range button sends nothing here. Its range arrives later from the
        // picker through onActivityResult.
        if (checkedId > -1 && selectedLayout.tag != resources.getString(R.string.menu_daterange)) {
            // The result carries the same TO and FROM keys as the arguments plus the chosen tag,
            // so the receiver can reopen this dialog with it.
            val resultIntent = Intent()
            resultIntent.putExtra("dateFilter", selectedLayout.tag.toString())
            resultIntent.putExtra("TO", toMillis)
            resultIntent.putExtra("FROM", fromMillis)
            // The target's onActivityResult is called directly with this dialog's own request
            // code, then the dialog closes.
            targetFragment!!.onActivityResult(
                targetRequestCode,
                Activity.RESULT_OK, resultIntent
            )
            dialog!!.dismiss()
        }
    }

    /**
     * Works in the device's default calendar and time zone. A tag with no branch, such as the
     * custom range, leaves fromMillis and toMillis as they were.
     */
    private fun applyDateRange(tag: String) {
        var c = Calendar.getInstance()

        when (tag) {
            resources.getString(R.string.menu_all) -> {
                // Both bounds are zero for the all option.
                fromMillis = 0
                toMillis = 0
            }
            resources.getString(R.string.menu_thismonth) -> {
                // From midnight on the 1st of this month to the current moment.
                c[Calendar.HOUR_OF_DAY] = 0
                c.clear(Calendar.MINUTE)
                c.clear(Calendar.SECOND)
                c.clear(Calendar.MILLISECOND)
                c[Calendar.DAY_OF_MONTH] = 1
                fromMillis = c.timeInMillis
                c = Calendar.getInstance()
                toMillis = c.timeInMillis
            }
            resources.getString(R.string.menu_thisyear) -> {
                // From midnight on 1 January of this year to now.
                c[Calendar.HOUR_OF_DAY] = 0
                c.clear(Calendar.MINUTE)
                c.clear(Calendar.SECOND)
                c.clear(Calendar.MILLISECOND)
                c[Calendar.DAY_OF_YEAR] = 1
                fromMillis = c.timeInMillis
                toMillis = Calendar.getInstance().timeInMillis
            }
            resources.getString(R.string.menu_today) -> {
                // Both bounds are the current instant, taken by two calls, so toMillis can be a
                // few milliseconds later.
                fromMillis = Calendar.getInstance().timeInMillis
                toMillis = Calendar.getInstance().timeInMillis
            }
            resources.getString(R.string.menu_lastmonth) -> {
                // From the 1st to the last day of the previous month, both at the current time of
                // day. Moving back from 31 March clamps to late February, and the day is then set
                // to 1 anyway.
                c.add(Calendar.MONTH, -1)
                c[Calendar.DAY_OF_MONTH] = 1
                fromMillis = c.timeInMillis
                c[Calendar.DAY_OF_MONTH] = c.getActualMaximum(Calendar.DATE)
                toMillis = c.timeInMillis
            }
            resources.getString(R.string.menu_lastyear) -> {
                // Goes back one year and to 1 January, keeping the current time of day, for the
                // start.
                c.add(Calendar.YEAR, -1)
                c[Calendar.MONTH] = 0
                c[Calendar.DAY_OF_MONTH] = 1
                fromMillis = c.timeInMillis
                c[Calendar.DAY_OF_MONTH] = c.getActualMaximum(Calendar.DAY_OF_YEAR)
                toMillis = c.timeInMillis
            }
            resources.getString(R.string.menu_thisweek) -> {
                // From midnight on the locale's first day of the current week to now.
                c[Calendar.HOUR_OF_DAY] = 0
                c.clear(Calendar.MINUTE)
                c.clear(Calendar.SECOND)
                c.clear(Calendar.MILLISECOND)
                c[Calendar.DAY_OF_WEEK] = c.firstDayOfWeek
                fromMillis = c.timeInMillis
                c = Calendar.getInstance()
                toMillis = c.timeInMillis
            }
            resources.getString(R.string.menu_thisquarter) -> {
                // Integer division maps a month to its quarter: for August (7), 7 / 3 * 3 = 6
                // gives 1 July, and 6 + 2 = 8 gives September, whose maximum is 30. The time of
                // day is left as it is now.
                val date = Date()
                c.time = date
                c[Calendar.DAY_OF_MONTH] = 1
                c[Calendar.MONTH] = c[Calendar.MONTH] / 3 * 3
                fromMillis = c.timeInMillis
                c.time = date
                c[Calendar.DAY_OF_MONTH] = 1
                c[Calendar.MONTH] = c[Calendar.MONTH] / 3 * 3 + 2
                c[Calendar.DAY_OF_MONTH] = c.getActualMaximum(Calendar.DATE)
                toMillis = c.timeInMillis
            }
            resources.getString(R.string.menu_lastquarter) -> {
                // The quarter before the current one. In the first quarter this is October to
                // December of the previous year.
                c[Calendar.DAY_OF_MONTH] = 1
                c[Calendar.MONTH] = c[Calendar.MONTH] / 3 * 3
                c.add(Calendar.MONTH, -1)
                Log.e("FixMonth", "December 31")
                // The day was set to 1 before moving back, so the month cannot spill over. The
                // previous quarter's last month then takes its own maximum.
                c[Calendar.DAY_OF_MONTH] = c.getActualMaximum(Calendar.DATE)
                toMillis = c.timeInMillis

                // Read after moving back, so when called in January the year is already the
                // previous one: 0 / 3 * 3 = 0, minus one month gives December of last year, with
                // an end of 31 December, and 11 / 3 * 3 = 9 gives a start of 1 October of that
                // year.
                val quarterYear = c[Calendar.YEAR]
                c[Calendar.DAY_OF_MONTH] = 1
                // Integer division gives the quarter's first month, so the start is its 1st in the same year.
                c[Calendar.MONTH] = c[Calendar.MONTH] / 3 * 3
                c[Calendar.YEAR] = quarterYear
                fromMillis = c.timeInMillis
            }
            resources.getString(R.string.menu_thisfinancialyear) -> {
                // The start and end dates are stored as yyyy-MM-dd strings looked up by the
                // option's tag; the database is opened for the lookup and closed right after it.
                val db = DatabaseHelper(requireActivity())
                db.openDatabase()
                fromMillis = AppUtils.getMillisFromDate(
                    db.getFinancialYearStartDate(resources.getString(R.string.menu_thisfinancialyear)),
                    "yyyy-MM-dd"
                )
                toMillis = AppUtils.getMillisFromDate(db.getFinancialYearEndDate(resources.getString(R.string.menu_thisfinancialyear)), "yyyy-MM-dd")
                db.closeDatabase()
            }
            resources.getString(R.string.menu_lastweek) -> {
                // Days since the start of this week. With Sunday (1) first and today Wednesday
                // (4), (4 - 1 + 7) % 7 = 3, and 3 + 7 = 10 days back lands on last week's Sunday.
                // Adding 6 gives its Saturday. The current time of day is kept.
                var diff = (c[Calendar.DAY_OF_WEEK] - c.firstDayOfWeek + 7) % 7
                diff += 7
                c.add(Calendar.DAY_OF_MONTH, -diff)
                fromMillis = c.timeInMillis
                c.add(Calendar.DAY_OF_MONTH, 6)
                toMillis = c.timeInMillis
            }
            resources.getString(R.string.menu_pastsizmonths) -> {
                // The six whole months before the current one. In August, minus six gives 1
                // February, plus five gives July, and its maximum gives 31 July, both at the
                // current time of day.
                c.add(Calendar.MONTH, -6)
                c[Calendar.DAY_OF_MONTH] = 1
                fromMillis = c.timeInMillis
                c.add(Calendar.MONTH, 6 - 1)
                c[Calendar.DAY_OF_MONTH] = c.getActualMaximum(Calendar.DATE)
                toMillis = c.timeInMillis
            }
            resources.getString(R.string.menu_lastfinancialyear) -> {
                // Same lookup as this financial year, keyed by the last-financial-year tag.
                val db = DatabaseHelper(requireActivity())
                db.openDatabase()
                fromMillis = AppUtils.getMillisFromDate(
                    db.getFinancialYearStartDate(resources.getString(R.string.menu_lastfinancialyear)),
                    "yyyy-MM-dd"
                )
                toMillis = AppUtils.getMillisFromDate(db.getFinancialYearEndDate(resources.getString(R.string.menu_lastfinancialyear)), "yyyy-MM-dd")
                db.closeDatabase()
            }
        }
    }

    /**
     * Handles only a successful result with request code 123 from the picker; anything else is
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    123 -> {
                        // Skipped when the fragment is no longer attached, because the code below
                        // needs its resources and its dialog.
                        if (isAdded) {
                            // Missing extras fall back to the current time. The range is forwarded
                            // with the custom-range tag, so the receiver sees it as a custom
                            // selection.
                            fromMillis = data!!.getLongExtra("FROM", Calendar.getInstance().timeInMillis)
                            toMillis = data.getLongExtra("TO", Calendar.getInstance().timeInMillis)
                            val resultIntent = Intent()
                            resultIntent.putExtra("dateFilter", resources.getString(R.string.menu_daterange))
                            resultIntent.putExtra("TO", toMillis)
                            resultIntent.putExtra("FROM", fromMillis)
                            targetFragment!!.onActivityResult(
                                targetRequestCode,
                                Activity.RESULT_OK, resultIntent
                            )
                            dialog!!.dismiss()
                        }
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Dismisses and shows the dialog again under the same tag so that it is set up again for
        // the new configuration, including the orientation-dependent bottom view.
        dismiss()
        show(requireFragmentManager(), tag)
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The size is taken from the screen's pixel metrics.
        val container = RelativeLayout(activity)
        val displaymetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displaymetrics)

        val mScreenWidth = displaymetrics.widthPixels
        val mScreenHeight = displaymetrics.heightPixels

        val view = ViewGroup.LayoutParams(mScreenWidth, mScreenHeight)
        container.layoutParams = view

        // Shrink the layout to four fifths of the screen width and five sixths of its height
        val rlparams = container.layoutParams
        // Evaluated left to right in integer arithmetic: a 1080 by 1920 screen gives 1080 - 216 =
        // 864 wide and 1920 - 320 = 1600 high.
        rlparams.width = mScreenWidth - mScreenWidth * 1 / 5
        rlparams.height = mScreenHeight - mScreenHeight * 1 / 6

        // assign sized with layout params to RelativeLayout
        container.layoutParams = ViewGroup.LayoutParams(rlparams.width, rlparams.height)

        myDialog = Dialog(requireContext())
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(container)
        // Back presses and outside touches do not close the dialog, so it ends only through the
        // Cancel text, a preset selection or a returned custom range.
        myDialog.setCancelable(false)
        myDialog.setCanceledOnTouchOutside(false)

        // set transparent background for dialog to show our custom background layer on the screen as we want
        myDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // set window size with layout params
        myDialog.window!!.setLayout(rlparams.width, rlparams.height)

        myDialog.window!!.setLayout(rlparams.width, rlparams.height)

        // set the window animation
        myDialog.window!!.attributes.windowAnimations = R.style.DialogFragmentAnimation

        return myDialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is kept in a field because setupViews and the listeners reach every view
        // through it.
        binding = DateFilterDialogBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after onCreateView, when the binding is ready for setupViews.
        setupViews()
    }
}
