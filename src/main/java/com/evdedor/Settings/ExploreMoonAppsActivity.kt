/*
 * Shows a promotional screen for another app, drawn as a dimmed half-width window on tablets.
 * onCreate sizes the window before inflating the binding. init then fills every label from
 * preferences, falling back to English text. The close button logs an event and finishes with
 * RESULT_OK. Get Started logs an event and opens a store page through ACTION_VIEW, leaving this
 * screen open. On tablets the close icon gets a 12 dp end margin, and the button background is a
 * rounded rectangle in the selected theme color.
 */
package com.evdedor.Settings

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import app.config.AppConstants2
import app.databinding.ExploreAppsBinding
import app.detail.AppUtils
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

class ExploreMoonAppsActivity : StatusBarActivity() {

    private var actionBar: ActionBar? = null
    private lateinit var preferences: SharedPreferences
    private lateinit var binding : ExploreAppsBinding
    private var screenWidth = 0

    @SuppressLint("ObsoleteSdkInt")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tablet only: the window behind is dimmed to 50% and this window is lifted by half the
        // status bar height. For example, a 48 px status bar gives y = -24.
        if (AppUtils.isTablet(this)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val displaymetrics = DisplayMetrics()
            this.windowManager.defaultDisplay.getMetrics(displaymetrics)
            screenWidth = displaymetrics.widthPixels
            val params : WindowManager.LayoutParams = this.window.attributes
            params.alpha = 1.0f
            params.dimAmount = 0.5f
            params.y = - (AppUtils.getStatusBarHeight(this)/2)
            this.window.setAttributes(params)
            // Subtracting half keeps the odd pixel. A 1601 px screen gives 1601 - 800 = 801 px of
            // width.
            val smallerWidth = (screenWidth) - (screenWidth/2)
            window.setLayout(smallerWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        binding = ExploreAppsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        actionBar = supportActionBar
        if(actionBar != null){
            actionBar?.hide()
        }

        init()
    }
    fun init(){
        preferences = getSharedPreferences("MI_Pref", MODE_PRIVATE)

       binding.txtTitleSubText.text = preferences.getString("MigrateDataSeamlessMsgKey","Experience Seamless Data Migration with a\nSingle Click.")
       binding.txtNoAdditional.text = preferences.getString("NoAdditionalSignupMsgkey","No Additional Sign Up Required.")
       binding.txtSameLogin.text = preferences.getString("UseSameLoginMsgKey","Use the Same Login to Send Invoices.")
       binding.txtAutoSync.text = preferences.getString("AutoSyncTimelogMsgKey","Auto Sync Your Time Logs Data.")
       binding.txtJustClickAway.text = preferences.getString("SendInvoiceTimelogMsgKey","Sending Invoices with Your Time Logs is\n Now Just a Click Away.")
       binding.txtSeamlessInv.text = preferences.getString("SeamlessInvoiceMsgKey","Seamless Invoicing | Unlimited Time Logs")
       binding.btnGetStarted.text = preferences.getString("GetStartedKey","Get Started")
       binding.txtDoYouTitle.text = preferences.getString("SendInvoiceTitleMsg","Do You Want to Send")
       // " #" becomes "?", so "Invoice #" reads "Invoice?". The default "Invoice" contains no " #"
       // and is left unchanged.
       binding.txtInvoices.text = preferences.getString("InvoiceKey", "Invoice")!!.replace(" #","?", false)

       binding.imgCloseEMA.setOnClickListener {
          AppUtils.logEvent(this,AppConstants2.exploreAppsClosed())
            val intent = Intent()
            setResult(RESULT_OK, intent)
            finish()
        }

        binding.btnGetStarted.setOnClickListener {
            AppUtils.logEvent(this,AppConstants2.exploreAppsGetStarted())
            val intent =
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.invoiceapp"))
            startActivity(intent)
        }

        if(AppUtils.isTablet(this)){
            // Adds a 12 dp end margin on tablets only; phones keep the layout's own margin.
            val layoutParams = binding.imgCloseEMA.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginEnd = dpToPx(12)
            binding.imgCloseEMA.layoutParams = layoutParams

        }

        val roundCornerDrawable = GradientDrawable()
        roundCornerDrawable.shape = GradientDrawable.RECTANGLE
        // GradientDrawable takes its corner radius in pixels, so this is 12 px on every density
        // rather than 12 dp.
        roundCornerDrawable.cornerRadius = 12f
        // When the key is missing, "" is compared first. If that does not match, parseColor falls
        // back to "#007aff". Any stored value other than the default theme color must be a color
        // string that Color.parseColor accepts.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
            roundCornerDrawable.setColor(ContextCompat.getColor(this, R.color.colorPrimary))
        } else {
            roundCornerDrawable.setColor(
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor", "#007aff"
                    )
                )
            )
        }
        binding.btnGetStarted.background = roundCornerDrawable
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 12 dp at density
     * 2.625 gives 31.5 + 0.5 = 32 px.
     */
    fun dpToPx (dp:Int):Int{
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }
}
