/*
 * Echoes each web-page console message to logcat under the tag ERROR and treats any message as the
 * end of loading.
 */
package app.dashboard

import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

class InvoiceAgingReportConsoleLogClient(private val fragment: InvoiceAgingReportFragment): WebChromeClient() {
  override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
    Log.d("ERROR", consoleMessage.message() + " -- From line "
        + consoleMessage.lineNumber() + " of "
        + consoleMessage.sourceId())

    // The binding is touched only while attached; hideLoading below runs in every case.
    if(fragment.activity != null && fragment.isAdded) {
      fragment.binding.loadingView.visibility = View.GONE
    }
    fragment.hideLoading()
    return super.onConsoleMessage(consoleMessage)
  }
}
