/*
 * Creates or edits a tax group, stored as a tax row of type "G" that bundles up to three other
 * taxes, and records whether the group applies to the company's task taxes, product taxes or both.
 * After the intent extras are read, either loadNewGroup or loadExistingGroup runs. Both parse the
 * company's task and product tax assignments into name and pk lists and sum the assigned taxes'
 * taxLevelCount into taskTaxCount and productTaxCount. A total of 3 or more greys out the matching
 * checkbox. The TaxGroupAdapter callback keeps those counts and selectedTaxes current while the
 * user picks member taxes. On Done, saveGroup writes the tax row and an activity log entry, then
 * saveAndFinish rewrites the company tax JSON and returns RESULT_OK.
 */
package com.evdedor.Taxes

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.core.view.MenuItemCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

import app.adapter.TaxGroupAdapter

import app.detail.AppUtils
import app.detail.CompanyInfo
import app.detail.CompanyDetailLoader
import app.detail.TaxItem
import app.detail.TaxLoader

import androidx.appcompat.content.res.AppCompatResources as ContextColors

import app.databinding.NewGroupTaxBinding

import java.util.Calendar
import java.util.UUID

import constants.AppConstants

import database.ActivityConstants
import database.DatabaseHelper

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GroupTaxActivity : StatusBarActivity(){

    /**
     * Both lateinit fields are set on first use: the binding in onCreate, the adapter in the first
     * setupTaxList call, which tests isInitialized before building it.
     */
    lateinit var activityNewGroupTaxBinding: NewGroupTaxBinding
    lateinit var groupTaxListAdapter: TaxGroupAdapter

    /**
     * Company detail rows from CompanyDetailLoader; only element 0 is read, for currency, tax
     * assignments and the tax JSON rewritten in saveAndFinish.
     */
    private var taxList = ArrayList<CompanyInfo>()
    /**
     * An empty value means a new group; saveGroup fills it with "TAX-" plus a random UUID before
     * the row is inserted.
     */
    private var groupPk = ""
    private var companyPk = ""
    /**
     * Compared case-insensitively with "invoiceList" in saveAndFinish to choose the FromInvoice
     * extra of the result intent.
     */
    private var comingFrom = ""
    /**
     * Matched against the localized ArchiveTitleKey text; a match loads archived taxes and saves
     * the group with archive flag 1.
     */
    private var archiveFlag = ""
    private var currencyCode = ""
    /**
     * Holds the name as loaded, so saveGroup can tell a rename from an unchanged name and patch
     * the name lists.
     */
    private var groupName = ""
    /**
     * Member taxes of the group, replaced by a copy of the adapter's list on every selection
     * change and serialized through appUtils.getTaxData on save.
     */
    var selectedTaxes = ArrayList<TaxItem>()
    /**
     * Tax levels already used by task and product assignments, plus one per selected member tax; a
     * value of 3 or more disables the matching checkbox.
     */
    var taskTaxCount = 0
    var productTaxCount = 0
    /**
     * Names feed the keyed TaxDic object and pks feed the Tax1 arrays in saveAndFinish. The two
     * lists are filled separately, so equal positions do not always refer to the same tax.
     */
    private var taskTaxNames = ArrayList<String>()
    private var taskTaxPks = ArrayList<String>()
    private var productTaxNames = ArrayList<String>()
    private var productTaxPks = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Screen setup runs before the layout is inflated, so its effect is in place when the
        // content view is attached.
        if (AppUtils.needsScreenSetup(this)) {
            AppUtils.applyScreenSetup(this)
        }
        activityNewGroupTaxBinding = NewGroupTaxBinding.inflate(layoutInflater)
        // The binding must be attached before init, because init reads and styles its views.
        setContentView(activityNewGroupTaxBinding.root)
        //-----initialise activity elements-----
        init()
        //-----end-----
    }

    private fun init() {
        supportActionBar!!.show()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // All four extras are required: getStringExtra returns null for a missing key, and the !!
        // then throws a NullPointerException during onCreate.
        groupPk = intent!!.getStringExtra("PK")!!
        companyPk = intent!!.getStringExtra("companyPk")!!
        comingFrom = intent!!.getStringExtra("isComingFrom")!!
        archiveFlag = intent!!.getStringExtra("isArchive")!!
        // Header and checkbox labels come from preferences, with the English text as the fallback
        // when a key is missing.
        activityNewGroupTaxBinding.taxHeaderText.text = preferences.getString("TaxKey", "Tax")
        activityNewGroupTaxBinding.typeHeaderText.text = "Base Amount"
        activityNewGroupTaxBinding.rateHeaderText.text = preferences.getString("RateKey", "Rate")
        activityNewGroupTaxBinding.defaultTaxHeaderText.text = preferences.getString("DefaultTaxKey", "Default Tax")
        activityNewGroupTaxBinding.checkBoxTask.text = preferences.getString("TaskKey", "Task")
        activityNewGroupTaxBinding.checkBoxProduct.text = preferences.getString("ProductKey", "Product")
        // Under this package name the task checkbox is hidden, so only the product assignment can
        // be changed.
        if (packageName == "com.evdedor.posandroid") {
            activityNewGroupTaxBinding.checkBoxTask.visibility = View.GONE
        }

        // Checking the box tints it with the theme color. With the default theme that is
        // R.color.blue; otherwise the stored hex string goes through Color.parseColor, which
        // throws on malformed text. Unchecking returns it to a black empty circle.
        activityNewGroupTaxBinding.checkBoxTask.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                //first change color
                val taskColor : ColorStateList? =
                    if(preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR){
                        ContextColors.getColorStateList(this, R.color.blue)!!
                    } else{
                        ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))!!
                    }
                CompoundButtonCompat.setButtonTintList(activityNewGroupTaxBinding.checkBoxTask, taskColor)
                activityNewGroupTaxBinding.checkBoxTask.setButtonDrawable(R.drawable.ic_checked_circle)
            } else {
                //first change color
                val taskColor = ContextColors.getColorStateList(this, R.color.black)
                CompoundButtonCompat.setButtonTintList(activityNewGroupTaxBinding.checkBoxTask, taskColor)
                activityNewGroupTaxBinding.checkBoxTask.setButtonDrawable(R.drawable.ic_circle)
            }

        }

        // Same tinting rules as the task checkbox, applied to the product checkbox.
        activityNewGroupTaxBinding.checkBoxProduct.setOnCheckedChangeListener { compoundButton, b ->
            if (b) {
                //first change color
                val taskColor =
                    if(preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR){
                        ContextColors.getColorStateList(this, R.color.blue)!!
                    } else{
                        ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))!!
                    }
                CompoundButtonCompat.setButtonTintList(activityNewGroupTaxBinding.checkBoxProduct, taskColor)
                activityNewGroupTaxBinding.checkBoxProduct.setButtonDrawable(R.drawable.ic_checked_circle)
            } else {
                //first change color
                val taskColor = ContextColors.getColorStateList(this, R.color.black)
                CompoundButtonCompat.setButtonTintList(activityNewGroupTaxBinding.checkBoxProduct, taskColor)
                activityNewGroupTaxBinding.checkBoxProduct.setButtonDrawable(R.drawable.ic_circle)
            }
        }

        // An empty pk in the intent selects the create path; any other value edits that tax row.
        if (groupPk == "") {
            loadNewGroup()
        } else {
            loadExistingGroup()
        }
    }

    private fun loadExistingGroup() {
        supportActionBar!!.title = "Edit Group Tax"
        val currencyCheck: String?
        //load selected items
        selectedTaxes = ArrayList()
        // Company detail and the company's taxes are loaded, with archived taxes included when the
        // screen was opened from the archive, so the group itself can be found by pk.
        taxList = CompanyDetailLoader().loadCompanyDetail(this, companyPk, "ONE")
        val taxLoader = TaxLoader()
        taxLoader.loadTaxItems(this, "ALL", companyPk, "")
        val restrictedChildList = if (archiveFlag == preferences.getString("ArchiveTitleKey", "Archive")) {
            taxLoader.loadTaxItems(this, "COMPANY", companyPk, "1")
        } else {
            taxLoader.loadTaxItems(this, "COMPANY", companyPk, "")
        }
        // The group row is looked up by its pk. The later !! dereferences need it present in the
        // list loaded above.
        val groupTax : TaxItem? = restrictedChildList.firstOrNull { item -> item.id == groupPk }
        // The assignment parsing only runs when the company record exists; otherwise the counts
        // stay at 0 and both checkboxes remain enabled.
        if (taxList.size > 0) {
            currencyCheck = taxList[0].currency
            // Only the first part returned by splitCurrency is kept; it is passed to the adapter
            // as the currency code.
            val arr = AppUtils.splitCurrency(currencyCheck)
            currencyCode = arr[0]
            val taxTaskName = taxList[0].taskTaxKeyed
            val taxProductName = taxList[0].productTaxKeyed
            val taxTaskPk = taxList[0].taskTaxArray
            val taxProductPk = taxList[0].productTaxArray

            // The pk-array form takes priority. Its JSON looks like {"Tax":["pk1","pk2"]}, and the
            // keyed-name form is only read when this string is null or empty.
            if (taxTaskPk != null && taxTaskPk != "") {
                try {
                    val jsonObject = JSONObject(taxTaskPk)
                    if (jsonObject.has("Tax")) {
                        val jsonArray = jsonObject.getJSONArray("Tax")
                        if (jsonArray != null) {
                            if (jsonArray.length() > 0) {
                                for (i in 0 until jsonArray.length()) {
                                    val pk: String = jsonArray.getString(i)
                                    // Each stored pk is resolved against the loaded taxes. Pks
                                    // with no matching tax are left out of both lists and add
                                    // nothing to the count.
                                    val taxData = restrictedChildList.firstOrNull {
                                            taxItem -> taxItem.id == pk
                                    }
                                    if (taxData != null) {
                                        taskTaxPks.add(taxData.id ?: "")
                                        // A group adds its own taxLevelCount rather than 1. For
                                        // example, a plain tax with level 1 plus a group with
                                        // level 2 give taskTaxCount 3.
                                        taskTaxCount += taxData.taxLevelCount
                                        taskTaxNames.add(taxData.name ?: "")
                                        // When this group is already among the task taxes, the
                                        // checkbox starts checked and enabled so the user can
                                        // remove it.
                                        if (groupTax!!.id == taxData.id) {
                                            activityNewGroupTaxBinding.checkBoxTask.isChecked = true
                                            enableTaxCheckBox(true, activityNewGroupTaxBinding.checkBoxTask.isChecked)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // At 3 levels, a task list that does not contain this group is full, so the
                    // checkbox is greyed and disabled. If the group is already in it, the box
                    // stays usable.
                    if (taskTaxCount >= 3) {
                        if (!activityNewGroupTaxBinding.checkBoxTask.isChecked) {
                            disableTaxCheckBox(true, false)
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (taxTaskName != null && taxTaskName.trim() != "") {
                // The keyed form looks like {"Tax1":"VAT","Tax2":"Service"}, read as Tax1 to TaxN
                // with N equal to the key count. A gap in the numbering makes getString throw, and
                // the catch below leaves the lists filled only up to that point.
                try {
                    val jsonObject = JSONObject(taxTaskName)
                    if (jsonObject.length() > 0) {
                        // Names are rebuilt from the JSON, while pks are added only for names that
                        // match a loaded tax.
                        taskTaxNames.clear()

                        for (i in 0 until jsonObject.length()) {
                            taskTaxNames.add(jsonObject.getString("Tax" + (i + 1)))

                            val taxData = restrictedChildList.firstOrNull {
                                    taxItem -> taxItem.name == jsonObject.getString("Tax" + (i + 1))
                            }
                            if (taxData != null) {
                                taskTaxPks.add(taxData.id ?: "")
                                taskTaxCount += taxData.taxLevelCount
                            }

                            // In this form the group is recognized by name, because no pk is
                            // stored.
                            if (groupTax!!.name == jsonObject.getString("Tax" + (i + 1))) {
                                activityNewGroupTaxBinding.checkBoxTask.isChecked = true
                                enableTaxCheckBox(true, activityNewGroupTaxBinding.checkBoxTask.isChecked)
                            }
                        }
                    }
                    if (taskTaxCount >= 3) {
                        if (!activityNewGroupTaxBinding.checkBoxTask.isChecked) {
                            disableTaxCheckBox(true, false)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            // Product pks are reset before parsing. The product branch then mirrors the task
            // branch, with the same priority of pk array over keyed names and the same limit of 3.
            productTaxPks = ArrayList()

            if (taxProductPk != null && taxProductPk != "") {

                try {
                    val jsonObject = JSONObject(taxProductPk)
                    if (jsonObject.has("Tax")) {
                        val jsonArray = jsonObject.getJSONArray("Tax")
                        if (jsonArray != null) {
                            if (jsonArray.length() > 0) {
                                for (i in 0 until jsonArray.length()) {
                                    val pk: String = jsonArray.getString(i)
                                    val taxData = restrictedChildList.firstOrNull {
                                            taxItem -> taxItem.id == pk
                                    }
                                    if (taxData != null) {
                                        productTaxPks.add(taxData.id ?: "")
                                        productTaxCount += taxData.taxLevelCount
                                        productTaxNames.add(taxData.name ?: "")

                                        if (groupTax!!.id == taxData.id) {
                                            activityNewGroupTaxBinding.checkBoxProduct.isChecked = true
                                            enableTaxCheckBox(false, activityNewGroupTaxBinding.checkBoxProduct.isChecked)
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (productTaxCount >= 3) {
                        if (!activityNewGroupTaxBinding.checkBoxProduct.isChecked) {
                            disableTaxCheckBox(false, false)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else if (taxProductName != null && taxProductName.trim() != "") {
                try {
                    val jsonObject = JSONObject(taxProductName)
                    if (jsonObject.length() > 0) {
                        productTaxNames.clear()
                        for (i in 0 until jsonObject.length()) {
                            productTaxNames.add(jsonObject.getString("Tax" + (i + 1)))
                            val taxData = restrictedChildList.firstOrNull {
                                    taxItem -> taxItem.name == jsonObject.getString("Tax" + (i + 1))
                            }
                            if (taxData != null) {
                                productTaxPks.add(taxData.id ?: "")
                                productTaxCount += taxData.taxLevelCount
                            }

                            if (groupTax!!.name == jsonObject.getString("Tax" + (i + 1))) {
                                activityNewGroupTaxBinding.checkBoxProduct.isChecked = true
                                enableTaxCheckBox(false, activityNewGroupTaxBinding.checkBoxProduct.isChecked)
                            }
                        }
                    }
                    if (productTaxCount >= 3) {
                        if (!activityNewGroupTaxBinding.checkBoxProduct.isChecked) {
                            disableTaxCheckBox(false, false)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
        // The loaded name is kept for rename detection in saveGroup before being shown for
        // editing.
        groupName = groupTax!!.name ?: ""
        activityNewGroupTaxBinding.groupNameEditText.setText(groupTax.name)

        //load all other taxes
        //first build the list according to our requirement
        val values = buildTaxListFromJson(groupTax.extra1 ?: "")
        setupTaxList(values)
    }


    private fun saveGroup() {
        val dbHelper = DatabaseHelper(this)
        dbHelper.open()
        // On a rename, the old name is swapped in both name lists so the keyed TaxDic written
        // later follows it. For example, ["VAT","Group A"] renamed to "Group B" becomes
        // ["VAT","Group B"].
        val oldGroupName = groupName
        groupName = activityNewGroupTaxBinding.groupNameEditText.text.toString().trim()
        if (oldGroupName.isNotEmpty() && groupName.isNotEmpty() && oldGroupName != groupName) {
            renameInList(taskTaxNames, oldGroupName, groupName)
            renameInList(productTaxNames, oldGroupName, groupName)
        }

        // A new group gets a fresh pk and an "add" activity entry. An existing group is updated in
        // place with an "edit" entry.
        if (groupPk == "" && groupName.isNotEmpty()) {
            groupPk = "TAX-" + UUID.randomUUID().toString()
            // The row is written with rate 0.0 and type "G"; the member taxes travel in the data
            // built by getTaxData from selectedTaxes.
            dbHelper.insertTax(groupPk, 1, 1, 0.0, groupName, "G", preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().timeInMillis, companyPk, "1", false, appUtils.getTaxData("", "", "", 0, selectedTaxes, 0), "", 0, 0)
            val archivePk = "ACT-" + UUID.randomUUID().toString()
            dbHelper.insertActivity(archivePk, companyPk, groupPk, ActivityConstants.taxModule(), ActivityConstants.actionAdd(), groupName, "", "", "", "", 0, 0, Calendar.getInstance().timeInMillis, 0, false, 0)
        } else {
            if (groupName.isNotEmpty()) {
                // Re-saving an archived group keeps archive flag 1; any other group is saved with
                // 0.
                val flag = if (archiveFlag == preferences.getString("ArchiveTitleKey", "Archive")){
                    1
                } else{
                    0
                }
                dbHelper.updateTax(groupPk, 1, 1, 0.0, groupName, "G", companyPk, false, flag, "1", appUtils.getTaxData("", "", "", 0, selectedTaxes, 0), 0, 0)
                val archivePk = "ACT-" + UUID.randomUUID().toString()
                dbHelper.insertActivity(archivePk, companyPk, groupPk, ActivityConstants.taxModule(), ActivityConstants.actionEdit(), groupName, "", "", "", "", 0, 0, Calendar.getInstance().timeInMillis, 0, false, 0)
            }
        }
        // The helper is closed before saveAndFinish, which opens its own connection for the
        // company update.
        dbHelper.close()
        saveAndFinish()
    }

    /**
     * Replaces only the first occurrence of oldName; if the name is absent the list is left
     * unchanged.
     */
    private fun renameInList(names: ArrayList<String>, oldName: String, newName: String) {
        val index = names.indexOf(oldName)
        if (index >= 0) {
            names[index] = newName
        }
    }

    /**
     * Creation path: the same assignment parsing as editing, without archive taxes or a group to
     * match, followed by an empty name field and the list of taxes that can be grouped.
     */
    private fun loadNewGroup() {
        supportActionBar!!.title = "New Tax Group"
        val currencyCheck: String?
        //load selected items
        selectedTaxes = ArrayList()
        taxList = CompanyDetailLoader().loadCompanyDetail(this, companyPk, "ONE")
        val taxLoader = TaxLoader()
        val checkBoxData = taxLoader.loadTaxItems(this, "COMPANY", companyPk, "")
        if (taxList.size > 0) {
            currencyCheck = taxList[0].currency
            val arr = AppUtils.splitCurrency(currencyCheck)
            currencyCode = arr[0]
            val taxTaskName = taxList[0].taskTaxKeyed
            val taxProductName = taxList[0].productTaxKeyed
            val taxTaskPk = taxList[0].taskTaxArray

            val taxProductPk = taxList[0].productTaxArray
            // Task pks start empty here, so counts and pks come only from the company record read
            // below.
            taskTaxPks = ArrayList()

            if (taxTaskPk != null && taxTaskPk != "") {

                try {
                    val jsonObject = JSONObject(taxTaskPk)
                    if (jsonObject.has("Tax")) {
                        val jsonArray = jsonObject.getJSONArray("Tax")
                        if (jsonArray != null) {
                            if (jsonArray.length() > 0) {
                                for (i in 0 until jsonArray.length()) {
                                    val pk: String = jsonArray.getString(i)

                                    val taxData = checkBoxData.firstOrNull {
                                            taxItem -> taxItem.id == pk
                                    }
                                    if (taxData != null) {
                                        taskTaxPks.add(taxData.id ?: "")
                                        taskTaxCount += taxData.taxLevelCount
                                        taskTaxNames.add(taxData.name ?: "")
                                    }
                                }
                            }
                        }
                    }
                    // No group exists yet, so a task list already at 3 levels is always disabled
                    // here.
                    if (taskTaxCount >= 3) {
                        disableTaxCheckBox(true, false)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else if (taxTaskName != null && taxTaskName.trim() != "") {
                try {
                    val jsonObject = JSONObject(taxTaskName)
                    if (jsonObject.length() > 0) {
                        taskTaxNames.clear()
                        // In keyed form every name is kept, even those that match no loaded tax,
                        // while pks and levels come only from matches. The two lists can therefore
                        // differ in length.
                        taskTaxPks = ArrayList()

                        for (i in 0 until jsonObject.length()) {
                            val taxData = checkBoxData.firstOrNull {
                                    taxItem -> taxItem.name == jsonObject.getString("Tax" + (i + 1))
                            }
                            if (taxData != null) {
                                taskTaxPks.add(taxData.id ?: "")
                                taskTaxCount += taxData.taxLevelCount
                            }
                            taskTaxNames.add(jsonObject.getString("Tax" + (i + 1)))
                        }
                    }
                    if (taskTaxCount >= 3) {
                        disableTaxCheckBox(true, false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // Product parsing mirrors the task parsing above, with the same limit of 3 levels.
            productTaxPks = ArrayList()

            if (taxProductPk != null && taxProductPk != "") {

                try {
                    val jsonObject = JSONObject(taxProductPk)
                    if (jsonObject.has("Tax")) {
                        val jsonArray = jsonObject.getJSONArray("Tax")
                        if (jsonArray != null) {
                            if (jsonArray.length() > 0) {
                                for (i in 0 until jsonArray.length()) {
                                    val pk: String = jsonArray.getString(i)
                                    val taxData = checkBoxData.firstOrNull {
                                            taxItem -> taxItem.id == pk
                                    }
                                    if (taxData != null) {
                                        productTaxPks.add(taxData.id ?: "")
                                        productTaxCount += taxData.taxLevelCount
                                        productTaxNames.add(taxData.name ?: "")
                                    }
                                }
                            }
                        }
                    }

                    if (productTaxCount >= 3) {
                        disableTaxCheckBox(false, false)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else if (taxProductName != null && taxProductName.trim() != "") {
                try {
                    val jsonObject = JSONObject(taxProductName)
                    if (jsonObject.length() > 0) {
                        productTaxNames.clear()
                        for (i in 0 until jsonObject.length()) {
                            productTaxNames.add(jsonObject.getString("Tax" + (i + 1)))
                            val taxData = checkBoxData.firstOrNull {
                                    taxItem -> taxItem.name == jsonObject.getString("Tax" + (i + 1))
                            }
                            if (taxData != null) {
                                productTaxPks.add(taxData.id ?: "")
                                productTaxCount += taxData.taxLevelCount
                            }
                        }
                    }
                    if (productTaxCount >= 3) {
                        disableTaxCheckBox(false, false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }

        activityNewGroupTaxBinding.groupNameEditText.setText("")
        // The candidate list for a new group comes from the "WITHOUT_GROUP" query; editing uses
        // "WITHOUT_GROUP_ALL" instead.
        val values = taxLoader.loadTaxItems(this, "WITHOUT_GROUP", companyPk, "")
        setupTaxList(values)
    }

    /**
     * extra1 must be valid JSON: an empty or malformed string makes the JSONObject constructor
     * throw, and this method does not catch it.
     */
    private fun buildTaxListFromJson(extra1: String): ArrayList<TaxItem> {
        val taxLoader = TaxLoader()
        val allTaxesWithoutGroup = taxLoader.loadTaxItems(this, "WITHOUT_GROUP_ALL", companyPk, "")

        val json = JSONObject(extra1)

        // At most three member slots, tax1 to tax3, are read; each is shaped like
        // {"taxId":"...","taxOnType":"0"}.
        for (i in 1..3) {

            if (json.has("tax$i")) {
                val tax = json.getJSONObject("tax$i")

                // Every candidate with the stored id gets the stored base-amount type as its
                // index; taxOnType must be numeric text for toInt.
                val taxItems = allTaxesWithoutGroup.filter { it.id == tax.getString("taxId") }

                taxItems.forEach { taxItem ->
                    taxItem.index = tax.getString("taxOnType").toInt()
                }

                // Each found member is preselected and raises each count by one. For example, with
                // the group not yet assigned anywhere, two members raise productTaxCount from 1 to
                // 3.
                val foundTax = allTaxesWithoutGroup.find { it.id == tax.getString("taxId") }
                if (foundTax != null) {
                    selectedTaxes.add(foundTax)
                    // An assigned group is already counted through its taxLevelCount.
                    if (!taskTaxPks.contains(groupPk)) taskTaxCount++
                    if (!productTaxPks.contains(groupPk)) productTaxCount++
                }
            }
        }

        // The whole candidate list is returned, not just the members; the adapter marks members
        // through selectedTaxes.
        return allTaxesWithoutGroup
    }

    private fun setupTaxList(values : ArrayList<TaxItem>) {

        // sort by tax name, missing names count as empty
        val taxNameComparator = { o1: TaxItem?, o2: TaxItem? ->
            (o1!!.name ?: "").compareTo(o2!!.name ?: "")
        }
        // Rows are sorted in place by a case-sensitive compareTo, so "Zeta" sorts before "alpha";
        // a null name counts as empty and sorts first.
        values.sortWith(taxNameComparator)

        // The adapter and RecyclerView are set up once; later calls only pass the new rows to
        // updateList.
        if (!this::groupTaxListAdapter.isInitialized) {
            groupTaxListAdapter = TaxGroupAdapter(
                values,
                selectedTaxes,
                currencyCode,
                firstConfig,
                thirdConfig,
                secondConfig,
                preferences,
                object : TaxGroupAdapter.SelectionListener {
                    // Selecting a member adds one to both counts and deselecting removes one,
                    // stopping at 0. Both checkboxes are then re-evaluated.
                    override fun onSelectionChanged(selectedList: ArrayList<TaxItem>, flag: Boolean) {
                        if (flag) {
                            productTaxCount++
                            taskTaxCount++
                        } else {
                            if (productTaxCount != 0) {
                                productTaxCount--
                            }
                            if (taskTaxCount != 0) {
                                taskTaxCount--
                            }
                        }

                        selectedTaxes = ArrayList(selectedList)

                        // At 3 or more task levels the checkbox is disabled and drawn grey. Below
                        // that it is enabled again and tinted according to its checked state. For
                        // example, counts at 2 plus one selection reach 3 and lock the checkbox.
                        if (taskTaxCount >= 3) {
                            disableTaxCheckBox(true, false)
                            activityNewGroupTaxBinding.checkBoxTask.setButtonDrawable(R.drawable.ic_circle_gray)
                        } else {
                            enableTaxCheckBox(true, activityNewGroupTaxBinding.checkBoxTask.isChecked)
                        }

                        if (productTaxCount >= 3) {
                            disableTaxCheckBox(false, false)
                            activityNewGroupTaxBinding.checkBoxProduct.setButtonDrawable(R.drawable.ic_circle_gray)
                        } else {
                            enableTaxCheckBox(false, activityNewGroupTaxBinding.checkBoxProduct.isChecked)
                        }

                    }
                }
            )

            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            activityNewGroupTaxBinding.taxRecyclerView.layoutManager = layoutManager
            activityNewGroupTaxBinding.taxRecyclerView.itemAnimator = DefaultItemAnimator()
            activityNewGroupTaxBinding.taxRecyclerView.adapter = groupTaxListAdapter

            //check the height
            activityNewGroupTaxBinding.taxRecyclerView.measure(0, 0)

            // With more than five rows, the list height is capped at five and a half times the
            // tallest measured row. For example, a tallest row of 120 px gives 120 * 5 + 60 = 660
            // px. findViewByPosition returns null for rows not laid out, and those rows are
            // skipped.
            if (values.size > 5) {
                var height = 0
                val childCount = values.size

                for (i in 0 until  childCount) {
                    if (layoutManager.findViewByPosition(i) != null) {
                        if (layoutManager.findViewByPosition(i)!!.measuredHeight > height) {
                            height = layoutManager.findViewByPosition(i)!!.measuredHeight
                        }
                    }
                }
                //just to add partial view filled
                val tempHeight = height / 2
                val params = activityNewGroupTaxBinding.taxRecyclerView.layoutParams
                params.height = height * 5 + tempHeight
            }
        } else {
            groupTaxListAdapter.updateList(values)
        }
    }

    /**
     * flag true targets the task checkbox and false the product one. checkFlag picks a checked
     * theme tint or a grey empty circle, and the box is disabled in both cases.
     */
    private fun disableTaxCheckBox(flag : Boolean, checkFlag : Boolean) {
        if (flag) {
            if (checkFlag) {
                //first change color
                val taskColor =
                    if(preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR){
                        ContextColors.getColorStateList(this, R.color.blue)!!
                    } else{
                        ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))!!
                    }
                CompoundButtonCompat.setButtonTintList(activityNewGroupTaxBinding.checkBoxTask, taskColor)
                activityNewGroupTaxBinding.checkBoxTask.setButtonDrawable(R.drawable.ic_checked_circle)

            } else {
                //first change color
                val taskColor = ContextColors.getColorStateList(this, R.color.lightgrey)
                CompoundButtonCompat.setButtonTintList(activityNewGroupTaxBinding.checkBoxTask, taskColor)
                activityNewGroupTaxBinding.checkBoxTask.setButtonDrawable(R.drawable.ic_circle_gray)

            }
            activityNewGroupTaxBinding.checkBoxTask.isEnabled = false
        } else {
            if (checkFlag) {
                //first change color
                val taskColor =
                    if(preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR){
                        ContextColors.getColorStateList(this, R.color.blue)!!
                    } else{
                        ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))!!
                    }
                CompoundButtonCompat.setButtonTintList(activityNewGroupTaxBinding.checkBoxProduct, taskColor)
                activityNewGroupTaxBinding.checkBoxProduct.setButtonDrawable(R.drawable.ic_checked_circle)

            } else {
                //first change color
                val taskColor = ContextColors.getColorStateList(this, R.color.lightgrey)
                CompoundButtonCompat.setButtonTintList(activityNewGroupTaxBinding.checkBoxProduct, taskColor)
                activityNewGroupTaxBinding.checkBoxProduct.setButtonDrawable(R.drawable.ic_circle_gray)

            }
            activityNewGroupTaxBinding.checkBoxProduct.isEnabled = false
        }
    }

    /**
     * flag true targets the task checkbox and false the product one. The box is enabled, then
     * drawn checked in the theme color or as a black empty circle, depending on checkFlag.
     */
    private fun enableTaxCheckBox(flag: Boolean, checkFlag: Boolean) {
        if (flag) {
            activityNewGroupTaxBinding.checkBoxTask.isEnabled = true
            val taskColor : ColorStateList?
            if (checkFlag) {
                //first change color
                taskColor =
                    if(preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR){
                        ContextColors.getColorStateList(this, R.color.blue)!!
                    } else{
                        ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))!!
                    }
                CompoundButtonCompat.setButtonTintList(activityNewGroupTaxBinding.checkBoxTask, taskColor)
                activityNewGroupTaxBinding.checkBoxTask.setButtonDrawable(R.drawable.ic_checked_circle)
            } else {
                //first change color
                taskColor = ContextColors.getColorStateList(this, R.color.black)
                CompoundButtonCompat.setButtonTintList(activityNewGroupTaxBinding.checkBoxTask, taskColor)
                activityNewGroupTaxBinding.checkBoxTask.setButtonDrawable(R.drawable.ic_circle)
            }
        } else {
            activityNewGroupTaxBinding.checkBoxProduct.isEnabled = true
            val taskColor : ColorStateList?
            if (checkFlag) {
                //first change color
                taskColor =
                    if(preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR){
                        ContextColors.getColorStateList(this, R.color.blue)!!
                    } else{
                        ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))!!
                    }
                CompoundButtonCompat.setButtonTintList(activityNewGroupTaxBinding.checkBoxProduct, taskColor)
                activityNewGroupTaxBinding.checkBoxProduct.setButtonDrawable(R.drawable.ic_checked_circle)
            } else {
                //first change color
                taskColor = ContextColors.getColorStateList(this, R.color.black)
                CompoundButtonCompat.setButtonTintList(activityNewGroupTaxBinding.checkBoxProduct, taskColor)
                activityNewGroupTaxBinding.checkBoxProduct.setButtonDrawable(R.drawable.ic_circle)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.main, menu)
        // The Done action is shown. With the default theme its icon is tinted black and the up
        // arrow is replaced, so both read on that theme's toolbar.
        menu.findItem(R.id.action_done).isVisible = true
        if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR) {
            val menuColor = ContextColors.getColorStateList(this, R.color.black)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), menuColor)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> {
                // Done first runs the shared preparation, then checks company access before any
                // validation or saving.
                AppUtils.prepareDoneAction(this)
                val appInstance = AppConstants.userPermissions
                val userAccess = appInstance.getCompany()

                // Users whose company permission equals the noAccess value only see an alert, and
                // nothing is saved.
                if (userAccess != ActivityConstants.noAccess()) {
                    val taxLoader = TaxLoader()
                    val taxItems = taxLoader.loadTaxItems(this, "COMPANY", companyPk, "")
                    val groupName = activityNewGroupTaxBinding.groupNameEditText.text.toString()
                    // A blank or whitespace-only name is rejected, so saveGroup only runs with a
                    // non-empty trimmed name.
                    if (groupName.trim() == "") {
                        appUtils.showAlertDialog(this, preferences.getString("AlertKey", "Alert"), "Group Name is Required.", preferences.getString("OkeyKey", "OK"),
                            "no", false, false, "no", { dialogInterface, i ->
                                dialogInterface.cancel()
                            }, null, null, false)
                    } else {
                        // A group needs at least one member tax; with none selected, an alert is
                        // shown instead of saving.
                        if (selectedTaxes.size > 0) {

                            val taxDataWithGroupName = taxItems.firstOrNull {
                                taxItem -> taxItem.id != groupPk && taxItem.name == groupName
                            }
                            if (taxDataWithGroupName != null) {
                                saveGroup()
                            } else {
                                saveGroup()
                            }
                        } else {
                            appUtils.showAlertDialog(this, preferences.getString("AlertKey", "Alert"), "At least one tax should be select to create Group.",
                                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialogInterface, i ->
                                dialogInterface.cancel()
                            }, null, null, false)

                        }
                    }
                } else {
                    appUtils.showAlertDialog(this, preferences.getString("AlertKey", "Alert"), preferences.getString("NoAccessKey", "You have no access."), preferences.getString("OkeyKey", "OK"),
                        "no", false, false, "no", { dialogInterface, i ->
                            dialogInterface.cancel()
                        }, null, null, false)
                }
            }

            android.R.id.home -> {
                // Up navigation behaves like Back; every branch of this handler returns false.
                onBackPressed()
                return false
            }
        }
        return false
    }

    private fun saveAndFinish() {

        //save taxes into database, which are selected for this company

        val companyTaxLevel = taxList[0].taxJson!!
        if (companyTaxLevel.trim() != "") {
            try {
                val jsonObjectTaskChild = JSONObject()
                val jsonObjectProductChild = JSONObject()

                // Only an enabled checkbox changes membership. A disabled one, already full at 3
                // levels, leaves its lists as they were loaded.
                if (activityNewGroupTaxBinding.checkBoxTask.isEnabled) {
                    if (activityNewGroupTaxBinding.checkBoxTask.isChecked) {
                        // A checked box adds the group pk and name once each, and only while the
                        // level count is under 3.
                        if (taskTaxCount < 3) {
                            if (taskTaxPks.contains(groupPk)) {

                            } else {
                                taskTaxPks.add(groupPk)
                            }

                            if (taskTaxNames.contains(groupName)) {

                            } else {
                                taskTaxNames.add(groupName)
                            }
                        }
                    } else {
                        // An unchecked box removes the group from the task lists; remove drops
                        // only the first matching entry.
                        if (taskTaxNames.contains(groupName)) {
                            taskTaxNames.remove(groupName)
                        }
                        if (taskTaxPks.contains(groupPk)) {
                            taskTaxPks.remove(groupPk)
                        }
                    }
                }

                // The product checkbox follows the same add and remove rules, applied to the
                // product lists.
                if (activityNewGroupTaxBinding.checkBoxProduct.isEnabled) {
                    if (activityNewGroupTaxBinding.checkBoxProduct.isChecked) {
                        if (productTaxCount < 3) {
                            if (productTaxPks.contains(groupPk)) {

                            } else {
                                productTaxPks.add(groupPk)
                            }

                            if (productTaxNames.contains(groupName)) {

                            } else {
                                productTaxNames.add(groupName)
                            }
                        }
                    } else {
                        if (productTaxPks.contains(groupPk)) {
                            productTaxPks.remove(groupPk)
                        }
                        if (productTaxNames.contains(groupName)) {
                            productTaxNames.remove(groupName)
                        }
                    }
                }

                // Names are written in list order as Tax1..TaxN. For example, ["VAT","Group A"]
                // becomes {"Tax1":"VAT","Tax2":"Group A"}.
                if (taskTaxNames.size > 0) {
                    for (i in 0 until taskTaxNames.size) {
                        jsonObjectTaskChild.put("Tax" + (i + 1), taskTaxNames[i])
                    }
                }

                if (productTaxNames.size > 0) {
                    for (i in 0 until productTaxNames.size) {
                        jsonObjectProductChild.put("Tax" + (i + 1), productTaxNames[i])
                    }
                }

                // The company tax JSON is parsed and its TaxDic entry replaced whole with the
                // rebuilt Task and Product name objects.
                val jsonObjectTax = JSONObject(companyTaxLevel)
                if (jsonObjectTax.has("TaxDic")) {
                    jsonObjectTax.remove("TaxDic")
                }

                val jsonObjectTaxDic = JSONObject()
                jsonObjectTaxDic.put("Task", jsonObjectTaskChild)
                jsonObjectTaxDic.put("Product", jsonObjectProductChild)

                jsonObjectTax.put("TaxDic", jsonObjectTaxDic)

                val jsonObjectTax1 = JSONObject()
                val jsonObjectTask = JSONObject()
                val jsonObjectProduct = JSONObject()

                // Tax1 is dropped and only written back when a pk list has entries. If the group
                // and every other tax are unassigned, the key is left out entirely.
                if (jsonObjectTax.has("Tax1")) {
                    jsonObjectTax.remove("Tax1")
                }

                if (taskTaxPks.size > 0 || productTaxPks.size > 0) {

                    if (taskTaxPks.size > 0) {
                        val jsonArrayTask = JSONArray()

                        for (i in taskTaxPks) {
                            jsonArrayTask.put(i)
                        }

                        // Each side is written as {"taxType":0,"Tax":[pks...]}, the same array
                        // shape that the load methods read back.
                        jsonObjectTask.put("taxType", 0)
                        jsonObjectTask.put("Tax", jsonArrayTask)
                        jsonObjectTax1.put("Task", jsonObjectTask)
                    }
                    if (productTaxPks.size > 0) {
                        val jsonArrayProduct = JSONArray()

                        for (i in productTaxPks) {
                            jsonArrayProduct.put(i)
                        }

                        jsonObjectProduct.put("taxType", 0)
                        jsonObjectProduct.put("Tax", jsonArrayProduct)
                        jsonObjectTax1.put("Product", jsonObjectProduct)
                    }

                    jsonObjectTax.put("Tax1", jsonObjectTax1)
                }

                val dbHelper = DatabaseHelper(this)
                dbHelper.open()
                // The full rebuilt JSON replaces the stored company tax data.
                dbHelper.updateCompanyTax(companyPk, jsonObjectTax.toString())
                dbHelper.close()

            } catch (e: Exception) {

            }
            // The save callback runs and the screen finishes with RESULT_OK, telling the caller
            // through FromInvoice whether it was opened from the invoice list.
            AppUtils.onTaxDataSaved(this)
            val returnIntent = Intent()
            if (comingFrom.equals("invoiceList", ignoreCase = true)) {
                returnIntent.putExtra("FromInvoice", "yes")
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            } else {
                returnIntent.putExtra("FromInvoice", "No")
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }
        }
    }
}
