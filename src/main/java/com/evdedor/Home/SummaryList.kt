/*
 * Shows a web page whose address comes in the "loadURL" intent extra, and it may first report an
 * offer click. init checks the "offerName" extra; when it is present and not empty, it sends an
 * ApiRequest with offer_name and type "3" and passes a callback that overrides nothing, so the
 * response is not used. The WebView is then set up the same way as the help screen and loads the
 * address.
 */
package com.evdedor.Home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evdedor.API.ApiRequest
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

class SummaryList : StatusBarActivity() {

    lateinit var webView : WebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_summary_list)
        init()
    }

    private fun init() {
        // Assigned before anything else in init, so any later code that reads preferences sees
        // this file.
        preferences = this.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (intent.getStringExtra("offerName")!=null) {
            val offerName = intent.getStringExtra("offerName")
            // Comparing with "" while ignoring case is just an emptiness test: "Gold" sends a
            // request, while "" does not.
            if (!offerName.equals("", true)) {
                val requestClick = HashMap<String, String>()
                requestClick["offer_name"] = intent.getStringExtra("offerName")?:""
                requestClick["type"] = "3"
                ApiRequest(this, requestClick, object : ApiRequest.Callback {})
            }
        }

        webView = findViewById(R.id.webView)
        webView.webViewClient = WebViewClient()
        webView.visibility = View.VISIBLE
        webView.webChromeClient = WebChromeClient()
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        val url = intent.getStringExtra("loadURL")
        // The "loadURL" extra is required; if it is missing, the !! throws a NullPointerException
        // and the screen fails to open.
        webView.loadUrl(url!!)
    }

}
