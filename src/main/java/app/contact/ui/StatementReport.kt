/*
 * Work starts in init: a single background thread builds the report JSON and copies the pdfkit
 * assets when they are missing, then loadPage runs on the UI thread. reportData, keyed by
 * pageIndex as a string, carries the built JSON from the worker to onPageFinished.
 * InvoicePdfWebViewClient sends that JSON into the page once, and PdfBridge receives the PDF and
 * starts the viewer. The progress dialog shown in init stays up until PdfBridge dismisses it.
 */
package app.contact.ui

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.util.Base64
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.FileProvider
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.PeopleDetailStore
import constants.AppConstants
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.evdedor.Models.StatementData
import com.evdedor.PDFActivity.PDFViewer
import database.DatabaseHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Statement PDF of one contact: its invoices and their payments between from and to (both 0 = all),
 * oldest first (txSort 0) or newest first, with the running balance. The data fills the statement
 * template (assets PDF/StaticStatement.txt) and pdfkit.html renders it in AppConstants.webView; the
 * page hands the PDF back through AndroidFunction.onButtonClick and the viewer opens it.
 */
class StatementReport(
    private val activity: Activity, private val txSort: Int, viewerSort: Int, private val mode: Int,
    private val peoplePk: String, private val dateFilter: String, private val from: Long, private val to: Long,
    private val contactType: Int, private val callback: Callback2
) {
    /**
     * Called on the UI thread right after the viewer activity is started.
     */
    interface Callback2 { fun onComplete() }

    /**
     * Written by the worker before loadPage is posted and read in onPageFinished; only the entry
     * at pageIndex is used.
     */
    val reportData = HashMap<String, JsonObject>()
    var pageIndex = 0
    private val prefs = activity.getSharedPreferences("MI_Pref", 0)
    private val progress = ProgressDialog(activity)
    /**
     * The current millisecond in the name gives each statement its own file.
     */
    private val pdfFile = File(AppUtils.getDownloadDir(activity), "Statement_${System.currentTimeMillis()}.pdf")

    init {
        progress.setMessage(prefs.getString("GeneratePDFKey", "Generating PDF..."))
        progress.setCancelable(false)
        progress.show()
        // shutdown after execute lets the thread end once this single task has finished.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            reportData[pageIndex.toString()] = buildReport()
            if (!File(AppUtils.getPdfDirectory(activity), "pdfkit.html").exists()) AppUtils(activity).copyPdfKitAssets(activity)
            activity.runOnUiThread { loadPage() }
        }
        executor.shutdown()
    }

    private fun buildReport(): JsonObject {
        val df = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        // A to of 0 is replaced by Long.MAX_VALUE, which leaves the range without an upper bound.
        val end = if (to == 0L) Long.MAX_VALUE else to
        val rows = ArrayList<StatementData>()
        val db = DatabaseHelper(activity)
        db.open()
        for (inv in db.getStatementInvoices(peoplePk, from, end)) {
            // contactType 0 labels rows with the invoice string; any other value uses the bill
            // string.
            val label = if (contactType == 0) prefs.getString("InvoiceKey", "Invoice") else prefs.getString("BillKey", "Bill")
            rows.add(StatementData(inv.entryDate ?: 0L, "$label #${inv.number ?: ""}", inv.total ?: 0.0))
            for (p in db.getPaymentsForInvoice(inv.pk)) {
                // A payment date that is missing or not numeric falls back to the invoice date,
                // then to 0. Payments are negated so they lower the balance, and replace removes
                // the double space left by an empty payment mode.
                rows.add(StatementData(p.date?.toLongOrNull() ?: inv.entryDate ?: 0L,
                    "${prefs.getString("PaymentKey", "Payment")} ${p.paymentMode ?: ""} #${inv.number ?: ""}".replace("  ", " "), -(p.ammount ?: 0.0)))
            }
        }
        db.close()
        // Sorts invoices and payments together by date; the sort is stable, so on equal dates an
        // invoice stays ahead of its own payments.
        rows.sortWith(StatementEntryDateComparator<StatementData>())
        var balance = 0.0
        val lines = JsonArray()
        // Balances are summed in date order before any reversal, so each row keeps its true
        // running balance. For example, amounts 100, -40 and 50 give 100, 60 and 110, and balance
        // ends at 110 for the total.
        val balances = rows.map { balance += it.amount; balance }
        // txSort 0 lists rows oldest first; any other value lists the same rows newest first.
        val order = if (txSort == 0) rows.indices else rows.indices.reversed()
        for (i in order) lines.add(JsonObject().apply {
            addProperty("date", df.format(Date(rows[i].entryDate))); addProperty("transaction", rows[i].transaction)
            addProperty("amount", AppUtils.formatAmount(rows[i].amount)); addProperty("balance", AppUtils.formatAmount(balances[i]))
        })
        // The built fields are written into the template's invoice_report object.
        val json = JsonParser.parseString(activity.assets.open("PDF/StaticStatement.txt").bufferedReader().use { it.readText() }).asJsonObject
        val report = json.getAsJsonObject("invoice_report")
        // With no company record, the template's own company fields stay as they are.
        CompanyDetailLoader().loadCompanyDetail(activity, prefs.getString(AppConstants.companyIdKey, "1"), "").firstOrNull()?.let { c ->
            report.addProperty("company_name_title", c.companyName); report.addProperty("company_email", c.email); report.addProperty("phone_no", c.phone)
            for (k in listOf("street_1", "street_2", "city", "state", "pin_code", "country", "mobile_no", "website")) report.addProperty(k, "")
        }
        val person = PeopleDetailStore().loadPeopleDetails(activity, peoplePk, "ONE", "no").firstOrNull()
        report.getAsJsonObject("billing_address").apply {
            addProperty("billing_address_label", if (contactType == 0) prefs.getString("BillToKey", "Bill To") else prefs.getString("VendorKey", "Vendor"))
            // PeopleDetail's shuffled slots as DbQueries.toPeopleDetails fills them (phone = city, zip = e-mail, ...)
            addProperty("full_name", person?.fullAddress ?: ""); addProperty("billing_street_1", person?.website ?: "")
            addProperty("billing_street_2", person?.address ?: ""); addProperty("billing_city", person?.phone ?: ""); addProperty("billing_state", person?.email ?: "")
            addProperty("billing_pin_code", person?.city ?: ""); addProperty("billing_country", person?.mobile ?: "")
            addProperty("contact_email", person?.zip ?: ""); addProperty("billing_mobile_no", person?.title ?: "")
        }
        // Shows the dateFilter text when both bounds are 0, otherwise the formatted "from - to"
        // range.
        report.getAsJsonObject("sub_title").addProperty("sub_title_label",
            if (from == 0L && to == 0L) dateFilter else "${df.format(Date(from))} - ${df.format(Date(to))}")
        report.add("details", JsonArray().apply { add(JsonObject().apply {
            addProperty("label", prefs.getString("StatementDateKey", "Statement Date")); addProperty("value", df.format(Date())) }) })
        report.getAsJsonObject("statement_table").add("statement_data", lines)
        report.add("totals", JsonArray().apply { add(JsonObject().apply {
            addProperty("label", prefs.getString("BalanceDueKey", "Balance Due")); addProperty("value", AppUtils.formatAmount(balance)) }) })
        report.addProperty("selected_currency", "")
        return json
    }

    private fun loadPage() {
        // A one-element array lets the client record across page loads that the data has been
        // sent.
        val generated = booleanArrayOf(false)
        // Kept in AppConstants so onPageFinished can call back into this same view.
        AppConstants.webView = WebView(activity)
        AppConstants.webView.settings.javaScriptEnabled = true
        AppConstants.webView.settings.allowFileAccess = true
        AppConstants.webView.settings.domStorageEnabled = true
        // Registered before loadUrl, so the interface exists when the page script runs.
        AppConstants.webView.addJavascriptInterface(PdfBridge(), "AndroidFunction")
        AppConstants.webView.webViewClient = InvoicePdfWebViewClient(generated, this)
        AppConstants.webView.loadUrl("file://" + AppUtils.getPdfDirectory(activity) + File.separator + "pdfkit.html")
    }

    /** Receives the rendered PDF as Base64, writes it and opens it in the viewer. */
    inner class PdfBridge {
        @JavascriptInterface
        fun onButtonClick(data: String) {
            // JavaScript-interface calls arrive on a background thread, so the file is written off
            // the UI thread; flag 0 is Base64.DEFAULT.
            pdfFile.writeBytes(Base64.decode(data, 0))
            activity.runOnUiThread {
                // The dismissal is skipped when the dialog is no longer showing or the activity is
                // destroyed.
                if (progress.isShowing && !activity.isDestroyed) progress.dismiss()
                // The FileProvider URI together with the read-grant flag lets the viewer open the
                // file.
                val uri = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", pdfFile)
                val intent = Intent(activity, PDFViewer::class.java).setAction(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                intent.putExtra("text", prefs.getString("StatementKey", "Statement")).putExtra("comingFrom", mode).putExtra("pathUri", uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.startActivity(intent)
                callback.onComplete()
            }
        }
    }
    class StatementEntryDateComparator<T> : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            // Both arguments are cast to StatementData, so any other element type throws
            // ClassCastException; rows are ordered by ascending entryDate.
            return compareValues((o1 as StatementData).entryDate, (o2 as StatementData).entryDate)

        }
    }

    class StatementEntryDateComparatorAlt<T> : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            return compareValues((o1 as StatementData).entryDate, (o2 as StatementData).entryDate)

        }
    }

    class InvoicePdfWebViewClient(
        private val generated: BooleanArray,
        private val report: StatementReport
    ) :
        WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {

            // pass the report data to the page only on the first load
            if (!generated[0]) {
                // Set before the javascript URL is loaded, so a later onPageFinished does not send
                // the data again.
                generated[0] = true
                val data = Gson().toJson(
                    report.reportData[report.pageIndex.toString()]
                )

                val generatedAt = Calendar.getInstance().timeInMillis
                Log.e("PDF_DATA", "GENERATED: $generatedAt")
                // The JSON text is placed inline as the argument to the page's invoice_pdf
                // function.
                AppConstants.webView.loadUrl("javascript:invoice_pdf($data)")
            }
        }
    }

}
