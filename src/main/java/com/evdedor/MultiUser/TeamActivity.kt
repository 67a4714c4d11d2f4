/*
 * Shows a team page inside a WebView. onCreate calls init, which configures the WebView and calls
 * loadWebsite. loadWebsite builds a query URL from stored preferences and the theme colour, keeps
 * it in url and loads a bundled asset page. When each local or team-host page finishes,
 * TeamWebViewClient hands url to the page's getURL function, and a finish_action URL closes the
 * activity. The networkAvailable flag is shared between onPageFinished and onReceivedError so that
 * the offline page is loaded only once per loss of connectivity.
 */
package com.evdedor.MultiUser

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import api.ApiUrls
import constants.AppConstants
import app.databinding.ActivityTeamBinding
import app.detail.AppUtils
import com.evdedor.StatusBarActivity
import org.json.JSONObject

class TeamActivity : StatusBarActivity() {

    lateinit var binding: ActivityTeamBinding
    /**
     * Written by loadWebsite and read by onPageFinished when it calls getURL.
     */
    var url = ""
        private set
    /**
     * Starts true. onReceivedError sets it to false when it shows the offline page, and it returns
     * to true when a later page finish or error happens while the device is connected.
     */
    var networkAvailable = true

    private fun init() {
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.addJavascriptInterface(JsBridge(), "Android")

        binding.webView.settings.userAgentString =
            "Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 " +
                    "Mobile Safari/537.36 [FB_IAB/FB4A;FBAV/28.0.0.20.16;]"

        binding.webView.webViewClient = TeamWebViewClient()
        binding.webView.webChromeClient = WebChromeClient()

        binding.webView.apply {
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            settings.allowFileAccess = true
            settings.allowContentAccess = true
            settings.allowFileAccessFromFileURLs = true
            settings.allowUniversalAccessFromFileURLs = true
            settings.builtInZoomControls = false
        }

        loadWebsite()
    }

    /**
     * Public, so it can be called again to rebuild url from the current preferences and reload the
     * start page.
     */
    fun loadWebsite() {
        val themeColor = preferences.getString("themeSelectedColor", "#007aff")!!
        // A white theme colour is replaced so the page gets a visible accent: #FFFFFF gives
        // #000000 in dark mode and #007aff otherwise. Any other colour is used as stored.
        val colorCode =
            if (themeColor.equals("#ffffff", true)) {
                if (AppUtils.isDarkMode(this)) "#000000" else "#007aff"
            } else preferences.getString("themeSelectedColor", "#007aff")

        val json = JSONObject().apply {
            put("platform", "android")
            put("user_id", preferences.getString("current_user_id", ""))
            put("company_id", preferences.getString("memberCompanyId", ""))
            put("service_type", AppUtils.getServiceType(this@TeamActivity))
            put("color_code", colorCode)
            put("selected_lang", preferences.getString("selected_language", "en"))
            put("device_id", AppUtils.getDeviceId(this@TeamActivity))
        }

        val isDarkMode = if (AppUtils.isDarkMode(this)) "1" else "0"
        // The base is followed directly by platform=, so TEAM_BASE_URL must end in ? or &. The
        // colour is sent without its #, so #007aff becomes color_code=007aff.
        url = ApiUrls.TEAM_BASE_URL +
                "platform=android" +
                "&user_id=${preferences.getString("current_user_id", "")}" +
                "&service_type=${AppUtils.getServiceType(this@TeamActivity)}" +
                "&selected_lang=${preferences.getString("selected_language", "en")}" +
                "&color_code=${colorCode!!.replace("#", "")}" +
                "&is_dark_mode=$isDarkMode" +
                "&company_id=${preferences.getString(AppConstants.COMPANY_ID_KEY, "")}" +
                "&device_id=${AppUtils.getDeviceId(this@TeamActivity)}"
        Log.e("MAINURLGET: ", url)
        // The start page is loaded instead of url, and its onPageFinished passes url in through
        // getURL. For that reason url must be assigned before this line.
        binding.webView.loadUrl("file:///android_asset/PDF/noInternet.html")

    }

    /**
     * Steps back through WebView history first and closes the activity only when no history
     * remains.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else
            finish()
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

        binding = ActivityTeamBinding.inflate(layoutInflater)
        setContentView(binding.root)

        init()
    }

    inner class JsBridge { // Callback method to receive output from JavaScript
        @JavascriptInterface
        fun showHTML(html: String?) {
            Log.d("tester: ", html!!)
        }
    }

    inner class TeamWebViewClient : WebViewClient() {
        /**
         * Every bundled asset URL counts as a team page. Otherwise the URL must be http or https
         * with a host matching the TEAM_BASE_URL host, ignoring case.
         */
        private fun isTeamPage(url: String): Boolean {
            if (url.startsWith("file:///android_asset/")) return true
            val uri = Uri.parse(url)
            val scheme = uri.scheme ?: return false
            if (!scheme.equals("https", true) && !scheme.equals("http", true)) return false
            val host = uri.host ?: return false
            val teamHost = Uri.parse("${ApiUrls.TEAM_BASE_URL}").host ?: return false
            return host.equals(teamHost, true)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: WebResourceRequest
        ): Boolean {
            // Defers to the base class, so WebView loads every link itself.
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            when {
                // Any finished URL containing finish_action ends the activity without setting a
                // result.
                url!!.contains("finish_action") -> {
                    finish()
                }

                else -> {
                    // Refreshes the flag from live connectivity on every page that is not a finish
                    // page.
                    networkAvailable = AppUtils.isNetworkConnected(this@TeamActivity)
                    if (isTeamPage(url)) {
                        binding.webView.loadUrl("javascript:getURL('${this@TeamActivity.url}')")
                    }
                }
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            e: WebResourceError?
        ) {
            // The offline page is loaded only while the device is offline and the flag is still
            // true. The flag is cleared first, so further errors while offline do not reload the
            // offline page.
            if (AppUtils.isNetworkConnected(this@TeamActivity).not()) {
                if (networkAvailable) {
                    networkAvailable = false
                    view!!.loadUrl("file:///android_asset/PDF/noInternet.html")
                }
            } else {
                networkAvailable = true
            }
        }
    }
}
