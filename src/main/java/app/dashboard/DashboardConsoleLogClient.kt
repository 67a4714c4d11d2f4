/*
 * Logs each JavaScript console message from the expense report page, hides the progress bar while
 * the fragment is attached, and then shows the fragment's preview alert.
 */
package app.dashboard

import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

internal class DashboardConsoleLogClient(
    private val fragment: ExpenseReportFragment
) : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.d(
            "ERROR",
            (((consoleMessage.message() + " -- From line ") + consoleMessage.lineNumber()) + " of ") + consoleMessage.sourceId()
        )
        // The attachment check guards only the binding access; the preview alert below is still
        // requested when the fragment is detached.
        if (this.fragment.activity != null && this.fragment.isAdded) {
            ExpenseReportFragment.getBindingBridge(this.fragment).progressBar.visibility = View.GONE
        }
        this.fragment.showPreviewAlert()
        return super.onConsoleMessage(consoleMessage)
    }
}
