package app.dashboard

import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.detail.AppUtils
import com.google.gson.Gson

/**
 * After the report page loads, passes data, theme colours and total label to the page's
 * JavaScript.
 */
internal class DashboardThemedWebViewClient(
    private val fragment: ExpenseReportFragment
) : WebViewClient() {
    override fun onPageFinished(view: WebView, str: String) {
        // Skipped when detached, since the binding and preferences need the fragment.
        if (this.fragment.activity != null && this.fragment.isAdded) {
            ExpenseReportFragment.getBindingBridge(this.fragment).progressBar.visibility = View.GONE
            val json: String = Gson().toJson(this.fragment.getReportData())
            Log.d("TAG", "onPageFinished: ")
            var preferences: SharedPreferences = this.fragment.getPreferences()
            var string: String? = "#007aff"
            // Both colours default to "#007aff" when no theme is stored.
            var string2: String? = preferences.getString("themeSelectedColor", string)
            preferences = this.fragment.getPreferences()
            val string3: String? = preferences.getString("themeSelectedColor", string)
            preferences = this.fragment.getPreferences()
            string = preferences.getString("themeSelectedColor", "")
            val str2 = AppUtils.darkThemeColor
            var str3 = string3
            // The dark-theme check uses only the stored value. A match sets both colours to
            // "#000000".
            if (string == str2) {
                string2 = "#000000"
                str3 = "#000000"
            }
            // Builds callFromActivity(json, firstValue, "colour", "colour", "label"). The label
            // falls back to "Total".
            ExpenseReportFragment.getBindingBridge(this.fragment).webView.loadUrl(
                (("javascript:callFromActivity(" + json) + "," + this.fragment.getFirstValue()) + ",\"" + string2 + "\",\"" + str3 + "\",\"" + this.fragment.getPreferences().getString(
                    "TotalKey",
                    "Total"
                ) + "\")"
            )
        }
    }
}
