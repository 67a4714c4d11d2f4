package app.dashboard

import android.content.SharedPreferences
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.detail.AppUtils
import com.google.gson.Gson

/**
 * Sends report JSON, theme colours and total label to the loaded page.
 */
internal class TimeTrackerThemedWebViewClient(
    private val fragment: InvoiceReportFragment
) : WebViewClient() {
    override fun onPageFinished(view: WebView, str: String) {
        if (this.fragment.activity != null && this.fragment.isAdded) {
            InvoiceReportFragment.bindingFor(this.fragment).progressBar.visibility = View.GONE
            val json: String = Gson().toJson(this.fragment.getReportData())
            var preferences: SharedPreferences = this.fragment.getPreferences()
            var string: String? = "#007aff"
            // Unset theme gives "#007aff" for both colours.
            var string2: String? = preferences.getString("themeSelectedColor", string)
            preferences = this.fragment.getPreferences()
            val string3: String? = preferences.getString("themeSelectedColor", string)
            preferences = this.fragment.getPreferences()
            string = preferences.getString("themeSelectedColor", "")
            val str2 = AppUtils.darkThemeColor
            var str3 = string3
            // Only a stored value equal to darkThemeColor switches both colours to "#000000".
            if (string == str2) {
                string2 = "#000000"
                str3 = "#000000"
            }
            // The two colours and label are passed as quoted JavaScript string arguments.
            InvoiceReportFragment.bindingFor(this.fragment).webView.loadUrl(
                (("javascript:callFromActivity(" + json) + "," + this.fragment.getFirstValue()) + ",\"" + string2 + "\",\"" + str3 + "\",\"" + this.fragment.getPreferences().getString(
                    "TotalKey",
                    "Total"
                ) + "\")"
            )
        }
    }
}
