/*
 * Creates or edits one tax record for a company and keeps that company's lists of task taxes and
 * product taxes in step with it. onCreate inflates the layout and calls init, which reads the
 * intent extras and then calls loadExistingTax when a PK extra was given, or setupNewTax
 * otherwise. Both loaders fill the shared pk lists, name lists and running level counts from the
 * company's stored settings, and grey out a checkbox once its count reaches 3. The done action
 * checks the name and the rate, then calls saveNewTax or updateExistingTax; these write the tax
 * row and an activity row, call saveTaxInfo to rebuild the company JSON from the lists, and finish
 * with a result. saveTaxInfo relies on the lists and currencyInfo filled by a loader, so a loader
 * must run first.
 */
package com.evdedor.Taxes

import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.core.widget.CompoundButtonCompat

import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.TaxItem
import app.detail.TaxLoader
import app.detail.CompanyInfo

import app.databinding.ActivityTaxBinding

import constants.AppConstants

import database.ActivityConstants
import database.DatabaseHelper

import java.util.Calendar
import java.util.Locale
import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TaxActivity : StatusBarActivity() {

    /**
     * Sum of taxLevelCount over the product taxes matched while loading. At 3 or more the product
     * checkbox is disabled unless it is already checked, and saveTaxInfo will not add this tax to
     * the product lists.
     */
    private var productTaxRate = 0
    /**
     * True when the intent carried a non-empty PK. It selects loadExistingTax over setupNewTax in
     * init, and updateExistingTax over saveNewTax on save.
     */
    private var isEdit = false
    lateinit var binding: ActivityTaxBinding
    /**
     * Value of the "isComingFrom" extra. "invoiceList" in any letter case makes the finishing
     * result carry FromInvoice "yes"; any other value gives "No".
     */
    private var comingFrom = ""
    /**
     * Only the exact value "Archive" makes updateExistingTax store an archive value of 1.
     */
    private var archiveFlag = ""
    /**
     * Stays empty unless the "companyPk" extra is present and non-empty. It is the key for every
     * company lookup and for the JSON write in saveTaxInfo.
     */
    private var companyPk = ""
    /**
     * Empty for a new tax until saveNewTax assigns a fresh "TAX-" id. It must be set before
     * saveTaxInfo runs, because that method adds it to the pk lists.
     */
    private var taxPk = ""
    private var taxName = ""
    /**
     * "P" for a percentage or "A" for a fixed amount. The toggle label shows "%" or currencySymbol
     * to match.
     */
    private var taxType = ""
    /**
     * Rate text as typed, or as loaded for an existing tax. It is parsed only in the save methods,
     * with the locale built from thirdConfig and secondConfig.
     */
    private var taxRate = "0.0"
    /**
     * Same running level count as productTaxRate, but for taxes linked to tasks. It also gates the
     * task checkbox and the task branch of saveTaxInfo.
     */
    private var taskTaxRate = 0
    /**
     * These four lists are written back by saveTaxInfo. Names become the Tax1..TaxN keys under
     * TaxDic, and pks become the "Tax" arrays under Tax1. When loading from the keyed format, a
     * name with no matching tax adds a name but no pk, so a name list and its pk list can differ
     * in length.
     */
    private var taskTaxNames = ArrayList<String>()
    private var taskTaxPks = ArrayList<String>()
    private var productTaxNames = ArrayList<String>()
    private var productTaxPks = ArrayList<String>()
    /**
     * The company's currencylocal JSON string. saveTaxInfo parses it, edits it and stores it back;
     * when it is blank, saveTaxInfo writes nothing.
     */
    private var currencyInfo = ""
    private var currencySymbol = ""
    /**
     * Set to "1" for a new tax, or to the loaded record's type when editing. It is passed to
     * insertTax and updateTax unchanged.
     */
    private var taxCurrency = "1"
    private var inputColor = 0
    private var darkGreyColor = 0
    private var themeColor = 0
    /**
     * In edit mode, the result of loading by taxPk, where element 0 is the record being edited.
     * saveTaxInfo reads element 0's name as the pre-rename name, so the list is empty for a new
     * tax.
     */
    private var taxes = ArrayList<TaxItem>()
    /**
     * Loaded in "ONE" mode; only element 0 is ever read.
     */
    private var companyList = ArrayList<CompanyInfo>()

    /**
     * The layout must be inflated and set before init, because init writes to binding views
     * throughout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When AppUtils reports a restriction, restrictAccess is called first, and the rest of
        // onCreate still runs afterwards.
        if (AppUtils.shouldRestrict(this)){
            AppUtils.restrictAccess(this)
        }

        binding = ActivityTaxBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        init()
    }

    /**
     * Order matters here. Extras are read before isEdit is computed, isEdit before a loader is
     * chosen, and the checkbox listeners are attached only after the loader. Any checkbox state
     * the loader sets therefore does not fire these listeners, and is styled directly through
     * enableTaxCheckbox instead.
     */
    private fun init() {
        supportActionBar!!.show()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The "isComingFrom" extra is required; if it is missing, the !! throws a
        // NullPointerException here.
        comingFrom = intent.getStringExtra("isComingFrom")!!
        if (intent.getStringExtra("PK")!=null){
            taxPk = intent.getStringExtra("PK")!!
        }
        if (intent.getStringExtra("isArchive") != null){
            archiveFlag = intent.getStringExtra("isArchive")!!
        }
        if (intent.getStringExtra("companyPk")!=null && intent.getStringExtra("companyPk") != ""){
            companyPk = intent.getStringExtra("companyPk")!!
        }

        // Example: a PK extra of "TAX-…" gives isEdit true; a missing PK leaves taxPk as "" and
        // isEdit false.
        isEdit = taxPk != ""

        inputColor = ContextCompat.getColor(this, R.color.input_color)
        darkGreyColor = ContextCompat.getColor(this, R.color.dark_grey)
        // Falls back to #007aff when no theme colour has been saved.
        themeColor = Color.parseColor(preferences.getString("themeSelectedColor","#007aff"))

        binding.inputLayoutTaxName.hint = preferences.getString("NameKey", "Name")!! + "*"
        binding.checkBoxTask.text = preferences.getString("TaskKey", "Task")
        binding.checkBoxProduct.text = preferences.getString("ProductKey", "Product")
        // The hint is the formatted zero amount, so its separators and decimals follow the same
        // config values used later to parse the rate.
        binding.edtTax.hint = AppUtils.getAmountHint(
            0.0,
            firstConfig,
            thirdConfig,
            secondConfig)

        // The default theme gives the %/currency toggle a black background; any other theme uses
        // the saved colour.
        if (preferences.getString("themeSelectedColor","") == AppUtils.defaultTheme) {
            binding.tvPercentageChange.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        } else {
            binding.tvPercentageChange.setBackgroundColor(Color.parseColor(preferences.getString("themeSelectedColor","#007aff")))
        }

        // For this package the task checkbox is hidden but not disabled, so saveTaxInfo still
        // applies its checked state to the task lists.
        if (packageName == "com.evdedor.posandroid") {
            binding.checkBoxTask.visibility = View.GONE
        }

        // Both branches set the action bar title, currencySymbol, currencyInfo and the four lists.
        if (isEdit) {
            loadExistingTax(true)
        } else {
            setupNewTax()
        }

        // Toggles between a percentage ("P") and a fixed amount ("A") tax
        binding.tvPercentageChange.setOnClickListener { view ->
            if (taxType == "P") {
                // Any value other than "P" switches to "P" on the next tap. The rate value itself
                // is not converted when the type changes.
                taxType = "A"
                binding.tvPercentageChange.text = currencySymbol
            } else {
                taxType = "P"
                binding.tvPercentageChange.text = "%"
            }
        }

        // Only restyles the checkbox. The checked state is read later by saveTaxInfo, and the
        // styling matches the checked and unchecked cases of enableTaxCheckbox.
        binding.checkBoxTask.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                val colors = if (preferences.getString("themeSelectedColor","") == AppUtils.defaultTheme) {
                    AppCompatResources.getColorStateList(this, R.color.blue)
                } else {
                    ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor","#007aff")))
                }
                CompoundButtonCompat.setButtonTintList(binding.checkBoxTask, colors)
                binding.checkBoxTask.setButtonDrawable(R.drawable.ic_checked_circle)
            } else {
                val colors = AppCompatResources.getColorStateList(this, R.color.black)
                CompoundButtonCompat.setButtonTintList(binding.checkBoxTask, colors)
                binding.checkBoxTask.setButtonDrawable(R.drawable.ic_circle)
            }
        }

        // Product counterpart of the task listener above, with the same styling rules.
        binding.checkBoxProduct.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                val colors = if (preferences.getString("themeSelectedColor","") == AppUtils.defaultTheme) {
                    AppCompatResources.getColorStateList(this, R.color.blue)
                } else {
                    ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor","#007aff")))
                }
                CompoundButtonCompat.setButtonTintList(binding.checkBoxProduct, colors)
                binding.checkBoxProduct.setButtonDrawable(R.drawable.ic_checked_circle)
            } else {
                val colors = AppCompatResources.getColorStateList(this, R.color.black)
                CompoundButtonCompat.setButtonTintList(binding.checkBoxProduct, colors)
                binding.checkBoxProduct.setButtonDrawable(R.drawable.ic_circle)
            }
        }
    }

    /**
     * Makes the done item visible. With the default theme, it also tints the done icon black and
     * swaps in the dark back arrow.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        menu.findItem(R.id.action_done).setVisible(true)

        if (preferences.getString("themeSelectedColor","") == AppUtils.defaultTheme) {
            val colors = AppCompatResources.getColorStateList(this, R.color.black)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), colors)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns false for every item, including the ones handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> {
                AppUtils.hideKeyboard(this)

                // Saving is refused with an alert when the company permission equals the no-access
                // level.
                if (AppConstants.permissions.company != ActivityConstants.Companion.noAccessLevel()) {
                    // The trim predicate removes spaces and control characters from both ends, so
                    // a name of only whitespace becomes "".
                    taxName = binding.edtTaxName.text.toString().trim { it <= ' ' }

                    var nameRequieredMessage = ""
                    var isNameRequiered = true

                    // An empty name shows the TaxNameRequieredKey message through the else branch
                    // further down, not the nameRequiredKey alert.
                    if (taxName.trim { it <= ' ' }.equals("", ignoreCase = true)) {
                        nameRequieredMessage = preferences.getString("TaxNameRequieredKey", "Tax Name is Required.")!!
                        isNameRequiered = false
                    }

                    if (isNameRequiered) {
                        taxRate = binding.edtTax.text.toString()
                        // Any typed input that parses to zero is stored as "0.0"; an empty rate
                        // stays empty for the check below. The parse uses the locale built from
                        // thirdConfig and secondConfig, so separators follow that setting.
                        taxRate = if (taxRate.trim() != "" && AppUtils.isZeroAmount(AppUtils.parseDecimal(Locale(thirdConfig, secondConfig), taxRate))) {
                            "0.0"
                        } else {
                            taxRate
                        }

                        if (taxName == "") {
                            appUtils.showAlert(this,
                                preferences.getString("AlertKey", "Alert"),
                                preferences.getString("nameRequiredKey", "Name is required."),
                                preferences.getString("OkeyKey", "OK"),
                                "no",
                                false,
                                false,
                                "no",
                                { di, i -> dismissNameRequiredAlert(di, i) },
                                null,
                                null,
                                false
                            )
                        } else {
                            // An empty rate field stops the save. A rate of zero has already
                            // become "0.0" and passes this check.
                            if (taxRate.trim() == "") {
                                appUtils.showAlert(this,
                                    preferences.getString("AlertKey", "Alert"),
                                    preferences.getString("MSGTaxinfoFirstKey", "Please fill tax info first."),
                                    preferences.getString("OkeyKey", "OK"),
                                    "no",
                                    false,
                                    false,
                                    "no",
                                    { di, i -> dismissTaxInfoAlert(di, i) },
                                    null,
                                    null,
                                    false
                                )
                            } else {
                                // Only reached with a non-empty name and a non-empty rate.
                                if (isEdit) {
                                    updateExistingTax()
                                } else {
                                    saveNewTax()
                                }
                            }
                        }
                    } else {
                        appUtils.showAlert(this,
                            preferences.getString("AlertKey", "Alert"),
                            nameRequieredMessage,
                            preferences.getString("OkeyKey", "OK"),
                            "no",
                            false,
                            false,
                            "no",
                            { di, i -> dismissTaxNameAlert(di, i) },
                            null,
                            null,
                            false
                        )
                    }
                } else {
                    appUtils.showAlert(this,
                        preferences.getString("AlertKey", "Alert"),
                        preferences.getString("NoAccessKey", "You have no access."),
                        preferences.getString("OkeyKey", "OK"),
                        "no",
                        false,
                        false,
                        "no",
                        { di, i -> dismissNoAccessAlert(di, i) },
                        null,
                        null,
                        false
                    )
                }
            }

            // Back navigation leaves without saving anything.
            android.R.id.home -> onBackPressed()
        }
        return false
    }

    /**
     * This and the three dismiss handlers below each only cancel their dialog and ignore the
     * button index.
     */
    private fun dismissTaxNameAlert(di: DialogInterface, i: Int) {
        di.cancel()
    }

    private fun dismissTaxInfoAlert(di: DialogInterface, i: Int) {
        di.cancel()
    }

    private fun dismissNameRequiredAlert(di: DialogInterface, i: Int) {
        di.cancel()
    }

    private fun dismissNoAccessAlert(di: DialogInterface, i: Int) {
        di.cancel()
    }

    // Writes the task and product tax selections back into the company's settings JSON
    private fun saveTaxInfo() {
        // With no company currency JSON loaded, the lists are neither renamed nor written.
        if (currencyInfo.trim() != "") {
            try {
                val jsonTaxTask = JSONObject()
                val jsonTaxProduct = JSONObject()

                // A renamed tax keeps its place in the name lists under its new name.
                val oldTaxName = if (taxes.size > 0) taxes[0].name ?: "" else ""
                // Runs only when editing, and only if the loaded name was non-empty and differs
                // from the new one. Example: task names ["GST","VAT"], renaming VAT to "Sales VAT"
                // gives ["GST","Sales VAT"], so the tax stays at Tax2. Only the first match in
                // each list is replaced.
                if (oldTaxName != "" && oldTaxName != taxName) {
                    val taskIndex = taskTaxNames.indexOf(oldTaxName)
                    if (taskIndex >= 0) {
                        taskTaxNames[taskIndex] = taxName
                    }
                    val productIndex = productTaxNames.indexOf(oldTaxName)
                    if (productIndex >= 0) {
                        productTaxNames[productIndex] = taxName
                    }
                }

                // A disabled checkbox, such as one greyed out at the level limit, leaves its lists
                // exactly as loaded.
                if (binding.checkBoxTask.isEnabled) {
                    if (binding.checkBoxTask.isChecked) {
                        // Example: linked task taxes with level counts 1 and 2 give a total of 3.
                        // The loader then disables the unchecked box, and this guard also blocks
                        // adding.
                        if (taskTaxRate < 3) {
                            // The contains checks stop duplicates when re-saving a tax that is
                            // already linked.
                            if (!taskTaxPks.contains(taxPk)) {
                                taskTaxPks.add(taxPk)
                            }
                            if (!taskTaxNames.contains(taxName)) {
                                taskTaxNames.add(taxName)
                            }
                        }
                    } else {
                        // Unchecking removes the first matching name and pk. This unlinks the tax
                        // if it was linked, and does nothing otherwise.
                        if (taskTaxNames.contains(taxName)) {
                            taskTaxNames.remove(taxName)
                        }
                        if (taskTaxPks.contains(taxPk)) {
                            taskTaxPks.remove(taxPk)
                        }
                    }
                }

                // Product counterpart of the task block, gated by productTaxRate.
                if (binding.checkBoxProduct.isEnabled) {
                    if (binding.checkBoxProduct.isChecked) {
                        if (productTaxRate < 3) {
                            if (!productTaxPks.contains(taxPk)) {
                                productTaxPks.add(taxPk)
                            }
                            if (!productTaxNames.contains(taxName)) {
                                productTaxNames.add(taxName)
                            }
                        }
                    } else {
                        if (productTaxPks.contains(taxPk)) {
                            productTaxPks.remove(taxPk)
                        }
                        if (productTaxNames.contains(taxName)) {
                            productTaxNames.remove(taxName)
                        }
                    }
                }

                // Keys are renumbered from list order, so removals close gaps. Example:
                // ["GST","PST"] becomes {"Tax1":"GST","Tax2":"PST"}. An empty list yields an empty
                // object.
                if (taskTaxNames.size > 0) {
                    for (i in taskTaxNames.indices) {
                        jsonTaxTask.put("Tax${i + 1}", taskTaxNames[i])
                    }
                }

                if (productTaxNames.size > 0) {
                    for (i in productTaxNames.indices) {
                        jsonTaxProduct.put("Tax${i + 1}", productTaxNames[i])
                    }
                }

                // A malformed currencyInfo throws here. The catch below then ends the method
                // without writing to the database.
                val objTaxDic = JSONObject(currencyInfo)
                // TaxDic is rebuilt from scratch on every save rather than merged.
                if (objTaxDic.has("TaxDic")) {
                    objTaxDic.remove("TaxDic")
                }

                val dicTaxDic = JSONObject()
                dicTaxDic.put("Task", jsonTaxTask)
                dicTaxDic.put("Product", jsonTaxProduct)

                objTaxDic.put("TaxDic", dicTaxDic)

                val jsonTax = JSONObject()
                val jsonTaxTaskNew = JSONObject()
                val jsonTaxProductNew = JSONObject()

                // The old Tax1 entry is always dropped and is put back only when a pk list is
                // non-empty, so unlinking every tax leaves no Tax1 key.
                if (objTaxDic.has("Tax1")) {
                    objTaxDic.remove("Tax1")
                }

                // Resulting shape: {"Task":{"taxType":1,"Tax":[pk,…]},"Product":{…}}, where each
                // side is present only if its pk list has entries.
                if (taskTaxPks.size > 0 || productTaxPks.size > 0) {
                    if (taskTaxPks.size > 0) {
                        val jsonArrayTask = JSONArray()
                        for (pk in taskTaxPks) {
                            jsonArrayTask.put(pk)
                        }
                        jsonTaxTaskNew.put("taxType", 1)
                        jsonTaxTaskNew.put("Tax", jsonArrayTask)
                        jsonTax.put("Task", jsonTaxTaskNew)
                    }

                    if (productTaxPks.size > 0) {
                        val jsonArrayProduct = JSONArray()
                        for (pk in productTaxPks) {
                            jsonArrayProduct.put(pk)
                        }
                        jsonTaxProductNew.put("taxType", 1)
                        jsonTaxProductNew.put("Tax", jsonArrayProduct)
                        jsonTax.put("Product", jsonTaxProductNew)
                    }

                    objTaxDic.put("Tax1", jsonTax)
                }

                // Stores the whole rebuilt JSON for companyPk through a helper of its own, opened
                // after the caller has closed its helper.
                val db = DatabaseHelper(this)
                db.open()
                db.updateTaxJson(companyPk, objTaxDic.toString())
                db.close()

            } catch (e: Exception) {
            }
        }
    }

    /**
     * Parses the rate, creates the new id, inserts the tax and an "add" activity row, closes the
     * database, updates the company tax lists, then finishes with a result.
     */
    private fun saveNewTax() {
        // The rate is parsed with the same locale used for the hint, so the user's separators are
        // read as they were shown.
        val f = AppUtils.parseDecimal(Locale(thirdConfig, secondConfig), taxRate)
        val db = DatabaseHelper(this)
        db.open()

        // The id is created here, before saveTaxInfo, so that the new pk is the one added to the
        // linked lists.
        taxPk = "TAX-" + UUID.randomUUID()

        // The caller has already required a non-empty name. If it were empty, no rows would be
        // written here, but saveTaxInfo and finishing would still run.
        if (taxName.isNotEmpty()) {
            db.insertTax(
                taxPk,
                1,
                1,
                f,
                taxName,
                taxType,
                preferences.getString("current_user_id", "0"),
                0,
                Calendar.getInstance().timeInMillis,
                companyPk,
                taxCurrency,
                false,
                "",
                "",
                0,
                0
            )
            // Each save logs one activity row carrying the tax pk, the tax module, the add action
            // and the tax name.
            val activityPk = "ACT-" + UUID.randomUUID()
            val  activityConstants = ActivityConstants.Companion

            db.insertActivity(activityPk,companyPk, taxPk, activityConstants.taxModule(),
                activityConstants.addAction(), taxName, "", "",
                "", "", 0,0,
                Calendar.getInstance().timeInMillis, 0,
                false, 0)
        }

        db.close()
        // Runs after db.close, so only one DatabaseHelper is open at a time.
        saveTaxInfo()

        // FromInvoice is "yes" only when opened from "invoiceList" (ignoring case); in both cases
        // the activity finishes with RESULT_OK.
        AppUtils.finishWithRefresh(this)
        val intent = Intent()
        if (comingFrom.equals("invoiceList", ignoreCase = true)) {
            intent.putExtra("FromInvoice", "yes")
            setResult(RESULT_OK, intent)
            finish()
        } else {
            intent.putExtra("FromInvoice", "No")
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Same sequence as saveNewTax, but updates the existing row keyed by taxPk, passes an archive
     * value, and logs an "edit" activity.
     */
    private fun updateExistingTax() {
        val f = AppUtils.parseDecimal(Locale(thirdConfig, secondConfig), taxRate)
        val db = DatabaseHelper(this)
        db.open()

        // Example: an isArchive extra of "Archive" gives 1; a missing extra, or any other value,
        // gives 0.
        val archive = if (archiveFlag == "Archive") 1 else 0

        if (taxName.isNotEmpty()) {
            db.updateTax(taxPk, 1, 1, f, taxName, taxType, companyPk, false, archive, taxCurrency, "", 0,0)

            val activityPk = "ACT-" + UUID.randomUUID()
            val  activityConstants = ActivityConstants.Companion

            db.insertActivity(activityPk,companyPk, taxPk, activityConstants.taxModule(),
                activityConstants.editAction(), taxName, "", "",
                "", "", 0,0,
                Calendar.getInstance().timeInMillis, 0,
                false, 0)
        }

        db.close()
        saveTaxInfo()

        AppUtils.finishWithRefresh(this)
        val intent = Intent()
        if (comingFrom.equals("invoiceList", ignoreCase = true)) {
            intent.putExtra("FromInvoice", "yes")
            setResult(RESULT_OK, intent)
            finish()
        } else {
            intent.putExtra("FromInvoice", "No")
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Loads the edited record (index 0 of the "TaxActivity" lookup) and every tax of the company
     * ("BOTH"), then rebuilds the linked lists and the counts. newLoad only controls whether the
     * name, type label and rate fields are filled in; the fields themselves are always set.
     */
    private fun loadExistingTax(newLoad: Boolean) {
        supportActionBar!!.title = preferences.getString("EditTaxKey", "Edit Tax")

        val taxLoader = TaxLoader()
        taxes = taxLoader.loadTaxItems(this,
            "TaxActivity", taxPk, companyPk)

        val allTaxes = taxLoader.loadTaxItems(this,
            "BOTH", companyPk, "")

        companyList = CompanyDetailLoader().loadCompanyDetail(this, companyPk, "ONE")

        if (companyList.size > 0) {
            // Uses the first symbol returned for the company currency, both for the toggle label
            // and for fixed-amount taxes.
            currencySymbol = AppUtils.getCurrencySymbols(companyList[0].currency)[0]
        }

        // percentage holds the type code and percentageDec holds the rate text. When nothing
        // matches taxPk, the defaults stay in place and the form stays empty.
        if (taxes.size > 0) {
            this.taxName = taxes[0].name ?: ""
            this.taxType = taxes[0].percentage
            this.taxRate = taxes[0].percentageDec
            this.taxCurrency = taxes[0].type ?: ""

            if (newLoad) {
                binding.edtTaxName.setText(taxName.trim())

                if (taxType.equals("P", ignoreCase = true)) {
                    binding.tvPercentageChange.text = "%"
                } else {
                    binding.tvPercentageChange.text = currencySymbol
                }
                // The stored rate is shown through formatAmount; it is parsed back only on save.
                binding.edtTax.setText(AppUtils.formatAmount(taxRate))
            }
        }

        // Two stored formats are read. The array format, a JSON object whose "Tax" array lists
        // pks, takes priority and is matched by id. The keyed format (Tax1..TaxN names) is used
        // only when no array is stored, and is matched by name.
        if (companyList.size > 0) {
            val taskTaxKeyed = companyList[0].taskTaxKeyed
            val productTaxKeyed = companyList[0].productTaxKeyed
            val taskTaxArray = companyList[0].taskTaxArray
            val productTaxArray = companyList[0].productTaxArray

            currencyInfo = companyList[0].currencylocal

            if (taskTaxArray != null && taskTaxArray != "") {
                try {
                    val objTaxTask = JSONObject(taskTaxArray)
                    if (objTaxTask.has("Tax")) {
                        val jsonTaxArray = objTaxTask.getJSONArray("Tax")
                        if (jsonTaxArray != null && jsonTaxArray.length() > 0) {
                            for (i in 0 until jsonTaxArray.length()) {
                                val taxPkTask = jsonTaxArray.getString(i)
                                // A pk with no matching tax is skipped entirely, so the next
                                // saveTaxInfo drops it from the stored lists.
                                val responseFilterTask = allTaxes.find { it.id == taxPkTask }
                                if (responseFilterTask != null) {
                                    taskTaxPks.add(responseFilterTask.id ?: "")
                                    // Levels add up across linked taxes; this total is what the <
                                    // 3 limit compares against.
                                    taskTaxRate += responseFilterTask.taxLevelCount
                                    taskTaxNames.add(responseFilterTask.name ?: "")

                                    // When the edited tax is already linked, its checkbox is
                                    // checked and styled here, since the listener is not attached
                                    // yet.
                                    if (taxPk == responseFilterTask.id) {
                                        binding.checkBoxTask.isChecked = true
                                        enableTaxCheckbox(true, binding.checkBoxTask.isChecked)
                                    }
                                }
                            }
                        }
                    }
                    // The limit greys out the box only when this tax is not already linked, so a
                    // linked tax can still be unchecked.
                    if (taskTaxRate >= 3 && !binding.checkBoxTask.isChecked) {
                        disableTaxCheckbox(true, false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (taskTaxKeyed != null && taskTaxKeyed.trim() != "") {
                try {
                    // Reads keys Tax1 upward for as many entries as the object holds. If a key in
                    // that run is missing, getString throws, the catch ends this branch, and the
                    // lists keep only the entries read so far.
                    val objTaxTask = JSONObject(taskTaxKeyed)
                    if (objTaxTask.length() > 0) {
                        // Names from the keyed object replace any earlier names, and each name is
                        // kept even when no tax with that name exists.
                        taskTaxNames.clear()
                        for (i in 0 until objTaxTask.length()) {
                            taskTaxNames.add(objTaxTask.getString("Tax${i + 1}"))
                            val responseFilterTask = allTaxes.find { it.name == objTaxTask.getString("Tax${i + 1}") }
                            if (responseFilterTask != null) {
                                taskTaxPks.add(responseFilterTask.id ?: "")
                                taskTaxRate += responseFilterTask.taxLevelCount
                            }

                            // In this format, the edited tax is recognised by its loaded name
                            // rather than by its pk.
                            if (taxName == objTaxTask.getString("Tax${i + 1}")) {
                                binding.checkBoxTask.isChecked = true
                                enableTaxCheckbox(true, binding.checkBoxTask.isChecked)
                            }
                        }
                    }
                    if (taskTaxRate >= 3 && !binding.checkBoxTask.isChecked) {
                        disableTaxCheckbox(true, false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // The product pks start fresh; the product branches below mirror the task branches
            // above.
            productTaxPks = ArrayList()

            if (productTaxArray != null && productTaxArray != "") {
                try {
                    val objTaxProduct = JSONObject(productTaxArray)
                    if (objTaxProduct.has("Tax")) {
                        val jsonTaxArray = objTaxProduct.getJSONArray("Tax")
                        if (jsonTaxArray != null && jsonTaxArray.length() > 0) {
                            for (i in 0 until jsonTaxArray.length()) {
                                val taxPkProduct = jsonTaxArray.getString(i)
                                val responseFilterProduct = allTaxes.find { it.id == taxPkProduct }
                                if (responseFilterProduct != null) {
                                    productTaxPks.add(responseFilterProduct.id ?: "")
                                    productTaxRate += responseFilterProduct.taxLevelCount
                                    productTaxNames.add(responseFilterProduct.name ?: "")
                                    if (taxPk == responseFilterProduct.id) {
                                        binding.checkBoxProduct.isChecked = true
                                        enableTaxCheckbox(false, binding.checkBoxProduct.isChecked)
                                    }
                                }
                            }
                        }
                    }
                    // Same rule as for tasks: the box is greyed out only when the level total is
                    // at least 3 and the edited tax is not a linked product tax.
                    if (productTaxRate >= 3 && !binding.checkBoxProduct.isChecked) {
                        disableTaxCheckbox(false, false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (productTaxKeyed != null && productTaxKeyed.trim() != "") {
                try {
                    val objTaxProduct = JSONObject(productTaxKeyed)
                    if (objTaxProduct.length() > 0) {
                        productTaxNames.clear()
                        for (i in 0 until objTaxProduct.length()) {
                            productTaxNames.add(objTaxProduct.getString("Tax${i + 1}"))
                            val responseFilterProduct = allTaxes.find { it.name == objTaxProduct.getString("Tax${i + 1}") }
                            if (responseFilterProduct != null) {
                                productTaxPks.add(responseFilterProduct.id ?: "")
                                productTaxRate += responseFilterProduct.taxLevelCount
                            }
                            // Name-based match, as in the keyed task branch.
                            if (taxName == objTaxProduct.getString("Tax${i + 1}")) {
                                binding.checkBoxProduct.isChecked = true
                                enableTaxCheckbox(false, binding.checkBoxProduct.isChecked)
                            }
                        }
                    }
                    if (productTaxRate >= 3 && !binding.checkBoxProduct.isChecked) {
                        disableTaxCheckbox(false, false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Sets up the form for a new tax. It defaults the type to percentage and fills the linked
     * lists from the taxes returned in "COMPANY" mode, and never checks a box, because the new tax
     * cannot yet be linked.
     */
    private fun setupNewTax() {
        supportActionBar!!.title = preferences.getString("NewTaxKey", "New Tax")

        val allTaxes = TaxLoader().loadTaxItems(this,
            "COMPANY", companyPk, "")

        // The label and taxType are set together so that the first toggle tap switches to a fixed
        // amount.
        binding.tvPercentageChange.text = "%"
        taxType = "P"
        taxCurrency = "1"

        companyList = CompanyDetailLoader().loadCompanyDetail(this, companyPk, "ONE")

        if (companyList.size > 0) {
            val taskTaxKeyed = companyList[0].taskTaxKeyed
            val productTaxKeyed = companyList[0].productTaxKeyed
            val taskTaxArray = companyList[0].taskTaxArray
            val productTaxArray = companyList[0].productTaxArray
            currencyInfo = companyList[0].currencylocal

            // Unlike loadExistingTax, the symbol is read here only when the company was found.
            currencySymbol = AppUtils.getCurrencySymbols(companyList[0].currency)[0]

            // Reset here, and again in the keyed branch, so the pks reflect only what this load
            // matched.
            taskTaxPks = ArrayList()

            if (taskTaxArray != null && taskTaxArray != "") {
                try {
                    val objTaxTask = JSONObject(taskTaxArray)
                    if (objTaxTask.has("Tax")) {
                        val jsonTaxArray = objTaxTask.getJSONArray("Tax")
                        if (jsonTaxArray != null && jsonTaxArray.length() > 0) {
                            for (i in 0 until jsonTaxArray.length()) {
                                val taxPkTask = jsonTaxArray.getString(i)
                                val responseFilterTask = allTaxes.find { it.id == taxPkTask }
                                if (responseFilterTask != null) {
                                    taskTaxPks.add(responseFilterTask.id ?: "")
                                    taskTaxRate += responseFilterTask.taxLevelCount
                                    taskTaxNames.add(responseFilterTask.name ?: "")
                                }
                            }
                        }
                    }
                    // There is no checked-state condition here, since a new tax is never linked;
                    // reaching 3 levels simply greys out the task box.
                    if (taskTaxRate >= 3) {
                        disableTaxCheckbox(true, false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (taskTaxKeyed != null && taskTaxKeyed.trim() != "") {
                try {
                    val objTaxTask = JSONObject(taskTaxKeyed)
                    if (objTaxTask.length() > 0) {
                        taskTaxNames.clear()
                        taskTaxPks = ArrayList()
                        for (i in 0 until objTaxTask.length()) {
                            val responseFilterTask = allTaxes.find { it.name == objTaxTask.getString("Tax${i + 1}") }
                            if (responseFilterTask != null) {
                                taskTaxPks.add(responseFilterTask.id ?: "")
                                taskTaxRate += responseFilterTask.taxLevelCount
                            }
                            // The name is kept even when no tax matches, so saveTaxInfo writes it
                            // back under its Tax key.
                            taskTaxNames.add(objTaxTask.getString("Tax${i + 1}"))
                        }
                    }
                    if (taskTaxRate >= 3) {
                        disableTaxCheckbox(true, false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            productTaxPks = ArrayList()

            if (productTaxArray != null && productTaxArray != "") {
                try {
                    val objTaxProduct = JSONObject(productTaxArray)
                    if (objTaxProduct.has("Tax")) {
                        val jsonTaxArray = objTaxProduct.getJSONArray("Tax")
                        if (jsonTaxArray != null && jsonTaxArray.length() > 0) {
                            for (i in 0 until jsonTaxArray.length()) {
                                val taxPkProduct = jsonTaxArray.getString(i)
                                val responseFilterProduct = allTaxes.find { it.id == taxPkProduct }
                                if (responseFilterProduct != null) {
                                    productTaxPks.add(responseFilterProduct.id ?: "")
                                    productTaxRate += responseFilterProduct.taxLevelCount
                                    productTaxNames.add(responseFilterProduct.name ?: "")
                                }
                            }
                        }
                    }
                    // Same level limit for the product box.
                    if (productTaxRate >= 3) {
                        disableTaxCheckbox(false, false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (productTaxKeyed != null && productTaxKeyed.trim() != "") {
                try {
                    val objTaxProduct = JSONObject(productTaxKeyed)
                    if (objTaxProduct.length() > 0) {
                        productTaxNames.clear()
                        for (i in 0 until objTaxProduct.length()) {
                            // The order of the product lists follows the stored Tax1..TaxN order.
                            productTaxNames.add(objTaxProduct.getString("Tax${i + 1}"))
                            val responseFilterProduct = allTaxes.find { it.name == objTaxProduct.getString("Tax${i + 1}") }
                            if (responseFilterProduct != null) {
                                productTaxPks.add(responseFilterProduct.id ?: "")
                                productTaxRate += responseFilterProduct.taxLevelCount
                            }
                        }
                    }
                    if (productTaxRate >= 3) {
                        disableTaxCheckbox(false, false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Re-enables the task box (isTask true) or the product box and applies the checked or
     * unchecked look. The loaders call it only with isChecked true, right after checking the box.
     */
    private fun enableTaxCheckbox(isTask: Boolean, isChecked: Boolean) {
        if (isTask) {
            binding.checkBoxTask.isEnabled = true
            if (isChecked) {
                val colors = if (preferences.getString("themeSelectedColor","") == AppUtils.defaultTheme) {
                    AppCompatResources.getColorStateList(this, R.color.blue)
                } else {
                    ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor","#007aff")))
                }
                CompoundButtonCompat.setButtonTintList(binding.checkBoxTask, colors)
                binding.checkBoxTask.setButtonDrawable(R.drawable.ic_checked_circle)
            } else {
                val colors = AppCompatResources.getColorStateList(this, R.color.black)
                CompoundButtonCompat.setButtonTintList(binding.checkBoxTask, colors)
                binding.checkBoxTask.setButtonDrawable(R.drawable.ic_circle)
            }
        } else {
            binding.checkBoxProduct.isEnabled = true
            if (isChecked) {
                val colors = if (preferences.getString("themeSelectedColor","") == AppUtils.defaultTheme) {
                    AppCompatResources.getColorStateList(this, R.color.blue)
                } else {
                    ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor","#007aff")))
                }
                CompoundButtonCompat.setButtonTintList(binding.checkBoxProduct, colors)
                binding.checkBoxProduct.setButtonDrawable(R.drawable.ic_checked_circle)
            } else {
                val colors = AppCompatResources.getColorStateList(this, R.color.black)
                CompoundButtonCompat.setButtonTintList(binding.checkBoxProduct, colors)
                binding.checkBoxProduct.setButtonDrawable(R.drawable.ic_circle)
            }
        }
    }

    /**
     * Applies the look first and then disables the box, so saveTaxInfo leaves that side's lists
     * unchanged. Every caller shown passes isChecked false, which gives the grey circle.
     */
    private fun disableTaxCheckbox(isTask: Boolean, isChecked: Boolean) {
        if (isTask) {
            if (isChecked) {
                val colors = if (preferences.getString("themeSelectedColor","") == AppUtils.defaultTheme) {
                    AppCompatResources.getColorStateList(this, R.color.blue)
                } else {
                    ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor","#007aff")))
                }
                CompoundButtonCompat.setButtonTintList(binding.checkBoxTask, colors)
                binding.checkBoxTask.setButtonDrawable(R.drawable.ic_checked_circle)
            } else {
                val colors = AppCompatResources.getColorStateList(this, R.color.lightgrey)
                CompoundButtonCompat.setButtonTintList(binding.checkBoxTask, colors)
                binding.checkBoxTask.setButtonDrawable(R.drawable.ic_circle_gray)
            }
            binding.checkBoxTask.isEnabled = false
        } else {
            if (isChecked) {
                val colors = if (preferences.getString("themeSelectedColor","") == AppUtils.defaultTheme) {
                    AppCompatResources.getColorStateList(this, R.color.blue)
                } else {
                    ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor","#007aff")))
                }
                CompoundButtonCompat.setButtonTintList(binding.checkBoxProduct, colors)
                binding.checkBoxProduct.setButtonDrawable(R.drawable.ic_checked_circle)
            } else {
                val colors = AppCompatResources.getColorStateList(this, R.color.lightgrey)
                CompoundButtonCompat.setButtonTintList(binding.checkBoxProduct, colors)
                binding.checkBoxProduct.setButtonDrawable(R.drawable.ic_circle_gray)
            }
            binding.checkBoxProduct.isEnabled = false
        }
    }
}
