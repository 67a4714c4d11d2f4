/*
 * Turns a report's params into a PDF. On a background thread, page() reshapes the labels, rows and
 * per-currency totals into JSON, and pdfkit.html's assets are copied if they are missing. Then, on
 * the UI thread, a new WebView loads that page with PdfBridge attached. The page returns the PDF
 * through onButtonClick, which writes the file, records its path, dismisses the progress dialog,
 * opens the viewer in mode 1 and runs the callback. pageMap keeps the JSON under key "0".
 */
package app.dashboard

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.core.content.FileProvider
import app.detail.AppUtils
import com.evdedor.PDFActivity.PDFViewer
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import constants.AppConstants
import java.io.File
import java.util.concurrent.Executors

/** The report PDF export; callers also name it ExportTask. */
typealias ExportTask = ReportPrinter

/**
 * Prints a report's params (label, value, total, report_title) as a PDF: pdfkit.html draws them in
 * AppConstants.webView as one table under the column titles with the per-currency totals, and
 * hands back the PDF, which is written to the download folder. Mode 1 opens it in PDFViewer; the
 * callback runs once the file is written.
 */
class ReportPrinter(
    private val activity: Activity, private val mode: Int, params: HashMap<String, Any>,
    range: HashMap<String, Any>, private val callback: PrintCallback?
) {
    interface PrintCallback { fun onComplete() }

    /**
     * This is filled on the executor thread before loadPage is posted, so it is ready when the
     * page loads.
     */
    private val pageMap = HashMap<String, JsonObject>()
    private val files = ArrayList<String>()
    private val title = params["report_title"]?.toString() ?: "Report"
    /**
     * The dialog cannot be cancelled and is dismissed only in onButtonClick.
     */
    private val progress = ProgressDialog(activity)

    fun getPageMap() = pageMap
    fun getCompletedFiles() = files.size
    fun getFiles() = files
    fun getFilePath() = files.lastOrNull() ?: ""

    init {
        progress.setMessage(activity.getSharedPreferences("MI_Pref", 0).getString("GeneratePDFKey", "Generating PDF..."))
        progress.setCancelable(false)
        progress.show()
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            pageMap["0"] = page(params, range)
            // The assets are copied only when pdfkit.html is absent from the PDF directory.
            if (!File(AppUtils.getPdfDirectory(activity), "pdfkit.html").exists()) AppUtils(activity).copyPdfKitAssets(activity)
            // The WebView is created and loaded on the UI thread, after the JSON is ready.
            activity.runOnUiThread { loadPage() }
        }
        // shutdown lets the single queued task finish, after which the thread ends.
        executor.shutdown()
    }

    private fun page(params: HashMap<String, Any>, range: HashMap<String, Any>): JsonObject {
        @Suppress("UNCHECKED_CAST") val labels = params["label"] as? List<Map<String, Any>> ?: emptyList()
        @Suppress("UNCHECKED_CAST") val rows = params["value"] as? List<Map<String, Any>> ?: emptyList()
        // Uses the same money format as exportCsv, e.g. "$12.50 USD".
        fun money(r: Map<String, Any?>, v: Any?) = "${r["symbol"] ?: ""}${AppUtils.formatAmount(v)} ${r["code"] ?: ""}".trim()
        val table = JsonObject()
        // Each column title is stored as "<key>_label", e.g. "amount_label".
        labels.forEach { table.addProperty("${it["key"]}_label", it["text"].toString()) }
        table.add("report_data", JsonArray().apply {
            rows.forEach { r -> add(JsonObject().apply {
                labels.forEach { l -> val v = r[l["key"].toString()]; addProperty(l["key"].toString(), if (l["hascurrency"] == true) money(r, v) else (v ?: "").toString()) }
            }) }
        })
        val totals = JsonArray()
        @Suppress("UNCHECKED_CAST") val sums = params["total"] as? Map<String, List<Map<String, Any?>>> ?: emptyMap()
        labels.filter { it["istotal"] == true }.forEach { l ->
            sums["${l["key"]}_total"]?.forEach { t -> totals.add(JsonObject().apply { addProperty("label", l["text"].toString()); addProperty("value", money(t, t["amount"])) }) }
        }
        // Prefers minEntryDate/maxEntryDate, then falls back to the start_date/end_date strings
        // from build(). A value that will not parse counts as 0.
        val start = (range["minEntryDate"] ?: range["start_date"])?.toString()?.toLongOrNull() ?: 0L
        val end = (range["maxEntryDate"] ?: range["end_date"])?.toString()?.toLongOrNull() ?: 0L
        val report = JsonObject().apply {
            addProperty("invoice_report_title", title)
            // The date-range subtitle appears only when a start date is known.
            if (start > 0) add("sub_title", JsonObject().apply { addProperty("sub_title_label", AppUtils.formatMillis(start, "dd-MMM-yyyy") + " - " + AppUtils.formatMillis(end, "dd-MMM-yyyy")) })
            add("report_table", table)
            add("totals", totals)
        }
        return JsonObject().apply {
            add("PDFSettingsforInvoice", JsonObject().apply { addProperty("report_type", params["report_type"]?.toString() ?: "") })
            add("invoice_report", report)
        }
    }

    private fun loadPage() {
        // A new WebView replaces whatever AppConstants.webView held before.
        AppConstants.webView = WebView(activity)
        AppConstants.webView.settings.javaScriptEnabled = true
        AppConstants.webView.settings.allowFileAccess = true
        // "AndroidFunction" is the name under which the page reaches onButtonClick.
        AppConstants.webView.addJavascriptInterface(PdfBridge(), "AndroidFunction")
        AppConstants.webView.webViewClient = InvoicePdfWebViewClient(booleanArrayOf(false), this)
        AppConstants.webView.loadUrl("file://" + AppUtils.getPdfDirectory(activity) + File.separator + "pdfkit.html")
    }

    /** Receives the rendered PDF as Base64. */
    inner class PdfBridge {
        @JavascriptInterface
        fun onButtonClick(data: String) {
            val file = File(AppUtils.getDownloadDir(activity), title.replace(Regex("[^A-Za-z0-9]+"), "_") + "_" + System.currentTimeMillis() + ".pdf")
            // Flag 0 is Base64.DEFAULT.
            file.writeBytes(Base64.decode(data, 0))
            files.add(file.absolutePath)
            activity.runOnUiThread {
                // The check on isDestroyed avoids dismissing the dialog after its activity has
                // gone.
                if (progress.isShowing && !activity.isDestroyed) progress.dismiss()
                if (mode == 1) {
                    // The viewer reads the file through a content URI, and the flag grants it read
                    // access.
                    val uri = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", file)
                    activity.startActivity(Intent(activity, PDFViewer::class.java).setDataAndType(uri, "application/pdf")
                        .putExtra("text", title).putExtra("pathUri", uri).putExtra("path", file.absolutePath)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                }
                // The callback runs in every mode, after the viewer has been started in mode 1.
                callback?.onComplete()
            }
        }
    }
}
