/*
 * Builds the by-task report. One grouped query sums hours and line totals per task name and
 * currency over task lines of non-deleted documents, filtered by the report period and by chosen
 * contacts. Each result becomes a row, sorted by task name, and a bar chart of amount by task is
 * requested. reportType picks sales or bills for the title, the contact type and the document
 * filter. The web clients deliver getReportParams to the page when it loads and clear the loading
 * state on console output.
 */
package app.dashboard

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.detail.AppUtils
import com.google.gson.Gson
import java.util.Comparator

/** The task report is also named DashboardFragment_New. */
typealias DashboardFragment_New = TaskReportFragment

/** Hours and amount per task on sales (flag 0) or on bills (flag 1). */
class TaskReportFragment : ReportFragmentBase() {
    companion object {
        /**
         * The flag goes in as the third report argument; 1 means bills and any other value means
         * sales.
         */
        fun newInstance(someInt: Int, someTitle: String?, flag: Int) = TaskReportFragment().reportArgs(someInt, someTitle, flag)
    }

    override fun title() = if (reportType == 1) label("TaskPurchaseReportKey", "Purchase by Task Report") else label("TaskSalesReportKey", "Sales by Task Report")
    /**
     * The mapping is inverted: reportType 1 gives contact type "0", and any other value gives "1".
     */
    override fun contactType() = if (reportType == 1) "0" else "1"
    override fun clients(): Pair<WebViewClient, WebChromeClient> = PageLoadClient(this) to ConsoleLogClient(this)
    override fun dateOrder(): Comparator<Long> = TimestampComparator()

    override fun fill(db: SQLiteDatabase) {
        // One argument list serves both filters. dateIn is called before peopleIn, so the
        // arguments each one adds land in the same order as their conditions in w.
        val a = ArrayList<Any?>()
        // w is placed directly after the document-type condition with no separator, so whatever
        // dateIn and peopleIn return is read as a continuation of the WHERE clause.
        val w = dateIn("d.entrydate", a) + peopleIn("d.invoicetopeople", a)
        col("task_name", label("TaskKey", "Task")); col("hours", label("HoursKey", "Hours"), false, true); col("amount", label("AmountKey", "Amount"), true)
        // Grouping by task name and currency gives one row per pair; for example, Design billed in
        // USD and in EUR yields two rows. Both the line and its document must be undeleted.
        query(db, "SELECT l.taskname AS task_name, d.selectedcurrency AS cur, SUM(l.hours) AS hours, SUM(l.total) AS amount, MAX(d.entrydate) AS last " +
                "FROM tasklineinfo l JOIN invoiceinfo d ON d.pk=l.tasklinetoinvoice WHERE l.isdeleted=0 AND d.isdeleted=0 AND ${docType(reportType == 1)}$w GROUP BY 1, 2", a)
            .sortedWith(TaskNameComparator()).forEach { r ->
                row(r["cur"] as? String, millis(r["last"]), mapOf("task_name" to r["task_name"], "hours" to num(r["hours"]), "amount" to num(r["amount"])))
            }
        // The chart plots amount against task_name, two of the three declared columns.
        chart("bar", "task_name", "amount")
    }

    private class PageLoadClient(private val fragment: DashboardFragment_New) : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            // The activity and isAdded checks keep the binding from being touched after the
            // fragment has left its activity.
            if (fragment.activity != null && fragment.isAdded) {
                fragment.getBindingOf().loadingView.visibility = View.GONE
                val gson = Gson()
                val jsonInString = gson.toJson(fragment.getReportParams())

                // The colours default to the saved theme colour or #007aff; the black theme value
                // becomes #000000.
                var colorSelected = fragment.getPreferences().getString("themeSelectedColor", "#007aff")
                var pointMarkerColor = fragment.getPreferences().getString("themeSelectedColor", "#007aff")
                if (fragment.getPreferences().getString("themeSelectedColor", "") == AppUtils.blackThemeValue) {
                    colorSelected = "#000000"
                    pointMarkerColor = "#000000"
                }

                // The five arguments are data, chart options, bar colour, point-marker colour and
                // the TotalKey label.
                fragment.getBindingOf().webView.loadUrl("javascript:callFromActivity($jsonInString,${fragment.getChartOptions()},\"$colorSelected\",\"$pointMarkerColor\",\"${fragment.getPreferences().getString("TotalKey", "Total")}\")")
            }
        }
    }

    private class ConsoleLogClient(private val fragment: DashboardFragment_New) : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Every console message is logged under ERROR and ends the loading state, even when
            // the fragment is detached.
            Log.d("ERROR", "${consoleMessage.message()} -- From line ${consoleMessage.lineNumber()} of ${consoleMessage.sourceId()}")
            if (fragment.activity != null && fragment.isAdded) {
                fragment.getBindingOf().loadingView.visibility = View.GONE
            }
            fragment.dismissLoading()
            return super.onConsoleMessage(consoleMessage)
        }
    }

    /**
     * Casts both values to Number and compares them as longs; a non-numeric argument throws
     * ClassCastException.
     */
    private class TimestampComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues((a as Number).toLong(), (b as Number).toLong())
        }
    }

    private class LongComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues((a as Number).toLong(), (b as Number).toLong())
        }
    }

    /**
     * Compares task_name values as strings via toString, so a null name sorts as the text null,
     * and the comparison is case-sensitive, with uppercase before lowercase.
     */
    private class TaskNameComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues(
                (a as Map<*, *>)["task_name"].toString(),
                (b as Map<*, *>)["task_name"].toString()
            )
        }
    }

    private class TaskNameOrderComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues(
                (a as Map<*, *>)["task_name"].toString(),
                (b as Map<*, *>)["task_name"].toString()
            )
        }
    }

    private class EmptyFinishListener : ReportPrinter.PrintCallback {
        override fun onComplete() = Unit
    }
}
