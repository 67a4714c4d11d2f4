/*
 * When the invoice report page finishes loading, hides the progress bar and hands the report JSON,
 * the fragment's first value, two colours and a total label to callFromActivity. Both colours
 * start as the saved "themeSelectedColor" or "#007aff", and become black when the stored colour
 * equals AppUtils.darkThemeColor.
 */
package app.dashboard

import android.content.SharedPreferences
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import app.detail.AppUtils
import com.google.gson.Gson

internal class TimeTrackerThemedWebViewClient(
    private val fragment: InvoiceReportFragment
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        // The callback is skipped once the fragment is detached, because the binding and
        // preferences are reached through it.
        if (this.fragment.activity != null && this.fragment.isAdded) {
            InvoiceReportFragment.bindingFor(this.fragment).progressBar.visibility = View.GONE
            val json: String = Gson().toJson(this.fragment.getReportData())
            var preferences: SharedPreferences = this.fragment.getPreferences()
            var savedThemeColor: String? = "#007aff"
            var primaryColor: String? = preferences.getString("themeSelectedColor", savedThemeColor)
            preferences = this.fragment.getPreferences()
            var secondaryColor: String? = preferences.getString("themeSelectedColor", savedThemeColor)
            preferences = this.fragment.getPreferences()
            // The colour is read again without the "#007aff" fallback, so the dark check sees only
            // what is stored.
            savedThemeColor = preferences.getString("themeSelectedColor", "")
            if (savedThemeColor == AppUtils.darkThemeColor) {
                primaryColor = "#000000"
                secondaryColor = "#000000"
            }
            // The two colours and label are passed as quoted JavaScript savedThemeColor arguments.
            InvoiceReportFragment.bindingFor(this.fragment).webView.loadUrl(
                (("javascript:callFromActivity(" + json) + "," + this.fragment.getFirstValue()) + ",\"" + primaryColor + "\",\"" + secondaryColor + "\",\"" + this.fragment.getPreferences().getString(
                    "TotalKey",
                    "Total"
                ) + "\")"
            )
        }
    }
}
