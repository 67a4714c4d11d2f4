/*
 * Builds a payment report from stored payment records and shows it in a WebView that loads a
 * bundled HTML page. There are two variants: received payments, and payments made when reportType
 * is 2. The report can be exported as CSV or handed on as PDF data. onViewCreated reads the flag
 * argument, then setupViews configures the WebView and filter chips, loads the people and payment
 * lists and starts ReportLoadTask. That task's background step, buildReportData, fills
 * reportParams, reportValues, timestamps and fetchedPayments, and the export paths later read
 * those same fields. Filter choices live in preferences under prefKey(activity, prefix + suffix)
 * keys; the filter and date dialogs return through onActivityResult, which rewrites those keys and
 * starts a new load, as does an UPDATE_DATA broadcast received between onResume and onPause.
 */
package app.dashboard

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.FilterAdapter
import constants.AppConstants
import app.config.AppConstants2
import constants.AppConstants as Constants
import database.DatabaseHelper2
import app.databinding.ReportFragmentBinding
import app.detail.AppUtils
import app.detail.AppUtils.exportDirectory
import app.detail.AppUtils.formatCurrency
import app.detail.AppUtils.formatDateRange
import app.detail.AppUtils.formatMillisPattern
import app.detail.AppUtils.getDataFromMillis
import app.detail.AppUtils.getItemType
import app.detail.AppUtils.isCompactMode
import app.detail.AppUtils.isTablet
import app.detail.AppUtils.parseBoolean
import app.detail.AppUtils.parseDateToMillis
import app.detail.AppUtils.parseLocaleNumber
import app.detail.AppUtils.prefKey
import app.detail.AppUtils.showProgress
import app.detail.AppUtils.splitCurrencyPair
import app.detail.ParcelablePeopleDetail
import app.detail.PaymentDetail
import app.detail.PaymentDetailLoader
import app.detail.PeopleDetailStore
import app.document.BaseAsyncTask
import app.document.JsonUtils
import app.document.CsvWriter
import app.dashboard.PaymentReportConsoleLogClient as ConsoleLogClient
import app.dashboard.PaymentReportThemeScriptClient as ThemeScriptClient
import app.dashboard.PaymentReportEmptyCallback as EmptyCallback
import androidx.appcompat.content.res.AppCompatResources as ContextColors
import app.datefilter.DateFilterDialog as DateFilterDialogFragment
import app.sidemenu.FilterDialogFragment
import app.summary.InvoiceTotalsCalculator
import app.template.settings.ScannerFragment
import com.google.gson.Gson
import com.evdedor.Activity.TabletActivity
import com.evdedor.Models.FilterMenuModel
import com.evdedor.Models.KeyValueData
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TreeMap

class PaymentReportFragment : ScannerFragment() {

    companion object {
        /**
         * Puts three values into the arguments bundle; within this class only "flag" is read back,
         * in onViewCreated, where it becomes reportType (2 selects the payments-made variant).
         */
        fun newInstance(someInt: Int, someTitle: String?, flag: Int): PaymentReportFragment {
            val fragment = PaymentReportFragment()
            val args = Bundle()
            args.putInt("someInt", someInt)
            args.putString("someTitle", someTitle)
            args.putInt("flag", flag)
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var myJavaScriptInterface: JsBridge
    /**
     * Filled only from page script through JsBridge.onButtonClick, as the comma-split parts of the
     * string the page sends.
     */
    lateinit var selectedItems: Array<String>
    lateinit var binding: ReportFragmentBinding
    /**
     * Written by buildReportData on the background thread and read in ReportLoadTask.onPostExecute
     * to choose between showing the WebView and showing the no-record layout.
     */
    var hasData = false
    /**
     * Elapsed-realtime value of the last accepted chip tap; onItemSelected ignores taps that come
     * less than 1000 ms after it.
     */
    var lastClickTime: Long = 0
    /**
     * Start and end of a custom date range in epoch milliseconds; 0 means no range is set, which
     * is also what clearing the date chip writes back.
     */
    var fromDate: Long = 0
    var toDate: Long = 0
    /**
     * Set to "paymentReport" in setupViews; every filter preference key is built as
     * prefKey(activity, prefix + suffix), so it must be set before any load or filter dialog reads
     * those keys.
     */
    var prefix = ""
    private var showCurrencySymbol = true
    private var showCurrencyCode = true
    /**
     * dateFilterLabel is the text shown on the date chip and in the export dialog, while
     * dateFilter is the value saved under the Date preference key and passed to the date dialog.
     */
    var dateFilterLabel = ""
    var dateFilter = ""
    /**
     * The whole data set handed to the report page and to ExportTask; buildReportData replaces it
     * on each load, and buildPdfData later adds "pdf_data" to the same map.
     */
    var reportParams = HashMap<String, Any>()
    /**
     * Loaded by loadFilterOptions; buildReportData and buildPdfData look up each payment's tax id
     * here by pk, and loadFilterSelections sets the selected flags before the filter dialog opens.
     */
    lateinit var allParcelablePeopleDetail: ArrayList<ParcelablePeopleDetail>
    lateinit var allParcelablePaymentDetails: ArrayList<PaymentDetail>
    var filterMenuItems = ArrayList<FilterMenuModel>()
    /**
     * One map per payment row from the latest load; exportCsv reads it, and handleExportOption
     * starts the PDF path only when it is not empty.
     */
    private var reportValues = ArrayList<MutableMap<String, Any>>()
    /**
     * Payment dates in milliseconds, with 0 for a payment with no date; used for the report date
     * range and for buildEntryDateRange.
     */
    private var timestamps = ArrayList<Long>()
    /**
     * Payments returned by the latest filtered query; buildPdfData regroups these, so a PDF always
     * matches the last loaded report.
     */
    private var fetchedPayments = ArrayList<PaymentDetail>()
    /**
     * Only assigned in onCreateOptionsMenu, which runs on phones only, so every use goes through
     * menuInitialized first.
     */
    lateinit var menu: Menu
    lateinit var filterAdapter: FilterAdapter
    lateinit var tvHeader: TextView
    var reportType = 0

    /**
     * Reloads the report when an UPDATE_DATA broadcast arrives; the guard skips the reload once
     * the fragment is no longer attached.
     */
    private val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (activity == null || !isAdded) return
            ReportLoadTask().execute()
        }
    }

    /**
     * Turns a filter name, as returned by the date dialog, into the resource string that is saved
     * as the date filter. Each branch compares against a preference text whose default is the
     * English name, and the first equal branch wins; an unmatched name falls back to menu_all.
     * Example: with default preferences, "This Week" matches the second branch and yields
     * R.string.menu_thisweek.
     */
    private fun resolveDateFilterText(filter: String): String = when (filter) {
        preferences.getString("TodayKey", "Today") -> resources.getString(R.string.menu_today)
        preferences.getString("FilterThisWeek", "This Week") -> resources.getString(R.string.menu_thisweek)
        preferences.getString("FilterLastWeekKey", "Last Week") -> resources.getString(R.string.menu_lastweek)
        preferences.getString("FilterThisMonth", "This Month") -> resources.getString(R.string.menu_thismonth)
        preferences.getString("FilterLastMonthKey", "Last Month") -> resources.getString(R.string.menu_lastmonth)
        preferences.getString("FilterThisQuarter", "This Quarter") -> resources.getString(R.string.menu_thisquarter)
        preferences.getString("FilterLastQuarter", "Last Quarter") -> resources.getString(R.string.menu_lastquarter)
        preferences.getString("FilterPastMonths", "Past 6 Months") -> resources.getString(R.string.menu_pastsizmonths)
        preferences.getString("FilterYear", "This Year") -> resources.getString(R.string.menu_thisyear)
        preferences.getString("FilterLastYearKey", "Last Year") -> resources.getString(R.string.menu_lastyear)
        preferences.getString("FilterFinancialYear", "This Financial Year") -> resources.getString(R.string.menu_thisfinancialyear)
        preferences.getString("FilterLastFinancialYearKey", "Last Financial Year") -> resources.getString(R.string.menu_lastfinancialyear)
        preferences.getString("AllKey", "All") -> resources.getString(R.string.menu_all)
        preferences.getString("FilterDateRange", "Custom") -> resources.getString(R.string.menu_daterange)
        else -> resources.getString(R.string.menu_all)
    }

    /**
     * Reverse of resolveDateFilterText: maps a saved resource string back to the display text from
     * preferences, defaulting to the "All" text when nothing matches. Example: the menu_thismonth
     * string yields the FilterThisMonth preference, "This Month" by default.
     */
    private fun localizeDateFilter(filter: String): String = when (filter) {
        resources.getString(R.string.menu_today) -> preferences.getString("TodayKey", "Today")
        resources.getString(R.string.menu_thisweek) -> preferences.getString("FilterThisWeek", "This Week")
        resources.getString(R.string.menu_lastweek) -> preferences.getString("FilterLastWeekKey", "Last Week")
        resources.getString(R.string.menu_thismonth) -> preferences.getString("FilterThisMonth", "This Month")
        resources.getString(R.string.menu_lastmonth) -> preferences.getString("FilterLastMonthKey", "Last Month")
        resources.getString(R.string.menu_thisquarter) -> preferences.getString("FilterThisQuarter", "This Quarter")
        resources.getString(R.string.menu_lastquarter) -> preferences.getString("FilterLastQuarter", "Last Quarter")
        resources.getString(R.string.menu_pastsizmonths) -> preferences.getString("FilterPastMonths", "Past 6 Months")
        resources.getString(R.string.menu_thisyear) -> preferences.getString("FilterYear", "This Year")
        resources.getString(R.string.menu_lastyear) -> preferences.getString("FilterLastYearKey", "Last Year")
        resources.getString(R.string.menu_thisfinancialyear) -> preferences.getString("FilterFinancialYear", "This Financial Year")
        resources.getString(R.string.menu_lastfinancialyear) -> preferences.getString("FilterLastFinancialYearKey", "Last Financial Year")
        resources.getString(R.string.menu_all) -> preferences.getString("AllKey", "All")
        resources.getString(R.string.menu_daterange) -> preferences.getString("FilterDateRange", "Custom")
        else -> preferences.getString("AllKey", "All")
    }!!

    /**
     * Runs on the background thread of ReportLoadTask and rebuilds reportParams from scratch. The
     * fixed header values come first, then the currency display flags from DatabaseHelper2, then
     * the column settings and labels, and then one row per filtered payment with per-currency tax
     * and amount totals. Last comes the date range spanned by the rows.
     */
    private fun buildReportData() {
        reportParams = HashMap()
        reportParams["report_type"] = 15
        reportParams["report_title"] = if (reportType == 2)
            preferences.getString("PaymentMadeTitleKey", "Payment Made")!!
        else
            preferences.getString("PaymentReportKey", "Payment Report")!!
        // Both digit limits come from firstValue, so the page shows the same number of decimal
        // digits as both the minimum and the maximum.
        reportParams["mindecimaldigit"] = firstValue
        reportParams["maxdecimaldigit"] = firstValue
        // Joins the same two values used below as Locale(thirdValue, secondValue), language then
        // country; with "en" and "US" this gives "en-US".
        reportParams["lang_local2"] = "$thirdValue-$secondValue"
        reportParams["total_key"] = preferences.getString("TotalKey", "Total")!!

        // This runs off the main thread and the fragment can detach meanwhile; when it has, the
        // database step is skipped, so reportParams lacks these keys and the two currency fields
        // keep their previous values.
        if (activity != null && isAdded) {
            val db = DatabaseHelper2(requireActivity())
            db.open()
            // allow_minus_value falls back to "0" when the key is absent, whereas the two currency
            // switches are read directly and passed through parseBoolean, then stored as "1" or
            // "0".
            if (db.keyExists(0, 2, "allow_minus_value"))
                reportParams["allow_minus_value"] = db.getValue(0, 2, "allow_minus_value").toString()
            else
                reportParams["allow_minus_value"] = "0"
            showCurrencySymbol = parseBoolean(db.getValue(0, 2, "Show_Currency_Symbol"))
            reportParams["Show_Currency_Symbol"] = if (showCurrencySymbol) "1" else "0"
            showCurrencyCode = parseBoolean(db.getValue(0, 2, "Show_Currency_Code"))
            reportParams["Show_Currency_Code"] = if (showCurrencyCode) "1" else "0"
            db.close()
        }

        // Marks each column key the page should show; the payments-made variant leaves out
        // "salesreceiptid" and "tax id". Some values are the string "1" and others the integer 1,
        // and they are sent exactly as written.
        val settings = HashMap<String, Any>()
        if (reportType == 2) {
            settings["paymentid"] = "1"
            settings["invoiceid"] = "1"
            settings["customer"] = "1"
            settings["company"] = 1
            settings["first name"] = 1
            settings["last name"] = 1
            settings["date"] = "1"
            settings["paymenttype"] = "1"
            settings["note"] = "1"
            settings["tax"] = "1"
            settings["total"] = "1"
        } else {
            settings["paymentid"] = "1"
            settings["invoiceid"] = "1"
            settings["salesreceiptid"] = "1"
            settings["customer"] = "1"
            settings["tax id"] = 1
            settings["company"] = 1
            settings["first name"] = 1
            settings["last name"] = 1
            settings["date"] = "1"
            settings["paymenttype"] = "1"
            settings["note"] = "1"
            settings["tax"] = "1"
            settings["total"] = "1"
        }
        reportParams["settings"] = settings

        // One TreeMap per column, so each label's keys come out in alphabetical order when
        // serialized.
        val labels = ArrayList<TreeMap<String, Any>>()

        // The label list, key list and four flag arrays are parallel, indexed together by the loop
        // below; they hold 12 entries in the payments-made branch and 13 in the other. A new
        // column must be added at the same index in every one of them, or the loop throws
        // IndexOutOfBoundsException.
        val headerLabels: ArrayList<String?>; val headerKeys: List<String>
        val isTotalFlags: BooleanArray; val isCurrencyFlags: BooleanArray; val isCurrencyTotalFlags: BooleanArray
        val isFilterFlags: BooleanArray

        // Inside this branch reportType is 2, so each inline reportType check in the list takes
        // its first arm; in the else branch the same checks take their second arm.
        if (reportType == 2) {
            headerLabels = arrayListOf(
                if (reportType == 2) preferences.getString("PaymentMadeNoTItleKey", "Payment Made #")!! else preferences.getString("PaymentNumberKey", "Payment #"),
                if (reportType == 2) preferences.getString("BillNoTitlekey", "Bill #") else preferences.getString("InvoiceKey", "Invoice #"),
                if (reportType == 2) preferences.getString("VendorKey", "Vendor") else preferences.getString("CustomerKey", "Customer"),
                preferences.getString("VatNoKey", "Tax ID"),
                preferences.getString("EnterCompanyKey", "Company"),
                preferences.getString("EnterFirstNameKey", "First Name"),
                preferences.getString("EnterLastNameKey", "Last Name"),
                preferences.getString("DateKey", "Date"),
                preferences.getString("PaymentTypeKey", "Payment Type"),
                preferences.getString("NotesKey", "Notes"),
                preferences.getString("TaxKey", "Tax"),
                preferences.getString("AmountKey", "Amount")
            )
            headerKeys = listOf("paymentid", "invoiceid", "customer", "tax id", "company", "first name", "last name", "date", "paymenttype", "note", "tax", "total")
            isFilterFlags = booleanArrayOf(true, true, true, true, true, true, true, true, true, true, true, true)
            // Only the last two columns, tax and total, are flagged as currency values, as summed
            // totals and as currency totals.
            isCurrencyFlags = booleanArrayOf(false, false, false, false, false, false, false, false, false, false, true, true)
            isTotalFlags = booleanArrayOf(false, false, false, false, false, false, false, false, false, false, true, true)
            isCurrencyTotalFlags = booleanArrayOf(false, false, false, false, false, false, false, false, false, false, true, true)
        } else {
            headerLabels = arrayListOf(
                if (reportType == 2) preferences.getString("PaymentMadeNoTItleKey", "Payment Made #")!! else preferences.getString("PaymentNumberKey", "Payment #"),
                if (reportType == 2) preferences.getString("BillNoTitlekey", "Bill #") else preferences.getString("InvoiceKey", "Invoice #"),
                preferences.getString("SalesReceiptKeyIDKey", "Sales Receipt #"),
                if (reportType == 2) preferences.getString("VendorKey", "Vendor") else preferences.getString("CustomerKey", "Customer"),
                preferences.getString("VatNoKey", "Tax ID"),
                preferences.getString("EnterCompanyKey", "Company"),
                preferences.getString("EnterFirstNameKey", "First Name"),
                preferences.getString("EnterLastNameKey", "Last Name"),
                preferences.getString("DateKey", "Date"),
                preferences.getString("PaymentTypeKey", "Payment Type"),
                preferences.getString("NotesKey", "Notes"),
                preferences.getString("TaxKey", "Tax"),
                preferences.getString("AmountKey", "Amount")
            )
            headerKeys = listOf("paymentid", "invoiceid", "salesreceiptid", "customer", "tax id", "company", "first name", "last name", "date", "paymenttype", "note", "tax", "total")
            isFilterFlags = booleanArrayOf(true, true, true, true, true, true, true, true, true, true, true, true, true)
            isCurrencyFlags = booleanArrayOf(false, false, false, false, false, false, false, false, false, false, false, true, true)
            isTotalFlags = booleanArrayOf(false, false, false, false, false, false, false, false, false, false, false, true, true)
            isCurrencyTotalFlags = booleanArrayOf(false, false, false, false, false, false, false, false, false, false, false, true, true)
        }

        // Example: at index 0 of the received-payments branch, with default preferences, the entry
        // becomes text "Payment #", key "paymentid", isfilter true, and istotal, hascurrency and
        // hascurrencytotal all false.
        for (i in headerLabels.indices) {
            val entry = TreeMap<String, Any>()
            entry["text"] = headerLabels[i]!!
            entry["isfilter"] = isFilterFlags[i]
            entry["istotal"] = isTotalFlags[i]
            entry["key"] = headerKeys[i]
            entry["hascurrency"] = isCurrencyFlags[i]
            entry["hascurrencytotal"] = isCurrencyTotalFlags[i]
            labels.add(entry)
        }
        reportParams["label"] = labels
        // Reset on every load so rows and dates from an earlier load never mix with the new ones.
        reportValues = ArrayList()
        timestamps = ArrayList()

        if (activity != null && isAdded) {
            // Queries with the saved filters: the date filter defaulting to "ALL", the selected
            // people and payment types, the to and from dates saved as dd-MM-yyyy, and ordering by
            // "number" ascending. The people key is built with AppUtils.appContext, while the
            // other keys use activity.
            val payments = PaymentDetailLoader().getGroupedDetails(
                requireActivity(), "number", Constants.ORDERBY_ASC,
                preferences.getString(prefKey(activity, "${prefix}Date"), "ALL"),
                preferences.getString(prefKey(AppUtils.appContext, "${prefix}People"), ""),
                preferences.getString(prefKey(activity, "${prefix}PaymentType"), ""),
                "",
                preferences.getString(prefKey(activity, "${prefix}ToDate"), ""),
                preferences.getString(prefKey(activity, "${prefix}FromDate"), ""),
                if (reportType == 2) 19 else 111
            )
            fetchedPayments = payments

            // reportParams was replaced at the top of this method, so an empty result leaves it
            // without "value" and "total" and only hasData changes.
            if (fetchedPayments.size > 0) {
                hasData = true
                val taxRows = ArrayList<MutableMap<String, Any>>()
                val totalRows = ArrayList<MutableMap<String, Any>>()
                for (payment in fetchedPayments) {
                    // Finds the person record for this payment by pk; matchingPeople[0] below
                    // expects at least one match, otherwise it throws IndexOutOfBoundsException on
                    // the background thread.
                    val matchingPeople = allParcelablePeopleDetail.filter { it.pk == payment.peopleKey }
                    val entry = TreeMap<String, Any>()
                    // The pair is read as symbol at index 0 and code at index 1, here and wherever
                    // splitCurrencyPair is used in this class.
                    val currencyParts = splitCurrencyPair(payment.currencyLocale)
                    if (activity != null && isAdded) {
                        val locale = Locale(thirdValue, secondValue)
                        // Payment type "1" selects 14 and "3" selects 17 for the calculator, and
                        // any other value selects 1; type "1" also decides below which id column
                        // receives the invoice number.
                        val type = when (payment.type) {
                            "1" -> 14
                            "3" -> 17
                            else -> 1
                        }
                        // The row's tax is the sum of every taxList total the calculator computes
                        // for the document named by taxNumber (an empty string when that is null),
                        // and it is then parsed back through the report locale.
                        val taxTotal = InvoiceTotalsCalculator(requireActivity(), type, payment.taxNumber ?: "", thirdValue, secondValue, firstValue)
                            .computeTotals().taxList.sumOf { it.total }
                        val taxAmount = parseLocaleNumber(locale, taxTotal.toString())
                        val totalAmount = parseLocaleNumber(Locale(thirdValue, secondValue), payment.amount)
                        // A payment with no date records 0, which then sorts as the earliest entry
                        // of the date range.
                        timestamps.add(payment.date?.toLong() ?: 0L)
                        // Stored as "yyyy-MM-dd HH:mm:ss"; exportCsv keeps only the part before
                        // the first space, the date.
                        entry["date"] = getDataFromMillis(payment.date, "yyyy-MM-dd HH:mm:ss")
                        entry["customer"] = payment.customerName ?: ""
                        // Tax id and vat_no both come from the person's extra1, and company
                        // repeats the customer name below.
                        entry["tax id"] = matchingPeople[0].extra1.toString()
                        entry["vat_no"] = matchingPeople[0].extra1.toString()
                        entry["company"] = payment.customerName ?: ""
                        entry["first name"] = payment.firstName ?: ""
                        entry["last name"] = payment.lastName ?: ""
                        entry["paymentid"] = payment.paymentNumber ?: ""
                        // For type "1" the invoice number goes into the sales receipt column and
                        // the invoice column stays blank, otherwise the reverse, so exactly one of
                        // the two columns holds the number.
                        if (payment.type == "1") {
                            entry["salesreceiptid"] = payment.invoiceNumber ?: ""
                            entry["invoiceid"] = ""
                        } else {
                            entry["salesreceiptid"] = ""
                            entry["invoiceid"] = payment.invoiceNumber ?: ""
                        }
                        entry["paymenttype"] = getItemType(payment.paymentType)
                        entry["note"] = payment.note ?: ""
                        entry["currencylocale"] = payment.currencyLocale ?: ""
                        entry["symbol"] = currencyParts[0]
                        entry["code"] = currencyParts[1]
                        entry["total"] = totalAmount
                        entry["tax"] = taxAmount
                        // taxRows holds the tax and totalRows the total of each row, both tagged
                        // with its currency so they can be grouped below.
                        taxRows.add(TreeMap<String, Any>().also {
                            it["symbol"] = currencyParts[0]
                            it["code"] = currencyParts[1]
                            it["currencylocale"] = payment.currencyLocale ?: ""
                            it["amount"] = taxAmount
                        })
                        totalRows.add(TreeMap<String, Any>().also {
                            it["symbol"] = currencyParts[0]
                            it["code"] = currencyParts[1]
                            it["currencylocale"] = payment.currencyLocale ?: ""
                            it["amount"] = totalAmount
                        })
                        reportValues.add(entry)
                    }
                }
                // Sum of amounts per currency locale
                val taxSumGroups = taxRows.groupBy({ it["currencylocale"] }, { it["amount"] }).mapValues { it.value.map { "%s".format(it).toDouble() }.sum() }
                // Groups the collected totals by currency locale and sums them; each amount's
                // string form is parsed as a Double. Groups keep the order in which each currency
                // first appears. Example: amounts 10.5 and 4.5 under locale A and 3 under locale B
                // give A to 15.0 and B to 3.0.
                val totalSumGroups = totalRows.groupBy({ it["currencylocale"] }, { it["amount"] }).mapValues { it.value.map { "%s".format(it).toDouble() }.sum() }
                val taxEntries = ArrayList<MutableMap<String, Any?>>()
                val totalEntries = ArrayList<MutableMap<String, Any?>>()
                // Each currency group becomes one entry whose symbol and code are split again from
                // the group key, with the summed amount.
                if (taxSumGroups.isNotEmpty()) {
                    for (currencyKey in taxSumGroups.keys) {
                        val parts = splitCurrencyPair(currencyKey.toString())
                        taxEntries.add(TreeMap<String, Any?>().apply {
                            set("symbol", parts[0])
                            set("code", parts[1])
                            set("currencylocale", currencyKey.toString())
                            set("amount", taxSumGroups[currencyKey]!!.toDouble())
                        })
                    }
                }
                if (totalSumGroups.isNotEmpty()) {
                    for (currencyKey in totalSumGroups.keys) {
                        val parts = splitCurrencyPair(currencyKey.toString())
                        totalEntries.add(TreeMap<String, Any?>().apply {
                            set("symbol", parts[0])
                            set("code", parts[1])
                            set("currencylocale", currencyKey.toString())
                            set("amount", totalSumGroups[currencyKey]!!.toDouble())
                        })
                    }
                }
                // tax_total and alltotal_total each hold one entry per currency, so the page can
                // show a separate total for every currency in the report.
                val totals = TreeMap<String, Any>()
                totals["tax_total"] = taxEntries
                totals["alltotal_total"] = totalEntries
                reportParams["value"] = reportValues
                reportParams["total"] = totals
            } else {
                hasData = false
            }
        }

        // filter_date carries the earliest and latest payment timestamps as strings; with no rows
        // both fall back to the current time from allFunction, and date_range itself is set to an
        // empty string.
        val dateRange = HashMap<String, Any>()
        if (timestamps.size > 0) {
            // sortedBy returns a sorted copy, so the first and last elements are the minimum and
            // maximum; for [300, 100, 200] the range is 100 to 300.
            val sorted = timestamps.sortedBy { it }
            dateRange["start_date"] = sorted[0].toString()
            dateRange["end_date"] = sorted[sorted.lastIndex].toString()
        } else {
            dateRange["start_date"] = allFunction.currentMillis().toString()
            dateRange["end_date"] = allFunction.currentMillis().toString()
        }
        reportParams["date_range"] = ""
        reportParams["filter_date"] = dateRange
    }

    /**
     * Prepares the lists the filter dialog receives. The saved people value is a list's toString
     * form, so brackets and spaces are stripped before splitting on commas. Example: "[12, 7]"
     * becomes "12" and "7", and only people with those pks are selected. An empty value selects
     * everyone.
     */
    private fun loadFilterSelections() {
        if (preferences.getString(prefKey(activity, "${prefix}People"), "") != "") {
            val people = preferences.getString(prefKey(activity, "${prefix}People"), "")!!
                .replace("[", "").replace("]", "").replace(" ", "")
                .split(",").toTypedArray()
            val peopleList = ArrayList(listOf(*people))
            for (i in allParcelablePeopleDetail.indices)
                allParcelablePeopleDetail[i].selected = peopleList.contains(allParcelablePeopleDetail[i].pk)
        } else {
            for (i in allParcelablePeopleDetail.indices)
                allParcelablePeopleDetail[i].selected = true
        }

        // Saved payment types become checked items, trimmed of surrounding whitespace, e.g.
        // "[Cash, Card]" gives "Cash" and "Card". With nothing saved, the defined types plus any
        // others found in the payments are listed unchecked.
        filterMenuItems = ArrayList()
        if (preferences.getString(prefKey(activity, "${prefix}PaymentType"), "") != "") {
            val paymentTypes = preferences.getString(prefKey(activity, "${prefix}PaymentType"), "")!!
                .replace("[", "").replace("]", "").split(",").toTypedArray()
            for (type in paymentTypes) {
                filterMenuItems.add(FilterMenuModel(getItemType(type.trim { it <= ' ' }), 0, type.trim { it <= ' ' }, true))
            }
        } else {
            // The returned list is extended in place; contains() skips types already present, so
            // added types keep first-seen order without duplicates.
            val definedTypes = allFunction.getPaymentTypeList(false)
            for (payment in allParcelablePaymentDetails) {
                if (!definedTypes.contains(payment.paymentType)) definedTypes.add(payment.paymentType)
            }
            for (i in definedTypes.indices) {
                filterMenuItems.add(FilterMenuModel(getItemType(definedTypes[i]), 0, definedTypes[i], false))
            }
        }
    }

    /**
     * Order matters here: prefix must be set before any preference read, and loadFilterOptions
     * must run before the first ReportLoadTask, because buildReportData dereferences the lateinit
     * allParcelablePeopleDetail.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        binding!!.tvNoRecord.text = preferences.getString("NoRecordsKey", "No Records")
        binding!!.tvPleaseWait.text = preferences.getString("PleaseWaitMsg", "Please Wait...")
        prefix = "paymentReport"
        myJavaScriptInterface = JsBridge(requireContext())
        // The page script reaches the bridge by this name, so the name and the page must change
        // together.
        binding!!.reportWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction")
        binding!!.reportWebView.settings.javaScriptEnabled = true
        binding!!.reportWebView.settings.apply {
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            setSupportZoom(true)
            blockNetworkLoads = true
        }
        // In compact mode the WebView background is made fully transparent.
        if (isCompactMode(activity!!)) {
            binding!!.reportWebView.setBackgroundColor(0x00000000)
        }
        binding!!.reportWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // On tablets the fragment shows its own toolbar instead of an options menu, which onCreate
        // only enables on phones. The toolbar's filter image is reused as the export button and
        // its back image as the drawer toggle.
        if (isTablet(requireActivity())) {
            binding!!.toolBarLayout.root.visibility = View.VISIBLE
            binding!!.toolbarLayout.visibility = View.VISIBLE
            binding!!.toolBarLayout.menuLayout.visibility = View.GONE
            tvHeader = binding!!.toolBarLayout.headerText
            val exportBtn = binding!!.toolBarLayout.filterImage
            exportBtn.visibility = View.VISIBLE
            exportBtn.setImageResource(R.drawable.ic_export)
            val filterBtn = binding!!.toolBarLayout.backImage
            filterBtn.visibility = View.VISIBLE
            filterBtn.setImageResource(R.drawable.ic_expand_collapse)
            TooltipCompat.setTooltipText(filterBtn, preferences.getString("ExpandTitleKey", "Expand"))

            // With the default theme the header text and both buttons are tinted black; with any
            // other theme only the toggle button is tinted white.
            if (preferences.getString("themeSelectedColor", "") == AppUtils.themeColorDefault) {
                tvHeader.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
                exportBtn.setImageResource(R.drawable.ic_export)
                exportBtn.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
                filterBtn.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
            } else {
                filterBtn.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white))
            }
            exportBtn.setOnClickListener { showExportDialog() }
            filterBtn.setOnClickListener { handleFilterToggle() }
            tvHeader.text = if (reportType == 2) preferences.getString("PaymentMadeTitleKey", "Payment Made")!! else preferences.getString("PaymentReportKey", "Payment Report")!!
            // While a finger is down, the parent may not intercept touches, so the WebView can pan
            // and zoom; the block is lifted on ACTION_UP. Returning false lets the WebView still
            // handle the event.
            binding!!.reportWebView.setOnTouchListener { view, event ->
                if (view.id == R.id.reportWebView) {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                    if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        view.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                false
            }
        }

        loadFilterOptions()
        setupFilterAdapter()
        ReportLoadTask().execute()
    }

    private fun handleFilterToggle() {
        // Casts activity to TabletActivity; this is reached only from the tablet toolbar, and
        // onDestroy makes the container visible again.
        val drawerView = (activity as TabletActivity).binding.containerOne
        if (drawerView.visibility == View.GONE) drawerView.visibility = View.VISIBLE
        else drawerView.visibility = View.GONE
    }

    private fun requestStoragePermission() {
        // Opens PermissionChecker for both storage permissions; its RESULT_OK under request code
        // 9999 is what lets onActivityResult start the PDF export.
        val intent = Intent(activity, PermissionChecker::class.java)
        intent.putExtra("requestPermission", arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        ))
        startActivityForResult(intent, 9999)
    }

    /**
     * Builds the chip row: position 0 opens the people and payment type filter and position 1 the
     * date filter. loadDateRange runs first so buildFilterKeyValues has the current date label.
     */
    private fun setupFilterAdapter() {
        loadDateRange()
        filterAdapter = FilterAdapter(
            requireActivity(), buildFilterKeyValues(), false, true, -1,
            object : FilterAdapter.FilterListener {
                override fun onClearClicked(position: Int) {
                    // Only the date chip can be cleared: the date filter returns to menu_all, both
                    // dates are written as 0 formatted in dd-MM-yyyy, and the report reloads.
                    if (position == 1) {
                        dateFilterLabel = ""
                        dateFilter = ""
                        fromDate = 0
                        toDate = 0
                        val editor = preferences.edit()
                        editor.putString(prefKey(activity, "${prefix}Date"), resources.getString(R.string.menu_all))
                        editor.putString(prefKey(activity, "${prefix}FromDate"), formatMillisPattern(fromDate, "dd-MM-yyyy"))
                        editor.putString(prefKey(activity, "${prefix}ToDate"), formatMillisPattern(toDate, "dd-MM-yyyy"))
                        editor.apply()
                        ReportLoadTask().execute()
                    }
                }
                override fun onItemSelected(position: Int) {
                    // Ignore repeated taps within one second
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
                    lastClickTime = SystemClock.elapsedRealtime()
                    AppUtils.showToast(
                        requireContext(), AppConstants2.eventType.filterEventName().replace(
                            "%s", AppUtils.getReportEnTitle(requireActivity(), if (reportType == 2) preferences.getString("PaymentMadeTitleKey", "Payment Made")!! else preferences.getString("PaymentReportKey", "Payment Report")!!)
                        )
                    )
                    // loadFilterSelections runs first so the parcelled people and payment type
                    // lists carry the saved choices; the result returns under request code 1336,
                    // and contactType is 1 for payments made and 0 otherwise.
                    if (position == 0) {
                        loadFilterSelections()
                        val frag = FilterDialogFragment()
                        val ft = activity!!.supportFragmentManager.beginTransaction()
                        frag.setTargetFragment(this@PaymentReportFragment, 1336)
                        val bundle = Bundle()
                        bundle.putString("comingFrom", "Payment")
                        bundle.putParcelableArrayList("selectedContactList", allParcelablePeopleDetail)
                        bundle.putParcelableArrayList("selectedList", filterMenuItems)
                        bundle.putInt("contactType", if (reportType == 2) 1 else 0)
                        frag.arguments = bundle
                        ft.add(frag, "ContactProjectFilter")
                        ft.commit()
                    } else if (position == 1) {
                        // Hands the date dialog the current filter and range; its result returns
                        // under request code 1337.
                        val frag: androidx.fragment.app.Fragment = DateFilterDialogFragment()
                        val ft = requireActivity().supportFragmentManager.beginTransaction()
                        frag.setTargetFragment(this@PaymentReportFragment, 1337)
                        val bundle = Bundle()
                        bundle.putString("dateFilter", dateFilter)
                        bundle.putLong("FROM", fromDate)
                        bundle.putLong("TO", toDate)
                        frag.arguments = bundle
                        ft.add(frag, "DateFilter")
                        ft.commit()
                    }
                }
            }
        )
        // The first argument is true when the saved ContactSelected flag is false, i.e. when a
        // people or payment type filter narrows the report; with nothing saved it defaults to
        // true, so nothing is highlighted.
        filterAdapter.updateHighlight(!preferences.getBoolean(prefKey(activity, "${prefix}ContactSelected"), true), true)
        binding!!.recyclerViewFilter.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding!!.recyclerViewFilter.adapter = filterAdapter
        binding!!.recyclerViewFilter.requestDisallowInterceptTouchEvent(false)
    }

    /**
     * Collects the CSV options: a column separator, and a text delimiter field that the
     * quoted-field checkbox shows or hides. exportCsv reads the delimiter only while the field is
     * not INVISIBLE.
     */
    private fun showCsvExportDialog() {
        val dialogBuilder = AlertDialog.Builder(activity)
        val csvDialog = activity!!.layoutInflater.inflate(R.layout.customer_csv_export_option_layout, null)
        dialogBuilder.setView(csvDialog)
        val titleView = activity!!.layoutInflater.inflate(R.layout.custom_title_dialog, null)
        val titleText = titleView.findViewById<View>(android.R.id.title) as TextView
        val headerLayout = titleView.findViewById<View>(R.id.linearExport) as LinearLayout
        if (preferences.getString("themeSelectedColor", "") == AppUtils.themeColorDefault) {
            headerLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.blue))
        } else {
            headerLayout.setBackgroundColor(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
        }
        (csvDialog.findViewById<View>(R.id.txtQuotedField) as TextView).text = preferences.getString("QuotedFieldTextKey", "Quoted field as Text")
        (csvDialog.findViewById<View>(R.id.txtColumnSeparator) as TextView).text = preferences.getString("ColumnSeparatorKey", "Column Separator")
        (csvDialog.findViewById<View>(R.id.txtViewDelimiter) as TextView).text = preferences.getString("TextDelimiterKey", "Text delimiter")
        titleText.isAllCaps = false
        titleText.text = preferences.getString("CSVFileOptionKey", "CSV File Options")
        dialogBuilder.setCustomTitle(titleView)
        dialogBuilder.setCancelable(false)
        val cancelBtn = csvDialog.findViewById<View>(R.id.cancel) as Button
        val exportBtn = csvDialog.findViewById<View>(R.id.export) as Button
        val columnSeparator = csvDialog.findViewById<View>(R.id.csv_columnseparator) as EditText
        val textDelimiter = csvDialog.findViewById<View>(R.id.csvtextdelimiter) as EditText
        val quotedCheckbox = csvDialog.findViewById<View>(R.id.csvquatedfield) as CheckBox
        exportBtn.text = preferences.getString("ExportKey", "Export")
        cancelBtn.text = preferences.getString("CancelKey", "Cancel")
        quotedCheckbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) textDelimiter.visibility = View.VISIBLE
            else textDelimiter.visibility = View.INVISIBLE
        }
        val csvDialogBox = dialogBuilder.create()
        cancelBtn.setOnClickListener { csvDialogBox.dismiss() }
        exportBtn.setOnClickListener { exportCsv(columnSeparator, textDelimiter, csvDialogBox) }
        csvDialogBox.show()
        csvDialogBox.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
        csvDialogBox.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
        csvDialogBox.getButton(AlertDialog.BUTTON_NEUTRAL).isAllCaps = false
    }

    /**
     * The CSV column order follows LinkedHashMap insertion order, and the header texts come from
     * preferences. Any exception is logged, an alert is shown and the dialog stays open.
     */
    private fun exportCsv(separatorField: EditText, separatorDelimiter: EditText, dialog: AlertDialog) {
        try {
            AppUtils.showToast(activity, AppConstants2.eventType.exportEventName().replace("%s", "payment"))
            // With no rows, only the toast is shown and the dialog stays open.
            if (reportValues.size > 0) {
                val exportList = ArrayList<Map<String, String>>()
                for (entry in reportValues) {
                    // Keys are header texts from preferences, so two columns whose texts are equal
                    // would share one key and the later value would replace the earlier one. In
                    // the received variant, invoice and sales receipt share one column by
                    // concatenation, since buildReportData leaves one of them blank.
                    val exportEntry = LinkedHashMap<String, String>()
                    if (reportType == 2) {
                        exportEntry[preferences.getString("PaymentMadeNoTItleKey", "Payment Made #")!!] = entry["paymentid"].toString()
                        exportEntry[preferences.getString("BillNoTitlekey", "Bill #")!!] = entry["invoiceid"].toString()
                    } else {
                        exportEntry[preferences.getString("PaymentNumberKey", "Payment #")!!] = entry["paymentid"].toString()
                        exportEntry[preferences.getString("InvoiceKey", "Invoice #")!! + "/" + preferences.getString("SalesReceiptKeyIDKey", "Sales Receipt #")] = entry["invoiceid"].toString() + entry["salesreceiptid"].toString()
                    }
                    if (reportType == 2) {
                        exportEntry[preferences.getString("VendorKey", "Vendor")!!] = entry["customer"].toString()
                    } else {
                        exportEntry[preferences.getString("CustomerKey", "Customer")!!] = entry["customer"].toString()
                    }
                    exportEntry[preferences.getString("VatNoKey", "Tax ID")!!] = entry["tax id"].toString()
                    exportEntry[preferences.getString("EnterCompanyKey", "Company")!!] = entry["company"].toString()
                    exportEntry[preferences.getString("EnterFirstNameKey", "First Name")!!] = entry["first name"].toString()
                    exportEntry[preferences.getString("EnterLastNameKey", "Last Name")!!] = entry["last name"].toString()
                    // Keeps only the text before the first space of the stored "yyyy-MM-dd
                    // HH:mm:ss" value, so the CSV shows the date alone.
                    exportEntry[preferences.getString("DateKey", "Date")!!] = entry["date"].toString().split(" ").toTypedArray()[0]
                    exportEntry[preferences.getString("PaymentTypeKey", "Payment Type")!!] = entry["paymenttype"].toString()
                    // Money cells are the symbol, the number formatted with the report digits and
                    // locale, a space and the code; e.g. "$", "12.50" and "USD" give "$12.50 USD".
                    exportEntry[preferences.getString("TaxKey", "Tax")!!] = entry["symbol"].toString() + formatCurrency(
                        entry["tax"].toString(), "", false, false, Constants.CURRENCY_FORMAT,
                        false, "", firstValue, thirdValue, secondValue
                    ) + " " + entry["code"]
                    exportEntry[preferences.getString("NotesKey", "Notes")!!] = entry["note"].toString()
                    exportEntry[preferences.getString("AmountKey", "Amount")!!] = entry["symbol"].toString() + formatCurrency(
                        entry["total"].toString(), "", false, false, Constants.CURRENCY_FORMAT,
                        false, "", firstValue, thirdValue, secondValue
                    ) + " " + entry["code"]
                    exportList.add(exportEntry)
                }
                // Rows pass through Gson to JSON and are parsed back by JsonUtils before CsvWriter
                // builds the text.
                val jsonData = Gson().toJson(exportList)
                val file = File(exportDirectory(requireActivity()))
                if (!file.exists()) file.mkdirs()
                // The file name embeds the current time in the pattern "dd-MMM-yyyy 'at' hh_mm_ss
                // a", with a report-specific prefix for each variant.
                val currentTimestamp = formatMillis(System.currentTimeMillis().toString(), "dd-MMM-yyyy 'at' hh_mm_ss a")
                val outputFile = if (reportType == 2) File(file, "Payment_Made_Report_" + currentTimestamp + ".csv")
                    else File(file, "Payment_Report_" + currentTimestamp + ".csv")
                val separator = separatorField.text.toString().trim { it <= ' ' }
                // A delimiter is used only when the quoted-field option left the field visible;
                // otherwise it is the empty string.
                val delimiter = if (separatorDelimiter.visibility != View.INVISIBLE) separatorDelimiter.text.toString().trim { it <= ' ' } else ""
                if (!jsonData.equals("", ignoreCase = true)) {
                    val data = JsonUtils.parseJson(jsonData)
                    val csvContent = CsvWriter.buildCsv(data, separator, delimiter)
                    val created = CsvWriter.writeToFile(csvContent, outputFile)
                    // The dialog closes only after the file is written; the file is shared through
                    // a FileProvider URI, and getUriForFile throws when the file lies outside the
                    // provider's configured paths, which lands in the catch below.
                    if (created) {
                        dialog.dismiss()
                        val shareIntent = Intent(Intent.ACTION_SEND).apply {
                            type = "text/*"
                            putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity!!, "com.evdedor.timetracker.provider", outputFile))
                        }
                        startActivity(Intent.createChooser(shareIntent, "share CSV Report With"))
                    } else {
                        allFunction.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"), "oops! something went wrong",
                            preferences.getString("OkeyKey", "OK"), "no", false, false, "no", DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.cancel() }, null, null, false)
                    }
                } else {
                    allFunction.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"), "File is blank",
                        preferences.getString("OkeyKey", "OK"), "no", false, false, "no", DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.cancel() }, null, null, false)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            allFunction.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"), "oops! something went wrong",
                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.cancel() }, null, null, false)
        }
    }

    /**
     * Shows the format chooser; the export button passes the dialog and both radio buttons to
     * handleExportOption.
     */
    private fun showExportDialog() {
        val builder = AlertDialog.Builder(activity)
        val exportView = activity!!.layoutInflater.inflate(R.layout.customer_export_layout, null)
        builder.setView(exportView)
        val titleView = activity!!.layoutInflater.inflate(R.layout.custom_title_dialog, null)
        val title = titleView.findViewById<View>(android.R.id.title) as TextView
        val headerLayout = titleView.findViewById<View>(R.id.linearExport) as LinearLayout
        if (preferences.getString("themeSelectedColor", "") == AppUtils.themeColorDefault) {
            headerLayout.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.blue))
        } else {
            headerLayout.setBackgroundColor(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
        }
        title.isAllCaps = false
        title.text = preferences.getString("ExportKey", "Export")
        builder.setCustomTitle(titleView)
        builder.setCancelable(false)
        val fromDateView = exportView.findViewById<View>(R.id.staetdate) as TextView
        val toDateView = exportView.findViewById<View>(R.id.enddate) as TextView
        val filterLabel = exportView.findViewById<View>(R.id.suffix) as TextView
        val dateLayout = exportView.findViewById<View>(R.id.datelayout) as LinearLayout
        val exportBtn = exportView.findViewById<View>(R.id.export) as Button
        val cancelBtn = exportView.findViewById<View>(R.id.cancel) as Button
        val csvRadio = exportView.findViewById<View>(R.id.csvcheck) as RadioButton
        val pdfRadio = exportView.findViewById<View>(R.id.printcheck) as RadioButton
        val exportLabel = exportView.findViewById<View>(R.id.textView1) as TextView
        val dialog = builder.create()
        exportBtn.text = preferences.getString("ExportKey", "Export")
        cancelBtn.text = preferences.getString("CancelKey", "Cancel")
        csvRadio.text = preferences.getString("CSVKey", "CSV")
        pdfRadio.text = preferences.getString("PDFKey", "PDF")
        exportLabel.text = preferences.getString("ExportKey", "Export")
        cancelBtn.setOnClickListener { dialog.dismiss() }
        filterLabel.text = dateFilterLabel
        exportBtn.setOnClickListener { handleExportOption(dialog, csvRadio, pdfRadio) }
        // Splitting the empty string yields a single empty element, so the size check fails and
        // the date row is hidden.
        val exportFrom = "".split(",").toTypedArray()
        if (exportFrom.size >= 2 && exportFrom[0] != "" && exportFrom[1] != "") {
            fromDateView.text = exportFrom[1]
            toDateView.text = exportFrom[0]
        } else {
            dateLayout.visibility = View.GONE
        }
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isAllCaps = false
    }

    /**
     * Export requires the email_verified preference and then a premium user; a checked CSV option
     * opens the CSV dialog, and a checked PDF option starts ProgressTask only when the report has
     * rows. With neither checked an alert asks for a choice, and the export dialog stays
     * dismissed.
     */
    private fun handleExportOption(dialog: AlertDialog, csvRadio: RadioButton, pdfRadio: RadioButton) {
        if (preferences.getBoolean("email_verified", AppConstants.DEFAULT_VERIFY_EMAIL)) {
            if (AppUtils.isPremiumUser()) {
                dialog.dismiss()
                if (csvRadio.isChecked) showCsvExportDialog()
                else if (pdfRadio.isChecked) {
                    if (reportValues.size > 0) ProgressTask().execute()
                } else {
                    allFunction.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"), "Please select any option",
                        preferences.getString("OkeyKey", "OK"), "no", false, false, "no", DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.cancel() }, null, null, false)
                }
            } else showUpgradeDialog()
        } else showUnverifiedAlert()
    }

    /**
     * Runs on ProgressTask's background thread and adds "pdf_data": one entry per person, holding
     * that person's payments and per-currency tax and amount subtotals. People appear in the order
     * they first occur in fetchedPayments. Each row appends its date to timestamps again; the
     * repeated values leave the minimum and maximum used by buildEntryDateRange unchanged.
     */
    private fun buildPdfData() {
        if (fetchedPayments.size > 0) {
            // Payments grouped per customer
            val groupedPayments = LinkedHashMap<String?, MutableList<PaymentDetail>>()
            for (item in fetchedPayments) {
                val key = item.peopleKey
                var bucket = groupedPayments[key]
                // A bucket is created when a peopleKey is first seen, so each bucket holds at
                // least one payment.
                if (bucket == null) { bucket = ArrayList(); groupedPayments[key] = bucket }
                bucket.add(item)
            }
            val customerEntries = ArrayList<MutableMap<String, Any>>()
            for (bucket in groupedPayments.values) {
                if (bucket.isNotEmpty()) {
                    val customerEntry = TreeMap<String, Any>()
                    val paymentList = ArrayList<MutableMap<String, Any>>()
                    val totalTaxList = ArrayList<MutableMap<String, Any>>()
                    val totalAmountList = ArrayList<MutableMap<String, Any>>()
                    // The section title comes from the first payment in the bucket.
                    customerEntry["customer"] = bucket[0].customerName ?: ""
                    for (payment in bucket) {
                        val matchingPeople = allParcelablePeopleDetail.filter { it.pk == payment.peopleKey }
                        val paymentEntry = TreeMap<String, Any>()
                        val currencyParts = splitCurrencyPair(payment.currencyLocale)
                        if (activity != null && isAdded) {
                            val locale = Locale(thirdValue, secondValue)
                            val paymentType = when (payment.type) {
                                "1" -> 14
                                "3" -> 17
                                else -> 1
                            }
                            // The tax is computed the same way as in buildReportData, so the PDF
                            // rows match the on-screen report.
                            val taxTotal = InvoiceTotalsCalculator(requireActivity(), paymentType, payment.taxNumber ?: "", thirdValue, secondValue, firstValue)
                                .computeTotals().taxList.sumOf { it.total }
                            val taxAmount = parseLocaleNumber(locale, taxTotal.toString())
                            val totalAmount = parseLocaleNumber(Locale(thirdValue, secondValue), payment.amount)
                            timestamps.add(payment.date?.toLong() ?: 0L)
                            paymentEntry["date"] = getDataFromMillis(payment.date, "yyyy-MM-dd HH:mm:ss")
                            paymentEntry["customer"] = payment.customerName ?: ""
                            paymentEntry["tax id"] = matchingPeople[0].extra1.toString()
                            paymentEntry["vat_no"] = matchingPeople[0].extra1.toString()
                            paymentEntry["paymentid"] = payment.paymentNumber ?: ""
                            if (payment.type == "1") {
                                paymentEntry["salesreceiptid"] = payment.invoiceNumber ?: ""
                                paymentEntry["invoiceid"] = ""
                            } else {
                                paymentEntry["salesreceiptid"] = ""
                                paymentEntry["invoiceid"] = payment.invoiceNumber ?: ""
                            }
                            paymentEntry["paymenttype"] = getItemType(payment.paymentType)
                            paymentEntry["note"] = payment.note ?: ""
                            paymentEntry["currencylocale"] = payment.currencyLocale ?: ""
                            paymentEntry["symbol"] = currencyParts[0]
                            paymentEntry["code"] = currencyParts[1]
                            paymentEntry["total"] = totalAmount
                            paymentEntry["tax"] = taxAmount
                            paymentList.add(paymentEntry)
                            totalTaxList.add(TreeMap<String, Any>().also {
                                it["symbol"] = currencyParts[0]; it["code"] = currencyParts[1]
                                it["currencylocale"] = payment.currencyLocale ?: ""; it["amount"] = taxAmount
                            })
                            totalAmountList.add(TreeMap<String, Any>().also {
                                it["symbol"] = currencyParts[0]; it["code"] = currencyParts[1]
                                it["currencylocale"] = payment.currencyLocale ?: ""; it["amount"] = totalAmount
                            })
                        }
                    }
                    // Same grouping as the report totals but within one person; e.g. that person's
                    // amounts 20 and 5 in locale A and 7 in locale B give subtotals of 25.0 and
                    // 7.0.
                    val taxSumGroups = totalTaxList.groupBy({ it["currencylocale"] }, { it["amount"] }).mapValues { it.value.map { "%s".format(it).toDouble() }.sum() }
                    val totalSumGroups = totalAmountList.groupBy({ it["currencylocale"] }, { it["amount"] }).mapValues { it.value.map { "%s".format(it).toDouble() }.sum() }
                    val taxEntries = ArrayList<MutableMap<String, Any>>()
                    val totalEntries = ArrayList<MutableMap<String, Any>>()
                    if (taxSumGroups.isNotEmpty()) {
                        for (currencyKey in taxSumGroups.keys) {
                            val parts = splitCurrencyPair(currencyKey.toString())
                            taxEntries.add(TreeMap<String, Any>().apply {
                                set("symbol", parts[0]); set("code", parts[1])
                                set("currencylocale", currencyKey.toString())
                                set("amount", taxSumGroups[currencyKey]!!.toDouble())
                            })
                        }
                    }
                    if (totalSumGroups.isNotEmpty()) {
                        for (currencyKey in totalSumGroups.keys) {
                            val parts = splitCurrencyPair(currencyKey.toString())
                            totalEntries.add(TreeMap<String, Any>().apply {
                                set("symbol", parts[0]); set("code", parts[1])
                                set("currencylocale", currencyKey.toString())
                                set("amount", totalSumGroups[currencyKey]!!.toDouble())
                            })
                        }
                    }
                    customerEntry["all_payment"] = paymentList
                    customerEntry["all_tax"] = taxEntries
                    customerEntry["all_total"] = totalEntries
                    customerEntries.add(customerEntry)
                }
            }
            // Set only when payments exist; since buildReportData replaces reportParams on each
            // load, a load with no payments leaves no pdf_data.
            reportParams["pdf_data"] = customerEntries
        }
    }

    /**
     * Restores the date filter and range from preferences, dates being stored as dd-MM-yyyy. When
     * the label is the custom-range text, it becomes "<from> To <to>" built from the two formatted
     * dates.
     */
    private fun loadDateRange() {
        dateFilter = preferences.getString(prefKey(activity, "${prefix}Date"), resources.getString(R.string.menu_all))!!
        fromDate = parseDateToMillis(preferences.getString(prefKey(activity, "${prefix}FromDate"), ""), "dd-MM-yyyy")
        toDate = parseDateToMillis(preferences.getString(prefKey(activity, "${prefix}ToDate"), ""), "dd-MM-yyyy")
        dateFilterLabel = localizeDateFilter(dateFilter)
        if (dateFilterLabel == preferences.getString("FilterDateRange", "Custom")) {
            val fromLabel = formatDateRange(fromDate, 2, 1, 0, false, thirdValue, secondValue)
            val toLabel = formatDateRange(toDate, 2, 1, 0, false, thirdValue, secondValue)
            dateFilterLabel = fromLabel + " " + preferences.getString("EmailToKey", "To") + " " + toLabel
        }
    }

    /**
     * Loads the people of contact type "0" for payments made or "1" otherwise, and an unfiltered
     * payment list that loadFilterSelections scans for payment types.
     */
    private fun loadFilterOptions() {
        allParcelablePeopleDetail = ArrayList()
        this.allParcelablePeopleDetail = PeopleDetailStore().loadPeopleDetails(
            requireActivity(),
            if (reportType == 2) "0" else "1", "ALL", "no"
        )
        this.allParcelablePaymentDetails = PaymentDetailLoader().getGroupedDetails(requireActivity(), "", "", "", "", "", "", "", "",
            if (reportType == 2) 19 else 111
        )
    }

    /**
     * Chip 0 is the people and payment type filter with blank texts; chip 1 shows the date label.
     * An empty label is replaced by the "All" text and stored back into dateFilterLabel.
     */
    private fun buildFilterKeyValues(): ArrayList<KeyValueData> {
        if (dateFilterLabel == "") dateFilterLabel = preferences.getString("AllKey", "All")!!
        return arrayListOf(
            KeyValueData("", "", ""),
            KeyValueData(preferences.getString("AllKey", "All")!!, dateFilterLabel, preferences.getString("DateRangeKey", "Date Range"))
        )
    }

    /**
     * Passed to ExportTask; with no dates recorded both ends are the string "0".
     */
    fun buildEntryDateRange(): HashMap<String, Any> {
        val dateRange = HashMap<String, Any>()
        if (timestamps.size > 0) {
            val sorted = timestamps.sortedBy { it }
            dateRange["minEntryDate"] = sorted[0].toString()
            dateRange["maxEntryDate"] = sorted[sorted.lastIndex].toString()
        } else {
            dateRange["minEntryDate"] = "0"
            dateRange["maxEntryDate"] = "0"
        }
        return dateRange
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            // 9999: storage permission for the PDF export, 1336: contact and payment type filter, 1337: date filter
            when (requestCode) {
                // ExportTask receives reportParams, which by this point holds pdf_data from
                // buildPdfData, together with the entry date range.
                9999 -> ExportTask(requireActivity(), 1, reportParams, buildEntryDateRange(), EmptyCallback())
                // needsReload only decides the saved ContactSelected flag; the report reloads in
                // every case. The flag ends true only when the people list came back unnarrowed
                // and no payment type subset was saved. Example: picking 2 of 5 people saves their
                // pks as "[a, b]" and stores false, so the filter chip is highlighted.
                1336 -> if (intent != null) {
                    val editor = preferences.edit()
                    var needsReload = true
                    if (intent.getSerializableExtra("selectedContactList") != null) {
                        val selectedList = intent.getSerializableExtra("selectedContactList") as ArrayList<ParcelablePeopleDetail>
                        if (selectedList.size > 0 && allParcelablePeopleDetail.size != selectedList.size) {
                            val pks = ArrayList<String>()
                            for (item in selectedList) pks.add(item.pk ?: "")
                            // Inside this branch the two sizes differ, so this sets needsReload to
                            // false.
                            needsReload = allParcelablePeopleDetail.size == selectedList.size
                            editor.putString(prefKey(activity, "${prefix}People"), pks.toString())
                        } else {
                            editor.putString(prefKey(activity, "${prefix}People"), "")
                            needsReload = true
                        }
                    } else needsReload = false
                    if (intent.getSerializableExtra("selectedList") != null) {
                        val selectedList2 = intent.getSerializableExtra("selectedList") as ArrayList<FilterMenuModel>
                        // A non-empty type list that is not marked as all types is saved by
                        // defaultName and marks the filter as narrowed; otherwise the saved types
                        // are cleared.
                        if (selectedList2.size > 0 && !intent.getBooleanExtra("isAllPaymentTypeSelected", false)) {
                            val types = ArrayList<String>()
                            for (item in selectedList2) types.add(item.defaultName)
                            needsReload = false
                            editor.putString(prefKey(activity, "${prefix}PaymentType"), types.toString())
                        } else {
                            editor.putString(prefKey(activity, "${prefix}PaymentType"), "")
                            needsReload = needsReload
                        }
                    }
                    editor.putBoolean(prefKey(activity, "${prefix}ContactSelected"), needsReload)
                    editor.apply()
                    // The lists are reloaded before the report so the next filter dialog and the
                    // tax id lookups use current data.
                    loadFilterOptions()
                    ReportLoadTask().execute()
                }
                // The dialog's label is turned into its resource string and saved. A range is
                // applied only when both ends are non-zero, and then the label becomes "<from> To
                // <to>" unless it is the Last Quarter text. Example: "This Month" returned with
                // both dates set shows the formatted dates instead of "This Month".
                1337 -> if (intent != null) {
                    val editor = preferences.edit()
                    if (intent.getStringExtra("dateFilter") != null && intent.getStringExtra("dateFilter") != "") {
                        dateFilterLabel = intent.getStringExtra("dateFilter")!!
                        dateFilter = resolveDateFilterText(dateFilterLabel)
                        editor.putString(prefKey(activity, "${prefix}Date"), dateFilter)
                    }
                    if (intent.getLongExtra("FROM", 0) != 0.toLong() && intent.getLongExtra("TO", 0) != 0.toLong()) {
                        fromDate = intent.getLongExtra("FROM", 0)
                        toDate = intent.getLongExtra("TO", 0)
                        val fromLabel = formatDateRange(fromDate, 2, 1, 0, false, thirdValue, secondValue)
                        val toLabel = formatDateRange(toDate, 2, 1, 0, false, thirdValue, secondValue)
                        if (dateFilterLabel != preferences.getString("FilterLastQuarter", "Last Quarter"))
                            dateFilterLabel = fromLabel + " " + preferences.getString("EmailToKey", "To") + " " + toLabel
                        editor.putString(prefKey(activity, "${prefix}FromDate"), formatMillisPattern(fromDate, "dd-MM-yyyy"))
                        editor.putString(prefKey(activity, "${prefix}ToDate"), formatMillisPattern(toDate, "dd-MM-yyyy"))
                    }
                    editor.apply()
                    ReportLoadTask().execute()
                }
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Keeps the soft keyboard hidden when the screen opens; the options menu is enabled on
        // phones only, since tablets use the toolbar built in setupViews.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        if (!isTablet(activity!!)) setHasOptionsMenu(true)
    }

    /**
     * Inflates with the activity's inflater and leaves only the export item visible; with the
     * default theme its icon is tinted black.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        this.menu = menu
        val menuInflater = activity!!.menuInflater
        menuInflater.inflate(R.menu.import_export_menu, menu)
        menu.findItem(R.id.actionExport).isVisible = true
        menu.findItem(R.id.actionBarcode).isVisible = false
        menu.findItem(R.id.actionSplit).isVisible = false
        menu.findItem(R.id.action_search).isVisible = false
        if (preferences.getString("themeSelectedColor", "") == AppUtils.themeColorDefault) {
            val colorList = ContextColors.getColorStateList(requireActivity(), R.color.black)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.actionExport), colorList)
        }
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ReportFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Puts the tablet side container back to visible, since handleFilterToggle may have hidden
        // it.
        if (isTablet(requireActivity())) {
            val drawerView = (activity as TabletActivity).binding.containerOne
            drawerView.visibility = View.VISIBLE
        }
    }

    /**
     * A load still running when the fragment leaves returns early from onPostExecute, so the
     * touch block it set is cleared here.
     */
    override fun onDetach() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        super.onDetach()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the export item is handled here; every other item returns false.
        if (item.itemId == R.id.actionExport) {
            showExportDialog()
            return super.onOptionsItemSelected(item)
        }
        return false
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so broadcasts are received only while the
        // fragment is resumed.
        activity?.unregisterReceiver(updateReceiver)
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter("UPDATE_DATA")
        // From API level 33 the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            if (activity != null) requireActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            if (activity != null) requireActivity().registerReceiver(updateReceiver, filter)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // reportType must be set before setupViews, because titles, people type, loader arguments
        // and column lists all depend on it.
        if (arguments?.containsKey("flag") == true) reportType = requireArguments().getInt("flag", 0)
        setupViews()
    }

    inner class JsBridge(mContext: Context) {
        private var context: Context = mContext
        @JavascriptInterface
        fun onButtonClick(toast: String) {
            selectedItems = toast.split(",").toTypedArray()
        }
    }

    /**
     * Shows a non-cancelable progress dialog, builds pdf_data in the background and then asks for
     * storage permission, whose RESULT_OK in onActivityResult starts the export.
     */
    inner class ProgressTask : BaseAsyncTask<Void?, Void?, Void?>() {
        private var progressDialog: ProgressDialog? = null
        override fun onPreExecute() {
            super.onPreExecute()
            if (activity == null || !isAdded) return
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setMessage(preferences.getString("PleaseWaitMsg", "Please wait..."))
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
            showProgress(activity, progressDialog)
        }
        override fun doInBackground(vararg params: Void?): Void? {
            if (activity == null || !isAdded) return null
            buildPdfData()
            return null
        }
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            if (progressDialog != null && progressDialog!!.isShowing && isAdded) progressDialog!!.dismiss()
            requestStoragePermission()
        }
    }

    /**
     * Blocks all touches on the window while the report builds; the flag is cleared in
     * onPostExecute, or in onDetach when the fragment leaves first.
     */
    inner class ReportLoadTask : BaseAsyncTask<Void?, Void?, Void?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            if (activity == null || !isAdded) return
            binding!!.loaderLayout.visibility = View.VISIBLE
            binding!!.linearNoRecord.visibility = View.GONE
            requireActivity().window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
        override fun doInBackground(vararg params: Void?): Void? {
            if (activity == null || !isAdded) return null
            buildReportData()
            return null
        }
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            if (activity == null || !isAdded) return
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            // The chips are refreshed after every load so they show the date label and highlight
            // that match the saved preferences.
            filterAdapter.setFilterList(buildFilterKeyValues())
            filterAdapter.updateHighlight(!preferences.getBoolean(prefKey(activity, "${prefix}ContactSelected"), true), true)
            if (hasData) {
                // The export item is enabled at full opacity (alpha 255) when there is data and
                // disabled at half opacity (alpha 128) when there is none.
                if (menuInitialized() && menu.findItem(R.id.actionExport) != null) {
                    menu.findItem(R.id.actionExport).isEnabled = true
                    menu.findItem(R.id.actionExport).icon!!.alpha = 255
                }
                // The loader stays visible on this path; hideLoading is the public method that
                // hides it.
                binding!!.reportWebView.visibility = View.VISIBLE
                binding!!.reportWebView.loadUrl("file:///android_asset/Reports/newreport.html")
                binding!!.reportWebView.webChromeClient = ConsoleLogClient(this@PaymentReportFragment)
                binding!!.reportWebView.webViewClient = ThemeScriptClient(this@PaymentReportFragment)
            } else {
                if (menuInitialized() && menu.findItem(R.id.actionExport) != null) {
                    menu.findItem(R.id.actionExport).isEnabled = false
                    menu.findItem(R.id.actionExport).icon!!.alpha = 128
                }
                binding!!.linearNoRecord.visibility = View.VISIBLE
                binding!!.reportWebView.visibility = View.INVISIBLE
                binding!!.loaderLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Checks the lateinit menu, which exists only after onCreateOptionsMenu has run on a phone.
     */
    private fun menuInitialized(): Boolean = ::menu.isInitialized
    fun scriptArgument() = firstValue
    /**
     * Hides the loader only while the fragment is still attached.
     */
    fun hideLoading() { if (activity != null && isAdded) binding.loaderLayout.visibility = View.GONE }

    /**
     * Formats an epoch-millisecond string with the given pattern through Android's DateFormat; a
     * string that is not a valid Long throws NumberFormatException, which exportCsv catches.
     */
    fun formatMillis(dateInMilliseconds: String, dateFormat: String?): String {
        return DateFormat.format(dateFormat, dateInMilliseconds.toLong()).toString()
    }

}
