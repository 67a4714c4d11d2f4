/*
 * Shows a company's payment methods in a list, lets the user edit, add, delete or set them up, and
 * hands the chosen methods back to the hosting activity. onCreateView inflates the binding and
 * creates the result launcher; onViewCreated then calls setupViews, which reads the arguments and
 * calls refreshPaymentMethods, which loads company details and starts LoadPaymentMethodsTask. The
 * task builds selectedPaymentMethodList in the background from the database, the arguments and the
 * company's stored payment_str, and its onPostExecute calls setupAdapter to bind the list.
 * selectedPaymentMethodList is shared by the task, the adapter callbacks and onClickDone, and
 * comingFrom picks which merge rules, footer row and database writes apply. onClickDone persists
 * changes for company flows, sets the result and finishes the activity.
 */
package payment.pdf

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PaymentMethodAdapter2
import app.databinding.FragmentAcceptedPaymentBinding
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.document.BaseAsyncTask
import app.login.LoginDialogFragment
import app.paymentmethod.AddPaymentMethodActivity
import app.template.settings.ScannerFragment
import com.evdedor.Models.PaymentMethodModel
import com.evdedor.Payment.AcceptedPaymentActivity
import com.evdedor.PaymentSetup
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R
import dashboard.ActivityResultHelper
import constants.AppConstants
import database.DatabaseHelper
import database.DatabaseHelper2
import org.json.JSONObject

/**
 * Implements View.OnClickListener so setupViews can register this fragment on the missing-payment
 * text and the online-payment layout, with the clicks handled in onClick.
 */
class PaymentMethodsFragment : ScannerFragment(), View.OnClickListener {

    /**
     * Set in onCreateView and dereferenced with !! elsewhere, so any method touching it must run
     * after the view exists.
     */
    private var binding: FragmentAcceptedPaymentBinding? = null
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: PaymentMethodAdapter2? = null
    /**
     * Read from the "isNewCustomer" argument; when true, the task overwrites every method's
     * show_hide with 0 after all merging.
     */
    var isNewCustomer = false
        private set
    /**
     * Starts from the "get_paypal" argument, can be replaced by the email returned from
     * AcceptedPaymentActivity, and is passed to the adapter and to the next launch.
     */
    private var payPalEmail = ""
    private var pendingNames: ArrayList<String>? = null
    /**
     * Working list of methods: initialized in setupViews, replaced by the background task,
     * reordered in setupAdapter, edited by adapter callbacks and filtered in onClickDone.
     */
    lateinit var selectedPaymentMethodList: ArrayList<PaymentMethodModel>
    /**
     * Methods already chosen by the caller, first taken from the same "selectedPaymentMethodList"
     * argument, later replaced by the list returned from AcceptedPaymentActivity; the task uses it
     * to add and mark methods.
     */
    lateinit var invoiceSelectedPaymentList: ArrayList<PaymentMethodModel>
    /**
     * Assigned in refreshPaymentMethods; only element 0 is read, and its paymentJson supplies the
     * payment_str key list.
     */
    lateinit var parcelableCompanyDetailArrayList: ArrayList<CompanyInfo>
    /**
     * Replaced with a new instance on every load in loadPaymentMethods.
     */
    private var loadTask = LoadPaymentMethodsTask()
    /**
     * From the "isComingFrom" argument; the values compared are "invoice", "company" and
     * "company_invoice", which choose the merge branch, whether a footer row is added and whether
     * onClickDone writes to the database.
     */
    var comingFrom = ""
        private set
    /**
     * An empty value means no saved company, so the online setup paths show a message instead of
     * opening PaymentSetup.
     */
    private var companyPk = ""
    private var currencyCode = ""
    /**
     * dbKeys of the marked methods, joined into the "paymentType" result extra by onClickDone.
     */
    lateinit var selectedNames: ArrayList<String>
    /**
     * Request code passed to launcher when AcceptedPaymentActivity is opened; setupRequestCode is
     * used for PaymentSetup launches.
     */
    private var paymentRequestCode = 5001
    val setupRequestCode = 5002
    /**
     * Methods confirmed for deletion in the list; they are only deleted from the database in
     * onClickDone, for company flows, when payment settings exist for the company.
     */
    lateinit var deletedPaymentMethods: ArrayList<PaymentMethodModel>
    /**
     * Created in onCreateView; until then it is null and every launcher?.launch call does nothing.
     */
    var launcher: ActivityResultHelper? = null
        private set
    /**
     * Starts PermissionChecker with the permission names under "requestPermission" and request
     * code 9999, and does nothing while the fragment is detached.
     */
    private fun askPermissions(permissionsList: Array<String>) {
        if (activity != null && isAdded) {
            val intent = Intent(activity, PermissionChecker::class.java)
            intent.putExtra("requestPermission", permissionsList)

            startActivityForResult(intent, 9999)
        }

    }

    /**
     * Inner class so it reads and writes the fragment's fields directly; doInBackground builds
     * selectedPaymentMethodList and onPostExecute binds it through setupAdapter.
     */
    inner class LoadPaymentMethodsTask : BaseAsyncTask<Void?, Void?, Void?>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Base list: the stored methods for the company (type 2 for the invoice flow, type 1
         * otherwise) when payment settings exist, else AppUtils defaults plus custom methods;
         * later steps mark or append entries by pk or dbKey.
         */
        override fun doInBackground(vararg voids: Void?): Void? {
            // Returning early still lets onPostExecute run, and setupAdapter checks isAdded again
            // before touching the view.
            if (!isAdded) return null
            val databaseHelper: DatabaseHelper2 = DatabaseHelper2(requireActivity())
            databaseHelper.open()

            if (databaseHelper.paymentSettings.hasPaymentSettings(companyPk)){
                if (comingFrom == "invoice") {
                    selectedPaymentMethodList = databaseHelper.paymentSettings.getPaymentMethods(companyPk, 2)
                } else {
                    selectedPaymentMethodList = databaseHelper.paymentSettings.getPaymentMethods(companyPk, 1)
                }
            }else {
                selectedPaymentMethodList = AppUtils.getDefaultAndCustomPaymentMethods(context, companyPk, true)
            }

            // Skips all merging when no company detail is loaded or its payment JSON is blank; the
            // JSONObject constructor throws JSONException on malformed text.
            if (parcelableCompanyDetailArrayList.isNotEmpty()
                && parcelableCompanyDetailArrayList[0].paymentJson().trim().isNotEmpty()
            ) {
                val jsonObject = JSONObject(parcelableCompanyDetailArrayList[0].paymentJson())

                if (jsonObject.has("payment_str")
                    && !jsonObject.getString("payment_str").isNullOrBlank()
                ) {
                    // Spaces are removed before splitting, so "cash, card" becomes the keys "cash"
                    // and "card".
                    val paymentStr = jsonObject.getString("payment_str").replace(" ", "")
                    val paymentArray: Array<String> = paymentStr.split(",").toTypedArray()
                    // Company flows start from the loaded list and mark methods named by
                    // payment_str, by the stored type 2 methods and by the caller's selections.
                    if (comingFrom == "company" || comingFrom == "company_invoice") {
                        // When the caller passed selections, every method is first reset to
                        // showHideVisible and the cash_on_delivery entry gets the image
                        // "cash.png"; the assignment stores the same object back at its index.
                        if (invoiceSelectedPaymentList.isNotEmpty()){
                            selectedPaymentMethodList.forEachIndexed { index, ptModel ->
                                ptModel.show_hide = AppConstants.showHideVisible
                                if (ptModel.dbKey == "cash_on_delivery") ptModel.image_name =
                                    "cash.png"
                                selectedPaymentMethodList[index] = ptModel
                            }
                        }


                        if (paymentArray.isNotEmpty()) {
                            // Each key marks only the first method with that dbKey; keys matching
                            // nothing are ignored.
                            for (dbKey in paymentArray) {
                                selectedPaymentMethodList.firstOrNull { it.dbKey == dbKey }?.show_hide =
                                    AppConstants.showHideHidden
                            }
                        }

                        // For company_invoice the methods saved as type 2 for the company are also
                        // marked, matched by non-empty pk.
                        if (comingFrom == "company_invoice") {
                            val pm2List = databaseHelper.paymentSettings.getPaymentMethods(companyPk, 2)
                            if (pm2List.isNotEmpty()) {
                                for (ptModel in pm2List) {
                                    if (ptModel.pk.isNotEmpty()) {
                                        selectedPaymentMethodList.firstOrNull { m -> m.pk == ptModel.pk }?.show_hide =
                                            AppConstants.showHideHidden
                                    }
                                }
                            }
                        }
                        // Selections with a pk are matched by pk, the rest by dbKey; an empty pk
                        // is also what onClickDone treats as a method to insert rather than
                        // update.
                        for (ptModel in invoiceSelectedPaymentList) {
                            if (ptModel.pk.isNotEmpty()) {
                                selectedPaymentMethodList.firstOrNull { it.pk == ptModel.pk }?.show_hide =
                                    AppConstants.showHideHidden
                            } else {
                                selectedPaymentMethodList.firstOrNull { it.dbKey == ptModel.dbKey }?.show_hide =
                                    AppConstants.showHideHidden
                            }
                        }
                    } else if (comingFrom == "invoice") {
                        if (invoiceSelectedPaymentList.isNotEmpty()) {
                            for (ptModel in invoiceSelectedPaymentList) {
                                if (ptModel.pk.isEmpty()) {
                                    // Selections without a pk are deduplicated by dbKey, others by
                                    // pk, so the same method passed twice is appended once.
                                    val existsByDbKey =
                                        selectedPaymentMethodList.any { it.dbKey == ptModel.dbKey }
                                    if (!existsByDbKey) selectedPaymentMethodList.add(ptModel)
                                } else {
                                    val existsByPk =
                                        selectedPaymentMethodList.any { it.pk == ptModel.pk }
                                    if (!existsByPk) selectedPaymentMethodList.add(ptModel)
                                }
                            }
                        }
                        selectedPaymentMethodList.forEachIndexed { index, ptModel ->
                            ptModel.show_hide = AppConstants.showHideVisible
                            selectedPaymentMethodList[index] = ptModel
                        }

                        if (paymentArray.isNotEmpty()) {
                            for (dbKey in paymentArray) {
                                selectedPaymentMethodList.firstOrNull { it.dbKey == dbKey }?.show_hide =
                                    AppConstants.showHideHidden
                            }
                        }

                        // This second reset discards the payment_str marks from just above, so
                        // with a non-empty selection list only the selections end up marked; with
                        // none, the payment_str marks stay.
                        if (invoiceSelectedPaymentList.isNotEmpty()) {
                            selectedPaymentMethodList.forEachIndexed { index, ptModel ->
                                ptModel.show_hide = AppConstants.showHideVisible
                                selectedPaymentMethodList[index] = ptModel
                            }

                            for (ptModel in invoiceSelectedPaymentList) {
                                if (ptModel.pk.isNotEmpty()) {
                                    selectedPaymentMethodList.firstOrNull { it.pk == ptModel.pk }?.show_hide =
                                        AppConstants.showHideHidden
                                } else {
                                    selectedPaymentMethodList.firstOrNull { it.dbKey == ptModel.dbKey }?.show_hide =
                                        AppConstants.showHideHidden
                                }
                            }
                        }

                    }

                } else {
                    // Without payment_str only the invoice flow changes the list, using the same
                    // append, reset and mark steps; company flows keep the list as loaded.
                    if (comingFrom == "invoice") {
                        if (invoiceSelectedPaymentList.isNotEmpty()) {
                            for (ptModel in invoiceSelectedPaymentList) {
                                if (ptModel.pk.isEmpty()) {
                                    val existsByDbKey =
                                        selectedPaymentMethodList.any { it.dbKey == ptModel.dbKey }
                                    if (!existsByDbKey) selectedPaymentMethodList.add(ptModel)
                                } else {
                                    val existsByPk =
                                        selectedPaymentMethodList.any { it.pk == ptModel.pk }
                                    if (!existsByPk) selectedPaymentMethodList.add(ptModel)
                                }
                            }
                            selectedPaymentMethodList.forEachIndexed { index, ptModel ->
                                ptModel.show_hide = AppConstants.showHideVisible
                                selectedPaymentMethodList[index] = ptModel
                            }

                            for (ptModel in invoiceSelectedPaymentList) {
                                if (ptModel.pk.isNotEmpty()) {
                                    selectedPaymentMethodList.firstOrNull { it.pk == ptModel.pk }?.show_hide =
                                        AppConstants.showHideHidden
                                } else {
                                    selectedPaymentMethodList.firstOrNull { it.dbKey == ptModel.dbKey }?.show_hide =
                                        AppConstants.showHideHidden
                                }
                            }
                        }
                    }
                }
            }
            // Runs after all merging, so for a new customer it overrides every mark set above.
            if (isNewCustomer) {
                for (ptModel in selectedPaymentMethodList) {
                    ptModel.show_hide = 0
                }
            }
            databaseHelper.close()

            return null
        }

        /**
         * Runs on the main thread, where the adapter and RecyclerView may be touched.
         */
        override fun onPostExecute(unused: Void?) {
            super.onPostExecute(unused)
            setupAdapter()
        }
    }

    /**
     * Opens AcceptedPaymentActivity as "company_invoice" with only the methods whose show_hide is
     * 1; on RESULT_OK it stores the returned email and selections, writes the returned payment
     * string into the company's payment JSON and reloads the list.
     */
    fun openAcceptedPaymentActivity() {
        val intent = Intent(requireActivity(), AcceptedPaymentActivity::class.java)
        intent.putExtra("get_paypal", payPalEmail)
        intent.putExtra("companyPK", companyPk)
        intent.putExtra("isComingFrom", "company_invoice")
        intent.putExtra("CurrencyCode", currencyCode)
        val sortedPaymentMethodList =
            ArrayList(selectedPaymentMethodList.filter { it.show_hide == 1 })
        intent.putExtra("selectedPaymentMethodList", sortedPaymentMethodList)



        launcher?.launch(paymentRequestCode, intent) { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
                    // The result must carry "paymentType"; the !! throws NullPointerException if
                    // it is absent.
                    val paymentString: String = data.getStringExtra("paymentType")!!
                    if (data.hasExtra("payPalEmail") && data.getStringExtra("payPalEmail") != null) {
                        payPalEmail = data.getStringExtra("payPalEmail")!!
                    }
                // The returned list becomes invoiceSelectedPaymentList, which the next task run
                // uses for appending and marking.
                if (data.hasExtra("selectedPaymentMethodList") && data.getSerializableExtra("selectedPaymentMethodList") != null) {
                    invoiceSelectedPaymentList.clear()
                    invoiceSelectedPaymentList =
                        data.getSerializableExtra("selectedPaymentMethodList") as ArrayList<PaymentMethodModel>
                }

                    // Without loaded company details nothing is written, but the list is still
                    // reloaded.
                    if (parcelableCompanyDetailArrayList.size > 0) {
                        val paymentJson: String = parcelableCompanyDetailArrayList[0].paymentJson()
                        val jObject = JSONObject(paymentJson)
                        // Only payment_str is replaced, so other keys in the stored payment JSON
                        // are kept.
                        if (jObject.has("payment_str")) jObject.remove("payment_str")
                        jObject.put("payment_str", paymentString)
                        val databaseHelper = DatabaseHelper(requireActivity())
                        databaseHelper.open()
                        databaseHelper.updatePaymentString(companyPk, jObject.toString())
                        databaseHelper.close()
                        AppUtils.markDataChanged(requireActivity())
                    }

                    // Reloads company detail first so the next task run sees the payment_str just
                    // saved.
                    refreshPaymentMethods()

            }
        }
    }

    /**
     * Loads company detail on the calling thread with the "ONE" argument, then starts the
     * background load, which reads element 0 of this list, so the order of these two steps
     * matters.
     */
    private fun refreshPaymentMethods() {
        val companyDetailLoader = CompanyDetailLoader()
        val companyDetail: ArrayList<CompanyInfo> =
            companyDetailLoader.loadCompanyDetail(requireActivity(), companyPk, "ONE")
        parcelableCompanyDetailArrayList = companyDetail
        loadPaymentMethods()
    }

    /**
     * Does nothing while detached; otherwise a fresh task is created and executed.
     */
    private fun loadPaymentMethods() {
        if (!isAdded) return
        loadTask = LoadPaymentMethodsTask()
        loadTask.execute()
    }

    /**
     * Shows an alert whose positive label is Yes for login messages and OK otherwise; confirming a
     * login message opens LoginDialogFragment with "isComingFromSplash" set to true. Labels come
     * from preferences with English defaults.
     */
    fun showMessageDialog(messageStr: String?, isLoginMessage: Boolean) {
        val positiveBtn = if (isLoginMessage) preferences.getString("YesKey", "Yes") else preferences.getString("OkeyKey", "OK")

        allFunction.showAlertDialog(
            requireActivity(),
            preferences.getString("AlertKey", "Alert"),
            messageStr,
            positiveBtn,
            preferences.getString("NoKey", "No"),
            false,
            isLoginMessage,
            "no",
            { dialog, which ->
                dialog.cancel()

                if (isLoginMessage) {
                    val loginDialogFragment: Fragment = LoginDialogFragment()
                    val args = Bundle()
                    args.putBoolean("isComingFromSplash", true)
                    loginDialogFragment.arguments = args

                    if (!loginDialogFragment.isAdded) {
                        requireActivity().supportFragmentManager.beginTransaction().apply {
                            add(loginDialogFragment, "LoginDialog")
                            commit()
                        }


                    }
                }

            },
            { dialog, id -> dialog.cancel() },
            null, false
        )
    }

    /**
     * Builds the activity result: collects marked dbKeys from the adapter's list, saves changes
     * for company flows, stores the PayPal email, filters the list, sets a preference flag and
     * finishes with RESULT_OK.
     */
    fun onClickDone() {
        val intent = Intent()
        selectedNames = ArrayList()

        val adapter = adapter
        adapter?.let {

            if (it.selectedPaymentMethodList.isNotEmpty()) {
                // Outside the invoice flow one element is removed from the adapter's list, at the
                // last index of the fragment's list, where setupAdapter appended the footer row.
                if (!comingFrom.equals("invoice", true)){
                    it.selectedPaymentMethodList.removeAt(selectedPaymentMethodList.size - 1)
                }

                for (i in it.selectedPaymentMethodList.indices) {
                    // A method counts as chosen when its show_hide equals the adapter's
                    // visibleValue; methods with an empty dbKey are not named.
                    if (it.selectedPaymentMethodList[i].show_hide == it.visibleValue) {
                        if (it.selectedPaymentMethodList[i].dbKey != "") selectedNames.add(it.selectedPaymentMethodList[i].dbKey)
                    }
                }
            }
        }

        // Company flows persist the adapter's list: entries with an empty pk are inserted, the
        // others updated, and queued deletions are applied only when payment settings already
        // exist for the company.
        if (comingFrom == "company" || comingFrom == "company_invoice") {
            val dbHelper = DatabaseHelper2(requireActivity())
            dbHelper.open()

            adapter?.let {
                if (it.selectedPaymentMethodList.isNotEmpty()) {
                    val newPaymentList =
                        ArrayList(it.selectedPaymentMethodList.filter { it.pk.isEmpty() })
                    val existingPaymentList =
                        ArrayList(it.selectedPaymentMethodList.filter { it.pk.isNotEmpty() })
                    if (newPaymentList.isNotEmpty()) {
                        for (paymentModel in newPaymentList) {
                            dbHelper.insertPaymentMethod(companyPk, paymentModel)
                        }
                    }
                    if (existingPaymentList.isNotEmpty()) {
                        for (paymentModel in existingPaymentList) {
                            dbHelper.updatePaymentMethod(companyPk, paymentModel)
                        }
                    }

                    if (dbHelper.paymentSettings.hasPaymentSettings(companyPk)) {
                        if (deletedPaymentMethods.isNotEmpty()) {
                            for (paymentModel in deletedPaymentMethods) {
                                dbHelper.deletePaymentMethod(companyPk, paymentModel)
                            }
                        }
                    }
                }
            }
            dbHelper.close()
        }
        // The list's toString is flattened, so keys "cash" and "card" give "[cash, card]" and then
        // "cash,card"; spaces inside keys are removed too.
        val selectedName = selectedNames.toString().replace("[", "").replace("]", "").replace(" ", "")
        intent.putExtra("paymentType", selectedName)
        intent.putExtra("payPalEmail", PaymentMethodAdapter2.getEmail())
        // The PayPal email from the adapter is also stored for the company, but only in company
        // flows with a non-empty companyPk.
        if (comingFrom == "company" || comingFrom == "company_invoice") {
            if (!companyPk.equals("", true)) {
                val dbHelper = DatabaseHelper2(requireActivity())
                dbHelper.open()
                dbHelper.updatePayPalEmail(companyPk, PaymentMethodAdapter2.getEmail())
                dbHelper.close()
            }
        }
        // Only methods with show_hide equal to 1 are kept, and this list is returned for the
        // invoice-related flows.
        selectedPaymentMethodList = ArrayList(selectedPaymentMethodList.filter { it.show_hide == 1 })
        if (comingFrom == "company_invoice" || comingFrom == "invoice") {
            intent.putExtra("selectedPaymentMethodList", selectedPaymentMethodList)
        }
        Log.e(PaymentMethodsFragment::class.java.simpleName, "clickDone: ")
        // The flag key is the current user id (default "1") followed by "PAYMENT_CREATED";
        // editor!! throws if preferences is null.
        val editor= preferences?.edit()
        editor!!.putBoolean(preferences?.getString(AppConstants.currentUserIdKey, "1")+"PAYMENT_CREATED",true)
        editor!!.apply()
        // The result is set before finish so the caller receives paymentType, payPalEmail and, for
        // invoice flows, the method list.
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }

    /**
     * Hides the action bar when hosted in AcceptedPaymentActivity, initializes the lateinit lists,
     * wires the views, reads the arguments and starts the first load.
     */
    private fun setupViews(view: View) {
        if (requireActivity() is AcceptedPaymentActivity) {
            (requireActivity() as AcceptedPaymentActivity).setActionBarShown(false)
        }
        // The lists are created before the arguments are read, so they exist even when no
        // arguments bundle is passed.
        selectedPaymentMethodList = ArrayList()
        invoiceSelectedPaymentList = ArrayList()
        selectedNames = ArrayList()
        deletedPaymentMethods = ArrayList()
        binding!!.missingPaymentText.setOnClickListener(this)
        binding!!.layoutOnlinePayment.setOnClickListener(this)
        binding!!.missingPaymentText.text = preferences.getString("MissingPaymentTypeHeader", "Missing your Payment Type?")
        binding!!.onlinePaymentHeaderText.text = preferences.getString("SetupOnlinePaymentKey", "Setup Online Payment")
        layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        binding!!.acceptedRecyclerView.setHasFixedSize(true)
        binding!!.acceptedRecyclerView.isNestedScrollingEnabled = false
        binding!!.acceptedRecyclerView.layoutManager = layoutManager
        binding!!.acceptedRecyclerView.isNestedScrollingEnabled = false
        val args = arguments
        if (args != null) {
            payPalEmail = args.getString("get_paypal", "")
            companyPk = args.getString("companyPK", "")
            comingFrom = args.getString("isComingFrom", "")
            isNewCustomer = args.getBoolean("isNewCustomer", false)
            currencyCode = args.getString("CurrencyCode", "")
            // A bundle that is passed must contain "selectedPaymentMethodList", since a missing
            // entry makes the non-null cast throw.
            selectedPaymentMethodList =
                args.getSerializable("selectedPaymentMethodList") as ArrayList<PaymentMethodModel>
            invoiceSelectedPaymentList =
                args.getSerializable("selectedPaymentMethodList") as ArrayList<PaymentMethodModel>
        }

        pendingNames = ArrayList()

        // The missing-payment text turns black when the stored theme color equals
        // AppUtils.selectedThemeColor.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.selectedThemeColor) {
            binding!!.missingPaymentText.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )
        }
        // Called last so companyPk, comingFrom and the lists are set before the task reads them.
        refreshPaymentMethods()
    }



    /**
     * Methods with a non-zero sort_order come first, ordered by IsOnlineComparator, then those
     * with sort_order 0 in their existing order. For example, [A(sort 3, offline), B(sort 0),
     * C(sort 5, online)] becomes [C, A, B]. The adapter gets a copy sorted by ShowHideComparator.
     */
    private fun setupAdapter() {
        // bind data to your UI
        if (!isAdded) return
        if (!selectedPaymentMethodList.isNullOrEmpty()) {
            val sortedMethods = selectedPaymentMethodList.filter { it.sort_order != 0 }.sortedWith(IsOnlineComparator())
            val unsortedMethods = ArrayList(selectedPaymentMethodList.filter { it.sort_order == 0 })
            selectedPaymentMethodList = ArrayList(sortedMethods)
            selectedPaymentMethodList.addAll(unsortedMethods)
        }

        // Outside the invoice flow a footer row with viewType 1 is appended; onAddNewPayment
        // inserts before it and onClickDone removes a last element.
        if (!comingFrom.equals("invoice", true)){
            val paymentModel = PaymentMethodModel().apply { viewType = 1 }
            selectedPaymentMethodList.add(paymentModel)
        }
        adapter = PaymentMethodAdapter2(
            requireActivity().supportFragmentManager,
            requireActivity(),
            ArrayList(selectedPaymentMethodList.sortedWith(ShowHideComparator())),
            payPalEmail,
            companyPk,
            currencyCode,
            object : PaymentMethodAdapter2.PaymentMethodListener {
                override fun onPaymentMethodAction(
                    model: PaymentMethodModel,
                    actionType: Int,
                    position: Int
                ) {
                    // 0 edits, 3 upgrades, any other value deletes
                    when {
                        // Clears AppConstants.upgradeFlagKey before showing the upgrade dialog.
                        actionType == 3 -> {
                            AppConstants.upgradeFlagKey = ""
                            showUpgradeDialog()
                        }

                        // Deletion asks for confirmation, with %s in the message replaced by the
                        // method name, and then checks in the database whether the method is in
                        // use by pk and dbKey.
                        actionType != 0 -> {
                            allFunction.showAlertDialog(
                                requireActivity(),
                                preferences.getString("AlertKey", "Alert"),
                                preferences.getString("DeletePaymentMethodMsgKey", "Are you sure you want to delete this payment method?")?.replace("%s", model.name),
                                preferences.getString("YesKey", "Yes"),
                                preferences.getString("NoKey", "No"),
                                false,
                                true,
                                "no",
                                { dialog, which ->
                                    val databaseHelper2 = DatabaseHelper2(requireActivity())
                                    databaseHelper2.open()
                                    val inUse = databaseHelper2.isPaymentMethodInUse(model.pk, model.dbKey)
                                    databaseHelper2.close()
                                    if (inUse) {
                                        showAlreadyInUseDialog()
                                    } else {
                                        // The database delete is deferred to onClickDone; the
                                        // fragment list is cleaned by identity because position
                                        // indexes the adapter's sorted copy, not this list.
                                        deletedPaymentMethods.add(model)
                                        adapter?.selectedPaymentMethodList?.removeAt(position)
                                        adapter?.removeItem(position)
                                        selectedPaymentMethodList.removeAll { it === model }
                                    }

                                },
                                { dialog, id -> dialog.cancel() },
                                null,
                                false
                            )
                        }

                        else -> {
                            // Offline methods are edited in AddPaymentMethodActivity (IS_FROM 2),
                            // which returns the model and position; the result replaces the entry
                            // at that position in both lists and refreshes that row.
                            if (model.is_online() == 0) {
                                val paymentModel = model
                                val intent = Intent(context, AddPaymentMethodActivity::class.java)
                                intent.putExtra("IS_FROM", 2)
                                intent.putExtra("PAYMENT_METHOD_MODEL", paymentModel)
                                intent.putExtra("PAYMENT_METHOD_POSITION", position)
                                preferences.edit().putString("methodName", paymentModel.name).apply()
                                launcher?.launch(2, intent) { resultCode, data ->
                                    if (resultCode == Activity.RESULT_OK && data != null) {
                                        if (data.hasExtra("PAYMENT_METHOD_MODEL") && data.hasExtra("PAYMENT_METHOD_POSITION")) {
                                            val pos = data.getIntExtra("PAYMENT_METHOD_POSITION", 0)
                                            selectedPaymentMethodList[pos] = data.getSerializableExtra("PAYMENT_METHOD_MODEL") as PaymentMethodModel
                                            adapter?.selectedPaymentMethodList?.set(pos, data.getSerializableExtra("PAYMENT_METHOD_MODEL") as PaymentMethodModel)
                                            adapter?.notifyItemChanged(pos)
                                        }
                                    }
                                }
                            } else {
                                // Online methods need a logged-in user, meaning current_user_id is
                                // neither empty nor "0"; otherwise the login prompt is shown.
                                if (preferences.getString("current_user_id", "").equals("", true) || preferences.getString("current_user_id", "").equals("0", true)){
                                    showMessageDialog(preferences.getString("LoginrequeirMsgKey", "Login is required for this operation"), true)
                                    return
                                } else {
                                    if (model.payment_type == "6".toInt()) {
                                        // For this payment type the camera permission is checked
                                        // first; when it is denied, camera and storage permissions
                                        // are requested and setup is not opened on this tap.
                                        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                                            askPermissions(
                                                arrayOf(
                                                    Manifest.permission.CAMERA,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                )
                                            )
                                        } else {
                                            // PaymentSetup needs a saved company; it receives
                                            // companyPK and the payment type as a string, and
                                            // RESULT_OK redraws the whole list.
                                            if (!companyPk.equals("", true)) {
                                                val paymentIntent = Intent(requireActivity(), PaymentSetup::class.java)
                                                paymentIntent.putExtra("companyPK", companyPk)
                                                paymentIntent.putExtra("payment_type", model.payment_type.toString())
                                                launcher?.launch(setupRequestCode, paymentIntent) { resultCode, _ ->
                                                    if (resultCode == Activity.RESULT_OK && adapter != null) {
                                                        adapter!!.notifyDataSetChanged()
                                                    }
                                                }
                                            } else {
                                                showMessageDialog(preferences.getString("FillAndSaveCompanyDetailMsg",
                                                    "Please fill and save Company details first."), false)
                                            }
                                        }
                                    } else {
                                        if (!companyPk.equals("", true)) {
                                            val paymentIntent = Intent(requireActivity(), PaymentSetup::class.java)
                                            paymentIntent.putExtra("companyPK", companyPk)
                                            paymentIntent.putExtra("payment_type", model.payment_type.toString())
                                            launcher?.launch(setupRequestCode, paymentIntent) { resultCode, _ ->
                                                if (resultCode == Activity.RESULT_OK && adapter != null) {
                                                    adapter!!.notifyDataSetChanged()
                                                }
                                            }
                                        } else {
                                            showMessageDialog(preferences.getString("FillAndSaveCompanyDetailMsg",
                                                "Please fill and save Company details first."), false)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // AddPaymentMethodActivity (IS_FROM 1) receives the current list; a returned model
                // is inserted before the last element, so with four methods plus the footer (size
                // 5) it goes to index 4 and the footer moves to 5.
                override fun onAddNewPayment() {
                    val intent = Intent(requireActivity(), AddPaymentMethodActivity::class.java)
                    intent.putExtra("IS_FROM", 1)
                    intent.putExtra("selectedPaymentMethodList", selectedPaymentMethodList)
                    launcher?.launch(1, intent) { resultCode, data ->
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            if (data.hasExtra("PAYMENT_METHOD_MODEL")) {
                                val insertPos = selectedPaymentMethodList.size - 1
                                selectedPaymentMethodList.add(insertPos,data.getSerializableExtra("PAYMENT_METHOD_MODEL") as PaymentMethodModel)
                                // After this the adapter and the fragment share the same list
                                // object, so later edits to one show in the other.
                                adapter?.selectedPaymentMethodList = selectedPaymentMethodList
                                adapter?.notifyItemInserted(insertPos)
                                binding!!.acceptedRecyclerView.scrollToPosition(insertPos)
                            }
                        }
                    }
                }
            },
            !(comingFrom == "invoice")
        )
        binding!!.acceptedRecyclerView.adapter = adapter
    }

    /**
     * Single-button alert; the negative label is empty and no negative action is given.
     */
    private fun showAlreadyInUseDialog() {
        allFunction.showAlertDialog(
            requireActivity(), preferences.getString("AlertKey", "Alert"),
            preferences.getString(
                "AlreadyUsePaymentMethodMsgKey",
                "The selected Payment method can't be deleted because it's already use."
            ),
            preferences.getString("OkeyKey", "OK"), "", false,
            false, "no", { dialog, which -> dialog.cancel() },
            null,
            null, false
        )
    }

    /**
     * In apply the adapter is the receiver, so selectedPaymentMethodList and visibleValue here are
     * the adapter's; unlike onClickDone, empty dbKeys are kept and nothing is removed. adapter!!
     * throws before setupAdapter has run.
     */
    fun collectSelectedNames() {
        selectedNames = ArrayList()
        adapter!!.apply {
            for (i in selectedPaymentMethodList.indices) {
                if (selectedPaymentMethodList[i].show_hide == visibleValue) {
                    selectedNames.add(selectedPaymentMethodList[i].dbKey)
                }
            }
        }
    }

    /**
     * Sorts methods whose show_hide is 1 ahead of the rest: with o1 at 1 and o2 at 0,
     * compareValues(false, true) is negative, so o1 comes first; the stable sort keeps the
     * original order within each group.
     */
    class ShowHideComparator : Comparator<PaymentMethodModel> {
        override fun compare(o1: PaymentMethodModel, o2: PaymentMethodModel): Int {
            return compareValues(o2.show_hide == 1, o1.show_hide == 1)
        }
    }

    /**
     * Arguments are swapped, so a higher is_online value sorts first.
     */
    class IsOnlineComparator : Comparator<PaymentMethodModel> {
        override fun compare(p1: PaymentMethodModel, p2: PaymentMethodModel): Int {
            return compareValues(p2.is_online(), p1.is_online())
        }
    }

    /**
     * The online-payment layout needs a logged-in user and a saved company before it opens
     * PaymentSetup, which is started without waiting for a result.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.layoutOnlinePayment -> {
                if (preferences.getString("current_user_id", "").equals("", true) || preferences.getString("current_user_id", "").equals("0", true)){
                    showMessageDialog(preferences.getString("LoginrequeirMsgKey", "Login is required for this operation"), true)
                } else {
                    if (!companyPk.equals("", true)) {
                        val intent = Intent(requireActivity(), PaymentSetup::class.java)
                        intent.putExtra("companyPK", companyPk)
                        startActivity(intent)
                    } else {
                        showMessageDialog(preferences.getString("FillAndSaveCompanyDetailMsg",
                            "Please fill and save Company details first."), false)
                    }
                }
            }

            // Opens a support mail through allFunction with the preferences and the code 10.
            R.id.tvMissingPayment -> allFunction.openSupportMail(requireActivity(), preferences, 10)
        }
    }

    /**
     * The launcher is bound to the hosting activity, which must be an AppCompatActivity or the
     * cast throws.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAcceptedPaymentBinding.inflate(inflater, container, false)
        launcher = ActivityResultHelper(requireActivity() as AppCompatActivity)
        return binding!!.root
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * setupViews is the entry point that fills the list once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
    }

}
