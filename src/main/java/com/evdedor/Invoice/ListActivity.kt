/*
 * Hosts the invoice list: it reads routing values from the launching intent, copies them into
 * fragment arguments and shows an InvoiceListFragment in frameContainer. init fills only the
 * fields for the comingFrom/category combination it matches. showFragment checks the same
 * combinations when it builds the Bundle, so the two methods must be changed together. Fields
 * start as empty strings, so a forwarded value that was never set reaches the fragment as ""
 * rather than null.
 */
package com.evdedor.Invoice

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.Fragment
import app.detail.AppUtils
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

class ListActivity : StatusBarActivity() {

    private var category: Int = 0
    private var isFilterVisible: Boolean = false
    private var comingFrom: Int = 0

    private var selectedInvoice: String = ""
    private var dbInvoicesList: String = ""
    private var selectedCurrency: String = ""
    private var stateFilter: String = ""
    private var invoicePk: String = ""
    private var creditNotePk: String = ""
    private var creditNotePk18: String = ""
    private var dbCreditNotePk: String = ""
    private var dbCreditNotePk18: String = ""

    private var peoplePk: String = ""
    private var status: String = ""
    private var statusVal: String = ""

    private fun init() {
        // Both category and comingFrom fall back to 1 when absent, which matches none of the
        // comingFrom-specific branches below.
        category = intent.getIntExtra("category", 1)
        isFilterVisible = intent.getBooleanExtra("isFilterVisible", false)
        comingFrom = intent.getIntExtra("comingFrom", 1)
        // Only the light theme swaps in the dark up-arrow icon.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor) {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        if (intent.getStringExtra("peoplePk") != null) {
            peoplePk = intent.getStringExtra("peoplePk").toString()
        }

        if (comingFrom == 4 && category == 4) {
            invoicePk = intent.getStringExtra("invoicePk") ?: ""
        }

        if (comingFrom == 18 && category == 18) {
            invoicePk = intent.getStringExtra("invoicePk") ?: ""
        }

        // With comingFrom 15 both status extras are required; the !! throws if either is missing.
        if (comingFrom == 15) {
            status = intent.getStringExtra("Status")!!
            statusVal = intent.getStringExtra("StatusVal")!!
        }
        // For comingFrom 7 the same intent keys land in separate fields per category, 4 or 18;
        // showFragment sends them back out under the shared key names.
        if (comingFrom == 7 && category == 4) {
            selectedCurrency = intent.getStringExtra("selectedCurrency")!!
            creditNotePk = intent.getStringExtra("creditNotePk")!!
            dbCreditNotePk = intent.getStringExtra("dbCreditNotePk")!!
        }

        if (comingFrom == 7 && category == 18) {
            selectedCurrency = intent.getStringExtra("selectedCurrency")!!
            creditNotePk18 = intent.getStringExtra("creditNotePk")!!
            dbCreditNotePk18 = intent.getStringExtra("dbCreditNotePk")!!
        }
        if (comingFrom == 7) {
            // Here each extra is copied only when present, so a missing one keeps its empty
            // default.
            if (category == 1 || category == 17) {
                if (intent.getStringExtra("selectedInvoice") != null) {
                    selectedInvoice = intent.getStringExtra("selectedInvoice").toString()
                }
                if (intent.getStringExtra("dbInvoicesList") != null) {
                    dbInvoicesList = intent.getStringExtra("dbInvoicesList").toString()
                }
                if (intent.getStringExtra("selectedCurrency") != null) {
                    selectedCurrency = intent.getStringExtra("selectedCurrency").toString()
                }
                if (intent.getStringExtra("state") != null) {
                    stateFilter = intent.getStringExtra("state").toString()
                }
            }
        }

        supportActionBar!!.show()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Must run after every field is read, because showFragment builds its arguments from the
        // current field values.
        showFragment(InvoiceListFragment())
    }

    /**
     * Works with any fragment passed in. replace drops whatever fragment frameContainer holds, and
     * the new one is tagged "InvoiceList".
     */
    fun showFragment(fragment: Fragment) {
        val args = Bundle()
        args.putInt("category", category)
        args.putBoolean("isFilterVisible", isFilterVisible)
        args.putInt("comingFrom", comingFrom)
        args.putString("peoplePk", peoplePk)
        args.putString("selectedInvoice", selectedInvoice)
        args.putString("dbInvoicesList", dbInvoicesList)

        // Example: comingFrom 7 with category 18 sends creditNotePk18 under "creditNotePk" and
        // dbCreditNotePk18 under "dbCreditNotePk".
        if (comingFrom == 7) {
            if (category == 4 || category == 18) {
                args.putString("selectedCurrency", selectedCurrency)
                if (category == 18) {
                    args.putString("creditNotePk", creditNotePk18)
                    args.putString("dbCreditNotePk", dbCreditNotePk18)
                } else {
                    args.putString("creditNotePk", creditNotePk)
                    args.putString("dbCreditNotePk", dbCreditNotePk)
                }
            }
        }

        if (comingFrom == 4 && category == 4) {
            args.putString("invoicePk", invoicePk)
        }

        if (comingFrom == 18 && category == 18) {
            args.putString("invoicePk", invoicePk)
        }

        // Only category 1 adds selectedCurrency and state here, although init also reads them for
        // category 17.
        if (comingFrom == 7 && category == 1) {
            args.putString("selectedCurrency", selectedCurrency)
            args.putString("state", stateFilter)
        }

        if (comingFrom == 15) {
            args.putString("Status", status)
            args.putString("StatusVal", statusVal)
        }
        fragment.arguments = args
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameContainer, fragment, "InvoiceList")
            .commit()
    }

    /**
     * RESULT_OK is set before leaving, so the caller sees OK on every back press. The system back
     * handling runs first, then AppUtils.handleBackNavigation, then an explicit finish.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
        AppUtils.handleBackNavigation(this@ListActivity)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT)
        setContentView(R.layout.activity_invoice)
        init()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up button goes through onBackPressed, so it also returns RESULT_OK.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }
}
