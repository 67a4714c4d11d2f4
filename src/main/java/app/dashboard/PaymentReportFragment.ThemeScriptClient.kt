/*
 * When the report page finishes loading, passes the fragment's reportParams as JSON, the theme
 * colors and a total label to the page's callFromActivity script function.
 */
package app.dashboard

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.google.gson.Gson

import app.detail.AppUtils

class PaymentReportThemeScriptClient(
  private val fragment: PaymentReportFragment
): WebViewClient() {

  override fun onPageFinished(view: WebView, url: String) {
    // When the fragment is detached, nothing below runs: the binding is left alone and the script
    // is never called.
    if(fragment.activity != null && fragment.isAdded) {
      fragment.binding.loadingView.visibility = View.GONE

      val gson = Gson()
      val data = gson.toJson(fragment.reportParams)
      var PrimaryColor = fragment.preferences().getString("themeSelectedColor", "#007aff")
      var SecondaryColor = fragment.preferences().getString("themeSelectedColor", "#007aff")
      // With the default "", a missing stored color never matches the dark theme color; a match
      // forces both colors to "#000000".
      val isDarkTheme =
        fragment.preferences().getString("themeSelectedColor", "") == AppUtils.darkThemeColor
      if (isDarkTheme) {
        PrimaryColor = "#000000"
        SecondaryColor = "#000000"
      }

      // Example: stored "#ff0000", not dark, no TotalKey gives
      // callFromActivity(<json>,<scriptArgument>,"#ff0000","#ff0000","Total"), with the JSON
      // inserted unquoted as an object literal, not as a string.
      fragment.binding.webView.loadUrl(
        "javascript:callFromActivity(" + data + ","
            + fragment.scriptArgument() + ",\"" + PrimaryColor
            + "\",\"" + SecondaryColor + "\",\"" + fragment.preferences()
          .getString(
            "TotalKey",
            "Total"
          ) + "\")"
      )
    }
  }

}
