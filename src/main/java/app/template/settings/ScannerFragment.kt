/*
 * A Fragment base class that gathers shared behaviour for screens built on it: preference-driven
 * alert dialogs, upgrade, trial, restore and login flows, theme syncing on resume, and a camera
 * barcode scanner shown in a popup dialog. onCreate must run first, because it fills the utility
 * objects, the preferences and the three split values that almost every other method reads. The
 * scanner path runs from showScannerDialog, which builds the dialog and CodeScanner, to the decode
 * callback, which hands text to the attached BarcodeListener. setWindowParam sizes that dialog on
 * first show and again from onConfigurationChanged. Dialog, container and scanner view are
 * lateinit fields shared between these methods.
 */
package app.template.settings

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.evdedor.Settings.PlanSubsciptionTimeTracker
import com.evdedor.Settings.UpgradeSettings
import com.evdedor.timetracker.R
import app.detail.AppUtils
import app.detail.CommonFunctions
import app.detail.CompanyDetailLoader
import app.productlist.ProductListLoader
import app.productlist.PurchaseFlow
import constants.AppConstants
import config.ThemeConstants
import app.config.AppConstants2
import app.login.LoginDialogFragment
import app.document.BarcodeListener
import app.document.AttachmentListener
import kotlinx.coroutines.launch

open class ScannerFragment : Fragment() {
    /**
     * Set in onCreate to the private "MI_Pref" file; every alert reads its texts here, so dialog
     * methods called before onCreate throw UninitializedPropertyAccessException.
     */
    internal lateinit var preferences : SharedPreferences
    internal lateinit var allFunction : AppUtils
    private lateinit var commonFunction : CommonFunctions
    private var isTablet = false
    private
    /**
     * Null until showScannerDialog creates it; each later call replaces it, and the click and
     * decode handlers force-unwrap it, relying on that order.
     */
    var codeScanner: CodeScanner? = null
    private lateinit var barcodeReaderListner: BarcodeListener
    private lateinit var orientationChangeListner: AttachmentListener
    /**
     * Holds the type passed to the latest showScannerDialog call.
     */
    private var scanRequestCode = 0
    private lateinit var rlParent: RelativeLayout
    private lateinit var dialogPopup: Dialog
    /**
     * Rewritten by onConfigurationChanged and again by setWindowParam, which overwrites it with
     * the current resource configuration before reading its orientation.
     */
    private lateinit var newConfig: Configuration
    private lateinit var scannerView: CodeScannerView

    /**
     * These three are filled in onCreate from one comma-separated string, by index 0, 1 and 2.
     */
    internal var firstValue = ""
    internal var thirdValue = ""
    internal var secondValue = ""

    /**
     * Stays 1 unless onCreate matches one of two package names, which map to 2 and 3.
     */
    internal var appType = 1
    /**
     * Only scanModeSingle is compared in the decode callback; every other type, including 2 and 3,
     * takes the multi/batch branch.
     */
    private val scanModeSingle = 1
    private val scanModeMulti = 2
    private val scanModeBatch = 3

    open fun setAppType(appType : Int) { this.appType = appType }
    fun setNewConfig(newConfig : Configuration) { this.newConfig = newConfig }
    /**
     * Landscape uses smaller sizes for the empty-state views: the text sizes are 0.6 of the
     * portrait ones (22 to 13.2, 16 to 9.6, 15 to 9 sp), and the image uses margine_50 instead of
     * margin_80. Only the orientation read from requireContext decides the branch, so calling it
     * while detached throws.
     */
    fun updateNoRecordLayout(noRecordPlaceholder: ImageView, txtAddNewTitle: TextView, tvNoRecord: TextView, txtCreateNew: TextView, llAddNew: LinearLayout) {
        if (requireContext().getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
            val imageLayoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(resources.getDimension(R.dimen.margine_50).toInt(), resources.getDimension(R.dimen.margine_50).toInt())
            noRecordPlaceholder.layoutParams = imageLayoutParams

            txtAddNewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.2f)

            tvNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.6f)
            txtCreateNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)

            // setPadding and the 400 width below are raw pixels, not dp, so their size on screen
            // varies with density, unlike the dimen values in the portrait branch.
            llAddNew.setPadding(0, 5, 0, 5)

            val scannerLayoutParams = LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT)
            scannerLayoutParams.setMargins(0, resources.getDimension(R.dimen.margine_10).toInt(), 0, 0)

            llAddNew.layoutParams = scannerLayoutParams
        } else {
            val imageLayoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(resources.getDimension(R.dimen.margin_80).toInt(), resources.getDimension(R.dimen.margin_80).toInt())
            noRecordPlaceholder.layoutParams = imageLayoutParams

            txtAddNewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)

            tvNoRecord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            txtCreateNew.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)

            llAddNew.setPadding(0, resources.getDimension(R.dimen.margine_10).toInt(), 0, resources.getDimension(R.dimen.margine_10).toInt())

            val scannerLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            scannerLayoutParams.setMargins(0, resources.getDimension(R.dimen.margine_20).toInt(), 0, 0)

            llAddNew.layoutParams = scannerLayoutParams
        }
    }
    fun setOrientationChangeListener(orientationChangeListner: AttachmentListener) {
        this.orientationChangeListner = orientationChangeListner
    }
    /**
     * Same as setOrientationChangeListener; the listener is only called from
     * onConfigurationChanged when no scanner dialog is showing.
     */
    fun attachOrientationListener(orientationChangeListner: AttachmentListener) { setOrientationChangeListener(orientationChangeListner) }

    open fun setPreferences(preferences: SharedPreferences) {
        this.preferences = preferences
    }

    fun setRlParent(rlParent: RelativeLayout) {
        this.rlParent = rlParent
    }

    fun setScannerView(scannerView: CodeScannerView) {
        this.scannerView = scannerView
    }

    open fun setTablet(isTablet: Boolean) {
        this.isTablet = isTablet
    }

    // release the scanner and close the dialog while the camera is shown
    fun closeScanner() {
        // The isInitialized check keeps this from throwing when no scanner was ever opened. When
        // scannerView is set, codeScanner was created in the same showScannerDialog call, so the
        // force-unwrap holds. If the help page is showing instead, nothing is released or closed.
        if (::scannerView.isInitialized && getScannerView().visibility == View.VISIBLE) {
            codeScanner!!.releaseResources()
            getDialogPopup().dismiss()
        }
    }

    // show alert when preview could not be generated
    fun showPreviewFailedAlert() {
        // The Support button cancels the dialog and then opens the support mail; the Cancel button
        // only cancels it.
        getAllFunction().showAlertDialog(activity, preferences.getString("AlertKey", "Alert"),
            preferences.getString("PreviewAlertKey", "Preview not generated, Please try again."),
            preferences.getString("SupportTitleKey", "Support"), preferences.getString("CancelKey", "Cancel"), false, true, "no",
            { dialog, _ ->
                dialog.cancel()
                getAllFunction().openSupportMail(activity, preferences, 8)
            }, { dialog, _ -> dialog.cancel() }, null, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order of these steps matters: allFunction and commonFunction come first, and
        // preferences must be set before onResume and every dialog method reads it. activity!!
        // throws if the fragment is not attached.
        setAllFunction(AppUtils(activity!!))

        setCommonFunction(app.detail.CommonFunctions(activity!!))

        // Split with no limit, then trailing empty parts are dropped: "a,b,c," gives
        // ["a","b","c",""] and then ["a","b","c"]. At least three parts are needed, or the
        // indexing below throws.
        val arrayOfString = Regex(",")
            .split(AppUtils.toDecimalPlacesRoundID(), 0)
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()

        // Index 2 goes to thirdValue and index 1 to secondValue; getLanguageCode and
        // getCountryCode return them under those names.
        setFirstValue(arrayOfString[0])
        setThirdValue(arrayOfString[2])
        setSecondValue(arrayOfString[1])

        setPreferences(activity!!.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE))

        val appPackageCheck = activity!!.packageName
        if (appPackageCheck == "com.evdedor.posandroid") {
            setAppType(2)
        } else if (appPackageCheck == "com.evdedor.timetracker") {
            setAppType(3)
        } else {
            setAppType(1)
        }

        // Measured once here; setWindowParam asks AppUtils.isTablet again rather than reading this
        // field.
        setTablet(AppUtils.isTablet(requireActivity()))


    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setNewConfig(newConfig)
        // While the scanner dialog is up, only its window is re-laid out; otherwise the
        // orientation listener, if attached, is told. The dialog check comes first, so the
        // listener is never called while the popup is showing.
        if (::dialogPopup.isInitialized && getDialogPopup().isShowing) { setWindowParam() } else if (::orientationChangeListner.isInitialized) getOrientationChangeListener().onOrientationChanged()
    }

    override fun onResume() {
        super.onResume()
        // API 29 and above: the stored colour is rewritten from the matching index and the night
        // mode follows AppUtils.isDarkMode. Below 29, only a missing colour is filled, with entry
        // 1 of both arrays.
        if (Build.VERSION.SDK_INT >= 29) {
            if (!AppUtils.isDarkMode(activity)) {
                val i = AppConstants.themeColorCodes.size
                // themeColorCodes and ThemeConstants.themeColors (their styles) are read with the
                // same index, so both arrays must have the same length. Only the first matching code
                // is rewritten, and nothing is stored when the saved colour is not in the list.
                for (x in 0..<i) {
                    if (AppConstants.themeColorCodes[x] == preferences.getString("themeSelectedColor", "#007aff")) {
                        val editor = preferences.edit()
                        editor.putInt("themeColor", ThemeConstants.themeColors[x])
                        editor.putString("themeSelectedColor", AppConstants.themeColorCodes[x])
                        editor.apply()
                        break
                    }
                }
            }

            // setDefaultNightMode applies app-wide, not just to this fragment.
            if (AppUtils.isDarkMode(activity)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        } else {
            // The "" default makes an unset key equal "", so a first run stores the entry-1 colour
            // and later resumes leave it alone.
            val selectedThemeColor = preferences.getString("themeSelectedColor", "")!!
            if (selectedThemeColor == "") {
                val editor = preferences.edit()
                editor.putInt("themeColor", ThemeConstants.themeColors[1])
                editor.putString("themeSelectedColor", AppConstants.themeColorCodes[1])
                editor.apply()
            }
        }
    }

    fun restorePurchases() {
        // Without network no PurchaseFlow is started and only the alert below is shown.
        if (AppUtils.isNetworkAvailable(activity)) {
            val purchase = PurchaseFlow(requireActivity(), object : PurchaseFlow.PurchaseListener {
                override fun onPurchaseResult(receipt: String, productID: String, orderID: String) {
                    // The receipt string chooses the outcome: "error" in any case shows the
                    // failure alert, an empty receipt shows the no-purchases alert, and any other
                    // receipt shows nothing from this method. Both alerts are posted with
                    // runOnUiThread.
                    if (receipt.equals("error", ignoreCase = true)) {
                        // The error path also checks isAdded, so the result is dropped if the
                        // fragment was removed while the flow ran; the empty-receipt path checks
                        // only that activity is not null.
                        if (activity != null && isAdded) {
                            activity!!.runOnUiThread {
                                getAllFunction()
                                    .showAlertDialog(
                                        context,
                                        preferences.getString(
                                            "RestorePurchaseKey",
                                            "Restore Purchases"
                                        ),
                                        preferences.getString(
                                            "ErrorInRestoreMsg",
                                            "Unable to restore purchases."
                                        ),
                                        preferences.getString("OkeyKey", "OK"),
                                        "no",
                                        false, false, "no",
                                        { dialog, withTag ->
                                            dialog.cancel()
                                        }, null, null, false
                                    )
                            }
                        }
                    } else if (receipt.equals("", ignoreCase = true) && activity != null) {
                        activity!!.runOnUiThread {
                            getAllFunction()
                                .showAlertDialog(
                                    context,
                                    preferences.getString(
                                        "RestorePurchaseKey",
                                        "Restore Purchases"
                                    ),
                                    preferences.getString(
                                        "NotPurchaseMsg",
                                        "No purchases found with current Store ID."
                                    ),
                                    preferences.getString("OkeyKey", "OK"),
                                    "no",
                                    false, false, "no",
                                    { dialog, withTag ->
                                        dialog.cancel()
                                    }, null, null, false
                                )
                        }
                    }
                }

            })
            // The listener above only reacts after start runs the flow.
            purchase.start()
        } else {
            getAllFunction()
                .showAlertDialog(
                    activity,
                    preferences.getString("AlertKey", "Alert"),
                    preferences.getString(
                        "NetworkErrorKeyMessage",
                        "The Internet connection not available."
                    ),
                    preferences.getString("OkeyKey", "OK"),
                    "no",
                    false, false, "no",
                    { dialog, withTag ->
                        dialog.cancel()
                    }, null, null, false
                )
        }
    }

    /*--- attach barcodeListener ---*/
    open fun setAllFunction(allFunction: AppUtils) { this.allFunction = allFunction }
    fun attachBarcodeListener(barcodeReaderListner: BarcodeListener) { setBarcodeReaderListener(barcodeReaderListner) }
    fun setBarcodeReaderListener(barcodeReaderListner: BarcodeListener) { this.barcodeReaderListner = barcodeReaderListner }
    open fun setCommonFunction(commonFunction: CommonFunctions) { this.commonFunction = commonFunction }
    fun setPopupDialog(dialogPopup: Dialog) { this.dialogPopup = dialogPopup }
    open fun setFirstValue(firstValue: String) { this.firstValue = firstValue }
    open fun setThirdValue(thirdValue: String) { this.thirdValue = thirdValue }
    open fun setSecondValue(secondValue: String) { this.secondValue = secondValue }

    open fun getAllFunction(): AppUtils { return allFunction }
    fun getBarcodeReaderListener(): BarcodeListener { return barcodeReaderListner }
    open fun getCommonFunction(): CommonFunctions { return commonFunction }
    fun getDialogPopup(): Dialog { return dialogPopup }
    open fun getFirstValue(): String { return firstValue }
    open fun getThirdValue(): String { return thirdValue }
    open fun getSecondValue(): String { return secondValue }
    fun getNewConfig(): Configuration { return newConfig }
    fun getOrientationChangeListener(): AttachmentListener { return orientationChangeListner }
    open fun getPreferences(): SharedPreferences { return preferences }
    fun getRlParent(): RelativeLayout { return rlParent }
    fun getScannerView(): CodeScannerView { return scannerView }

    open fun getAppType(): Int { return appType }
    open fun isTablet(): Boolean { return isTablet }
    // Other names the subclasses use for the members above.
    val appPreference get() = preferences
    val allFunctions get() = allFunction
    val appUtils get() = allFunction
    fun getNumberFormat() = firstValue
    fun getCountryCode() = secondValue
    fun getLanguageCode() = thirdValue
    fun getActivityType() = appType
    fun observeOnResume(onResumed: () -> Unit) = getOnResumeCallback(onResumed)

    // run the callback each time the view lifecycle is resumed
    fun getOnResumeCallback(onResumed: () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                onResumed()
            }
        }
    }

    // show upgrade dialog.
    fun showUpgradeDialog() {
        // The shared limitMessage wins when it is set; only an empty one falls back to the stored
        // exceed-limit text.
        var message: String? = constants.AppConstants.limitMessage
        if (message.equals("", ignoreCase = true)) {
            message = preferences.getString(
                "DataExceedMessageKey",
                "You've exceeded your current plan limit, kindly delete extra data or upgrade the plan required for the data to continue."
            )
        }
        var txtOk = preferences.getString("UpgradeKey", "Upgrade")
        // With no upgrade product key and support mode on, the positive button reads Support. The
        // click handler then compares the label text to pick mail or purchase, so both must use
        // the same preference key.
        if (getCommonFunction().getUpgradeProductKey() == "" && AppUtils.isSupportMode()) {
            txtOk = preferences.getString("SupportTitleKey", "Support")
        }
        getAllFunction()
            .showAlertDialog(
                activity,
                preferences.getString("UpgradeKey", "Upgrade")!!,
                message,
                txtOk,
                preferences.getString("RestorePurchaseKey", "Restore Purchases"),
                true,
                true,
                preferences.getString("CancelKey", "Cancel"),
                { dialog, withTag ->
                    dialog.cancel()
                    if (txtOk == preferences.getString("SupportTitleKey", "Support")) {
                        getAllFunction()
                            .openSupportMail(activity, preferences, 9)
                    } else {
                        showPurchaseScreen(true)
                    }
                },
                { dialog, withTag ->
                    if (!preferences.getString("current_user_id", "0").equals(
                            "0",
                            ignoreCase = true
                        ) && !preferences.getString("current_user_id", "0").equals("", ignoreCase = true)
                    ) {
                        // Restore is only tried when current_user_id is neither "0" nor empty; a
                        // logged-out user gets the login dialog, flagged as coming from a
                        // purchase.
                        restorePurchases()
                    } else {
                        showLoginDialog(true)
                    }
                },
                { dialog, withTag ->
                    dialog.cancel()
                }, false
            )
    }

    // show free trial dialog
    fun openFreeTrialPopup(lastStringName: String, isCheckForOf: Boolean = false) {
        // When isCheckForOf is true, the argument is shown as the whole message, unchanged.
        var message = lastStringName

        if (!isCheckForOf) {
            var messageBase = preferences.getString("ContactUpgradeForGroup5", "Please start your 7 day free trial to add your first %@")
            messageBase = messageBase!!.replace("%@", lastStringName)
            var trialDays = AppUtils.getTrialDays(preferences)
            // Every "7" in the formatted text is replaced by the trial days from
            // AppUtils.getTrialDays. For example, with "client" and "14", the text reads "Please
            // start your 14 day free trial to add your first client".
            trialDays = messageBase.replace("7", trialDays)
            message = trialDays
        }

        getAllFunction().showAlertDialog(requireActivity(), "no", message, preferences.getString("OkeyKey", "OK"), preferences.getString("CancelKey", "Cancel"), false, true, "no",
            { _, _ ->
                AppUtils.logEvent(context, AppConstants2.eventType.freeTrialEvent())
                // A user with no purchase_found flag and HasSubscription "0" goes to
                // PlanSubsciptionTimeTracker with purchase 1. Anyone else goes to UpgradeSettings
                // with isFor 1.
                if (!preferences.getBoolean("purchase_found", false) && preferences.getString("HasSubscription", "0") == "0") { // not purchased
                    val intent = Intent(requireActivity(), PlanSubsciptionTimeTracker::class.java)
                    intent.putExtra("purchase", 1)
                    startActivity(intent)
                } else {
                    val intent = Intent(requireActivity(), UpgradeSettings::class.java)
                    intent.putExtra("isFor", 1)
                    startActivity(intent)
                }
            }, { dialog, _ -> dialog.cancel() }, null, false)
    }

    // show alert when recorded quantity is more than ordered
    fun showQuantityLimitAlert() {
        getAllFunction().showAlertDialog(activity, preferences.getString("AlertKey", "Alert"),
            preferences.getString("DCQtyMoreMsgKey", "Quantity recorded can not be more than quantity ordered."),
            preferences.getString("OkeyKey", "OK"), "no", false, false, "no",
            { dialog, _ -> dialog.cancel() }, null, null, false)
    }

    // show account unverify alert
    fun showUnverifiedAlert() {
        getAllFunction().showAlertDialog(activity, preferences.getString("AlertKey", "Alert")!!,
            preferences.getString("VerifyAccountKey", "Your account is not verified yet, To verify please check your inbox or my account section"),
            preferences.getString("OkeyKey", "OK"), "", false, false, "",
            { dialog, _ -> dialog.cancel() }, null, null, false)
    }

    // show login dialog.
    fun showLoginDialog(isComingFromPurchase: Boolean) {
        // The isComingFromPurchase flag travels in the arguments Bundle so LoginDialogFragment can
        // read it after recreation.
        val fragment = LoginDialogFragment()
        val bundle = Bundle()
        bundle.putBoolean("isComingFromPurchase", isComingFromPurchase)
        fragment.arguments = bundle
        val fragmentManager = activity!!.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Added with no container under the tag "LoginDialog"; commit is asynchronous, so the
        // fragment is not attached when this method returns.
        fragmentTransaction.add(fragment, "LoginDialog")
        fragmentTransaction.commit()
    }


    // show purchase screen.
    private fun showPurchaseScreen(isComingFromUpgrade: Boolean) {
        val companyCount = CompanyDetailLoader().loadCompanyDetail(activity, "", "ALL").size
        val exceedMessage = preferences.getString(
            "ExceedCompanyCountMessageKey",
            "You've %@ and as per your current plan allowing @%, kindly delete extra companies or upgrade the plan required for the data to continue."
        )!!.replace("%@", companyCount.toString())
        exceedMessage.replace("@%", preferences.getString("company_limit", "1")!!)
        // PlanSubsciptionTimeTracker always gets purchase 1. The multi-user case is recognised
        // only by limitMessage being exactly the stored MultiUserPlanAlertKey text, and it takes
        // priority over isComingFromUpgrade.
        val intent = Intent(activity, PlanSubsciptionTimeTracker::class.java)
        intent.putExtra("purchase", 1)
        if (constants.AppConstants.limitMessage == preferences.getString(
                "MultiUserPlanAlertKey",
                "Your current plan requires multi-users support, would you like to upgrade it?"
            )
        ) {
            intent.putExtra("isComingFromUpgradeTeam", true)
        } else if (isComingFromUpgrade) {
            intent.putExtra("upgradeProductKey", getCommonFunction().getUpgradeProductKey())
            intent.putExtra("isComingFromUpgrade", true)
        }
        startActivity(intent)
    }


    // Check subscription access
    fun checkSubscriptionAccess() {
        AppUtils.logEvent(activity, AppConstants2.eventType.upgradeEvent())
        // An empty ProductLists entry means no cached product list, so the list is loaded over the
        // network first and the choice of screen waits for onProductsLoaded.
        if (preferences.getString("ProductLists", "") == "") {
            if (AppUtils.isNetworkAvailable(activity!!)) {
                // The loader result arrives in the lambda; whatever opens afterwards is decided in
                // onProductsLoaded, not here.
                ProductListLoader(activity!!, false) { list -> onProductsLoaded(list)
                }
            } else {
                AppUtils(activity!!)
                    .showAlertDialog(activity,
                        preferences.getString("AlertKey", "Alert")!!,
                        preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                        preferences.getString("OkeyKey", "OK"), "no",
                        false, false, "no",
                        { dialog, _ -> dialog.cancel() }, null, null, false
                    )
            }
        } else {
            // With a cached list, an unpurchased user goes to UpgradeSettings with purchase 0 and
            // isFor 0, and others go to PlanSubsciptionTimeTracker with purchase 0. This mapping
            // is the reverse of the one in openFreeTrialPopup.
            if (!preferences.getBoolean("purchase_found", false) && preferences.getString("HasSubscription", "0") == "0") {
                val intent = Intent(activity, UpgradeSettings::class.java)
                intent.putExtra("purchase", 0)
                intent.putExtra("isFor", 0)
                startActivity(intent)
            } else {
                val intent = Intent(activity, PlanSubsciptionTimeTracker::class.java)
                intent.putExtra("purchase", 0)
                startActivity(intent)
            }
        }
    }

    private fun onProductsLoaded(list: ArrayList<*>) {
        // The loaded list is saved through AppUtils.saveList under the ProductLists key name, the
        // name checkSubscriptionAccess checks in preferences before loading.
        AppUtils.saveList("ProductLists", list)
        // Same routing as the cached branch of checkSubscriptionAccess, except UpgradeSettings is
        // started without the purchase extra.
        if (!preferences.getBoolean("purchase_found", false) && preferences.getString("HasSubscription", "0") == "0") {
            val intent = Intent(activity, UpgradeSettings::class.java)
            intent.putExtra("isFor", 0)
            startActivity(intent)
        } else {
            val intent = Intent(activity, PlanSubsciptionTimeTracker::class.java)
            intent.putExtra("purchase", 0)
            startActivity(intent)
        }
    }

    // show scanner dialog for the given scan mode
    // scanModeSingle : 1
    // scanModeMulti : 2
    // scanModeBatch : 3
    fun showScannerDialog(type: Int) {
        // A detached fragment shows nothing, because the dialog needs the activity as its context.
        if (activity != null && isAdded) {
            scanRequestCode = type
            // Installs a VM policy built with no detections set, replacing any policy set earlier
            // in the process.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
            var isWebviewLoaded = false
            var lastScannedText = ""

            // Dialog
            setPopupDialog(Dialog(activity!!))
            getDialogPopup().requestWindowFeature(Window.FEATURE_NO_TITLE)
            getDialogPopup().setCancelable(true)
            // Any dismissal, including back press (the dialog is cancelable), releases the camera,
            // so no path leaves it open after the popup closes.
            getDialogPopup().setOnDismissListener { codeScanner?.releaseResources() }
            getDialogPopup().setContentView(R.layout.dialog_qr_code_scanner)

            // Widget
            val scannerView: CodeScannerView = getDialogPopup().findViewById(R.id.scanner_view)
            setScannerView(scannerView)

            val close: ImageView = getDialogPopup().findViewById(R.id.ivClose)
            val info: ImageView = getDialogPopup().findViewById(R.id.ivInfo)
            val htmlView: WebView = getDialogPopup().findViewById(R.id.webView)
            val rlParent : RelativeLayout = getDialogPopup().findViewById(R.id.rlParent)
            setRlParent(rlParent)

            // Preview starts at once, before the window is sized and shown below.
            codeScanner = CodeScanner(activity!!, getScannerView())
            codeScanner!!.startPreview()

            codeScanner!!.setDecodeCallback { result ->
                activity!!.runOnUiThread {
                    // for single mode
                    if (type == scanModeSingle) {
                        // Single mode delivers a scan only while lastScannedText is empty. A scan
                        // arriving while it is set schedules a reset 500 ms later instead of
                        // delivering.
                        if (lastScannedText == "") {
                            // Preview is stopped while the listener handles the text and restarted
                            // right after. A BarcodeListener must have been attached before the
                            // first scan, or reading it throws.
                            lastScannedText = result.text
                            codeScanner!!.stopPreview()
                            getBarcodeReaderListener().onBarcodeScanned(result.text)
                            codeScanner!!.startPreview()
                        } else {
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                activity!!.runOnUiThread {
                                    lastScannedText = ""
                                    // Preview is restarted only if the popup is still showing,
                                    // because the dismiss listener has already released the camera
                                    // when it closes.
                                    if (getDialogPopup().isShowing) codeScanner!!.startPreview()
                                }
                            }, 500)
                        }
                    } else {
                        // for multi/batch
                        getBarcodeReaderListener().onBarcodeScanned(result.text)
                        // Dismissing also releases the camera through the dismiss listener, so
                        // multi and batch modes deliver one result per dialog.
                        getDialogPopup().dismiss()
                    }
                }
            }

            // Tapping the camera view restarts a stopped preview.
            getScannerView().setOnClickListener { codeScanner!!.startPreview() }

            close.setOnClickListener {
                // Close has two roles: from the camera view it releases the camera and closes the
                // popup, and from the help page it returns to the live camera and shows the info
                // button again.
                if (getScannerView().visibility == View.VISIBLE) {
                    codeScanner!!.releaseResources()
                    getDialogPopup().dismiss()
                } else {
                    codeScanner!!.startPreview()
                    getScannerView().visibility = View.VISIBLE
                    htmlView.visibility = View.GONE
                    info.visibility = View.VISIBLE
                }
            }

            info.setOnClickListener {
                // The camera is released while the help page covers it, and close starts the
                // preview again on the way back.
                if (getScannerView().visibility == View.VISIBLE) { codeScanner!!.releaseResources() }
                getScannerView().visibility = View.GONE
                htmlView.visibility = View.VISIBLE
                info.visibility = View.GONE
                if (!isWebviewLoaded) {
                    htmlView.settings.javaScriptEnabled = true
                    // Loads the supported-formats page bundled in the app assets into the dialog,
                    // with JavaScript turned on for it.
                    htmlView.loadUrl("file:///android_asset/SupportedFormatQRCode.html")
                }
            }
            // Sizes the window and makes its background transparent before the first show; later
            // calls from onConfigurationChanged pass false and keep the current background.
            setWindowParam(true)
            getDialogPopup().show()
        }
    }

    /**
     * Needs the dialog and rlParent that showScannerDialog sets, so it is only valid after that
     * has run once. It sizes two things: the rlParent container inside the dialog and the dialog
     * window.
     */
    fun setWindowParam(isShow: Boolean = false) {
        val config = requireContext().getResources().getConfiguration()
        setNewConfig(config)
        getNewConfig().orientation = resources.configuration.orientation

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(getDialogPopup().window?.attributes)

        val relLayoutParam = getRlParent().layoutParams

        // Tablets get fixed dimens for the container in both orientations, with width and height
        // swapped in landscape, and a window that wraps its content (-2 is WRAP_CONTENT).
        if (AppUtils.isTablet(activity!!)) {
            if (getNewConfig().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                relLayoutParam.width = resources.getDimension(R.dimen.camera_view_tab_height).toInt()

                relLayoutParam.height = resources.getDimension(R.dimen.camera_view_tab_width).toInt()
            } else {

                relLayoutParam.width = resources.getDimension(R.dimen.camera_view_tab_width).toInt()

                relLayoutParam.height = resources.getDimension(R.dimen.camera_view_tab_height).toInt()
            }

            layoutParams.width = -2
            layoutParams.height = -2
        } else {
            // On phones in landscape the container fills the height with a width of
            // camera_view_mobile_height, and the window wraps its width and fills the height (-1
            // is MATCH_PARENT).
            if (getNewConfig().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                relLayoutParam.height = ViewGroup.LayoutParams.MATCH_PARENT

                relLayoutParam.width = resources.getDimension(R.dimen.camera_view_mobile_height).toInt()

                layoutParams.width = -2
                layoutParams.height = -1

            } else {

                // On phones in portrait it is the reverse: full width, a fixed height, and a
                // window that fills the width and wraps the height.
                relLayoutParam.width = ViewGroup.LayoutParams.MATCH_PARENT

                relLayoutParam.height = resources.getDimension(R.dimen.camera_view_mobile_height).toInt()

                layoutParams.width = -1
                layoutParams.height = -2
            }
        }

        getRlParent().invalidate()
        // Reassigning layoutParams is what makes the new size take effect; changing the fields
        // alone is not enough.
        getRlParent().layoutParams = relLayoutParam


        // Assign the LayoutParams to the popup
        getDialogPopup().window?.attributes = layoutParams

        if (isShow) {
            getDialogPopup().window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    }


}
