/*
 * Lets the user record incoming stock for one product as rows of quantity, buy price and vendor,
 * and saves them as purchase orders or bills depending on a stored setting. init reads the
 * launching intent, loads existing rows and vendors, and wires the views. Pressing the add button
 * validates the header fields, prices the row with calculateTotalWithTax and appends it to
 * stockItems. Deleting a row moves it to removedItems. The done menu action runs saveStock, which
 * writes each new row as its own document with an item line and used taxes, subtracts the removed
 * rows from their documents, and then finishes with a result flag.
 */
package com.evdedor.Product

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.StockEntryAdapter
import app.adapter.CustomerSelectionAdapter
import app.detail.ParcelablePeopleDetail
import app.detail.PeopleDetailStore
import app.detail.TaxItem
import app.detail.TaxLoader
import app.detail.AppUtils
import app.databinding.StockActivityBinding
import com.evdedor.Models.TaxModel
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import androidx.appcompat.content.res.AppCompatResources as ContextColors
import constants.AppConstants
import database.DatabaseHelper
import database.DatabaseHelper2 as SettingsDatabaseHelper
import database.ActivityConstants
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.UUID

/**
 * Holds the rows being edited in shared lists. saveStock treats a row as new when both PPK and EPK
 * are empty, and as already saved when PPK is set.
 */
class StockActivity : StatusBarActivity(), View.OnClickListener {

    lateinit var activityStockBinding: StockActivityBinding
    private var actionBar: ActionBar? = null
    /**
     * Adapter over stockItems; it is notified whenever rows are added, removed or the vendor text
     * changes.
     */
    var stockAdapter: StockEntryAdapter? = null
    /**
     * Each row maps QUANTITY, UNITCOST, PPK, EPK, PEOPLEPK and NAME to strings. Rows added in this
     * screen also carry AMOUNT.
     */
    var stockItems = ArrayList<HashMap<String, String>>()
    /**
     * Rows deleted from the list. Only those with a non-empty PPK are undone in the database on
     * save.
     */
    var removedItems = ArrayList<HashMap<String, String>>()
    /**
     * Rebuilt by saveStock from the stockItems rows that have neither PPK nor EPK.
     */
    private var newItems = ArrayList<HashMap<String, String>>()
    /**
     * Key taken from the intent's pk extra. Existing stock rows are loaded under it and new item
     * lines are written with it.
     */
    private var parentPk = ""
    private var unitName = ""
    /**
     * Key of the vendor matched or picked for the header row. It is empty while the typed name
     * matches nobody, and such a row becomes a pending new vendor.
     */
    var selectedPeoplePk = ""
    private var peopleList = ArrayList<ParcelablePeopleDetail>()
    var customerAdapter: CustomerSelectionAdapter? = null
    private var selectedCurrency: String? = null
    /**
     * JSON array of objects with PK and NAME, parsed from the taxPk extra. saveStock dereferences
     * it with !!, so it must be set before saving.
     */
    private var taxPkJson: JSONArray? = null
    /**
     * Per-tax breakdown rebuilt on every calculateTotalWithTax call, so it only ever reflects the
     * most recently added row.
     */
    private lateinit var taxList: ArrayList<TaxModel>
    /**
     * Tax keys pulled from taxPkJson in init; calculateTotalWithTax loads each of them.
     */
    private var taxPks = ArrayList<String>()
    private var peopleMap = HashMap<String, String>()
    /**
     * Pending new vendor names keyed by a generated PEO- id. saveStock removes a name once that
     * vendor has been inserted.
     */
    private var newPeopleNames = HashMap<String, String>()
    /**
     * Second map of generated ids to the same vendor names. saveStock reads the key from here as
     * the new vendor's people key.
     */
    private var newPeopleIds = HashMap<String, String>()
    private var dialogWidth = 0
    /**
     * 1 writes purchase orders through the estimate tables; any other value writes bills through
     * the invoice tables. It is overwritten in init from the po_count_stock setting.
     */
    private var stockMode = 1
    /**
     * When true, every loaded tax gets type "2", which the tax maths treats as included in the
     * price.
     */
    private var isInclusive = false
    /**
     * All tax items, passed to group-tax expansion so a group's member taxes can be resolved.
     */
    private var taxes: ArrayList<TaxItem> = ArrayList()
    private var taxLoader: PeopleDetailStore? = null

    /**
     * Keeps the vendor field, the suggestion list and the "New" label in step while the user
     * types.
     */
    var nameWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Any edit drops the previous selection, so a row is only linked to an existing vendor
            // when the text still matches one.
            selectedPeoplePk = ""
            customerAdapter!!.filter.filter(s)
            stockAdapter!!.notifyDataSetChanged()

            // An empty name hides "New". A name equal, ignoring case, to the first remaining
            // suggestion auto-selects that vendor. Any other name shows "New", marking it as a
            // vendor to be created.
            when {
                s.toString().isEmpty() -> activityStockBinding.tvNewVendor.visibility = View.GONE
                customerAdapter!!.items != null && customerAdapter!!.items.isNotEmpty() ->
                    if (s.toString().equals(customerAdapter!!.items[0].nickname, ignoreCase = true)) {
                        activityStockBinding.tvNewVendor.visibility = View.GONE
                        selectedPeoplePk = customerAdapter!!.items[0].pk ?: ""
                    } else {
                        activityStockBinding.tvNewVendor.visibility = View.VISIBLE
                    }
                else -> activityStockBinding.tvNewVendor.visibility = View.VISIBLE
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    /**
     * Reads the saved purchase-order or bill stock lines for parentPk and turns each one into a
     * row map. Because stockMode picks the query, init must load the setting before calling this.
     * These rows get no AMOUNT key; their stored keys keep them out of newItems.
     */
    private fun buildStockItems(): ArrayList<HashMap<String, String>> {
        val items = ArrayList<HashMap<String, String>>()
        val db = DatabaseHelper(this).apply { open() }
        // The helper is closed straight after the query because the rest of the method only reads
        // the returned list.
        val clLis = if (stockMode == 1) db.getPoStock(parentPk) else db.getBillStock(parentPk)
        db.close()

        if (clLis.isNotEmpty()) {
            for (taskLineItem in clLis) {
                // Lines with a null quantity, or one that prints as empty, are skipped entirely.
                if (taskLineItem.quantity != null && !taskLineItem.quantity!!.toString().equals("", ignoreCase = true)) {
                    val hashMap = HashMap<String, String>()
                    hashMap["QUANTITY"] = taskLineItem.quantity!!.toString()
                    // Every loaded row takes its unit cost from its stored rate, formatted as the
                    // buy-price field is.
                    hashMap["UNITCOST"] = AppUtils.formatAmount(
                        (taskLineItem.rate ?: 0.0).toString(), "", false, false, "", false, "",
                        firstConfig, thirdConfig, secondConfig
                    )
                    hashMap["PPK"] = taskLineItem.ppk ?: ""
                    hashMap["EPK"] = taskLineItem.epk ?: ""
                    hashMap["PEOPLEPK"] = taskLineItem.peoplepk ?: ""
                    // The display name prefers the organisation, then "first last", then whichever
                    // single name is present, and falls back to empty.
                    hashMap["NAME"] = when {
                        taskLineItem.organixation != null && taskLineItem.organixation!!.trim() != "" -> taskLineItem.organixation!!
                        taskLineItem.firstname != null && !taskLineItem.firstname!!.equals("", ignoreCase = true) &&
                                taskLineItem.lastname != null && !taskLineItem.lastname!!.equals("", ignoreCase = true) ->
                            "${taskLineItem.firstname} ${taskLineItem.lastname}"
                        taskLineItem.firstname != null && !taskLineItem.firstname!!.equals("", ignoreCase = true) -> taskLineItem.firstname!!
                        taskLineItem.lastname != null && !taskLineItem.lastname!!.equals("", ignoreCase = true) -> taskLineItem.lastname!!
                        else -> ""
                    }
                    items.add(hashMap)
                }
            }
        }
        return items
    }

    /**
     * Returns the line amount including any exclusive tax, and refills taxList with each tax's
     * amount and taxable base. Example with every tax exclusive: unit 50 × quantity 2 = 100; a 10%
     * tax gives 10, and a following 5% tax whose extra2 is "1" is charged on 100 + 10 = 110,
     * giving 5.5. The result is 115.5. Inclusive taxes are split out of the amount and are never
     * added on top.
     */
    private fun calculateTotalWithTax(itemValue: Double, quantityValue: Double): Double {
        var itemValue = itemValue
        itemValue *= quantityValue
        val taxFinal = ArrayList<TaxModel>()
        val taxLoader = TaxLoader()
        // taxList is replaced here, so a breakdown from an earlier row is lost.
        taxList = ArrayList()
        val tempTaxList = ArrayList<TaxModel>()

        val size = taxPks.size
        // Only the first loaded item per key is used. Keys that load nothing are skipped without
        // notice.
        for (i in 0 until size) {
            var isTaxType = "1"
            val taxItems = taxLoader.loadTaxItems(this, "", taxPks[i], "")
            if (taxItems.size > 0) {
                val tax = taxItems[0]
                // The inclusive flag applies to every tax on the row, not to individual taxes.
                if (isInclusive) isTaxType = "2"
                tempTaxList.add(
                    TaxModel(
                        tax.taxPk() ?: "", "", tax.taxName() ?: "", tax.percentage().toDouble(),
                        tax.percentageType(), isTaxType, 0.0, 0.0, tax.groupTaxPks() ?: ""
                    )
                )
            }
        }

        // Percentage type "G" marks a group. Its member taxes, found through extra2, replace it
        // and inherit its tax type. A group with an empty extra2 is dropped.
        for (k in tempTaxList) {
            if (k.percentage != "G") {
                taxFinal.add(k)
            } else if (k.extra2 != null && k.extra2 != "") {
                taxFinal.addAll(appUtils.expandGroupTax(k.extra2, taxes, k.taxType))
            }
        }

        // taxPlusAList and taxINCList both collect the type "2" (inclusive) taxes. Their sizes
        // choose the branch below.
        val taxPlusAList = ArrayList<TaxModel>()
        for (k in taxFinal) {
            if (k.taxType == "2" && k.taxType != "") {
                taxPlusAList.add(k)
            }
        }

        val taxINCList = ArrayList<TaxModel>()
        for (k in taxFinal) {
            if (k.taxType == "2" && k.taxType != "") {
                taxINCList.add(k)
            }
        }

        var totalTax = 0.0
        when {
            // Every tax is inclusive. For 10% on an amount of 110: includedTax = 110 × 10 / 110 =
            // 10, taxable = 100, tax = 10, and totalTax stays 0.
            taxINCList.size == taxFinal.size -> {
                val calculatedValues = appUtils.getTaxRates(taxFinal)
                val tPercentage = calculatedValues[0]
                val tFixed = calculatedValues[1]
                // Formula for the tax already inside the amount: the total percentage share plus
                // the fixed amounts.
                val includedTax = itemValue * tPercentage / (tPercentage + 100) + tFixed
                var previousTax = 0.0
                for (k in taxFinal) {
                    // With extra2 "1" the base also gets the previous tax's amount added, so one
                    // tax can be charged on another.
                    val taxable = if (k.extra2 == "1") itemValue - includedTax + previousTax else itemValue - includedTax
                    previousTax = if (k.percentage == "P") k.percentageDec * taxable / 100 else k.percentageDec
                    // Merge into the entry of the same parent tax, or add a new entry
                    val existingTax = taxList.singleOrNull { it.parentTaxPk == k.parentTaxPk }
                    // singleOrNull finds one entry per parent tax. When no entry matches, when
                    // several do, or when the parent key is empty, a new entry is appended
                    // instead.
                    if (existingTax != null && existingTax.parentTaxPk.isNotEmpty()) {
                        val index = taxList.indexOfFirst { it.parentTaxPk == k.parentTaxPk }
                        existingTax.total += previousTax
                        existingTax.taxOnAmount += taxable
                        taxList[index] = existingTax
                    } else {
                        k.total = previousTax
                        k.taxOnAmount = taxable
                        taxList.add(k)
                    }
                }
            }
            // Reached when there are no inclusive taxes at all. Each tax is added on top of
            // itemValue and accumulated in totalTax.
            taxFinal.size - taxPlusAList.size == taxFinal.size -> {
                var sharedTax = 0.0
                for (k in taxFinal) {
                    var total = itemValue
                    if (k.extra2 == "1") total += sharedTax
                    // Any percentage type other than "" or "P" is taken as a fixed amount;
                    // otherwise percentageDec is a percent of the base. sharedTax carries the
                    // previous tax into the next base when that tax's extra2 is "1".
                    val tax = if (k.percentage != "" && k.percentage != "P") k.percentageDec else k.percentageDec * total / 100
                    totalTax += tax
                    sharedTax = tax
                    val existingTax = taxList.singleOrNull { it.parentTaxPk == k.parentTaxPk }
                    if (existingTax != null && existingTax.parentTaxPk.isNotEmpty()) {
                        val index = taxList.indexOfFirst { it.parentTaxPk == k.parentTaxPk }
                        existingTax.total += tax
                        existingTax.taxOnAmount += total
                        taxList[index] = existingTax
                    } else {
                        k.total = tax
                        k.taxOnAmount = total
                        taxList.add(k)
                    }
                }
            }
            else -> {
                // Mixed case: some taxes are inclusive and some are not. The inclusive share is
                // worked out first from the percentage taxes.
                val tempTaxList2 = ArrayList<TaxModel>()
                for (k in taxFinal) {
                    if (k.percentage == "P") tempTaxList2.add(k)
                }
                val tPercentage = tempTaxList2.sumOf { it.percentageDec }

                val tempTaxList3 = ArrayList<TaxModel>()
                for (k in taxFinal) {
                    if (k.percentage == "P") tempTaxList3.add(k)
                }
                val tFixed = tempTaxList3.sumOf { it.percentageDec }

                // For 20% on 120 with no fixed part, includedTax = 120 × 20 / 120 = 20, leaving
                // 100 as the base for every tax below.
                val includedTax = itemValue * tPercentage / (tPercentage + 100) + tFixed
                for (k in taxFinal) {
                    if (k.taxType == "2" && k.taxType != "") {
                        val taxable = itemValue - includedTax
                        val tax = if (k.percentage == "P") k.percentageDec * taxable / 100 else k.percentageDec
                        val existingTax = taxList.singleOrNull { it.parentTaxPk == k.parentTaxPk }
                        if (existingTax != null && existingTax.parentTaxPk.isNotEmpty()) {
                            val index = taxList.indexOfFirst { it.parentTaxPk == k.parentTaxPk }
                            existingTax.total += tax
                            existingTax.taxOnAmount += taxable
                            taxList[index] = existingTax
                        } else {
                            k.total = tax
                            k.taxOnAmount = taxable
                            taxList.add(k)
                        }
                    }
                }

                // Only exclusive taxes (type "1" or empty) reach totalTax. They are charged on the
                // same net base the inclusive taxes left.
                val taxable = itemValue - includedTax
                for (k in taxFinal) {
                    if (k.taxType != "1" && k.taxType != "") continue
                    val tax = if (k.percentage != "" && k.percentage != "P") k.percentageDec else k.percentageDec * taxable / 100
                    totalTax += tax
                    val existingTax = taxList.singleOrNull { it.parentTaxPk == k.parentTaxPk }
                    if (existingTax != null && existingTax.parentTaxPk.isNotEmpty()) {
                        val index = taxList.indexOfFirst { it.parentTaxPk == k.parentTaxPk }
                        existingTax.total += tax
                        existingTax.taxOnAmount += taxable
                        taxList[index] = existingTax
                    } else {
                        k.total = tax
                        k.taxOnAmount = taxable
                        taxList.add(k)
                    }
                }
            }
        }

        // totalTax is 0 whenever every tax is inclusive, so the amount then comes back unchanged.
        return itemValue + totalTax
    }

    /**
     * The suggestion list shows only while the vendor field has focus. Losing focus hides it and
     * brings the stock rows back.
     */
    private fun onNameFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            activityStockBinding.vendorList.visibility = View.VISIBLE
        } else {
            activityStockBinding.vendorList.visibility = View.GONE
            activityStockBinding.stockRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Persists all pending changes and then closes the screen with stockUpdated = yes. Each new
     * row becomes its own purchase order (estimate) or bill (invoice), carrying one item line and
     * its used taxes. Each removed saved row is subtracted from its document and its item line is
     * deleted. The permission check can stop the save before anything is written.
     */
    private fun saveStock() {
        newItems = ArrayList()
        var i = 0
        val size = stockItems.size
        while (i < size) {
            if (stockItems[i]["PPK"].equals("", ignoreCase = true) &&
                stockItems[i]["EPK"].equals("", ignoreCase = true)
            ) {
                newItems.add(stockItems[i])
            }
            i++
        }

        // Entries whose PK cannot be read are skipped, so taxPksSend can be shorter than
        // taxPkJson.
        val taxPksSend = ArrayList<String>()
        var j = 0
        val taxPkArray = taxPkJson!!
        val size3 = taxPkArray.length()
        while (j < size3) {
            try {
                taxPksSend.add(taxPkArray.getJSONObject(j).getString("PK"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            j++
        }

        // Despite its name, isNameValid becomes true when any new row still needs a vendor to be
        // created. That is the only case that requires contact and purchase-order write access.
        var isNameValid = false
        var k = 0
        val size2 = newItems.size
        while (k < size2) {
            if (newItems[k]["PEOPLEPK"].equals("", ignoreCase = true) && !newItems[k]["NAME"]!!.trim().equals("", ignoreCase = true)) {
                if (newPeopleNames.containsValue(newItems[k]["NAME"])) {
                    isNameValid = true
                    break
                }
            }
            k++
        }

        // With no-access or read-only contact or purchase-order rights, or without hasAccess(3),
        // an alert is shown and nothing is saved.
        if (isNameValid) {
            if (AppConstants.userPermissions.contact == ActivityConstants.noAccessLevel() ||
                AppConstants.userPermissions.contact == ActivityConstants.readOnlyLevel() ||
                AppConstants.userPermissions.po == ActivityConstants.readOnlyLevel() ||
                AppConstants.userPermissions.po == ActivityConstants.noAccessLevel() ||
                !AppUtils.hasAccess(3)
            ) {
                appUtils.showAlertDialog(
                    this,
                    preferences.getString("AlertKey", "Alert"),
                    preferences.getString("NoAccessKey", "You have no access."),
                    preferences.getString("OkeyKey", "OK"),
                    "no",
                    false,
                    false,
                    "no",
                    StockAccessListener(),
                    null,
                    null,
                    false
                )
                return
            }
        }

        val db = DatabaseHelper(this)
        db.open()

        // Default custom-field JSON stored on every purchase order. Its billing and secondary
        // address blocks are empty.
        val customFieldInvoice = """{"Secondary_Add":{"Zip":"","Street2":"","City":"","State":"","Country":"","Street1":""},"Billing":"1","Secondary":"0","Billing_Add":{"Zip":"","Street2":"","City":"","State":"","Country":"","Street1":""},"Percentage":false,"depositeAmount":""}"""
        var customField = JSONObject()
        try {
            customField = JSONObject(customFieldInvoice)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The next estimate and invoice numbers are read while this flag is set
        AppConstants.fetchingNumbers = true
        // Both next numbers are read once, before the loop. Later rows get numbers by incrementing
        // them, not by querying again.
        val estimateTitle = db.getNextEstimateNumber("1")
        val invoiceTitle = db.getNextInvoiceNumber("3")
        AppConstants.fetchingNumbers = false
        selectedPeoplePk = ""

        var estPK = estimateTitle
        var invPK = invoiceTitle
        val size1 = newItems.size
        for (ik in 0 until size1) {
            // For the first row the fetched numbers are used as they are. For example, a fetched
            // "7" gives 7, 8 and 9 for three rows.
            if (ik > 0) {
                estPK = AppUtils.incrementNumber(estPK)
                invPK = AppUtils.incrementNumber(invPK)
            }
            // An empty or "0" estimate number is replaced with "1". The invoice number gets no
            // such fallback.
            if (estPK.equals("", ignoreCase = true) || estPK.equals("0", ignoreCase = true)) {
                estPK = "1"
            }

            var tempEstPK = estPK
            var tempInvoicePK = invPK

            // A row with no people key but a non-blank name is a vendor typed as new. Any other
            // row already carries its vendor key.
            if (newItems[ik]["PEOPLEPK"].equals("", ignoreCase = true) && !newItems[ik]["NAME"]!!.trim().equals("", ignoreCase = true)) {
                // The first row for a pending name inserts the vendor and removes the name from
                // newPeopleNames. Later rows with the same name take the else path and only look
                // up the key, so the vendor is inserted once.
                if (newPeopleNames.containsValue(newItems[ik]["NAME"])) {
                    for ((key, value) in newPeopleIds) {
                        if (value == newItems[ik]["NAME"]) {
                            selectedPeoplePk = key
                        }
                    }

                    db.insertPeople(
                        selectedPeoplePk, 1, 1, "", 1, 1, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                        newItems[ik]["NAME"], "", "", "", "", "", "",
                        "Vactive", selectedCurrency, preferences.getString("current_user_id", "0"), 0,
                        Calendar.getInstance().timeInMillis, preferences.getString(AppConstants.companyPrefKey, "1"), "0",
                        "", false, "", 0L, 0L
                    )

                    val activityLogId = "ACT-${UUID.randomUUID()}"
                    db.insertActivity(
                        activityLogId, preferences.getString(AppConstants.companyPrefKey, "1"), selectedPeoplePk,
                        ActivityConstants.peopleType(), ActivityConstants.createAction(), newItems[ik]["NAME"], "", "", "", "",
                        0, 0, Calendar.getInstance().timeInMillis, 0, false, 0
                    )

                    // Removal ignores case, while the containsValue check above is case-sensitive.
                    val iterator = newPeopleNames.iterator()
                    while (iterator.hasNext()) {
                        val entry = iterator.next()
                        if (entry.value.equals(newItems[ik]["NAME"], ignoreCase = true)) {
                            iterator.remove()
                        }
                    }
                } else {
                    for ((key, value) in newPeopleIds) {
                        if (value == newItems[ik]["NAME"]) {
                            selectedPeoplePk = key
                        }
                    }
                }
            } else {
                // Rows loaded from the database never reach here, so this key comes from a vendor
                // picked or matched when the row was added.
                selectedPeoplePk = newItems[ik]["PEOPLEPK"]!!
            }

            val estimatePk = "EST-${UUID.randomUUID()}"
            // Decimal commas in the quantity become dots, so "1,5" is stored as "1.5".
            var quantity = newItems[ik]["QUANTITY"]!!
            quantity = quantity.replace(",", ".")
            // Commas in the cost are dropped as thousands separators, so "1,250.00" becomes
            // "1250.00".
            var amount = newItems[ik]["UNITCOST"]!!
            amount = amount.replace(",", "")
            // Only rows added in this screen have AMOUNT. The tax-inclusive amount is used as
            // total, due amount and subtotal of the new document.
            val amt = newItems[ik]["AMOUNT"]!!
            val timeMillis = Calendar.getInstance().timeInMillis
            val invoicePk = "INV-${UUID.randomUUID()}"

            // Purchase orders are stored as estimates with the received status and a
            // purchase-order activity. Bills are stored as invoices with the sent status and a
            // bill activity.
            if (stockMode == 1) {
                db.insertEstimate(
                    estimatePk, 1, 1, 1, 1, selectedPeoplePk, Calendar.getInstance().timeInMillis.toString(), amt.toDouble(),
                    0.0, 0.0, amt.toDouble(), amt.toDouble(), "P|N", "",
                    resources.getString(R.string.menu_received), customField.toString(), "",
                    tempEstPK, "", "active", "0", "", selectedCurrency,
                    preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().timeInMillis,
                    false, 0.0, "", "", timeMillis, timeMillis
                )

                val activityLogId = "ACT-${UUID.randomUUID()}"
                db.insertActivity(
                    activityLogId, preferences.getString(AppConstants.companyPrefKey, "1"), estimatePk,
                    ActivityConstants.purchaseOrderType(), ActivityConstants.createAction(), tempEstPK, selectedPeoplePk, "", "", "",
                    0, 0, Calendar.getInstance().timeInMillis, 0, false, 0
                )
            } else {
                db.insertInvoice(
                    invoicePk, 1, 1, 1, 0, selectedPeoplePk, Calendar.getInstance().timeInMillis.toString(),
                    Calendar.getInstance().timeInMillis.toString(), amt.toDouble(), 0.0, 0.0,
                    amt.toDouble(), amt.toDouble(), "P|N", "",
                    """{"Secondary_Add":{"Zip":"","Street2":"","City":"","State":"","Country":"","Street1":""},"Billing":"1","Secondary":"0","Billing_Add":{"Zip":"","Street2":"","City":"","State":"","Country":"","Street1":""},"Percentage":false,"depositeAmount":""}""",
                    resources.getString(R.string.menu_sent), "", tempInvoicePK, "", "active",
                    "0.0", "", selectedCurrency, preferences.getString("current_user_id", "0"),
                    AppConstants.defaultSyncStatus, Calendar.getInstance().timeInMillis, false, 0.0, "", "", "",
                    "0", "", "", "", "", 3, "", 0L, 0L, ""
                )

                val activityLogId = "ACT-${UUID.randomUUID()}"
                db.insertActivity(
                    activityLogId, preferences.getString(AppConstants.companyPrefKey, "1"), invoicePk,
                    ActivityConstants.billType(), ActivityConstants.createAction(), tempInvoicePK, selectedPeoplePk, "", "", "",
                    0, 0, Calendar.getInstance().timeInMillis, 0, false, 0
                )
            }

            val itemPk = "ITEM-${UUID.randomUUID()}"

            // The item line points at the estimate key or at the invoice key, and the other key
            // stays empty. The ik + 1 argument keeps counting up across rows even though each row
            // gets its own document.
            if (stockMode == 1) {
                db.insertItemLine(
                    itemPk, 1, 1, ik + 1, "1", estimatePk, "", "", "0", quantity, amt,
                    amount, parentPk, "", "", preferences.getString("current_user_id", "0"), 0,
                    Calendar.getInstance().timeInMillis, false, "", "", 0L, 0L, 0.0, ""
                )
            } else {
                db.insertItemLine(
                    itemPk, 1, 1, ik + 1, "1", "", invoicePk, "", "0", quantity, amt,
                    amount, parentPk, "", "", preferences.getString("current_user_id", "0"), 0,
                    Calendar.getInstance().timeInMillis, false, "", "", 0L, 0L, 0.0, ""
                )
            }

            // The item line stores the key list and a JSON object whose Tax1 holds the same keys.
            if (taxPksSend.size > 0) {
                val taxOnItems = JSONObject()
                val taxInfo = JSONArray()
                for (taxPk in taxPksSend) {
                    taxInfo.put(taxPk)
                }
                try {
                    taxOnItems.put("Tax1", taxInfo)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                db.updateItemLineTax(itemPk, taxPksSend.toString(), taxOnItems.toString())
            }

            // Every selected tax is attached again for each new row's document, by name.
            val taxPkArray = taxPkJson!!
            val l = taxPkArray.length()
            for (h in 0 until l) {
                try {
                    addTaxesToItem(
                        db, taxPkArray.getJSONObject(h).getString("NAME"),
                        if (stockMode == 1) estimatePk else invoicePk, "", ""
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        // Accumulators for one removed row. They are overwritten from the row's document before
        // use and keep their values when that document cannot be read.
        var status = resources.getString(R.string.menu_sent)
        var tEtotal = "0"
        var tEsubtotal = "0"
        var tEdueAmount = "0"
        var invoicePkItemLine = ""

        val listSize = removedItems.size
        for (l in 0 until listSize) {
            // Rows without a saved item line key were never written, so dropping them from the
            // list is enough.
            if (removedItems[l]["PPK"] != null && !removedItems[l]["PPK"].equals("", ignoreCase = true)) {
                if (stockMode == 1) {
                    val estimateInfo = db.getEstimateInfo(removedItems[l]["EPK"])
                    if (estimateInfo != null) {
                        tEdueAmount = estimateInfo.amount?.toString() ?: ""
                        tEtotal = estimateInfo.total?.toString() ?: ""
                        tEsubtotal = estimateInfo.subtotal?.toString() ?: ""
                    }
                } else {
                    val invoiceInfo = db.getInvoiceInfo(removedItems[l]["EPK"])
                    if (invoiceInfo != null) {
                        tEdueAmount = invoiceInfo.ammuntDue?.toString() ?: ""
                        val amountPaid = invoiceInfo.ammountPaid?.toString()
                        tEtotal = invoiceInfo.total?.toString() ?: ""
                        tEsubtotal = invoiceInfo.subTotal?.toString() ?: ""
                        status = invoiceInfo.invoiceStatus ?: ""
                        invoicePkItemLine = invoiceInfo.pk ?: ""
                    }
                }

                // The quantity is normalised like new rows; the cost is parsed with the configured
                // locale. Example: quantity 2 at 50 removes 100, so a total of 300 becomes 200.
                var quantity = removedItems[l]["QUANTITY"]!!
                quantity = quantity.replace(",", ".")
                val unitCost = AppUtils.parseLocalizedDouble(Locale(thirdConfig, secondConfig), removedItems[l]["UNITCOST"]!!)
                var newTotalDueWithTax = (quantity.toDouble() * unitCost).toString()
                // Each amount is reduced only if it stays non-negative; an amount smaller than the
                // removed value is left unchanged.
                if (tEdueAmount.toDouble() >= newTotalDueWithTax.toDouble()) {
                    tEdueAmount = (tEdueAmount.toDouble() - newTotalDueWithTax.toDouble()).toString()
                }
                if (tEtotal.toDouble() >= newTotalDueWithTax.toDouble()) {
                    tEtotal = (tEtotal.toDouble() - newTotalDueWithTax.toDouble()).toString()
                }
                if (tEsubtotal.toDouble() >= newTotalDueWithTax.toDouble()) {
                    tEsubtotal = (tEsubtotal.toDouble() - newTotalDueWithTax.toDouble()).toString()
                }

                if (stockMode == 1) {
                    db.updateEstimateAmounts(removedItems[l]["EPK"], tEdueAmount, tEsubtotal, tEtotal)
                } else {
                    // A partially paid or paid bill goes back to sent, and its payments are reset,
                    // since its amounts have changed.
                    if (status == resources.getString(R.string.menu_partial) || status == resources.getString(R.string.menu_paid)) {
                        status = resources.getString(R.string.menu_sent)
                    }
                    db.updateInvoiceAmounts(removedItems[l]["EPK"], tEdueAmount, tEsubtotal, tEtotal, status)
                    db.resetInvoicePayments(invoicePkItemLine)
                }

                // The item line is deleted last, after its document's amounts have been adjusted.
                db.deleteItemLine(removedItems[l]["PPK"])
            }
        }

        db.close()

        // The caller can check stockUpdated to know it should reload stock.
        val data = Intent()
        data.putExtra("stockUpdated", "yes")
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Records one use of the tax named taxName on a document and links the two both ways. It
     * inserts a used-tax row, appends that row's key to the tax's taxtousedtax JSON array, and
     * appends it to the document's used-tax array when documentPk is non-empty. At least one tax
     * with that name must exist for the current company, because the first match is read without a
     * check. The parentPk parameter hides the field of the same name.
     */
    fun addTaxesToItem(dbAdapter: DatabaseHelper, taxName: String?, documentPk: String, parId: String?, parentPk: String?) {
        val taxArray = dbAdapter.taxDao.getTaxesByName(taxName, preferences.getString(AppConstants.companyPrefKey, "1")!!)
        val taxPk = taxArray[0].pk
        val taxPercentage = taxArray[0].percentagedec?.toDouble() ?: 0.0
        var taxToUsedTax = taxArray[0].taxtousedtax
        val taxExtra = taxArray[0].extra2
        val taxPercentageType = taxArray[0].percentage

        // Tax type follows the screen-wide inclusive flag, matching calculateTotalWithTax.
        var taxType = "1"
        if (isInclusive) taxType = "2"

        val usedTaxPk = "UTAX-${UUID.randomUUID()}"

        // A bill's key links the used tax as an invoice's, a purchase order's as an estimate's.
        dbAdapter.insertUsedTax(
            usedTaxPk, "", preferences.getString(AppConstants.companyPrefKey, "1"), parentPk, "",
            if (stockMode == 1) parId else documentPk, if (stockMode == 1) documentPk else parId,
            taxPk, taxPercentage, taxName, taxPercentageType, taxType, "",
            Calendar.getInstance().timeInMillis.toString(), preferences.getString("current_user_id", "0")!!.toInt(),
            Calendar.getInstance().timeInMillis, Calendar.getInstance().timeInMillis.toString(),
            0, false, taxExtra, "", 0L, 0L
        )

        // If the stored array cannot be parsed, the error is only printed and the tax's list is
        // overwritten with an empty string.
        var usedUtaxNoUsed = ""
        if (taxToUsedTax != null && taxToUsedTax != "") {
            try {
                val arr = JSONArray(taxToUsedTax)
                arr.put(usedTaxPk)
                usedUtaxNoUsed = arr.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val json = JSONArray()
            json.put(usedTaxPk)
            usedUtaxNoUsed = json.toString()
        }

        dbAdapter.updateTaxUsedTax(taxPk, usedUtaxNoUsed)

        // taxToUsedTax is reused here for the document's own list. If the document cannot be read,
        // the tax's earlier value stays in it.
        if (documentPk != "") {
            if (stockMode == 1) {
                val estimateInfo = dbAdapter.getEstimateInfo(documentPk)
                if (estimateInfo != null) {
                    taxToUsedTax = estimateInfo.estimateToUsedTax
                }
            } else {
                val invoiceInfo = dbAdapter.getInvoiceInfo(documentPk)
                if (invoiceInfo != null) {
                    taxToUsedTax = invoiceInfo.invoiceToUsedTax
                }
            }
        }

        // Same append as above, but for the document. For example, ["UTAX-a"] becomes
        // ["UTAX-a","UTAX-b"].
        var estUtaxUsedUsed = ""
        if (taxToUsedTax != null && taxToUsedTax != "") {
            try {
                val arr = JSONArray(taxToUsedTax)
                arr.put(usedTaxPk)
                estUtaxUsedUsed = arr.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val json = JSONArray()
            json.put(usedTaxPk)
            estUtaxUsedUsed = json.toString()
        }

        if (documentPk != "") {
            if (stockMode == 1) {
                dbAdapter.updateEstimateUsedTax(documentPk, estUtaxUsedUsed, false, 0L, 0L)
            } else {
                dbAdapter.updateInvoiceUsedTax(documentPk, estUtaxUsedUsed, false, 0L, 0L)
            }
        }
    }

    /**
     * Sets up the screen in a set order. Preferences come before any label text, and stockMode is
     * read before buildStockItems because that choice picks the query. It also reads the intent
     * extras, loads taxes and vendors, and attaches the adapters and listeners.
     */
    private fun init() {
        actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // preferences must be assigned here before the other reads. onCreateOptionsMenu and the
        // save path also rely on it.
        preferences = getSharedPreferences("MI_Pref", 0)
        actionBar!!.title = preferences.getString("UpdateStockKey", "Update Stock")

        activityStockBinding.textViewHeaderVendor.setText(preferences.getString("VendorKey", "Vendor"))
        activityStockBinding.textViewHeaderUnit.setText(preferences.getString("QuantityKey", "Quantity"))
        activityStockBinding.textViewHeaderBuyPrice.setText(preferences.getString("BuyPriceKey", "Buy Price"))
        activityStockBinding.editTextHeaderVendor.hint = preferences.getString("RequiredKey", "Required")
        activityStockBinding.editTextHeaderUnit.hint = preferences.getString("RequiredKey", "Required")
        activityStockBinding.editTextHeaderBuyPrice.hint = preferences.getString("RequiredKey", "Required")

        activityStockBinding.tvNewVendor.text = preferences.getString("NewKey", "New")
        activityStockBinding.tvNewVendor.visibility = View.GONE
        if (preferences.getString("themeSelectedColor", "") == AppUtils.LIGHT_THEME_COLOR) {
            activityStockBinding.tvNewVendor.setTextColor(ContextCompat.getColor(this, R.color.black))
        }

        activityStockBinding.imageViewAdd.setOnClickListener(this)
        peopleMap = HashMap()
        newPeopleNames = HashMap()
        newPeopleIds = HashMap()
        activityStockBinding.editTextHeaderVendor.addTextChangedListener(nameWatcher)

        // Missing extras keep the defaults: empty keys, no taxes and no currency.
        if (intent != null && intent.getStringExtra("pk") != null) {
            parentPk = intent.getStringExtra("pk")!!
        }
        if (intent != null && intent.getStringExtra("unit") != null) {
            unitName = intent.getStringExtra("unit")!!
        }
        // If the taxPk extra cannot be parsed as an array, the error is only printed. taxPkJson
        // then stays null and no taxes are applied.
        if (intent != null && intent.getStringExtra("taxPk") != null) {
            try {
                taxPkJson = JSONArray(intent.getStringExtra("taxPk"))
                isInclusive = intent.getBooleanExtra("isInclusiveSelected", false)
                val taxPkArray = taxPkJson!!
                val size = taxPkArray.length()
                for (i in 0 until size) {
                    try {
                        taxPks.add(taxPkJson!!.getJSONObject(i).getString("PK"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        if (intent != null && intent.getStringExtra("selectedCurrency") != null) {
            selectedCurrency = intent.getStringExtra("selectedCurrency")
        }

        // The defaults are used only when both extras exist. A quantity of "" or "0" and a price
        // of "" or "0.0" are treated as absent and are not filled in.
        if (intent.hasExtra("defaultQuantity") && intent.hasExtra("buyPrice")) {
            if (intent.getStringExtra("defaultQuantity")!!.isNotEmpty() &&
                intent.getStringExtra("defaultQuantity") != "0") {
                activityStockBinding.editTextHeaderUnit.setText(intent.getStringExtra("defaultQuantity"))
                if (activityStockBinding.editTextHeaderUnit.text.isNotEmpty()) {
                    activityStockBinding.editTextHeaderUnit.setSelection(activityStockBinding.editTextHeaderUnit.text.length)
                }
            }
            if (intent.getStringExtra("buyPrice")!!.isNotEmpty() &&
                intent.getStringExtra("buyPrice") != "0.0") {
                val formattedPrice = AppUtils.formatAmount(
                    intent.getStringExtra("buyPrice"), "", false, false, "", false, "",
                    firstConfig, thirdConfig, secondConfig
                )
                activityStockBinding.editTextHeaderBuyPrice.setText(formattedPrice)
            }
        }

        if (!unitName.equals("", ignoreCase = true)) {
            activityStockBinding.textViewHeaderUnit.text = unitName
        }

        // All taxes are loaded so that group taxes can be expanded during pricing.
        taxes = TaxLoader().loadTaxItems(this, "ALL", "", "")
        peopleList = ArrayList()
        taxLoader = PeopleDetailStore()
        peopleList = taxLoader!!.loadPeopleDetails(this, "8", "ALL", "no")

        // The po_count_stock setting chooses between purchase orders (1) and bills; without it,
        // purchase orders are used.
        val dbAdapter = SettingsDatabaseHelper(this)
        dbAdapter.open()
        if (dbAdapter.hasSetting(3, 2, "po_count_stock")) {
            stockMode = dbAdapter.getIntSetting(3, 2, "po_count_stock")
        }
        dbAdapter.close()

        // removedItems and newItems start empty, so only changes made in this session are saved.
        stockItems = buildStockItems()
        removedItems = ArrayList()
        newItems = ArrayList()

        // Delete moves the row to removedItems rather than discarding it, so saveStock can undo a
        // saved line. Out-of-range positions are ignored.
        stockAdapter = StockEntryAdapter(this, stockItems, object : StockEntryAdapter.DeleteListener {
            override fun onDeleteRequested(position: Int) {
                if (stockItems.size > position) {
                    removedItems.add(stockItems[position])
                    stockItems.removeAt(position)
                    stockAdapter!!.notifyDataSetChanged()
                }
            }
        })

        val linearLayoutManager = LinearLayoutManager(this)
        activityStockBinding.stockRecyclerView.layoutManager = linearLayoutManager
        activityStockBinding.stockRecyclerView.adapter = stockAdapter

        // The suggestion list is fed the vendors loaded above. nameWatcher filters it through the
        // adapter's filter.
        customerAdapter = CustomerSelectionAdapter(this, R.layout.customer_selection_adapter_layout, peopleList)
        activityStockBinding.vendorList.adapter = customerAdapter

        // Focus requested next opens the suggestion list at once.
        activityStockBinding.editTextHeaderVendor.onFocusChangeListener = View.OnFocusChangeListener(::onNameFocusChanged)

        activityStockBinding.editTextHeaderVendor.requestFocus()

        activityStockBinding.vendorList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // The watcher is detached while the picked name is written in, so that it neither
                // clears selectedPeoplePk nor shows "New". It is attached again afterwards.
                activityStockBinding.editTextHeaderVendor.removeTextChangedListener(nameWatcher)
                val selectedPeopleDetail = parent.getItemAtPosition(position) as ParcelablePeopleDetail
                selectedPeoplePk = selectedPeopleDetail.pk ?: ""
                activityStockBinding.tvNewVendor.visibility = View.GONE
                // A blank company shows as "first last", trimmed so a missing part leaves no stray
                // space.
                if ((selectedPeopleDetail.company ?: "").trim() == "") {
                    activityStockBinding.editTextHeaderVendor.setText("${selectedPeopleDetail.firstName} ${selectedPeopleDetail.lastName}".trim())
                } else {
                    activityStockBinding.editTextHeaderVendor.setText(selectedPeopleDetail.company)
                }
                activityStockBinding.editTextHeaderVendor.addTextChangedListener(nameWatcher)
                activityStockBinding.editTextHeaderUnit.requestFocus()
                if (activityStockBinding.editTextHeaderUnit.text.isNotEmpty()) {
                    activityStockBinding.editTextHeaderUnit.setSelection(activityStockBinding.editTextHeaderUnit.text.length)
                }
            }
        }

        if (preferences.getString("themeSelectedColor", "") == AppUtils.LIGHT_THEME_COLOR) {
            activityStockBinding.textViewHeaderVendor.setTextColor(resources.getColor(R.color.black))
            activityStockBinding.textViewHeaderUnit.setTextColor(resources.getColor(R.color.black))
            activityStockBinding.textViewHeaderBuyPrice.setTextColor(resources.getColor(R.color.black))
        }

        activityStockBinding.tvNewVendor.visibility = View.GONE
    }

    /**
     * Shows msg with one OK button, which only closes the dialog.
     */
    fun showAlert(msg: String?) {
        appUtils.showAlertDialog(
            this, "", msg, preferences.getString("OkeyKey", "OK"),
            "no", false, false, "no", StockAlertListener(), null, null, false
        )
    }

    /**
     * Validates the header fields in order (quantity, buy price, vendor), stopping at the first
     * empty one with an alert. It then appends a new row with empty PPK and EPK, which marks the
     * row as unsaved, and clears the header for the next entry.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.imageViewAdd -> {
                val quantity = activityStockBinding.editTextHeaderUnit.text.toString().trim()
                if (quantity.equals("", ignoreCase = true)) {
                    activityStockBinding.editTextHeaderUnit.requestFocus()
                    if (activityStockBinding.editTextHeaderUnit.text.isNotEmpty()) {
                        activityStockBinding.editTextHeaderUnit.setSelection(activityStockBinding.editTextHeaderUnit.text.length)
                    }
                    showAlert(preferences.getString("EmptyQtyKey", "Please enter quantity."))
                    return
                }

                val buyPrice = activityStockBinding.editTextHeaderBuyPrice.text.toString().trim()
                if (buyPrice.equals("", ignoreCase = true)) {
                    activityStockBinding.editTextHeaderBuyPrice.requestFocus()
                    showAlert(preferences.getString("EmptyBuyPriceKey", "Please enter buy price."))
                    return
                }

                val vendor = activityStockBinding.editTextHeaderVendor.text.toString().trim()
                if (vendor.equals("", ignoreCase = true)) {
                    activityStockBinding.editTextHeaderVendor.requestFocus()
                    showAlert(preferences.getString("SelectSupplierKey", "Select Vendor"))
                    return
                }

                // PEOPLEPK is the selected vendor's key, or empty for a name that is not yet
                // known.
                val hashMap = HashMap<String, String>()
                hashMap["QUANTITY"] = activityStockBinding.editTextHeaderUnit.text.toString().trim()
                hashMap["UNITCOST"] = activityStockBinding.editTextHeaderBuyPrice.text.toString().trim()
                hashMap["PPK"] = ""
                hashMap["EPK"] = ""
                hashMap["PEOPLEPK"] = selectedPeoplePk
                hashMap["NAME"] = activityStockBinding.editTextHeaderVendor.text.toString()

                // Both numbers are parsed with a locale built from the configured language and
                // country, so separators follow that setting.
                val quantityValue = AppUtils.parseLocalizedDouble(Locale(thirdConfig, secondConfig), activityStockBinding.editTextHeaderUnit.text.toString().trim())
                val itemValue = AppUtils.parseLocalizedDouble(Locale(thirdConfig, secondConfig), activityStockBinding.editTextHeaderBuyPrice.text.toString().trim())
                val finalAmount = calculateTotalWithTax(itemValue, quantityValue).toString()

                hashMap["AMOUNT"] = finalAmount
                // An unselected name not already pending is recorded as a new vendor. Several rows
                // with one new name share one entry.
                if (selectedPeoplePk.isEmpty() && !newPeopleNames.containsValue(activityStockBinding.editTextHeaderVendor.text.toString())) {
                    newPeopleNames["PEO-${UUID.randomUUID()}"] = activityStockBinding.editTextHeaderVendor.text.toString()
                    newPeopleIds["PEO-${UUID.randomUUID()}"] = activityStockBinding.editTextHeaderVendor.text.toString()
                }
                stockItems.add(hashMap)
                stockAdapter!!.notifyDataSetChanged()
                // Clearing the vendor text fires nameWatcher, which hides "New". selectedPeoplePk
                // is reset anyway.
                activityStockBinding.editTextHeaderUnit.setText("")
                activityStockBinding.editTextHeaderBuyPrice.setText("")
                activityStockBinding.editTextHeaderVendor.setText("")
                activityStockBinding.tvNewVendor.visibility = View.GONE
                selectedPeoplePk = ""
                activityStockBinding.vendorList.visibility = View.GONE
                activityStockBinding.stockRecyclerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The window is sized before the layout is inflated, and init runs only after the binding is
     * set as content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On tablets for that package the screen floats as a dimmed dialog, half the screen wide
        // and three quarters high, raised by half the status bar. On a 1600 × 2560 display this
        // gives 800 × 1920.
        if (packageName.equals("com.evdedor.posandroid", ignoreCase = true) && AppUtils.isTablet(this)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val height = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels
            val params = window.attributes
            params.alpha = 1.0f
            params.dimAmount = 0.5f
            params.height = height - (height / 4)
            dialogWidth = width - (width / 2)
            params.width = dialogWidth
            val yPosition = -AppUtils.getStatusBarHeight(this) / 2
            params.y = yPosition
            window.attributes = params
            window.setLayout(params.width, params.height)
        }

        activityStockBinding = StockActivityBinding.inflate(layoutInflater)
        setContentView(activityStockBinding.root)
        init()
    }

    /**
     * Shows the done action and, on the light theme, tints it and the back arrow for contrast.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        menu.findItem(R.id.action_done).isVisible = true
        if (preferences.getString("themeSelectedColor", "") == AppUtils.LIGHT_THEME_COLOR) {
            val colorStateList = ContextColors.getColorStateList(this, R.color.black)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), colorStateList)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        return true
    }

    /**
     * Home goes back without saving. Done saves only when neither the data-limit alert nor the
     * trial prompt applies.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_done -> {
                when {
                    // The limit alert applies to non-premium users who are past the contact limit
                    // and have already taken the trial.
                    !AppUtils.isWithinLimit(this, 0, 0, "contact") &&
                            preferences.getBoolean("trial_taken", false) &&
                            !AppUtils.isPremiumUser() -> showDataLimitAlert()

                    !preferences.getBoolean("purchase_found", false) &&
                            !preferences.getBoolean("trial_taken", false) &&
                            !AppUtils.isPremiumUser() -> {
                        // The last character of the module label is dropped and the rest
                        // lowercased, so "Contacts" becomes "contact".
                        val module = preferences.getString("PeoplesKey", "Contacts")!!
                        showTrialPrompt(module.substring(0, preferences.getString("PeoplesKey", "Contacts")!!.length - 1).lowercase())
                    }

                    else -> saveStock()
                }
            }
        }
        return true
    }

    /** OK on the no-access and message alerts only closes them. */
    class StockAccessListener : android.content.DialogInterface.OnClickListener {
        override fun onClick(dialog: android.content.DialogInterface, which: Int) = dialog.dismiss()
    }
    class StockAlertListener : android.content.DialogInterface.OnClickListener {
        override fun onClick(dialog: android.content.DialogInterface, which: Int) = dialog.dismiss()
    }
}
