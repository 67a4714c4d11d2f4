/*
 * When the expense report page finishes loading, hides the progress bar and calls the page's
 * callFromActivity with the report data as JSON, the fragment's first value, two colours and a
 * total label. Both colours come from the saved "themeSelectedColor" with a "#007aff" fallback,
 * and are forced to black when the saved colour equals AppUtils.darkThemeColor.
 */
package app.dashboard

import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.detail.AppUtils
import com.google.gson.Gson

internal class DashboardThemedWebViewClient(
    private val fragment: ExpenseReportFragment
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        // If the fragment is detached, nothing runs, because the binding and preferences are
        // reached through the fragment.
        if (this.fragment.activity != null && this.fragment.isAdded) {
            ExpenseReportFragment.getBindingBridge(this.fragment).progressBar.visibility = View.GONE
            val json: String = Gson().toJson(this.fragment.getReportData())
            Log.d("TAG", "onPageFinished: ")
            var preferences: SharedPreferences = this.fragment.getPreferences()
            var savedThemeColor: String? = "#007aff"
            var primaryColor: String? = preferences.getString("themeSelectedColor", savedThemeColor)
            preferences = this.fragment.getPreferences()
            var secondaryColor: String? = preferences.getString("themeSelectedColor", savedThemeColor)
            preferences = this.fragment.getPreferences()
            // The colour is read again with an empty default instead of "#007aff", so the dark
            // check compares the stored value itself rather than the fallback.
            savedThemeColor = preferences.getString("themeSelectedColor", "")
            if (savedThemeColor == AppUtils.darkThemeColor) {
                primaryColor = "#000000"
                secondaryColor = "#000000"
            }
            // Only the colours and the label are quoted. For example, with the dark theme and no
            // TotalKey set, the tail becomes ,"#000000","#000000","Total").
            ExpenseReportFragment.getBindingBridge(this.fragment).webView.loadUrl(
                (("javascript:callFromActivity(" + json) + "," + this.fragment.getFirstValue()) + ",\"" + primaryColor + "\",\"" + secondaryColor + "\",\"" + this.fragment.getPreferences().getString(
                    "TotalKey",
                    "Total"
                ) + "\")"
            )
        }
    }
}
