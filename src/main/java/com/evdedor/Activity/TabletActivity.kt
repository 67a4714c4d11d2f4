/*
 * Hosts the tablet layout: a sliding pane with the navigation fragment, a main container
 * (containerOne) and a second detail pane (containerTwo). onCreate inflates the binding into
 * mainContent, hides the action bar, reuses or creates the NavigationFragment, fills the company
 * header and, on first creation only, opens the screen named by the "open" extra. openScreen and
 * getDataList both go through showList, which blocks plan-gated keys, builds the fragment and its
 * arguments, clears the second pane and replaces the main one. selectedKey remembers the current
 * screen so redirectIfPlanLocked can fall back to the dashboard. handleMenuAction serves the side
 * menu's extra actions, and the nested classes receive API and purchase-restore callbacks.
 */
package com.evdedor.Activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import app.category.SelectedIds
import app.category.SettingsFragment
import app.contact.ui.ContactListFragment2 as ContactListFragment
import app.contact.ui.ContactListFragment2
import app.dashboard.DashboardFragment
import app.dashboard.ReportsHomeFragment
import app.databinding.TabletActivityBinding
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.listing.ui.ProjectListFragment
import app.listing.ui.TaskListFragment
import app.orders.CheckoutFragment
import app.orders.OrderContainerFragment
import app.template.settings.NavigationFragment
import app.timelog.TimelogListFragment
import com.evdedor.Invoice.InvoiceListFragment
import com.evdedor.MultiUser.OnlinePlanPurchaseActivity
import com.evdedor.MultiUser.TeamActivity
import com.evdedor.Payment.PaymentFragment
import com.evdedor.Settings.CompanyActivity
import com.evdedor.Settings.PlanSubsciptionTimeTracker
import com.evdedor.Settings.UpgradeSettings
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import constants.AppConstants
import product.list.ProductConstants
import app.productlist.ApiCallbacks
import app.productlist.CompanySetupDialog
import app.productlist.ProductListLoader
import app.productlist.PurchaseFlow
import app.productlist.PurchaseRestoreFlow

class TabletActivity : StatusBarActivity() {

    lateinit var binding: TabletActivityBinding
    lateinit var slideMenuFragment: NavigationFragment
    /**
     * Stays null until setMenuListener is called; until then, menu-state and reset notifications
     * are skipped.
     */
    private var menuListener: MenuToggleListener? = null
    /**
     * Key of the last screen requested; redirectIfPlanLocked checks it against planKeys.
     */
    private var selectedKey = "DashBoardKey"

    /** Told when the side menu opens or closes (full labels or icons only) and when it must be rebuilt. */
    interface MenuToggleListener {
        fun onMenuStateChanged(isFullMenu: Boolean)
        fun onMenuReset()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TabletActivityBinding.inflate(layoutInflater)
        mainContent.addView(binding.root)
        supportActionBar?.hide()
        // After recreation the existing fragment is reused. A new one is committed with commitNow,
        // so it is already added when openScreen below checks isAdded and passes it the selected
        // key.
        slideMenuFragment = supportFragmentManager.findFragmentById(R.id.slidingMenuFragment) as? NavigationFragment
            ?: NavigationFragment().also { supportFragmentManager.beginTransaction().replace(R.id.slidingMenuFragment, it).commitNow() }
        reloadCompanies()
        // Only on a fresh start; "setting" maps to SettingsKey, "payment" to
        // PaymentReceivedTitleKey, and any other value or a missing extra to the dashboard.
        if (savedInstanceState == null) {
            openScreen(when (intent.getStringExtra("open")) {
                "setting" -> "SettingsKey"
                "payment" -> "PaymentReceivedTitleKey"
                else -> "DashBoardKey"
            }, false, "")
        }
    }

    fun setMenuListener(listener: MenuToggleListener) {
        menuListener = listener
    }

    fun toggleSlidingMode() {
        val pane = binding.slidingPaneLayout
        if (pane.isOpen) pane.closePane() else pane.openPane()
        // The listener receives pane.isOpen as read right after openPane or closePane is called.
        menuListener?.onMenuStateChanged(pane.isOpen)
    }

    fun setMenuIcon(resId: Int) {
        // Skipped until the navigation fragment is added and its binding is present.
        if (slideMenuFragment.isAdded && slideMenuFragment.binding != null) slideMenuFragment.hamburgerImage.setImageResource(resId)
    }

    fun updateHeaderTheme() {
        // When the saved theme colour equals the default theme colour, the header text is black;
        // for any other value it is white.
        val white = preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor
        binding.mainToolBar.headerText.setTextColor(getColor(if (white) R.color.black else R.color.white))
    }

    /** Highlights key in the side menu and opens its screen; duplicatePk is handed to list screens. */
    fun openScreen(key: String, isDCPk: Boolean, duplicatePk: String) {
        selectedKey = key
        if (slideMenuFragment.isAdded) slideMenuFragment.selectedKey = key
        // dcPk gets the pk only when isDCPk is true; for example, openScreen("EstimatesKey", true,
        // "42") passes "42" as both duplicatePk and isDCPk, while false passes "42" and an empty
        // isDCPk.
        showList(key, duplicatePk, if (isDCPk) duplicatePk else "")
    }

    /**
     * Same routing as openScreen, but without updating the navigation fragment's highlight and
     * with no pk values.
     */
    fun getDataList(key: String) {
        selectedKey = key
        showList(key, "", "")
    }

    private fun showList(key: String, duplicatePk: String, dcPk: String) {
        // A plan-gated key with an owner plan other than 1 only shows the no-subscription alert;
        // the displayed screen and header stay unchanged.
        if (key in planKeys && AppConstants.planInfo.getOwnerPlan() != 1) {
            slideMenuFragment.showNoSubscriptionAlert()
            return
        }
        val args = Bundle()
        // InvoicesKey opens OrderContainerFragment only when the package name is the POS one, and
        // InvoiceListFragment otherwise.
        val fragment: Fragment = when (key) {
            "DashBoardKey" -> DashboardFragment()
            "InvoicesKey" -> if (packageName == "com.evdedor.posandroid") OrderContainerFragment() else InvoiceListFragment()
            "ProductsKey" -> ProductConstants()
            "CompaniesKey" -> SelectedIds()
            "PeoplesKey" -> ContactListFragment()
            "CustomersKey", "VendorsKey" -> ContactListFragment2()
            "PaymentReceivedTitleKey", "PaymentMadeTitleKey" -> PaymentFragment()
            "SettingsKey" -> SettingsFragment()
            "CheckoutTitleKey" -> CheckoutFragment()
            "ProjectsKey" -> ProjectListFragment()
            "TimeLogsKey" -> TimelogListFragment()
            "ServicesTitleKey" -> TaskListFragment().also { args.putString("comingFrom", "servicesList") }
            "ReportsTitleKey" -> ReportsHomeFragment().also { AppConstants.reportType = 0; AppConstants.reportName = "" }
            else -> {
                // Keys not matched above are looked up in listCategories; an unknown key returns
                // here and changes nothing on screen. For example, EstimatesKey gives category 2
                // on an InvoiceListFragment with the filter shown.
                val category = listCategories[key] ?: return
                args.putInt("category", category)
                args.putBoolean("isFilterVisible", true)
                args.putString("duplicatePk", duplicatePk)
                args.putString("isDCPk", dcPk)
                InvoiceListFragment()
            }
        }
        // Adds arguments for keys built directly in the first when: InvoicesKey gets category 1
        // plus the same filter and pk extras as the list categories, and PaymentMadeTitleKey gets
        // category 19 and an int comingFrom of 19.
        when (key) {
            "InvoicesKey" -> { args.putInt("category", 1); args.putBoolean("isFilterVisible", true); args.putString("duplicatePk", duplicatePk); args.putString("isDCPk", dcPk) }
            "CustomersKey", "PeoplesKey" -> args.putInt("category", 0)
            "VendorsKey" -> args.putInt("category", 1)
            "PaymentReceivedTitleKey" -> args.putInt("category", 0)
            "PaymentMadeTitleKey" -> { args.putInt("category", 19); args.putInt("comingFrom", 19) }
        }
        // Arguments are attached only when something was put, so screens such as the dashboard get
        // none.
        if (!args.isEmpty) fragment.arguments = args
        // The header shows the label stored in preferences under the key itself; the dashboard
        // shows no title.
        binding.mainToolBar.headerText.text = if (key == "DashBoardKey") "" else preferences.getString(key, "")
        // Whatever sits in the second pane is removed, so a detail from the previous screen is not
        // left beside the new list. Both transactions allow state loss and so still run after the
        // state is saved.
        supportFragmentManager.findFragmentById(R.id.containerTwo)?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
        supportFragmentManager.beginTransaction().replace(R.id.containerOne, fragment, "MainNavigation").commitAllowingStateLoss()
    }

    /**
     * A null fragment is ignored; otherwise the second pane is made visible before it is filled.
     */
    fun replaceTwoPaneFragment(fragment: Fragment?) {
        if (fragment == null) return
        binding.containerTwo.visibility = android.view.View.VISIBLE
        supportFragmentManager.beginTransaction().replace(R.id.containerTwo, fragment).commitAllowingStateLoss()
    }

    /** 0 try/upgrade, 1 share, 2 contact support, 3 rate us, 4 team: the same rules as the phone drawer. */
    fun handleMenuAction(action: Int) {
        // Store page prefix; a package name is appended to it.
        val store = "https://play.google.com/store/apps/details?id="
        when (action) {
            // Action 0: the timetracker build opens the store page of the other app. With no
            // purchase found and HasSubscription at "0", it opens the plan screen unless purchase
            // checks are skipped; when they are skipped, it asks for login if no user id is saved,
            // else opens online purchase once a company exists. Otherwise it opens UpgradeSettings
            // when a company exists.
            0 -> when {
                packageName == "com.evdedor.timetracker" -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(store + "com.evdedor.miandroid")))
                !preferences.getBoolean("purchase_found", false) && preferences.getString("HasSubscription", "0") == "0" ->
                    if (!AppConstants.skipPurchaseCheck) startActivity(Intent(this, PlanSubsciptionTimeTracker::class.java).putExtra("purchase", 1))
                    else if (preferences.getString("current_user_id", "0") == "0") showLoginDialog(false)
                    else if (hasCompany()) startActivity(Intent(this, OnlinePlanPurchaseActivity::class.java))
                hasCompany() -> startActivity(Intent(this, UpgradeSettings::class.java).putExtra("isFor", 1))
            }
            // Shares plain text with the app name as subject and the store link for this package
            // with a referrer parameter, through a chooser.
            1 -> startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, "\nCheck out this amazing app:\n\n$store$packageName&referrer=utm_source%3Dshareapp\n\n"), "choose one"))
            2 -> appUtils.openSupportMail(this, preferences, 2)
            3 -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(store + packageName)))
            // Action 4 stops at the first failing check: sync off shows an alert, missing user
            // access shows the data-limit alert, and a missing company shows the company-setup
            // alert from hasCompany.
            4 -> when {
                !preferences.getBoolean("sync_status", false) -> appUtils.showAlertDialog(this, preferences.getString("AlertKey", "Alert"),
                    preferences.getString("MultiUserMoonSyncKey", "To access multi-users support, you are required to enable MoonSync from settings."),
                    preferences.getString("OkeyKey", "OK"), "no", false, false, "no")
                !AppUtils.checkAccess(this, 0, 0, "user") -> showDataLimitAlert()
                hasCompany() -> {
                    // The plan's company ID is saved as memberCompanyId before TeamActivity
                    // starts.
                    preferences.edit().putString("memberCompanyId", AppConstants.planInfo.getCompanyID().toString()).apply()
                    startActivity(Intent(this, TeamActivity::class.java))
                }
            }
        }
    }

    /** With no company, says so and opens the company form. */
    private fun hasCompany(): Boolean {
        // Loads all company records on each call; any record at all counts as having a company.
        if (CompanyDetailLoader().loadCompanyDetail(this, "", "ALL").isNotEmpty()) return true
        // The dialog's action opens CompanyActivity with the PK extra and isDetail false.
        appUtils.showAlertDialog(this, preferences.getString("AlertKey", "Alert"), preferences.getString("SetupCompanyKey", "Kindly first setup company info"),
            preferences.getString("SetupKey", "Setup"), "no", false, false, "no") { _, _ ->
            startActivity(Intent(this, CompanyActivity::class.java).putExtra("PK", "").putExtra("isDetail", false))
        }
        return false
    }

    /** Leaves a plan-gated screen for the dashboard when the owner plan is gone (always when force). */
    fun redirectIfPlanLocked(force: Boolean) {
        if (force || (selectedKey in planKeys && AppConstants.planInfo.getOwnerPlan() != 1)) {
            // The menu listener is reset before the dashboard is opened.
            menuListener?.onMenuReset()
            openScreen("DashBoardKey", false, "")
        }
    }

    /**
     * Reloads only when containerOne holds a DashboardFragment that is still added; otherwise
     * nothing happens.
     */
    fun refreshTimeLogs() {
        (supportFragmentManager.findFragmentById(R.id.containerOne) as? DashboardFragment)?.takeIf { it.isAdded }?.reloadData()
    }

    /** Keeps the saved company if it still exists, else selects the first one, and shows its name. */
    fun reloadCompanies() {
        // Companies are sorted by lowercased name, so the first-company fallback is alphabetical
        // regardless of case.
        val companies = CompanyDetailLoader().loadCompanyDetail(this, "", "ALL").sortedBy { it.companyName.lowercase() }
        val header = binding.mainToolBar
        if (companies.isEmpty()) {
            header.companySelectionLayout.visibility = android.view.View.GONE
            return
        }
        // The saved pk is matched ignoring case; when nothing matches, the first sorted company is
        // saved as the new selection.
        val current = companies.firstOrNull { it.pk.equals(preferences.getString(AppConstants.companyPkKey, ""), true) }
            ?: companies[0].also { appUtils.saveCompanySelection(this, it.companyName, it.pk) }
        header.companySelectionLayout.visibility = android.view.View.VISIBLE
        header.companyNameText.text = current.companyName
        // The initial is the first character of the trimmed name, for example "n" for "  north",
        // or "M" when the name is blank.
        header.initialText.text = current.companyName.trim().take(1).ifEmpty { "M" }
    }

    companion object {
        /**
         * Keys that need owner plan 1; showList blocks them and redirectIfPlanLocked leaves them.
         * The dashboard, settings and checkout keys are not gated.
         */
        private val planKeys = setOf("InvoicesKey", "DCsTitleKey", "EstimatesKey", "SalesReceiptsKey", "BillsTitleKey", "DebitNotesTitleKey",
            "CreditNotesKey", "ProformaInvoicesKey", "ExpensesKey", "PurchaseKey", "ProductsKey", "CompaniesKey", "PeoplesKey", "CustomersKey",
            "VendorsKey", "PaymentReceivedTitleKey", "PaymentMadeTitleKey", "ProjectsKey", "TimeLogsKey", "ServicesTitleKey", "ReportsTitleKey")
        /**
         * Category numbers passed to InvoiceListFragment for document lists; every key here is
         * also in planKeys.
         */
        private val listCategories = mapOf("DCsTitleKey" to 16, "EstimatesKey" to 2, "SalesReceiptsKey" to 14, "BillsTitleKey" to 17,
            "DebitNotesTitleKey" to 18, "CreditNotesKey" to 4, "ProformaInvoicesKey" to 13, "ExpensesKey" to 11, "PurchaseKey" to 3)
    }

    /**
     * Writes the response to the log at error level under the tag SetDefault.
     */
    class SetDefaultResponseCallback : ApiCallbacks.StringCallback {
        override fun onResponse(response: String) {
            Log.e("SetDefault", "response: $response")
        }
    }

    class EmptyStringCallback : ApiCallbacks.StringCallback {
        override fun onResponse(response: String) {
            // intentionally empty
        }
    }

    class ResponseLogCallback : ApiCallbacks.StringCallback {
        override fun onResponse(response: String) {
            // intentionally empty
        }
    }

    /**
     * Passes a purchase to PurchaseRestoreFlow and reacts to its result code.
     */
    class PurchaseCallback(
        private val activity: TabletActivity
    ) : PurchaseFlow.PurchaseListener {

        /**
         * Runs when the company setup dialog completes, and reloads the product list.
         */
        class RetryCallback(
            private val activity: TabletActivity
        ) : CompanySetupDialog.CompanySetupListener {

            override fun onComplete() {
                ProductListLoader(activity.applicationContext, false) { productList ->
                    onFetchedList(productList)
                }
            }

            private fun onFetchedList(productList: ArrayList<*>?) {
                // intentionally empty
            }
        }

        /**
         * The receipt, product and order IDs are passed on with the fixed arguments "true" and
         * false.
         */
        override fun onPurchaseResult(receipt: String, productID: String, orderID: String) {
            PurchaseRestoreFlow(
                activity.applicationContext,
                receipt,
                productID,
                orderID,
                "true",
                false
            ) { code, message, nextStep ->
                handlePurchaseResult(activity, code, message, nextStep)
            }
        }

        private fun handlePurchaseResult(
            activity: TabletActivity,
            response: Int,
            message: String?,
            nextStep: String?
        ) {
            // Code 200 reloads the product list; code 202 opens the company setup dialog, whose
            // completion reloads the list through RetryCallback. Any other code leads to no
            // further step.
            when (response) {
                200 -> {
                    ProductListLoader(activity.applicationContext, false) { productList ->
                        onListLoaded(productList)
                    }
                }

                202 -> {
                    CompanySetupDialog(
                        activity.applicationContext,
                        false,
                        RetryCallback(activity)
                    )
                }
            }
        }

        private fun onListLoaded(productList: ArrayList<*>?) {
            // intentionally empty
        }
    }
}
