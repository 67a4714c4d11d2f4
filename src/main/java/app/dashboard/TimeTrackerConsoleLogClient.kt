/*
 * Logs each JavaScript console message from the invoice report page, hides the progress bar while
 * the fragment is attached, then asks the fragment to show its preview alert.
 */
package app.dashboard

import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

internal class TimeTrackerConsoleLogClient(
    private val fragment: InvoiceReportFragment
) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.d(
            "ERROR",
            (((consoleMessage.message() + " -- From line ") + consoleMessage.lineNumber()) + " of ") + consoleMessage.sourceId()
        )
        // The attachment check covers only the binding; showPreviewAlert still runs when the
        // fragment is detached.
        if (this.fragment.activity != null && this.fragment.isAdded) {
            InvoiceReportFragment.bindingFor(this.fragment).progressBar.visibility = View.GONE
        }
        this.fragment.showPreviewAlert()
        return super.onConsoleMessage(consoleMessage)
    }
}
