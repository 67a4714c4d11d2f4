/*
 * After a page load, serialises one entry of the task's page map and passes it to invoice_pdf on
 * the shared AppConstants.webView, doing this at most once while the flag stays set.
 */
package app.dashboard

import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import constants.AppConstants
import com.google.gson.Gson
import java.util.Calendar

internal class InvoicePdfWebViewClient(
    private val generated: BooleanArray,
    private val task: ExportTask
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        // Only inject the invoice data on the first page load
        if (!this.generated[0]) {
            // The flag is set before the JavaScript call, so any later onPageFinished on this
            // client skips the injection.
            this.generated[0] = true
            // The map key is the completed-file count as text. For example, after 2 files the
            // entry under "2" is sent, and a missing key serialises as null.
            val json = Gson().toJson(task.getPageMap()[this.task.getCompletedFiles().toString()])
            Log.e(
                "PDF_DATA",
                "GENERATED: " + Calendar.getInstance().timeInMillis
            )
            AppConstants.webView.loadUrl("javascript:invoice_pdf($json)")
        }
    }
}
