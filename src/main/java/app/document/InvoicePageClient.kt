/*
 * Loads an invoice into the shared PDF WebView once: the first finished page load sets the shared
 * flag and calls invoice_pdf with the loader's HTML, and later loads do nothing.
 */
package app.document

import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import constants.AppConstants
import java.util.Calendar

class InvoicePageClient(private val generated: BooleanArray, private val pdfLoader: PdfPreviewLoader) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        if (!generated[0]) {
            generated[0] = true
            Log.e("PDF_DATA", "GENERATED: " + Calendar.getInstance().getTimeInMillis())
            // The script runs in AppConstants.pdfWebView, which need not be the view that just
            // finished loading.
            AppConstants.pdfWebView.loadUrl("javascript:invoice_pdf(" + pdfLoader.htmlContent + ")")
        }
    }
}
