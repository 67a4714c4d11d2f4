/*
 * Shows a RecyclerView of subscription plan rows, one row per ProductListData, each holding
 * ProductListModel variants that differ in user and business limits. bind fills two spinners with
 * the distinct user and business labels, fills the price, title and feature texts from localized
 * strings stored in SharedPreferences, and applies the theme colour and the card border. Choosing
 * an item in either spinner filters the row's variants, redraws the row through updateFromPlan,
 * moves the other spinner to match and reports the plan group to PlanListener. updateButtonState
 * labels and enables the action button by comparing the row with the active plan. selectedPlanId,
 * selectedIndex and lastSelectedIndex live on the adapter, so all holders share them, and a card
 * tap rebinds every row.
 */
package app.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PlanListRowBinding2
import app.detail.AppUtils
import com.evdedor.Models.ProductListData
import com.evdedor.Models.ProductListModel
import com.evdedor.timetracker.R
import java.util.Locale

/**
 * productList gives one row per element, showAllProductList is searched by updateButtonState for
 * an active android plan, and selectedPlanId is rewritten while rows bind and spinners change, so
 * its value depends on which row was bound or touched last.
 */
class PlanAdapter(
    val activity: Activity,
    private var productList: ArrayList<ProductListData>,
    val showAllProductList: ArrayList<ProductListModel>,
    private val purchasedPlanId: String,
    private var selectedPlanId: String,
    val listener: PlanListener
): RecyclerView.Adapter<PlanAdapter.ViewHolder>(){

    /**
     * Index of the card last tapped in card layout. -1 means no tap yet, and that value is what
     * lets bind apply the default-plan border. It is shared by all holders, so each rebind
     * compares its own row against it.
     */
    var selectedIndex = -1
    /**
     * Holds the previous tap so that tapping the card that is already selected does not trigger a
     * full rebind.
     */
    var lastSelectedIndex = -1
    /**
     * Set by updateFromPlan to the row's adapter position as a string, e.g. "2" after a spinner
     * change in the third row.
     */
    var selectedPlanKey = ""
    /**
     * Written when a row gets the default-plan border in bind, and by setSelectedPosition.
     */
    private var selectedPosition: Int = 0

    @SuppressLint("SetTextI18n", "MissingSuperCall")
    override fun onBindViewHolder(holder: ViewHolder,  position: Int) {
        // All binding is done in the holder. bind reads absoluteAdapterPosition rather than this
        // parameter, and the two agree during a normal bind.
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        // Each row is one plan group, so an empty list shows no rows and bind never runs.
        return productList.size
    }
    @SuppressLint("NotifyDataSetChanged", "InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToParent is false because RecyclerView attaches the row view itself.
        return ViewHolder(PlanListRowBinding2.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /* ------------------------------- ViewHolder ------------------------------- */

    inner class ViewHolder(val binding: PlanListRowBinding2) : RecyclerView.ViewHolder(binding.root){

        /**
         * Records the position passed to the latest bind call.
         */
        private var boundPosition: Int? = 0

        private val utils = AppUtils(activity)

        /**
         * Holds the translated labels (keys such as "UserKey", each with an English default), the
         * theme colour, the language code and the default plan. Every holder opens the same
         * preferences file.
         */
        val prefs: SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        
        @SuppressLint("RtlHardcoded", "ClickableViewAccessibility", "SetTextI18n")
        fun bind(position: Int) {

            // The lines below use absoluteAdapterPosition for all list access and do not use this
            // value.
            boundPosition = position

            // Gives the shared id a fallback when it is empty. Because it lives on the adapter,
            // the fallback carries over to rows bound later.
            if (selectedPlanId == ""){
                selectedPlanId = "time_tracker_trial_yearly"
            }

            var showProductList: ArrayList<ProductListModel>

            // The spinner lists and views are filled only when there is data. Each branch below
            // reads showProductList[0], so each row's variant list must hold at least one element.
            if (productList.size > 0){
                showProductList = productList[absoluteAdapterPosition].list

                // Labels are kept in first-seen order. The spinner listeners map a label back to
                // variants through its first space-separated token, so each label must start with
                // the raw limit value.
                val userList = ArrayList<String>()
                val companyList = ArrayList<String>()


                // With several variants the distinct labels are collected. Otherwise the single
                // variant's labels are added and both spinners are locked.
                if (showProductList.size > 1) {
                    (0 until showProductList.size).forEach { i ->

                        if (showProductList[i].limit.users == "1") {
                            userList.add(showProductList[i].limit.users + " " + prefs.getString("UserKey", "User")!!)
                        } else {
                            // Counts other than "1" get the plural label once. For example, users
                            // "3", "5", "3" give ["3 Users", "5 Users"].
                            if (!userList.contains(showProductList[i].limit.users + " " + prefs.getString("UsersKey", "Users")!!)) {
                                userList.add(showProductList[i].limit.users + " " + prefs.getString("UsersKey", "Users")!!)
                            }
                        }

                        // Removing "%@" from "%@ Business" leaves " Business", so company "2"
                        // becomes "2  Businesses" with a double space. split(" ")[0] still yields
                        // "2", which is what the spinner listeners compare against. A company of
                        // "N" shows the Unlimited label.
                        if (!companyList.contains(showProductList[i].limit.company + " " + prefs.getString("SingleBusinessSingleUserKey", "%@ Business")!!.replace("%@", ""))) {
                            if (showProductList[i].limit.company == "N") {
                                companyList.add(prefs.getString("UnlimitedTitleKey", "Unlimited")!!)
                            } else {
                                if (showProductList[i].limit.company == "1") {
                                    companyList.add(showProductList[i].limit.company + " " + prefs.getString("SingleBusinessSingleUserKey", "%@ Business")!!.replace("%@", ""))
                                } else {
                                    if (!companyList.contains(showProductList[i].limit.company + " " + prefs.getString("MultiBusinessSingleUserKey", "%@ Businesses")!!.replace("%@", ""))) {
                                        companyList.add(showProductList[i].limit.company + " " + prefs.getString("MultiBusinessSingleUserKey", "%@ Businesses")!!.replace("%@", ""))
                                    }
                                }
                            }
                        }
                    }

                    // With only one business option, the spinner is made to look and act like
                    // plain text: the arrow background is cleared, focus and clicks are turned
                    // off, and a touch listener that returns true consumes every touch.
                    if (companyList.size == 1) {
                        binding.spinBusiness.background.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        binding.spinBusiness.isFocusableInTouchMode = false
                        binding.spinBusiness.isClickable = false
                        binding.spinBusiness.setOnTouchListener { _, _ -> true }
                    }

                     if (userList.size == 1) {
                        binding.spinUser.background.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        binding.spinUser.isFocusableInTouchMode = false
                        binding.spinUser.isClickable = false
                        binding.spinUser.setOnTouchListener { _, _ -> true }
                    }

                    // In dark mode both backgrounds are tinted gray first and then cleared again
                    // for single-option spinners. The clear has to come after the tint, or locked
                    // spinners would show a gray arrow.
                    if (AppUtils.isDarkMode(activity)) {
                        binding.spinUser.isForceDarkAllowed = true
                        binding.spinBusiness.isForceDarkAllowed = true
                        binding.spinBusiness.background.setColorFilter(ContextCompat.getColor(activity, R.color.gray), PorterDuff.Mode.SRC_ATOP)
                        binding.spinUser.background.setColorFilter(ContextCompat.getColor(activity,R.color.gray), PorterDuff.Mode.SRC_ATOP)
                        if (companyList.size == 1) {
                            binding.spinBusiness.background.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        }
                        if (userList.size == 1) {
                            binding.spinUser.background.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                        }
                    }
                } else {
                    // A single variant gets the singular user label and one business label
                    // ("Unlimited" for "N").
                    if (!userList.contains(showProductList[0].limit.users + " " + prefs.getString("UserKey", "User")!!)) {
                        userList.add(showProductList[0].limit.users + " " + prefs.getString("UserKey", "User")!!)
                    }

                    if (showProductList[0].limit.company == "N") {
                        companyList.add(prefs.getString("UnlimitedTitleKey", "Unlimited")!!)
                    } else {
                        if (!companyList.contains(showProductList[0].limit.company + " " + prefs.getString("SingleBusinessSingleUserKey", "%@ Business")!!.replace("%@", ""))) {
                            companyList.add(showProductList[0].limit.company + " " + prefs.getString("SingleBusinessSingleUserKey", "%@ Business")!!.replace("%@", ""))
                        }
                    }
                    // With one variant there is nothing to choose, so both spinners are locked
                    // whatever their label counts.
                    binding.spinBusiness.background.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    binding.spinBusiness.isFocusableInTouchMode = false
                    binding.spinBusiness.isClickable = false
                    binding.spinBusiness.setOnTouchListener { _, _ -> true }

                    binding.spinUser.background.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    binding.spinUser.isFocusableInTouchMode = false
                    binding.spinUser.isClickable = false
                    binding.spinUser.setOnTouchListener { _, _ -> true }

                    if (userList.size == 1) {
                        binding.spinUser.setOnTouchListener { _, _ -> true }
                    }

                    if (companyList.size == 1) {
                        binding.spinBusiness.setOnTouchListener { _, _ -> true }
                    }
                }

                // Both spinners use the same row layout for the closed view and the drop-down. The
                // adapters wrap companyList and userList directly, and the selection listeners
                // below index into those lists.
                val adapterBusiness = ArrayAdapter(activity, R.layout.custom_spinner_plan_drop_down, companyList)
                adapterBusiness.setDropDownViewResource(R.layout.custom_spinner_plan_drop_down)
                binding.spinBusiness.adapter = adapterBusiness

                /** Set GroupNamed Adapet For User */

                val adapterUser = ArrayAdapter<String?>(activity, R.layout.custom_spinner_plan_drop_down, userList)
                adapterUser.setDropDownViewResource(R.layout.custom_spinner_plan_drop_down)
                binding.spinUser.adapter = adapterUser

                // The title is shown with its first letter upper case and the rest lower case in
                // the default locale, e.g. "SILVER" becomes "Silver". Any exception is printed and
                // the header shows "Error".
                try {
                    if (showProductList[0].title == "") {
                        binding.tvHeaderNew.text = "Error"
                    } else {
                        binding.tvHeaderNew.text = (showProductList[0].title.substring(0, 1)).uppercase() + showProductList[0].title.substring(1).lowercase(Locale.getDefault())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    binding.tvHeaderNew.text = "Error"
                }

                // Copies this row's plan group into the first variant's planGroupPos. In list
                // layout, updateFromPlan reads that field to decide whether to notify the
                // listener.
                productList[absoluteAdapterPosition].list[0].planGroupPos = showProductList[0].planGroup
                // Yearly variants show the monthly-effective price and others show the plain
                // price. The "$" is removed and "USD " added in front, so "$4.99" becomes "USD
                // 4.99", always followed by "/month".
                if (showProductList[0].durartion == "Yearly") {
                    binding.tvPrice.text = "USD " + showProductList[0].monthlyEffectivePrice.replace("$", "").trim().toString()
                } else {
                    binding.tvPrice.text = "USD " + showProductList[0].price.replace("$", "").trim().toString()
                }
                binding.tvTimeDuration.text = "/" + prefs.getString("MonthKey", "month")

                // A limit of "N" is shown as the Unlimited label, and any other value is shown as
                // is.
                binding.tvBusinesses.text = if (showProductList[0].limit.company == "N") prefs.getString("UnlimitedTitleKey", "Unlimited") else showProductList[0].limit.company
                // Removing "%@ " leaves just the noun, e.g. "Businesses".
                binding.tvBusinessTitle.text = prefs.getString("MultiBusinessSingleUserKey", "%@ Businesses")!!.replace("%@ ", "")
                binding.tvContactsTitle.text = prefs.getString("PeoplesKey", "Contacts")
                binding.tvUnlimitedInvoice.text = prefs.getString("UnlimitedInvoiceCreditNoteKey", "Unlimited Invoices & Credit Notes")
                // The feature labels that follow combine translated strings with English defaults.
                // Any "#" is removed from the expense label before use.
                binding.tvEverySeconds.text = prefs.getString("UnlimitedEstimateKey", "Unlimited Estimate") + ", " + prefs.getString("PurchasesKey", "PurchasesKey")
                binding.tvTimerFacility.text = prefs.getString("MultipleCurrenciesKey", "Multiple Currencies") + " & " + prefs.getString("PaymentsKey", "Payments")
                binding.tvNativeSupport.text = prefs.getString("ExpenseKey", "Expense")!!.replace("#", "") + " & " + prefs.getString("TimeTrackerKey", "Time Tracker")
                binding.tvOfflineSupport.text = prefs.getString("PaymentReminderKey", "Payment Reminder")
                binding.tvRecurring.text = prefs.getString("RecurringInvoicesTItleKey", "Recurring Invoices") + ", " + prefs.getString("ExpenseKey", "Expense")!!.replace("#", "")
                binding.tvInvoiceTracking.text = prefs.getString("InvoiceTrackingTitleKey", "Invoice Tracking")
                binding.tvEmailChat.text = prefs.getString("EmailKey", "Email") + ", " + prefs.getString("ChatKey", "Chat") + " & " + prefs.getString("PhoneSupportTitleKey", "Phone Support")
                binding.tvCloudSync.text = prefs.getString("CloudSyncKey", "Cloud Sync")+ " & " + prefs.getString("WorksOfflineTitleKey", "Works Offline Too")
                binding.tvOnePlan.text = prefs.getString("OnePlanAllPlarformKey", "One plan for All Platform apps")!!.replace("apps", "Apps")
                binding.tvContacts.text = if (showProductList[0].limit.contact == "N") prefs.getString("UnlimitedTitleKey", "Unlimited") else showProductList[0].limit.contact

                // Compares the first six characters of the product id with "silver". subSequence
                // throws when productId has fewer than six characters, so product ids must be at
                // least that long.
                if (showProductList[0].productId.subSequence(0,6) == "silver"){
                    binding.ivBestValue.visibility = View.VISIBLE
                    binding.ivBestValueText.visibility = View.VISIBLE
                    binding.ivBestValueText.text = prefs.getString("BestValueKey", "Best Value")

                    // Sets the badge text size from the stored language code. Codes that are not
                    // listed, including the default "en", get 15.
                    when (prefs.getString("selected_language", "en")) {
                        "fr", "it", "gu", "hi", "sv" -> {
                            binding.ivBestValueText.textSize = 12f
                        }
                        "es","nl","pt","de" -> {
                            binding.ivBestValueText.textSize = 13f
                        }
                        "ja" -> {
                            binding.ivBestValueText.textSize = 14f
                        }
                        else -> {
                            binding.ivBestValueText.textSize = 15f
                        }
                    }

                } else {
                    binding.ivBestValue.visibility = View.GONE
                }

                // On tablets the spinner row gets a full-width layout with a 25-pixel top margin,
                // because setMargins takes pixels.
                if (AppUtils.isTablet(activity)){
                    val btnParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    btnParams.setMargins(0, 25, 0, 0)
                    binding.llSpinnerMain.layoutParams = btnParams
                }

                //for update theme color
                if (prefs.getString("themeSelectedColor", "") == AppUtils.themeBlue){
                    if (showProductList[0].productId.subSequence(0,6) == "silver"){
                        binding.ivBestValue.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_best_value_blue))
                    }

                    binding.layoutChangePlan.background.setColorFilter(ContextCompat.getColor(activity,R.color.blue), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight1.setColorFilter(ContextCompat.getColor(activity,R.color.blue), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight2.setColorFilter(ContextCompat.getColor(activity,R.color.blue), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight3.setColorFilter(ContextCompat.getColor(activity,R.color.blue), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight4.setColorFilter(ContextCompat.getColor(activity,R.color.blue), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight5.setColorFilter(ContextCompat.getColor(activity,R.color.blue), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight6.setColorFilter(ContextCompat.getColor(activity,R.color.blue), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight7.setColorFilter(ContextCompat.getColor(activity,R.color.blue), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight8.setColorFilter(ContextCompat.getColor(activity,R.color.blue), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight9.setColorFilter(ContextCompat.getColor(activity,R.color.blue), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight10.setColorFilter(ContextCompat.getColor(activity,R.color.blue), PorterDuff.Mode.SRC_ATOP)
                }else{
                    binding.layoutChangePlan.background.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight1.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight2.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight3.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight4.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight5.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight6.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight7.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight8.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight9.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")), PorterDuff.Mode.SRC_ATOP)
                    binding.ivRight10.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")), PorterDuff.Mode.SRC_ATOP)
                }

                // The stored value "Plan,Duration", e.g. "Silver,Yearly", is split on the comma.
                // Index 1 needs a comma, so a stored value without one throws
                // ArrayIndexOutOfBoundsException.
                val defaultSelectPlan = prefs.getString("defaultSelectPlan", "Silver,Yearly")!!
                val defaultSelectPlanPeriod = defaultSelectPlan.split(",").toTypedArray()[0]
                val defaultSelectPlanDuration = defaultSelectPlan.split(",").toTypedArray()[1]

                // By this point selectedPlanId is non-empty, so it is replaced with this row's
                // first variant id. As an adapter field, it ends up holding the id from the row
                // bound last.
                if (selectedPlanId != ""){
                    selectedPlanId = productList[absoluteAdapterPosition].list[0].productId
                }

                // The first button state is computed from the whole variant list. Spinner changes
                // later recompute it from the variants that share a title.
                updateButtonState(showProductList, showProductList)

                // The first token of the chosen label ("3 Users" gives "3") selects the variants
                // with that user limit. The first match then redraws the row, moves the business
                // spinner to its company, refreshes the button and reports its plan group. When
                // the holder has no position (-1), the filter is skipped and the list is empty.
                binding.spinUser.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, l: Long) {
                        val user = parent.getItemAtPosition(pos).toString()
                        val limit = showProductList[pos]

                        val splitSpinnerStr = user.split(" ")

                        val updateProductListModels = if (splitSpinnerStr[0].isNotEmpty() && absoluteAdapterPosition != -1) {
                            productList[absoluteAdapterPosition].list.filter { it.limit.users == splitSpinnerStr[0] }
                        } else {
                            emptyList()
                        }

                        // Remembers the chosen user index on the row's data.
                        productList[absoluteAdapterPosition].selectedPos = pos

                        if (updateProductListModels.isNotEmpty()){
                            updateFromPlan(updateProductListModels)
                            val selectedCompany = updateProductListModels[0].limit.company.toString()

                            // Unlimited companies are matched by the full Unlimited label and
                            // others by the leading token, so company "2" selects "2  Businesses".
                            // setSelection calls the business listener when the index changes, and
                            // that listener can in turn move the user spinner.
                            if (selectedCompany == "N") {
                                val companyValue = prefs.getString("UnlimitedTitleKey", "Unlimited")!!
                                for (index in companyList.indices) {
                                    if (companyList[index] == companyValue) {
                                        binding.spinBusiness.setSelection(index)
                                    }
                                }
                            } else {
                                for (index in companyList.indices) {
                                    val splitCompany = companyList[index].split(" ")
                                    if (splitCompany[0].isNotEmpty()) {
                                        if (splitCompany[0] == selectedCompany) {
                                            binding.spinBusiness.setSelection(index)
                                        }
                                    }
                                }
                            }

                            // The button state is computed only from the variants whose title
                            // matches the chosen variant's title.
                            if (showProductList.size > 1){
                                updateButtonState(showProductList.filterTo(ArrayList<ProductListModel>()) { it.title == updateProductListModels[0].title }, showProductList.filterTo(ArrayList<ProductListModel>()) { it.title == updateProductListModels[0].title })
                            } else {
                                updateButtonState(showProductList, showProductList)
                            }
                            listener.onPlanGroupSelected(updateProductListModels[0].planGroup)
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

                // The Unlimited label selects variants with company "N", and any other label is
                // matched by its leading number. The first match redraws the row and moves the
                // user spinner to its user count. This path does not change selectedPos or the
                // button state.
                binding.spinBusiness.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, l: Long) {
                        val selectedCompanyString = parent.getItemAtPosition(pos).toString()
                        val splitSelectedSpinnerString = selectedCompanyString.split(" ")

                        val updateProductListModels = if (selectedCompanyString == prefs.getString("UnlimitedTitleKey", "Unlimited")!!) {
                            if ("N".isNotEmpty() && absoluteAdapterPosition != -1) {
                                productList[absoluteAdapterPosition].list.filter { it.limit.company == "N" }
                            } else {
                                emptyList()
                            }
                        } else {
                            if (splitSelectedSpinnerString[0].isNotEmpty() && absoluteAdapterPosition != -1) {
                                productList[absoluteAdapterPosition].list.filter { it.limit.company == splitSelectedSpinnerString[0] }
                            } else {
                                emptyList()
                            }
                        }

                        if (updateProductListModels.isNotEmpty()){
                            updateFromPlan(updateProductListModels)
                            val selectedSpinnerUser = updateProductListModels[0].limit.users.toString()

                            for (index in userList.indices) {
                                val splitUSer = userList[index].split(" ")
                                if (splitUSer[0].isNotEmpty()) {
                                    if (splitUSer[0] == selectedSpinnerUser) {
                                        binding.spinUser.setSelection(index)
                                    }
                                }
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

                // Clears any border a recycled holder kept from a row bound earlier, before this
                // row's border is decided.
                binding.mainLayout.setBackgroundResource(0) // Reset background

                // Only in card layout, a tap records the row. A full rebind then happens only when
                // the row changed, so the border moves. Tapping row 2 from -1 sets both indices to
                // 2 and rebinds, and tapping row 2 again does nothing.
                if (AppUtils.isPlanCardLayout(activity)){
                    binding.planListRowRelative.setOnClickListener{
                        selectedIndex = absoluteAdapterPosition
                        if (lastSelectedIndex != selectedIndex){
                            lastSelectedIndex = selectedIndex
                            notifyDataSetChanged()
                        }
                    }
                }

                // The tapped row gets the blue or the default border depending on the theme, and
                // every other row has its background cleared.
                if (prefs.getString("themeSelectedColor", "") == AppUtils.themeBlue){
                    if (AppUtils.isPlanCardLayout(activity)){
                        if (selectedIndex == absoluteAdapterPosition){
                            binding.mainLayout.background = ContextCompat.getDrawable(activity, R.drawable.card_borderblue)
                        }else{
                            binding.mainLayout.setBackgroundResource(0)
                        }
                    }
                }else{
                    if (AppUtils.isPlanCardLayout(activity)){
                        if (selectedIndex == absoluteAdapterPosition){
                            binding.mainLayout.background = ContextCompat.getDrawable(activity,R.drawable.card_border)
                        }else{
                            binding.mainLayout.setBackgroundResource(0)
                        }
                    }
                }

                // Until the first tap, any row whose formatted title equals the stored default
                // ("Silver") gets the border, reports plan group "3" and stores its position. This
                // runs on every rebind while selectedIndex stays -1.
                if (prefs.getString("themeSelectedColor", "") == AppUtils.themeBlue){
                    if (AppUtils.isPlanCardLayout(activity)){
                        if (selectedIndex == -1){
                            if (defaultSelectPlanPeriod == (showProductList[0].title.substring(0, 1)).uppercase() + showProductList[0].title.substring(1).lowercase(Locale.getDefault())){
                                binding.mainLayout.background = ContextCompat.getDrawable(activity, R.drawable.card_borderblue)
                                listener.onPlanGroupSelected("3")
                                selectedPosition = absoluteAdapterPosition
                            }
                        }
                    }
                }else{
                    if (AppUtils.isPlanCardLayout(activity)){
                        if (selectedIndex == -1){
                            if (defaultSelectPlanPeriod == (showProductList[0].title.substring(0, 1)).uppercase() + showProductList[0].title.substring(1).lowercase(Locale.getDefault())){
                                binding.mainLayout.background = ContextCompat.getDrawable(activity, R.drawable.card_border)
                                listener.onPlanGroupSelected("3")
                                selectedPosition = absoluteAdapterPosition
                            }
                        }
                    }
                }

                // Finds the last variant whose user limit equals the first token of the user
                // spinner's selected label, using variant 0 when none matches. That variant and
                // the button's current text go to onSpinnerPlanSelected. Clicks from a holder with
                // no position (-1) are ignored.
                binding.layoutChangePlan.setOnClickListener {
                    if (absoluteAdapterPosition > -1) {
                        var selectedPlan = 0
                        for (i in productList[absoluteAdapterPosition].list.indices) {
                            val strSelectedPlan = binding.spinUser.selectedItem.toString()
                            val strList = productList[absoluteAdapterPosition].list
                            val strSplit = strSelectedPlan.split(" ")
                            if (strSplit[0] == strList[i].limit.users) {
                                selectedPlan = i
                            }
                        }
                        listener.onSpinnerPlanSelected(absoluteAdapterPosition, productList[absoluteAdapterPosition].list[selectedPlan], binding.btnTryForFree.text.toString())
                    }
                }
            }
        }

        /**
         * Redraws the row from the first element of listPlan, so callers must pass a non-empty
         * list, as both spinner listeners do. It updates the price, title and limits, stores that
         * variant's id in the shared selectedPlanId, and then notifies the listener according to
         * the layout mode.
         */
        fun updateFromPlan(listPlan: List<ProductListModel>) {
            if (listPlan[0].durartion == "Yearly") {
                binding.tvPrice.text = "USD " + listPlan[0].monthlyEffectivePrice.toString().replace("$", "").trim().toString()
            } else {
                binding.tvPrice.text = "USD " + listPlan[0].price.toString().replace("$", "").trim().toString()
            }

            if (listPlan[0].title == "") {
                binding.tvHeaderNew.text = "Error"
            } else {
                binding.tvHeaderNew.text = (listPlan[0].title.substring(0, 1)).uppercase() + listPlan[0].title.substring(1).lowercase(Locale.getDefault())
            }

            selectedPlanKey = absoluteAdapterPosition.toString()
            binding.tvBusinesses.text = if (listPlan[0].limit.company == "N") prefs.getString("UnlimitedTitleKey", "Unlimited") else listPlan[0].limit.company
            binding.tvContacts.text = if (listPlan[0].limit.contact == "N") prefs.getString("UnlimitedTitleKey", "Unlimited") else listPlan[0].limit.contact
            selectedPlanId = listPlan[0].productId

            // In card layout only the tapped row reports its group. In list layout the group is
            // stored on the first variant and reporting goes through the position and package
            // checks below.
            if (AppUtils.isPlanCardLayout(activity)){
                if (selectedIndex == absoluteAdapterPosition){
                    listener.onPlanGroupSelected(listPlan[0].planGroup)
                }
            }else{
                productList[absoluteAdapterPosition].list[0].planGroupPos = listPlan[0].planGroup

                // For any package name other than the one given here, rows other than position 1
                // report unless the stored group is "2", and row 1 reports only for group "7" or
                // "2". For example, row 1 with group "5" and row 0 with group "2" both stay
                // silent. For that one package, every change is reported.
                if (AppUtils.appContext.packageName != "com.evdedor.posandroid"){
                    if ((absoluteAdapterPosition != 1) && productList[absoluteAdapterPosition].list[0].planGroupPos != "2"){
                        listener.onPlanGroupSelected(listPlan[0].planGroup)
                    }

                    if ((absoluteAdapterPosition == 1) && productList[absoluteAdapterPosition].list[0].planGroupPos == "7"){
                        listener.onPlanGroupSelected(listPlan[0].planGroup)
                    }

                    if ((absoluteAdapterPosition == 1) && productList[absoluteAdapterPosition].list[0].planGroupPos == "2"){
                        listener.onPlanGroupSelected(listPlan[0].planGroup)
                    }

                }else{
                    listener.onPlanGroupSelected(listPlan[0].planGroup)
                }
            }
        }

        /**
         * True only when productId equals the adapter's selectedPlanId and platform is "android",
         * ignoring case. A platform of "android_timetracker" does not match here.
         */
        fun ProductListModel.matchesCurrentPlan() =
            productId == selectedPlanId && planGroup == planGroup &&
                    platform.equals("android", true) &&
                    durartion == durartion

        /**
         * Each call in this file passes the same list for both arguments. The first element is
         * treated as the active plan, the ordered cases below return on the first match, and an
         * empty list leaves the button unchanged.
         */
        fun updateButtonState(
            showProductList: ArrayList<ProductListModel>,
            productData: ArrayList<ProductListModel>
        ) {
            // Helper function to set button state
            fun setButtonState(enabled: Boolean, text: String?) {
                // A disabled button is dimmed to 40% opacity, and the text is set whether the
                // button is enabled or not.
                binding.layoutChangePlan.alpha = if (enabled) 1.0f else 0.4f
                binding.layoutChangePlan.isEnabled = enabled
                binding.btnTryForFree.text = text
            }

            when {
                showProductList.isNotEmpty() -> {
                    val activePlan = showProductList[0]
                    val isAndroidActive = activePlan.platform.equals("android", true)
                        || activePlan.platform.equals("android_timetracker", true)
                    val isActive = activePlan.status.equals("active", true)

                    when {
                        // Current active android plan
                        isAndroidActive && isActive -> {
                            setButtonState(false, prefs.getString("CurrentPlanKey", "Current Plan"))
                            return
                        }

                        // Other platform active without matching plan
                        activePlan.otherPlatformStatus.equals("active", true) &&
                                !productData[0].matchesCurrentPlan() -> {
                            setButtonState(false, prefs.getString("CurrentPlanKey", "Current Plan"))
                            return
                        }

                        // android expired plan
                        (isAndroidActive && activePlan.status.equals("expired", true)) ||
                                (activePlan.otherPlatformStatus.equals("expired", true) &&
                                        productData[0].matchesCurrentPlan()) -> {
                            setButtonState(true, prefs.getString("RenewPlanKey", "Renew Now"))
                            return
                        }

                        // Handle other active android plans
                        activePlan.platform.equals("android", true) ||
                                activePlan.platform.equals("android_timetracker", true) -> {
                            if (showAllProductList.any {
                                    (it.status.equals("active", true) &&
                                            (it.platform.equals("android", true) ||
                                                    it.platform.equals("android_timetracker", true)) &&
                                            it.durartion.trim().toString() != "")
                                }) {
                                val activeAndroidPlans = showAllProductList.filter {
                                    it.status == "active" && (it.platform == "android" || it.platform == "android_timetracker")
                                }

                                // A higher list_order counts as a higher tier. An active order of
                                // 2 against a row order of 3 gives Upgrade, and 3 against 2 gives
                                // Downgrade.
                                val activeOrder = activeAndroidPlans[0].list_order.toInt()
                                val newOrder = productData[0].list_order.toInt()

                                when {
                                    activeOrder > newOrder -> setButtonState(true, prefs.getString("DowngradeKey", "Downgrade"))
                                    activeOrder < newOrder -> setButtonState(true, prefs.getString("UpgradeKey", "Upgrade"))
                                    else -> {
                                        // When the orders are equal, durations are ranked monthly
                                        // 0, yearly 1 and anything else 2. An active yearly plan
                                        // against a monthly row gives Downgrade. When the
                                        // durations are also equal, planGroup decides: a row group
                                        // of 4 against an active group of 3 gives Upgrade, and
                                        // equal groups give Continue.
                                        val durationMap = mapOf("monthly" to 0, "yearly" to 1)
                                        val activeDuration = durationMap[activeAndroidPlans[0].durartion.lowercase()] ?: 2
                                        val newDuration = durationMap[productData[0].durartion.lowercase()] ?: 2

                                        when {
                                            activeDuration > newDuration -> setButtonState(true, prefs.getString("DowngradeKey", "Downgrade"))
                                            activeDuration < newDuration -> setButtonState(true, prefs.getString("UpgradeKey", "Upgrade"))
                                            activeDuration == newDuration -> {
                                                when {
                                                    productData[0].planGroup.toInt() > activeAndroidPlans[0].planGroup.toInt() ->
                                                        setButtonState(true, prefs.getString("UpgradeKey", "Upgrade"))
                                                    productData[0].planGroup.toInt() < activeAndroidPlans[0].planGroup.toInt() ->
                                                        setButtonState(true, prefs.getString("DowngradeKey", "Downgrade"))
                                                    else ->
                                                        setButtonState(true, prefs.getString("ContinueKey", "Continue"))
                                                }
                                            }
                                            else -> setButtonState(true, prefs.getString("ContinueKey", "Continue"))
                                        }
                                    }
                                }
                                // Stops here, so the fallback cases below do not overwrite the
                                // tier comparison.
                                return
                            }
                        }
                    }


                    // Handle remaining cases
                    when {
                        // Fallback when no earlier case returned. An active plan on another
                        // platform that matches the selected plan gives an enabled Continue, an
                        // expired one that does not match gives a disabled Continue, and
                        // everything else gives an enabled Continue.
                        activePlan.otherPlatformStatus.equals("active", true) &&
                                productData[0].matchesCurrentPlan() -> {
                            setButtonState(true, prefs.getString("ContinueKey", "Continue"))
                        }

                        activePlan.otherPlatformStatus.equals("expired", true) &&
                                !productData[0].matchesCurrentPlan() -> {
                            setButtonState(false, prefs.getString("ContinueKey", "Continue"))
                        }

                        else -> {
                            setButtonState(true, prefs.getString("ContinueKey", "Continue"))
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives plan groups from spinner changes, from updateFromPlan and from the default
     * highlight ("3"). It also receives the change-plan click with the row position, the chosen
     * variant and the button's text passed as searchText.
     */
    interface PlanListener {
        fun onPlanGroupSelected(planGroup: String)

        fun onSpinnerPlanSelected(position: Int, planModel: ProductListModel, searchText: String)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setProductList(productList: ArrayList<ProductListData>) {
        this.productList = productList
        notifyDataSetChanged()
    }

    /**
     * Only stores the value and does not trigger a rebind.
     */
    fun setSelectedPosition(currentPos: Int) {
        this.selectedPosition = currentPos
    }
}
