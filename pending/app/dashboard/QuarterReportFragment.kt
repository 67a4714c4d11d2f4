package app.dashboard

import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.detail.AppUtils
import com.google.gson.Gson
import java.util.Comparator

internal class QuarterReportFragment {

    private class ChartTimestampComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            // Items must be Numbers. They are compared as Long, so fractional parts are ignored.
            return compareValues((a as Number).toLong(), (b as Number).toLong())
        }
    }

    private class ChartLongComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues((a as Number).toLong(), (b as Number).toLong())
        }
    }

    private class ChartSizeComparator<T> : Comparator<T> {
        override fun compare(a: T, b: T): Int {
            return compareValues((a as Number).toLong(), (b as Number).toLong())
        }
    }

    private class EmptyChartCallback : ReportPrinter.PrintCallback {
        override fun onComplete() = Unit
    }

    /**
     * After the chart page loads, this sends the params, chart options, theme colours and total
     * label to callFromActivity. It is skipped if the fragment is no longer added.
     */
    private class ChartPageLoadClient(private val fragment: ChartFragment_New) : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            if (fragment.activity != null && fragment.isAdded) {
                fragment.getBindingOf().loadingView.visibility = View.GONE
                val gson = Gson()
                val jsonInString = gson.toJson(fragment.getReportParams())

                var colorSelected = fragment.getPreferences().getString("themeSelectedColor", "#007aff")
                var pointMarkerColor = fragment.getPreferences().getString("themeSelectedColor", "#007aff")
                // The black-theme value maps to #000000 for both colours. Any other value is used
                // as stored, defaulting to #007aff.
                if (fragment.getPreferences().getString("themeSelectedColor", "") == AppUtils.blackThemeValue) {
                    colorSelected = "#000000"
                    pointMarkerColor = "#000000"
                }

                fragment.getBindingOf().webView.loadUrl("javascript:callFromActivity($jsonInString,${fragment.getChartOptions()},\"$colorSelected\",\"$pointMarkerColor\",\"${fragment.getPreferences().getString("TotalKey", "Total")}\")")
            }
        }
    }

    private class ChartConsoleClient(private val fragment: ChartFragment_New) : WebChromeClient() {
        /**
         * Every console message, not just errors, ends the loading state.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            Log.d("ERROR", "${consoleMessage.message()} -- From line ${consoleMessage.lineNumber()} of ${consoleMessage.sourceId()}")
            if (fragment.activity != null && fragment.isAdded) {
                fragment.getBindingOf().loadingView.visibility = View.GONE
            }
            fragment.dismissLoading()
            return super.onConsoleMessage(consoleMessage)
        }
    }
}
