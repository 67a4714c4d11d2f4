/*
 * Hosts one fragment container that shows either a document detail screen or a new/edit form for
 * one of several document categories, chosen from the launch intent extras. init copies the extras
 * into fields, and loadFragment packs those fields into a Bundle, sets the action bar title and
 * replaces the container. Every fragment is added under the same tag "NewEditFragment", and the
 * later tag lookups rely on that. Fragments call back through returnResult, setHomeAsUpMode and
 * getCategory. While the activity is resumed, a broadcast receiver re-checks access for the
 * current category and either closes the screen or reloads the detail fragment.
 */
package com.evdedor.Invoice

import dialog.ExpenseFloatingDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.contact.ui.ContactDetailFragment
import app.detail.AppUtils
import app.login.LoginDialogFragment
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import constants.AppConstants
import database.ActivityConstants

class InvoiceActivity : StatusBarActivity(), LoginDialogFragment.LoginCallback  {


    /**
     * Read from the "category" extra, default 1. It selects the title in updateTitle and which
     * access setting the permission receiver compares.
     */
    private var category = 0
    /**
     * A value of 6 makes init read the timelog extras, and 11 makes it read expenseData. The value
     * is also forwarded to every fragment loaded here.
     */
    private var comingFrom = 0
    /**
     * When true, init loads InvoiceDetailFragment with the action bar hidden, and returnResult
     * swaps the container instead of finishing.
     */
    private var detailMode = false
    private var isFrom: Int = 0
    /**
     * An empty string means a new document. updateTitle picks the "New" titles then and the "Edit"
     * titles otherwise.
     */
    private var pk = ""
    private var dcPk = ""
    private var poStatus = ""
    private var peoplePk: String = ""
    /**
     * Assigned only when comingFrom is 11, and loadFragment reads it only under the same
     * condition. Reading it in any other case would throw UninitializedPropertyAccessException.
     */
    private lateinit var expenseData: ArrayList<Parcelable>
    /**
     * When non-empty, returnResult adds copyModule and category to the result intent.
     */
    private var copyPk: String = ""
    private var saveAndPrint: String = ""
    private var copyModule = 1
    /**
     * These timelog defaults stay in place unless comingFrom is 6. They are still forwarded in
     * every bundle.
     */
    private var timelogPk: Array<String> = arrayOf()
    private var timelogFilter: String = AppConstants.attachmentIndex
    private var timelogFilterOrder: String = "DESC"
    private var projectPk: String = ""

    /**
     * Read by permissionReceiver to choose which access setting to check.
     */
    fun getCategory(): Int { // Ensure this method is public
        return category
    }

    /**
     * Replaces the container with an InvoiceDetailFragment that carries only PK, comingFrom and
     * category, under the shared tag. The transaction is not added to the back stack.
     */
    private fun openNewEditFragment(pk: String, newComingFrom: Int, category: Int) {
        val bundle = Bundle().apply {
            putString("PK", pk)
            putInt("comingFrom", newComingFrom)
            putInt("category", category)
        }
        val newEditFragment = InvoiceDetailFragment().apply { arguments = bundle }
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameContainer, newEditFragment, "NewEditFragment")
            .commit()
    }

    /**
     * Each title comes from preferences, with an English default if the key is absent. A category
     * not listed leaves the current title unchanged.
     */
    private fun updateTitle() {

        if (pk == "") {
            when (category) {
                2 -> supportActionBar!!.title = preferences.getString("NewEstimateKey", "New Estimate")
                1 -> supportActionBar!!.title = preferences.getString("NewInvoiceKey", "New Invoice")
                4 -> supportActionBar!!.title = preferences.getString("NewCreditNoteKey", "New Credit Note")
                3 -> supportActionBar!!.title = preferences.getString("NewP.O.Key", "New P.O.")
                17 -> supportActionBar!!.title = preferences.getString("NewBillTitleKey", "New Bill")
                18 -> supportActionBar!!.title = preferences.getString("NewDebiteNoteTitleKey", "New Debit Note")
                13 -> supportActionBar!!.title = preferences.getString("NeweProformaInvoiceKey", "New Proforma Invoice")
                16 -> supportActionBar!!.title = preferences.getString("NewDCTitleKey", "New Delivery Challan")
                14 -> supportActionBar!!.title = preferences.getString("NeweSalesReceiptKey", "New Sales Receipt")
            }
        } else {
            when (category) {
                2 -> supportActionBar!!.title = preferences.getString("EditEstimateKey", "Edit Estimate")
                1 -> supportActionBar!!.title = preferences.getString("EditInvoiceKey", "Edit Invoice")
                4 -> supportActionBar!!.title = preferences.getString("EditCreditNoteKey", "Edit Credit Note")
                3 -> supportActionBar!!.title = preferences.getString("EditPOKey", "Edit P.O")
                17 -> supportActionBar!!.title = preferences.getString("EditBillTitleKey", "Edit BIll")
                18 -> supportActionBar!!.title = preferences.getString("EditDebitNoteTitleKey", "Edit Debit Note")
                13 -> supportActionBar!!.title = preferences.getString("EditProformaInvoiceKey", "Edit Proforma Invoice")
                // Example: category 16 with pk "42" and neither key stored gives "Edit" + " " +
                // "Delivery Challan" = "Edit Delivery Challan".
                16 -> supportActionBar!!.title = preferences.getString("EditKey", "Edit") + " " + preferences.getString("DCTitleKey", "Delivery Challan")
                14 -> supportActionBar!!.title = preferences.getString("EditSalesReceiptKey", "Edit Sales Receipt")
            }
        }
    }


    /**
     * All fields must be filled before loadFragment runs, because the bundle and the title are
     * both built from them.
     */
    private fun init() {
        category = intent.getIntExtra("category", 1)
        comingFrom = intent.getIntExtra("comingFrom", 1)
        copyModule = intent.getIntExtra("copyModule", 1)
        intent.getStringExtra("PK")?.let { pk = it }
        intent.getStringExtra("isDCPk")?.let { dcPk = it }
        intent.getStringExtra("postatus")?.let { poStatus = it }
        intent.getStringExtra("peoplePk")?.let { if (it != "") peoplePk = it }
        intent.getStringExtra("saveAndPrint")?.let { if (it != "") saveAndPrint = it }
        intent.getStringExtra("copyPk")?.let { if (it != "") copyPk = it }
        if (intent.hasExtra("IS_FROM")) {
            isFrom = intent.getIntExtra("IS_FROM", 0)
        }
        detailMode = intent.getBooleanExtra("isDetail", false)
        if (comingFrom == 6) {
            // The !! throws NullPointerException if comingFrom is 6 and the intent has no
            // "timelogPk" string array.
            timelogPk = intent.getStringArrayExtra("timelogPk")!!
            intent.getStringExtra("timelogFilter")?.let { timelogFilter = it }
            intent.getStringExtra("projectPk")?.let { if (it.isNotEmpty()) projectPk = it }
            intent.getStringExtra("timelogFilterOrder")?.let { timelogFilterOrder = it }
        }
        if (comingFrom == 11) {
            // When comingFrom is 11 the extra must be present. A missing extra gives null, and
            // casting null to the non-null ArrayList throws.
            expenseData = intent.getSerializableExtra("expenseData") as ArrayList<Parcelable>
        }

        if (detailMode) {
            supportActionBar!!.hide()
        } else {
            supportActionBar!!.show()
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // The same fragment choice is mirrored by the action bar visibility set just above.
        val fragmentToLoad = if (detailMode) InvoiceDetailFragment() else NewEditFragment()
        loadFragment(fragmentToLoad)
    }

    /**
     * In detail mode the activity stays open and swaps the container through openNewEditFragment.
     * Otherwise it builds a result intent. With flag true it finishes without calling setResult;
     * with flag false it returns RESULT_OK and the extras.
     */
    fun returnResult(flag: Boolean, isSaveNew: Boolean) {
        AppUtils.prepareToClose(this)
        if (detailMode) {
            openNewEditFragment(pk, comingFrom, category)
        } else {
            val intent = Intent().apply {
                if (!flag) {
                    putExtra("category", category)
                    putExtra("saveNew", isSaveNew)
                }
                if (copyPk != "") {
                    putExtra("copyModule", copyModule)
                    putExtra("category", category)
                }
                // The later putExtra replaces the earlier Boolean under "saveNew". Example: flag
                // false, isSaveNew true and copyPk "" yields category plus saveNew = 3 as an Int.
                if (isSaveNew) {
                    putExtra("saveNew", 3)
                } else {
                    val currentFragment = supportFragmentManager.findFragmentById(R.id.frameContainer)
                    // finish() here only marks the activity to close. The code after it still
                    // runs, so setResult below is still reached when flag is false.
                    if (currentFragment is ContactDetailFragment) {
                        finish()
                    }
                }
            }
            if (flag) {
                finish()
            } else {
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Forwards every launch field to the fragment. "isDCtoInvoice" is always 1, and expenseData is
     * added only for comingFrom 11, which keeps the lateinit field from being read uninitialized.
     */
    fun loadFragment(fragment: Fragment) {
        val bundle = Bundle().apply {
            putString("PK", pk)
            putString("isDCPk", dcPk)
            putString("postatus", poStatus)
            putInt("comingFrom", comingFrom)
            putString("saveAndPrint", saveAndPrint)
            putInt("category", category)
            putString("peoplePk", peoplePk)
            putString("projectPk", projectPk)
            putStringArray("timelogPk", timelogPk)
            putString("timelogFilter", timelogFilter)
            putString("timelogFilterOrder", timelogFilterOrder)
            putString("copyPk", copyPk)
            putInt("copyModule", copyModule)
            putInt("isDCtoInvoice", 1) // For delivery challan to invoice
            if (comingFrom == 11) {
                putParcelableArrayList("expenseData", expenseData)
            }
        }
        // The title is refreshed before the fragment is shown, so it reflects the current pk and
        // category.
        updateTitle() // Update the title
        fragment.arguments = bundle
        // A plain commit throws IllegalStateException if the activity state has already been
        // saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameContainer, fragment, "NewEditFragment")
            .commit()
    }

    /**
     * Lets a fragment switch the action bar between the detail and edit layouts, using the same
     * rules as init.
     */
    fun setHomeAsUpMode(isDetailMode: Boolean) {
        if (isDetailMode) {
            supportActionBar!!.hide()
        } else {
            supportActionBar!!.show()
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * The broadcast's own intent content is ignored. For the current category, the receiver
     * compares one sequenceSettings entry against the full-access and no-access values to get a
     * pair. Categories 17 and 18 share the bill entry, and unlisted categories get false to false.
     */
    private val permissionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val category = getCategory()
            val NoAccess = ActivityConstants.noAccess()
            val FullAccess = ActivityConstants.fullAccess()
            val (fullAccess, noAccess) = when (category) {
                1 -> {
                    (AppConstants.sequenceSettings.invoice == FullAccess) to
                            (AppConstants.sequenceSettings.invoice == NoAccess)
                }

                17 -> {
                    (AppConstants.sequenceSettings.bill == FullAccess) to
                            (AppConstants.sequenceSettings.bill == NoAccess)
                }

                18 -> {
                    (AppConstants.sequenceSettings.bill == FullAccess) to
                            (AppConstants.sequenceSettings.bill == NoAccess)
                }

                2 -> {
                    (AppConstants.sequenceSettings.estimate == FullAccess) to
                            (AppConstants.sequenceSettings.estimate == NoAccess)
                }

                4 -> {
                    (AppConstants.sequenceSettings.creditNote == FullAccess) to
                            (AppConstants.sequenceSettings.creditNote == NoAccess)
                }

                3 -> {
                    (AppConstants.sequenceSettings.po == FullAccess) to
                            (AppConstants.sequenceSettings.po == NoAccess)
                }

                16 -> {
                    (AppConstants.sequenceSettings.deliverychallan == FullAccess) to
                            (AppConstants.sequenceSettings.deliverychallan == NoAccess)
                }

                14 -> {
                    (AppConstants.sequenceSettings.sales == FullAccess) to
                            (AppConstants.sequenceSettings.sales == NoAccess)
                }

                13 -> {
                    (AppConstants.sequenceSettings.proforma == FullAccess) to
                            (AppConstants.sequenceSettings.proforma == NoAccess)
                }

                else -> false to false
            }

            // Full access closes the screen whatever is shown. No access closes it only when the
            // edit form is shown. Otherwise a shown detail fragment reloads. Example: category 2
            // with estimate at no-access while the detail fragment is shown fails the first test,
            // so loadInvoiceDetails runs.
            if (fullAccess || (noAccess &&
                        supportFragmentManager.findFragmentByTag("NewEditFragment") is NewEditFragment)) {
                setResult(RESULT_OK)
                finish()
            } else if (supportFragmentManager.findFragmentByTag("NewEditFragment") is InvoiceDetailFragment) {
                val detailFragment =
                    supportFragmentManager.findFragmentByTag("NewEditFragment") as InvoiceDetailFragment
                detailFragment.loadInvoiceDetails()
            }
        }
    }

    /**
     * Results are routed by request code to the fragment currently in the container. If that
     * fragment is of a different type, the result is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 109) {
            val currentFragment = supportFragmentManager.findFragmentById(R.id.frameContainer)
            if (currentFragment is NewEditFragment) {

                (supportFragmentManager.findFragmentById(R.id.frameContainer) as NewEditFragment).refreshAfterResult()
            }
        } else if (requestCode == 127 || requestCode == 999) {
            val currentFragment = supportFragmentManager.findFragmentById(R.id.frameContainer)
            if (currentFragment is InvoiceDetailFragment) {
                (supportFragmentManager.findFragmentById(R.id.frameContainer) as InvoiceDetailFragment).onActivityResult(requestCode, resultCode, data)
            }
        } else if (requestCode == 4554 || requestCode == 4555) {
            // Detaching and reattaching rebuilds the detail fragment's view.
            // commitAllowingStateLoss avoids the exception when state is already saved. If the
            // edit form is shown instead, the activity closes with RESULT_OK.
            val fragment = supportFragmentManager.findFragmentByTag("NewEditFragment")
            if (fragment is InvoiceDetailFragment) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.detach(fragment)
                transaction.attach(fragment)
                transaction.commitAllowingStateLoss()
            } else if (fragment is NewEditFragment) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Pops the back stack when more fragments exist than the threshold, and otherwise lets the
     * edit form handle back or closes with RESULT_OK.
     */
    override fun onBackPressed() {

        // An open ExpenseFloatingDialog also appears in the fragment list, so it raises the
        // threshold to 2. Example: the container fragment plus the dialog gives size 2, which is
        // not greater than 2, so nothing is popped.
        var isExpense = 1
        val fragmentList = supportFragmentManager.fragments
        for (itemFragment in fragmentList) {
            if (itemFragment is ExpenseFloatingDialog) {
                isExpense = 2
                break
            }
        }

        if (supportFragmentManager.fragments.size > isExpense) {
            updateTitle()
            supportFragmentManager.popBackStack()
        } else {
            val fragment = supportFragmentManager.findFragmentById(R.id.frameContainer)
            if (fragment is NewEditFragment) {
                fragment.handleBack()
            } else {
                AppUtils.prepareToClose(this)
                setResult(RESULT_OK)
                finish()
            }
        }

    }

    /**
     * The content view must be set before init, because loadFragment targets R.id.frameContainer
     * inside that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(R.layout.activity_invoice)
        init()
    }

    /**
     * This pairs with the registration in onResume, so the receiver only listens while the
     * activity is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(permissionReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onLoginResult(isDetailMode: Boolean) {
    }

    /**
     * The toolbar home arrow follows the same path as the back button, and then super's return
     * value is passed on.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        val filter = IntentFilter("PERMISSION_BROADCAST")
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(permissionReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(permissionReceiver, filter)
        }

        //SET HIGHLIGHTED MENU ITEM ON HOME SCREEN
        if (AppUtils.shouldUpdateSelectedMenu(this)) {
            val ed = preferences.edit()
            val selectedKey = preferences.getString("selectedKey", "")

            // Example: category 1 with "EstimatesKey" stored writes "InvoicesKey", while
            // "VendorsKey" is kept. For any other category the stored key is written back
            // unchanged.
            val key = if (category == 1 &&
                selectedKey != "PeoplesKey" && selectedKey != "CustomersKey" &&
                selectedKey != "VendorsKey" && selectedKey != "DCsTitleKey") {
                "InvoicesKey"
            } else {
                selectedKey
            }

            ed.putString("selectedKey", key)

            ed.apply()
        }
    }

}
