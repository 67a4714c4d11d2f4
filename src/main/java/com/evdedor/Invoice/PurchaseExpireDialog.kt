/*
 * Shows a bottom sheet telling the user a purchase has expired, and offers two ways forward:
 * asking the host to renew through its listener, or opening the subscription plans screen. The
 * host calls configure, then showPurchaseExpire. The dialog comes from onCreateDialog using the
 * getTheme style, and onCreateView inflates the binding. onViewCreated then fills every text from
 * the "MI_Pref" SharedPreferences and the saved product list, expands the sheet once it is shown,
 * and wires the two cards. The binding, the preferences and moduleName are shared by all of these
 * steps.
 */
package com.evdedor.Invoice

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import app.ads.AdHelper
import app.databinding.BottomsheetPurchaseExpireBinding
import app.detail.AppUtils
import app.document.WidthBottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evdedor.Models.ProductListModel
import com.evdedor.Settings.PlanSubsciptionTimeTracker
import com.evdedor.timetracker.R

class PurchaseExpireDialog : BottomSheetDialogFragment() {

    /**
     * Assigned in onCreateView, so bindPlanDetails and bindClickListeners work only after the view
     * has been inflated.
     */
    private lateinit var binding: BottomsheetPurchaseExpireBinding
    private var planAdapter: AdHelper? = null
    /**
     * Set only by configure; reading it before configure runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var purchaseExpireListener: PurchaseExpireListener
    /**
     * Lazy, so requireActivity is first called when a preference is read, which happens after the
     * fragment is attached; an earlier read throws IllegalStateException.
     */
    private val preferences by lazy { requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE) }
    /**
     * Replaces the "%@" placeholder in the description texts.
     */
    private lateinit var moduleName: String

    /**
     * onRenewRequested fires from the watch-video card, and onUnavailable fires from
     * showPurchaseExpire.
     */
    interface PurchaseExpireListener {
        fun onRenewRequested()
        fun onUnavailable()
    }

    fun configure(moduleName: String, listener: PurchaseExpireListener) {
        this.purchaseExpireListener = listener
        this.moduleName = moduleName
    }

    fun showPurchaseExpire (context: Context, fm: FragmentManager) {
        // The sheet is shown only when the app's package name is "com.evdedor.miandroid".
        // In any other build the listener's onUnavailable is called instead, so configure must run
        // first in both cases.
        if (context.packageName == "com.evdedor.miandroid") show(fm, "PurchaseExpire")
        else purchaseExpireListener.onUnavailable()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BottomsheetPurchaseExpireBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindPlanDetails()
        // onCreateDialog always returns a WidthBottomSheetDialog, so this cast holds; the !!
        // throws if the dialog is null.
        val dialog = (dialog as WidthBottomSheetDialog?)!!
        // Expansion waits for the show event because the sheet's height is only known once it is
        // laid out.
        dialog.setOnShowListener {
            expandBottomSheet(dialog, this, it)
        }
        bindClickListeners()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return WidthBottomSheetDialog(requireActivity(), theme)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    private fun expandBottomSheet(dialog: WidthBottomSheetDialog, fragment: PurchaseExpireDialog, it: DialogInterface?) {
        // design_bottom_sheet is the Material container that holds the inflated content inside a
        // BottomSheetDialog.
        val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        val behavior = BottomSheetBehavior.from(bottomSheet as View)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // A peek height equal to the full height keeps the whole sheet visible even in the
        // collapsed state.
        behavior.peekHeight = bottomSheet.height
        behavior.addBottomSheetCallback(
            BottomSheetStateCallback(
                fragment
            )
        )
    }

    /**
     * Holds the fragment so that dragging the sheet fully down dismisses the dialog rather than
     * leaving it hidden.
     */
    private class BottomSheetStateCallback(private val fragment: PurchaseExpireDialog): BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(
            bottomSheet: View,
            newState: Int
        ) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                fragment.dismiss()
            }
        }

        override fun onSlide(bottomSheet: View,
                             slideOffset: Float
        ) {
            // An offset of exactly 0 is the collapsed position; the Handler posts onSettled 50 ms
            // later on the current thread's looper.
            if (slideOffset == 0.0f) {
                Handler().postDelayed({ onSettled() }, 50)
            }
        }

        private fun onSettled() {

        }


    }

    private fun bindClickListeners() {
        // The sheet stays open after this click; closing it is left to the listener.
        binding.cvWatchVideo.setOnClickListener { onRenewClicked(it) }
        binding.cvSubscription.setOnClickListener { openSubscriptionPlans(it) }
    }

    private fun onRenewClicked(it: View) {
        purchaseExpireListener.onRenewRequested()
    }

    private fun openSubscriptionPlans(it: View) {
        // Passes "isFor" = 1 to the plans screen, then dismisses so the sheet does not remain
        // behind it.
        startActivity(Intent(requireActivity(), PlanSubsciptionTimeTracker::class.java).putExtra("isFor", 1))
        dismiss()
    }

    private fun bindPlanDetails() {
        planAdapter = AdHelper(requireActivity())
        binding.txtAppName.text = preferences.getString("MoonInvoiceKey", "Moon Invoice")
        // The stored plan has the form "name,duration", so "Silver,Yearly" gives planName "Silver"
        // and planDuration "Yearly". A value without a comma makes planNameArr[1] throw
        // IndexOutOfBoundsException.
        val currentPlan = preferences.getString("defaultSelectPlan", "Silver,Yearly")!!
        val planNameArr = currentPlan.split(",").toTypedArray()
        val planName = planNameArr.first()
        var planDuration = planNameArr[1]
        val gson = Gson()
        // Round-trips the saved data through Gson, and the TypeToken keeps the nested generic type
        // so each element becomes a ProductListModel.
        val jsonString = gson.toJson(AppUtils.getSavedData("ProductLists"))
        val type = object : TypeToken<ArrayList<ArrayList<ProductListModel>>>() {}.type
        val productListArr = gson.fromJson<ArrayList<ArrayList<ProductListModel>>>(jsonString, type)!!
        // Searches all groups together for a case-insensitive match on title and duration, and
        // only falls back to the remote-config default when nothing matches.
        val selectedPlan = (productListArr.flatten().find { it.title.equals(planName, true) && it.durartion.equals(planDuration, ignoreCase = true) }) ?: findDefaultPlan(productListArr.flatten(), planDuration)
        // Swaps "monthly" and "yearly" for their localized labels from preferences; any other
        // duration is shown as stored.
        planDuration = if (planDuration.equals("monthly", true)) preferences.getString("MonthKey", "Month")!! else if (planDuration.equals("yearly", true)) preferences.getString("YearlyKey", "Yearly")!! else planDuration
        binding.tvSubscription.text = planName + " (" + preferences.getString("StartAtTitleKey", "Start at")!! + " " + selectedPlan.price + " / " + planDuration + ")"
        // The title is lowercased with its first letter raised, so "SILVER" priced "$4.99" yearly
        // reads "Silver (Start at $4.99 / Yearly)" with the default strings.
        binding.tvSubscription.text = (selectedPlan.title.lowercase().replaceFirstChar { it.uppercaseChar() }) + " (" + preferences.getString("StartAtTitleKey", "Start at")!! + " " + selectedPlan.price + " / " + planDuration + ")"

        binding.tvSubscriptionDescription.text = selectedPlan.desc + " " + preferences.getString("AndRemoveAdsKey", "and Remove Ads")!!
        // Each localized text falls back to its English default when its key is absent.
        binding.tvDescription.text = preferences.getString("WatchVideoSubKey", "Watch a video or Subscribe to Create %@")!!.replace("%@", moduleName)
        binding.tvWatchVideo.text = preferences.getString("WatchFullVideoKey", "Watch a Full Video")!!
        binding.tvWatchVideoDescription.text = getCreateThisTitle()

        Log.d("GetProductListFunction","currentPlan=$currentPlan")
        Log.d("GetProductListFunction","productList=$jsonString")
    }

    private fun getCreateThisTitle(): String {
        return preferences.getString("ToCreateThisKey", "To Create This %@")!!.replace("%@", moduleName)
    }

    private fun findDefaultPlan(productListArr: List<ProductListModel>, planDuration: String?): ProductListModel {
        val defaultListOrder = FirebaseRemoteConfig.getInstance().getString("android_default_plan")
        // Candidates must match the remote-config list_order and the current duration, compared
        // ignoring case.
        val defaultSelectedList = productListArr.filter { it.list_order.equals(defaultListOrder) && it.durartion.equals(planDuration, ignoreCase = true) }.toMutableList()
        for (plan in defaultSelectedList) {
            plan.price.replace("\$", "")
        }
        // Sorting ascending by numeric price puts the cheapest candidate at index 0.
        val comparator = compareBy<ProductListModel> { it.price.toDouble() }
        defaultSelectedList.sortWith(comparator)
        // If no plan matches both list_order and duration, the method throws NullPointerException,
        // and bindPlanDetails fails for that stored plan.
        return if (defaultSelectedList.isNotEmpty()) defaultSelectedList[0] else productListArr.filter { it.list_order.equals(defaultListOrder) && it.durartion.equals(planDuration, ignoreCase = true) }.firstOrNull()!!
    }
}
