/*
 * Builds and runs the collapsible navigation menu shown inside TabletActivity. On activity
 * creation it reads the navigation JSON and filters entries by application package, user plan,
 * access levels and feature flags. It sorts them into top-level headers plus three child lists
 * keyed "SalesKey", "PurchasesKey" and "ItemsTitleKey", and these headerList and childList feed a
 * TabletNavigationAdapter bound to an expandable list. Group and child clicks pass plan checks and
 * then reach loadSelectedModule, which either sends a numbered menu action to the activity or
 * records the selected key and asks the activity to load that module's data. The activity calls
 * back through a MenuToggleListener to switch the menu mode or to rebuild the lists.
 */
package app.template.settings

import android.app.Activity
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.adapter.TabletNavigationAdapter
import app.config.AppConstants2.EventType
import constants.AppConstants
import app.databinding.SlidingPanelMenuLayoutBinding
import app.detail.AppUtils
import com.evdedor.Activity.TabletActivity
import com.evdedor.Models.NavigationModel
import database.ActivityConstants
import database.DatabaseHelper2
import listener.OnItemClickListener
import org.json.JSONArray
import org.json.JSONObject

class NavigationFragment : Fragment() {
    /**
     * Created in setupExpandableList; setHighlightEnabled and loadNavigationModules test
     * isInitialized because they can run before that.
     */
    lateinit var tabletNavigationAdapter: TabletNavigationAdapter
    /**
     * Kept here so setupExpandableList can hand it to the adapter when setHighlightEnabled is
     * called before the adapter exists.
     */
    private var highlightEnabled = false
    /**
     * Lazy, so the lookup happens on first access and goes through requireBinding, which throws if
     * the view has not been created yet; the first result is kept afterwards.
     */
    private val appNameTextView: TextView by lazy { requireBinding.appNameTextPOS }
    private val posImageView: ImageView by lazy { requireBinding.imageViewPOS }
    /**
     * Top-level rows, rebuilt on each loadNavigationModules call; its indices are the group
     * positions that the click listeners read.
     */
    lateinit var headerList: ArrayList<NavigationModel>
    /**
     * Maps a group's title_key to its child rows; entries are only ever added under the three
     * child-group keys, and only when that list is non-empty.
     */
    lateinit var childList: HashMap<String, List<NavigationModel>>
    /**
     * Key of the highlighted module, given to the adapter when it is built and replaced by
     * loadSelectedModule for ordinary modules.
     */
    var selectedKey = "DashBoardKey"
    lateinit var preferences: SharedPreferences
    lateinit var hamburgerImage: ImageView
    /**
     * Assigned in onCreateView; the private setter keeps writes inside this fragment.
     */
    var binding: SlidingPanelMenuLayoutBinding? = null
        private set
    private val whiteViewSlider: View by lazy { requireBinding.whiteViewSlider }
    /**
     * The !! throws a NullPointerException if this is read before onCreateView has assigned
     * binding.
     */
    val requireBinding: SlidingPanelMenuLayoutBinding
        get() = binding!!

    /**
     * Builds the adapter from headerList and childList and wires the click handlers, so
     * loadNavigationModules must have run first or the lateinit lists throw.
     */
    private fun setupExpandableList() {

        // When the saved theme equals AppUtils.defaultThemeColor the selection colour is the blue
        // resource, otherwise AppUtils.getColorWithAlpha(255); updateToolbarIcon picks the menu
        // icon from the same preference.
        val selectedColor = if (preferences.getString(
                "themeSelectedColor",
                ""
            ) == AppUtils.defaultThemeColor
        ) {
            ContextCompat.getColor(
                requireActivity(),
                com.evdedor.timetracker.R.color.blue
            )
        } else {
            AppUtils.getColorWithAlpha(255)
        }

        val drawable = AppCompatResources.getDrawable(
            requireActivity(),
            com.evdedor.timetracker.R.drawable.sliding_panel_selection
        )
        drawable!!.colorFilter = PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY)
        // The adapter's own item clicks go through loadSelectedModule with the header's title_key
        // at that position, the same path that group clicks use.
        tabletNavigationAdapter =
            TabletNavigationAdapter(requireActivity(), headerList, childList, false, selectedKey, selectedColor, highlightEnabled,
                object : OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        loadSelectedModule(headerList[position].title_key)
                    }
                })

        val drawerList = requireBinding.drawerList
        drawerList.setAdapter(tabletNavigationAdapter)
        // Returning true consumes the click so the list does not toggle the group; returning false
        // lets the default expand or collapse run after this handler.
        drawerList.setOnGroupClickListener { _, v, groupPosition, _ ->

            if (headerList[groupPosition].title_key == "GetHelpKey") {
                // The help group is consumed here: it neither expands nor loads a module.
                return@setOnGroupClickListener true
            } else {
                if (headerList[groupPosition].title_key == "SalesKey" &&
                    headerList[groupPosition].title_key == "PurchasesKey" &&
                    headerList[groupPosition].title_key == "ItemsTitleKey"
                ) {

                    val imageView = v.findViewById<ImageView>(com.evdedor.timetracker.R.id.imgArrow)
                    imageView.visibility = View.GONE
                } else {
                    // Which view shows the arrow depends on the adapter's menu mode: imgArrow in
                    // full mode, imgSlidingMenuAdapter otherwise.
                    val imageView = v.findViewById<ImageView>(
                        if (tabletNavigationAdapter.isFullMenu()) {
                            com.evdedor.timetracker.R.id.imgArrow
                        } else com.evdedor.timetracker.R.id.imgSlidingMenuAdapter
                    )

                    // isGroupExpanded still reports the state from before this click, so a group
                    // about to collapse gets the down arrow and one about to expand gets the up
                    // arrow.
                    if (drawerList.isGroupExpanded(groupPosition)) {
                        imageView.setImageResource(com.evdedor.timetracker.R.drawable.ic_menu_down_arrow)
                    } else {
                        imageView.setImageResource(com.evdedor.timetracker.R.drawable.ic_menu_up_arrow)
                    }
                }

                // The three child-holding groups and CommunicateTitleKey only expand or collapse;
                // every other group loads its module directly.
                if (headerList[groupPosition].title_key != "SalesKey" &&
                    headerList[groupPosition].title_key != "PurchasesKey" &&
                    headerList[groupPosition].title_key != "ItemsTitleKey" &&
                    headerList[groupPosition].title_key != "CommunicateTitleKey"
                ) {
                    // Users whose ownerPlan is not 1 get the subscription alert for these four
                    // modules instead of navigation, while their other modules still load.
                    if (AppConstants.currentUser.ownerPlan != 1 &&
                        (headerList[groupPosition].title_key == "TimeLogsKey" ||
                                headerList[groupPosition].title_key == "ProjectsKey" ||
                                headerList[groupPosition].title_key == "ReportsTitleKey" ||
                                headerList[groupPosition].title_key == "CompaniesKey")
                    ) {
                        showNoSubscriptionAlert()
                    } else {
                        loadSelectedModule(headerList[groupPosition].title_key)
                    }
                }
                return@setOnGroupClickListener false
            }

        }

        // The child row is found through the parent's title_key in childList. For example, the
        // group "SalesKey" with childPosition 2 gives the third entry of the sales list. Only
        // users with ownerPlan 1 load it; any other plan sees the alert.
        drawerList.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            if (AppConstants.currentUser.ownerPlan == 1) {
                loadSelectedModule(childList[headerList[groupPosition].title_key]!![childPosition].title_key)
            } else {
                showNoSubscriptionAlert()
            }
            // Returning false leaves the click unconsumed, so the list's default child handling
            // still runs.
            return@setOnChildClickListener false
        }
    }

    /**
     * Refreshes the activity header, then picks the black menu icon for the default theme and the
     * hamburger drawable for any other theme; the host must be a TabletActivity or the cast throws
     * ClassCastException.
     */
    private fun updateToolbarIcon() {
        (requireActivity() as TabletActivity).updateHeaderTheme()

        // Update hamburger icon based on selected theme
        if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
            (requireActivity() as TabletActivity).setMenuIcon(com.evdedor.timetracker.R.drawable.ic_menu_black)
        } else {
            (requireActivity() as TabletActivity).setMenuIcon(com.evdedor.timetracker.R.drawable.ic_hamburger)
        }
    }

    /**
     * Decides whether a module key may appear in the menu. Only ownerPlan 1 users are filtered:
     * for them most keys need an access level other than noAccess and an enabled feature number,
     * and some also depend on the package name. Any other plan, and any key not listed, yields
     * true. For example, InvoicesKey with invoice equal to noAccess gives false even when feature
     * 1 is enabled.
     */
    fun isModuleVisible(titleKey: String): Boolean {
        return if (AppConstants.currentUser.ownerPlan == 1) {
            when (titleKey) {
                "InvoicesKey" -> {
                    if (AppConstants.currentUser.invoice == ActivityConstants.ActivityTypeCodes.noAccess() || !AppUtils.isFeatureEnabled(1)
                    ) false else true
                }

                "CreditNotesKey" -> {
                    if (AppConstants.currentUser.creditNote == ActivityConstants.ActivityTypeCodes.noAccess() || !AppUtils.isFeatureEnabled(4)
                    ) false else true
                }

                "ExpensesKey" -> {
                    if (AppConstants.currentUser.expense == ActivityConstants.ActivityTypeCodes.noAccess() || !AppUtils.isFeatureEnabled(
                            11
                        )
                    ) false else true
                }

                "ProformaInvoicesKey" -> {
                    if (AppConstants.currentUser.proforma == ActivityConstants.ActivityTypeCodes.noAccess()
                        || !AppUtils.isFeatureEnabled(13)
                    ) false else true
                }

                "DCsTitleKey" -> {
                    // Apart from the access level and feature 16, this key is also hidden under
                    // one specific package name, as time logs, projects and estimates are below.
                    if (AppConstants.currentUser.deliverychallan == ActivityConstants.ActivityTypeCodes.noAccess()
                        || !AppUtils.isFeatureEnabled(16)
                        || requireActivity().packageName == "com.evdedor.posandroid"
                    ) false else true
                }

                "SalesReceiptsKey" -> {
                    if (AppConstants.currentUser.sales == ActivityConstants.ActivityTypeCodes.noAccess()
                        || !AppUtils.isFeatureEnabled(14)
                    ) false else true
                }

                "BillsTitleKey" -> {
                    if (AppConstants.currentUser.bill == ActivityConstants.ActivityTypeCodes.noAccess() ||
                        !AppUtils.isFeatureEnabled(17)) false else true
                }

                "TimeLogsKey" -> {
                    if (AppConstants.currentUser.timeLog == ActivityConstants.ActivityTypeCodes.noAccess() ||
                        requireActivity().packageName == "com.evdedor.posandroid" ||
                        !AppUtils.isFeatureEnabled(6)) false else true
                }

                "ProjectsKey" -> {
                    if (requireActivity().packageName == "com.evdedor.posandroid" ||
                        AppConstants.currentUser.project_task == ActivityConstants.ActivityTypeCodes.noAccess() ||
                        !AppUtils.isFeatureEnabled(27)) false else true
                }

                "ReportsTitleKey" -> {
                    // Reports compare against the separate noReportAccess code instead of noAccess
                    // and are hidden under a different package name, as products are.
                    if (requireActivity().packageName == "com.evdedor.timetracker" ||
                        AppConstants.currentUser.reports == ActivityConstants.ActivityTypeCodes.noReportAccess()
                    ) false else true
                }

                "VendorsKey", "CustomersKey", "PeoplesKey" -> {
                    // These three keys share the single contact access level.
                    if (AppConstants.currentUser.contact == ActivityConstants.ActivityTypeCodes.noAccess()) false else true
                }

                "TeamKey" -> {
                    // Reads the team module flag from the local database on every call, opening
                    // and closing a DatabaseHelper2 around the lookup. The module shows only when
                    // the value is 1 and the current user is the owner, meaning ownerID equals
                    // userID.
                    val myDb = DatabaseHelper2(requireActivity())
                    myDb.openDatabase()
                    val isModuleAllow = myDb.getModuleValue(
                        0,
                        2,
                        "module_team"
                    ) == 1
                    myDb.close()
                    if (!isModuleAllow || AppConstants.currentUser.ownerID != AppConstants.currentUser.userID
                    ) false else true
                }

                "ProductsKey" -> {
                    if (requireActivity().packageName == "com.evdedor.timetracker" ||
                        (AppConstants.currentUser.product == ActivityConstants.ActivityTypeCodes.noAccess())
                    ) false else true
                }

                "EstimatesKey" -> {
                    if (AppConstants.currentUser.estimate == ActivityConstants.ActivityTypeCodes.noAccess()
                        || !AppUtils.isFeatureEnabled(2) || requireActivity().packageName == "com.evdedor.posandroid"
                    ) false else true
                }

                "PurchaseKey" -> {
                    if (AppConstants.currentUser.po == ActivityConstants.ActivityTypeCodes.noAccess() ||
                        !AppUtils.isFeatureEnabled(3)
                    ) false else true
                }

                "DebitNotesTitleKey" -> {
                    // Debit notes reuse the bill access level but check feature 18 instead of 17.
                    if (AppConstants.currentUser.bill == ActivityConstants.ActivityTypeCodes.noAccess() ||
                        !AppUtils.isFeatureEnabled(18)
                    ) false else true
                }

                else -> {
                    true
                }
            }
        } else {
            true
        }
    }

    /**
     * Does nothing while AppConstants.isBusy is set or the fragment is detached. Action keys such
     * as trial, share, support, rating, team and back are sent to the activity; any other key
     * becomes the new selection.
     */
    fun loadSelectedModule(titleKey: String) {
        Log.d(":::::::::::::::::::", "loadSelectedModules: ${AppConstants.isBusy}")
        // The activity and isAdded checks protect the requireActivity calls below, which throw on
        // a detached fragment.
        if (!AppConstants.isBusy && activity != null && isAdded) {
            if (titleKey == "Try&DaysFreeKey" || titleKey == "ShareThisAppKey" || titleKey == "ContactSupportKey" ||
                titleKey == "RateUsKey"
                || titleKey == "VersionKey" || titleKey == "BackToPOSKey" || titleKey == "TeamKey"
            ) {
                // Each action key maps to a fixed handleMenuAction code on TabletActivity; if the
                // host is some other activity, nothing happens.
                when (titleKey) {
                    "RateUsKey" -> {
                        if (requireActivity() is TabletActivity) {
                            (requireActivity() as TabletActivity).handleMenuAction(3)
                        }
                    }

                    "ShareThisAppKey" -> {
                        if (requireActivity() is TabletActivity) {
                            (requireActivity() as TabletActivity).handleMenuAction(1)
                        }
                    }

                    "ContactSupportKey" -> {
                        if (requireActivity() is TabletActivity) {
                            (requireActivity() as TabletActivity).handleMenuAction(2)
                        }
                    }

                    "Try&DaysFreeKey" -> {
                        if (requireActivity() is TabletActivity) {
                            (requireActivity() as TabletActivity).handleMenuAction(0)
                        }
                    }
                    "TeamKey" -> {
                        if (requireActivity() is TabletActivity) {
                            (requireActivity() as TabletActivity).handleMenuAction(4)
                        }
                    }
                    "BackToPOSKey" -> {
                        // Finishing with RESULT_OK reports success to the caller when
                        // TabletActivity was started for a result.
                        if (requireActivity() is TabletActivity) {
                            (requireActivity() as TabletActivity).setResult(Activity.RESULT_OK)
                            (requireActivity() as TabletActivity).finish()
                        }
                    }
                }
            } else {
                // The highlight updates at once and the data load follows 200 ms later on the main
                // thread. The lambda reads selectedKey when it runs, so a second selection inside
                // that window loads only the later key. The as? cast turns the call into a no-op
                // if the fragment has detached by then.
                selectedKey = titleKey
                tabletNavigationAdapter.setSelectedKey(selectedKey)
                Handler(Looper.getMainLooper()).postDelayed({
                    (activity as? TabletActivity)?.getDataList(selectedKey)
                }, 200)
            }
        }
    }

    /**
     * Shows a one-button dialog whose title, message and button text come from localized
     * preference strings with English defaults; the button only cancels it.
     */
    fun showNoSubscriptionAlert() {
        AppUtils(requireActivity()).showAlertDialog(
            requireActivity(),
            preferences.getString("AlertKey", "Alert"),
            preferences.getString(
                "AllFeaturesUnlimitedGoldKey",
                "No active subscription plan found, contact to company owner"
            ),
            preferences.getString("OkeyKey", "OK"),
            "no",
            false,
            false,
            "no",
            { dialog, _ ->
                dialog.cancel()
            },
            null,
            null,
            false
        )

        // Logs an event named from EventType.messageTemplate with its "<type>" placeholder
        // replaced by "user".
        AppUtils.logEvent(
            requireActivity(),
            EventType.messageTemplate.replace("<type>", "user")
        )

    }
    /**
     * May be called before onActivityCreated; the flag is stored either way and reaches the
     * adapter through setHelpEnable only once the adapter exists.
     */
    fun setHighlightEnabled(enabled: Boolean) {
        highlightEnabled = enabled

        // If the adapter is not ready yet, just store the flag.
        if (!::tabletNavigationAdapter.isInitialized) return

        tabletNavigationAdapter.setHelpEnable(highlightEnabled)

    }

    /**
     * Rebuilds the menu from AppUtils.getNavigationJson. Each entry must pass isModuleVisible and
     * match the package's flavor key. It then becomes a NavigationModel labelled from preferences
     * under its title_key, with en_name as the fallback. Entries with isGroup 1 become headers and
     * the rest are filed by hasChild; child groups that end up empty lose their header.
     */
    private fun loadNavigationModules() {
        if (activity != null) {

            // Fresh collections, so a rebuild from onMenuReset replaces the earlier results
            // instead of appending; an existing adapter receives the new references through
            // updateData.
            headerList = ArrayList()
            childList = HashMap()

            val salesList = ArrayList<NavigationModel>()
            val purchaseList = ArrayList<NavigationModel>()
            val itemsList = ArrayList<NavigationModel>()

            val jsonModule = JSONArray(AppUtils.getNavigationJson())

            // Picks "2" or "3" for two specific package names and "1" for any other package.
            val filterKey = if (requireActivity().packageName == "com.evdedor.posandroid")
                "2" else if (requireActivity().packageName == "com.evdedor.timetracker") "3"
            else "1"

            for (i in 0 until jsonModule.length()) {
                val jsonObject = jsonModule.getJSONObject(i)
                val moduleKey = jsonObject.getString("title_key")

                if (!isModuleVisible(moduleKey)) continue

                val flavor = jsonObject.getString("flavor")
                // This is a substring test: an entry with flavor "13" is kept when filterKey is
                // "1" or "3" but skipped under "2".
                if (!flavor.contains(filterKey)) continue

                val menuItem: NavigationModel = when {
                    // InvoicesKey under one specific package keeps its label and key but uses the
                    // icon name "ic_order_menu" instead of the JSON image_name.
                    jsonObject.getString("title_key") == "InvoicesKey" && requireActivity().packageName.equals("com.evdedor.posandroid", true) -> {
                        NavigationModel(
                            preferences.getString(
                                jsonObject.getString("title_key"),
                                jsonObject.getString("en_name")
                            )!!,
                            jsonObject.getString("title_key"),
                            "ic_order_menu",
                            jsonObject.getInt("isGroup"),
                            false,
                            jsonObject.getInt("hasChild"),
                            jsonObject.getBoolean("drop_down"),
                            0,
                            false
                        )
                    }

                    else -> {
                        NavigationModel(
                            preferences.getString(
                                jsonObject.getString("title_key"),
                                jsonObject.getString("en_name")
                            )!!,
                            jsonObject.getString("title_key"),
                            jsonObject.getString("image_name"),
                            jsonObject.getInt("isGroup"),
                            false,
                            jsonObject.getInt("hasChild"),
                            jsonObject.getBoolean("drop_down"),
                            0,
                            false
                        )
                    }
                }

                when {
                    jsonObject.getInt("isGroup") == 1 -> {

                        // Branch order matters: the owner's TeamKey is caught here, before the
                        // later TeamKey branch drops it.
                        if (jsonObject.getString("title_key") == "TeamKey" &&
                            AppConstants.currentUser.ownerID == AppConstants.currentUser.userID
                        ) {
                            headerList.add(menuItem)
                        } else if (jsonObject.getString("en_name") == "Gold Plus Yearly") {
                            // This plan entry, matched by its en_name, shows the stored plan_title
                            // when one exists; otherwise its label is built from the promotional
                            // text below.
                            if (!preferences.getString(
                                    "plan_title",
                                    ""
                                ).equals("", true)
                            ) menuItem.moduleName = preferences.getString("plan_title", "")!!
                            else {
                                // The stored value, or the default, is a JSON object keyed by
                                // language code. Parsing picks the string for selected_language;
                                // on a parse failure or a missing key, promotionalTitle stays the
                                // raw stored text.
                                var promotionalTitle =
                                    preferences.getString(
                                        "PromotionalText",
                                        "{\"en\": \"Start your 7 days free trial\",\"fr\": \"Commencez votre essai gratuit 7 jours\",\"de\": \"Starten Sie Ihre 7 Tage kostenlose Testversion\", \"it\": \"Inizia la tua prova gratuita di 7 giorni\",\"es\": \"Comience su prueba gratuita de 7 d\u00edas\"}"
                                    )
                                try {
                                    promotionalTitle = JSONObject(promotionalTitle.toString()).getString(
                                        preferences.getString(
                                            "selected_language",
                                            "en"
                                        ).toString()
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // The day count is taken from the chosen text; count!! throws if
                                // getDaysFromText returns null.
                                val count = AppUtils.getDaysFromText(promotionalTitle)
                                val promotionalWord =
                                    preferences.getString("Try&DaysFreeKey", "Try for 7 Days Free")!!
                                // Each single digit in the localized label is replaced by count,
                                // so "Try for 7 Days Free" with count "14" becomes "Try for 14
                                // Days Free".
                                val regex1: Regex = Regex("[0-9]")
                                val replacedText: String = regex1.replace(promotionalWord, count!!)

                                menuItem.moduleName = replacedText
                            }
                            headerList.add(menuItem)
                        } else if (jsonObject.getString("title_key") == "TeamKey") {
                            // Team is only listed for the account owner
                        } else if (jsonObject.getString("title_key") == "CommunicateTitleKey") {
                            // Hide communicate if needed
                            if (!AppUtils.shouldHideCommunicate(requireActivity())) headerList.add(menuItem)
                        } else {
                            headerList.add(menuItem)
                        }
                    }

                    // Entries that are not groups are filed by hasChild: 1 goes under sales, 2
                    // under purchases and any other value under items.
                    jsonObject.getInt("hasChild") == 1 -> {
                        val key = jsonObject.getString("title_key")
                        if (isModuleVisible(key)) {
                            salesList.add(menuItem)
                        }
                    }

                    jsonObject.getInt("hasChild") == 2 -> {
                        val key = jsonObject.getString("title_key")
                        if (isModuleVisible(key)) {
                            purchaseList.add(menuItem)
                        }
                    }

                    else -> {
                        val key = jsonObject.getString("title_key")
                        if (isModuleVisible(key)) {
                            itemsList.add(menuItem)
                        }
                    }
                }
            }

            // --- handle children lists & adjust group visibility ---
            if (salesList.size > 0) {
                // if no purchase list then show divider at last sales child
                if (purchaseList.isEmpty()) salesList[salesList.size - 1].isDividerShow = true
                // Only non-empty lists are stored, so childList has no key for a group whose
                // header is removed.
                childList.put("SalesKey", salesList)
            } else {
                // remove the group if empty
                if (headerList.isNotEmpty()) {
                    // Only the first match is removed and the loop breaks at once, which keeps the
                    // for-each iterator from throwing ConcurrentModificationException. Removing
                    // the header shifts later group positions down by one.
                    for (item in headerList) {
                        if (item.title_key == "SalesKey") {
                            headerList.remove(item)
                            break
                        }
                    }
                }
            }

            if (purchaseList.size > 0) {
                // Same rule as for sales: the last purchases child gets a divider only when no
                // items list follows it.
                if (itemsList.isEmpty()) purchaseList[purchaseList.size - 1].isDividerShow = true
                childList.put("PurchasesKey", purchaseList)
            } else {
                if (headerList.isNotEmpty()) {
                    for (item in headerList) {
                        if (item.title_key == "PurchasesKey") {
                            headerList.remove(item)
                            break
                        }
                    }
                }
            }

            if (itemsList.size > 0) {
                // The items list comes last, so its final child gets the divider whenever the list
                // is non-empty.
                itemsList[itemsList.size - 1].isDividerShow = true
                childList.put("ItemsTitleKey", itemsList)
            } else {
                if (headerList.isNotEmpty()) {
                    for (item in headerList) {
                        if (item.title_key == "ItemsTitleKey") {
                            headerList.remove(item)
                            break
                        }
                    }
                }
            }
        }
        // On the first call from onActivityCreated the adapter does not exist yet, and
        // setupExpandableList builds it from these lists; later calls from onMenuReset push the
        // rebuilt lists into the existing adapter.
        if (::tabletNavigationAdapter.isInitialized) {
            tabletNavigationAdapter.updateData(headerList, childList)
        }
    }

    /**
     * Order matters: loadNavigationModules needs preferences, setupExpandableList needs its lists,
     * and the menu listener uses the adapter that setup creates. The listener passes menu mode
     * changes to the adapter and rebuilds the lists on reset.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        preferences = requireActivity().getSharedPreferences("MI_Pref", 0)
        loadNavigationModules()
        setupExpandableList()
        (requireActivity() as TabletActivity).setMenuListener(object : TabletActivity.MenuToggleListener {
            override fun onMenuStateChanged(isFullMenu: Boolean) {
                tabletNavigationAdapter.setFullMenu(isFullMenu)
            }

            override fun onMenuReset() {
                loadNavigationModules()
            }
        })
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding must be stored before anything reads requireBinding or the lazy view
        // properties.
        binding = SlidingPanelMenuLayoutBinding.inflate(inflater, container, false)
        return requireBinding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loaded here as well because onViewCreated runs before onActivityCreated, and
        // updateToolbarIcon below reads preferences.
        preferences = requireActivity().getSharedPreferences("MI_Pref", 0)
        hamburgerImage = requireBinding.imgHamburger
        updateToolbarIcon()
        // Each tap re-applies the theme's menu icon and then asks the activity to toggle the
        // sliding mode.
        requireBinding.imgHamburger.setOnClickListener {
            updateToolbarIcon()
            (requireActivity() as TabletActivity).toggleSlidingMode()
        }
    }
}
