/*
 * Shows one company's taxes, lets the user archive, restore or delete selected taxes, and offers
 * recommended taxes for the company's country that can be added with one tap. onCreate inflates
 * the view and calls init, which loads companies and recommended taxes, builds the status and sort
 * filter bar, and then calls refreshTaxList. refreshTaxList is the central step: it reloads taxes
 * from the database, rebuilds the list adapter, updates the footer count and resets search. Edit
 * and Done toggle selectionMode, and updateActionMenu then switches the menu items, the footer
 * checkbox and the floating button between add and delete. Each TaxItem's defaultFlag acts as its
 * selection mark for counting, select-all and deleteTaxes. Editors open with request code 11,
 * results with codes 1338 and 1339 change the status and sort filters, and three broadcast
 * receivers, registered only between onResume and onPause, trigger reloads or permission changes.
 */
package com.evdedor.Taxes

import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.evdedor.Models.CountryWiseSettings.CountryWiseSettingsModel
import com.evdedor.Models.CountryWiseSettings.Taxe
import com.evdedor.Models.KeyValueData
import com.evdedor.Settings.CompanyActivity
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

import app.adapter.FilterAdapter
import app.adapter.TaxDetailAdapter

import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.detail.TaxItem
import app.detail.TaxLoader

import androidx.appcompat.content.res.AppCompatResources as ContextColors

import app.menus.InvoiceActionListener
import app.menus.PopupMenus

import java.util.Calendar
import java.util.Locale
import java.util.UUID

import app.sidemenu.SortFilterSheet
import app.sidemenu.StatusFilterDialog

import dashboard.ActivityResultHelper

import app.databinding.ActivityNewTaxListBinding

import constants.AppConstants
import database.DatabaseHelper
import database.ActivityConstants as DbConstants

/**
 * Implements View.OnClickListener for the floating button and InvoiceActionListener so that the
 * add popup's choices arrive in onNewTax and onNewTaxGroup.
 */
class NewTaxListActivity : StatusBarActivity(), View.OnClickListener, InvoiceActionListener {

    /**
     * Inflated in onCreate before init runs; every view access goes through it, so nothing that
     * touches binding may run before setContentView.
     */
    lateinit var binding: ActivityNewTaxListBinding
    /**
     * Created in setupFilterBar; refreshTaxList calls setFilterList on it, so setupFilterBar must
     * run before the first refreshTaxList, and init keeps that order.
     */
    lateinit var filterAdapter: FilterAdapter

    /**
     * Set to "IN" only by the India branches of loadRecommendedTaxes; while it holds "IN", each
     * recommended JSON object is read key by key instead of as a single tax. That method never
     * clears it back to empty.
     */
    private var countryCode: String = ""

    /**
     * Elapsed-realtime stamp of the last accepted filter-chip click; onClearClicked drops clicks
     * that come less than 1000 ms after it.
     */
    var lastClickTime: Long = 0

    /**
     * Created in onCreate before init; openTaxForm launches editors through it with request code
     * 11 and a callback into onTaxSaved, and while it is null no editor opens.
     */
    private var activityLauncher: ActivityResultHelper? = null

    private var themeColor = 0
    private var colorInput = 0
    private var colorDarkGrey = 0
    /**
     * Kept from onCreateOptionsMenu so that updateActionMenu can toggle items later; while it is
     * null, updateActionMenu does nothing.
     */
    private var menu: Menu? = null
    /**
     * Replaced by a new instance on each refreshTaxList that finds taxes; when a reload comes back
     * empty, the previous instance stays in place.
     */
    var taxAdapter: TaxDetailAdapter? = null
    /**
     * Filled by loadCompanies; only index 0 is read, for the currency symbol and for the country
     * that selects recommended taxes.
     */
    private var companies = arrayListOf<CompanyInfo>()
    /**
     * Taxes of the current company and status, replaced on each refreshTaxList; an item's
     * defaultFlag marks it as selected in selection mode.
     */
    var taxList = arrayListOf<TaxItem>()
    /**
     * Rebuilt by loadRecommendedTaxes; refreshTaxList reads its size to decide whether the
     * empty-list message shows.
     */
    var recommendedTaxes = arrayListOf<TaxItem>()
    /**
     * Cleared at each group recommendation, so it holds only the members of the most recently
     * parsed group.
     */
    private var groupTaxes = arrayListOf<TaxItem>()
    /**
     * Assigned in loadRecommendedTaxes from AppUtils.loadCountryWiseSettings before any country
     * lookup.
     */
    lateinit var countryWiseSettingsModel: CountryWiseSettingsModel
    private var recommendedAdapter: TaxDetailAdapter? = null

    /**
     * Current status. Only the exact text "Archive" makes refreshTaxList load archived taxes and
     * makes the restore action show instead of the archive action.
     */
    var statusFilter = ""

    private var searchKeyword = ""

    /**
     * Sort-by key; setupFilterBar maps it to a label, and a 1339 result overwrites it.
     */
    var defaultName = ""
    private var statusLabel: String = ""
    private var sortByLabel: String = ""
    /**
     * Holds AppConstants.ORDERBY_ASC or ORDERBY_DESC; each new taxAdapter receives it, and the
     * filter adapter's direction flag is derived from it.
     */
    var sortOrder: String = ""
    private var pendingName: String = ""
    private var pendingKey: String = ""
    private var pendingStatus: String = ""
    private var pendingSort: String = ""

    private var pendingTitle: String = ""

    lateinit var locale: Locale

    /**
     * True between Edit and Done or Back; it changes what a row tap, the floating button and the
     * footer checkbox do. It must be set before updateActionMenu, which rebuilds the adapter using
     * it.
     */
    var selectionMode = false

    /**
     * Created in onCreateOptionsMenu and null until then, which is why refreshTaxList reaches it
     * through a safe call.
     */
    private var searchView: SearchView? = null

    /**
     * Company key taken from the launching intent; every load, insert, usage check and launched
     * editor is scoped by it. It stays empty when the extra is missing or empty.
     */
    private var companyPk = ""

    /**
     * Footer label bound in init; it shows the number of loaded taxes, or the number selected
     * while in selection mode.
     */
    lateinit var tvTotalAmount: TextView
    lateinit var tvTotalInvoices: TextView
    lateinit var layoutTotalAmount: LinearLayout

    /**
     * Select-all box, visible only in selection mode; its listener acts only on real user presses.
     */
    lateinit var footerCheckbox: CheckBox

    lateinit var moreOptionView: View

    private var selectedTaxKeys = arrayListOf<String>()

    /**
     * Hides the floating add button when AppConstants.PERMISSIONS.company equals
     * DbConstants.permissionNone() and shows it otherwise. It applies the same rule as init, again
     * on each "PERMISSION_BROADCAST".
     */
    private val permissionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (AppConstants.PERMISSIONS.company == DbConstants.permissionNone()) {
                binding.floatingAddTax.visibility = View.GONE
            } else {
                binding.floatingAddTax.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reloads on any "UPDATE_DATA" broadcast, whatever extras it carries.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            refreshTaxList()
        }
    }

    /**
     * Acts on "refresh_data" broadcasts only when the "message" extra is exactly "refresh"; any
     * other message is ignored.
     */
    private val refreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("message") == "refresh") {
                refreshTaxList()
            }
        }
    }


    /**
     * Called after saves, archives, deletes, filter changes, broadcasts, pull-to-refresh and
     * selection toggles. It requires setupFilterBar to have run, because it uses filterAdapter,
     * and the footer views to have been bound in init.
     */
    private fun refreshTaxList() {
        // load tax and company
        val taxLoader = TaxLoader()

        // Only the exact text "Archive" loads archived rows, by passing "1" as the last argument;
        // every other status, including active, passes an empty string.
        if (statusFilter == "Archive") {
            taxList = taxLoader.loadTaxItems(
                this, "COMPANY", companyPk, "1"
            )
        } else {
            taxList = taxLoader.loadTaxItems(
                this, "COMPANY", companyPk, ""
            )
        }

        // Companies are reloaded here so that the currency symbol below follows the current
        // company record.
        if (taxList.isNotEmpty()) {
            loadCompanies()

            binding.rvTaxes.visibility = View.VISIBLE
            binding.layoutFooter.root.visibility = View.VISIBLE
            binding.layoutNoRecords.visibility = View.GONE
            layoutTotalAmount.visibility = View.VISIBLE

            // Count label with a trailing space, singular for exactly one item: with the default
            // texts, 3 taxes give "3 Taxes " and 1 tax gives "1 Tax ".
            if (taxList.size == 1) {
                tvTotalAmount.text = taxList.size.toString() + " " + preferences.getString(
                    "TaxKey", "Tax"
                ) + " "
            } else {
                tvTotalAmount.text = taxList.size.toString() + " " + preferences.getString(
                    "TaxesKey", "Taxes"
                ) + " "
            }

            // Each reload attaches a fresh vertical layout manager and animator together with the
            // new adapter.
            binding.rvTaxes.setLayoutManager(
                LinearLayoutManager(
                    this
                ).apply {
                    orientation = LinearLayoutManager.VERTICAL
                })
            binding.rvTaxes.setItemAnimator(DefaultItemAnimator())

            // Uses the first company's symbol, otherwise the app default; the !! below requires
            // the chosen symbol to be non-null.
            val symbol = if (companies.size > 0) companies[0].currencySymbol else AppConstants.DEFAULT_CURRENCY_SYMBOL

            // The adapter takes a snapshot of the current selectionMode and sortOrder, so a change
            // to either shows fully only in the next adapter built here. The trailing false is
            // where the recommended list passes true.
            taxAdapter = TaxDetailAdapter(
                this,
                taxList,
                symbol!!,
                firstConfig,
                thirdConfig,
                secondConfig,
                selectionMode,
                sortOrder,
                false,
                callBack = object : TaxDetailAdapter.TaxDetailListener {
                    // Left empty: in this list, selection is counted in onTaxDetailClick.
                    override fun onTaxDetailSelected(
                        position: Int,
                    ) {

                    }

                    // Without company permission, taps do nothing. Outside selection mode the
                    // tapped tax opens in the group editor when its percentage field is "G" and in
                    // the single editor otherwise; the !! requires pk to match a loaded tax.
                    override fun onTaxDetailClick(position: Int, pk: String) {
                        if (AppConstants.PERMISSIONS.company != DbConstants.permissionNone()) {
                            if (!selectionMode) {
                                val taxID =
                                    taxList.find { it.id == pk }
                                openTaxForm(
                                    pk, if (taxID!!.percentage == "G") 1 else 0
                                )
                            } else {
                                // In selection mode the list is redrawn and the footer recounts
                                // the items whose defaultFlag is set.
                                taxAdapter!!.notifyDataSetChanged()

                                if (taxList.isNotEmpty()) {
                                    // Example: 5 taxes with 2 flagged give "2 Taxes" and an
                                    // unchecked select-all box; with all 5 flagged the box is
                                    // checked; with none flagged the label falls back to the
                                    // total, "5 Taxes".
                                    var count = 0
                                    var isAllChecked = true
                                    taxList.forEach {
                                        if (it.defaultFlag) count++ else isAllChecked = false
                                    }

                                    if (count != 0) {
                                        if (count == 1) tvTotalAmount.text =
                                            count.toString() + " " + preferences.getString(
                                                "TaxKey", "Tax"
                                            )
                                        else tvTotalAmount.text =
                                            count.toString() + " " + preferences.getString(
                                                "TaxesKey", "Taxes"
                                            )
                                    } else {
                                        updateTaxCount(taxList)
                                    }
                                    footerCheckbox.isChecked = isAllChecked
                                }
                            }
                        }
                    }

                    // When the adapter reports a changed item list, the footer counts that list
                    // instead of taxList.
                    override fun onTaxDetailsChanged(
                        items: ArrayList<TaxItem>,
                    ) {
                        updateTaxCount(items)
                    }
                })
            binding.rvTaxes.setAdapter(taxAdapter)
        } else {
            // Empty result: the list and footer hide, and the no-records message shows only when
            // there are no recommended taxes either.
            binding.rvTaxes.visibility = View.GONE
            binding.layoutFooter.root.visibility = View.GONE
            if (recommendedTaxes.size > 0) {
                binding.layoutNoRecords.visibility = View.GONE
            } else {
                binding.layoutNoRecords.visibility = View.VISIBLE
            }
            layoutTotalAmount.visibility = View.GONE
        }


        // reset search every time
        searchView?.apply {
            // Each refresh clears and collapses the search box, because the newly built adapter
            // starts unfiltered and an old query would no longer match what is shown.
            setQuery("", false)
            isIconified = true
        }

        // Filter chips are rebuilt from the current status and sort labels, then the footer layout
        // is adjusted.
        filterAdapter.setFilterList(buildFilterItems())
        appUtils.adjustFooterLayout(
            layoutTotalAmount, binding.frameLayout, this, true, true
        )

        // Ends any pull-to-refresh spinner and clears select-all; setting isChecked in code does
        // not select anything, because the checkbox listener requires isPressed.
        binding.taxRefreshLayout.isRefreshing = false
        footerCheckbox.isChecked = false
    }

    /**
     * Mode 0 opens the single-tax editor and mode 1 the group editor; taxId is empty for a new
     * record. Every launch uses request code 11 and sends its result to onTaxSaved.
     */
    private fun openTaxForm(taxId: String, mode: Int) {

        when (mode) {

            0 -> {
                val intent = Intent(this, TaxActivity::class.java).apply {
                    putExtra("PK", taxId)
                    putExtra("companyPk", companyPk)
                    putExtra("isComingFrom", "NewTaxActivity")
                    // The current status text, not a 0 or 1 flag, is sent under the "isArchive"
                    // extra.
                    putExtra("isArchive", statusFilter)

                }

                activityLauncher?.launch(11, intent) { r, d ->
                    onTaxSaved(11, r, d)
                }
            }

            1 -> {

                // With no loaded taxes, the group editor does not open: an alert asks for a tax
                // first, and OK opens the single-tax editor without the "isArchive" extra. taxList
                // holds only the current status's taxes, so an empty archive view also leads here.
                if (taxList.size <= 0) {

                    appUtils.showAlertDialog(
                        this,
                        "Alert",
                        "Create tax first.",
                        "OK",
                        "",
                        false,
                        false,
                        "",
                        { dialog, _ ->
                            dialog.dismiss()
                            val intent = Intent(this, TaxActivity::class.java).apply {
                                putExtra("PK", taxId)
                                putExtra("companyPk", companyPk)
                                putExtra("isComingFrom", "NewTaxActivity")
                            }
                            activityLauncher?.launch(11, intent) { r, d ->
                                onTaxSaved(11, r, d)
                            }
                        },
                        null,
                        null,
                        false)
                } else {
                    val intent = Intent(this, GroupTaxActivity::class.java).apply {
                        putExtra("PK", taxId)
                        putExtra("companyPk", companyPk)
                        putExtra("isComingFrom", "NewTaxActivity")
                        putExtra("isArchive", statusFilter)
                    }
                    activityLauncher?.launch(11, intent) { r, d ->
                        onTaxSaved(11, r, d)
                    }
                }
            }
        }
    }

    /**
     * Hides Edit and the archive action while the search field is open, and moves focus to the
     * activity's searchView.
     */
    private fun onSearchOpened(
        menu: Menu, searchView: View,
    ) {
        menu.findItem(R.id.action_edit).isVisible = false

        menu.findItem(R.id.action_sortingDown).isVisible = false
        this.searchView!!.requestFocus()
    }


    /**
     * Restores Edit and the archive or restore action to what the current mode needs; Done is not
     * touched. Returning false lets SearchView run its default close handling, which clears the
     * query and collapses the field.
     */
    private fun onSearchClosed(menu: Menu): Boolean {
        if (selectionMode) {
            menu.findItem(R.id.action_edit).isVisible = false

            if (statusFilter == "Archive") {
                menu.findItem(R.id.action_sortingDown).isVisible = false
                menu.findItem(R.id.action_sortingUp).isVisible = true
            } else {
                menu.findItem(R.id.action_sortingDown).isVisible = true
                menu.findItem(R.id.action_sortingUp).isVisible = false
            }

        } else {
            menu.findItem(R.id.action_edit).isVisible = true

            menu.findItem(R.id.action_sortingDown).isVisible = false
            menu.findItem(R.id.action_sortingUp).isVisible = false
        }

        return false
    }

    /**
     * Reads the saved status (per-user key "Project_Status", defaulting to the active string),
     * fixes the sort order to descending and builds the horizontal filter-chip bar. It must run
     * before refreshTaxList.
     */
    private fun setupFilterBar() {

        sortByLabel = getSortByField(defaultName)
        statusFilter = preferences.getString(
            AppUtils.getUserPrefKey(
                this, "Project_Status"
            ), resources.getString(R.string.active)
        ).toString()
        // The sort order always starts as descending; only the status is restored from
        // preferences.
        sortOrder = AppConstants.ORDERBY_DESC

        filterAdapter =
            FilterAdapter(this, buildFilterItems(), isHighlight = false,
                isIncreasing = sortOrder == AppConstants.ORDERBY_DESC,
                sortByLastPosition = 0,
                listener = object : FilterAdapter.FilterListener {
                    // Chip position 0 resets the status to active and the order to descending and
                    // saves the status; every position then reloads.
                    override fun onItemSelected(position: Int) {
                        if (position == 0) {
                            statusFilter = resources.getString(R.string.active)
                            sortOrder = AppConstants.ORDERBY_DESC
                            val editor = preferences.edit()
                            editor.putString(
                                AppUtils.getUserPrefKey(
                                    this@NewTaxListActivity, "Project_Status"
                                ), statusFilter
                            )
                            editor.apply()
                        }
                        refreshTaxList()
                    }

                    override fun onClearClicked(index: Int) {

                        // ignore repeated clicks within one second
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return
                        }
                        // Example: an accepted click at 5000 ms blocks another at 5600 ms, because
                        // 600 is less than 1000, but allows one at 6100 ms.
                        lastClickTime = SystemClock.elapsedRealtime()
                        when (index) {
                            // Chip 0 opens the status dialog with the current status and
                            // direction; chip 1 opens the sort sheet with the current sort key.
                            // Both are added under a fragment tag without a back-stack entry;
                            // "isAscending" is true only for ORDERBY_ASC.
                            0 -> {
                                val sortFilterSheet = StatusFilterDialog()
                                val fragmentTransaction =
                                    supportFragmentManager.beginTransaction()
                                val args = Bundle()
                                args.putString("statusFilter", statusFilter)
                                args.putBoolean(
                                    "isAscending", sortOrder == AppConstants.ORDERBY_ASC
                                )
                                args.putBoolean("imgUpDown", true)
                                args.putString("comingFrom", "TaxList")
                                sortFilterSheet.arguments = args
                                fragmentTransaction.add(sortFilterSheet, "statusFilter")
                                fragmentTransaction.commit()
                            }

                            1 -> {
                                val sortFilterSheet = SortFilterSheet()
                                val fragmentTransaction =
                                    supportFragmentManager.beginTransaction()
                                val args = Bundle()
                                args.putString("sortByFilter", defaultName)
                                args.putBoolean(
                                    "isAscending", sortOrder == AppConstants.ORDERBY_ASC
                                )
                                args.putString("comingFrom", "TaxList")
                                sortFilterSheet.arguments = args
                                fragmentTransaction.add(sortFilterSheet, "sortFilter")
                                fragmentTransaction.commit()
                            }
                        }
                    }
                })

        binding.recyclerViewFilter.apply {
            layoutManager = LinearLayoutManager(this@NewTaxListActivity, RecyclerView.HORIZONTAL, false)
            adapter = filterAdapter
            // Passes false up the view hierarchy, so parent views are still allowed to intercept
            // touches on the chip bar.
            requestDisallowInterceptTouchEvent(false)
        }
    }

    /**
     * Builds the recommended list from the country settings for the first company's country, in
     * the selected language, and then shows or hides the recommended section. companies must be
     * loaded first; with no company, or a country that does not match, nothing is recommended.
     */
    private fun loadRecommendedTaxes() {
        countryWiseSettingsModel = AppUtils.loadCountryWiseSettings()

        val countryWiseData = if (companies.size != 0) {
            // Matches on the lower-cased ba_country text and accepts full names and several short
            // forms; "india" and "ind" also set countryCode to "IN". Example: "Canada" becomes
            // "canada" and selects getCAD().
            when (companies[0].ba_country.lowercase(Locale.getDefault())) {
                "united states" -> countryWiseSettingsModel.getUSA()
                "canada" -> countryWiseSettingsModel.getCAD()
                "uk" -> countryWiseSettingsModel.getUK()
                "australia" -> countryWiseSettingsModel.getAUS()
                "india" -> {
                    countryCode = "IN"
                    countryWiseSettingsModel.getIND()
                }

                "aus" -> countryWiseSettingsModel.getAUS()
                "usa" -> countryWiseSettingsModel.getUSA()
                "cad" -> countryWiseSettingsModel.getCAD()
                "sa" -> countryWiseSettingsModel.getSA()
                "suid-afrika" -> countryWiseSettingsModel.getSA()
                "suid afrika" -> countryWiseSettingsModel.getSA()
                "ind" -> {
                    countryCode = "IN"
                    countryWiseSettingsModel.getIND()
                }

                "united kingdom" -> countryWiseSettingsModel.getUK()

                else -> {
                    null
                }
            }
        } else {
            null
        }

        // Both lists start empty so that a repeated call does not duplicate entries.
        recommendedTaxes = ArrayList()
        groupTaxes = ArrayList()

        if (countryWiseData != null) {

            val recommendedTaxesData = countryWiseData.getTaxes()

            if (recommendedTaxesData.isNotEmpty()) {

                for (item in recommendedTaxesData) {
                    // The language comes from "selected_language" (default "en") and is compared
                    // ignoring case; a language outside the listed ones adds no recommendations.
                    if (preferences.getString("selected_language", "en").equals(
                            "en", true
                        )
                    ) {
                        // For India, every key of the JSON object is a separate tax whose value is
                        // parsed. For other countries the whole object is one tax, and take(1)
                        // makes the loop run once for each non-empty object.
                        for (key in if (countryCode == "IN") item.keySet() else item.keySet().take(1)) {
                            val recommendedTaxObject = item.get(key)
                            // Example: an object with three keys yields three Taxe values for
                            // India and a single Taxe otherwise.
                            val recommendedTax = if (countryCode != "IN") {
                                Gson().fromJson(item, Taxe::class.java)
                            } else {
                                Gson().fromJson(item.get(key), Taxe::class.java)
                            }


                            val taxesData = TaxItem()

                            // Only the English branch expands groups. Each member becomes its own
                            // "P" TaxItem with a fresh "TAX-" id, the group's key in extra3 and
                            // the "%" removed, so "5%" becomes "5". The group entry itself is
                            // never added to recommendedTaxes; only its members are.
                            if (recommendedTax.group != null && recommendedTax.group!!.isNotEmpty()) {
                                taxesData.name = recommendedTax.name.en
                                groupTaxes.clear()
                                for (i in 0..recommendedTax.group!!.size - 1) {
                                    val memberTax = TaxItem()
                                    memberTax.createdDate =
                                        Calendar.getInstance().timeInMillis.toString()
                                    memberTax.name = recommendedTax.group!![i].name.en
                                    memberTax.percentageDec =
                                        recommendedTax.group!![i].value.replace("%", "")
                                    memberTax.id = "TAX-" + UUID.randomUUID()
                                    memberTax.defaultFlag = false
                                    memberTax.enabled = false
                                    memberTax.index = 0
                                    memberTax.taxLevelCount = 1
                                    memberTax.extra1 = ""
                                    memberTax.type = ""
                                    memberTax.extra3 = recommendedTax.key
                                    memberTax.option = "1"
                                    memberTax.entity = "1"
                                    memberTax.percentage = "P"
                                    groupTaxes.add(memberTax)
                                    recommendedTaxes.add(memberTax)

                                }
                            } else {
                                // A plain tax gets type "P" and its value without "%": "12.5%"
                                // gives "12.5".
                                taxesData.percentage = "P"
                                taxesData.name = recommendedTax.name.en
                                taxesData.percentageDec =
                                    recommendedTax.value.replace("%", "")
                            }
                            // extra3 carries the settings key, which openTaxFormForItem stores
                            // with the inserted tax.
                            taxesData.extra3 = recommendedTax.key

                            if (recommendedTax.group == null || recommendedTax.group!!.isEmpty()) {

                                recommendedTaxes.add(taxesData)
                            }
                        }
                    } else if (preferences.getString("selected_language", "en").equals(
                            "de", true
                        )
                    ) {
                        // The other language branches parse entries the same way but do not look
                        // at group; they always read the localized name and the top-level value.
                        for (key in if (countryCode == "IN") item.keySet() else item.keySet().take(1)) {
                            val recommendedTaxObject = item.get(key)
                            val recommendedTax = if (countryCode != "IN") {
                                Gson().fromJson(item, Taxe::class.java)
                            } else {
                                Gson().fromJson(item.get(key), Taxe::class.java)
                            }

                            val taxesData = TaxItem()
                            taxesData.name = recommendedTax.name.de
                            taxesData.percentage = "P"
                            taxesData.percentageDec =
                                recommendedTax.value.replace("%", "")
                            taxesData.extra3 = recommendedTax.key

                            recommendedTaxes.add(taxesData)
                        }
                    } else if (preferences.getString("selected_language", "en").equals(
                            "fr", true
                        )
                    ) {
                        for (key in if (countryCode == "IN") item.keySet() else item.keySet().take(1)) {
                            val recommendedTaxObject = item.get(key)
                            val recommendedTax = if (countryCode != "IN") {
                                Gson().fromJson(item, Taxe::class.java)
                            } else {
                                Gson().fromJson(item.get(key), Taxe::class.java)
                            }

                            val taxesData = TaxItem()
                            taxesData.name = recommendedTax.name.fr
                            taxesData.percentage = "P"
                            taxesData.percentageDec =
                                recommendedTax.value.replace("%", "")
                            taxesData.extra3 = recommendedTax.key

                            recommendedTaxes.add(taxesData)
                        }

                    } else if (preferences.getString("selected_language", "en").equals(
                            "es", true
                        )
                    ) {
                        for (key in if (countryCode == "IN") item.keySet() else item.keySet().take(1)) {
                            val recommendedTaxObject = item.get(key)
                            val recommendedTax = if (countryCode != "IN") {
                                Gson().fromJson(item, Taxe::class.java)
                            } else {
                                Gson().fromJson(item.get(key), Taxe::class.java)
                            }

                            val taxesData = TaxItem()
                            taxesData.name = recommendedTax.name.es
                            taxesData.percentage = "P"
                            taxesData.percentageDec =
                                recommendedTax.value.replace("%", "")
                            taxesData.extra3 = recommendedTax.key

                            recommendedTaxes.add(taxesData)
                        }

                    } else if (preferences.getString("selected_language", "en").equals(
                            "it", true
                        )
                    ) {
                        for (key in if (countryCode == "IN") item.keySet() else item.keySet().take(1)) {
                            val recommendedTaxObject = item.get(key)
                            val recommendedTax = if (countryCode != "IN") {
                                Gson().fromJson(item, Taxe::class.java)
                            } else {
                                Gson().fromJson(item.get(key), Taxe::class.java)
                            }

                            val taxesData = TaxItem()
                            taxesData.name = recommendedTax.name.it
                            taxesData.percentage = "P"
                            taxesData.percentageDec =
                                recommendedTax.value.replace("%", "")
                            taxesData.extra3 = recommendedTax.key

                            recommendedTaxes.add(taxesData)
                        }

                    } else if (preferences.getString("selected_language", "en").equals(
                            "nl", true
                        )
                    ) {
                        for (key in if (countryCode == "IN") item.keySet() else item.keySet().take(1)) {
                            val recommendedTaxObject = item.get(key)
                            val recommendedTax = if (countryCode != "IN") {
                                Gson().fromJson(item, Taxe::class.java)
                            } else {
                                Gson().fromJson(item.get(key), Taxe::class.java)
                            }

                            val taxesData = TaxItem()
                            taxesData.name = recommendedTax.name.nl
                            taxesData.percentage = "P"
                            taxesData.percentageDec =
                                recommendedTax.value.replace("%", "")
                            taxesData.extra3 = recommendedTax.key

                            recommendedTaxes.add(taxesData)
                        }

                    } else if (preferences.getString("selected_language", "en").equals(
                            "ja", true
                        )
                    ) {
                        for (key in if (countryCode == "IN") item.keySet() else item.keySet().take(1)) {
                            val recommendedTaxObject = item.get(key)
                            val recommendedTax = if (countryCode != "IN") {
                                Gson().fromJson(item, Taxe::class.java)
                            } else {
                                Gson().fromJson(item.get(key), Taxe::class.java)
                            }

                            val taxesData = TaxItem()
                            taxesData.name = recommendedTax.name.ja
                            taxesData.percentage = "P"
                            taxesData.percentageDec =
                                recommendedTax.value.replace("%", "")
                            taxesData.extra3 = recommendedTax.key

                            recommendedTaxes.add(taxesData)
                        }

                    } else if (preferences.getString("selected_language", "en").equals(
                            "pt", true
                        )
                    ) {
                        for (key in if (countryCode == "IN") item.keySet() else item.keySet().take(1)) {
                            val recommendedTaxObject = item.get(key)
                            val recommendedTax = if (countryCode != "IN") {
                                Gson().fromJson(item, Taxe::class.java)
                            } else {
                                Gson().fromJson(item.get(key), Taxe::class.java)
                            }

                            val taxesData = TaxItem()
                            taxesData.name = recommendedTax.name.pt
                            taxesData.percentage = "P"
                            taxesData.percentageDec =
                                recommendedTax.value.replace("%", "")
                            taxesData.extra3 = recommendedTax.key

                            recommendedTaxes.add(taxesData)
                        }

                    } else if (preferences.getString("selected_language", "en").equals(
                            "sv", true
                        )
                    ) {
                        for (key in if (countryCode == "IN") item.keySet() else item.keySet().take(1)) {
                            val recommendedTaxObject = item.get(key)
                            val recommendedTax = if (countryCode != "IN") {
                                Gson().fromJson(item, Taxe::class.java)
                            } else {
                                Gson().fromJson(item.get(key), Taxe::class.java)
                            }

                            val taxesData = TaxItem()
                            taxesData.name = recommendedTax.name.sv
                            taxesData.percentage = "P"
                            taxesData.percentageDec =
                                recommendedTax.value.replace("%", "")
                            taxesData.extra3 = recommendedTax.key

                            recommendedTaxes.add(taxesData)
                        }

                    } else if (preferences.getString("selected_language", "en").equals(
                            "hi", true
                        )
                    ) {
                        for (key in if (countryCode == "IN") item.keySet() else item.keySet().take(1)) {
                            val recommendedTaxObject = item.get(key)
                            val recommendedTax = if (countryCode != "IN") {
                                Gson().fromJson(item, Taxe::class.java)
                            } else {
                                Gson().fromJson(item.get(key), Taxe::class.java)
                            }

                            val taxesData = TaxItem()
                            taxesData.name = recommendedTax.name.hi
                            taxesData.percentage = "P"
                            taxesData.percentageDec =
                                recommendedTax.value.replace("%", "")
                            taxesData.extra3 = recommendedTax.key

                            recommendedTaxes.add(taxesData)
                        }

                    } else if (preferences.getString("selected_language", "en").equals(
                            "gu", true
                        )
                    ) {
                        for (key in if (countryCode == "IN") item.keySet() else item.keySet().take(1)) {
                            val recommendedTaxObject = item.get(key)
                            val recommendedTax = if (countryCode != "IN") {
                                Gson().fromJson(item, Taxe::class.java)
                            } else {
                                Gson().fromJson(item.get(key), Taxe::class.java)
                            }

                            val taxesData = TaxItem()
                            taxesData.name = recommendedTax.name.gu
                            taxesData.percentage = "P"
                            taxesData.percentageDec =
                                recommendedTax.value.replace("%", "")
                            taxesData.extra3 = recommendedTax.key

                            recommendedTaxes.add(taxesData)
                        }

                    }
                }
            }

            // When there are entries, the section shows with its own adapter. The currency symbol
            // follows the same rule as the main list, and the sort order comes from
            // "TaxFilterOrder", ascending by default.
            if (recommendedTaxes.size > 0) {
                binding.layoutRecommended.visibility = View.VISIBLE

                recommendedAdapter = TaxDetailAdapter(
                    this,
                    recommendedTaxes,
                    (if (companies.size > 0) companies[0].currencySymbol else AppConstants.DEFAULT_CURRENCY_SYMBOL)!!,
                    firstConfig,
                    thirdConfig,
                    secondConfig,
                    selectionMode,
                    preferences.getString("TaxFilterOrder", AppConstants.ORDERBY_ASC)!!,
                    true,
                    callBack = object : TaxDetailAdapter.TaxDetailListener {
                        // With company permission, tapping a recommended tax validates it and adds
                        // it at once through openTaxFormForItem; without permission a no-access
                        // alert shows. Positions outside the list are ignored.
                        override fun onTaxDetailSelected(
                            position: Int,
                        ) {
                            if (AppConstants.PERMISSIONS.company != DbConstants.permissionNone()) {
                                if (recommendedTaxes.size > position) {
                                    val data = recommendedTaxes[position]

                                    val taxName = data.name.toString().trim()
                                    var taxNameMsg = ""
                                    var checkCount = true
                                    // A blank name stops the add and shows the
                                    // "TaxNameRequieredKey" text.
                                    if (taxName.trim().equals("", true)) {
                                        taxNameMsg = preferences.getString(
                                            "TaxNameRequieredKey", "Tax Name is Required."
                                        )!!
                                        checkCount = false
                                    }

                                    if (checkCount) {

                                        // A blank percentage becomes "0.0", and so does one that
                                        // AppUtils.isInvalidNumber rejects after parsing with
                                        // Locale(thirdConfig, secondConfig); the item is changed
                                        // in place before it is added.
                                        if (data.percentageDec.trim().toString() == "") data.percentageDec =
                                            "0.0"
                                        if (AppUtils.isInvalidNumber(
                                                AppUtils.parseLocalizedDouble(
                                                    Locale(
                                                        thirdConfig, secondConfig
                                                    ), data.percentageDec
                                                )
                                            )
                                        ) {
                                            data.percentageDec = "0.0"
                                        }

                                        if (taxName == "") {
                                            appUtils.showAlertDialog(this@NewTaxListActivity,
                                                preferences.getString(
                                                    "AlertKey", "Alert"
                                                ),
                                                preferences.getString(
                                                    "nameRequiredKey", "Name is required."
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
                                                false)
                                        } else {
                                            recommendedTaxes[position] = data
                                            openTaxFormForItem(position)
                                        }

                                    } else {
                                        appUtils.showAlertDialog(this@NewTaxListActivity,
                                            preferences.getString("AlertKey", "Alert"),
                                            taxNameMsg,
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
                                            false)
                                    }
                                }
                            } else {
                                appUtils.showAlertDialog(this@NewTaxListActivity,
                                    preferences.getString("AlertKey", "Alert"),
                                    preferences.getString(
                                        "NoAccessKey", "You have no access."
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
                                    false)
                            }
                        }

                        // Plain clicks and list-change reports on recommended rows are ignored;
                        // only onTaxDetailSelected acts.
                        override fun onTaxDetailClick(position: Int, pk: String) {
                        }

                        override fun onTaxDetailsChanged(
                            items: ArrayList<TaxItem>,
                        ) {
                        }

                    })

                binding.rvRecommendedTaxes.setLayoutManager(
                    LinearLayoutManager(
                        this
                    ).apply {
                        orientation = LinearLayoutManager.VERTICAL
                    })
                binding.rvRecommendedTaxes.setItemAnimator(DefaultItemAnimator())
                binding.rvRecommendedTaxes.setAdapter(recommendedAdapter)

            } else {
                binding.layoutRecommended.visibility = View.GONE
            }

        } else {
            binding.layoutRecommended.visibility = View.GONE
        }
    }

    /**
     * Opens no editor: it inserts the recommended tax directly into the database for companyPk
     * under a new "TAX-" id, logs an add activity and reloads. An item with an empty name is not
     * inserted, but the list still reloads; the entry stays in recommendedTaxes either way.
     */
    private fun openTaxFormForItem(position: Int) {
        if (recommendedTaxes.size > position) {
            var data = recommendedTaxes[position]

            // Parsed with the same locale used during validation, so the stored number matches the
            // value that passed the check.
            val percentage = AppUtils.parseLocalizedDouble(Locale(thirdConfig, secondConfig), data.percentageDec)
            val databaseHandler = DatabaseHelper(this)

            databaseHandler.open()

            val taxId = "TAX-" + UUID.randomUUID()

            if (!data.name.isNullOrEmpty()) {
                // The positional arguments follow insertTax's order. The item supplies the parsed
                // percentage, name, type letter and extra3 key; the current user id from
                // preferences and the current time are added.
                databaseHandler.insertTax(
                    taxId, 1, 1, percentage, data.name, data.percentage, preferences.getString(
                        "current_user_id", "0"
                    ), 0, Calendar.getInstance().timeInMillis, companyPk, "1", false, "", data.extra3, 0, 0
                )

                // The log row gets its own "ACT-" id and points to the new tax id under the tax
                // module and the add action.
                val activityPk = "ACT-" + UUID.randomUUID()
                val activityDate = Calendar.getInstance().timeInMillis
                databaseHandler.insertActivityLog(
                    activityPk,
                    companyPk,
                    taxId,
                    DbConstants.moduleTax(),
                    DbConstants.actionAdd(),
                    data.name,
                    "",
                    "",
                    "",
                    "",
                    0,
                    0,
                    activityDate,
                    0,
                    false,
                    0
                )
            }
            // The helper is closed whether or not a row was inserted, and then the list reloads.
            databaseHandler.close()
            refreshTaxList()
        }
    }

    /**
     * Applies selectionMode to the menu, the footer checkbox and the floating button, and does
     * nothing until the menu exists. Entering selection mode shows Done plus the archive or
     * restore action for the current status and turns the floating button into delete; leaving it
     * restores Edit and the add icon.
     */
    private fun updateActionMenu() {
        if (menu != null) {

            if (selectionMode) {
                menu!!.findItem(R.id.action_edit).isVisible = false
                menu!!.findItem(R.id.action_done).isVisible = true

                if (statusFilter == "Archive") {
                    menu!!.findItem(R.id.action_sortingDown).isVisible = false
                    menu!!.findItem(R.id.action_sortingUp).isVisible = true
                } else {
                    menu!!.findItem(R.id.action_sortingDown).isVisible = true
                    menu!!.findItem(R.id.action_sortingUp).isVisible = false
                }

                footerCheckbox.isChecked = false
                footerCheckbox.visibility = View.VISIBLE
                binding.floatingAddTax.setImageResource(R.mipmap.icn_topbar_delete)
                // refreshTaxList replaces taxList and the adapter, so showCheckBox is set
                // afterwards on the new adapter.
                if (taxAdapter != null) {
                    refreshTaxList()
                    taxAdapter!!.showCheckBox = true
                }
            } else {
                menu!!.findItem(R.id.action_edit).isVisible = true
                menu!!.findItem(R.id.action_done).isVisible = false

                menu!!.findItem(R.id.action_sortingDown).isVisible = false
                menu!!.findItem(R.id.action_sortingUp).isVisible = false
                footerCheckbox.isChecked = false
                footerCheckbox.visibility = View.GONE

                binding.floatingAddTax.setImageResource(R.mipmap.icn_plus_activity)
                taxAdapter?.showCheckBox = false
            }

            // Refresh adapter
            if (taxAdapter != null) {
                // After any mode change the footer shows the count of taxList and the list is
                // redrawn.
                updateTaxCount(taxList)
                taxAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Shows the add popup; because this activity is passed as the listener, its choices come back
     * through onNewTax and onNewTaxGroup.
     */
    private fun showAddMenu(anchor: View) {
        PopupMenus.showTaxMenu(applicationContext, anchor, this)
    }

    /**
     * One-time setup called from onCreate. Order matters: companyPk must be read before any load,
     * recommended taxes must be built before refreshTaxList decides on the empty message, and
     * setupFilterBar must run before refreshTaxList.
     */
    private fun init() {
        supportActionBar!!.show()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(preferences.getString("TaxesKey", "Taxes"))

        binding.tvRecommendedTitle.text = preferences.getString(
            "RecommendedTaxesTitleKey", "Recommended Taxes"
        )
        // companyPk changes only when the extra is present and non-empty.
        if (intent.getStringExtra("companyPk") != null && intent.getStringExtra("companyPk") != "") companyPk =
            intent.getStringExtra("companyPk")!!

        colorInput = ContextCompat.getColor(this, R.color.input_color)
        colorDarkGrey = ContextCompat.getColor(this, R.color.dark_grey)

        // themeSelectedColor is parsed as a color string, with a default when unset;
        // Color.parseColor throws on text it cannot read.
        themeColor = Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))

        // With the white theme outside dark mode, the recommended title and close icon turn black;
        // in every other case they are white.
        if (preferences.getString(
                "themeSelectedColor", ""
            ) == AppUtils.WHITE_THEME && !AppUtils.isDarkMode(this)
        ) {
            binding.tvRecommendedTitle.setTextColor(
                ContextColors.getColorStateList(
                    this, R.color.black
                )
            )
            binding.imgCloseRecommended.setColorFilter(
                ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_IN
            )

        } else {
            binding.tvRecommendedTitle.setTextColor(
                ContextColors.getColorStateList(
                    this, R.color.white
                )
            )
            binding.imgCloseRecommended.setColorFilter(
                ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN
            )
        }

        binding.tvNoRecords.text = preferences.getString("NoRecordsKey", "No Records")

        tvTotalAmount = binding.layoutFooter.tvTotalAmount
        tvTotalInvoices = binding.layoutFooter.tvTotalInvoices
        tvTotalInvoices.visibility = View.GONE

        layoutTotalAmount = binding.layoutFooter.layoutTotalAmount
        layoutTotalAmount.visibility = View.VISIBLE

        // Tablets get slightly more footer padding; the values are raw pixels.
        if (AppUtils.isTablet(this)) {
            tvTotalAmount.setPadding(12, 17, 12, 17)
        } else {
            tvTotalAmount.setPadding(10, 15, 10, 15)
        }

        footerCheckbox = binding.layoutFooter.footerCheckbox

        // Only a user press in selection mode selects or clears all taxes; changes to isChecked
        // made in code happen without a press and are ignored.
        footerCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed && selectionMode) {
                setAllTaxesSelected(isChecked)
            }
        }


        if (AppConstants.PERMISSIONS.company == DbConstants.permissionNone()) {
            binding.floatingAddTax.visibility = View.GONE
        } else {
            binding.floatingAddTax.visibility = View.VISIBLE
        }

        binding.floatingAddTax.setOnClickListener(this)

        // With sync enabled and a network available, a sync starts instead of a reload, and this
        // handler leaves the spinner running until a later refreshTaxList clears it. Otherwise it
        // reloads at once.
        binding.taxRefreshLayout.setOnRefreshListener {
            if (preferences.getBoolean("sync_status", false)) {
                if (AppUtils.isNetworkAvailable(
                        this
                    )
                ) {
                    AppUtils.startSync(this)
                } else {
                    refreshTaxList()
                }
            } else {
                refreshTaxList()
            }
        }

        // Dismissing recommendations appends the selected country to a comma-joined preference: an
        // empty stored value becomes "X", and a stored "X" becomes "X,Y". The list is then emptied
        // and hidden, and the reload may show the no-records message.
        binding.imgCloseRecommended.setOnClickListener {
            val preferences = preferences
            val removedRecommendedTaxIds = preferences.getString("REMOVED_RECOMMENDED_TAXES", "")

            val editor = preferences.edit()

            if (removedRecommendedTaxIds != null) {
                if (removedRecommendedTaxIds.isEmpty()) {
                    editor.putString(
                        "REMOVED_RECOMMENDED_TAXES",
                        preferences.getString(AppConstants.SELECTED_COUNTRY_KEY, "")
                    )
                } else {
                    editor.putString(
                        "REMOVED_RECOMMENDED_TAXES",
                        removedRecommendedTaxIds + "," + preferences.getString(
                            AppConstants.SELECTED_COUNTRY_KEY, ""
                        )
                    )
                }

                editor.apply()

                if (recommendedTaxes.size > 0) recommendedTaxes.clear()

                binding.layoutRecommended.visibility = View.GONE

                refreshTaxList()
            }
        }

        locale = Locale.getDefault()

        // Recommendations load only when the stored dismissed text does not contain the selected
        // country, checked as a plain substring. loadCompanies comes first because
        // loadRecommendedTaxes reads the first company's country. The dismissed list is keyed by
        // the SELECTED_COUNTRY_KEY preference, while the recommendations follow the company's
        // ba_country.
        if (preferences.getString("REMOVED_RECOMMENDED_TAXES", "") != null) {
            if (!preferences.getString("REMOVED_RECOMMENDED_TAXES", "")!!.contains(
                    preferences.getString(AppConstants.SELECTED_COUNTRY_KEY, "").toString()
                )
            ) {
                loadCompanies()
                loadRecommendedTaxes()
            } else {
                binding.layoutRecommended.visibility = View.GONE
            }
        }

        setupFilterBar()
        refreshTaxList()
    }

    /**
     * Archives, restores or deletes every tax whose defaultFlag is set. With type "archive",
     * isArchive goes to archiveTax (1 archives, 0 restores); any other type deletes. A tax counts
     * as in use when GetUsedTaxFromMainTaxPk reports it, or reports any loaded group (percentage
     * "G") whose extra1 text contains the tax's id.
     */
    private fun deleteTaxes(isArchive: Int, type: String) {
        var isTaxUsed = false

        val selectedGroupList = taxList.filter { it.percentage == "G" }

        var selectedTaxes = ArrayList<TaxItem>()
        selectedTaxes = ArrayList(taxList.filter { it.defaultFlag })

        val taxObject = DatabaseHelper(this)
        taxObject.open()

        // The scan stops at the first tax used directly; a use found only through a group sets the
        // flag but the scan goes on. The flag only chooses which path runs below.
        for (j in selectedTaxes) {
            val istaxAreadyUsedInInvoice =
                taxObject.GetUsedTaxFromMainTaxPk(j.id, companyPk)
            if (istaxAreadyUsedInInvoice!!) {
                isTaxUsed = true
                break
            } else {
                val isGroupTaxAlreadyUsedInInvoice = selectedGroupList.filter { item ->
                    item.extra1.orEmpty().contains(j.id.orEmpty())
                }.any { childTax ->
                    taxObject.GetUsedTaxFromMainTaxPk(
                        childTax.id, companyPk
                    )!!
                }

                if (isGroupTaxAlreadyUsedInInvoice) {
                    isTaxUsed = true
                }
            }
        }
        taxObject.close()

        val selectedTaxList = taxList.filter { it.defaultFlag }
        // With nothing flagged, only a "Select Tax" alert shows, and the usage scan above has run
        // over an empty list.
        if (selectedTaxList.isEmpty()) {
            appUtils.showAlertDialog(this,
                preferences.getString("AlertKey", "Alert"),
                preferences.getString("SelectTaxKey", "Select Tax"),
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
                false)
        } else {
            // When any selected tax is in use, archiving still applies to every selected tax,
            // while deleting asks first and then removes only the unused ones.
            if (isTaxUsed) {
                if (type == "archive") {
                    val databaseHandler = DatabaseHelper(this)
                    databaseHandler.open()

                    for (j in selectedTaxes) {
                        databaseHandler.GetUsedTaxFromMainTaxPk(j.id, companyPk)
                        databaseHandler.archiveTax(j.id, isArchive)
                    }

                    databaseHandler.close()

                    refreshTaxList()

                    // Each finished path reloads first and then leaves selection mode, so
                    // updateActionMenu restores the normal menu and footer.
                    selectionMode = false
                    updateActionMenu()

                } else {
                    // The confirm button checks each selected tax again and deletes only those
                    // that are neither used directly nor contained in a used group. Example: of
                    // three selected taxes where one is used, two are deleted.
                    appUtils.showAlertDialog(this,
                        preferences.getString("AlertKey", "Alert"),
                        preferences.getString(
                            "TaxcannotdeleteKey",
                            "Tax does not allow to delete which already in use."
                        ),
                        preferences.getString("OkeyKey", "Ok"),
                        preferences.getString("NoKey", "No"),
                        false,
                        false,
                        "no",
                        { _, _ ->
                            // delete only the selected taxes that are not in use
                            val databaseHandler = DatabaseHelper(this)
                            databaseHandler.open()

                            for (j in selectedTaxes) {
                                val istaxAreadyUsedInInvoice =
                                    databaseHandler.GetUsedTaxFromMainTaxPk(j.id, companyPk)
                                if (istaxAreadyUsedInInvoice!!) {
                                    isTaxUsed = true
                                } else {
                                    val isGroupTaxAlreadyUsedInInvoice = selectedGroupList.filter { item ->
                                        item.extra1.orEmpty().contains(j.id.orEmpty())
                                    }.any { childTax ->
                                        databaseHandler.GetUsedTaxFromMainTaxPk(
                                            childTax.id,
                                            companyPk
                                        )!!
                                    }

                                    if (!isGroupTaxAlreadyUsedInInvoice) {
                                        databaseHandler.deleteTax(j.id, 1)
                                    }
                                }
                            }
                            databaseHandler.close()
                            refreshTaxList()

                            selectionMode = false
                            updateActionMenu()
                        },
                        { dialog, _ ->
                            dialog.cancel()
                        },
                        null,
                        false)
                }
            } else {
                // When nothing is in use, archiving or restoring runs at once, while deleting
                // waits for Yes in a confirmation.
                if (type == "archive") {
                    val databaseHandler = DatabaseHelper(this)
                    databaseHandler.open()

                    for (j in taxList) {
                        if (j.defaultFlag) {
                            databaseHandler.archiveTax(j.id, isArchive)
                        }
                    }

                    databaseHandler.close()

                    refreshTaxList()

                    selectionMode = false
                    updateActionMenu()

                } else {

                    appUtils.showAlertDialog(this,
                        preferences.getString("AlertKey", "Alert"),
                        preferences.getString(
                            "DeleteTaxKey", "Are you sure you want to delete this Tax?"
                        ),
                        preferences.getString("YesKey", "Yes"),
                        preferences.getString("NoKey", "No"),
                        false,
                        true,
                        "no",
                        { dialogInterface, i ->
                            val databaseHandler = DatabaseHelper(this)
                            databaseHandler.open()

                            for (j in taxList) {
                                if (j.defaultFlag) {
                                    databaseHandler.deleteTax(j.id, 1)
                                }
                            }

                            databaseHandler.close()

                            refreshTaxList()

                            selectionMode = false
                            updateActionMenu()
                        },
                        { dialogInterface, i ->
                            dialogInterface.cancel()
                        },
                        null,
                        false)
                }
            }
        }
    }

    /**
     * Replaces companies with the record for companyPk, using loader mode "ONE". On any exception
     * the list stays empty, which the add button and the recommended lookup treat as having no
     * company.
     */
    private fun loadCompanies() {
        val loader = CompanyDetailLoader()
        companies = arrayListOf()

        try {
            companies = loader.loadCompanyDetail(
                this@NewTaxListActivity, companyPk, "ONE"
            )
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * Builds two chips, status and sort. The status chip shows the archive label only when
     * statusFilter equals the archive resource string, and the active label otherwise; an empty
     * sortByLabel falls back to the name label. statusLabel is also updated along the way.
     */
    private fun buildFilterItems(): ArrayList<KeyValueData> {

        statusLabel = when (statusFilter) {
            resources.getString(R.string.active) -> {
                preferences.getString("ActiveSTRKey", "Active")!!
            }

            resources.getString(R.string.menu_archive) -> {
                preferences.getString("ArchiveTitleKey", "Archive")!!
            }

            else -> {
                preferences.getString("ActiveSTRKey", "Active")!!
            }
        }

        if (sortByLabel == "") {
            sortByLabel = preferences.getString("NameKey", "Name")!!
        }

        // build all items first
        val allItems = arrayOf(

            KeyValueData(
                key = preferences.getString("ActiveSTRKey", "Active")!!,
                value = statusLabel,
                filterType = preferences.getString("StatusKey", "Status")
            ), KeyValueData(
                key = preferences.getString("NameKey", "Name")!!,
                value = sortByLabel,
                filterType = preferences.getString("SortBykey", "Sort By")
            )
        )

        return ArrayList(allItems.asList())
    }


    /**
     * Every key, known or not, maps to the localized name label.
     */
    private fun getSortByField(sortKey: String): String {
        return when (sortKey) {
            AppConstants.SORT_BY_NAME -> preferences.getString(
                "NameKey", "Name"
            )!!

            else -> preferences.getString("NameKey", "Name")!!

        }
    }

    /**
     * Handles only RESULT_OK with non-null data. Code 11 reloads after an editor; 1338 updates the
     * status fields and saves the status; 1339 updates the sort fields without saving them. An
     * empty extra leaves the current value unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && data != null) {

            when (requestCode) {
                11 -> refreshTaxList()
                // Example: defaultName "Archive" with sortFilterOrder set to ORDERBY_ASC switches
                // to archived taxes in ascending order, and the filter adapter's descending flag
                // becomes false.
                1338 -> {
                    val editor = preferences.edit()

                    if (data.getStringExtra("preferenceName") != null && data.getStringExtra("preferenceName") != "") statusLabel =
                        data.getStringExtra("preferenceName")!!

                    if (data.getStringExtra("defaultName") != null && data.getStringExtra("defaultName") != "") statusFilter =
                        data.getStringExtra("defaultName")!!

                    if (data.getStringExtra("sortFilterOrder") != null && data.getStringExtra("sortFilterOrder") != "") sortOrder =
                        data.getStringExtra("sortFilterOrder")!!

                    editor.putString(
                        AppUtils.getUserPrefKey(
                            this, "Project_Status"
                        ), statusFilter
                    )
                    editor.apply()

                    // updateDescending receives true only for ORDERBY_DESC, and then the list
                    // reloads with the new values.
                    if (filterAdapter != null) filterAdapter.updateDescending(
                        sortOrder == AppConstants.ORDERBY_DESC, 0
                    )
                    refreshTaxList()
                }

                // Sort choices are not written to preferences, so the next start goes back to
                // setupFilterBar's descending default.
                1339 -> {

                    if (data.getStringExtra("preferenceName") != null && data.getStringExtra("preferenceName") != "") sortByLabel =
                        data.getStringExtra("preferenceName")!!
                    if (data.getStringExtra("defaultName") != null && data.getStringExtra("defaultName") != "") defaultName =
                        data.getStringExtra("defaultName")!!
                    if (data.getStringExtra("sortFilterOrder") != null && data.getStringExtra("sortFilterOrder") != "") sortOrder =
                        data.getStringExtra("sortFilterOrder")!!

                    if (filterAdapter != null) filterAdapter.updateDescending(
                        sortOrder == AppConstants.ORDERBY_DESC, 0
                    )

                    refreshTaxList()
                }
            }
        }
    }

    /**
     * In selection mode the floating button deletes, since its icon was switched to delete.
     * Otherwise it reloads companies and then either asks for company setup or shows the add
     * popup.
     */
    override fun onClick(v: View?) {
        if (v!!.id == R.id.floatingAddTax) {
            if (selectionMode) {
                // With type "delete", deleteTaxes does not read the isArchive value.
                deleteTaxes(1, "delete")
            } else {
                loadCompanies()
                if (companies.size == 0) {
                    appUtils.showAlertDialog(this,
                        preferences.getString("AlertKey", "Alert"),
                        preferences.getString(
                            "SetupCompanyKey", "Kindly first setup company info"
                        ),
                        preferences.getString("SetupKey", "Setup"),
                        "no",
                        false,
                        false,
                        "no",
                        { dialog, _ ->
                            dialog.dismiss()
                            // Opens the company screen with an empty PK and isDetail set to false.
                            val iInitials = Intent(this, CompanyActivity::class.java)
                            iInitials.putExtra("PK", "")
                            iInitials.putExtra("isDetail", false)
                            startActivity(iInitials)
                        },
                        null,
                        null,
                        false)
                } else {
                    showAddMenu(v)
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The binding must be inflated and the launcher created before init, which works with views
     * and opens editors through the launcher.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (AppUtils.isTablet(this)) {
            AppUtils.setTabletOrientation(this)
        }

        binding = ActivityNewTaxListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        activityLauncher = ActivityResultHelper(this)
        init()
    }

    /**
     * Starts in normal mode, with Edit and Search visible and Done and both archive actions
     * hidden, and stores the menu for updateActionMenu. The white theme tints the icons black and
     * swaps the home arrow.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        menu.findItem(R.id.action_edit).isVisible = true
        menu.findItem(R.id.action_done).isVisible = false
        menu.findItem(R.id.action_sortingDown).isVisible = false
        menu.findItem(R.id.action_sortingUp).isVisible = false
        menu.findItem(R.id.action_search).isVisible = true
        this.menu = menu

        if (preferences.getString(
                "themeSelectedColor", ""
            ) == AppUtils.WHITE_THEME
        ) {

            val colors = ContextColors.getColorStateList(
                this, R.color.black
            )
            MenuItemCompat.setIconTintList(
                menu.findItem(R.id.action_edit), colors
            )
            MenuItemCompat.setIconTintList(
                menu.findItem(R.id.action_done), colors
            )
            MenuItemCompat.setIconTintList(
                menu.findItem(R.id.action_search), colors
            )
            MenuItemCompat.setIconTintList(
                menu.findItem(R.id.action_delete), colors
            )
            MenuItemCompat.setIconTintList(
                menu.findItem(R.id.action_search), colors
            )
            MenuItemCompat.setIconTintList(
                menu.findItem(R.id.action_sortingDown), colors
            )
            MenuItemCompat.setIconTintList(
                menu.findItem(R.id.action_sortingUp), colors
            )
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        val searchMenuItem = menu.findItem(R.id.action_search)

        // The search action view must be an androidx SearchView, or this cast throws.
        searchView = searchMenuItem.actionView as SearchView
        searchView!!.queryHint = preferences.getString("Searchkey", "Search")

        searchView!!.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_SEARCH
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        searchView!!.setIconifiedByDefault(true)

        searchView!!.setOnSearchClickListener { view ->
            onSearchOpened(menu, view)
        }

        searchView!!.setOnCloseListener {
            onSearchClosed(menu)
        }

        // Looks up SearchView's internal text, search and close views by their androidx ids so
        // they can be colored for the theme.
        val searchField: SearchView.SearchAutoComplete = searchView!!.findViewById<View>(androidx.appcompat.R.id.search_src_text) as SearchView.SearchAutoComplete

        if (preferences.getString("themeSelectedColor", "") == AppUtils.WHITE_THEME) {
            searchField.setHintTextColor(
                ContextCompat.getColor(
                    this, R.color.gray
                )
            )
            searchField.setTextColor(resources.getColor(android.R.color.black))

            val searchIcon = searchView!!.findViewById<ImageView>(androidx.appcompat.R.id.search_button)
            searchIcon.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_search)
            )

            val closeIcon = searchView!!.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)
            closeIcon.setColorFilter(colorInput)

        } else {
            searchField.setHintTextColor(
                ContextCompat.getColor(
                    this, R.color.white_fab
                )
            )
            searchField.setTextColor(ContextCompat.getColor(this, R.color.white))

            val closeIcon = searchView!!.findViewById<ImageView>(androidx.appcompat.R.id.search_close_btn)
            closeIcon.setColorFilter(ContextCompat.getColor(this, R.color.white))

            val searchIcon = searchView!!.findViewById<ImageView>(androidx.appcompat.R.id.search_button)
            searchIcon.setColorFilter(ContextCompat.getColor(this, R.color.white))
        }

        searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                AppUtils.hideKeyboard(this@NewTaxListActivity)
                return true
            }

            // Each keystroke filters the current taxAdapter; before an adapter exists nothing
            // happens, and any exception is printed and swallowed. Submitting only hides the
            // keyboard.
            override fun onQueryTextChange(newText: String): Boolean {
                try {
                    if (taxAdapter != null) taxAdapter!!.getFilter().filter(newText)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Edit and Done switch selection mode. In selection mode the down action archives (1) outside
     * the archive view and the up action restores (0) inside it. Home leaves selection mode first;
     * otherwise it finishes with RESULT_OK and an empty "Data" extra. The method always returns
     * false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_edit -> {
                selectionMode = true
                updateActionMenu()
            }

            R.id.action_done -> {
                selectionMode = false
                updateActionMenu()
            }

            R.id.action_sortingDown -> {
                if (statusFilter != "Archive") {
                    if (selectionMode) {
                        deleteTaxes(1, "archive")
                    }
                }
            }

            R.id.action_sortingUp -> {
                if (statusFilter == "Archive") {
                    if (selectionMode) {
                        deleteTaxes(0, "archive")
                    }
                }
            }

            android.R.id.home -> {
                if (selectionMode) {
                    // Leaving through Home reloads before updating the menu; Done relies on
                    // updateActionMenu alone.
                    selectionMode = false
                    refreshTaxList()
                    updateActionMenu()
                } else {
                    val intent = Intent()
                    intent.putExtra("Data", "")
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }
        return false
    }

    /**
     * Unregisters the three receivers registered in onResume. Keeping the calls paired matters
     * because unregistering a receiver that is not registered throws.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(updateReceiver)
        unregisterReceiver(refreshReceiver)
        unregisterReceiver(permissionReceiver)

    }

    /**
     * Registers the receivers on every resume. On TIRAMISU and later they are flagged
     * RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach them.
     */
    override fun onResume() {
        super.onResume()

        val filter = IntentFilter("UPDATE_DATA")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(updateReceiver, filter)
        }

        val refreshFilter = IntentFilter("refresh_data")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                refreshReceiver, refreshFilter, Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(refreshReceiver, refreshFilter)
        }

        val permissionFilter = IntentFilter("PERMISSION_BROADCAST")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                permissionReceiver, permissionFilter, Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(permissionReceiver, permissionFilter)
        }
    }

    /**
     * Popup choice: opens an empty single-tax editor.
     */
    override fun onNewTax() {
        super.onNewTax()
        openTaxForm("", 0)
    }

    /**
     * Popup choice: opens an empty group editor, or the create-tax alert when no taxes are loaded.
     */
    override fun onNewTaxGroup() {
        super.onNewTaxGroup()
        openTaxForm("", 1)
    }

    /**
     * Public entry that sends a result through the same request-code handling as onActivityResult.
     */
    fun forwardActivityResult(requestCode: Int, resultCode: Int, intent: Intent) {
        onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Callback from activityLauncher. It reloads only for request 11 with RESULT_OK and data, so a
     * cancelled editor changes nothing.
     */
    private fun onTaxSaved(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null && requestCode == 11) {
            refreshTaxList()
        }
    }

    /**
     * Sets every tax's defaultFlag to select and redraws the list. taxAdapter must exist, which
     * holds whenever taxList is non-empty after refreshTaxList. The footer then shows the full
     * count: 4 taxes give "4 Taxes" whether all are checked or all are cleared.
     */
    fun setAllTaxesSelected(select: Boolean) {
        if (taxList.size > 0) {
            taxList.forEach {
                it.defaultFlag = select
            }
            taxAdapter!!.notifyDataSetChanged()
            updateTaxCount(taxList)
        }
    }

    /**
     * Counts the items as given, not only flagged ones: 0 gives the no-records text, 1 gives "1
     * Tax" and 7 give "7 Taxes" with the default texts. Unlike the label in refreshTaxList, it
     * adds no trailing space.
     */
    fun updateTaxCount(items: ArrayList<TaxItem>) {
        if (items.size == 0) {
            tvTotalAmount.text = preferences.getString("NoRecordsKey", "No Records")
        } else if (items.size == 1) {
            tvTotalAmount.text = items.size.toString() + " " + preferences.getString(
                "TaxKey", "Tax"
            )
        } else {
            tvTotalAmount.text = items.size.toString() + " " + preferences.getString(
                "TaxesKey", "Taxes"
            )
        }
    }

}
