/*
 * Shows one payment by handing three intent extras to PaymentDetailFragment.newInstance, which is
 * placed under the tag viewPayment with the action bar hidden. While the screen is resumed, a
 * permission broadcast either closes it with RESULT_OK or rebuilds the detail fragment.
 */
package com.evdedor.Payment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import constants.AppConstants
import database.ActivityConstants

class PaymentActivity : StatusBarActivity() {
    /**
     * Each field stays empty when its extra is absent; the extras are read under the keys
     * paymentPK, mainPK and comingFrom.
     */
    private var paymentPk = ""
    private var mainPk = ""
    private var comingFrom = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payment)
        init()
    }

    private fun init() {
        val actionBar = supportActionBar!!
        // The action bar is hidden, so this screen shows no up button.
        actionBar.hide()

        if (intent.getStringExtra("paymentPK") != null)
            paymentPk = intent.getStringExtra("paymentPK").toString()

        if (intent.getStringExtra("mainPK") != null)
            mainPk = intent.getStringExtra("mainPK").toString()

        if (intent.getStringExtra("comingFrom") != null)
            comingFrom = intent.getStringExtra("comingFrom").toString()

        // Replaces unconditionally, so recreating the activity installs a new detail fragment.
        supportFragmentManager.beginTransaction().replace(R.id.frameContainer, PaymentDetailFragment.newInstance(paymentPk,mainPk,comingFrom), "viewPayment").commit()
    }

    /**
     * On a permission broadcast closes this screen when the invoice permission is the no-access value,
     * otherwise reloads the shown payment
     */
    private val invoiceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AppConstants.permissions.invoice == ActivityConstants.noAccessPermission()) {
                setResult(RESULT_OK)
                finish()
            } else {
                // Detaching and reattaching the same fragment tears down and recreates its view
                // while keeping its arguments. commitAllowingStateLoss does not throw if state has
                // already been saved.
                if (supportFragmentManager.findFragmentByTag("viewPayment") is PaymentDetailFragment) {
                    val fragment = supportFragmentManager.findFragmentByTag("viewPayment") as PaymentDetailFragment
                    val fragTransaction = supportFragmentManager.beginTransaction()
                    fragTransaction.detach(fragment)
                    fragTransaction.attach(fragment)
                    fragTransaction.commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Each resume registers the receiver again, so onPause has to unregister it to keep
     * registrations paired.
     */
    override fun onResume() {
        super.onResume()

        val filter = IntentFilter("PERMISSION_BROADCAST")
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
        unregisterReceiver(invoiceReceiver)
    }
}
