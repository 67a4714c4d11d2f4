/*
 * Builds the summary report. Four grouped queries fill six running figures per currency: gross
 * sale, tax, payments received, balance due, purchases and expenses. These become six
 * item-and-amount rows per currency, with a bar chart of amount by item. The page client hands
 * reportParams, wrapped in ReportWebClients, to the page's callFromActivity once loading ends. PDF
 * export creates a ReportPrinter whose OpenPdfCallback builds a FileProvider URI for the written
 * file and starts PDFViewer on completion. A shared boolean keeps the viewer from starting twice
 * for one export.
 */
package app.dashboard

import android.content.Intent
import android.os.Bundle
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.FileProvider
import app.adapter.DashBoardAdapter
import app.detail.AppUtils
import com.google.gson.Gson
import com.evdedor.PDFActivity.PDFViewer
import java.io.File
import java.io.Serializable
import java.util.Comparator
import kotlin.jvm.internal.Ref

/** Totals of the period per currency: sales, tax, payments received, outstanding, bills, expenses. */
class SummaryReportFragment : ReportFragmentBase() {
    /** What the page client hands to the page. */
    class ReportWebClients(private val params: HashMap<String, Any>) {
        /**
         * Returns the same map instance that was passed in, not a copy.
         */
        fun getParams() = params
    }

    override fun title() = label("SummaryReportKey", "Summary Report")
    /**
     * ReportWebClients keeps a reference to the reportParams map current when clients() runs.
     * Later changes to that map reach the page, but a new map assigned to reportParams would not.
     */
    override fun clients(): Pair<WebViewClient, WebChromeClient> = ReportPageLoadClient(this, ReportWebClients(reportParams)) to ReportConsoleClient(this)
    override fun dateOrder(): Comparator<Long> = ReportTimestampComparator()

    /** The PDF opens in the viewer once written (OpenPdfCallback), only once per export. */
    override fun exportPdf() {
        // The ObjectRef stays empty until the constructor returns and the assignment completes, so
        // a callback fired from inside the constructor finds no printer and openPdf returns early.
        // The BooleanRef starts false and is set once the viewer has been started.
        val printer = Ref.ObjectRef<ReportPrinter?>()
        printer.element = ReportPrinter(requireActivity(), 0, reportParams, HashMap(reportParams["filter_date"] as Map<String, Any>),
            OpenPdfCallback(pdfRequestCode, printer, this, Ref.BooleanRef()))
    }

    override fun fill(db: SQLiteDatabase) {
        // Six slots per currency, in the order of names below: 0 gross sale, 1 tax, 2 payments
        // received, 3 balance due, 4 purchases, 5 expenses.
        val figures = LinkedHashMap<String, DoubleArray>()
        // Latest date per currency across all four queries; it becomes the date of every row in
        // that currency.
        val last = HashMap<String, Long>()
        // slots maps the query's columns v0, v1 and so on, in order, onto figure indexes. For
        // example, slots 0, 1, 3 add v0 to gross sale, v1 to tax and v2 to balance due.
        fun sum(sql: String, dateCol: String, vararg slots: Int) {
            val a = ArrayList<Any?>()
            // Each sql must end inside a WHERE clause so the date condition can be appended; GROUP
            // BY 1 groups on the currency.
            for (r in query(db, sql + dateIn(dateCol, a) + " GROUP BY 1", a)) {
                // A null currency is stored under the empty string.
                val cur = r["cur"]?.toString() ?: ""
                slots.forEachIndexed { i, s -> figures.getOrPut(cur) { DoubleArray(6) }[s] += num(r["v$i"]) }
                // Starting from 0 lets the latest date from any of the four queries win.
                last[cur] = maxOf(last[cur] ?: 0L, millis(r["last"]))
            }
        }
        // Balance due is the summed ammuntdue of sales documents, not total minus payments.
        sum("SELECT d.selectedcurrency AS cur, SUM(d.total) AS v0, SUM(d.taxvalue) AS v1, SUM(d.ammuntdue) AS v2, MAX(d.entrydate) AS last " +
            "FROM invoiceinfo d WHERE d.isdeleted=0 AND ${docType(false)}", "d.entrydate", 0, 1, 3)
        // Payments take the invoice's currency and count only when linked to a sales document.
        sum("SELECT d.selectedcurrency AS cur, SUM(p.ammount) AS v0, MAX(p.date) AS last FROM paymentinfo p JOIN invoiceinfo d ON d.pk=p.paymenttoinvoice " +
            "WHERE p.isdeleted=0 AND ${docType(false)}", "p.date", 2)
        sum("SELECT d.selectedcurrency AS cur, SUM(d.total) AS v0, MAX(d.entrydate) AS last FROM invoiceinfo d WHERE d.isdeleted=0 AND ${docType(true)}", "d.entrydate", 4)
        sum("SELECT e.selectedcurrency AS cur, SUM(e.totalamount) AS v0, MAX(e.date) AS last FROM expenseinfo e WHERE e.isdeleted=0", "e.date", 5)
        col("item", label("SummaryReportKey", "Summary")); col("amount", label("AmountKey", "Amount"), true, false)
        val names = listOf(label("GrossSaleTitleKey", "Gross Sale"), label("TaxKey", "Tax"), label("PaymentReceivedKey", "Payments Received"),
            label("BalanceDueKey", "Balance Due"), label("PurchasesKey", "Purchases"), label("ExpensesKey", "Expenses"))
        // Currencies come in first-seen order, six rows each. For example, USD figures
        // [500,50,300,200,0,80] give Gross Sale 500, Tax 50, Payments Received 300, Balance Due
        // 200, Purchases 0 and Expenses 80. A currency found only in expenses still gets all six
        // rows, five of them 0.
        for ((cur, f) in figures) names.forEachIndexed { i, n -> row(cur, last[cur] ?: 0L, mapOf("item" to n, "amount" to f[i])) }
        chart("bar", "item", "amount")
    }

    private class ReportPageLoadClient(private val fragment: SummaryReportFragment, private val clients: SummaryReportFragment.ReportWebClients) : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            // The activity and isAdded checks keep the binding from being touched after the
            // fragment has left its activity.
            if (fragment.activity != null && fragment.isAdded) {
                fragment.getBindingOf().loadingView.visibility = View.GONE
                val gson = Gson()
                // Serialises the map held by ReportWebClients, which is the reportParams captured
                // in clients().
                val jsonInString = gson.toJson(clients.getParams())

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

    private class ReportConsoleClient(private val fragment: SummaryReportFragment) : WebChromeClient() {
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
    private class ReportTimestampComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues((a as Number).toLong(), (b as Number).toLong())
        }
    }

    private class ReportLongComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues((a as Number).toLong(), (b as Number).toLong())
        }
    }

    private class ReportSizeComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues((a as Number).toLong(), (b as Number).toLong())
        }
    }

    private class EmptyReportCallback : ReportPrinter.PrintCallback {
        override fun onComplete() = Unit
    }

    /**
     * Carries the state captured at export time and forwards completion to openPdf.
     */
    private class OpenPdfCallback(
        private val requestCode: Int,
        private val printerRef: Ref.ObjectRef<ReportPrinter?>,
        private val fragment: SummaryReportFragment,
        private val handled: Ref.BooleanRef
    ) : ReportPrinter.PrintCallback {
        override fun onComplete() {
            openPdf(requestCode, printerRef, fragment, handled)
        }
    }

    private class OpenPdfAltCallback(
        private val requestCode: Int,
        private val printerRef: Ref.ObjectRef<ReportPrinter?>,
        private val fragment: SummaryReportFragment,
        private val handled: Ref.BooleanRef
    ) : ReportPrinter.PrintCallback {
        override fun onComplete() {
            openPdf(requestCode, printerRef, fragment, handled)
        }
    }

    private class ProgressReloadListener(private val fragment: SummaryReportFragment) : DashBoardAdapter.OnItemClickListener {
        override fun onItemClick(position: Int) {
            fragment.reloadReport()
        }
    }

    companion object {
        /**
         * exportPdf passes this value, so the first check in openPdf succeeds for the callback it
         * builds.
         */
        const val pdfRequestCode = 10

        /**
         * Does nothing when the request code differs, when the printer is not yet set, or when the
         * printer has no files or no non-empty path.
         */
        private fun openPdf(
            requestCode: Int,
            printerRef: Ref.ObjectRef<ReportPrinter?>,
            fragment: SummaryReportFragment,
            handled: Ref.BooleanRef
        ) {
            if (requestCode != SummaryReportFragment.pdfRequestCode) return
            val printer = printerRef.element ?: return
            // The file list is later sent whole as a Serializable extra; the cast throws if it
            // does not implement Serializable.
            val files = printer.getFiles() ?: return
            val path = printerRef.element?.getFilePath() ?: return
            if (path.isNotEmpty()) {
                val bundle = Bundle()
                val text = fragment.getPreferences().getString("SummaryReportKey", "Summary Report")!!
                bundle.putString("text", text)
                val file = File(path)
                // getUriForFile builds a content URI under the given authority, which must match a
                // declared provider. It throws IllegalArgumentException if the file lies outside
                // that provider's configured paths.
                val photoURI = FileProvider.getUriForFile(
                    fragment.requireActivity(),
                    "com.evdedor.timetracker.provider",
                    file
                )
                val intents = Intent(fragment.requireActivity(), PDFViewer::class.java)
                intents.putExtra("pathUri", photoURI)
                intents.putExtra("filesURI", files as Serializable)
                intents.putExtra("path", file.absolutePath)
                intents.putExtra("comingFrom", 10)
                intents.putExtras(bundle)
                // The flag is checked only after the intent is built and set only after
                // startActivity returns, so a repeated completion for the same export starts
                // nothing.
                if (handled.element) return
                fragment.startActivity(intents)
                handled.element = true
            }
        }
    }

    private object QuoteStringMapper : (String) -> CharSequence {
        override fun invoke(value: String): CharSequence {
            // Trims the value and wraps it in single quotes; for example, " ab " becomes 'ab'.
            return "'${value.trim()}'"
        }
    }
}
