/*
 * Builds and runs the payment screen that lets the user pick a payment type and enter the amount
 * to collect against an order total. initViews loads the company and its payment methods, builds
 * the paymentItems grid, preselects a method and prefills the amount field. The amount watcher
 * feeds onAmountChanged, which keeps balanceDue and the pay button labels in step with the entered
 * amount. Adapter clicks go through onPaymentMethodSelected and updatePaymentUi, which decides
 * whether the Pay Now and Tap To Pay buttons show. The charge, Pay Now and Tap To Pay clicks hand
 * the amount and selected method name back to the host PaymentActivity, either directly or after
 * the PaymentDevicesActivity result.
 */
package app.orders

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import adapters.PaymentSelectAdapter
import app.checkout.PaymentActivity2 as PaymentActivity
import constants.AppConstants
import app.databinding.PaymentFragmentLayoutBinding
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.detail.LocationSettingsHelper
import app.detail.PeopleDetail
import app.detail.PeopleDetailStore
import database.DatabaseHelper2
import app.document.SpacingItemDecoration as SpaceItemDecoration
import com.evdedor.Models.PaymentMethodModel
import com.evdedor.stripepayment.data.StripeInvoiceData
import com.evdedor.stripepayment.data.location.StripeAddress
import com.evdedor.timetracker.R
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject
import payment.devices.PaymentDevicesActivity

/**
 * Expects to be hosted by PaymentActivity, because several methods cast requireActivity() or
 * activity to it and would throw otherwise; it also handles its own clicks through onClick.
 */
class PaymentFragment2 : Fragment(), View.OnClickListener {
    private var _binding: PaymentFragmentLayoutBinding? = null
    /**
     * Throws if read before onCreateView has inflated the layout.
     */
    private val binding get() = _binding!!

    lateinit var preferences: SharedPreferences
    /**
     * Order total passed in through the "total" argument; every amount shown or sent is measured
     * against it.
     */
    private var totalAmount : Double = 0.0
    /**
     * Total minus the entered amount; stays zero while the field holds the full total and goes
     * negative when more than the total is typed, which the pay paths clamp to 0.0.
     */
    private var balanceDue : Double = 0.0

    private var dataHelper: AppUtils? = null
    /**
     * Set by the amount watcher when it puts a placeholder "0" into an emptied field, so the next
     * change knows to clean that placeholder up.
     */
    private var isUpdatingAmount: Boolean = false
    private var paymentSetupVisible: Boolean = false

    private var paymentAdapter: PaymentSelectAdapter? = null
    /**
     * One map per grid tile, keyed by E_NAME, IMAGE, L_NAME and IS_PAYMENT_SETUP ("Y" or "N");
     * index 0 always holds the Cash tile because initViews adds it first.
     */
    private var paymentItems = ArrayList<HashMap<String, Any?>>()

    private var customers:ArrayList<CompanyInfo>? = null
    /**
     * Payment method models keyed by dbKey, or by pk when dbKey is empty; only models with a
     * non-empty image_name are stored.
     */
    lateinit var paymentMethodHashMap: HashMap<String, PaymentMethodModel>
    lateinit var selectedPaymentMethodList: ArrayList<PaymentMethodModel>

    /**
     * Grid position of the selected tile; previousIndex keeps the last one so the adapter can
     * clear the old highlight when the selection moves.
     */
    private var  selectedIndex = 0
    private var  previousIndex = 0
    private var decimalPlaces = ""
    private var decimalSeparator = ""
    private var thousandsSeparator = ""
    private var selectedCurrencyCode: String? = ""
    private var currencyCode = ""
    private var currencySymbol = ""
    private var selectedPaymentName = ""
    private var selectedCustomerPk = ""
    private var separatorParts: Array<String> = arrayOf()

    /**
     * Matches the result of PaymentDevicesActivity in onActivityResult.
     */
    private val requestCode = 123
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu (false)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PaymentFragmentLayoutBinding.inflate(inflater, container, false)
       return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }
    private fun initViews() {
        // Called once per view creation from onViewCreated; the whole setup depends on the
        // preferences loaded here, so it must run before any other step.
        preferences = activity!!.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        binding.chargeLayout.setOnClickListener(this)
        binding.tvPayNow.setOnClickListener(this)
        binding.tvTapToPayNow?.setOnClickListener(this)
        customers = ArrayList()
        val customerObj = CompanyDetailLoader()
        // Loads the current company, defaulting the company id to "1"; customers[0] is the company
        // whose payment methods and gateway keys are read below.
        customers = customerObj.loadCompanyDetail(activity, preferences.getString(AppConstants.COMPANY_ID_KEY, "1"), "ONE")
        paymentItems = ArrayList()

        dataHelper = AppUtils(activity)
        // The rounding setting splits on commas into decimal places, thousands separator and
        // decimal separator, in that order; fewer than three parts would throw on the index reads
        // below.
        separatorParts = AppUtils.toDecimalPlacesRoundID().split(",").toTypedArray()
        decimalPlaces = separatorParts[0]
        decimalSeparator = separatorParts[2]
        thousandsSeparator = separatorParts[1]
        if (arguments != null) {
            totalAmount = arguments!!.getDouble("total", 0.0)
            selectedCurrencyCode = arguments!!.getString("selectedCurrency")
            // The non-null assertion throws if arguments exist without a "selectedCustomerPK"
            // string.
            selectedCustomerPk = arguments!!.getString("selectedCustomerPK")!!
        }
        val screenWidth = AppUtils.getScreenSize(requireActivity())[0]
        // Layout sizes come from screen width; for example a 1080-pixel screen gives cardWidth 270
        // and padding 72, and on a tablet cardWidth drops to 135.
        var cardWidth = screenWidth / 4
        var padding = screenWidth / 15


        val gridColumns: Int
        // Tablets get four grid columns and narrower side margins for the divider line; phones get
        // three columns.
        if (AppUtils.isTablet(requireActivity())) {
            gridColumns = 4
            binding.editLayout.setPadding(padding,0,padding,0)
            cardWidth = screenWidth / 8
        } else {
            binding.editLayout.setPadding(padding,0,padding,0)
            gridColumns = 3
        }

        // The 4-pixel divider under the edit area spans the width minus cardWidth on each side and
        // sits 30 pixels below editLayout.
        val viewParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 4)
        viewParam.setMargins(cardWidth,30,cardWidth,0)
        viewParam.addRule(RelativeLayout.BELOW, R.id.editLayout)
        binding.viewBottom.layoutParams = viewParam

        binding.tvTotal.text=preferences.getString("TotalKey", "Total")
        binding.tvTotalHeader.text=preferences.getString("ConfirmKey","Confirm")
        binding.tvPaymentTypeHeader.text=preferences.getString("PaymentOptionSelectKey","Select your payment option")

        // initialize
        paymentMethodHashMap = hashMapOf()
        selectedPaymentMethodList = ArrayList()

        // With no company loaded, selectedPaymentMethodList stays empty, so only Cash and items
        // built from the host's payment types can appear.
        if (customers != null ) {
            if (customers!!.size  > 0 ) {
                val dataBaseHelper = DatabaseHelper2(requireActivity())
                dataBaseHelper.openDatabase()
                // Uses the methods saved in the database for this company when there are any,
                // otherwise falls back to the default and custom method list.
                if(dataBaseHelper.dbQueries.hasPaymentMethods(customers!![0].pk)){
                    selectedPaymentMethodList = dataBaseHelper.dbQueries.getPaymentMethods(customers!![0].pk, 2)
                }else{
                    selectedPaymentMethodList = AppUtils.getDefaultAndCustomPaymentMethods(context, customers!![0].pk, true)
                }
                dataBaseHelper.closeDatabase()
            }
        }

        // Methods without an image are left out of the lookup, which later drops their tiles
        // because IMAGE would be null.
        selectedPaymentMethodList.forEach {
            if (it.image_name.isNotEmpty()) {
                if (it.dbKey.isNotEmpty()) paymentMethodHashMap[it.dbKey] = it else if (it.pk .isNotEmpty()) paymentMethodHashMap[it.pk] = it
            }
        }
        // Takes the payment method string of the host's first company, or an empty string when the
        // host has none, and turns it into a list of type names.
        val paymentMethodSelected = if((requireActivity() as PaymentActivity).companies != null &&  (requireActivity() as PaymentActivity).companies!!.size > 0 ) (requireActivity() as PaymentActivity).companies!![0].paymentMethods else ""
        val defaultPaymentTypes = dataHelper!!.getPaymentTypes(paymentMethodSelected)

        // Removes the first "Cash" entry found after position 0, since a Cash tile is always added
        // separately at index 0.
        for (i in defaultPaymentTypes.indices) {
            if (i != 0 && defaultPaymentTypes[i].equals("Cash" , true) ){
                defaultPaymentTypes.removeAt(i)
                break
            } else continue
        }

        // The currency code and symbol come from selectedCurrencyCode as it stands here, before
        // the en_US default further down is applied.
        val codeAndSymbol = AppUtils.getCurrencyCodeAndSymbol(selectedCurrencyCode)
        currencyCode = codeAndSymbol[0]
        currencySymbol = codeAndSymbol[1]

        val currentCompanyId = preferences.getString(AppConstants.COMPANY_ID_KEY,"")
        // Runs size plus one times: index 0 adds the Cash tile and each later index handles
        // defaultPaymentTypes[index - 1]; for example types ["Stripe", "Custom"] give indexes 0, 1
        // and 2.
        for (index in  0 .. defaultPaymentTypes.size) {
            val item = HashMap<String, Any?>()
            if(index == 0 ) {
                item["E_NAME"]="Cash"
                item["IMAGE"]=R.mipmap.cash
                item["L_NAME"]=preferences.getString("CashPaymentKey", "Cash")
                item["IS_PAYMENT_SETUP"]="N"
                paymentItems.add(item)
            } else  {
                if(defaultPaymentTypes.size > 0 ) {
                    // Any remaining cash entry is skipped so Cash appears only once.
                    if (!defaultPaymentTypes[index - 1].equals("cash", true)) {
                        // An exact "Custom" type is shown only when the company-id preference with
                        // the "_6" suffix is non-empty, and is then always marked as set up.
                        if (defaultPaymentTypes[index - 1].equals("Custom", true)) {
                            val customPayment = paymentMethodHashMap[defaultPaymentTypes[index - 1]]
                            if (preferences.getString("$currentCompanyId${"_6"}", "").equals( "", true)) continue
                            item["E_NAME"] = defaultPaymentTypes[index- 1]
                            item["IMAGE"] = customPayment?.image_name
                            item["L_NAME"] = customPayment?.name
                            item["IS_PAYMENT_SETUP"] = "Y"
                            paymentItems.add(item)
                        } else {
                            // The lookup key for the model uses a spaced name for googlepay and
                            // applepay, while E_NAME keeps the raw type string.
                            val paymentName = if (defaultPaymentTypes[index - 1] == "googlepay") {
                                "google pay"
                            } else if (defaultPaymentTypes[index - 1] == "applepay") {
                                "apple pay"
                            } else {
                                defaultPaymentTypes[index - 1]
                            }
                            val model = paymentMethodHashMap[paymentName]

                            item["E_NAME"] = defaultPaymentTypes[index-1]
                            item["IMAGE"] = model?.image_name
                            item["L_NAME"] = model?.name

                            val paymentName1 = defaultPaymentTypes[index- 1]

                            // checkSetup: whether the gateway key checks below still apply
                            var checkSetup: Boolean
                            var isPaymentSetup: Boolean

                            // For a PayPal type with a PayPal account on the company, setup
                            // depends only on currency support; for example an account plus an
                            // unsupported currency gives checkSetup false, so the type stays "N"
                            // whatever keys are saved.
                            if (paymentName1.contains("paypal") || paymentName1.contains("Paypal")) {
                                if(customers != null && customers!!.size > 0) {
                                    if (customers!![0].paypalAccount != "") {
                                        if (!AppUtils.isPaypalCurrencySupported(currencySymbol)) {
                                            checkSetup = false
                                            isPaymentSetup = false
                                        } else {
                                            checkSetup = true
                                            isPaymentSetup = true
                                        }
                                    }else{
                                        checkSetup = true
                                        isPaymentSetup = false
                                    }
                                }else {
                                    checkSetup = true
                                    isPaymentSetup = false
                                }
                            } else {
                                checkSetup = true
                                isPaymentSetup = false
                            }

                            if (checkSetup) {
                                // A paypalcheckout name also contains "paypal", so it went through
                                // the block above first; a saved "_4" key with an unsupported
                                // currency stops the remaining checks.
                                if (paymentName1.contains("paypalcheckout") || paymentName1.contains("Paypal Checkout")) {
                                    if (!preferences.getString("${customers!![0].pk}${"_4"}", "")
                                            .equals("")
                                    ) {
                                        if (!AppUtils.isPaypalCurrencySupported(currencySymbol)) {
                                            checkSetup = false
                                        } else {
                                            isPaymentSetup = true
                                        }
                                    }
                                }
                            }
                            // Each gateway name is checked against a non-empty preference under
                            // the company pk plus its own suffix; a match only ever turns
                            // isPaymentSetup on, never off.
                            if (checkSetup) {
                                // The checks are not exclusive: a name containing several gateway
                                // words is tested against each of their keys, and any non-empty
                                // one marks it set up.
                                if (paymentName1.contains("stripe") || paymentName1.contains("Stripe")) {
                                    if (!preferences.getString("${customers!![0].pk}${"_1"}", "")
                                            .equals("", true)
                                    ) {
                                        isPaymentSetup = true
                                    }
                                }
                                if (paymentName1.contains("apple pay") || paymentName1.contains("Apple Pay")) {
                                    if (!preferences.getString("${customers!![0].pk}${"_9"}", "")
                                            .equals("", true)
                                    ) {
                                        isPaymentSetup = true
                                    }
                                }
                                if (paymentName1.contains("square") || paymentName1.contains("Square")) {
                                    if (!preferences.getString("${customers!![0].pk}${"_10"}", "")
                                            .equals("", true)
                                    ) {
                                        isPaymentSetup = true
                                    }
                                }
                                if (paymentName1.contains("braintree") || paymentName1.contains("Braintree")) {
                                    if (!preferences.getString("${customers!![0].pk}${"_5"}", "")
                                            .equals("", true)
                                    ) {
                                        isPaymentSetup = true
                                    }
                                }
                                if (paymentName1.contains("upi") || paymentName1.contains("UPI")) {
                                    if (!preferences.getString("${customers!![0].pk}${"_7"}", "")
                                            .equals("", true)
                                    ) {
                                        isPaymentSetup = true
                                    }
                                }
                                if (paymentName1.contains("custom") || paymentName1.contains("Custom")) {
                                    if (!preferences.getString("${customers!![0].pk}${"_6"}", "")
                                            .equals("", true)
                                    ) {
                                        isPaymentSetup = true
                                    }
                                }
                                if (paymentName1.contains("google pay") || paymentName1.contains("Google Pay")) {
                                    if (!preferences.getString("${customers!![0].pk}${"_8"}", "")
                                            .equals("", true)
                                    ) {
                                        isPaymentSetup = true
                                    }
                                }
                                if (paymentName1.contains("razorpay") || paymentName1.contains("Razorpay")) {
                                    if (!preferences.getString("${customers!![0].pk}${"_25"}", "")
                                            .equals("", true)
                                    ) {
                                        isPaymentSetup = true
                                    }
                                }
                            }
                            item["IS_PAYMENT_SETUP"]=if(isPaymentSetup) "Y" else "N"
                            // Only types with a matched model that has both a name and an image
                            // get a tile, so unknown type strings drop out silently.
                            if (item["L_NAME"] != null && item["IMAGE"] != null) {
                                paymentItems.add(item)
                            }
                        }
                    }
                }
            }
        }

        // When any method has a pk, methods with an image but no dbKey are added as extra tiles,
        // always marked not set up, so they never show the Pay Now button.
        if (selectedPaymentMethodList.any { it.pk.isNotEmpty() }) {
            val paymentMethods = ArrayList<PaymentMethodModel>()
            selectedPaymentMethodList.forEach {
                if (it.image_name.isNotEmpty()) {
                    if (it.dbKey == "") {
                        paymentMethods.add(it)
                    }
                }
            }
            paymentMethods.forEach {
                val item = HashMap<String, Any?>().apply {
                    put("E_NAME", it.name)
                    put("IMAGE", it.image_name)
                    put("L_NAME", it.name)
                    put("IS_PAYMENT_SETUP", "N")
                }
                paymentItems.add(item)
            }
        }

        // With no customer passed in, falls back to the company's unknown-customer record so a
        // default payment method can still be looked up.
        if (selectedCustomerPk == "") {
            val peopleDetailLoader = PeopleDetailStore()
            // This local list shadows the customers field only inside this block.
            val customers: ArrayList<PeopleDetail>? = peopleDetailLoader.loadPeopleDetails(requireActivity(), "unknowncustomer_${preferences.getString(AppConstants.COMPANY_ID_KEY, "1")},unknowncustomer", "ONE", "POS")
            if (customers != null && customers.size > 0) {
                selectedCustomerPk = customers[0].pk ?: ""
            }
        }

        if(selectedCustomerPk != ""){
            try{
                val dbHelper = DatabaseHelper2(activity)
                dbHelper.openDatabase()
                val paymentMethod = dbHelper.getCustomerPaymentMethod(selectedCustomerPk)
                // Preselects the customer's saved payment method when a tile's L_NAME matches it
                // case-insensitively; any database error clears the choice and it falls back to
                // Cash below.
                if(paymentItems.any { o -> o["L_NAME"].toString().equals(paymentMethod, true) }) {
                    selectedPaymentName  = paymentItems.filter { it["L_NAME"].toString().equals(paymentMethod, true) }[0]["L_NAME"].toString()
                    updatePaymentUi()
                }
                dbHelper.closeDatabase()

            }catch (e: Exception){
                e.printStackTrace()
                selectedPaymentName = ""
            }
        }

        if(selectedPaymentName == ""){ selectedPaymentName = "Cash" }

        // Finds the tile matching selectedPaymentName; if none matches, the Cash tile at index 0
        // is chosen, so selectedIndex always points at a real tile.
        if(paymentItems.size > 0 ) {
            selectedIndex = -1
            previousIndex = -1
            for ((index, item) in paymentItems.withIndex()) {
                val paymentName=item["L_NAME"].toString()
                if (paymentName.equals( selectedPaymentName, true)) {
                    selectedIndex = index
                    previousIndex = index
                    break
                } else continue
            }
            if(selectedIndex == -1) {
                selectedIndex = 0
                previousIndex = 0
                selectedPaymentName = "Cash"
            }
        }

        // The adapter reports taps through this callback, which moves the selection and refreshes
        // the buttons.
        paymentAdapter = PaymentSelectAdapter(activity, paymentItems, selectedPaymentName){ paymentName,isPaymentSetup,index->
            run {
                onPaymentMethodSelected(paymentName,isPaymentSetup,index)
            }
        }

        // Runs after the adapter exists so the Pay Now and Tap To Pay buttons match the
        // preselected tile.
        updatePaymentUi()
        binding.paymentTypeRecyclerView.layoutManager =
            GridLayoutManager(activity, gridColumns)
        binding.paymentTypeRecyclerView.addItemDecoration(SpaceItemDecoration(15))
        binding.paymentTypeRecyclerView.adapter = paymentAdapter
        // The watcher is attached here and then detached around the prefill below, so setting the
        // formatted total does not run onAmountChanged.
        binding.edtQuantityValue.addTextChangedListener(amountWatcher)

        var code = selectedCurrencyCode

        // A null or empty code becomes en_US for later readers of selectedCurrencyCode.
        if (!(code != null && !code.equals("", true))) {
            code = "en_US"
        }
        selectedCurrencyCode = code

        binding.edtQuantityValue.removeTextChangedListener(amountWatcher)
        // Prefills the field with the full total, without a symbol, using the separators read from
        // the rounding setting.
        binding.edtQuantityValue.setText(AppUtils.formatAmount(totalAmount.toString(), "", false, true, currencyCode, false, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator))
        binding.edtQuantityValue.addTextChangedListener(amountWatcher)

        binding.tvTotalValue.text= AppUtils.formatAmount(totalAmount.toString(), currencySymbol, true, true, currencyCode, true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)
        binding.tvPayNow.text = "${preferences.getString("PayNowKey","Pay Now")} ${AppUtils.formatAmount(totalAmount.toString(), currencySymbol, true, true, currencyCode, true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)}"
        binding.tvTapToPayNow?.text = "${preferences.getString("TapToPayTitleKey","Tap To Pay")} ${AppUtils.formatAmount(totalAmount.toString(), currencySymbol, true, true, currencyCode, true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)}"
        // Since the field starts at the full total, balanceDue starts at zero.
        balanceDue = totalAmount - totalAmount

        binding.tvCurrency.text = currencyCode
        // The remaining balance starts as zero formatted in the same currency style.
        binding.tvRemainTotal.text=AppUtils.formatAmount(balanceDue.toString(),"", true, true,currencyCode,true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)
    }

    /**
     * Keeps the amount field from staying empty: an emptied field is refilled with "0", and every
     * change is passed to onAmountChanged.
     */
    private val amountWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Nothing to do here
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // When the previous change put the placeholder "0" in, the field is rewritten with the
            // watcher detached so setText does not re-enter this callback, then the flag is
            // cleared.
            if (isUpdatingAmount) {
                var quantityStr: String = binding.edtQuantityValue.text.toString()
                quantityStr = quantityStr.replace("0", "")
                binding.edtQuantityValue.removeTextChangedListener(this)
                binding.edtQuantityValue.setText(quantityStr)
                binding.edtQuantityValue.addTextChangedListener(this)
                isUpdatingAmount = false
                binding.edtQuantityValue.setSelection(binding.edtQuantityValue.text.length)
            }
            // Writing "0" with the watcher detached avoids recursion; the cursor moves to the end
            // so further typing appends.
            if (binding.edtQuantityValue.text.toString().equals("", true)) {
                binding.edtQuantityValue.removeTextChangedListener(this)
                binding.edtQuantityValue.setText("0")
                binding.edtQuantityValue.addTextChangedListener(this)
                isUpdatingAmount = true
                binding.edtQuantityValue.setSelection(binding.edtQuantityValue.text.length)
            }
            // Runs on every change, including the placeholder rewrites above, so balanceDue always
            // follows the field's final text.
            onAmountChanged(binding.edtQuantityValue.text.toString())
        }

       override fun afterTextChanged(s: Editable) {
            // Nothing to do here
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Hides the keyboard, then either warns that a payment type is required or saves the
            // payment for the selected method without going through a gateway.
            R.id.chargeLayout -> {
                AppUtils.hideKeyboard(requireActivity())
                if (selectedPaymentName.equals("", true)) {
                    dataHelper!!.showAlertDialog(
                        activity,
                        preferences.getString("AlertKey", "Alert"),
                        preferences.getString("TypeRequiredKey", "Payment type is required."),
                        preferences.getString("OkeyKey", "Ok"),
                        "",
                        false,
                        false,
                        "",
                        { dialog: DialogInterface, which: Int -> this.onAlertDismiss(dialog, which) },
                        null,
                        null,
                        false
                    )
                }else{
                    // A negative balanceDue (more entered than the total) is saved as 0.0;
                    // otherwise the remaining balance is passed to the host.
                    if (balanceDue < 0) (activity as PaymentActivity?)!!.savePayment(
                        0.0,
                        selectedPaymentName,
                        false,
                        ""
                    ) else (activity as PaymentActivity?)!!.savePayment(balanceDue, selectedPaymentName, false, "")
                }
            }
            R.id.tvPayNow -> {
                onPayClick()
            }
            R.id.tvTapToPayNow -> {
               onTapToPayClick()
            }
        }
    }

    /**
     * Resolves the tapped name to a model first through the dbKey or pk lookup, then by matching
     * names in the method list; if neither matches, selectedPaymentName keeps its old value while
     * the index still moves.
     */
    private fun onPaymentMethodSelected(paymentName:String,isPaymentSetup:String,index:Int){
        val model = paymentMethodHashMap[paymentName]
        if(model == null){
            if(this::selectedPaymentMethodList.isInitialized) {
                val paymentMethodsFilter =
                    selectedPaymentMethodList.filter { o -> o.name == paymentName }
                if (paymentMethodsFilter.isNotEmpty()) {
                    selectedPaymentName = paymentMethodsFilter[0].name
                }
            }
        }else {
            selectedPaymentName = model.name
        }
        selectedIndex= index
        // Sends the old and new indexes before previousIndex is overwritten, so the adapter can
        // update both tiles.
        paymentAdapter!!.updatePaymentMethods(paymentItems, previousIndex, selectedIndex,false)
        previousIndex= index
        updatePaymentUi()
    }

    /**
     * Used on tablets for Stripe when a saved secret exists: fills layoutContainer with two
     * equal-width buttons, Tap To Pay and Pay Now, both labelled with the full total.
     */
    private fun showTapToPayButtons() {


        // Make container visible
        binding.layoutContainer?.visibility = View.VISIBLE

        val container: ViewGroup = activity!!.findViewById<LinearLayout>(R.id.layoutContainer)

        // Clearing first means repeated calls from updatePaymentUi do not stack extra button rows.
        container.removeAllViews() // Remove existing buttons if any

        // Create a horizontal LinearLayout to hold both buttons
        val buttonLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        // Create the first ("Tap To Pay") button
        val tapToPayButton = Button(context).apply {
            // The label uses totalAmount, not the amount currently typed in the field.
            text = "${preferences.getString("TapToPayTitleKey","Tap To Pay")} ${AppUtils.formatAmount(totalAmount.toString(), currencySymbol, true, true, currencyCode, true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)}"
            layoutParams = LinearLayout.LayoutParams(
                0, // Width = 0 so weight takes effect
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1f // Make buttons equal width
                setMargins(0, 16, 16, 8) // Add some spacing
            }
            backgroundTintList = ColorStateList.valueOf(Color.parseColor("#132D46")) // Set button background color
            textSize=18f
            isAllCaps = false
            this.isSingleLine = true
            setBackgroundResource(R.drawable.discount_add_btn)
            setPadding(52, 25, 52, 25)
            setTextColor(Color.parseColor("#FFFFFF"))
            setOnClickListener { onTapToPayButtonClick(it) }
        }
        buttonLayout.addView(tapToPayButton)

        // Create the second ("Pay Now") button
        val payNowButton = Button(context).apply {
            text = "${preferences.getString("PayNowKey","Pay Now")} ${AppUtils.formatAmount(totalAmount.toString(), currencySymbol, true, true, currencyCode, true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)}"
            layoutParams = LinearLayout.LayoutParams(
                0, // Width = 0 so weight takes effect
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1f // Make buttons equal width
                setMargins(16, 16, 0, 8)
            }
            backgroundTintList = ColorStateList.valueOf(Color.parseColor("#132D46")) // Set button background color
            textSize=18f
            this.isSingleLine = true
            setBackgroundResource(R.drawable.discount_add_btn)
            setPadding(52, 25, 52, 25)
            setTextColor(Color.parseColor("#FFFFFF"))
            setOnClickListener { onPayNowButtonClick(it) }
        }

        buttonLayout.addView(payNowButton)
        container.addView(buttonLayout)

        // The built-in Pay Now is hidden because the container's own Pay Now button replaces it,
        // and the confirm button takes a full-weight slot.
        binding.tvPayNow.visibility = View.GONE
        val confirmButtonLayoutParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        binding.tvConfirmPay?.layoutParams = confirmButtonLayoutParam

    }

    // Click listeners for buttons
    private fun onTapToPayButtonClick(view: View) {
       onTapToPayClick()
    }

    private fun onPayNowButtonClick(view: View) {
        onPayClick()
    }

    private fun onAlertDismiss(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Hides the keyboard and asks the host to validate and pay the remaining balance; a negative
     * balance is sent as 0.0.
     */
    private fun onPayClick() {
        AppUtils.hideKeyboard(requireActivity())
        if (balanceDue < 0) (activity as PaymentActivity?)!!.validateAndPay(0.0, selectedPaymentName, true) else (activity as PaymentActivity?)!!.validateAndPay(balanceDue, selectedPaymentName, true)

    }

    /**
     * Starts a card-reader payment: finds the current company among all companies, checks that its
     * billing address is complete, and launches PaymentDevicesActivity with the address and
     * invoice data.
     */
    private fun onTapToPayClick() {
        val customers = CompanyDetailLoader().loadCompanyDetail(requireActivity(),"","ALL")

        val currentCompanyId = preferences.getString(AppConstants.COMPANY_ID_KEY,"")
        val customerCartObj = customers.find { it.pk == currentCompanyId }

        // An unknown current company id stops here with a toast, before any settings are parsed.
        if(customerCartObj == null){
            Toast.makeText(requireActivity(),"Something went wrong",Toast.LENGTH_LONG).show()
            return
        }

        // JSONObject throws a JSONException if paymentSettings is not valid JSON, and this method
        // does not catch it.
        val objJson = JSONObject(customerCartObj.paymentSettings)

        var decryptPayment  = ""

        if(objJson.has("payment_str")){
            val paymentStr: String = objJson.getString("payment_str")
            if(!paymentStr.isBlank()){
                decryptPayment = objJson.getString("payment_str")
            }
        }

        val stripeBillingStreet1: String = customerCartObj.ba_street1
        val stripeBillingStreet2: String = customerCartObj.ba_street2
        val stripeBillingCity: String = customerCartObj.ba_city
        val stripeBillingState: String = customerCartObj.state
        val stripeBillingCountry: String = customerCartObj.ba_country
        val stripeBillingZip: String = customerCartObj.ba_zip

        // Street 2 is optional; every other billing field must be non-empty or the user is told to
        // add the address.
        if (stripeBillingStreet1.isNotEmpty() && stripeBillingCity.isNotEmpty()
            && stripeBillingState.isNotEmpty() && stripeBillingZip.isNotEmpty()
            && stripeBillingCountry.isNotEmpty()
        ) {

            val dbHelper = DatabaseHelper2(activity)
            dbHelper.openDatabase()
            // The largest invoice number is read in its own open and close of the database before
            // the activity starts.
            val autoIncrement: String = dbHelper.getInvoiceInfoLargestNum("0")
            dbHelper.closeDatabase()
            val intent = Intent(context, PaymentDevicesActivity::class.java)
            intent.putExtra(PaymentDevicesActivity.addressKey,
                StripeAddress(stripeBillingStreet1,
                    stripeBillingCity,
                    stripeBillingZip,
                    stripeBillingState,
                    stripeBillingCountry,
                    stripeBillingStreet2)
            )

            // Caps the charged amount at the total; for example a total of 50 and 60 typed in the
            // field sends 50.
            val paidAmount = minOf(totalAmount, AppUtils.toRoundedDouble(AppUtils.normalizeNumber(Locale(decimalSeparator, thousandsSeparator), binding.edtQuantityValue.text.toString()), decimalPlaces))
            intent.putExtra(PaymentDevicesActivity.invoiceKey,StripeInvoiceData(amount =paidAmount.toString(),
                currencySymbol, stripCurrencyCode =currencyCode, autoGenInvoiceNo = Calendar.getInstance().timeInMillis.toString(),
                autoIncrementInvoiceNo = autoIncrement,"",
                stripeId = "",securitySdkPerformed = true)
            )
            // Completion comes back through onActivityResult with this requestCode.
            startActivityForResult(intent, requestCode)
        }else{
            Toast.makeText(
                requireContext(),
                "Please add billing address in company details",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Parses the entered text with the configured separators and decimal places, then recomputes
     * balanceDue and the button labels; an empty value is treated as the full total and written
     * back into the field.
     */
    fun onAmountChanged(value: String){
        var key = value
        if (key.equals("", true)) {
            key = totalAmount.toString()
           // Detaches the watcher while restoring the formatted total so the restore does not call
           // back into this method.
           binding.edtQuantityValue.removeTextChangedListener (amountWatcher)
            binding.edtQuantityValue.setText (AppUtils.formatAmount(key, "", false, true, currencyCode, false, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator))
            binding.edtQuantityValue.setSelection (binding.edtQuantityValue.text.toString().length)
           binding.edtQuantityValue.addTextChangedListener (amountWatcher)
        }
        val enterValue = AppUtils.toRoundedDouble(AppUtils.normalizeNumber(Locale(decimalSeparator, thousandsSeparator), key), decimalPlaces)
        // For example a total of 50 and 20 entered gives balanceDue 30, while 60 entered gives
        // minus 10.
        balanceDue = totalAmount - enterValue
        binding.tvRemainTotal.text = AppUtils.formatAmount(balanceDue.toString(), "", false, true, currencyCode, true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)
        // Update other UI elements based on balanceDue and totalAmount
        if (balanceDue > 0) {
            binding.tvTotalValue.text = AppUtils.formatAmount(enterValue.toString(), currencySymbol, true, true, currencyCode, true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)
            binding.tvPayNow.text = "${preferences.getString("PayNowKey", "Pay Now")} ${AppUtils.formatAmount(enterValue.toString(), currencySymbol, true, true, currencyCode, true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)}"
            binding.tvTapToPayNow?.text = "${preferences.getString("TapToPayTitleKey", "Tap To Pay")} ${AppUtils.formatAmount(enterValue.toString(), currencySymbol, true, true, currencyCode, true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)}"
        } else {
            var paidValue = 0.0
            // When the entered amount meets or passes the total, labels show the smaller of the
            // two, so entering 60 against 50 still shows 50.
            paidValue = if (totalAmount < enterValue) totalAmount else enterValue
            binding.tvTotalValue.text = AppUtils.formatAmount(paidValue.toString(), currencySymbol, false, true, currencyCode, true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)
           binding.tvPayNow.text = "${preferences.getString("PayNowKey", "Pay Now")} ${AppUtils.formatAmount(paidValue.toString(), currencySymbol, true, true, currencyCode, true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)}"
           binding.tvTapToPayNow?.text = "${preferences.getString("TapToPayTitleKey", "Tap To Pay")} ${AppUtils.formatAmount(paidValue.toString(), currencySymbol, true, true, currencyCode, true, "Invoices", decimalPlaces, decimalSeparator, thousandsSeparator)}"

        }
    }

    /**
     * Starts with both pay buttons hidden and shows them only for the selected tile when it is
     * marked "Y"; if no tile matches selectedPaymentName, both stay hidden.
     */
    private fun updatePaymentUi() {
        paymentSetupVisible = false
        binding.tvPayNow.visibility = View.GONE
        binding.tvTapToPayNow?.visibility = View.GONE

        val paymentItem = paymentItems.filter { it["L_NAME"].toString().equals(selectedPaymentName, true) }

        // Tap To Pay is offered only when a secret has been saved by LocationSettingsHelper.
        val secret =  LocationSettingsHelper.getSavedSecret(requireActivity())

        if (paymentItem.isNotEmpty()) {
            if (paymentItem[0]["IS_PAYMENT_SETUP"].toString() == "Y") {
                paymentSetupVisible = true
                binding.tvPayNow.visibility = View.VISIBLE
                // Tap To Pay appears only for the method named stripe, compared
                // case-insensitively; on tablets the two dynamic buttons are built as well.
                if (selectedPaymentName.lowercase(Locale.ROOT) == "stripe" && secret != null) {
                    binding.tvTapToPayNow?.visibility = View.VISIBLE
                    if (AppUtils.isTablet(activity)) showTapToPayButtons()
                }else{
                    // For other set-up methods the dynamic container is hidden and the confirm
                    // button shares the row at half weight with Pay Now.
                    binding.layoutContainer?.visibility = View.GONE
                    binding.tvPayNow.visibility = View.VISIBLE
                    val payNowLayout= LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f)
                    binding.tvConfirmPay?.layoutParams = payNowLayout
                }
            }else{
                // For methods not set up, only the confirm path remains, so Pay Now and the
                // dynamic buttons are hidden.
                binding.layoutContainer?.visibility = View.GONE
                binding.tvPayNow.visibility = View.GONE
                val payNowLayout= LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f)
                binding.tvConfirmPay?.layoutParams = payNowLayout
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for this fragment's request saves the payment, recorded under
        // "stripe" with the current balanceDue.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                (activity as PaymentActivity?)!!.savePayment(balanceDue, "stripe",false,"")
            }
        }
    }

    /**
     * Sets the selection back to the Cash tile, which is always at index 0.
     */
    fun resetSelection() {
       selectedPaymentName = "Cash"
        // The adapter gets the current indexes before they are reset to 0, so it can clear the old
        // highlight.
        paymentAdapter!!.updatePaymentMethods(paymentItems,previousIndex, selectedIndex,true)
        previousIndex = 0
        selectedIndex = 0

        // Scrolls back to the Cash tile and refreshes the buttons for Cash.
        binding.paymentTypeRecyclerView.smoothScrollToPosition(0)
        updatePaymentUi()

    }
}
