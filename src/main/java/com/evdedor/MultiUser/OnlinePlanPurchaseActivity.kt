/*
 * Hosts an in-app plan purchase page inside a WebView. onCreate shows a blocking loading dialog
 * and leaves when no usable user or company is stored. init then configures the WebView, builds a
 * query string from stored preferences and loads a bundled asset page. Each time a page finishes
 * loading, PurchaseWebViewClient acts on the URL: a purchase_success marker shows a confirmation
 * dialog whose OK button ends the activity with RESULT_OK, and a finish_action marker ends it
 * directly. Any other local or purchase-host page gets the query string through its JavaScript
 * getURL function, and the loading dialog is dismissed two seconds later.
 */
package com.evdedor.MultiUser

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import api.ApiUrls
import constants.AppConstants
import app.databinding.ActivityOnlinePlanPurchaseBinding
import app.detail.AppUtils
import com.evdedor.StatusBarActivity

class OnlinePlanPurchaseActivity : StatusBarActivity() {

    /**
     * Assigned in onCreate before init runs, so every later access finds it set.
     */
    lateinit var binding: ActivityOnlinePlanPurchaseBinding
    /**
     * Stays empty until init builds it. Because init always writes the literal service_type= into
     * it, the check in onPageFinished passes on every page that finishes after init.
     */
    var purchaseUrl: String = ""
        private set

    /**
     * Holds at most one dialog at a time: show first calls dismiss, so repeated calls replace the
     * dialog instead of stacking them.
     */
    object LoadingDialog {

        private var loadingDialog: ProgressDialog? = null

        fun show(context: Context, message: String) {
            try {
                dismiss()
                // Not cancelable, so the user cannot back out of it; only dismiss removes it.
                loadingDialog = ProgressDialog(context).apply {
                    setMessage(message)
                    setCancelable(false)
                    show()
                }
            } catch (e: Exception) {
                // Failures are printed and swallowed, so a dialog error never propagates to the
                // caller.
                e.printStackTrace()
            }
        }

        fun dismiss() {
            try {
                loadingDialog?.let {
                    if (it.isShowing) it.dismiss()
                    // Cleared even when the dialog was no longer showing, so the next show always
                    // starts from null.
                    loadingDialog = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun dismissLoading() {
        LoadingDialog.dismiss()
    }

    // WebChromeClient for JS alert and confirm
    inner class WebChromeDialogClient : WebChromeClient() {

        /**
         * Both overrides return the base WebChromeClient result unchanged, so alerts and confirms
         * get WebView's default handling.
         */
        override fun onJsAlert(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            return super.onJsAlert(view, url, message, result)
        }

        override fun onJsConfirm(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult?
        ): Boolean {
            return super.onJsConfirm(view, url, message, result)
        }
    }

    private fun init() {
        val webView = binding.webView
        webView.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
        }

        // Exposes JsBridge to page scripts under the name Android, so page JavaScript can call
        // Android.showHTML.
        webView.addJavascriptInterface(JsBridge(), "Android")

        webView.settings.userAgentString =
            "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/105.0.5195.124 Mobile Safari/537.36"

        webView.webViewClient = PurchaseWebViewClient()

        webView.webChromeClient = WebChromeDialogClient()

        webView.apply {
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            settings.allowFileAccess = true
            settings.allowContentAccess = true
            settings.allowFileAccessFromFileURLs = true
            settings.allowUniversalAccessFromFileURLs = true
            settings.builtInZoomControls = false
            settings.setSupportMultipleWindows(true)
        }

        // Each fragment starts with &, so PURCHASE_BASE_URL must already carry a query part.
        // Values are inserted without encoding, and missing preferences become empty strings
        // except language, which falls back to en; for example, company 7 and user 42 give
        // ...&company_id=7&user_id=42&....
        purchaseUrl = "${ApiUrls.PURCHASE_BASE_URL}" +
                "&company_id=${preferences.getString(AppConstants.COMPANY_ID_KEY, "")}" +
                "&user_id=${preferences.getString("current_user_id", "")}" +
                "&service_type=${AppUtils.getServiceType(this)}" +
                "&language=${preferences.getString("selected_language", "en")}" +
                "&platform=${
                    if (packageManager.getInstallerPackageName(
                            packageName
                        )?.contains("com.indus.appstore") == true
                    ) "android_indus" else "android"
                }" +
                "&app_id=${AppUtils.getAppId(this)}" +
                "&device_id=${AppUtils.getDeviceId(this)}" +
                "&token=${preferences.getString("AccessToken", "")}"

        // The bundled start page is loaded rather than purchaseUrl itself. Its onPageFinished
        // passes purchaseUrl in through getURL, so purchaseUrl must be assigned before this line.
        webView.loadUrl("file:///android_asset/PDF/noInternet.html")
    }

    private fun showLoading() {
        LoadingDialog.show(this, "Loading...")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.applyLocale(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (AppUtils.isThemeUpdateRequired(this)) {
            AppUtils.applyThemeUpdate(this)
        }

        supportActionBar!!.hide()

        binding = ActivityOnlinePlanPurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Shown before the stored-data checks. It is dismissed two seconds after a page without a
        // marker finishes.
        showLoading()

        // Leaves when the user id is 0 (compared case-insensitively, and also the default when
        // none is stored), or when the company id is 1 or empty.
        if (preferences.getString("current_user_id", "0").equals(
                "0", true
            ) || preferences.getString(AppConstants.COMPANY_ID_KEY, "").equals("1") || preferences.getString(
                AppConstants.COMPANY_ID_KEY, ""
            ).equals("")
        ) {
            finish()
        }

        init()
    }

    private fun showAutoRenewDialog() {
        // The stored text may contain a %@ placeholder. Removing " %@" together with its leading
        // space turns the default into "Your plan is activated now, you have full access to this
        // plan."
        var autoRenewMsg = preferences.getString(
            "AutoRenewPurchaseSuccessKey",
            "Your %@ plan is activated now, you have full access to this plan."
        )

        autoRenewMsg = autoRenewMsg?.replace(" %@", "", ignoreCase = true)
        // Builds the dialog on the main thread regardless of which thread calls this method.
        runOnUiThread {
            appUtils.showAlertDialog(
                this@OnlinePlanPurchaseActivity,
                preferences.getString("MoonStoreLableKey", "Plan Store"),
                autoRenewMsg,
                preferences.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                { dialog, _ ->
                    dialog.cancel()
                    // Only this button handler ends the activity. setResult comes before finish so
                    // the caller receives RESULT_OK.
                    setResult(RESULT_OK)
                    finish()
                },
                null,
                null,
                false
            )
        }
    }

    // Bridge to receive callbacks from the WebView
    inner class JsBridge {
        @JavascriptInterface
        fun showHTML(html: String?) {
            // Logs whatever markup a page script passes in.
            Log.d("tester: ", html!!)
        }
    }

    inner class PurchaseWebViewClient : WebViewClient() {

        private fun isPurchasePage(url: String): Boolean {
            if (url.startsWith("file:///android_asset/")) return true
            val uri = Uri.parse(url)
            val scheme = uri.scheme ?: return false
            if (!scheme.equals("https", true) && !scheme.equals("http", true)) return false
            val host = uri.host ?: return false
            val purchaseHost = Uri.parse("${ApiUrls.PURCHASE_BASE_URL}").host ?: return false
            return host.equals(purchaseHost, true)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // The three fixed legal pages open in an external viewer through ACTION_VIEW, and
            // every other URL is loaded in this WebView. Returning true in both branches means
            // WebView never navigates on its own.
            if (url.equals("https://www.billingapp.example/termsofuse.php", true) ||
                url.equals("https://www.billingapp.example/subscription_terms", true) ||
                url.equals("https://www.billingapp.example/privacypolicy", true)
            ) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } else view.loadUrl(url)

            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            if (url == null) return

            // Markers are substring matches on the full URL, and purchase_success is checked first
            // when both appear.
            when {
                url.contains("purchase_success") -> {
                    showAutoRenewDialog()
                }

                url.contains("finish_action") -> {
                    setResult(RESULT_OK)
                    finish()
                }

                else -> {
                    if (isPurchasePage(url)) {
                        // Runs on every page without a marker that passes isPurchasePage,
                        // including the bundled start page, so each such page receives the query
                        // string.
                        binding.webView.loadUrl("javascript:getURL('${purchaseUrl}')")
                    }

                    if (purchaseUrl.contains("service_type=")) {
                        // Posted to the main looper with a 2000 ms delay, so the dialog stays up
                        // briefly after the page finishes.
                        Handler(Looper.getMainLooper()).postDelayed({
                            dismissLoading()
                        }, 2000)
                    }
                }
            }
        }
    }
}
