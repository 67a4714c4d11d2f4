/*
 * Builds the quarters report. Four row-level queries (sales, bills, expenses, and payments on
 * sales) are summed in memory into a four-slot array per quarter and currency, and the earliest
 * date seen for each key is kept alongside. Once all sums are in, columns are declared and one row
 * per key is added in order of that earliest date, followed by a bar chart of sales by quarter.
 * ChartPageLoadClient passes getReportParams to the web page when it finishes loading.
 * ChartConsoleClient clears the loading state on console output.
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

/** The quarters report is also named ChartFragment_New. */
typealias ChartFragment_New = QuarterReportFragment

/** Sales, purchases (bills), expenses and payments received per quarter and currency. */
class QuarterReportFragment : ReportFragmentBase() {
    companion object {
        fun newInstance(someInt: Int, someTitle: String?) = QuarterReportFragment().reportArgs(someInt, someTitle, 0)
    }

    override fun title() = label("QuarterVewKey", "Quarters Report")
    override fun clients(): Pair<WebViewClient, WebChromeClient> = ChartPageLoadClient(this) to ChartConsoleClient(this)
    override fun dateOrder(): Comparator<Long> = ChartTimestampComparator()

    override fun fill(db: SQLiteDatabase) {
        // Keyed by (quarter, currency). Insertion order is kept, but rows are re-sorted by date
        // below.
        val quarters = LinkedHashMap<Pair<String, String>, DoubleArray>()
        // Earliest timestamp per key; it orders the rows and becomes each row's date.
        val first = HashMap<Pair<String, String>, Long>()
        // Adds each returned v into slot i of its key's array. The slots are 0 sales, 1 purchases,
        // 2 expenses and 3 payments received, matching the row map below.
        fun sum(i: Int, sql: String, dateCol: String) {
            val a = ArrayList<Any?>()
            // These queries return one row per document, so grouping happens here. The dateIn
            // condition is appended to the end of sql, which therefore must already contain a
            // WHERE clause.
            for (r in query(db, sql + dateIn(dateCol, a), a)) {
                // A null currency becomes the empty string and forms its own group. Two documents
                // share an array only when quarterOf gives the same value for their dates and
                // their currencies match.
                val ms = millis(r["ms"]); val key = quarterOf(ms) to (r["cur"]?.toString() ?: "")
                // A new key starts as [0,0,0,0]. For example, an invoice of 100 and then a payment
                // of 40 under the same key give [100,0,0,40].
                quarters.getOrPut(key) { DoubleArray(4) }[i] += num(r["v"])
                // Starting from Long.MAX_VALUE makes the first date seen win, after which only
                // earlier dates replace it.
                first[key] = minOf(first[key] ?: Long.MAX_VALUE, ms)
            }
        }
        sum(0, "SELECT d.entrydate AS ms, d.selectedcurrency AS cur, d.total AS v FROM invoiceinfo d WHERE d.isdeleted=0 AND ${docType(false)}", "d.entrydate")
        sum(1, "SELECT d.entrydate AS ms, d.selectedcurrency AS cur, d.total AS v FROM invoiceinfo d WHERE d.isdeleted=0 AND ${docType(true)}", "d.entrydate")
        sum(2, "SELECT e.date AS ms, e.selectedcurrency AS cur, e.totalamount AS v FROM expenseinfo e WHERE e.isdeleted=0", "e.date")
        // Joining to invoices restricts payments to sales documents and takes the currency from
        // the invoice; only the payment's isdeleted flag is checked.
        sum(3, "SELECT p.date AS ms, d.selectedcurrency AS cur, p.ammount AS v FROM paymentinfo p JOIN invoiceinfo d ON d.pk=p.paymenttoinvoice " +
            "WHERE p.isdeleted=0 AND ${docType(false)}", "p.date")
        // Columns are declared after all queries but before any row is added.
        col("quarter", label("QuarterKey", "Quarter")); col("sales", label("SalesKey", "Sales"), true); col("purchases", label("PurchasesKey", "Purchases"), true)
        col("expenses", label("ExpensesKey", "Expenses"), true); col("received", label("PaymentReceivedKey", "Payments Received"), true)
        // Keys are ordered by their earliest date, compared as longs. sortedWith is stable, so
        // ties keep insertion order, and a missing date counts as 0.
        for (k in quarters.keys.sortedWith(compareBy(ChartLongComparator<Long>()) { first[it] ?: 0L })) {
            // k comes from quarters.keys, so this lookup always finds an array.
            val v = quarters[k]!!
            row(k.second, first[k] ?: 0L, mapOf("quarter" to k.first, "sales" to v[0], "purchases" to v[1], "expenses" to v[2], "received" to v[3]))
        }
        chart("bar", "quarter", "sales")
    }

    /**
     * Casts both values to Number and compares them as longs; a non-numeric argument throws
     * ClassCastException.
     */
    private class ChartTimestampComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues((a as Number).toLong(), (b as Number).toLong())
        }
    }

    /**
     * Same numeric comparison, used here to order keys by their earliest date.
     */
    private class ChartLongComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues((a as Number).toLong(), (b as Number).toLong())
        }
    }

    private class ChartSizeComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues((a as Number).toLong(), (b as Number).toLong())
        }
    }

    private class EmptyChartCallback : ReportPrinter.PrintCallback {
        override fun onComplete() = Unit
    }

    private class ChartPageLoadClient(private val fragment: ChartFragment_New) : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            // The activity and isAdded checks keep the binding from being touched after the
            // fragment has left its activity.
            if (fragment.activity != null && fragment.isAdded) {
                fragment.getBindingOf().loadingView.visibility = View.GONE
                val gson = Gson()
                // This report sends getReportParams, where the documents overview sends
                // getReportData.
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

    private class ChartConsoleClient(private val fragment: ChartFragment_New) : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Every console message is logged under ERROR and ends the loading state.
            Log.d("ERROR", "${consoleMessage.message()} -- From line ${consoleMessage.lineNumber()} of ${consoleMessage.sourceId()}")
            if (fragment.activity != null && fragment.isAdded) {
                fragment.getBindingOf().loadingView.visibility = View.GONE
            }
            // dismissLoading runs even when the fragment is detached.
            fragment.dismissLoading()
            return super.onConsoleMessage(consoleMessage)
        }
    }
}
