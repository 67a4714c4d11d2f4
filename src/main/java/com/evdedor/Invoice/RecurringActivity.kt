/*
 * Lets the user pick an end date and a repeat interval for a recurring entry and returns them to
 * the caller. init reads the current values from the intent and moves the end date forward to the
 * entry date if it is earlier. It then sets up a DatePicker whose minimum is the entry date and
 * fills the interval spinner with labels from shared preferences. Spinner picks update the
 * interval fields through onItemSelected, and date picks update recurringEndDate through the
 * picker callback. The done action sends the end date, interval parts and position back with
 * RESULT_OK, while the up button finishes without setting a result.
 */
package com.evdedor.Invoice

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import app.detail.AppUtils
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class RecurringActivity : StatusBarActivity(), AdapterView.OnItemSelectedListener {

    private lateinit var sharedPreferences: SharedPreferences

    /**
     * End date in epoch milliseconds; it is what the done action returns.
     */
    private var recurringEndDate: Long = 0
    /**
     * Defaults of "1" and "Day" are kept when the intent carries no interval extras.
     */
    private var recurringIntervalInDay = "1"
    private var recurringIntervalInString = "Day"
    /**
     * Despite their names, these three hold the day, month and year of recurringEndDate as text,
     * and they seed the DatePicker.
     */
    private var entryDay = ""
    private var entryMonth = ""
    private var entryYear = ""
    private var entryDate: Long = 0
    /**
     * Index into intervalList; it is returned to the caller as "position".
     */
    private var selectedPosition = 0
    private var isRecurring: Boolean = false
    lateinit var arrayAdapter: ArrayAdapter<String?>

    private var actionBar: ActionBar? = null

    /**
     * Canonical interval names. The spinner shows localized labels, but positions index this list,
     * so intervalLabels must keep the same order.
     */
    private val intervalList = listOf("Daily", "Weekly", "Fortnightly", "Monthly", "BiMonthly",
        "Quarterly", "6 Months", "Annually", "2 Years")
    lateinit var spinnerRecurring: Spinner
    lateinit var linearRecurringInterval: LinearLayout
    lateinit var datePickerRecurring: DatePicker
    lateinit var textViewHeaderEndDate: TextView
    lateinit var textViewEndDate: EditText
    lateinit var textViewHeaderInterval: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppUtils.shouldApplyWindowSettings(this)) {
            AppUtils.applyWindowSettings(this)
        }
        setContentView(R.layout.activity_recurring)
        init()
    }

    private fun init() {
        actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        sharedPreferences = getSharedPreferences("MI_Pref", MODE_PRIVATE)
        actionBar!!.title = sharedPreferences.getString("RecurringKey", "Recurring") + " " + sharedPreferences.getString("OptionalKey", "Optional")
        if(intent!=null){
            val calender = Calendar.getInstance()
            // Both dates default to the current time when the extras are missing.
            recurringEndDate = intent.getLongExtra("recurringEndDate", calender.timeInMillis)
            if (intent.getStringExtra("recurringIntervalInDay") != null)
                recurringIntervalInDay =
                    intent.getStringExtra("recurringIntervalInDay").toString()
            if (intent.getStringExtra("recurringIntervalInString") != null)
                recurringIntervalInString =
                    intent.getStringExtra("recurringIntervalInString").toString()
            entryDate = intent.getLongExtra("entryDate", calender.timeInMillis)
            isRecurring = intent.getBooleanExtra("isRecurring", false)
        }

        textViewHeaderEndDate = findViewById<TextView>(R.id.textViewHeaderEndDate)
        textViewEndDate = findViewById<EditText>(R.id.textViewEndDate)
        textViewHeaderInterval = findViewById<TextView>(R.id.textViewHeaderInterval)
        spinnerRecurring = findViewById<Spinner>(R.id.spinnerRecurring)
        datePickerRecurring = findViewById<DatePicker>(R.id.datePickerRecurring)
        linearRecurringInterval = findViewById<LinearLayout>(R.id.linearRecurringInterval)

        spinnerRecurring.onItemSelectedListener = this

        textViewHeaderEndDate.text = sharedPreferences.getString("EndDateLable", "End Date")
        textViewHeaderInterval.text = sharedPreferences.getString("RecuriingIntervalLavle", "Interval")

        // An entry that is already recurring gets its interval locked and dimmed to 0.7 alpha; the
        // end date stays editable.
        if(isRecurring){
            spinnerRecurring.isEnabled = false
            linearRecurringInterval.alpha = 0.7f
        }

        // From Android Q, force dark is turned off for the spinner, and in dark mode its
        // background is tinted white by hand instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            spinnerRecurring.isForceDarkAllowed = false
            if (AppUtils.isDarkMode(this)) {
                spinnerRecurring.background.setColorFilter(ContextCompat.getColor(this,
                    R.color.white), PorterDuff.Mode.SRC_ATOP)
            }
        }

        val sdf = SimpleDateFormat("dd/MM/yyyy")
        val c = Calendar.getInstance()
        // Example: an end date one day before the entry date becomes equal to the entry date, so
        // the picker never starts below its minimum.
        if (recurringEndDate < entryDate) recurringEndDate = entryDate
        c.timeInMillis = recurringEndDate
        try {
            // The format-then-parse round trip drops the time of day, so only the calendar date
            // feeds the day, month and year strings.
            val mDate = sdf.parse(sdf.format(c.time))
            val dayOfTheWeek = SimpleDateFormat("dd")
            val monthOfTheYear = SimpleDateFormat("MM")
            val yearOfTheyear = SimpleDateFormat("yyyy")
            entryDay = dayOfTheWeek.format(mDate)
            entryMonth = monthOfTheYear.format(mDate)
            entryYear = yearOfTheyear.format(mDate)

            textViewEndDate.setText(AppUtils.formatDate(recurringEndDate, 2, 1, 0, false, thirdConfig, secondConfig))
            c.timeInMillis = entryDate
            // The minimum date is the entry date, so the user cannot pick an end date before it.
            datePickerRecurring.minDate = c.time.time
            // DatePicker months are zero-based, so "03" becomes 2. The callback passes the
            // zero-based month straight to convertDatetoMilliSecond.
            datePickerRecurring.init(entryYear.toInt(), entryMonth.toInt() - 1, entryDay.toInt()) { _, setYear, setMonth, setDay ->
                val timeStamp = AppUtils.convertDatetoMilliSecond(setYear, setMonth, setDay)
                recurringEndDate = timeStamp.toLong()
                textViewEndDate.setText(AppUtils.formatDate(recurringEndDate, 2, 1, 0, false, thirdConfig, secondConfig))
            }

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Labels must follow intervalList order, because spinner positions index that list.
        val intervalLabels = ArrayList<String?>()
        intervalLabels.add(sharedPreferences.getString("DailyKey", intervalList[0]))
        intervalLabels.add(sharedPreferences.getString("WeeklyKey", intervalList[1]))
        intervalLabels.add(sharedPreferences.getString("FortnightlyKey", intervalList[2]))
        intervalLabels.add(sharedPreferences.getString("MonthlyKey", intervalList[3]))
        intervalLabels.add(sharedPreferences.getString("BiMonthlyKey", intervalList[4]))
        intervalLabels.add(sharedPreferences.getString("QuarterlyKey", intervalList[5]))
        intervalLabels.add(sharedPreferences.getString("M6MonthsKey", intervalList[6]))
        intervalLabels.add(sharedPreferences.getString("AnnuallyKey", intervalList[7]))
        intervalLabels.add(sharedPreferences.getString("Y2YearKey", intervalList[8]))
        // White text in dark mode applies only to the closed spinner view; the dropdown rows use
        // the stock layout.
        arrayAdapter = object :
            ArrayAdapter<String?>(this, R.layout.recurring_interval_spinner_items, intervalLabels) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = super.getView(position, convertView, parent)
                if (AppUtils.isDarkMode(this@RecurringActivity)) {
                    (item as TextView).setTextColor(Color.WHITE)
                }
                return item
            }
        }
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerRecurring.adapter = arrayAdapter

        // Matching is case-insensitive against the canonical names. If none matches,
        // selectedPosition keeps its value, 0 (Daily) on a fresh activity.
        val selectedIntervalValue = AppUtils.getIntervalName(recurringIntervalInString,recurringIntervalInDay)
        for (item in intervalList.indices) {
            if (selectedIntervalValue.equals(intervalList[item], true)) {
                selectedPosition = item
            }
        }
        spinnerRecurring.setSelection(selectedPosition)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu!!)
        menu.findItem(R.id.action_done).isVisible = true
        // In the light theme the done icon is tinted black and the up arrow is replaced.
        if (sharedPreferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor) {
            val color: ColorStateList = AppCompatResources.getColorStateList(this, R.color.black)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), color)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

            R.id.action_done -> {
                // Returns the interval both as day-count and unit strings and as a spinner
                // position, so the caller can use either form.
                val resultIntent = Intent()
                resultIntent.putExtra("recurringEndDate", recurringEndDate)
                resultIntent.putExtra(
                    "recurringIntervalInDay",
                    recurringIntervalInDay
                )
                resultIntent.putExtra(
                    "recurringIntervalInString",
                    recurringIntervalInString
                )
                resultIntent.putExtra("position", selectedPosition)
                setResult(RESULT_OK, resultIntent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The position is mapped through intervalList, not the displayed label, so a localized label
     * still yields the canonical parts. The first part becomes the day count and the second the
     * unit; an empty result leaves both fields unchanged.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selectedPosition = position

        val intervalParts = AppUtils.getIntervalParts(intervalList[position])
        if (intervalParts.size > 0) {
            recurringIntervalInDay = intervalParts[0]
            recurringIntervalInString = intervalParts[1]
        }
    }

    /**
     * Nothing selected keeps the last chosen interval.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
