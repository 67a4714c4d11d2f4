/*
 * Shows a web help page inside a WebView and lets back navigation step through the pages viewed
 * before it closes the screen. onCreate sets the layout and then calls init, which reads the title
 * from shared preferences, sets up the action bar and WebView, and loads helpUrl. The hardware
 * back button and the action bar's home item both go through pressHome2, so they behave the same.
 */
package com.evdedor.Help

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.ActionBar
import app.detail.AppUtils
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

class HelpListActivity : StatusBarActivity() {

    /**
     * Assigned in init and read again in onCreateOptionsMenu, so the menu relies on init having
     * already run in onCreate.
     */
    private lateinit var preferences : SharedPreferences
    private var helpUrl = "https://help.example/hc/en-us"
    private lateinit var actionBar : ActionBar
    private lateinit var webViewHelp : WebView

    private fun init() {
        AppUtils.setupActivity(this)
        preferences = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

        actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setTitle(preferences.getString("PDFHelpTitle", "Help"))

        webViewHelp = findViewById(R.id.webViewHelp)
        webViewHelp.webViewClient = WebViewClient()
        webViewHelp.webChromeClient = WebChromeClient()
        webViewHelp.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webViewHelp.settings.javaScriptEnabled = true
        webViewHelp.settings.domStorageEnabled = true
        // With no network nothing is loaded and the WebView stays blank; the page is not loaded
        // later if a connection returns.
        if (AppUtils.isNetworkAvailable(this)) {
            webViewHelp.loadUrl(helpUrl)
        }
    }

    // back button click
    fun pressHome2() {
        try {
            // canGoBack is true once the user has followed a link inside the help site, so each
            // back press pops one page before the screen closes.
            if (webViewHelp.canGoBack()) {
                webViewHelp.goBack()
            } else {
                finish()
            }
        } catch (e: Exception) {
            Log.e("HelpListActivity :", "pressHome()-->" + e)
        }
    }

    override
    fun onBackPressed() {
        pressHome2()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.help_list_activity)
        AppUtils.setupLayout(this)
        // init runs after setContentView because it looks up webViewHelp in that layout.
        init()
    }

    // menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.main, menu)
        // The empty default means that with no saved theme the standard up arrow is kept; it is
        // swapped only on an exact match with AppUtils.backArrowThemeColor.
        if (preferences.getString(
                "themeSelectedColor",
                ""
            ) == AppUtils.backArrowThemeColor
        ) {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                pressHome2()
            }
        }
        // The home item is still passed on to the superclass after pressHome2 has handled it.
        return super.onOptionsItemSelected(item)
    }
}
