/*
 * Shows the subscription plans, lets the user pick a plan and billing period, and runs the
 * purchase, restore and account-sync steps. `AppUtils.getProductList` supplies plan sections.
 * `buildFlatProductList` flattens them into `allProductList` and numbers each model's `position`;
 * `updateOwnedState` then finds the active plan, and `selectDefaultPlan` picks the plan to show as
 * selected. The adapter shows `displayedProducts`, and the Monthly/Yearly tabs refilter that list.
 * A purchase goes from the try button through `startPurchase`, `PurchaseSyncer` and
 * `PurchaseResultListener` to `PurchaseRestoreFlow`, whose result code leads to the success alert
 * or the sync prompt. Both of those end in `reloadProducts`, which repeats the whole selection
 * pass. The binding must be inflated before `initViews`, and `productList` must be loaded before
 * `selectDefaultPlan` runs.
 */
package com.evdedor.Settings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager

import app.adapter.PlanSelectionAdapter

import com.evdedor.API.ApiRequest
import com.evdedor.Models.ProductListModel
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

import constants.AppConstants

import app.databinding.PlanSubscriptionBinding

import app.login.LoginDialogFragment

import org.json.JSONObject

import app.productlist.ProductListLoader
import app.productlist.PurchaseFlow
import app.productlist.PurchaseRestoreFlow
import app.productlist.PurchaseSyncer
import app.productlist.SyncPurchaseDialog

import app.sync.dialog.SyncAlertDialog

import app.detail.AppUtils

import kotlin.math.roundToInt

/**
 * Handles clicks on its own views through `onClick`. `isFor` switches it between two modes: 0
 * shows only products flagged for the in-app screen and may block the back key, while any other
 * value shows the full list split into Monthly and Yearly tabs.
 */
class PlanSubscriptionActivity : StatusBarActivity(), View.OnClickListener {

    /**
     * Created in `initViews` after `selectDefaultPlan`, because it takes `displayedProducts` and
     * both product ids at construction. `onConfigurationChanged` checks `isInitialized` before
     * touching it.
     */
    lateinit var planSelectionAdapter: PlanSelectionAdapter

    /**
     * Holds 1 only until `initViews` reads the "isFor" intent extra, which defaults to 0.
     * `initViews` is the only place that assigns it, so `onResume` and `onPause` see the same mode
     * and register and unregister the receiver in matching pairs.
     */
    var isFor                   : Int           = 1
        private set
    /**
     * The product the purchase button acts on, passed to `PurchaseSyncer`; "" means nothing is
     * selected. It must be set before `updatePurchaseButton` runs, because that method tests it
     * against `ownedProductIds`.
     */
    var selectedProductId       : String        = ""
        private set
    /**
     * The productId of the highest-positioned active product, or "" when none has been found.
     * `selectProduct` never changes it.
     */
    private var currentProductId        : String        = ""
    /**
     * Duration of the selected plan, or of the active plan after `updateOwnedState`.
     * `selectDefaultPlan` uses it to choose which tab to open on.
     */
    private var currentDuration         : String        = ""
    /**
     * A value other than "android" (case-insensitive) that is also not empty makes the purchase
     * click ask for confirmation before buying.
     */
    private var currentPlatform         : String        = ""
    /**
     * Together with `contactLimit`, passed to `AppUtils.isExceedingLimit` before a purchase. Only
     * `selectProduct` changes them, so they keep "1" and "3" until a plan is selected.
     */
    private var companyLimit            : String        = "1"
    private var contactLimit            : String        = "3"
    /**
     * Copied from the "purchase" intent extra when present and forwarded unchanged to
     * `PurchaseSyncer`.
     */
    var purchaseExtra           : String        = "0"
        private set
    /**
     * Position of the active plan in `allProductList`. `updatePurchaseButton` compares the tapped
     * plan's position against it to choose Upgrade or Downgrade.
     */
    private var currentPosition         : Int    = 0
    /**
     * Set only on tablets, in `onCreate` and `onConfigurationChanged`. It stays 0 elsewhere, and
     * the padding that uses it is applied only on tablets.
     */
    private var screenWidth             : Int    = 0
    /**
     * When true, `selectDefaultPlan` moves the selection to the first yearly plan ranked above the
     * one it would otherwise pick.
     */
    private var isComingFromUpgrade     : Boolean = false
    /**
     * `PurchaseResultListener` sets this before starting `PurchaseRestoreFlow` and clears it in
     * that flow's callback. A second verification that arrives while one is running is ignored.
     */
    var purchaseInProgress      : Boolean       = false
    /** GoogleLoginCallback shows its purchase-failed alert only while true (false while one is open). */
    var isPlanUpdated           : Boolean       = true

    /**
     * The first `onResume` skips the reload, because `initViews` already posts one.
     */
    private var isFirstResume            : Boolean = true
    /**
     * Replaced with a fresh list on each `updateOwnedState` call, so a product that is no longer
     * active stops counting as owned.
     */
    private var ownedProductIds          = ArrayList<String>()
    /**
     * Replaced with a new list on each filter rather than cleared, so the adapter must be handed
     * the new instance each time.
     */
    private var displayedProducts        = ArrayList<ProductListModel>()
    /**
     * After `buildFlatProductList`, each model's `position` equals its index in this list.
     */
    lateinit var allProductList          : ArrayList<ProductListModel>
    /**
     * Plan sections as loaded; `reloadProducts` replaces it with fresh network data.
     */
    lateinit var productList             : ArrayList<ArrayList<ProductListModel>>
    lateinit var activityPlanSubscriptionBinding     : PlanSubscriptionBinding

    // Owned-product detection
    private fun updateOwnedState(refreshDuration: Boolean) {
        // If no product is active, `currentProductId`, `currentPosition`, `currentPlatform` and
        // the description keep whatever values they had before.
        ownedProductIds = arrayListOf()
        val activeProducts = ArrayList<ProductListModel>()
        for (model in allProductList) {
            if (model.status == "active") activeProducts.add(model)
        }
        for (model in activeProducts) ownedProductIds.add(model.productId)

        // Current plan = last position (highest) among active
        if (activeProducts.isNotEmpty()) {
            // `allProductList` is in position order, so the last active entry wins. With active
            // products at positions 1 and 4, position 4 becomes the current plan.
            val active = activeProducts[activeProducts.size - 1]
            currentProductId = active.productId
            currentPosition = active.position

            // The only shown caller passes true.
            if (refreshDuration) {
                currentDuration = active.durartion
            }

            currentPlatform = active.platform
            activityPlanSubscriptionBinding.tvDesc.text = active.desc
            updatePriceOffer(active.planGroup)
            // Runs after `currentPosition` is set, because the button label is chosen by comparing
            // against that value.
            updatePurchaseButton(active.position)
        }
    }

    // Plan selection
    private fun selectProduct(planModel: ProductListModel) {
        // Assigned first, because `updatePurchaseButton` at the end reads it. The owned-plan
        // fields are left alone, so the button still compares against the plan actually held.
        selectedProductId = planModel.productId
        currentDuration = planModel.durartion
        activityPlanSubscriptionBinding.tvDesc.text = planModel.desc
        currentPlatform = planModel.platform

        // The only place the purchase limits change, so the limit check always uses the most
        // recently selected plan.
        companyLimit = planModel.limit.company
        contactLimit = planModel.limit.contact
        updatePriceOffer(planModel.planGroup)
        updatePurchaseButton(planModel.position)
    }

    /**
     * Registered only in mode 0, in `onResume`. Any "DISMISS_SUBSCRIPTION_DIALOG" broadcast closes
     * the screen through `finishWithPurchase`.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finishWithPurchase()
        }
    }

    /**
     * Works through a fallback chain. It rebuilds the flat list and the owned state, then selects
     * the active plan; failing that, the "defaultSelectPlan" preference; failing that, the yearly
     * plan matching `appVariant`. It then applies the upgrade shift and builds
     * `displayedProducts`. It also overwrites any plan the user had tapped.
     */
    private fun selectDefaultPlan() {
        buildFlatProductList()
        updateOwnedState(true)

        selectedProductId = currentProductId
        if (selectedProductId == "") {
            // The preference must contain a comma, because index 1 is read without a check. For
            // example, "Silver,Yearly" yields "silver" and "yearly", which are matched
            // case-insensitively against title and duration; the first match wins.
            val defaultSelectPlan = Regex(",").split(preferences.getString("defaultSelectPlan", "Silver,Yearly")!!, 0).toTypedArray()[0].lowercase()
            val defaultSelectDuration = Regex(",").split(preferences.getString("defaultSelectPlan", "Silver,Yearly")!!, 0).toTypedArray()[1].lowercase()

            val defaultArrayList = ArrayList<ProductListModel>()
            for (i in allProductList.indices) {
                if (allProductList[i].title.lowercase() == defaultSelectPlan && allProductList[i].durartion.lowercase() == defaultSelectDuration) {
                    defaultArrayList.add(allProductList[i])
                }
            }
            if (defaultArrayList.isNotEmpty()) {
                selectProduct(defaultArrayList[0])
            }

            if (selectedProductId == "") {
                // `appVariant` 2 maps to silver, 3 to pro, and any other value to bronze. The
                // yearly product with that title is chosen.
                val currentAppPlan = when (appVariant) {
                    2 -> "silver"
                    3 -> "pro"
                    else -> "bronze"
                }
                val currentArrayList = ArrayList<ProductListModel>()
                for (i in allProductList.indices) {
                    if (allProductList[i].title.lowercase() == currentAppPlan && allProductList[i].durartion.lowercase() == "yearly") {
                        currentArrayList.add(allProductList[i])
                    }
                }
                if (currentArrayList.isNotEmpty()) {
                    selectProduct(currentArrayList[0])
                }
            }

        }

        // Upgrade selection
        if (isComingFromUpgrade) {
            // Finds the selected plan's position, then picks the first yearly product after it.
            // With the selection at position 2 and yearly products at 1, 3 and 5, position 3 is
            // picked. If nothing ranks higher, or nothing is selected, the selection stays as it
            // is.
            val arrayList = ArrayList<ProductListModel>()
            for (model in allProductList) {
                if (model.productId == selectedProductId) {
                    arrayList.add(model)
                }
            }
            if (arrayList.isNotEmpty()) {
                for (i in allProductList.indices) {
                    if (allProductList[i].position > arrayList[0].position
                        && allProductList[i].durartion .equals("Yearly",true)
                    ) {
                        selectProduct(allProductList[i])
                        break
                    }
                }
            }
        }

        // Default oncreate tab
        displayedProducts = ArrayList()
        val result: ArrayList<ProductListModel>
        // In mode 1, any `currentDuration` other than "Yearly" (case-insensitive), including "",
        // opens the Monthly tab at index 0. The list filter itself compares "Monthly" and "Yearly"
        // exactly, including case.
        if (isFor == 1) {
            if (!currentDuration.equals("Yearly", ignoreCase = true)) {
                activityPlanSubscriptionBinding.segmentedGroup.setPosition(0, false)
                result = ArrayList<ProductListModel>()
                for (model in allProductList) {
                    if (model.durartion == "Monthly") {
                        result.add(model)
                    }
                }
            } else {
                activityPlanSubscriptionBinding.segmentedGroup.setPosition(1, false)
                result = ArrayList<ProductListModel>()
                for (model in allProductList) {
                    if (model.durartion == "Yearly") {
                        result.add(model)
                    }
                }
            }
        } else {
            // Mode 0 shows every flattened product, which `buildFlatProductList` has already
            // limited to those with `showOnIap` "1".
            result = ArrayList<ProductListModel>(allProductList)
        }
        displayedProducts = result

    }

    /**
     * Writes `position` into the shared model objects, so the positions depend on the current
     * mode. Example in mode 0: sections [[A,B],[],[C]] with B not flagged give A position 0 and C
     * position 1.
     */
    private fun buildFlatProductList() {
        allProductList = ArrayList()
        for (sectionList in this.productList) {
            if (sectionList.size > 0) {
                for (model in sectionList) {
                    if (isFor == 0) {
                        if (model.showOnIap == "1") {
                            model.position = allProductList.size
                            allProductList.add(model)
                        }
                    } else {
                        model.position = allProductList.size
                        allProductList.add(model)
                    }
                }
            }

        }
    }

    // Purchase
    private fun startPurchase() {
        // Hands the store result to `PurchaseSyncer`, together with the selected id, the purchase
        // extra and the current button label (for example "Upgrade"). The store's productID is
        // used when it is non-empty; otherwise `selectedProductId` is used.
        PurchaseFlow(this, object : PurchaseFlow.PurchaseListener {
            override fun onPurchaseResult(receipt: String, productID: String, orderID: String) {
                val verifyProductId = if (productID == "") selectedProductId else productID
                PurchaseSyncer(this@PlanSubscriptionActivity, selectedProductId, purchaseExtra, activityPlanSubscriptionBinding.tryForFreeButton.text.toString(), verifyProductId, isFor, PurchaseResultListener(this@PlanSubscriptionActivity))
            }
        }).start()
    }

    /**
     * Replaces "%@" with the "plan_name" preference; the replacement ignores case. Closing the
     * alert then branches on login state, mode, "sync_status", "android_force_signup" and
     * "purchase_found".
     */
    fun showPurchaseSuccess() {
        var message = preferences.getString("AutoRenewPurchaseSuccessKey", "Your %@ plan is activated now, you have full access to this plan.")
        val planName = preferences.getString("plan_name", "")
        if(message != null)
            message = message.replace("%@", planName!!, true)

        appUtils.showAlert(this, preferences.getString("MoonStoreLableKey", "Plan Store"), message, preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ ->
            dialog.cancel()
            // Any user id beginning with "0", including the default "0", takes the logged-out
            // branch below. In mode 0 the logged-in branch only closes the alert.
            if(!preferences.getString("current_user_id", "0")!!.startsWith("0")){
                if (isFor == 1) {
                    reloadProducts()
                    if (!preferences.getBoolean("sync_status", false)
                        && preferences.getString("current_user_id", "") != null
                        && !preferences.getString("current_user_id", "").equals("", true)
                        && !preferences.getString("current_user_id", "").equals("0", true)
                    ) {
                        val success = SyncAlertDialog()
                        success.show(supportFragmentManager, "Alert_Sync_Dialog")
                        // Returning here keeps the activity open while the sync dialog is shown,
                        // instead of finishing it.
                        return@showAlert
                    }
                    // The products are reloaded first, but the screen finishes only when the
                    // "purchase_found" preference is true.
                    if (preferences.getBoolean("purchase_found", false)) finishWithPurchase()
                }
            }
            else {
                // When "android_force_signup" is "0" the login dialog is opened. Otherwise the
                // screen finishes if a purchase was found, without asking the user to log in.
                if(preferences.getString("android_force_signup", "0").equals("0", true)) {
                    openLoginDialog()
                }else {
                    if (preferences.getBoolean("purchase_found", false)) {
                        finishWithPurchase()
                    }
                }
            }
        }, null, null, false)
    }

    /**
     * Yes runs `startSync` with the given user ids; No only reloads the products.
     */
    fun showSyncPrompt(message: String, userIDs: String) {
        appUtils.showAlert(this, preferences.getString("AlertKey", "Alert"), message, preferences.getString("YesKey", "Yes"), preferences.getString("NoKey", "No"), false, true, "no", { dialog, _ ->
            dialog.cancel()
            startSync(userIDs)
        }, { dialog, _ ->
            dialog.cancel()
            reloadProducts()
        }, null, false)
    }

    /**
     * Does nothing at all when offline, so the products are not reloaded in that case.
     */
    private fun startSync(userIDs: String) {
        if (AppUtils.isNetworkAvailable(this)) {
            SyncPurchaseDialog(this, userIDs, false, object : SyncPurchaseDialog.UserSyncListener {
                override fun onTransferComplete() {
                    reloadProducts()
                }
            })
        }
    }

    // ===== Update Try Free button =====
    private fun updatePurchaseButton(position: Int) {
        // Chooses one of three states. A plan already owned is dimmed to 40%, disabled and
        // labelled Current Plan. When "purchase_found" is set, a lower position reads Downgrade
        // and a higher one Upgrade. Otherwise the button shows the "iap_button" text. The label
        // matters beyond display, because `startPurchase` sends it to `PurchaseSyncer`.
        if (selectedProductId in ownedProductIds) {
            activityPlanSubscriptionBinding.layoutTryFF.alpha = 0.4f
            activityPlanSubscriptionBinding.layoutTryFF.isEnabled = false
            activityPlanSubscriptionBinding.tryForFreeButton.text = preferences.getString("CurrentPlanKey", "Current Plan")
            return
        }
        if (preferences.getBoolean("purchase_found", false)) {
            val currentActivePosition = currentPosition
            // A not-owned plan at the same position as the active one matches no branch, so the
            // button keeps its previous state. Example: with the current plan at position 2,
            // tapping the plan at 4 shows Upgrade.
            when {
                position < currentActivePosition -> {
                    activityPlanSubscriptionBinding.layoutTryFF.alpha = 1f
                    activityPlanSubscriptionBinding.layoutTryFF.isEnabled = true
                    activityPlanSubscriptionBinding.tryForFreeButton.text = preferences.getString("DowngradeKey", "Downgrade")
                }

                position > currentActivePosition -> {
                    activityPlanSubscriptionBinding.layoutTryFF.alpha = 1f
                    activityPlanSubscriptionBinding.layoutTryFF.isEnabled = true
                    activityPlanSubscriptionBinding.tryForFreeButton.text = preferences.getString("UpgradeKey", "Upgrade")
                }
            }
        } else {
            activityPlanSubscriptionBinding.layoutTryFF.alpha = 1f
            activityPlanSubscriptionBinding.layoutTryFF.isEnabled = true
            activityPlanSubscriptionBinding.tryForFreeButton.text = preferences.getString("iap_button", "")
        }
    }

    private fun showOtherPlatformConfirm(message: String) {
        // Yes starts the purchase; No only closes the alert.
        appUtils.showAlert(this, preferences.getString("AlertKey", "Alert"), message, preferences.getString("YesContinueKey", "Yes, Continue"), preferences.getString("NoKey", "No"), false, true, "no", { dialog, _ ->
            dialog.cancel()
            startPurchase()
        }, { dialog, _ ->
            dialog.cancel()
        }, null, false)
    }

    /**
     * Computes the yearly saving within one plan group. It scans every section rather than
     * `allProductList`, so products hidden in mode 0 still count.
     */
    private fun updatePriceOffer(planGroup: String) {
        val allProducts = java.util.ArrayList<ProductListModel>()
        for (sectionList in productList) {
            if (sectionList.size > 0) {
                for (model in sectionList) {
                    allProducts.add(model)
                }
            }
        }
        val planGroupModel = java.util.ArrayList<ProductListModel>()
        for (model in allProducts) {
            if (model.planGroup == planGroup) {
                planGroupModel.add(model)
            }
        }

        // When the group holds only one duration, the other duration is taken from
        // `AppUtils.getLocalProductList`, matched by the same name.
        if (planGroupModel.size == 1) {
            val secondDuration = if (planGroupModel[0].durartion == "Yearly") "Monthly" else "Yearly"
            val localList = AppUtils.getLocalProductList(this)

            val secondModelList = localList.filter {
                it.name == planGroupModel[0].name && it.durartion == secondDuration
            }

            if (secondModelList.isNotEmpty()) {
                planGroupModel.add(secondModelList[0])
            }
        }

        var yearlyCost = 0.0
        var monthlyCost = 0.0
        for (model in planGroupModel) {
            if (model.durartion == "Yearly") {
                yearlyCost = model.price.replace("$", "").toDouble()
            } else {
                monthlyCost = model.price.replace("$", "").toDouble()
            }
        }
        // Example: yearly 96 and monthly 10 give 100 - 100 × 96 / 120 = 20, shown as "20% OFF" and
        // "Billed Yearly & Save 20%".
        val offPercent = 100 - 100.0 * yearlyCost / (12 * monthlyCost)
        activityPlanSubscriptionBinding.tvDiscount.text = "${offPercent.roundToInt()}% ${preferences.getString("OffKey", "OFF")}"
        activityPlanSubscriptionBinding.tvBilledDesc.text = "${preferences.getString("BilledYearlyKey", "Billed Yearly")} & ${preferences.getString("SaveKey", "Save")} ${offPercent.roundToInt()}%"
    }

    /**
     * Used by the close button, the back key, the dismiss broadcast and the success paths alike.
     * Each of them returns `RESULT_OK` with "isPurchase" set to true.
     */
    private fun finishWithPurchase() {
        val resultIntent = Intent()
        resultIntent.putExtra("isPurchase", true)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Has three branches. A message of "-1" shows the Google-account alert. Non-empty receipt, id
     * and message, with no run in progress, start `PurchaseRestoreFlow`. All three values being ""
     * while the activity is still open shows the purchase-failed alert. Any other mix does
     * nothing.
     */
    class PurchaseResultListener(private val activity: PlanSubscriptionActivity) : PurchaseSyncer.ReceiptVerifierListener {
        override fun onReceiptVerified(receipt: String?, id: String?, message: String?, status: Boolean) {
            if (!message.equals("", true) && message.equals("-1", true)) {
                activity.appUtils.showAlert(activity, activity.preferences.getString("AlertKey", "Alert"),
                    activity.preferences.getString("GoogleAccountNotAvailableKey", "Add a Google account in your device to login with the Google option."),
                    activity.preferences.getString("OkeyKey", "OK"), "", false, false, "", { dialog, _ -> dialog.cancel() }, null, null, false)
            } else if (receipt != "" && id != "" && message != "" && !activity.purchaseInProgress) {
                activity.purchaseInProgress = true
                // Codes other than 200 and 201 only clear the in-progress guard, without showing
                // anything.
                PurchaseRestoreFlow(activity, receipt, id, message, status.toString(), false) { code, msg, pid ->
                    activity.purchaseInProgress = false
                    when (code) {
                        200 -> activity.showPurchaseSuccess()
                        201 -> activity.showSyncPrompt(msg!!, pid!!)
                    }
                }
            } else if (receipt == "" && id == "" && message == "" && !activity.isFinishing) {
                activity.appUtils.showAlert(activity, activity.preferences.getString("AlertKey", "Alert"),
                    activity.preferences.getString("PurchaseFailMsg", "Your purchase was not successfully completed. Please try again."),
                    activity.preferences.getString("OkeyKey", "OK"), "", false, false, "", { dialog, _ -> dialog.cancel() }, null, null, false)
            }
        }
    }

    /**
     * The response is never read; the offer request is only sent.
     */
    private class OfferCallback : ApiRequest.Callback {
        override fun onResponse(response: String?) {
        }
    }

    /**
     * Order matters here. Intent extras are read first because later steps depend on `isFor`.
     * `productList` is loaded before `selectDefaultPlan`. The adapter is built only after a
     * default selection exists.
     */
    private fun initViews() {
        supportActionBar!!.hide()

        isFor = intent.getIntExtra("isFor", 0)
        isComingFromUpgrade = intent.getBooleanExtra("isComingFromUpgrade", false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activityPlanSubscriptionBinding.mainLinear.isForceDarkAllowed = false
        }

        // Sends the request only for a non-empty "offerName"; the reply is ignored by
        // `OfferCallback`.
        if (intent.getStringExtra("offerName") != null && intent.getStringExtra("offerName") != "") {
            val params = HashMap<String, String>()
            params["offer_name"] = intent.getStringExtra("offerName")!!
            params["type"] = "3"
            ApiRequest(this, params, OfferCallback())
        }

        if (isFor == 0) {
            activityPlanSubscriptionBinding.linearPlanStatus.visibility = View.VISIBLE
            activityPlanSubscriptionBinding.layoutPlan.visibility = View.GONE
        } else {
            activityPlanSubscriptionBinding.linearPlanStatus.visibility = View.GONE
            activityPlanSubscriptionBinding.layoutPlan.visibility = View.VISIBLE
        }

        if (intent.getStringExtra("purchase") != null) {
            purchaseExtra = intent.getStringExtra("purchase")!!
        }

        // `screenWidth` was set in `onCreate` before this runs. On a 1200 px wide tablet in
        // landscape, the padding is 100 px on each side; in portrait it would be 150 px.
        if (AppUtils.isTablet(this)) {
            if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activityPlanSubscriptionBinding.selectLayout.setPadding(screenWidth / 12, 0, screenWidth / 12, 0)
            } else {
                activityPlanSubscriptionBinding.selectLayout.setPadding(screenWidth / 8, 0, screenWidth / 8, 0)
            }
        }

        // In mode 0, a "welcome_user_android" value of "1" swaps the close button for help.
        // `onBackPressed` also ignores the back key in that case, so the user has no close action.
        if (isFor == 0) {
            if (preferences.getString("welcome_user_android", "").equals("1", ignoreCase = true)) {
                activityPlanSubscriptionBinding.imgClose.visibility = View.GONE
                activityPlanSubscriptionBinding.imgHelp.visibility = View.VISIBLE
            } else {
                activityPlanSubscriptionBinding.imgClose.visibility = View.VISIBLE
                activityPlanSubscriptionBinding.imgHelp.visibility = View.GONE
            }
        } else {
            activityPlanSubscriptionBinding.imgClose.visibility = View.VISIBLE
            activityPlanSubscriptionBinding.imgHelp.visibility = View.GONE
        }

        var promotionalText = preferences.getString("PromotionalText", "{\"en\": \"Start your 7 days free trial\",\"fr\": \"Commencez votre essai gratuit 7 jours\",\"de\": \"Starten Sie Ihre 7 Tage kostenlose Testversion\", \"it\": \"Inizia la tua prova gratuita di 7 giorni\",\"es\": \"Comience su prueba gratuita de 7 días\"}")

        // If the JSON does not parse or has no entry for the chosen language, the exception is
        // swallowed and the raw preference string is passed on unchanged.
        try {
            val jsonObject = JSONObject(promotionalText!!)
            val language = preferences.getString("selected_language", "en")
            promotionalText = jsonObject.getString(language!!)
        } catch (e: Exception) { }
        val trialDays = AppUtils.getTrialDays(promotionalText)

        // When "iap_title" is empty, each digit of the template is replaced separately. For
        // example, "Try for 7 Days Free" with "14" becomes "Try for 14 Days Free", while a
        // template containing "10" with "7" would become "77". `trialDays` must not be null.
        activityPlanSubscriptionBinding.tvPlanStatus.text = if (preferences.getString("iap_title", "") != "") preferences.getString("iap_title", "")
                                else Regex("[0-9]").replace(preferences.getString("Try&DaysFreeKey", "Try for 7 Days Free")!!, trialDays!!)

        activityPlanSubscriptionBinding.segmentedButtonMonthly.text = preferences.getString("MonthlyKey", "Monthly")
        activityPlanSubscriptionBinding.segmentedButtonYearly.text = preferences.getString("YearlyKey", "Yearly")
        activityPlanSubscriptionBinding.tvRestorePurchase.text = preferences.getString("RestorePurchaseKey", "Restore Purchases")
        activityPlanSubscriptionBinding.tvLogin.text = preferences.getString("LoginButtonKey", "Login")
        activityPlanSubscriptionBinding.tvProfInvoice.text = preferences.getString("ProfessionalInvoiceKey", "Professional Invoicing")
        activityPlanSubscriptionBinding.tvCloud.text = preferences.getString("CloudAccountingKey", "Cloud Accounting")
        activityPlanSubscriptionBinding.tvOffline.text = preferences.getString("OfflineSupportKey", "Offline Support")
        activityPlanSubscriptionBinding.tvNative.text = preferences.getString("FreeAllPlatformKey", "All Platform native apps & web version")

        val privacyString = preferences.getString("PrivacyPolicyKey", "Privacy Policy")
        val content = SpannableString(privacyString)
        // Underlines the whole string, from 0 to its length, so the text reads as a link.
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        activityPlanSubscriptionBinding.tvPrivacy.text = content

        val loginString = preferences.getString("TermsofUseKey", "Terms of use")
        val content1 = SpannableString(loginString)
        content1.setSpan(UnderlineSpan(), 0, content1.length, 0)
        activityPlanSubscriptionBinding.tvTerms.text = content1

        // Unlike `showPurchaseSuccess`, this test treats only the exact id "0" as logged out.
        if (!preferences.getString("current_user_id", "0").equals("0", true)) {
            activityPlanSubscriptionBinding.imgPlanLine.visibility = View.GONE
            activityPlanSubscriptionBinding.tvLogin.visibility = View.GONE
        } else {
            activityPlanSubscriptionBinding.imgPlanLine.visibility = View.VISIBLE
            activityPlanSubscriptionBinding.tvLogin.visibility = View.VISIBLE
        }

        productList = AppUtils.getProductList(this)
        selectDefaultPlan()

        // On each tap the selection is applied first, then the adapter is told the new id so the
        // highlight follows.
        planSelectionAdapter = PlanSelectionAdapter(this, displayedProducts, currentProductId, selectedProductId, object : PlanSelectionAdapter.OnPlanSelectedListener {
            override fun onPlanSelected(position: Int, productListModel: ProductListModel) {
                selectProduct(productListModel)
                planSelectionAdapter.updateSelection(selectedProductId)
            }
        })

        activityPlanSubscriptionBinding.plansRecycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        activityPlanSubscriptionBinding.plansRecycler.adapter = planSelectionAdapter
        // Asks parent views to keep intercepting touch events, with false, so the horizontal list
        // does not claim all scrolling.
        activityPlanSubscriptionBinding.plansRecycler.requestDisallowInterceptTouchEvent(false)

        activityPlanSubscriptionBinding.imgClose.setOnClickListener(this)
        activityPlanSubscriptionBinding.tvTerms.setOnClickListener(this)
        activityPlanSubscriptionBinding.tvPrivacy.setOnClickListener(this)
        activityPlanSubscriptionBinding.tvLogin.setOnClickListener(this)
        activityPlanSubscriptionBinding.layoutTryFF.setOnClickListener(this)
        activityPlanSubscriptionBinding.imgHelp.setOnClickListener(this)
        activityPlanSubscriptionBinding.tvRestorePurchase.setOnClickListener(this)

        // Rebuilds the list for the chosen tab, then keeps the user in the same plan group. For
        // example, with a monthly plan selected, switching to Yearly selects the yearly plan of
        // the same group if one exists; if not, the selection stays.
        activityPlanSubscriptionBinding.segmentedGroup.setOnPositionChangedListener { selectedIndex ->
            val filterDuration = if (selectedIndex == 0) "Monthly" else "Yearly"
            displayedProducts = ArrayList()
            val filtered = ArrayList<ProductListModel>()
            for (model in allProductList) {
                if (model.durartion == filterDuration) {
                    filtered.add(model)
                }
            }
            displayedProducts = filtered

            val activeList = ArrayList<ProductListModel>()
            for (model in allProductList) {
                if (model.productId == selectedProductId) {
                    activeList.add(model)
                }
            }
            if (activeList.isNotEmpty()) {
                val newList = ArrayList<ProductListModel>()
                for (model in allProductList) {
                    if (model.planGroup == activeList[0].planGroup && model.durartion == filterDuration) {
                        newList.add(model)
                    }
                }
                if (newList.isNotEmpty()) {
                    selectProduct(newList[0])
                }
            }
            planSelectionAdapter.setItemsWithSelection(displayedProducts, selectedProductId)
        }

        // Refreshes from the network 400 ms after setup, on the thread that created the `Handler`.
        Handler().postDelayed({ reloadProducts() }, 400)
    }

    /**
     * Does nothing when offline, and keeps the current list when the result is null or empty. A
     * successful load reruns `selectDefaultPlan`, which also resets the selection.
     */
    private fun reloadProducts() {
        if (AppUtils.isNetworkAvailable(this)) {
            ProductListLoader(this, false) { result ->
                if (result != null && result.size > 0) {
                    productList = ArrayList(result)
                    selectDefaultPlan()
                    planSelectionAdapter.setItems(displayedProducts)
                }
            }
        }
    }

    /**
     * The dialog receives "isComingFromPurchase" set to true. `tvLogin` is disabled by its click
     * handler and enabled again here after 250 ms, so a quick double tap does not open two
     * dialogs.
     */
    private fun openLoginDialog() {
        val fullScreenDialog = LoginDialogFragment()
        val b1 = Bundle()
        b1.putBoolean("isComingFromPurchase", true)
        fullScreenDialog.arguments = b1
        val ft = supportFragmentManager.beginTransaction()
        ft.add(fullScreenDialog, "LoginDialog")
        ft.commit()

        Handler().postDelayed({ activityPlanSubscriptionBinding.tvLogin.isEnabled = true }, 250)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads only for request code 1 when the returned data carries "isComingFromPurchase"
        // set to true.
        if (requestCode == 1 && data != null) {
            if (data.getBooleanExtra("isComingFromPurchase", false)) {
                reloadProducts()
            }
        }
    }

    override fun onBackPressed() {
        // `&&` binds tighter than `||`, so the screen closes in mode 1, or in mode 0 unless
        // "welcome_user_android" is "1". Otherwise the back key does nothing, because `super` is
        // never called.
        if(isFor == 0 && !preferences.getString("welcome_user_android", "").equals("1", true)
            || isFor == 1 ) finishWithPurchase()
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.imgClose -> finishWithPurchase()

            R.id.tvTerms -> {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.billingapp.example/termsofuse.php?utm_source=android&utm_medium=app"))
                startActivity(browserIntent)
            }

            R.id.tvPrivacy -> {
                try {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.billingapp.example/privacypolicy.php?utm_source=android&utm_medium=app"))
                    startActivity(browserIntent)
                } catch (ignored: Exception) { }
            }

            R.id.tvLogin -> {
                activityPlanSubscriptionBinding.tvLogin.isEnabled = false
                openLoginDialog()
            }

            // Runs its checks in order: network first, then plan limits, then the platform the
            // current plan was bought on, and only then the purchase.
            R.id.layoutTryFF -> {
                if (AppUtils.isNetworkAvailable(this)) {
                    if (AppUtils.isExceedingLimit(this, companyLimit, contactLimit)) {
                        appUtils.showAlert(this, preferences.getString("AlertKey", "Alert"),
                            preferences.getString("PlanExceedMessageKey", "Your data usage is more than currently selected plan limits. Kindly delete the active data or choose the higher plan in order to purchase the selected plan."),
                            preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ -> dialog.cancel() }, null, null, false)
                    } else {
                        // A plan bought on another platform gets a confirmation first, with "%@"
                        // replaced by the platform name.
                        if (!currentPlatform.equals("android", true) && currentPlatform != "") {
                            val otherPlatformMessage = preferences.getString("OtherPlatformPlanStopMessageKey", "Your current plan purchased from %@. You have to stop it manually from there to avoid double billing. Do you want to purchase this plan?")
                            val message = otherPlatformMessage!!.replace("%@", currentPlatform)
                            showOtherPlatformConfirm(message)
                        } else {
                            startPurchase()
                        }
                    }
                } else {
                    appUtils.showAlert(this, preferences.getString("AlertKey", "Alert"),
                        preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                        preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ -> dialog.cancel() }, null, null, false)
                }
            }

            R.id.imgHelp -> {
                AppUtils.openUrl(this, AppConstants.getHelpUrl())
                appUtils.openHelpSupport(this, preferences, 1)
            }

            // A receipt of "error" or "" ends with an alert. Any other receipt goes to
            // `PurchaseRestoreFlow` with status "true": code 200 shows success and reloads once
            // the alert is closed, and code 201 offers the sync. Unlike the purchase path, no
            // `purchaseInProgress` guard applies here.
            R.id.tvRestorePurchase -> {
                if (AppUtils.isNetworkAvailable(this)) {
                    PurchaseFlow(this, object : PurchaseFlow.PurchaseListener {
                        override fun onPurchaseResult(receipt: String, productID: String, orderID: String) {
                            if (receipt.equals("error", true)) {
                                appUtils.showAlert(this@PlanSubscriptionActivity, preferences.getString("RestorePurchaseKey", "Restore Purchases"),
                                    preferences.getString("ErrorInRestoreMsg", "Unable to restore purchases."),
                                    preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ -> dialog.cancel() }, null, null, false)
                            } else if (receipt.equals("", true)) {
                                appUtils.showAlert(this@PlanSubscriptionActivity, preferences.getString("RestorePurchaseKey", "Restore Purchases"),
                                    preferences.getString("NotPurchaseMsg", "No purchases found with current Store ID."),
                                    preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ -> dialog.cancel() }, null, null, false)
                            } else {
                                PurchaseRestoreFlow(this@PlanSubscriptionActivity, receipt, productID, orderID, "true", true) { code, msg, pid ->
                                    when (code) {
                                        200 -> {
                                            appUtils.showAlert(this@PlanSubscriptionActivity, preferences.getString("RestorePurchaseKey", "Restore Purchases"),
                                                preferences.getString("RestoreSuccessKey", "Your purchases is restored successfully."),
                                                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ ->
                                                    dialog.cancel()
                                                    reloadProducts()
                                                }, null, null, false)
                                        }
                                        201 -> showSyncPrompt(msg!!, pid!!)
                                    }
                                }
                            }
                        }
                    }).start()
                } else {
                    appUtils.showAlert(this, preferences.getString("AlertKey", "Alert"),
                        preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                        preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ -> dialog.cancel() }, null, null, false)
                }
            }
        }
    }

    /**
     * On tablets only, it re-sizes the window and dims what is behind it by 0.7. Landscape uses
     * half the width and height minus 1/15; portrait uses three quarters of the width with wrapped
     * height. Example: 2000 px in landscape gives a 1000 px width; 1600 px in portrait gives 1200
     * px.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppUtils.isTablet(this)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val displaymetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displaymetrics)

            screenWidth = displaymetrics.widthPixels
            val params = window.attributes
            params.alpha = 1.0f
            params.dimAmount = 0.7f

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                params.y = -(AppUtils.getStatusBarHeight(this) / 9)
                val layoutWidth = screenWidth - screenWidth / 2
                val layoutHeight = displaymetrics.heightPixels - displaymetrics.heightPixels / 15
                window.attributes = params
                window.setLayout(layoutWidth, layoutHeight)
                activityPlanSubscriptionBinding.selectLayout.setPadding(screenWidth / 12, 0, screenWidth / 12, 0)
            } else {
                val layoutWidth = screenWidth - screenWidth / 4
                window.attributes = params
                window.setLayout(layoutWidth + 0, WindowManager.LayoutParams.WRAP_CONTENT)
                activityPlanSubscriptionBinding.selectLayout.setPadding(screenWidth / 8, 0, screenWidth / 8, 0)
            }
            // May run before `initViews` has created the adapter, hence the check.
            if (::planSelectionAdapter.isInitialized) {
                planSelectionAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before `super.onCreate`, so the theme is in place before the base class sets
        // anything up.
        AppUtils.applyTheme(this)
        super.onCreate(savedInstanceState)

        if (AppUtils.isTablet(this)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val displaymetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displaymetrics)
            screenWidth = displaymetrics.widthPixels
            val params = window.attributes
            params.alpha = 1.0f
            params.dimAmount = 0.7f
            // Moves the window up by half the status-bar height; the landscape branch of
            // `onConfigurationChanged` uses a ninth instead.
            params.y = -(AppUtils.getStatusBarHeight(this) / 2)

            window.attributes = params
            if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // For example, 2000 px wide gives 2000 - 1142.86, about 857 px, which is narrower
                // than the half width used after a rotation.
                val layoutWidth = (screenWidth - screenWidth / 1.75).roundToInt()
                val layoutHeight = displaymetrics.heightPixels - displaymetrics.heightPixels / 15
                window.setLayout(layoutWidth + 0, layoutHeight - 10)
            } else {
                val layoutWidth = screenWidth - screenWidth / 4
                window.setLayout(layoutWidth + 0, WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
        // Must be inflated before `initViews`, which reads and writes the binding throughout.
        activityPlanSubscriptionBinding = PlanSubscriptionBinding.inflate(layoutInflater)
        setContentView(activityPlanSubscriptionBinding.root)

        initViews()

    }

    override fun onPause() {
        super.onPause()
        // Unregisters only in mode 0, matching the registration in `onResume`.
        if (isFor == 0) {
            unregisterReceiver(receiver)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isFor == 0) {
            // Registered on every resume in mode 0, so each `onPause` has a registration to
            // remove.
            val filter = IntentFilter("DISMISS_SUBSCRIPTION_DIALOG")
            registerReceiver(receiver, filter)
        }
        // Reloads on every later resume, for example after returning from another screen, so plan
        // state changed elsewhere shows up.
        if (!isFirstResume) {
            reloadProducts()
        }
        isFirstResume = false
    }

}
