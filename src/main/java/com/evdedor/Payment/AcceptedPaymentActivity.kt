/*
 * Shows the payment-method screen. init copies the launching intent's extras into fields, and
 * showFragment copies those fields into the arguments of the fragment it puts in frameContainer.
 * The activity keeps no list logic of its own. Activity results, the done action and the edit
 * action are forwarded to the contained fragment only when it is a PaymentMethodsFragment. The
 * options menu decides which of those actions appear, based on the company permission and
 * comingFrom.
 */
package com.evdedor.Payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import com.evdedor.Models.PaymentMethodModel
import com.evdedor.StatusBarActivity
import app.detail.AppUtils
import payment.pdf.PaymentMethodsFragment
import app.paymentmethod.PaymentMethodIconFragment
import com.evdedor.timetracker.R
import androidx.appcompat.content.res.AppCompatResources as ContextColors
import constants.AppConstants
import database.ActivityConstants
import java.util.ArrayList

/**
 * Hosts PaymentMethodsFragment (or, isComingFrom "icon", PaymentMethodIconFragment) in frameContainer and passes it this screen's extras, activity
 * results and menu actions.
 */
class AcceptedPaymentActivity : StatusBarActivity() {

    /**
     * Set from the selectedPaymentMethodList extra in init and passed on in every bundle that
     * showFragment builds.
     */
    lateinit var selectedPaymentMethodList: ArrayList<PaymentMethodModel>

    /**
     * Each string field below keeps its empty default when the matching extra is absent, so the
     * fragment always receives a non-null string.
     */
    private var paypal = ""
    private var companyPk = ""
    private var currencyCode = ""
    private var comingFrom = ""
    private var isNewCustomer = false

    private lateinit var actionBar: ActionBar

    private var menu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On tablets AppUtils adjusts the window before the layout is set; phones keep the default
        // window.
        if (AppUtils.isTablet(this@AcceptedPaymentActivity))
            AppUtils.applyTabletWindow(this@AcceptedPaymentActivity)
        setContentView(R.layout.activity_accepted_payment)
        init()
    }

    private fun init() {
        actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        // Assigns the AppUtils preference holder before the next line reads the title from it;
        // when PaymentMethodsKey is missing, the title falls back to "Payment Methods".
        AppUtils.sharedPreferences = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        actionBar.setTitle(AppUtils.sharedPreferences.getString("PaymentMethodsKey", "Payment Methods"))
        if (intent.getStringExtra("get_paypal") != null)
            paypal = intent.getStringExtra("get_paypal").toString()
        if (intent.getStringExtra("companyPK") != null)
            companyPk = intent.getStringExtra("companyPK").toString()
        if (intent.getStringExtra("isComingFrom") != null)
            comingFrom = intent.getStringExtra("isComingFrom").toString()

        // An absent extra reads as false.
        isNewCustomer = intent.getBooleanExtra("isNewCustomer", false)

        if (intent.getStringExtra("CurrencyCode") != null)
            currencyCode = intent.getStringExtra("CurrencyCode").toString()
        selectedPaymentMethodList = ArrayList()
        @Suppress("UNCHECKED_CAST")
        selectedPaymentMethodList = intent.getSerializableExtra("selectedPaymentMethodList") as ArrayList<PaymentMethodModel>
        // "icon" (AddPaymentMethodActivity) picks a payment method icon; its result goes back to the caller.
        showFragment(if (comingFrom == "icon") PaymentMethodIconFragment.newInstance() else PaymentMethodsFragment())
    }

    /**
     * Builds a fresh Bundle from the current field values on each call, so any fragment shown gets
     * the same extras as the first one. replace removes whatever fragment was in frameContainer,
     * and both fragment types share the same tag.
     */
    fun showFragment(fragment: Fragment) {
        val bundle = Bundle()
        bundle.putString("get_paypal", paypal)
        bundle.putString("companyPK", companyPk)
        bundle.putString("isComingFrom", comingFrom)
        bundle.putBoolean("isNewCustomer", isNewCustomer)
        bundle.putString("CurrencyCode", currencyCode)
        bundle.putSerializable("selectedPaymentMethodList",selectedPaymentMethodList)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameContainer, fragment, "AcceptedPaymentTypeFragment")
            .commit()
    }

    /**
     * Hiding removes the whole action bar; showing it again also turns the up arrow back on.
     */
    fun setActionBarShown(isShow: Boolean) {
        if (!isShow) {
            val ab: ActionBar = supportActionBar!!
            ab.hide()
        } else {
            supportActionBar!!.show()
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful results are forwarded, and only to a PaymentMethodsFragment; while
        // PaymentMethodIconFragment is shown, this activity forwards nothing beyond the super
        // call.
        if (resultCode == RESULT_OK) {
            if (supportFragmentManager.findFragmentById(R.id.frameContainer) is PaymentMethodsFragment) {
                (supportFragmentManager.findFragmentById(R.id.frameContainer) as PaymentMethodsFragment).onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)

        this.menu = menu

        // Done is hidden only when the company permission equals the read-only value, for example
        // a read-only user sees no done item and, outside company screens, no edit item either.
        menu.findItem(R.id.action_done).isVisible = AppConstants.permissions.company != ActivityConstants.readOnlyPermission()
        // When comingFrom is company or company_invoice, the edit item's visibility is left as the
        // menu resource defines it.
        if (comingFrom != "company" && comingFrom != "company_invoice") {
            menu.findItem(R.id.action_edit).isVisible = AppConstants.permissions.company != ActivityConstants.readOnlyPermission()
        }

        // When the light theme color is selected, the done and edit icons are tinted black and the
        // up arrow uses ic_arrow_back.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor) {
            val colorStateList = ContextColors.getColorStateList(this@AcceptedPaymentActivity, R.color.black)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), colorStateList)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_edit), colorStateList)

            val ab: ActionBar = supportActionBar!!
            ab.setHomeAsUpIndicator(resources.getDrawable(R.drawable.ic_arrow_back))
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            // Done and edit act only when PaymentMethodsFragment is in frameContainer; while the
            // icon fragment is shown they do nothing.
            R.id.action_done -> {
                if (supportFragmentManager.findFragmentById(R.id.frameContainer) is PaymentMethodsFragment) {
                    (supportFragmentManager.findFragmentById(R.id.frameContainer) as PaymentMethodsFragment).onClickDone()
                }
            }

            R.id.action_edit -> {
                if (supportFragmentManager.findFragmentById(R.id.frameContainer) is PaymentMethodsFragment) {
                    (supportFragmentManager.findFragmentById(R.id.frameContainer) as PaymentMethodsFragment).openAcceptedPaymentActivity()
                }
            }

        }
        // Returns false for every item, including the handled ones, without calling super.
        return false
    }
}
