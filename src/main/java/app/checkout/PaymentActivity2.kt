/*
 * Runs the checkout payment screen. It reads the cart, totals, currency and customer from the
 * launching intent, loads company, currency and tax data, and shows a payment-entry fragment in a
 * single container. When a payment is taken, validateAndPay works out which online gateways the
 * company has configured and passes them to savePayment. savePayment writes the invoice, payment,
 * items, item taxes, used discounts and activity-log rows through DatabaseHelper2, or, for an
 * existing invoice, may add a payment and update its balance. It then prints and shows the success
 * fragment, or for split payments opens an online payment page. Fields set in init and
 * loadCompany, such as orderId, companies and currencyFormat, must be in place before
 * validateAndPay and startOnlinePayment run, because both read companies[0] without checks.
 */
package app.checkout

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.firebase.messaging.FirebaseMessaging
import com.evdedor.Invoice.InvoiceActionTask
import com.evdedor.Models.TaxModel
import com.evdedor.Print.PrinterSelectionActivity
import com.evdedor.timetracker.R

import app.orders.PaymentFragment
import app.orders.PaymentFragment2
import app.orders.PaymentSuccessFragment

import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.detail.Discount
import app.detail.InvoiceDetailStore
import app.detail.PeopleDetailStore
import app.detail.TaxItem
import app.detail.TaxLoader
import app.detail.UsedDiscountLoader

import app.databinding.PaymentPosBinding

import app.model.CartItem

import constants.AppConstants

import database.ActivityConstants
import database.DatabaseHelper2

import org.json.JSONArray
import org.json.JSONObject

import java.util.Calendar
import java.util.UUID

/**
 * Hosts the payment fragments in R.id.frameContainer and handles clicks on the header's back,
 * close and reset images. Beyond the lifecycle callbacks, its public methods such as
 * validateAndPay, savePayment, replaceFragment and the header setters are the entry points into
 * the payment flow.
 */
class PaymentActivity2 : AppCompatActivity(), View.OnClickListener {
    lateinit var activityPaymentPosBinding: PaymentPosBinding

    /**
     * Key of the order-level discount taken from the "mainDiscount" extra. An empty string means
     * there is no order discount; a non-empty value is looked up with
     * UsedDiscountLoader.loadPeople when a new invoice is saved.
     */
    private var mainDiscount = ""

    private var prefs: SharedPreferences? = null
    /**
     * Order total from the "total" extra, 0.0 if it is missing. savePayment subtracts its change
     * argument from this value to get the amount recorded as paid.
     */
    private var total = 0.0
    /**
     * Cart lines from the "cartOrderList" extra. This must be non-null whenever savePayment
     * creates a new invoice, because the item loop uses a non-null assertion on it.
     */
    private var cartItems: java.util.ArrayList<CartItem>? = null
    lateinit var allFunction: AppUtils
    /**
     * Both flags hold string settings read in init. After saving, receipts are auto-printed only
     * when each of them equals "1", compared case-insensitively.
     */
    private var thermalPrint = "0"
    private var autoPrint = "0"
    /**
     * Value of the "from" extra, passed unchanged to the success fragment in its bundle.
     */
    private var from = ""
    /**
     * When true, init skips the payment-entry screen and saves at once. savePayment then adds no
     * payment to an existing invoice and reports the full total as the paid amount.
     */
    private var openSendReceipt = false
    private var subtotal = 0.0
    /**
     * Company rows loaded in loadCompany. Later code reads only element 0 and assumes the list
     * holds at least one row.
     */
    var companies: java.util.ArrayList<CompanyInfo>? = null
        private set
    /**
     * Selected currency from the intent. When it is empty, loadCompany takes currencyFormat from
     * the company's currency instead.
     */
    private var currency = ""
    /**
     * Customer key from the intent. If it is still empty at save time, savePayment replaces it
     * with the company's walk-in customer and creates that record on first use.
     */
    private var customerPk = ""
    /**
     * Order reference used for the invoice, items, taxes and discounts written in savePayment. It
     * is a random "ORD-" UUID unless the intent supplies a non-empty "orderPK"; in that case an
     * existing invoice may be found and updated.
     */
    private var orderId = ""
    /**
     * All tax items, loaded once in init. savePayment uses them to expand group taxes into their
     * member taxes.
     */
    private var taxes: java.util.ArrayList<TaxItem>? = null
    /**
     * Second part of the split currency string, taken from the selected currency or else from the
     * company's. It feeds the PayPal currency checks and the payment URL.
     */
    private var currencyFormat: String? = null

    /**
     * Success-screen bundle held while the printer picker is open, so onActivityResult can print
     * and navigate with it afterwards.
     */
    private var pendingBundle: Bundle? = null

    /**
     * First comma-separated part of AppUtils.toDecimalPlacesRoundID(), passed on to the payment
     * URL builder.
     */
    private var roundOffId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to run before any content view is set; Android rejects window
        // feature requests made after that.
        requestWindowFeature(Window.FEATURE_ACTION_BAR)
        AppUtils.applyTheme(this)
        super.onCreate(savedInstanceState)
        // On tablets the window is sized like a dialog over a dimmed background. Example: a
        // 2000x1200 pixel display gives height 2000 - 500 = 1500 and width 1200 - 600 = 600, which
        // is three quarters of the height and half the width, with a y offset of minus half the
        // status bar height.
        if (AppUtils.isTablet(this@PaymentActivity2)) {
            // Dim the content behind the activity
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val height = dm.heightPixels
            val width = dm.widthPixels
            val params = window.attributes
            params.alpha = 1.0f
            params.dimAmount = .5f
            params.height = height - height / 4
            params.width = width - width / 2
            params.y = -(AppUtils.getStatusBarHeight(this@PaymentActivity2) / 2)
            window!!.attributes = params
            window!!.setLayout(params.width, params.height)
        }
        // The binding's root set two lines below replaces this layout as the content view. The
        // binding root is what the activity finally shows and what every view setter in this class
        // acts on.
        setContentView(R.layout.activity_payment_pos)

        activityPaymentPosBinding = PaymentPosBinding.inflate(layoutInflater)
        setContentView(activityPaymentPosBinding.root)

        // init must come after the binding is set, because it attaches click listeners to binding
        // views and may show a fragment or save straight away.
        init()
    }

    /**
     * Sets the given code as the activity result before finishing. Callers pass RESULT_OK or
     * RESULT_CANCELED, not a request code.
     */
    override fun finishActivity(requestCode: Int) {
        this.setResult(requestCode)
        finish()
    }

    /**
     * Reads settings and intent extras and loads company and tax data. It then either shows
     * PaymentFragment2 for entering a payment or, when openSendReceipt is set, saves at once with
     * zero change.
     */
    private fun init() {
        val mActionBar = supportActionBar
        if (mActionBar != null) {
            mActionBar.hide()
        }
        // All three header images are routed to onClick, which tells them apart by view id.
        activityPaymentPosBinding.backImage.setOnClickListener(this)
        activityPaymentPosBinding.closeImage.setOnClickListener(this)
        activityPaymentPosBinding.resetImage.setOnClickListener(this)
        // The "MI_Pref" preferences supply the company id, current user id, chosen printer,
        // gateway keys and localized UI strings used throughout this class.
        prefs = this@PaymentActivity2.getSharedPreferences("MI_Pref", MODE_PRIVATE)
        allFunction = AppUtils(this@PaymentActivity2)

        roundOffId = AppUtils.toDecimalPlacesRoundID().split(",")[0]

        val databaseHandler2 = DatabaseHelper2(this@PaymentActivity2)
        databaseHandler2.openDatabase()

        // Settings are looked up in a fixed order. A row whose first argument is 0 wins, then one
        // with 1; only when neither exists does a package-name check pick the default, "1" for one
        // specific package and "0" otherwise. autoPrint below follows the same order.
        thermalPrint = if (databaseHandler2.hasSetting(0, 4, "thermal_print")) {
            databaseHandler2.getSetting(0, 4, "thermal_print").toString()
        } else if (databaseHandler2.hasSetting(1, 4, "thermal_print")) {
            databaseHandler2.getSetting(1, 4, "thermal_print").toString()
        } else {
            if (packageName == "com.evdedor.posandroid") { "1" } else { "0" }
        }

        autoPrint = if (databaseHandler2.hasSetting(0, 4, "auto_print")) {
            databaseHandler2.getSetting(0, 4, "auto_print").toString()
        } else if (databaseHandler2.hasSetting(1, 4, "auto_print")) {
            databaseHandler2.getSetting(1, 4, "auto_print").toString()
        } else {
            if (packageName == "com.evdedor.posandroid") { "1" } else { "0" }
        }

        // The database is opened only for these setting reads and is closed before the intent is
        // parsed.
        databaseHandler2.closeDatabase()

        val intent = intent
        // A fresh id is created first so every launch has an order key even without extras. A
        // non-empty "orderPK" extra overrides it below.
        orderId = "ORD-" + UUID.randomUUID().toString()
        if (intent != null) {
            // The extra is cast without a check and is assumed to be an ArrayList of CartItem.
            if (intent.getSerializableExtra("cartOrderList") != null) cartItems =
                intent.getSerializableExtra("cartOrderList") as java.util.ArrayList<CartItem>
            mainDiscount = if (intent.getStringExtra("mainDiscount") != null) intent.getStringExtra("mainDiscount")
                .toString() else ""
            if (intent.getStringExtra("orderPK") != null && !intent.getStringExtra("orderPK").toString()
                    .equals("", true)
            ) orderId = intent.getStringExtra("orderPK").toString()
            if (intent.getStringExtra("from") != null && !intent.getStringExtra("from").toString()
                    .equals("", true)
            ) from = intent.getStringExtra("from").toString()
            // Missing numeric extras default to 0.0, and a missing openSendReceipt defaults to
            // false.
            total = intent.getDoubleExtra("total", 0.0)
            openSendReceipt = intent.getBooleanExtra("openSendReceipt", false)
            subtotal = intent.getDoubleExtra("subtotal", 0.0)
            if (intent.getStringExtra("selectedCurrency") != null) currency =
                intent.getStringExtra("selectedCurrency").toString()
            if (intent.getStringExtra("selectedCustomerPK") != null) customerPk =
                intent.getStringExtra("selectedCustomerPK").toString()
        }

        // loadCompany must run here, after the currency extra is read, because it uses that
        // currency to pick currencyFormat. It also fills companies, which the later payment steps
        // need.
        loadCompany()

        val taxLoader = TaxLoader()
        // The "ALL" load fills taxes for the group-tax expansion in savePayment.
        taxes = taxLoader.loadTaxItems(this@PaymentActivity2, "ALL", "", "")
        // The entry fragment receives the total, currency and customer key. It is shown by
        // replace, so it gets no back-stack entry.
        if (!openSendReceipt) {
            val bundle = Bundle()
            bundle.putDouble("total", total)
            bundle.putString("selectedCurrency", currency)
            bundle.putString("selectedCustomerPK", customerPk)
            replaceFragment(PaymentFragment2(), bundle)
            setHeaderText(prefs?.getString("PaymentKey", "Payment"))
        } else {
            // With zero change, a new invoice records balanceDue equal to total. Its status is
            // Paid unless the total is also 0, in which case it is Draft. A payment for the full
            // total is inserted before the success or print path runs.
            savePayment(0.0, "", false, "")
        }
    }

    /**
     * Loads the company for the stored COMPANY_ID, default "1", and publishes its currency symbol,
     * format and code through AppConstants. Any failure, including an empty result that makes
     * companies!![0] throw, is only logged. companies may then be empty or null and currencyFormat
     * may stay null. prefs must already be set, which init does before calling this.
     */
    fun loadCompany() {
        val companyLoader = CompanyDetailLoader()
        companies = java.util.ArrayList()
        try {
            companies = companyLoader.loadCompanyDetail(
                this@PaymentActivity2, prefs!!.getString(AppConstants.COMPANY_ID, "1"), ""
            )
            // Index 0 of the split currency is stored as the symbol and index 1 as the format.
            val currencyParts = AppUtils.splitCurrency(companies!![0].currency())
            AppConstants.currencySymbol = currencyParts[0]
            AppConstants.currencyFormat = currencyParts[1]
            // A selected currency takes priority and its own split format is used; otherwise the
            // company's format is used.
            currencyFormat = if (currency.equals("", true)) currencyParts[1] else AppUtils.splitCurrency(currency)[1]
            AppConstants.companyCurrency = companies!![0].currency()
            val appUtils = AppUtils(this@PaymentActivity2)
            appUtils.setCompanyPreferences(this@PaymentActivity2, companies!![0].companyName(), companies!![0].companyPk())
        } catch (e: Exception) {
            Log.e("Tab3", "getCompanyFromDB()$e")
        }
    }

    /**
     * Writes the sale and decides what the screen does next. validateAndPay calls it with the
     * change due, the selected payment, the make-change-as-paid flag and the gateway code string,
     * in that order. So paydate holds the selected payment and paymentType holds the gateway
     * codes. A new orderId writes the invoice, payment, items, taxes and discounts; an existing
     * one only adds a payment and recalculates the balance.
     */
    fun savePayment(change: Double, paydate: String?, splitpayment: Boolean, paymentType: String?) {
        val db = DatabaseHelper2(this@PaymentActivity2)
        db.openDatabase()
        val logDate = Calendar.getInstance().timeInMillis.toString()
        val invoices = InvoiceDetailStore().loadInvoiceDetails(this@PaymentActivity2, orderId,
            "", "", "", "", "", 0
        )
        // An invoice already stored under orderId switches this call to update mode. A null or
        // empty result means a new invoice is created.
        val invoiceupdate: Boolean = invoices != null && invoices.size > 0

        val cardDetail = ""
        var emailAddress = ""
        var ccAddress = ""

        // Without a customer, the company's walk-in record is searched under two candidate keys.
        // The found record's zip field becomes the email address and its ccEmail becomes the CC
        // address.
        if (customerPk.equals("", true)) {
            val cols = "unknowncustomer_" + prefs!!.getString(AppConstants.COMPANY_ID, "1") + ",unknowncustomer"
            val cust = PeopleDetailStore().loadPeopleDetails(this@PaymentActivity2, cols, "POS", "")
            if (cust != null && cust.size > 0) {
                customerPk = cust[0].peoplePk ?: ""
                emailAddress = cust[0].zip ?: ""
                ccAddress = cust[0].ccEmail ?: ""
            } else {
                // No walk-in customer yet: create one for this company
                customerPk = "unknowncustomer" + "_" + prefs!!.getString(
                    AppConstants.COMPANY_ID, "1"
                )
                // The new customer's key equals the first candidate key searched above, so later
                // sales find this record instead of inserting it again.
                db.insertPeople(
                    customerPk, 1, 1, "", 0, 0, "", "", "", "",
                    "", "", "", "", "", "", "", "",
                    "", "", "", "", "Unknown Customer", "", "", "",
                    "", "", "", "Cactive", currency,
                    prefs!!.getString("current_user_id", ""),
                    AppConstants.deviceId, logDate.toLong(),
                    prefs!!.getString(AppConstants.COMPANY_ID, ""),
                    "0", "", false, "0", 0, 0
                )

                // Logs the customer creation under the people module with an add action.
                val customerActivity = "ACT-" + UUID.randomUUID().toString()
                db.insertActivityLog(customerActivity, prefs!!.getString(AppConstants.COMPANY_ID, "1"), customerPk, ActivityConstants.peopleModule(),
                    ActivityConstants.addAction(), "Unknown Customer", "", "", "",
                    "", 0, 0, Calendar.getInstance().timeInMillis,
                    0, false, 0
                )
            }
        }

        val tax = 0.0
        var discount = 0.0
        val businessName = ""
        // Amount recorded as paid now. For example, a total of 100 with change 30 gives a
        // balanceDue of 70.
        var balanceDue = total - change
        var invoicestatus = "Partial"
        val messageText = ""
        var invoiceNumber: String
        if (!invoiceupdate) {
            val usedDiscountLoader = UsedDiscountLoader()
            var roundOffTextValue = false
            // Round_Off is false when no such setting exists. The flag is stored as "isroundoff"
            // in the payment JSON, and startOnlinePayment reads it back from there.
            if (db.hasSetting(1, 2, "Round_Off"))
                roundOffTextValue = AppUtils.settingToBoolean(db.getSetting(1, 2, "Round_Off"))

            // Status for a total of 100: change 30 gives Partial and change 100 gives Draft.
            // Change 0, a negative change or one above 100 falls to Paid. Split payments are
            // always Draft with balanceDue 0, and they get no payment row below.
            if (change > 0 && change < total) {
                invoicestatus = "Partial"
            } else if (change == total) {
                invoicestatus = "Draft"
            } else {
                invoicestatus = "Paid"
            }
            if (splitpayment) {
                invoicestatus = "Draft"
                balanceDue = 0.0
            }
            // fetchingLargestNumber is true only while the largest invoice number is read. An
            // empty result becomes "1".
            AppConstants.fetchingLargestNumber = true
            invoiceNumber = db.getInvoiceInfoLargestNum("2")
            if (invoiceNumber.equals("", true))
                invoiceNumber = "1"
            AppConstants.fetchingLargestNumber = false

            var appliedDiscount = ""
            if (!mainDiscount.equals("", true)) {
                val usedDisList = usedDiscountLoader.loadPeople(this@PaymentActivity2, mainDiscount.toString())
                if (usedDisList != null && usedDisList.size > 0) {
                    appliedDiscount = if (usedDisList[0].isPercentage.equals("1")) { "P|N" } else { "A|N" }
                    val discountValue = if (usedDisList[0].discountValue.equals("", true)) { "0" } else { usedDisList[0].discountValue ?: "" }
                    discount = discountValue.toDouble()
                    val percentageFlag = if (usedDisList[0].isPercentage.equals("1", true)) { "1" } else { "0" }
                    val usedDiscountPk = "USEDDIS-${UUID.randomUUID()}"
                    db.insertUsedDiscount(
                        externalId = usedDiscountPk,
                        disName = usedDisList[0].discountName,
                        disUnit = discountValue,
                        isPercentage = percentageFlag,
                        itemPk = orderId,
                        orderType = 1,
                        disPk = usedDisList[0].discountPk,
                        companyPk = prefs!!.getString(
                            AppConstants.COMPANY_ID,
                            ""),
                        userPk = prefs!!.getString("current_user_id", ""),
                        deviceId = AppConstants.deviceId,
                        currencyCode = false
                    )
                }
            }

            val currentUserPk = prefs!!.getString("current_user_id", "")
            // The payment details JSON carries the gateway code string and the round-off flag for
            // this invoice.
            val paymentdetails = buildPaymentJson(roundOffTextValue, paymentType)
            // Invoice row: change and balanceDue are stored alongside the discount, subtotal and
            // total, and the split flag is written as 1 or 0.
            db.insertInvoice(
                orderId, 1, 1, 1, if (splitpayment) 1 else 0, customerPk,
                logDate, logDate, change, balanceDue,
                discount, this.subtotal, total, appliedDiscount, messageText, paymentdetails, invoicestatus,
                "", invoiceNumber, "", "active", "",
                "", currency, currentUserPk, AppConstants.deviceId,
                logDate.toLong(), false, tax, businessName, "",
                "", "", "", "", "", "", 2, "", 0, 0, "")

            val logBookId = "ACT-" + UUID.randomUUID().toString()
            // Logs the invoice creation with its invoice number and customer key.
            db.insertActivityLog(logBookId, prefs!!.getString(AppConstants.COMPANY_ID, "1"), orderId, ActivityConstants.invoiceModule(), ActivityConstants.addAction(), invoiceNumber, customerPk,
                "", "", "", 0, 0, Calendar.getInstance().timeInMillis, 0, false, 0)

            // Only non-split sales with a non-negative balanceDue get a payment row. That row is
            // status-updated straight after insert and logged under the payment module together
            // with the invoice number.
            if (!splitpayment) {
                if (balanceDue >= 0) {
                    val paymentId = "PAY-" + UUID.randomUUID().toString()
                    val payNumber = db.getNextPaymentNumber()
                    val payComment = ""

                    db.insertPayment(paymentId, 1, 1, logDate, balanceDue, payComment, paydate, cardDetail, currentUserPk,
                        AppConstants.deviceId, logDate.toLong(), false, payNumber, orderId, customerPk,
                        0, 0)

                    db.updatePaymentStatus(paymentId, 0, false, 0, 0)

                    val paymentLogId = "ACT-" + UUID.randomUUID().toString()
                    db.insertActivityLog(paymentLogId, prefs!!.getString(AppConstants.COMPANY_ID, "1"), paymentId, ActivityConstants.paymentModule(), ActivityConstants.addAction(), payNumber,
                        customerPk, invoiceNumber, "", "", 0, 0, Calendar.getInstance().timeInMillis, 0, false, 0)
                }
            }

            val cartItemsList = cartItems

            // Each cart line gets a fresh ITEM- key, written back into its CartItem, so the tax
            // and discount updates later in this loop refer to the same row.
            for (i in cartItemsList!!.indices) {
                val ItemPk = "ITEM-" + UUID.randomUUID().toString()
                cartItemsList[i].setItemPk(ItemPk)

                // These defaults, "1" and "0", are written to the item row when the line has no
                // discount or its discount is not found.
                var itemDisPercentage = "1"
                var itemDisUsedPk = "0"

                var itemDiscount: Discount? = null
                if (!cartItemsList[i].discountPk().toString().equals("", true)) {
                    val usedDisList = usedDiscountLoader.loadPeople(
                        this@PaymentActivity2, cartItemsList[i].discountPk().toString())
                    if (usedDisList != null && usedDisList.size > 0) {
                        itemDiscount = usedDisList[0]
                        itemDisPercentage = if (itemDiscount.isPercentage.equals("1", true)) { "1" } else { "0" }
                        // itemDisUsedPk holds the discount value, not a key; an empty value
                        // becomes "0".
                        itemDisUsedPk = if (itemDiscount.discountValue.equals("", true)) { "0" } else { itemDiscount.discountValue ?: "" }
                    }
                }
                // Line total, stored as text. For example, price "2.5" and quantity "4" give
                // "10.0". A null or non-numeric price or quantity throws.
                val totalPrice = cartItemsList[i].price()!!.toDouble() * cartItemsList[i].quantity()!!.toDouble()

                // The loop index i is stored as the item's position within the invoice.
                db.insertInvoiceItem(cartItemsList[i].itemPk(), 1, 1, i, itemDisPercentage, "", orderId,
                    cartItemsList[i].productName(), itemDisUsedPk, cartItemsList[i].price(),
                    "$totalPrice", cartItemsList[i].quantity(), cartItemsList[i].productDescription(),
                    "", cartItemsList[i].productUnit(), prefs!!.getString("current_user_id", ""), AppConstants.deviceId,
                    logDate.toLong(), false, "", "", 0,
                    0, 0.0, "")

                // The line's tax codes are split and each one is looked up. Only the first match
                // per code becomes a TaxModel, and codes with no match are skipped.
                val newPercentageCode: String? = cartItemsList[i].taxCodes().toString()
                val percentageCodesList: java.util.ArrayList<String> = AppUtils.splitTaxCodes(newPercentageCode.toString())
                val parentTaxKeys = JSONArray()
                val taxLoaders = TaxLoader()
                val taxModels = java.util.ArrayList<TaxModel>()
                val newPercentageCodePk = java.util.ArrayList<String>()

                for (m in percentageCodesList.indices) {
                    val listTax = taxLoaders.loadTaxItems(this@PaymentActivity2, "", percentageCodesList[m], "")
                    if (listTax.size > 0) {
                        val itemTax = listTax[0]
                        val codeTax = itemTax.taxPk() ?: ""
                        val nameTax = itemTax.taxName() ?: ""
                        val percentageTax = itemTax.percentage().toDouble()
                        val percentageDec = itemTax.percentageType()
                        val productPk = cartItemsList[i].productPk()
                        val groupTaxPks = itemTax.groupTaxPks() ?: ""

                        val taxModel = TaxModel(
                            codeTax,
                            "", nameTax, percentageTax, percentageDec, productPk, 0.0, 0.0, groupTaxPks)

                        taxModels.add(taxModel)
                    }
                }

                // Every model's parent key goes into the JSON list. Models whose percentage field
                // is not "G" are single taxes and add their key directly. Group models whose
                // extra2 is longer than five characters are expanded through getGroupTaxes; each
                // member has its key listed and gets its own item-tax row.
                for (modelTax in taxModels) {
                    parentTaxKeys.put(modelTax.parentTaxPk)
                    if (modelTax.percentage != "G") {
                        //for single tax
                        newPercentageCodePk.add(modelTax.parentTaxPk)
                    }
                    else if (modelTax.extra2 != null && modelTax.extra2 != "" && modelTax.extra2.length > 5) {
                        val mutableList = allFunction.getGroupTaxes(modelTax.extra2,
                            taxes!!, modelTax.taxType)
                        //for group tax
                        for (groupTaxItem in mutableList!!) {
                            newPercentageCodePk.add(groupTaxItem.parentTaxPk)
                            val itemModelPk = "UTAX-" + UUID.randomUUID().toString()
                            db.insertItemTax(itemModelPk, "", prefs!!.getString(AppConstants.COMPANY_ID, "1"),
                                "", "", orderId, "", groupTaxItem.parentTaxPk,
                                groupTaxItem.percentageDec, groupTaxItem.taxName, groupTaxItem.percentage,
                                cartItemsList[i].productPk(), "",
                                Calendar.getInstance().timeInMillis.toString(), prefs!!.getString("current_user_id", "0")!!
                                    .toInt(), Calendar.getInstance().timeInMillis, Calendar.getInstance().timeInMillis.toString(), 0, false, "",
                                "", 0, 0)

                        }
                    }

                    if (modelTax.taxPk != "") {
                        //if update coming then first remove record with taxPk
                        db.deleteItemTax(1, modelTax.taxPk, orderId)
                        modelTax.taxPk = ""
                    }

                    // Each model then gets a new UTAX- key and its own item-tax row, written after
                    // any member rows of its group. The current user id must parse as an Int,
                    // otherwise toInt throws.
                    modelTax.taxPk = "UTAX-" + UUID.randomUUID().toString()
                    db.insertItemTax(
                        modelTax.taxPk,
                        "",
                        prefs!!.getString(AppConstants.COMPANY_ID, "1"),
                        "",
                        "",
                        orderId,
                        "",
                        modelTax.parentTaxPk,
                        modelTax.percentageDec,
                        modelTax.taxName,
                        modelTax.percentage,
                        cartItemsList[i].productPk(),
                        "",
                        Calendar.getInstance().timeInMillis.toString(),
                        prefs!!.getString("current_user_id", "0")!!.toInt(), Calendar.getInstance().timeInMillis, Calendar.getInstance().timeInMillis.toString(), 0, false,
                        modelTax.extra2,
                        "",
                        0,
                        0
                    )

                }

                // Example: keys A and B with taxType T give {"Tax1":["A","B"],"taxType":"T"}. With
                // no taxes the value stays an empty string. taxModels[0] exists whenever
                // parentTaxKeys has entries, since each model adds one key.
                var taxInfoJson = ""
                val taxInfo = JSONObject()
                if (parentTaxKeys.length() > 0) {
                    taxInfo.put("Tax1", parentTaxKeys)
                    taxInfo.put("taxType", taxModels[0].taxType)
                    taxInfoJson = taxInfo.toString()
                }
                // The member key list is stored in ArrayList.toString form, for example "[A, B]".
                db.updateItemTaxes(cartItemsList[i].itemPk(), newPercentageCodePk.toString(), taxInfoJson)

                db.updateItemDiscount(cartItemsList[i].itemPk(), cartItemsList[i].discountPk())

                // Item discounts become used-discount rows with order type 7 against the item key.
                // The flag and value are recomputed the same way as for the item row.
                if (itemDiscount != null) {
                    itemDisPercentage = if (itemDiscount.isPercentage.equals("1", true)) { "1" } else { "0" }
                    itemDisUsedPk = if (itemDiscount.discountValue.equals("", true)) { "0" } else { itemDiscount.discountValue ?: "" }

                    val usedDiscountPk = "USEDDIS-${UUID.randomUUID()}"
                    db.insertUsedDiscount(
                        externalId = usedDiscountPk,
                        disName = itemDiscount.discountName,
                        disUnit = itemDisUsedPk,
                        isPercentage = itemDisPercentage,
                        itemPk = cartItemsList[i].itemPk(),
                        orderType = 7,
                        disPk = itemDiscount.discountPk,
                        companyPk = prefs!!.getString(AppConstants.COMPANY_ID, ""),
                        userPk = prefs!!.getString("current_user_id", ""),
                        deviceId = AppConstants.deviceId,
                        currencyCode = false
                    )
                }
            }
        } else {
            // Update path: the stored invoice's status field is reported as the order number, and
            // no new items or taxes are written.
            invoiceNumber = invoices!![0].status!!
            // openSendReceipt blocks adding a payment to an existing invoice.
            if (!splitpayment && !openSendReceipt) {
                if (balanceDue >= 0) {
                    val paymentId = "PAY-" + UUID.randomUUID().toString()
                    val payNumber = db.getNextPaymentNumber()
                    val payComment = ""
                    db.insertPayment(
                        paymentId,
                        1,
                        1,
                        logDate,
                        balanceDue,
                        payComment,
                        paydate,
                        cardDetail,
                        prefs!!.getString("current_user_id", ""),
                        AppConstants.deviceId,
                        logDate.toLong(),
                        false,
                        payNumber,
                        orderId,
                        customerPk,
                        0,
                        0
                    )
                    db.updatePaymentStatus(paymentId, 0, false, 0, 0)

                    // The new balance is computed from the stored paid amount, with the invoice's
                    // timezone field used as its total. Example: total 100, paid 40 and a new
                    // payment of 30 give 70 < 100, so the status is Partial with balance 30 and
                    // paid 70. A payment of 60 or more gives Paid with balance 0.
                    val invoicepaidAmount = invoices[0].paidAmount
                    val invoiceTotal = invoices[0].timezone!!
                    val invoiceBalanceAmount: String
                    val newPaidAmount: Double
                    var amount = 0.0
                    val paidamount = invoicepaidAmount.toDouble()

                    if (paidamount + balanceDue < invoiceTotal.toDouble()) {
                        invoicestatus = "Partial"
                        amount = invoiceTotal.toDouble() - (paidamount + balanceDue)
                    } else {
                        invoicestatus = "Paid"
                        amount = 0.0
                    }
                    invoiceBalanceAmount = "" + amount
                    newPaidAmount = paidamount + balanceDue
                    db.updateInvoicePayment(orderId, invoiceBalanceAmount.toDouble(), newPaidAmount, invoicestatus)
                }
            }
        }
        // This connection is closed before any navigation; the print path opens its own.
        db.closeDatabase()

        // Non-split sales go to the success screen. paidAmount is total minus change, or the full
        // total when openSendReceipt is set.
        if (!splitpayment) {
            val bundle = Bundle()
            if (!openSendReceipt) {
                bundle.putDouble("paidAmount", this.total - change)
            } else {
                bundle.putDouble("paidAmount", this.total)
            }
            bundle.putString("orderID", orderId)
            bundle.putString("orderNumber", invoiceNumber)
            bundle.putString("selectedCurrency", currency)
            bundle.putString("customerEmail", emailAddress)
            bundle.putString("from", from)

            // The header switches to its completed state: back hidden, close shown, reset hidden.
            setBackButtonVisibility(View.GONE)
            setCloseVisibility(View.VISIBLE)
            setResetVisibility(View.GONE)
            setHeaderText(prefs?.getString("CompleteKey", "Complete"))

            AppUtils.playSound(this@PaymentActivity2)

            // Auto-print runs only when both settings are "1".
            if (thermalPrint.equals("1", true)
                    && autoPrint.equals("1", true)) {
                val db1 = DatabaseHelper2(this@PaymentActivity2)
                db1.openDatabase()
                val printerList = db1.invoiceInfoPeopleDao.getInvoiceInfoPeople("ALL", 1)
                val selectPrinter = prefs!!.getString("selected_printer", "")

                // Ask for a printer first when none has been chosen yet
                if (printerList.size == 1 && (selectPrinter.isNullOrEmpty() || selectPrinter.equals("", true))) {
                    // The bundle is parked so onActivityResult can resume with it, and the picker
                    // is started with request code 12345, which onActivityResult checks for.
                    pendingBundle = Bundle()
                    pendingBundle = bundle

                    val intent = Intent(this, PrinterSelectionActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivityForResult(intent, 12345)
                } else {
                    printAndNavigate(bundle)
                }
                // Closed on both branches, after the picker launch or the print call.
                db1.closeDatabase()
            } else {
                replaceFragment(PaymentSuccessFragment(), bundle)
            }
        } else {
            // Split payment: there is no success screen. If total minus change is positive, the
            // online payment page opens for that amount, using the gateway codes passed in
            // paymentType. A zero or negative amount ends here with nothing shown.
            val amount = total - change
            if (amount > 0) {
                startOnlinePayment(paymentType, orderId, emailAddress, ccAddress, amount)
            }
        }
    }

    /**
     * Closes the amount-required alert; cancel also fires any cancel listener set on the dialog.
     */
    private fun cancelAlert(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    /**
     * Starts printing the order and shows the success screen without waiting for it. The receipt
     * fragment is posted 50 ms later on a Handler bound to the calling thread's looper, while the
     * task's callback may show an error toast separately.
     */
    private fun printAndNavigate(bundle: Bundle?) {
        val invoiceIds = ArrayList<String>()
        invoiceIds.add(orderId)

        // Print the order; any error message is shown once the task finishes
        InvoiceActionTask(
            this,
            10,
            0,
            invoiceIds) { checkAndShowError(this) }

        Handler().postDelayed({
            openReceiptFragment(this, bundle)
        }, 50)
    }

    /**
     * Shows any pending AppConstants message on the UI thread, so the callback may arrive from any
     * thread.
     */
    private fun checkAndShowError(activity: PaymentActivity2) {
        if (!AppConstants.toastMessage.equals("", true)) {
            activity.runOnUiThread {
                showToastMessage(activity)
            }
        }
    }

    /**
     * The shared message is cleared after it is shown, so the same text is never toasted twice.
     */
    private fun showToastMessage(activity: PaymentActivity2) {
        val msg = AppConstants.toastMessage!!
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        AppConstants.toastMessage = ""
    }

    /**
     * Goes through replaceFragment, so the success fragment is added with its back-stack entry and
     * its animation.
     */
    private fun openReceiptFragment(activity: PaymentActivity2, bundle: Bundle?) {
        activity.replaceFragment(PaymentSuccessFragment(), bundle)
    }

    /**
     * Opens the payment page for an order. invoiceNumber receives orderId from savePayment, and
     * selectedPayment receives the gateway code string. The invoice is reloaded and its round-off
     * flag read from the stored payment JSON, falling back to 0 when the flag is missing or the
     * JSON cannot be parsed. If no invoice row comes back, invoices[0] throws.
     */
    private fun startOnlinePayment(selectedPayment: String?, invoiceNumber: String,
                                   customerEmail: String, customerCCAddress: String, total: Double
    ) {
        val invoices = InvoiceDetailStore().loadInvoiceDetails(this@PaymentActivity2, invoiceNumber,
            "", "", "", "", "", 1
        )

        var isroundoff = 0
        try {
            val jsonObjectPayment = JSONObject(invoices[0].paymentDetails)
            isroundoff = if (jsonObjectPayment.has("isroundoff")) { AppUtils.stringToInt(jsonObjectPayment.getString("isroundoff")) } else { 0 }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        val subTotal_cal: String? = AppUtils.formatAmount(this@PaymentActivity2, "", invoices[0].timezone, isroundoff)[0]
        val balanceAmount: String? = AppUtils.formatAmount(this@PaymentActivity2, "", invoices[0].paidAmount, isroundoff)[0]
        // Remaining amount from the formatted timezone and paidAmount fields. For example, 100.00
        // and 40.00 give 60.0, so the page opens; equal values give 0.0.
        val balanceAmount_double: Double = subTotal_cal!!.toDouble() - balanceAmount!!.toDouble()
        val amount_history = AppUtils.getPaymentHistory(invoices, isroundoff, total)

        if (balanceAmount_double != 0.0) {
            // The page opens once the messaging token fetch ends, whatever its result; the token
            // itself is never used. The listener runs on the main thread, so the UI can be updated here.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { _ ->
                setHeaderText(prefs!!.getString("PayNowKey", "Pay Now"))
                setResetVisibility(View.GONE)

                val bundle = Bundle()
                // The URL is built by getPaymentUrl from the gateway codes, currency format, the
                // company's PayPal email, the payment history, AppConstants.customerEmail, the CC
                // address and roundOffId.
                bundle.putString("url", allFunction.getPaymentUrl(
                    selectedPayment,
                    currencyFormat,
                    companies!![0].paypalEmail(), "yes",
                    amount_history,
                    AppConstants.customerEmail,
                    customerCCAddress,
                    roundOffId,
                    false
                ))
                bundle.putString("customerEmail", AppConstants.customerEmail)
                // PaymentFragment is added on top with a back-stack entry, so popping the back
                // stack returns to the screen beneath it.
                replaceFragment(PaymentFragment(), bundle)
            }
        } else {
            // Nothing remains to charge, so an alert with the AmountRequired text is shown instead
            // of the page.
            val title: String? = prefs!!.getString("AlertKey", "Alert")
            val msg: String? = prefs!!.getString("AmountRequired", "Amount is required.")

            allFunction.showAlertDialog(this@PaymentActivity2, title, msg,
                prefs!!.getString("OkeyKey", "OK"), "no", false,
                false, "no", { dialog, which -> cancelAlert(dialog, which) },
                null, null, false)
        }
    }

    /**
     * PaymentFragment and PaymentSuccessFragment are added over the current fragment, with a
     * back-stack entry named after their class. Any other fragment replaces the container's
     * contents without one. Only the success fragment gets the custom animations. The bundle
     * becomes the fragment's arguments, even when it is null.
     */
    fun replaceFragment(fragment: Fragment, bundle: Bundle?) {
        val supportFragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (fragment is PaymentSuccessFragment) {
            fragmentTransaction.setCustomAnimations(R.anim.pop_exit, R.anim.pop_enter)
        }
        fragment.arguments = bundle
        if (fragment is PaymentFragment || fragment is PaymentSuccessFragment) {
            fragmentTransaction.addToBackStack(fragment.javaClass.name)
            fragmentTransaction.add(R.id.frameContainer, fragment)
        } else {
            fragmentTransaction.replace(R.id.frameContainer, fragment)
        }
        fragmentTransaction.commit()
    }
    /**
     * The header controls live in this activity's binding, so other code changes them only through
     * these four setters.
     */
    fun setBackButtonVisibility(visibility: Int) {
        activityPaymentPosBinding.backImage.visibility = visibility
    }
    fun setCloseVisibility(visibility: Int) {
        activityPaymentPosBinding.closeImage.visibility = visibility
    }
    fun setResetVisibility(visibility: Int) {
        activityPaymentPosBinding.resetImage.visibility = visibility
    }
    fun setHeaderText(text: String?) {
        activityPaymentPosBinding.toolbarText.text = text
    }

    /**
     * Builds the payment details string stored on the invoice. It holds empty billing and
     * secondary address objects, fixed flags, payment_str set to paymentType, and isroundoff as
     * "1" or "0". If building fails, the exception is printed and an empty string is returned.
     */
    fun buildPaymentJson(roundOffTextValue: Boolean, paymentType: String?): String {
        var paymentJsonString = ""
        try {
            val jsonObjectMain = JSONObject()
            jsonObjectMain.put("itemCode", "")
            jsonObjectMain.put("manageStockValue", "")

            val jsonObjectPayment = JSONObject()
            val addressSecondaryToJSON = JSONObject()
            val addressBillingToJSON = JSONObject()

            addressBillingToJSON.put("Zip", "")
            addressBillingToJSON.put("Street2", "")
            addressBillingToJSON.put("City", "")
            addressBillingToJSON.put("State", "")
            addressBillingToJSON.put("Country", "")
            addressBillingToJSON.put("Street1", "")

            addressSecondaryToJSON.put("Zip", "")
            addressSecondaryToJSON.put("Street2", "")
            addressSecondaryToJSON.put("City", "")
            addressSecondaryToJSON.put("State", "")
            addressSecondaryToJSON.put("Country", "")
            addressSecondaryToJSON.put("Street1", "")

            jsonObjectPayment.put("Secondary_Add", addressSecondaryToJSON)
            jsonObjectPayment.put("Billing", "0")
            jsonObjectPayment.put("Secondary", "0")
            jsonObjectPayment.put("Billing_Add", addressBillingToJSON)
            jsonObjectPayment.put("Percentage", true)
            jsonObjectPayment.put("depositeAmount", "")
            jsonObjectPayment.put("payment_str", paymentType)

            if (roundOffTextValue) {
                jsonObjectPayment.put("isroundoff", "1")
            } else {
                jsonObjectPayment.put("isroundoff", "0")
            }

            paymentJsonString = jsonObjectPayment.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return paymentJsonString
    }

    /**
     * Reports RESULT_OK once the success screen is showing, RESULT_CANCELED otherwise. The
     * activity always finishes rather than popping fragments.
     */
    override fun onBackPressed() {
        // findFragmentById returns the most recently added fragment in the container, which is the
        // success fragment once it has been added on top.
        val fragment = this.supportFragmentManager.findFragmentById(R.id.frameContainer)
        if (fragment is PaymentSuccessFragment) {
            finishActivity(RESULT_OK)
        } else {
            finishActivity(RESULT_CANCELED)
        }
    }

    /**
     * Dispatches on the view id. Close finishes with RESULT_OK. Reset clears the amount and then
     * the selection, but only when PaymentFragment2 is showing. Back pops one fragment, or
     * finishes with RESULT_CANCELED when the back stack is empty.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imgClose -> finishActivity(RESULT_OK)
            R.id.imgReset -> {
                val fr = this.supportFragmentManager.findFragmentById(R.id.frameContainer)
                if (fr != null && fr is PaymentFragment2) {
                    val fragmentPaymentNew: PaymentFragment2 = fr
                    fragmentPaymentNew.onAmountChanged("")
                    fragmentPaymentNew.resetSelection()
                }
            }
            R.id.imgBack ->
                if (this.supportFragmentManager.backStackEntryCount == 0) {
                    finishActivity(RESULT_CANCELED)
                } else {
                    this.supportFragmentManager.popBackStack()
                }
        }
    }

    /**
     * Entry point for taking a payment. With a network connection it builds spCode, a
     * colon-separated list of codes for the methods from getPaymentMethods that the company has
     * configured, and passes it to savePayment. Example: a PayPal email with a supported currency
     * gives "2", a stripe key makes it "2:1", and Visa makes it "2:1:11". No network, an
     * unsupported PayPal currency or an empty spCode each show an alert instead.
     */
    fun validateAndPay(changeDue: Double, selectedPayment: String?,
                       isMakechangeAsPaidAmount: Boolean) {

        if (AppUtils.isNetworkAvailable(this@PaymentActivity2)) {
            // Check online payment selection

            val paperCurrency = allFunction.getPaymentMethods(selectedPayment)

            var emailPayPal: String? = ""
            var spCode = ""
            var paymentAvailable = true

            // PayPal gate: when the company has a PayPal email, a supported currency sets spCode
            // to "2", while an unsupported one blocks every method through paymentAvailable.
            // Without an email nothing is added, and the other methods are still checked.
            if (paperCurrency.contains("paypal") || paperCurrency.contains("Paypal")) {
                spCode = ""
                if (!companies!![0].paypalEmail().equals("", true)) {
                    if (AppUtils.isPaypalCurrencySupported(currencyFormat)) {
                        spCode = "$spCode" + "2"
                        paymentAvailable = true
                    } else {
                        paymentAvailable = false
                    }
                } else {
                    paymentAvailable = true
                }
            }

            if (paymentAvailable) {
                // PayPal Checkout reads the preference companyPk + "_4". When it is set, a
                // supported currency appends 4; otherwise paymentAvailable turns false and the
                // currency alert shows.
                if (paperCurrency.contains("paypalcheckout") ||
                    paperCurrency.contains("Paypal Checkout")) {
                    emailPayPal = prefs!!.getString(companies!![0].companyPk() + "_4", "")
                    if (!emailPayPal.equals("", true)) {
                        if (AppUtils.isPaypalCurrencySupported(currencyFormat)) {
                            spCode = if (spCode.equals("", true)) { "4" }
                            else { "$spCode:4" }
                        } else {
                            paymentAvailable = false
                        }
                    }
                }
            }

            // Every gateway below follows one rule: when the method is listed and its
            // companyPk-suffixed preference is non-empty, its code is appended, preceded by a
            // colon only when spCode already has content. emailPayPal is reused to hold each
            // preference value in turn.
            if (paymentAvailable) {
                // stripe payment method
                if (paperCurrency.contains("stripe") || paperCurrency.contains("Stripe")) {
                    emailPayPal = prefs!!.getString(companies!![0].companyPk() + "_1", "")
                    if (!emailPayPal.equals("", true)) {
                        spCode = if (spCode.equals("", true)) { "1" }
                        else { "$spCode:1" }
                    }
                }

                if (paperCurrency.contains("apple pay") ||
                    paperCurrency.contains("Apple Pay")) {
                    emailPayPal = prefs!!.getString(companies!![0].companyPk() + "_9", "")
                    if (!emailPayPal.equals("", true)) {
                        spCode = if (spCode.equals("", true)) { "9" }
                        else { "$spCode:9" }
                    }
                }

                if (paperCurrency.contains("square") ||
                    paperCurrency.contains("Square")) {
                    emailPayPal = prefs!!.getString(companies!![0].companyPk() + "_10", "")
                    if (!emailPayPal.equals("", true)) {
                        spCode = if (spCode.equals("", true)) { "10" }
                        else { "$spCode:10" }
                    }
                }

                // braintree payment method
                if (paperCurrency.contains("braintree") ||
                    paperCurrency.contains("Braintree")) {
                    emailPayPal = prefs!!.getString(companies!![0].companyPk() + "_5", "")
                    if (!emailPayPal.equals("", true)) {
                        spCode = if (spCode.equals("", true)) { "5" }
                        else { "$spCode:5" }
                    }
                }

                // UPI payment method
                if (paperCurrency.contains("upi") ||
                    paperCurrency.contains("UPI")) {
                    emailPayPal = prefs!!.getString(companies!![0].companyPk() + "_7", "")
                    if (!emailPayPal.equals("", true)) {
                        spCode = if (spCode.equals("", true)) { "7" }
                        else { "$spCode:7" }
                    }
                }

                // custom payment method
                if (paperCurrency.contains("custom") ||
                    paperCurrency.contains("Custom")) {
                    emailPayPal = prefs!!.getString(companies!![0].companyPk() + "_6", "")
                    if (!emailPayPal.equals("", true)) {
                        spCode = if (spCode.equals("", true)) { "6" }
                        else { "$spCode:6" }
                    }
                }

                // google pay payment method
                if (paperCurrency.contains("google pay") ||
                    paperCurrency.contains("Google Pay")) {
                    emailPayPal = prefs!!.getString(companies!![0].companyPk() + "_8", "")
                    if (!emailPayPal.equals("", true)) {
                        spCode = if (spCode.equals("", true)) { "8" }
                        else { "$spCode:8" }
                    }
                }

                // razorpay payment method
                if (paperCurrency.contains("razorpay") ||
                    paperCurrency.contains("Razorpay") ||
                    paperCurrency.contains("Razor Pay")) {
                    emailPayPal = prefs!!.getString(companies!![0].companyPk() + "_25", "")
                    if (!emailPayPal.equals("", true)) {
                        spCode = if (spCode.equals("", true)) { "25" }
                        else { "$spCode:25" }
                    }
                }

                // true when no online payment gateway is configured for the company
                val noGatewayConfigured = companies!![0].paypalEmail().equals("", true) &&
                            prefs!!.getString(companies!![0].companyPk() + "_4", "").equals("", true) &&
                            prefs!!.getString(companies!![0].companyPk() + "_1", "").equals("", true) &&
                            prefs!!.getString(companies!![0].companyPk() + "_5", "").equals("", true) &&
                            prefs!!.getString(companies!![0].companyPk() + "_7", "").equals("", true) &&
                            prefs!!.getString(companies!![0].companyPk() + "_6", "").equals("", true) &&
                            prefs!!.getString(companies!![0].companyPk() + "_8", "").equals("", true) &&
                            prefs!!.getString(companies!![0].companyPk() + "_9", "").equals("", true) &&
                            prefs!!.getString(companies!![0].companyPk() + "_10", "").equals("", true) &&
                            prefs!!.getString(companies!![0].companyPk() + "_25", "").equals("", true)

                // The codes appended below are added only when the PayPal email or at least one of
                // the keyed gateway preferences is set. Each is always prefixed with a colon, so
                // if nothing was appended before, spCode starts with one, as in ":11".
                if (!noGatewayConfigured) {
                    // visa payment method
                    if (paperCurrency.contains("visa") ||
                        paperCurrency.contains("Visa")) {
                        spCode += ":11"
                    }

                    // discover payment method
                    if (paperCurrency.contains("discover") ||
                        paperCurrency.contains("Discover")) {
                        spCode += ":12"
                    }

                    // american express payment method
                    if (paperCurrency.contains("americanexpress") ||
                        paperCurrency.contains("American Express")) {
                        spCode += ":13"
                    }

                    // mastercard payment method
                    if (paperCurrency.contains("mastercard") ||
                        paperCurrency.contains("Master Card")) {
                        spCode += ":14"
                    }

                    // cashapp payment method
                    if (paperCurrency.contains("cash_app") ||
                        paperCurrency.contains("Cash App")) {
                        spCode += ":17"
                    }

                    // knet payment method
                    if (paperCurrency.contains("knet") ||
                        paperCurrency.contains("KNET")) {
                        spCode += ":18"
                    }

                    // mpesa payment method
                    if (paperCurrency.contains("m_pesa") ||
                        paperCurrency.contains("M-Pesa")) {
                        spCode += ":19"
                    }

                    // dbspaylah payment method
                    if (paperCurrency.contains("dbs_paylah") ||
                        paperCurrency.contains("DBS PayLah")) {
                        spCode += ":20"
                    }

                    // izettle payment method
                    if (paperCurrency.contains("i_zettle") ||
                        paperCurrency.contains("iZettle")) {
                        spCode += ":21"
                    }

                    // zelle payment method
                    if (paperCurrency.contains("zelle") ||
                        paperCurrency.contains("Zelle")) {
                        spCode += ":22"
                    }

                    // facebook pay payment method
                    if (paperCurrency.contains("facebook_pay") ||
                        paperCurrency.contains("Facebook Pay")) {
                        spCode += ":23"
                    }

                    // sumup payment method
                    if (paperCurrency.contains("sumup") ||
                        paperCurrency.contains("SumUp")) {
                        spCode += ":24"
                    }

                }

                // An empty spCode means no listed method has a configured gateway, so nothing is
                // saved and the setup alert is shown.
                if (spCode.equals("", true)) {
                    val title: String? = prefs!!.getString("AlertKey", "Alert")
                    val msg: String? = prefs!!.getString("OnlinePaymentSetupKey", "No online payment setup, Kindly first setup online payment at company settings.")

                    allFunction.showAlertDialog(this@PaymentActivity2, title, msg,
                        prefs!!.getString("OkeyKey", "OK"), "no", false,
                        false, "no", { dialog, which -> cancelDialog(dialog, which) },
                        null, null, false)
                } else {
                    // The arguments map onto savePayment's change, paydate, splitpayment and
                    // paymentType, in that order.
                    savePayment(changeDue, selectedPayment, isMakechangeAsPaidAmount, spCode)
                }
            } else {
                val title: String? = prefs!!.getString("AlertKey", "Alert")
                val msg: String? = prefs!!.getString("PayNowAlertDialogKey", "This currency is not supported by PayPal.")

                allFunction.showAlertDialog(this@PaymentActivity2, title, msg,
                    prefs!!.getString("OkeyKey", "OK"), "no", false,
                    false, "no", { dialog, which -> dismissDialog(dialog, which) },
                    null, null, false)
            }

        }
        else {
            val title: String? = prefs!!.getString("AlertKey", "Alert")
            val msg: String? = prefs!!.getString("NetworkErrorKeyMessage", "The Internet connection not available.")

            allFunction.showAlertDialog(this@PaymentActivity2, title, msg,
                prefs!!.getString("OkeyKey", "OK"), "no", false,
                false, "no", { dialog, which -> cancelNetworkDialog(dialog, which) },
                null, null, false)
        }

    }

    /**
     * These dialog callbacks only close the dialog. cancel also fires any cancel listener;
     * dismissDialog below uses dismiss, which does not.
     */
    private fun cancelNetworkDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    private fun cancelDialog(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 12345 is the printer picker started in savePayment. Printing resumes with the
        // parked bundle whatever result the picker returned.
        if (requestCode == 12345) {
            printAndNavigate(pendingBundle)
        }

        // Independently of the request code, a result code of 123 saves again with zero change,
        // "stripe" as the paydate argument and an empty gateway string.
        if (resultCode == 123) {
            savePayment(0.0, "stripe", false, "")
        }
    }

}
