/*
 * When the tax report page finishes loading, hides the progress bar and passes the report JSON,
 * the first value, two colours and a total label to callFromActivity. The colours default to the
 * saved "themeSelectedColor" or "#007aff", and are replaced by black when the saved value equals
 * AppUtils.darkThemeColor.
 */
package app.dashboard

import android.content.SharedPreferences
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.detail.AppUtils
import com.google.gson.Gson

internal class ItemThemedWebViewClient(
    private val fragment: TaxReportFragment
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        // If the fragment is detached, the whole callback is skipped, since the binding and
        // preferences come from it.
        if (this.fragment.activity != null && this.fragment.isAdded) {
            TaxReportFragment.getBinding(this.fragment).progressBar.visibility = View.GONE
            val json: String = Gson().toJson(this.fragment.getReportData())
            var preferences: SharedPreferences = this.fragment.getPreferences()
            var savedThemeColor: String? = "#007aff"
            var primaryColor: String? = preferences.getString("themeSelectedColor", savedThemeColor)
            preferences = this.fragment.getPreferences()
            var secondaryColor: String? = preferences.getString("themeSelectedColor", savedThemeColor)
            preferences = this.fragment.getPreferences()
            // The colour is read again with an empty default, so the dark comparison uses the
            // stored value rather than the "#007aff" fallback.
            savedThemeColor = preferences.getString("themeSelectedColor", "")
            if (savedThemeColor == AppUtils.darkThemeColor) {
                primaryColor = "#000000"
                secondaryColor = "#000000"
            }
            // The JSON and first value are inserted unquoted; the colours and the label (default
            // "Total") are inserted as quoted strings.
            TaxReportFragment.getBinding(this.fragment).webView.loadUrl(
                (("javascript:callFromActivity(" + json) + "," + this.fragment.getFirstValue()) + ",\"" + primaryColor + "\",\"" + secondaryColor + "\",\"" + this.fragment.getPreferences().getString(
                    "TotalKey",
                    "Total"
                ) + "\")"
            )
        }
    }
}
