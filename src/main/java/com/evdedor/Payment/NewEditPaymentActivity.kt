/*
 * Opens the payment entry form. The intent's extras are copied into fields, and a title is chosen
 * from comingFrom (apply credit note, debit note, invoice or bill) or, failing those, from whether
 * a paymentPk was given. PaymentEntryFragment is then added with the same values as its arguments.
 * On tablets the window is first sized as a dimmed floating panel, before the layout is set. While
 * the screen is resumed, a permission broadcast can close it; both back and that close report
 * RESULT_OK to the caller.
 */
package com.evdedor.Payment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.ActionBar
import com.evdedor.Models.PaymentInvoiceData
import com.evdedor.StatusBarActivity
import app.detail.AppUtils
import com.evdedor.timetracker.R
import constants.AppConstants
import database.ActivityConstants
import java.util.ArrayList
import kotlin.math.roundToInt

class NewEditPaymentActivity : StatusBarActivity() {
 /**
 *Payment entry screen
 */
    private var screenWidth = 0
    /**
     * Each string field stays empty unless its extra is present and non-empty; an empty paymentPk
     * selects the New Payment title.
     */
    private var paymentPk = ""
    private var peoplePk = ""
    private var comingFrom = ""
    private var creditPk = ""
    private var creditNumber = ""
    private var state = ""
    /**
     * 111 is kept when the category extra is missing or equals 111.
     */
    private var category = 111

    private var paymentInvoiceData : ArrayList<PaymentInvoiceData> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts full screen; only the tablet branch below sizes the window differently.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        if (AppUtils.isTablet(this@NewEditPaymentActivity)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val width = AppUtils.getScreenSize(this@NewEditPaymentActivity)[0]
            // Both branches dim the background by 0.7 and lift the window by half the status bar
            // height, so a 48 px bar gives y = -24. They differ only in the landscape size.
            if (width >= 1700) {
                val dm = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(dm)
                screenWidth = dm.widthPixels
                val params = window.attributes
                params.alpha = 1.0f
                params.dimAmount = 0.7f
                params.y = -(AppUtils.getStatusBarHeight(this@NewEditPaymentActivity) / 2)
                window.attributes = params
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape on a wide tablet keeps a third of the width, e.g. 2560 - 2560/1.5
                    // = 853.33, rounded to 853. Height uses integer division, e.g. 1600 - 533 - 10
                    // = 1057.
                    window.setLayout((screenWidth - screenWidth / 1.5).roundToInt(), dm.heightPixels - dm.heightPixels / 3 - 10)
                } else {
                    // Portrait uses three quarters of the width, e.g. 1200 - 300 = 900, and lets
                    // the height wrap the content.
                    window.setLayout(screenWidth - screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            } else {
                val dm = DisplayMetrics()
                windowManager.defaultDisplay.getMetrics(dm)
                screenWidth = dm.widthPixels
                val params = window.attributes
                params.alpha = 1.0f
                params.dimAmount = 0.7f
                params.y = -(AppUtils.getStatusBarHeight(this@NewEditPaymentActivity) / 2)
                window.attributes = params
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Landscape on a narrower tablet: 1280 - 1280/1.75 = 548.57, rounded to 549
                    // for the width, and 800 - 53 - 10 = 737 for the height.
                    window.setLayout((screenWidth - screenWidth / 1.75).roundToInt(), dm.heightPixels - dm.heightPixels / 15 - 10)
                } else {
                    window.setLayout(screenWidth - screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
        }

        setContentView(R.layout.activity_invoice)
        init()
    }

    private fun init() {

        supportActionBar!!.show()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Both non-null and non-empty are required, so an empty extra never overwrites a default.
        if (intent.getStringExtra("paymentPk") != null && intent.getStringExtra("paymentPk") != "")
            paymentPk = intent.getStringExtra("paymentPk").toString()
        // A missing list leaves the empty ArrayList in place, so the fragment always gets a list.
        if (intent.getSerializableExtra("paymentInvoiceData") != null) {
            @Suppress("UNCHECKED_CAST")
            paymentInvoiceData = intent.getSerializableExtra("paymentInvoiceData") as ArrayList<PaymentInvoiceData>
        }
        if (intent.getStringExtra("comingFrom") != null && intent.getStringExtra("comingFrom") != "")
            comingFrom = intent.getStringExtra("comingFrom").toString()

        if (intent.getStringExtra("creditPK") != null && intent.getStringExtra("creditPK") != "")
            creditPk = intent.getStringExtra("creditPK").toString()
        if (intent.getStringExtra("creditNumber") != null && intent.getStringExtra("creditNumber") != "")
            creditNumber = intent.getStringExtra("creditNumber").toString()
        if (intent.getStringExtra("peoplePk") != null && intent.getStringExtra("peoplePk") != "")
            peoplePk = intent.getStringExtra("peoplePk").toString()
        if (intent.getStringExtra("state") != null && intent.getStringExtra("state") != "")
            state = intent.getStringExtra("state").toString()

        intent.getIntExtra("category", 111)
        if (intent.getIntExtra("category", 111)!= 111)
            category = intent.getIntExtra("category", 111)
        setupTitleAndFragment()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs after init has filled the fields. The title depends first on comingFrom, and on
     * paymentPk only when comingFrom matches none of the four apply modes; each title is read from
     * preferences with an English default.
     */
    private fun setupTitleAndFragment() {

        if (comingFrom == "creditNote") {
            supportActionBar!!.setTitle(
                preferences.getString("ApplyCreditNoteKey",
                    "Apply Credit Note"))
        } else if (comingFrom == "debitNote") {
            supportActionBar!!.setTitle(
                preferences.getString("ApplyDebitNoteTitleKey",
                    "Apply Debit Note"))
        } else if (comingFrom == "applyToInvoice") {
            supportActionBar!!.setTitle(
                preferences.getString("ApplyToInvoiceTitleKey",
                    "Apply to Invoice"))
        } else if (comingFrom == "applyToBill") {
            supportActionBar!!.setTitle(
                preferences.getString("ApplyToBillTitleKey",
                    "Apply to Bill"))
        } else {
            if (paymentPk == "") {
                supportActionBar!!.setTitle(
                    preferences.getString("NewPaymentKey",
                        "New Payment"))
            } else {
                supportActionBar!!.setTitle(
                    preferences.getString("EditPaymentKey",
                        "Edit Payment"))
            }
        }


        // In the light theme only, the up arrow is replaced with ic_arrow_back.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor) {
            val ab: ActionBar = supportActionBar!!
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        val paymentEntryFragment = PaymentEntryFragment()
        // creating Bundle object
        val bundle = Bundle()
        // putting string to bundle
        bundle.putString("paymentPk", paymentPk)
        bundle.putString("comingFrom", comingFrom)
        bundle.putString("creditPK", creditPk)
        bundle.putString("creditNumber", creditNumber)
        bundle.putString("peoplePk", peoplePk)
        bundle.putString("state", state)
        bundle.putInt("category", category)
        bundle.putSerializable("paymentInvoiceData", paymentInvoiceData)
        paymentEntryFragment.arguments = bundle

        // If a fragment tagged NewEditPayment already exists, such as one the FragmentManager
        // restored after the activity was recreated, it is kept with its own arguments and the
        // bundle built above goes unused.
        if (supportFragmentManager.findFragmentByTag("NewEditPayment") == null)
            supportFragmentManager.beginTransaction().replace(R.id.frameContainer, paymentEntryFragment, "NewEditPayment").commit()

    }

    /**
     * Every finish, including those from back and from the receiver, requests the slide_down exit
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.slide_down)
    }

    /**
     * Back hides the keyboard, always reports RESULT_OK, and then requests a fade transition after
     * finish has run.
     */
    override fun onBackPressed() {
        AppUtils.hideKeyboard(this@NewEditPaymentActivity)
        setResult(RESULT_OK)
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Closes this screen on a permission broadcast when the invoice permission is the no-access value
     */
    private val invoiceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other permission value leaves the screen open.
            if (AppConstants.permissions.invoice == ActivityConstants.noAccessPermission()) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Registering here and unregistering in onPause means the broadcast can close the screen only
     * while it is in the foreground.
     */
    override fun onResume() {
        super.onResume()
        val filter = IntentFilter("PERMISSION_BROADCAST")
        // From Android 13, a receiver needs an export flag when it is registered;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                invoiceReceiver,
                filter, Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(invoiceReceiver, filter)
        }
    }

    override fun onPause() {
        super.onPause()
        // Registered in onResume, so it is unregistered here.
        unregisterReceiver(invoiceReceiver)
    }
}
