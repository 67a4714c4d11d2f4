/*
 * Sends every web-page console message, whatever its level, to logcat and Crashlytics, then hides
 * the fragment's loading indicator.
 */
package app.dashboard

import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

import com.google.firebase.crashlytics.FirebaseCrashlytics

class CrashlyticsConsoleLogClient(private val fragment: CustomerReportFragment): WebChromeClient() {
  override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
    Log.d("ERROR", consoleMessage.message() + " -- From line "
        + consoleMessage.lineNumber() + " of "
        + consoleMessage.sourceId())

    FirebaseCrashlytics.getInstance().log(" -- From line " + consoleMessage.lineNumber() + " message " + consoleMessage.message())
    // Each console message becomes a non-fatal Crashlytics report, so informational output is
    // reported as well as errors.
    FirebaseCrashlytics.getInstance().recordException(Throwable(consoleMessage.message()))
    if(fragment.activity != null && fragment.isAdded) {
      fragment.binding.loadingView.visibility = View.GONE
    }
    fragment.hideLoading()
    return super.onConsoleMessage(consoleMessage)
  }
}
