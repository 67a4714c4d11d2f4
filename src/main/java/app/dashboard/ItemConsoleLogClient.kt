/*
 * Logs each JavaScript console message from the tax report page, hides the progress bar while the
 * fragment is attached, then shows the preview alert.
 */
package app.dashboard

import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

internal class ItemConsoleLogClient(
    private val fragment: TaxReportFragment
) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.d(
            "ERROR",
            (((consoleMessage.message() + " -- From line ") + consoleMessage.lineNumber()) + " of ") + consoleMessage.sourceId()
        )
        // Only the binding access is guarded; showPreviewAlert below runs even after the fragment
        // is detached.
        if (this.fragment.activity != null && this.fragment.isAdded) {
            TaxReportFragment.getBinding(this.fragment).progressBar.visibility = View.GONE
        }
        this.fragment.showPreviewAlert()
        return super.onConsoleMessage(consoleMessage)
    }
}
