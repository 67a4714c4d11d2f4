package app.dashboard

import android.content.SharedPreferences
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.detail.AppUtils
import com.google.gson.Gson

/**
 * On page load, injects report data, theme colours and the total label.
 */
internal class ItemThemedWebViewClient(
    private val fragment: TaxReportFragment
) : WebViewClient() {
    override fun onPageFinished(view: WebView, str: String) {
        if (this.fragment.activity != null && this.fragment.isAdded) {
            TaxReportFragment.getBinding(this.fragment).progressBar.visibility = View.GONE
            val json: String = Gson().toJson(this.fragment.getReportData())
            var preferences: SharedPreferences = this.fragment.getPreferences()
            var string: String? = "#007aff"
            // Colours default to "#007aff" when the preference is absent.
            var string2: String? = preferences.getString("themeSelectedColor", string)
            preferences = this.fragment.getPreferences()
            val string3: String? = preferences.getString("themeSelectedColor", string)
            preferences = this.fragment.getPreferences()
            string = preferences.getString("themeSelectedColor", "")
            val str2 = AppUtils.darkThemeColor
            var str3 = string3
            // Stored dark theme forces both colours to "#000000" for the page.
            if (string == str2) {
                string2 = "#000000"
                str3 = "#000000"
            }
            // Calls callFromActivity with five arguments. The label defaults to "Total".
            TaxReportFragment.getBinding(this.fragment).webView.loadUrl(
                (("javascript:callFromActivity(" + json) + "," + this.fragment.getFirstValue()) + ",\"" + string2 + "\",\"" + str3 + "\",\"" + this.fragment.getPreferences().getString(
                    "TotalKey",
                    "Total"
                ) + "\")"
            )
        }
    }
}
