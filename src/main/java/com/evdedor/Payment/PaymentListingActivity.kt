/*
 * Hosts the payment list. Intent extras become the arguments of a PaymentFragment, which is
 * created together with the activity and placed in frameContainer under the tag PaymentList. Back
 * goes to that fragment only when it asks to intercept and the screen was opened with comingFrom
 * 1; otherwise the screen closes with RESULT_OK.
 */
package com.evdedor.Payment

import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.ActionBar
import com.evdedor.StatusBarActivity
import app.detail.AppUtils
import com.evdedor.timetracker.R

class PaymentListingActivity : StatusBarActivity() {

    private var comingType = 0
    private var peoplePk = ""
    private var invoicePk = ""
    private var status = ""
    private var comingFrom  = 0
    /**
     * There is one fragment instance per activity instance; onBackPressed reads its
     * interceptBackPress flag directly.
     */
    private val listingFragment  = PaymentFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        setContentView(R.layout.activity_new_edit_payment)
        init()
    }

    private fun init() {
        supportActionBar!!.show()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Missing extras default to 15 for comingFrom and 0 for comingType; only comingFrom 1 lets
        // the fragment take back presses.
        comingFrom = intent.getIntExtra("comingFrom", 15)
        comingType = intent.getIntExtra("comingType", 0)
        if (intent.getStringExtra("peoplePk") != null)
            peoplePk = intent.getStringExtra("peoplePk").toString()
        if (intent.getStringExtra("invoicePk") != null)
            invoicePk = intent.getStringExtra("invoicePk").toString()
        if (intent.getStringExtra("status") != null)
            status = intent.getStringExtra("status").toString()
        if (preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor) {
            val ab: ActionBar = supportActionBar!!
            ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        val bundle = Bundle().apply {
            putString("peoplePk", peoplePk)
            putInt("comingFrom", comingFrom)
            putInt("comingType", comingType)
            putString("invoicePk", invoicePk)
            putString("status", status)
        }
        listingFragment.arguments = bundle
        // replace always installs this field's fragment, also after recreation, so once the
        // transaction runs the PaymentList tag refers to listingFragment.
        supportFragmentManager.beginTransaction().replace(R.id.frameContainer, listingFragment, "PaymentList").commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up goes through onBackPressed, so it follows the same interception rule as back.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The listing fragment handles the back press first when it asks for it
        if(supportFragmentManager.findFragmentByTag("PaymentList") is PaymentFragment && listingFragment.interceptBackPress && comingFrom == 1) {
            val f: PaymentFragment? =
                supportFragmentManager.findFragmentByTag("PaymentList") as PaymentFragment?
            f?.handleBackPress()
        } else {
            // On the closing path the keyboard is hidden, RESULT_OK is reported and the activity
            // finishes.
            AppUtils.hideKeyboard(this@PaymentListingActivity)
            setResult(RESULT_OK)
            finish()
        }
    }
}
