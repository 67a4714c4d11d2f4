/*
 * Builds the documents overview. For each kind of document, it queries the count, summed amount
 * and latest date per currency within the report period, adds one row per currency group under
 * three declared columns, and asks for a bar chart of total by document. When the chart page
 * finishes loading, SharePageLoadClient serialises the report data with Gson and calls the page's
 * callFromActivity with it, the chart options, two theme colours and the total label.
 * ShareConsoleClient clears the loading state on any console message. PDF export builds a
 * ReportPrinter whose ToastCallback shows the pending toast message on completion.
 */
package app.dashboard

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import constants.AppConstants
import app.detail.AppUtils
import com.google.gson.Gson
import java.util.Comparator

/** The documents overview is also named ReportDashboardFragment. */
typealias ReportDashboardFragment = DashboardReportFragment

/** Count and total of each kind of document in the period, per currency. */
class DashboardReportFragment : ReportFragmentBase() {
    companion object {
        /**
         * Passes 0 as the third report argument, where TaskReportFragment passes its caller's
         * flag.
         */
        fun newInstance(someInt: Int, someTitle: String?) = DashboardReportFragment().reportArgs(someInt, someTitle, 0)
    }

    override fun title() = label("DashboardKey", "Dashboard")
    override fun clients(): Pair<WebViewClient, WebChromeClient> = SharePageLoadClient(this) to ShareConsoleClient(this)
    override fun dateOrder(): Comparator<Long> = ShareTimestampComparator()
    /**
     * The filter_date map is copied into a new HashMap for the printer; if reportParams has no
     * entry under that key, the cast to a non-null Map throws. The printer is not stored, so
     * completion is reported only through ToastCallback.
     */
    override fun exportPdf() { ReportPrinter(requireActivity(), 1, reportParams, HashMap(reportParams["filter_date"] as Map<String, Any>), ToastCallback(this)) }

    override fun fill(db: SQLiteDatabase) {
        col("document", label("DocumentKey", "Document")); col("count", label("CountKey", "Count"), false, true); col("total", label("TotalKey", "Total"), true)
        // Runs one grouped query per document kind. cur, total and date are column expressions
        // spliced into the SQL, and where is ANDed after the d.isdeleted check, so every table
        // string passed in must alias its main table as d.
        fun add(name: String, table: String, cur: String, total: String, date: String, where: String) {
            val a = ArrayList<Any?>()
            // GROUP BY 1 groups on the first select column, the currency. For example, three
            // invoices in USD and one in EUR give two rows, (USD, 3, sum) and (EUR, 1, sum).
            // dateIn runs while the string is built, before query, and gets the same list a.
            for (r in query(db, "SELECT $cur AS cur, COUNT(*) AS n, SUM($total) AS v, MAX($date) AS last FROM $table WHERE d.isdeleted=0 AND $where" + dateIn(date, a) + " GROUP BY 1", a))
                // A currency that is not a String, such as null, becomes null through as?. The
                // row's date is the latest date in its group.
                row(r["cur"] as? String, millis(r["last"]), mapOf("document" to name, "count" to num(r["n"]).toInt(), "total" to num(r["v"])))
        }
        add(label("InvoicesKey", "Invoices"), "invoiceinfo d", "d.selectedcurrency", "d.total", "d.entrydate", docType(false))
        add(label("BillsKey", "Bills"), "invoiceinfo d", "d.selectedcurrency", "d.total", "d.entrydate", docType(true))
        // Estimates and purchase orders share estimateinfo and differ only by d.type, 0 or 1.
        add(label("EstimatesKey", "Estimates"), "estimateinfo d", "d.selectedcurrency", "d.total", "d.entrydate", "d.type=0")
        add(label("PurchaseOrdersKey", "Purchase Orders"), "estimateinfo d", "d.selectedcurrency", "d.total", "d.entrydate", "d.type=1")
        // 1=1 keeps the trailing AND valid for kinds that need no extra filter.
        add(label("CreditNotesKey", "Credit Notes"), "creditnoteinfo d", "d.selectedcurrency", "d.total", "d.entrydate", "1=1")
        add(label("ExpensesKey", "Expenses"), "expenseinfo d", "d.selectedcurrency", "d.totalamount", "d.date", "1=1")
        // The currency comes from the linked invoice through a LEFT JOIN, so a payment with no
        // matching invoice is still counted, grouped under a null currency. Only the payment's own
        // isdeleted flag is checked.
        add(label("PaymentsKey", "Payments"), "paymentinfo d LEFT JOIN invoiceinfo i ON i.pk=d.paymenttoinvoice", "i.selectedcurrency", "d.ammount", "d.date", "1=1")
        chart("bar", "document", "total")
    }

    /**
     * Casts both values to Number and compares them as longs; a non-numeric argument throws
     * ClassCastException.
     */
    private class ShareTimestampComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues((a as Number).toLong(), (b as Number).toLong())
        }
    }

    private class EmptyShareCallback : ReportPrinter.PrintCallback {
        override fun onComplete() = Unit
    }

    /**
     * The activity and isAdded checks keep the binding from being touched after the fragment has
     * left its activity.
     */
    private class SharePageLoadClient(private val fragment: ReportDashboardFragment) : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            if (fragment.activity != null && fragment.isAdded) {
                fragment.getReportBinding().loadingView.visibility = View.GONE
                val gson = Gson()
                // The JSON is spliced into the script unquoted, so the page receives it as an
                // object literal.
                val jsonInString = gson.toJson(fragment.getReportData())

                // Both colours default to the saved theme colour, or #007aff when none is saved;
                // the black theme value is replaced with plain #000000.
                var colorSelected = fragment.getPreferences().getString("themeSelectedColor", "#007aff")
                var pointMarkerColor = fragment.getPreferences().getString("themeSelectedColor", "#007aff")
                if (fragment.getPreferences().getString("themeSelectedColor", "") == AppUtils.blackThemeValue) {
                    colorSelected = "#000000"
                    pointMarkerColor = "#000000"
                }

                // callFromActivity receives five arguments in this order: data, chart options, bar
                // colour, point-marker colour and the TotalKey label from preferences.
                fragment.getReportBinding().webView.loadUrl("javascript:callFromActivity($jsonInString,${fragment.getChartOptions()},\"$colorSelected\",\"$pointMarkerColor\",\"${fragment.getPreferences().getString("TotalKey", "Total")}\")")
            }
        }
    }

    private class ShareConsoleClient(private val fragment: ReportDashboardFragment) : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Every console message, not just errors, is logged under the tag ERROR and ends the
            // loading state.
            Log.d("ERROR", "${consoleMessage.message()} -- From line ${consoleMessage.lineNumber()} of ${consoleMessage.sourceId()}")
            if (fragment.activity != null && fragment.isAdded) {
                fragment.getReportBinding().loadingView.visibility = View.GONE
            }
            // dismissLoading runs even when the fragment is detached, unlike the view change
            // above.
            fragment.dismissLoading()
            return super.onConsoleMessage(consoleMessage)
        }
    }

    private class ToastCallback(private val fragment: ReportDashboardFragment) : ReportPrinter.PrintCallback {
        override fun onComplete() {
            // The toast is posted through runOnUiThread so it is shown on the main thread;
            // requireActivity throws if the fragment has already detached.
            fragment.requireActivity().runOnUiThread {
                Toast.makeText(fragment.requireActivity(), AppConstants.toastMessage!!, Toast.LENGTH_SHORT).show()
                // Clearing the message after showing it means a later completion with no new
                // message shows an empty toast, not the previous text.
                AppConstants.toastMessage = ""
            }
        }
    }
}
