/*
 * Shows one company either as a read-only detail fragment or as an editable form fragment in the
 * same container, and creates, updates or deletes it. The toolbar edit button swaps in the form,
 * or, when the form is showing, runs validateAndSave, which reads the form's fields and calls
 * saveCompanyData. companyPk decides the path. Empty means a new company, which gets a generated
 * id plus default taxes, title keys, PDF settings, categories and a settings JSON. Otherwise the
 * stored row is updated, and a currency change may be pushed into linked records.
 * navigateAfterSave then shows the detail fragment again or leaves the screen.
 */
package com.evdedor.Settings

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.evdedor.Models.CountryWiseSettings.CommonCountryModel
import com.evdedor.Models.CountryWiseSettings.Taxe
import com.evdedor.Models.CountryWiseSettings.TitleKey
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

import app.databinding.CompanyDetailActivityBinding
import app.detail.TaxItem
import app.config.AppConstants2
import constants.AppConstants
import database.ActivityConstants
import database.DatabaseHelper
import database.DatabaseHelper2
import app.locale.LanguageSyncTask
import app.category.CompanySettingsFragment
import app.category.CompanySettingsFragment2
import app.detail.AppUtils
import app.document.DeleteCallback
import dashboard.ActivityResultHelper

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

/**
 * Receives clicks from the back, edit and delete toolbar views through its own onClick. It
 * implements DeleteCallback so that onDeleteCompany can remove the company shown here.
 */
class CompanyActivity : StatusBarActivity(), View.OnClickListener, DeleteCallback {
    /**
     * Inflated in onCreate before init runs. Every method that touches the toolbar views depends
     * on that order, because reading a lateinit property before it is assigned throws.
     */
    lateinit var companyDetailActivityBinding : CompanyDetailActivityBinding

    /**
     * Copied from the isDetail intent extra in init. It picks the first fragment shown, and later
     * it decides whether navigateAfterSave shows the detail fragment again or ends the activity.
     */
    private var isDetail = false
    /**
     * companyPk comes from the required PK extra. An empty value marks a company not yet stored,
     * and saveCompanyData replaces it with a generated COM- id, so any later save in the same
     * screen takes the update branch. taxPk is overwritten with a new TAX- id by each
     * saveTaxRecord call.
     */
    private var companyPk = "" ;private var taxPk = ""
    /**
     * The form whose fields the save path reads. onClick swaps in a new instance each time editing
     * starts from the detail view, so this reference follows the form most recently shown.
     */
    private var editFragment = CompanySettingsFragment()
    /**
     * Replaced by a new instance in navigateAfterSave, so the detail view is recreated with the
     * current PK argument after each save or discard.
     */
    private var detailFragment = CompanySettingsFragment2()

    /**
     * Only the new-company branch of saveCompanyData fills these lists. taxItems collects every
     * tax that saveTaxItemAt will write. groupTaxItems holds only the members of the group tax
     * being built, and it is cleared before each group.
     */
    private var taxItems = ArrayList<TaxItem>() ; private var groupTaxItems = ArrayList<TaxItem>()

    /**
     * Reads the launch extras and sets the toolbar title, icons and layout for the chosen mode.
     * Then it shows the starting fragment and attaches the click listeners.
     */
    private fun init(){
        // The screen draws its own toolbar from the binding, so the platform action bar is hidden.
        // The !! throws if the theme provides no action bar.
        supportActionBar!!.hide()
        // An explicit COMPANY_NAME extra wins. Otherwise the title is the localized
        // MyCompanyInfoKey string, which defaults to Company Details.
        if (intent.hasExtra("COMPANY_NAME")){
            companyDetailActivityBinding.textToolbarTitle.text = intent.getStringExtra("COMPANY_NAME")
        }
        else{
            companyDetailActivityBinding.textToolbarTitle.text = preferences.getString("MyCompanyInfoKey", "Company Details")
        }

        // PK is a required extra, and the !! throws when it is missing. A new company is signalled
        // by an empty string here, not by leaving the extra out.
        companyPk = intent.getStringExtra("PK")!!
        isDetail = intent.getBooleanExtra("isDetail",false)
        isComingFromSplash = intent.getBooleanExtra("isComingFromSplash",false)

        // In detail mode the edit icon uses the edit drawable, and which buttons show depends on
        // rights. A view-only user sees neither button, any other user sees edit, and delete shows
        // only when ownerID equals userID. In form mode the edit icon becomes the done drawable
        // that saves, and delete stays hidden.
        val fragment = if (isDetail) {
            if (AppConstants.currentUser.company == ActivityConstants.ActivityTypeCodes.viewOnlyRole()) {
                companyDetailActivityBinding.imgEdit.visibility = View.GONE
                companyDetailActivityBinding.imgDelete.visibility = View.GONE
            }
            else{
                if (AppConstants.currentUser.ownerID != AppConstants.currentUser.userID) companyDetailActivityBinding.imgDelete.visibility = View.GONE else companyDetailActivityBinding.imgDelete.visibility = View.VISIBLE
                companyDetailActivityBinding.imgEdit.visibility = View.VISIBLE
            }
            companyDetailActivityBinding.imgEdit.setImageResource(R.drawable.ic_edit_fill_white)
            detailFragment
        } else {
            companyDetailActivityBinding.imgEdit.visibility = View.VISIBLE
            companyDetailActivityBinding.imgEdit.setImageResource(R.drawable.ic_done_white)
            companyDetailActivityBinding.imgDelete.visibility = View.GONE
            editFragment
        }

        // When launched with the splash flag, the back icon is made INVISIBLE rather than GONE, so
        // it keeps its space, and the title text is centred horizontally. Otherwise the title is
        // laid out to the end of the back icon. The params are assigned back so that the rule
        // change takes effect.
        val params = companyDetailActivityBinding.textToolbarTitle.layoutParams as RelativeLayout.LayoutParams

        if (isComingFromSplash){
            companyDetailActivityBinding.imgBack.visibility = View.INVISIBLE
            companyDetailActivityBinding.textToolbarTitle.gravity = Gravity.CENTER_HORIZONTAL
        }else{
            params.addRule(RelativeLayout.END_OF, companyDetailActivityBinding.imgBack.id)
        }
        companyDetailActivityBinding.textToolbarTitle.layoutParams = params

        // Colours are applied before the fragment is shown. applyThemeColors is called again later
        // whenever an icon resource is swapped.
        applyThemeColors()
        showFragment(fragment)

        companyDetailActivityBinding.imgBack.setOnClickListener(this)
        companyDetailActivityBinding.imgEdit.setOnClickListener(this)
        companyDetailActivityBinding.imgDelete.setOnClickListener(this)
    }

    /**
     * Tints the title and all three icons black only when the stored theme colour equals
     * AppUtils.lightThemeColor.
     */
    private fun applyThemeColors() {
        if (preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor){
            companyDetailActivityBinding.imgEdit.setColorFilter(ContextCompat.getColor(this, R.color.black))
            companyDetailActivityBinding.textToolbarTitle.setTextColor(ContextCompat.getColor(this, R.color.black))
            companyDetailActivityBinding.imgBack.setColorFilter(ContextCompat.getColor(this, R.color.black))
            companyDetailActivityBinding.imgDelete.setColorFilter(ContextCompat.getColor(this, R.color.black))
        }

        // Runs after the light-theme block. So in system dark mode on Android 10 or later, the
        // delete icon ends up white even under the light theme. Force dark is turned off for that
        // view so the system does not recolour the white tint.
        if (AppUtils.isDarkModeEnabled(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            companyDetailActivityBinding.imgDelete.isForceDarkAllowed = false
            companyDetailActivityBinding.imgDelete.setColorFilter(ContextCompat.getColor(this, R.color.white))
        }
    }

    /**
     * Dispatches by view id, and v!! throws if the platform passes null. Only the three toolbar
     * views registered in init reach this method.
     */
    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.imgBack -> onBackPressed()
            // The same icon means edit or save, depending on which fragment is in frameContainer.
            // From the detail fragment it hides delete, shows the done icon and swaps in a new
            // form. From the form it saves, with different rules for new and stored companies.
            R.id.imgEdit -> {
                if (supportFragmentManager.findFragmentById(R.id.frameContainer) is CompanySettingsFragment2){
                    companyDetailActivityBinding.imgDelete.visibility = View.GONE
                    companyDetailActivityBinding.imgEdit.setImageResource(R.drawable.ic_done_white)
                    applyThemeColors()
                    editFragment = CompanySettingsFragment()
                    showFragment(editFragment)
                }else{
                    // A new company is subject to the plan limit check. When isWithinPlanLimit
                    // returns false, the limit alert is shown instead of saving, and nothing is
                    // written.
                    if (companyPk == ""){
                        if (!AppUtils.isWithinPlanLimit(this, 0, 0, "company")){
                            showDataLimitAlert()
                        }else
                            validateAndSave()
                    } else {
                        // Any role except view-only can save a stored company. A view-only user
                        // only sees a no-access alert. The plan limit is not checked on this path.
                        if (AppConstants.currentUser.company != ActivityConstants.ActivityTypeCodes.viewOnlyRole()) validateAndSave()
                        else appUtils.showAlert(this, preferences.getString("AlertKey", "Alert"), preferences.getString("NoAccessKey", "You have no access."),
                            preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ ->
                                dialog.cancel()
                            }, null, null, false)
                    }
                }
            }
            // Builds the delete menu each time the icon is tapped. The localized title is set
            // first and then read back into a span, so the red colour covers the translated text;
            // for example, a 6-character title gets a span from 0 to 6. getItem(0) relies on the
            // delete item being the first entry of the menu resource.
            R.id.imgDelete -> {
                val popupMenu = PopupMenu(this, companyDetailActivityBinding.imgDelete)
                popupMenu.menuInflater.inflate(R.menu.company_delete, popupMenu.menu)

                popupMenu.menu.findItem(R.id.menu_delete).title = preferences.getString("backupActionSheetDelete","Delete")
                val spanString = SpannableString(popupMenu.menu.getItem(0).title)
                spanString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,R.color.red)), 0, spanString.length, 0)
                popupMenu.menu.getItem(0).title = spanString

                // For a view-only user the menu still opens, but with its delete item hidden. init
                // already hides the delete icon for that role, so this is a second check.
                popupMenu.menu.findItem(R.id.menu_delete).isVisible = AppConstants.currentUser.company != ActivityConstants.ActivityTypeCodes.viewOnlyRole()
                popupMenu.show()
                // The listener is attached after show(). That still works because item clicks only
                // arrive after the user taps.
                popupMenu.setOnMenuItemClickListener(this::handleDeleteMenuItem)
            }
        }
    }

    /**
     * Set from the isComingFromSplash extra in init. While it is true, back presses are ignored.
     */
    private var isComingFromSplash = false
    /**
     * super.onBackPressed is never called, so the system default never runs. From the detail
     * fragment the screen returns RESULT_OK and closes, and from the form it asks whether to save
     * or discard. When the screen was launched from splash, nothing happens.
     */
    override fun onBackPressed() {
        if (!isComingFromSplash){
            if (supportFragmentManager.findFragmentById(R.id.frameContainer) is CompanySettingsFragment2){
                setResult(Activity.RESULT_OK)
                finish()
            }else{
                confirmDiscardChanges()
            }
        }
    }

    /**
     * Calls super first, then lets AppUtils apply its configuration to this activity again after a
     * configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.applyConfiguration(this)
    }

    /**
     * Reacts to PERMISSION_BROADCAST only while the detail fragment is showing. In detail mode it
     * recomputes the edit icon from the current role: view-only hides it, and any other role shows
     * it with the edit drawable. When the screen was not opened in detail mode, it shows the done
     * icon instead. The delete icon is not touched here.
     */
    private val companyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (supportFragmentManager.findFragmentById(R.id.frameContainer) is CompanySettingsFragment2){
                if (isDetail){
                    if (AppConstants.currentUser.company == ActivityConstants.ActivityTypeCodes.viewOnlyRole()) companyDetailActivityBinding.imgEdit.visibility = View.GONE
                    else companyDetailActivityBinding.imgEdit.visibility = View.VISIBLE
                    companyDetailActivityBinding.imgEdit.setImageResource(R.drawable.ic_edit_fill_white)
                }else{
                    companyDetailActivityBinding.imgEdit.visibility = View.VISIBLE
                    companyDetailActivityBinding.imgEdit.setImageResource(R.drawable.ic_done_white)
                }
            }
        }
    }

    /**
     * The theme is applied before super.onCreate so that it is in place before any view is
     * inflated. The binding must be set before init, which reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        AppUtils.applyTheme(this)
        super.onCreate(savedInstanceState)
        companyDetailActivityBinding = CompanyDetailActivityBinding.inflate(layoutInflater)
        setContentView(companyDetailActivityBinding.root)
        init()
    }

    /**
     * Unregisters the receiver that onResume registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(companyReceiver)
    }

    /**
     * Registers the receiver each time the screen resumes. From Android 13 on,
     * RECEIVER_NOT_EXPORTED limits it to broadcasts from this app; earlier versions use the
     * two-argument call.
     */
    override fun onResume() {
        super.onResume()
        val filter = IntentFilter("PERMISSION_BROADCAST")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(companyReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(companyReceiver, filter)
        }
    }

    /**
     * Every fragment gets the current companyPk under the PK key, so a form or detail view shown
     * after a new company is saved receives the generated id. replace removes whatever was in
     * frameContainer. commit is asynchronous, so findFragmentById may still report the old
     * fragment until the transaction has run.
     */
    private fun showFragment(fragmentType: Fragment) {
        val bundle = Bundle()
        bundle.putString("PK", companyPk)

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val myFragment = fragmentType
        myFragment.arguments = bundle

        fragmentTransaction.replace(R.id.frameContainer, myFragment,"companyDetail")
        fragmentTransaction.commit()
    }

    /**
     * Handles the delete item by building a two-colour warning and showing it. It returns true for
     * any item, so the popup treats every click as consumed.
     */
    private fun handleDeleteMenuItem(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_delete) {
            // The stored translation is used when present. The built-in default is three lines
            // joined by newlines.
            var deleteMessage = preferences.getString("DeleteCompanyAlertMsg","Are you sure you want to delete this company? \nNote: All data related to this company will be deleted permanently \nApp will take local backup before delete data.")!!

            // A message that splits into two parts or fewer is treated as incomplete, and the
            // bundled language table is searched for the DeleteCompanyAlertMsg entry. For example,
            // the three-line default gives three parts and skips the search, while a one-line
            // translation gives one part and triggers it.
            if (deleteMessage.split("\n".toRegex()).toTypedArray().size <= 2){
                val languageStrings = AppUtils.loadLanguageStrings(this)
                for (l in 0 until languageStrings.length()) {
                    val jsonObject = languageStrings.getJSONObject(l)
                    if (jsonObject.getString("Key") == "DeleteCompanyAlertMsg") {
                        // The text is taken from the field named by selected_language, which
                        // defaults to en. The loop stops at the first entry whose Key matches.
                        deleteMessage = jsonObject.getString(preferences.getString("selected_language","en"))
                        break
                    }
                }
            }

            val str = deleteMessage.split("\n".toRegex()).toTypedArray()

            // split always returns at least one part, so index 0 exists even for a message without
            // newlines.
            val firstPart = str[0]

            // Outside variant 3 the message is read at parts 0, 2 and 4 after splitting on
            // newlines, or at parts 0, 1 and 2 when it has fewer than five. Variant 3 reads only
            // parts 0 and 1.
            // Part 0 is shown in black and the rest in red or black through inline font tags.
            val step = if (str.size >= 5) 2 else 1
            // Example: A, blank, B, blank, C yields five parts with blanks at 1 and 3, so step 2
            // picks B and C. A, B, C on three lines yields three parts, and step 1 picks the same
            // B and C. getOrElse turns a missing part into an empty string instead of throwing.
            val message = if (appVariant == 3)
                "<font color='#000000'>$firstPart</font><br/><br/><font color='#FF0000'>${str[1]}</font>"
            else
                "<font color='#000000'>$firstPart</font><br/><br/><font color='#FF0000'>${str.getOrElse(step) { "" }}<br/></font> <br/><font color='#000000'>${str.getOrElse(2 * step) { "" }}</font>"

            // Android 7.0 and later take the legacy HTML mode flag, and older versions use the
            // single-argument form. Either way, the font tags become colour spans in the dialog
            // text.
            val s = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                (Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
            } else {
                (Html.fromHtml(message))
            }

            // The Delete button starts a local backup, passing appVariant and this activity, and
            // logs the deletion event. No only closes the dialog. The database removal is done in
            // onDeleteCompany, the DeleteCallback method of this activity.
            appUtils.showSpannedAlert(this, preferences.getString("WarningKey", "Warning"), s , preferences.getString("DeleteKey","Delete"),
                preferences.getString("NoKey","No"),false, true, "no", { _, _ ->
                    appUtils.takeLocalBackup(appVariant, this)
                    AppUtils.logEvent(this, AppConstants2.ActivityTypeCodes.companyDeletedEvent())
                }, { di,_ ->
                    di.cancel()
                }, null, true, true)
        }
        return true
    }

    // Removes the company's data and image, then closes the screen.
    override fun onDeleteCompany() {
        // Uses its own helper just for this deletion and passes false as the second argument of
        // deleteCompany. The logo file is removed before the helper closes. The selected company
        // is then reset and app data refreshed before RESULT_OK is returned.
        val databaseHelper = DatabaseHelper(this)
        databaseHelper.open()
        databaseHelper.deleteCompany(companyPk,false)
        deleteCompanyImage(companyPk)
        databaseHelper.close()
        AppUtils.resetCompanySelection(this)
        AppUtils.refreshAppData(this)
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The logo file is named after the key, so COM-1234 maps to COM-1234.jpg in filesDir.
     * File.delete returns false when the file is absent, and that result is ignored, so a company
     * without a logo raises no error.
     */
    private fun deleteCompanyImage(companyPk: String) {
        val file  = File(filesDir, "${companyPk}.jpg")
        file.delete()
    }

    /**
     * Writes the form to the database in one of two branches, chosen by whether companyPk is
     * empty. Then it stores the signature images and decides where to go next. flag is false for a
     * new company and true for an update, and only updates can trigger the currency prompt.
     * validateAndSave has already run readFormValues and checked the fields.
     */
    private fun saveCompanyData() {
        AppUtils.hideKeyboard(this)

        val databaseHelper2 = DatabaseHelper2(this)
        databaseHelper2.open()
        var flag = false
        // New-company branch. The id is generated before anything is inserted because every
        // default row below carries it.
        if (companyPk == "") {
            AppConstants.isDataChanged = true
            flag = false
            companyPk = "COM-${UUID.randomUUID()}"

            // Inserts every default payment method, then builds paymentStr from the visible ones.
            // filter keeps show_hide 1, groupBy yields the distinct dbKey values in first-seen
            // order, and the keys string with its brackets removed becomes the list. Example:
            // visible keys cash, card, cash give paymentStr cash, card; when none are visible the
            // string is empty.
            val paymentList = AppUtils.getDefaultPaymentMethods(this, companyPk, true)
            for (paymentMethodModel in paymentList) {
                databaseHelper2.insertPaymentMethod(companyPk, paymentMethodModel)
            }
            val list = paymentList.filter { it.show_hide == 1 }
            val groupedData = list.groupBy { it.dbKey }
            val dbKeyMap = groupedData.mapValues { it.key }
            val f = dbKeyMap.keys.toString().replace("[", "")
            val paymentStr = f.replace("]", "")

            // Without a logo bitmap the array holds a single zero byte. With one, it holds the
            // bitmap as converted by AppUtils. The update branch instead passes null when there is
            // no bitmap.
            val logoBitmap: Bitmap? = editFragment.logoBitmap
            var logoByteArray: ByteArray? = byteArrayOf(0)
            if (logoBitmap != null) {
                logoByteArray = AppUtils.convertBitmapToByteArray(this, logoBitmap)
            }
            // The add event is logged before the company row is written. The completed event is
            // logged at the end of this branch.
            AppUtils.logEvent(this, AppConstants2.ActivityTypeCodes.companyAddEvent())

            val currentLocale  = editFragment.countryWiseSettingsModel

            // Country defaults follow the device's default locale country, not the country typed
            // into the form. For example, a device set to en_GB uses the uk entry even for a
            // company with an Indian address. Any country outside these seven yields null, which
            // skips both the default taxes and the title keys.
            val countryItem: CommonCountryModel? = when (Locale.getDefault().country) {
                "IN" -> currentLocale.ind
                "GB" -> currentLocale.uk
                "US" -> currentLocale.usa
                "CA" -> currentLocale.cad
                "AU" -> currentLocale.aus
                "AE" -> currentLocale.uae
                "ZA" -> currentLocale.sa
                else -> null
            }
            // New empty lists, so taxes collected by an earlier save in the same screen are not
            // written again.
            taxItems = ArrayList()
            groupTaxItems = ArrayList()
            if (countryItem != null) {
                // taxes!! throws when the country entry has no tax list, and an empty list skips
                // the whole block. Each element is a JSON object. For IN, each key's value is
                // parsed into a Taxe. For other countries, the whole element is parsed into a Taxe
                // once per key it has.
                if (countryItem.taxes!!.isNotEmpty()){
                    for (element in countryItem.taxes!!) {
                        // The translated name is chosen by selected_language, compared
                        // case-insensitively. Only this English branch expands group taxes and
                        // skips duplicates. A language that is not in the chain below adds no
                        // taxes at all.
                        if (preferences.getString("selected_language", "en").equals("en", true)) {
                            for (key in element.keySet()) {
                                val value = element.get(key)
                                    val taxModel: Taxe = when(Locale.getDefault().country) {
                                        "IN" -> Gson().fromJson(element.get(key), Taxe::class.java)
                                        else -> Gson().fromJson(element, Taxe::class.java)
                                    }
                                    val taxItem = TaxItem()
                                    // A Taxe with group members becomes a group record plus one
                                    // item per member. Each member gets a new TAX- id, its value
                                    // without the percent sign (9% becomes 9) and type P. It is
                                    // added to both groupTaxItems and taxItems, and saveTaxRecord
                                    // then writes the G record from groupTaxItems. Because members
                                    // carry ids, saveTaxItemAt later also stores each one as its
                                    // own tax under that id.
                                    if (!taxModel.group.isNullOrEmpty()) {
                                        taxItem.name = taxModel.name!!.en
                                        taxItem.extra3 = taxModel.key
                                        // Cleared for each group, so a group record holds only its
                                        // own members, while taxItems keeps every member of every
                                        // group.
                                        groupTaxItems.clear()
                                        for (i in taxModel.group!!.indices) {
                                            val groupTaxItem = TaxItem()
                                            groupTaxItem.createdDate = Calendar.getInstance().timeInMillis.toString()
                                            groupTaxItem.name = taxModel.group!![i]!!.name!!.en
                                            groupTaxItem.percentageDec = taxModel.group!![i]!!.value.replace("%", "")
                                            groupTaxItem.id = "TAX-${UUID.randomUUID()}"
                                            groupTaxItem.defaultFlag = false
                                            groupTaxItem.enabled = false
                                            groupTaxItem.index = 0
                                            groupTaxItem.taxLevelCount = 1
                                            groupTaxItem.extra1 = ""
                                            groupTaxItem.type = ""
                                            groupTaxItem.extra3 = taxModel.key
                                            groupTaxItem.option = "1"
                                            groupTaxItem.entity = "1"
                                            groupTaxItem.percentage = "P"
                                            groupTaxItems.add(groupTaxItem)
                                            taxItems.add(groupTaxItem)
                                        }
                                        saveTaxRecord(taxItem.name ?: "",groupTaxItems, taxItem.extra3 ?: "")
                                    }else {
                                        // A plain tax keeps its value as text without the percent
                                        // sign, so 20% becomes 20. saveTaxItemAt parses it into a
                                        // number later.
                                        taxItem.percentage = "P"
                                        taxItem.name = taxModel.name!!.en
                                        taxItem.percentageDec = taxModel.value.replace("%", "")
                                    }
                                    // extra3 is set to the Taxe key for both plain and group
                                    // entries.
                                    taxItem.extra3 = taxModel.key
                                    if (taxModel.group.isNullOrEmpty()) {
                                        // Plain taxes are added only when no item already has the
                                        // same English name and the same stripped value. For
                                        // example, two elements named A at 20% give one item,
                                        // while A at 20% and A at 5% give two. Group members added
                                        // above also count in this check.
                                        val contains = taxItems.any { it.name == taxModel.name!!.en && it.percentageDec == taxModel.value.replace("%", "") }
                                        if (!contains) {
                                            taxItems.add(taxItem)
                                        }
                                    }
                            }
                        } else if (preferences.getString("selected_language", "en").equals("de", true)) {
                            // German branch. This branch and each one after it read only that
                            // language's name, mark the item P and add it. None of them expands
                            // group members or checks for an item already present with the same
                            // name and value.
                            for (key in element.keySet()) {
                                val value = element.get(key)
                                    val taxModel: Taxe = when(Locale.getDefault().country) {
                                        "IN" -> Gson().fromJson(element.get(key), Taxe::class.java)
                                        else -> Gson().fromJson(element, Taxe::class.java)
                                    }
                                    val taxItem = TaxItem()
                                    taxItem.name = taxModel.name!!.de
                                    taxItem.percentage = "P"
                                    taxItem.percentageDec = taxModel.value.replace("%", "")
                                    taxItem.extra3 = taxModel.key
                                    taxItems.add(taxItem)
                            }
                        } else if (preferences.getString("selected_language", "en").equals("fr", true)) {
                            for (key in element.keySet()) {
                                val value = element.get(key)
                                    val taxModel: Taxe = when(Locale.getDefault().country) {
                                        "IN" -> Gson().fromJson(element.get(key), Taxe::class.java)
                                        else -> Gson().fromJson(element, Taxe::class.java)
                                    }
                                    val taxItem = TaxItem()
                                    // French name. If the translation read here is null or empty,
                                    // saveTaxItemAt later skips the item, because it writes
                                    // nothing for an item without a name.
                                    taxItem.name = taxModel.name!!.fr
                                    taxItem.percentage = "P"
                                    taxItem.percentageDec = taxModel.value.replace("%", "")
                                    taxItem.extra3 = taxModel.key
                                    taxItems.add(taxItem)
                            }
                        } else if (preferences.getString("selected_language", "en").equals("es", true)) {
                            for (key in element.keySet()) {
                                val value = element.get(key)
                                    val taxModel: Taxe = when(Locale.getDefault().country) {
                                        "IN" -> Gson().fromJson(element.get(key), Taxe::class.java)
                                        else -> Gson().fromJson(element, Taxe::class.java)
                                    }

                                    val taxItem = TaxItem()
                                    // Spanish name. percentageDec keeps the raw decimal text,
                                    // which saveTaxItemAt interprets with its own configured
                                    // locale.
                                    taxItem.name = taxModel.name!!.es
                                    taxItem.percentage = "P"
                                    taxItem.percentageDec = taxModel.value.replace("%", "")
                                    taxItem.extra3 = taxModel.key
                                    taxItems.add(taxItem)
                            }
                        } else if (preferences.getString("selected_language", "en").equals("it", true)) {
                            for (key in element.keySet()) {
                                val value = element.get(key)
                                    val taxModel: Taxe = when(Locale.getDefault().country) {
                                        "IN" -> Gson().fromJson(element.get(key), Taxe::class.java)
                                        else -> Gson().fromJson(element, Taxe::class.java)
                                    }
                                    val taxItem = TaxItem()
                                    // Italian name, handled exactly like the German branch.
                                    taxItem.name = taxModel.name!!.it
                                    taxItem.percentage = "P"
                                    taxItem.percentageDec = taxModel.value.replace("%", "")
                                    taxItem.extra3 = taxModel.key
                                    taxItems.add(taxItem)
                            }
                        } else if (preferences.getString("selected_language", "en").equals("nl", true)) {
                            for (key in element.keySet()) {
                                val value = element.get(key)
                                    val taxModel: Taxe = when(Locale.getDefault().country) {
                                        "IN" -> Gson().fromJson(element.get(key), Taxe::class.java)
                                        else -> Gson().fromJson(element, Taxe::class.java)
                                    }
                                    val taxItem = TaxItem()
                                    taxItem.name = taxModel.name!!.nl
                                    taxItem.percentage = "P"
                                    taxItem.percentageDec = taxModel.value.replace("%", "")
                                    taxItem.extra3 = taxModel.key
                                    taxItems.add(taxItem)
                            }
                        } else if (preferences.getString("selected_language", "en").equals("ja", true)) {
                            for (key in element.keySet()) {
                                val value = element.get(key)
                                    val taxModel: Taxe =  when(Locale.getDefault().country) {
                                        "IN" -> Gson().fromJson(element.get(key), Taxe::class.java)
                                        else -> Gson().fromJson(element, Taxe::class.java)
                                    }
                                    val taxItem = TaxItem()
                                    // Japanese name. taxModel.name!! throws when an entry has no
                                    // name object, in this branch as in every other.
                                    taxItem.name = taxModel.name!!.ja
                                    taxItem.percentage = "P"
                                    taxItem.percentageDec = taxModel.value.replace("%", "")
                                    taxItem.extra3 = taxModel.key
                                    taxItems.add(taxItem)
                            }
                        } else if (preferences.getString("selected_language", "en").equals("pt", true)) {
                            for (key in element.keySet()) {
                                val value = element.get(key)
                                    val taxModel: Taxe = when(Locale.getDefault().country) {
                                        "IN" -> Gson().fromJson(element.get(key), Taxe::class.java)
                                        else -> Gson().fromJson(element, Taxe::class.java)
                                    }
                                    val taxItem = TaxItem()
                                    taxItem.name = taxModel.name!!.pt
                                    taxItem.percentage = "P"
                                    taxItem.percentageDec = taxModel.value.replace("%", "")
                                    taxItem.extra3 = taxModel.key
                                    taxItems.add(taxItem)
                            }
                        } else if (preferences.getString("selected_language", "en").equals("sv", true)) {
                            for (key in element.keySet()) {
                                val value = element.get(key)
                                    val taxModel: Taxe = when(Locale.getDefault().country) {
                                        "IN" -> Gson().fromJson(element.get(key), Taxe::class.java)
                                        else -> Gson().fromJson(element, Taxe::class.java)
                                    }
                                    val taxItem = TaxItem()
                                    taxItem.name = taxModel.name!!.sv
                                    taxItem.percentage = "P"
                                    taxItem.percentageDec = taxModel.value.replace("%", "")
                                    taxItem.extra3 = taxModel.key
                                    taxItems.add(taxItem)
                            }
                        } else if (preferences.getString("selected_language", "en").equals("hi", true)) {
                            for (key in element.keySet()) {
                                val value = element.get(key)
                                    val taxModel: Taxe = when(Locale.getDefault().country) {
                                        "IN" -> Gson().fromJson(element.get(key), Taxe::class.java)
                                        else -> Gson().fromJson(element, Taxe::class.java)
                                    }
                                    val taxItem = TaxItem()
                                    // Hindi name. For IN, each key of an element yields its own
                                    // Taxe, so an element with three keys adds three items here.
                                    taxItem.name = taxModel.name!!.hi
                                    taxItem.percentage = "P"
                                    taxItem.percentageDec = taxModel.value.replace("%", "")
                                    taxItem.extra3 = taxModel.key
                                    taxItems.add(taxItem)
                            }
                        } else if (preferences.getString("selected_language", "en").equals("gu", true)) {
                            for (key in element.keySet()) {
                                val value = element.get(key)
                                    val taxModel: Taxe = when(Locale.getDefault().country) {
                                        "IN" -> Gson().fromJson(element.get(key), Taxe::class.java)
                                        else -> Gson().fromJson(element, Taxe::class.java)
                                    }
                                    val taxItem = TaxItem()
                                    taxItem.name = taxModel.name!!.gu
                                    taxItem.percentage = "P"
                                    taxItem.percentageDec = taxModel.value.replace("%", "")
                                    taxItem.extra3 = taxModel.key
                                    taxItems.add(taxItem)
                            }
                        }
                    }
                    // Writes the collected taxes in list order, and each call opens its own
                    // database helper. For example, a group with two members followed by one plain
                    // tax gives three calls. The first two store the members under their own ids,
                    // and the third stores the plain tax under a new id when it has no id.
                    if (taxItems.size > 0) {
                        for (j in taxItems.indices) {
                            saveTaxItemAt(j)
                        }
                    }
                }
            }

            if (countryItem != null) {
                // Each section's title keys are written in every supported language by
                // saveTitleKeys. The !! on a section throws when the country entry lacks it, and
                // only check_or_cheque accepts a null key list. For example, seven sections with
                // two keys each give 14 calls and 154 rows.
                if (countryItem.financial_year!!.title_key.isNotEmpty()) {
                    for (key in countryItem.financial_year!!.title_key) {
                        saveTitleKeys(databaseHelper2, key)
                    }
                }
                if (countryItem.estimate!!.title_key.isNotEmpty()) {
                    for (key in countryItem.estimate!!.title_key) {
                        saveTitleKeys(databaseHelper2, key)
                    }
                }
                if (countryItem.paper_size!!.title_key.isNotEmpty()) {
                    for (key in countryItem.paper_size!!.title_key) {
                        saveTitleKeys(databaseHelper2, key)
                    }
                }
                if (countryItem.tax_id!!.title_key.isNotEmpty()) {
                    for (key in countryItem.tax_id!!.title_key) {
                        saveTitleKeys(databaseHelper2, key)
                    }
                }
                if (!countryItem.check_or_cheque!!.title_key.isNullOrEmpty()) {
                    for (key in countryItem.check_or_cheque!!.title_key) {
                        saveTitleKeys(databaseHelper2, key)
                    }
                }
                if (countryItem.state!!.title_key.isNotEmpty()) {
                    for (key in countryItem.state!!.title_key) {
                        saveTitleKeys(databaseHelper2, key)
                    }
                }
                if (countryItem.zip_code!!.title_key.isNotEmpty()) {
                    for (key in countryItem.zip_code!!.title_key) {
                        saveTitleKeys(databaseHelper2, key)
                    }
                }
            }

            val currentDate: Long = Calendar.getInstance().timeInMillis
            // Creates the company row. The month index from the form is stored one higher, so
            // index 0 is stored as 1. The settings JSON carries paymentStr, and the document
            // defaults come from the builders below. The owner is the stored current_user_id,
            // which defaults to 0.
            databaseHelper2.insertCompany(
                companyPk,
                1,
                1,
                editFragment.vatno,
                0,
                editFragment.startMonthIndex + 1,
                editFragment.dueDateIndex,
                "",
                editFragment.ba_city,
                editFragment.ba_country,
                buildEmailSettingsJson(paymentStr),
                "DefaultTemplate",
                editFragment.email,
                buildEstimateDefaults(),
                buildInvoiceDefaults(),
                buildCreditDefaults(),
                editFragment.name,
                "",
                editFragment.phone,
                buildPurchaseOrderDefaults(),
                editFragment.ba_state,
                editFragment.ba_street1,
                editFragment.ba_street2,
                editFragment.ba_zip,
                logoByteArray!!,
                preferences.getString("current_user_id", "0"),
                0,
                currentDate,
                false,
                editFragment.company_url,
                buildSettingsDefaults(),
                "",
                "",
                "2",
                0,
                0,
                editFragment.languageCompany
            )

            // A separate helper records an add activity for the company module. It uses the
            // company key for both key arguments and the company name as the entity.
            val databaseHelper = DatabaseHelper(this)
            databaseHelper.open()

            val activityId = "ACT-${UUID.randomUUID()}"
            val listenerTypeModule = ActivityConstants.ActivityTypeCodes.companyModule()
            val activityType = ActivityConstants.ActivityTypeCodes.addAction()
            val entityId = editFragment.name


            databaseHelper.insertActivity(activityId, companyPk, companyPk, listenerTypeModule, activityType, entityId, "", "", "","",0,0,Calendar.getInstance().timeInMillis,0,false,0)


            databaseHelper.close()

            // Every PDF setting in the loops below is inserted once per module code in this list,
            // so each setting gets 14 rows.
            val appModule = intArrayOf(0, 1, 14, 13, 2, 3, 4, 7, 8, 9, 12, 16, 17, 18)
            val displayNamePDFCompanyId = companyPk

            // Default values per setting: ContactFirstLastName 0, total_in_words 1, taxable_amount
            // 1, Include_Outstanding 0, line_image 0, inline_discount_summary 0 and
            // Description_FullWidth 1. Each row passes the stored user id, which defaults to an
            // empty string here, and the device id.
            for (module in appModule) {
                databaseHelper2.insertPdfSetting("ContactFirstLastName",0, module, 1, displayNamePDFCompanyId, "",preferences.getString("current_user_id",""), AppConstants.deviceId, false,0,0)
            }
            for (module in appModule) {
                databaseHelper2.insertPdfSetting("total_in_words",1, module, 1, displayNamePDFCompanyId,"",preferences.getString("current_user_id",""), AppConstants.deviceId, false,0,0)
            }
            for (module in appModule) {
                databaseHelper2.insertPdfSetting("taxable_amount",1, module, 1, displayNamePDFCompanyId,"",preferences.getString("current_user_id",""), AppConstants.deviceId, false,0,0)
            }
            for (module in appModule) {
                databaseHelper2.insertPdfSetting("Include_Outstanding",0, module, 1, displayNamePDFCompanyId,"",preferences.getString("current_user_id",""), AppConstants.deviceId, false, 0,0)
            }
            for (module in appModule) {
                // show_hsn and show_sac are 1 only when the form country, lower-cased, is india or
                // ind. For example, INDIA gives 1 and Indonesia gives 0.
                val isEnabled = if (editFragment.ba_country.lowercase(Locale.ROOT) == "india" || editFragment.ba_country.lowercase(Locale.ROOT) == "ind"){1} else {0}
                databaseHelper2.insertPdfSetting("show_hsn",isEnabled, module, 1, displayNamePDFCompanyId,"",preferences.getString("current_user_id",""), AppConstants.deviceId, false,0,0)
            }
            for (module in appModule) {
                val isEnabled = if (editFragment.ba_country.lowercase(Locale.ROOT) == "india" || editFragment.ba_country.lowercase(Locale.ROOT) == "ind"){1} else {0}
                databaseHelper2.insertPdfSetting("show_sac",isEnabled, module, 1, displayNamePDFCompanyId,"",preferences.getString("current_user_id",""), AppConstants.deviceId, false,0,0)
            }
            for (module in appModule){
                databaseHelper2.insertPdfSetting("line_image",0, module, 1, displayNamePDFCompanyId,"",preferences.getString("current_user_id",""), AppConstants.deviceId, false,0,0)
            }
            // Two single rows outside the module list: line_image for module 5 with 2 as the next
            // argument, and hide_payment_number for module 8 with 1.
            databaseHelper2.insertPdfSetting("line_image",0, 5, 2, displayNamePDFCompanyId,"",preferences.getString("current_user_id",""), AppConstants.deviceId, false,0,0)
            databaseHelper2.insertPdfSetting("hide_payment_number",0, 8, 1, displayNamePDFCompanyId,"",preferences.getString("current_user_id",""), AppConstants.deviceId, false,0,0)
            for (module in appModule) {
                databaseHelper2.insertPdfSetting("inline_discount_summary",0, module, 2, displayNamePDFCompanyId,"",preferences.getString("current_user_id",""), AppConstants.deviceId, false,0,0)
            }
            for (module in appModule) {
                databaseHelper2.insertPdfSetting("Description_FullWidth",1, module, 1, displayNamePDFCompanyId,"",preferences.getString("current_user_id",""), AppConstants.deviceId, false, 0,0)
            }

            // This check compares the raw text case-sensitively, unlike the loops above. For
            // example, india turns on show_hsn and show_sac in the loops but still reaches this
            // block, which adds rows for modules 5 and 15 with value 0. Only the exact text India
            // skips it.
            if (editFragment.ba_country != "India") {
                databaseHelper2.insertPdfSetting("show_hsn",0, 5, 2, displayNamePDFCompanyId,"",preferences.getString("current_user_id",""), AppConstants.deviceId, false,0,0)
                databaseHelper2.insertPdfSetting("show_sac",0, 15, 2, displayNamePDFCompanyId,"",preferences.getString("current_user_id",""), AppConstants.deviceId, false,0,0)
            }

            // The app type is 2 when the running package name equals the one written here, and 1
            // otherwise. The update branch stores the same value.
            databaseHelper2.saveCompanyAppType(companyPk , if(packageName == "com.evdedor.posandroid") "2" else "1",false,0,0)

            // Inserts the bundled default categories with titles in the selected language and
            // skips empty titles. A JSONException, such as one from an entry with no text for that
            // language, is caught outside the loop, so it ends the loop, and categories inserted
            // before it remain.
            try {
                val jsonArray = AppUtils.loadDefaultCategories(this)
                for (i in 0 until jsonArray.length()) {
                    val `object` = jsonArray.getJSONObject(i)
                    val categoryPk = "CAT-${UUID.randomUUID()}"
                    val title = `object`.getString(preferences.getString("selected_language","en")!!)
                    if (title != null && title.isNotEmpty()) {
                        databaseHelper2.insertCategory(
                            categoryPk,
                            1,
                            1,
                            `object`.getInt("main_id"),
                            `object`.getInt("parent_id"),
                            companyPk,
                            title,
                            "",
                            "",
                            0,
                            preferences.getString("current_user_id","0"),
                            false,
                            0,
                            0
                        )
                    }
                }
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }

            // Makes the new company the selected one by storing its name and key.
            val editor = preferences.edit()
            editor.putString("COMPANY", editFragment.name)
            editor.putString(AppConstants.selectedCompanyKey, companyPk)
            editor.apply()

            AppUtils.logEvent(this, AppConstants2.ActivityTypeCodes.companyAddedEvent())
            // Starts a LanguageSyncTask for this context with an empty callback.
            LanguageSyncTask(this, { }, false).execute()

        }
        else{
            // Update branch. flag is set so that the currency check runs after the signatures are
            // saved. The form values are read again, and a blank language code or country defaults
            // to en or US.
            flag = true

            editFragment.readFormValues()
            var languageCountry = editFragment.languageCountry
            var languageCode = editFragment.languageCode
            if (languageCountry == "") {
                languageCountry = "US"
            }
            if (languageCode == "") {
                languageCode = "en"
            }
            val bitmap: Bitmap? = editFragment.logoBitmap
            var b: ByteArray? = null
            // Unlike the new-company branch, no logo bitmap means null is passed to updateCompany.
            if (bitmap != null) {
                b = AppUtils.convertBitmapToByteArray(this, bitmap)
            }
            var emailsetting = ""
            // When a settings JSON is already stored, only the keys below are overwritten, and
            // every other key, such as the email templates, is kept. Otherwise a complete default
            // JSON is built with an empty payment list. dueDateIndex 0 stores payment_terms 0, and
            // any other index stores netDays, for example 30.
            if (editFragment.localCurrency != "") {
                val jsonObjectlocal = JSONObject(editFragment.localCurrency)
                if (editFragment.dueDateIndex == 0) {
                    jsonObjectlocal.put("payment_terms", "0")
                } else {
                    jsonObjectlocal.put("payment_terms", editFragment.netDays.toString())
                }
                jsonObjectlocal.put("currency_locale", editFragment.currencyIdentifier)
                jsonObjectlocal.put("Buisness_number", editFragment.regNo)
                // Example: language code fr with an empty country gives fr_US.
                jsonObjectlocal.put("lang_locale2", "${languageCode}_${languageCountry}")
                jsonObjectlocal.put("DecimalPoints", editFragment.decimalPlaces)
                jsonObjectlocal.put("Mobile_number", editFragment.mobile)
                jsonObjectlocal.put("FaxNo", editFragment.fax)

                emailsetting = jsonObjectlocal.toString()
            } else {
                emailsetting = buildEmailSettingsJson("")
            }

            // The month index is again stored one higher, and the device id is passed along with
            // the form fields.
            databaseHelper2.updateCompany(companyPk, editFragment.vatno, editFragment.startMonthIndex + 1, editFragment.dueDateIndex, editFragment.ba_city,
                editFragment.ba_country, emailsetting, editFragment.email, editFragment.name, editFragment.phone,
                editFragment.ba_state, editFragment.ba_street1, editFragment.ba_street2, editFragment.ba_zip, b, false, AppConstants.deviceId,editFragment.company_url)

            // Records an edit activity with the company name as the entity, matching the add
            // record of the new-company branch.
            val databaseHelper = DatabaseHelper(this)
            databaseHelper.open()

            val activityId = "ACT-${UUID.randomUUID()}"
            val listenerTypeModule = ActivityConstants.ActivityTypeCodes.companyModule()
            val activityType = ActivityConstants.ActivityTypeCodes.editAction()
            val entityId = editFragment.name


            databaseHelper.insertActivity(activityId, companyPk, companyPk, listenerTypeModule, activityType, entityId, "", "", "","",0,0,Calendar.getInstance().timeInMillis,0,false,0)


            databaseHelper.close()

            databaseHelper2.saveCompanyAppType(companyPk, if(packageName == "com.evdedor.posandroid") "2" else "1",false,0,0)
        }

        // Save signature images
        val signatureRecord1 = databaseHelper2.GetPKforSignImage(companyPk, "1")
        // Runs after both branches. Each lookup returns the key of the signature record for slot 1
        // or slot 2. An empty result is treated as no record for that slot.
        val signatureRecord2 = databaseHelper2.GetPKforSignImage(companyPk, "2")

        // The form holds signatures as Base64 text, and an empty string leaves the image null.
        // Base64.decode throws IllegalArgumentException on malformed input.
        var signatureImageByteArray1: ByteArray? = null
        if (editFragment.sign_base64_1 != "") {
            signatureImageByteArray1 = Base64.decode(editFragment.sign_base64_1, Base64.DEFAULT)
        }
        val signatureInfoJson1 = JSONObject()
        signatureInfoJson1.put("signTitle", editFragment.sign_title_1)
        signatureInfoJson1.put("signName", editFragment.sign_name_1)
        signatureInfoJson1.put("signDate", "0")
        // isoFlag is passed to the slot 1 update. The insert below passes the same value as a
        // literal.
        val isoFlag = "1"

        // For slot 1, an existing record is updated even when the image is null, with the current
        // time as a string. A missing record is created only when image data exists, under a new
        // IMGINFO- id and the stored user id.
        if (signatureRecord1 != "") {
            databaseHelper2.updateSignImage(
                signatureRecord1,
                1,
                1,
                companyPk,
                "",
                "",
                "",
                "",
                "",
                Calendar.getInstance().timeInMillis.toString(),
                signatureInfoJson1.toString(),
                isoFlag,
                signatureImageByteArray1,
                "",
                "",
                false,
                0,
                0,
                0
            )
        } else {
            if (signatureImageByteArray1 != null) {
                databaseHelper2.insertSignImage(
                    "IMGINFO-${UUID.randomUUID()}",
                    1,
                    1,
                    companyPk,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    signatureInfoJson1.toString(),
                    "1",
                    signatureImageByteArray1,
                    preferences.getString("current_user_id", "0"),
                    0,
                    "",
                    "",
                    false,
                    0,
                    0
                )
            }
        }
        // Slot 2 is only updated when a record already exists. This method never creates one.
        if (signatureRecord2 != "") {
            var signatureImageByteArray2: ByteArray? = null
            if (editFragment.sign_base64_2 != "") {
                signatureImageByteArray2 = Base64.decode(editFragment.sign_base64_2, Base64.DEFAULT)
            }
            val signatureInfoJson2 = JSONObject()
            signatureInfoJson2.put("signTitle", editFragment.sign_title_2)
            signatureInfoJson2.put("signName", editFragment.sign_name_2)
            signatureInfoJson2.put("signDate", "0")

            databaseHelper2.updateSignImage(
                signatureRecord2,
                1,
                1,
                companyPk,
                "",
                "",
                "",
                "",
                "",
                "",
                signatureInfoJson2.toString(),
                "2",
                signatureImageByteArray2,
                "",
                "",
                false,
                0,
                0,
                0
            )
        }
        // The shared helper is closed before any dialog or navigation, and the later steps open
        // their own helpers.
        databaseHelper2.close()

        // Check if currency changed and prompt user for update (only for existing companies)
        if (flag) {
            // selectedCurrency is compared with the currency now chosen in the form. When they
            // differ, isDataChanged is set and the user decides how existing data is converted.
            // Otherwise the screen moves on with a data refresh.
            if (editFragment.selectedCurrency != editFragment.currencyIdentifier) {
                AppConstants.isDataChanged = true
                showUpdateCurrencyDialog()
            } else {
                navigateAfterSave(true)
            }
        } else {
            // New company creation
            preferences.edit().remove("printerSizeSelection").apply()
            // Both printer size preferences are removed before navigation, so the next screen
            // reads neither of them for the new company.
            preferences.edit().remove("printerSize").apply()
            navigateAfterSave(true)
        }
    }

    /**
     * Shows a dialog prompting the user to update existing data to match the newly selected currency.
     */
    private fun showUpdateCurrencyDialog() {
        // Offers three choices. The first button passes true to deleteCompanyRecords and the
        // second passes false. No Change skips the conversion and calls navigateAfterSave(false),
        // which does not refresh app data. The old code is the first element
        // splitCurrencyIdentifier returns for the previous currency, and the new one is the form's
        // currency symbol.
        val message = preferences.getString(
            "UpdateCurrencyKey",
            "Do you want to update selected currency to all existing data (e.g. Contacts, Invoices, Estimates, Purchase Orders, Expense)?"
        )

        val oldCurrencyCode = AppUtils.splitCurrencyIdentifier(editFragment.selectedCurrency)[0]
        val newCurrencyCode = editFragment.currencySymbol

        appUtils.showAlert(
            this,
            preferences.getString("WarningKey", "Warning"),
            message,
            "Any to $newCurrencyCode",
            "$oldCurrencyCode to $newCurrencyCode",
            true,
            true,
            preferences.getString("NoChangeKey", "No Change"),
            { dialog, _ ->
                dialog.cancel()
                deleteCompanyRecords(true)
            },
            { dialog, _ ->
                dialog.cancel()
                deleteCompanyRecords(false)
            },
            { dialog, _ ->
                dialog.cancel()
                navigateAfterSave(false)
            },
            false
        )
    }

    /**
     * Applies the newly selected currency to the company's existing data and to the people linked to it,
     * then continues with its vendors.
     *
     * @param condition True for the "Any to" choice, false for converting from the previous currency
     */
    private fun deleteCompanyRecords(condition: Boolean) {
        // Runs in this order: the company currency, then expenses when both identifiers are
        // non-empty, then the contacts, invoices, estimates and purchase orders of each linked
        // person, and last the vendors through deleteVendorRecords. Every update gets the new
        // identifier, the previous one and the choice flag.
        val databaseHelperDelete = DatabaseHelper(this)
        databaseHelperDelete.open()

        databaseHelperDelete.updateCompanyCurrency(companyPk, editFragment.currencyIdentifier, editFragment.selectedCurrency, condition)

        // Only when both the new and the previous currency are known
        val currentId = editFragment.currencyIdentifier
        val oldId = editFragment.selectedCurrency
        if (!currentId.isNullOrEmpty() && !oldId.isNullOrEmpty()) {
            databaseHelperDelete.updateExpenseCurrency(companyPk, currentId, oldId, condition)
        }

        // Update the records of everyone linked to this company
        val vendorList = databaseHelperDelete.getPeopleIdByCompanyID(companyPk)
        if (vendorList.isNotEmpty()) {
            // Each id from getPeopleIdByCompanyID receives four updates with the same arguments.
            // An empty list performs none.
            for (i in vendorList.indices) {
                val vendorPk = vendorList[i]
                databaseHelperDelete.updateContactCurrency(vendorPk, editFragment.currencyIdentifier, editFragment.selectedCurrency, condition)
                databaseHelperDelete.updateInvoiceCurrency(vendorPk, editFragment.currencyIdentifier, editFragment.selectedCurrency, condition)
                databaseHelperDelete.updateEstimateCurrency(vendorPk, editFragment.currencyIdentifier, editFragment.selectedCurrency, condition)
                databaseHelperDelete.updatePurchaseOrderCurrency(vendorPk, editFragment.currencyIdentifier, editFragment.selectedCurrency, condition)
            }
        }

        databaseHelperDelete.close()
        // isDataChanged is set after this helper is closed, just before the vendor step.
        AppConstants.isDataChanged = true
        deleteVendorRecords(companyPk, condition)
    }

    /**
     * Applies the newly selected currency to the vendors of the company, then navigates.
     *
     * @param vendorPk The company whose vendors are updated
     * @param condition True for the "Any to" choice, false for converting from the previous currency
     */
    private fun deleteVendorRecords(vendorPk: String, condition: Boolean) {
        // The parameter is named vendorPk, but the caller passes the company key, so getVendor
        // looks up entries for this company. Each returned id has its contact currency updated,
        // and then navigation continues with a data refresh.
        val databaseHelperVendor = DatabaseHelper(this)
        databaseHelperVendor.open()

        val contactCompanyList = databaseHelperVendor.getVendor(vendorPk)
        if (contactCompanyList.isNotEmpty()) {
            for (i in contactCompanyList.indices) {
                val entityPk = contactCompanyList[i]
                databaseHelperVendor.updateContactCurrency(entityPk, editFragment.currencyIdentifier, editFragment.selectedCurrency, condition)
            }
        }

        databaseHelperVendor.close()
        navigateAfterSave(true)
    }

    /**
     * When isNewOrEdited is true, app data is refreshed first. In detail mode a new detail
     * fragment replaces the form. Otherwise a real save opens the PDF settings screen and finishes
     * this one once that screen returns, while a discard or No Change finishes at once with
     * RESULT_OK.
     */
    private fun navigateAfterSave(isNewOrEdited: Boolean) {
        if (isNewOrEdited){
            AppUtils.refreshAppData(this)
        }
        AppUtils.hideKeyboard(this)
        if (isDetail){
            detailFragment = CompanySettingsFragment2()
            showFragment(detailFragment)
        }else {
            if (isNewOrEdited) {
                // The intent is built from AppUtils.appContext. FLAG_ACTIVITY_REORDER_TO_FRONT
                // brings an existing instance of that activity forward instead of starting another
                // one.
                val intent = Intent(AppUtils.appContext, PDFSettingActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtra("callFrom", 2)
                intent.putExtra("isComingFrom", "Splash")
                // Uses request code 100. The callback ignores the returned result, so any outcome
                // closes this screen with RESULT_OK.
                ActivityResultHelper(this).launch(100, intent) { _, _ ->
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            } else {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Save runs the plan limit check again, even for a stored company, unlike the edit icon path,
     * and then validates and saves. Discard restores the detail-mode icons, with delete for the
     * owner only. It then calls navigateAfterSave(false), which shows the detail fragment again or
     * closes the screen without refreshing data.
     */
    private fun confirmDiscardChanges() {
        AppUtils.hideKeyboard(this)

        appUtils.showAlert(this, "no", preferences.getString("ChangesNotSavedKey","Your changes have not been saved"), preferences.getString("SaveKey","Save"),
            preferences.getString("DiscardKey","Discard"), false, true, "no", { dialog,_ ->
                dialog.cancel()
                if (!AppUtils.isWithinPlanLimit(this,0,0,"company")){
                    showDataLimitAlert()
                }else
                validateAndSave()
            }, {dialog, _ ->
                dialog.cancel()
                if (AppConstants.currentUser.ownerID != AppConstants.currentUser.userID) companyDetailActivityBinding.imgDelete.visibility = View.GONE else companyDetailActivityBinding.imgDelete.visibility = View.VISIBLE
                companyDetailActivityBinding.imgEdit.setImageResource(R.drawable.ic_edit_fill_white)
                applyThemeColors()
                navigateAfterSave(false)
            }, null, false)
    }

    /**
     * Reads the form and checks its fields in a fixed order, shows one alert for the first
     * failure, and saves only when all checks pass. A name and a country are required, and a
     * currency must be chosen. An email, if given, must be valid, and a website, if given, must
     * match Patterns.WEB_URL. For example, an empty name together with a bad email produces only
     * the name alert.
     */
    private fun validateAndSave() {
        editFragment.readFormValues()
        if (editFragment.name == ""){
            appUtils.showAlert(this, preferences.getString("AlertKey", "Alert"), preferences.getString("CompanyNameRequiredKey", "Business Name Required"),
                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", {dialog , _ ->
                    dialog.cancel()
                }, null, null, false)
        }
        else if (editFragment.email != "" && !AppUtils.isValidEmail(editFragment.email)){
            appUtils.showAlert(this, preferences.getString("AlertKey", "Alert"),preferences.getString("InvalildEmailKey", "Email is in invalid format"),
                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", {dialog , _->
                    dialog.cancel()
                }, null, null, false)
        }
        else if (editFragment.ba_country == "" || editFragment.ba_country.length == 0){
            appUtils.showAlert(this, preferences.getString("AlertKey", "Alert"), preferences.getString("CountryNameRequiredKey", "Please enter the country name"),
                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", {dialog , _->
                    dialog.cancel()
                }, null, null, false)
        }
        else if (editFragment.currencyIdentifier == ""){
            // This message is a fixed English string, unlike the other alerts, which read
            // localized text from preferences.
            appUtils.showAlert(this, preferences.getString("AlertKey", "Alert"), "Please select your currency from the currency list",
                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", {dialog , _->
                    dialog.cancel()
                }, null, null, false)
        }
        else if (editFragment.company_url != "" && !Patterns.WEB_URL.matcher(editFragment.company_url).matches()){
            appUtils.showAlert(this, preferences.getString("AlertKey", "Alert"), preferences.getString("InvalidURLKey", "Please enter valid URL in website."),
                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", {dialog , _ ->
                    dialog.cancel()
                }, null, null, false)
        }
        else
        {
            // Before saving, the toolbar returns to its detail-mode look: delete for the owner
            // only, the edit drawable, and colours applied again.
            if (AppConstants.currentUser.ownerID != AppConstants.currentUser.userID) companyDetailActivityBinding.imgDelete.visibility = View.GONE else companyDetailActivityBinding.imgDelete.visibility = View.VISIBLE
            companyDetailActivityBinding.imgEdit.setImageResource(R.drawable.ic_edit_fill_white)
            applyThemeColors()
            saveCompanyData()
        }
    }

    /**
     * Builds the full settings JSON for a new company. It holds general values from the form,
     * print layout defaults, email subject and body templates, file name templates, and empty cc
     * and bcc entries per module. Any exception is logged and an empty string is returned, and
     * that string is what insertCompany then receives.
     */
    fun buildEmailSettingsJson(paymentStr: String): String {
        var resultJson = ""
        try {
            // Same language defaults as the update branch: a blank code becomes en and a blank
            // country becomes US.
            var languageCountry = editFragment.languageCountry
            var languageCode = editFragment.languageCode
            if (languageCountry == "") {
                languageCountry = "US"
            }
            if (languageCode == "") {
                languageCode = "en"
            }

            val jsonObjectlocal = JSONObject()

            // The keys from payment_terms to FaxNo are the ones the update branch of
            // saveCompanyData rewrites in a stored JSON, so both places must spell them the same
            // way. For example, any non-zero index with netDays 15 stores 15.
            if (editFragment.dueDateIndex == 0) {
                jsonObjectlocal.put("payment_terms", "0")
            } else {
                jsonObjectlocal.put("payment_terms", editFragment.netDays.toString())
            }
            jsonObjectlocal.put("currency_locale", editFragment.currencyIdentifier)
            jsonObjectlocal.put("Buisness_number", editFragment.regNo)
            jsonObjectlocal.put("lang_locale2", "${languageCode}_${languageCountry}")
            jsonObjectlocal.put("DecimalPoints", editFragment.decimalPlaces)
            jsonObjectlocal.put("Mobile_number", editFragment.mobile)
            jsonObjectlocal.put("FaxNo", editFragment.fax)
            // Only this builder writes payment_str. The update path leaves a stored value as it
            // is, and when no JSON is stored it rebuilds this JSON with an empty payment list.
            jsonObjectlocal.put("payment_str", paymentStr)
            // Print layout defaults: scaling values of 2, an empty tax dictionary for Product and
            // Task, the form's paper size, full page and outer border on, and Arial fonts.
            val jsonObjectscaling = JSONObject()
            jsonObjectscaling.put("Scalling", "2")
            jsonObjectscaling.put("Horizontal", "2")
            jsonObjectscaling.put("Vertical", "2")
            val jsonObjecttax = JSONObject()
            jsonObjecttax.put("Product", "")
            jsonObjecttax.put("Task", "")
            jsonObjectlocal.put("Saclling_Dic", jsonObjectscaling)
            jsonObjectlocal.put("TaxDic", jsonObjecttax)
            jsonObjectlocal.put("Paper_Size", editFragment.defaultPaperSize)
            jsonObjectlocal.put("FullPDFPage", "1")
            jsonObjectlocal.put("outer_border", "1")
            jsonObjectlocal.put("email_font_Size", "12")
            jsonObjectlocal.put("email_Font_Name", "Arial")
            jsonObjectlocal.put("Font_Name", "Arial")
            jsonObjectlocal.put("Font_Size", "Medium")
            val jsonObjectSubjectFormate = JSONObject()

            // Subject templates keyed by module. The angle-bracket tokens are stored as literal
            // text inside the JSON strings.
            jsonObjectSubjectFormate.put(
                "CreditEmailFormate",
                "Credit Note #: <credit note#> From: <company>"
            )
            jsonObjectSubjectFormate.put(
                "dn_subject",
                "Debit Note #: <debitnote#> From: <company>"
            )
            jsonObjectSubjectFormate.put(
                "PurchaseEmailFormate",
                "P.O #:<p.o#> From: <company>"
            )
            // The estimate wording depends on the form's language country: GB gives Quote, and any
            // other value gives Estimate. The same switch applies to the body template below.
            jsonObjectSubjectFormate.put(
                "EstimateEmailFormate",
                if (languageCountry == "GB") {
                    "Quote #: <estimate#> From: <company>"
                } else {
                    "Estimate #: <estimate#> From: <company>"
                }
            )
            jsonObjectSubjectFormate.put(
                "deliverychallan_subject",
                "Delivery Challan #: <deliverychallan#> From: <company>"
            )
            jsonObjectSubjectFormate.put(
                "ProformaEmailFormate",
                "Proforma Invoice #: <proforma_invoice#> From: <company>"
            )

            jsonObjectSubjectFormate.put(
                "StatementEmailFormate",
                "Statement <customer> from <from> to <to>"
            )
            jsonObjectSubjectFormate.put("PaymentReceiptEmailFormate", "Payment Receipt")

            // With appVariant 2, the invoice subject and body use Order wording and an order token
            // instead of Invoice.
            if (appVariant != 2) {
                jsonObjectSubjectFormate.put(
                    "InvoiceEmailFormate",
                    "Invoice #: <invoice#> From: <company>"
                )
            } else {
                jsonObjectSubjectFormate.put(
                    "InvoiceEmailFormate",
                    "Order #: <order#> From: <company>"
                )
            }

            jsonObjectSubjectFormate.put(
                "bill_subject",
                "Bill #: <bill#> from <company>"
            )
            jsonObjectSubjectFormate.put(
                "payment_made_subject", "Payment Receipt"
            )

            jsonObjectSubjectFormate.put(
                "SalesEmailFormate", "Sales Receipt #: <sales_receipt#> From: <company>"
            )
            jsonObjectSubjectFormate.put(
                "PaymentReminderEmailFormate",
                "Payment due for Invoice # <invoice#> from <company>"
            )
            jsonObjectSubjectFormate.put(
                "SignatureEmailFormate",
                "Signature Request for module #: <module#> from <company>"
            )
            jsonObjectlocal.put("Email_SubjectFrmt_Dic", jsonObjectSubjectFormate)
            val jsonObjectFormate = JSONObject()
            // Body templates use the same keys as their subjects. Lines inside each template are
            // separated by newline characters, with a blank line between sections.
            jsonObjectFormate.put(
                "CreditEmailFormate",
                "Dear <customer> \n\n" +
                        "<notes> \n\n" +
                        "Credit Note #: <credit note#> \n" +
                        "Credit Note Total Amount: <total> \n\n" +
                        "<terms>\n<pdf_file>\n<attachment>"
            )
            jsonObjectFormate.put(
                "dn_body",
                "Dear <vendor> \n\n" +
                        "<notes> \n\n" +
                        "Debit Note #: <debitnote#> \n" +
                        "Debit Note Total Amount: <total> \n\n" +
                        "<terms>\n<pdf_file>\n<attachment>"
            )
            jsonObjectFormate.put(
                "PurchaseEmailFormate",
                "Dear <vendor> \n\n" +
                        "<notes> \n\n" +
                        "P.O. #: <p.o#> \n" +
                        "Purchase Order Amount: <total> \n\n" +
                        "<terms>\n<pdf_file>\n<attachment>"
            )
            jsonObjectFormate.put(
                "EstimateEmailFormate",
                if (languageCountry == "GB") {
                    "Dear <customer> \n\n" +
                            "<notes> \n\n" +
                            "Quote #: <estimate#> \n" +
                            "Quote Total Amount: <total> \n\n" +
                            "<terms>\n<pdf_file>\n<attachment>"
                } else {
                    "Dear <customer> \n\n" +
                            "<notes> \n\n" +
                            "Estimate #: <estimate#> \n" +
                            "Estimate Total Amount: <total> \n\n" +
                            "<terms>\n<pdf_file>\n<attachment>"
                }
            )
            jsonObjectFormate.put(
                "deliverychallan_body",
                "Dear <customer>\n\n" +
                        "<notes>\n\n" +
                        "Delivery Challan #<deliverychallan#>\n" +
                        "Delivery Challan Total Amount: <total>\n\n" +
                        "<terms>\n<pdf_file>\n<attachment>"
            )
            jsonObjectFormate.put(
                "ProformaEmailFormate",
                "Dear <customer> \n\n" +
                        "<notes> \n\n" +
                        "Proforma Invoice #: <proforma_invoice#> \n" +
                        "Proforma Invoice Total Amount: <total> \n\n" +
                        "<terms>\n<pdf_file>\n<attachment>"
            )
            jsonObjectFormate.put(
                "StatementEmailFormate",
                "Dear <customer> \n\n" +
                        "<notes> \n\n" +
                        "Statement Total Amount: <total> \n" +
                        "Statement Total Paid Amount: <paid> \n\n" +
                        "<pdf_file>"
            )
            jsonObjectFormate.put(
                "PaymentReceiptEmailFormate",
                "Dear <customer> \n\n" +
                        "Payment#: <payment#> \n\n" +
                        "<notes> \n\n" +
                        "Payment Total Amount: <total>"
            )

            if (appVariant != 2) {
                jsonObjectFormate.put(
                    "InvoiceEmailFormate",
                    "Dear <customer> \n\n" +
                            "<notes> \n\n" +
                            "Invoice #: <invoice#> \n" +
                            "Invoice Total Amount: <total> \n\n" +
                            "<paypal>\n<terms>\n<pdf_file>\n<attachment>"
                )
            } else {
                jsonObjectFormate.put(
                    "InvoiceEmailFormate",
                    "Dear <customer> \n\n" +
                            "<notes> \n\n" +
                            "Order #: <order#> \n" +
                            "Order Total Amount: <total> \n\n" +
                            "<paypal>\n<terms>\n<pdf_file>\n<attachment>"
                )
            }

            jsonObjectFormate.put(
                "bill_body",
                "Dear <vendor> \n\n" +
                        "<notes> \n\n" +
                        "Bill #<bill#>\n" +
                        "Bill Total Amount: <total> \n\n" +
                        "<terms>\n<pdf_file>\n<attachment>"
            )
            jsonObjectFormate.put(
                "payment_made_body",
                "Dear <vendor> \n\n" +
                        "Payment #<payment#>\n" +
                        "Payment Total Amount: <total>\n" +
                        "\n<notes>"
            )

            jsonObjectFormate.put(
                "SalesEmailFormate",
                "Dear <customer> \n\n" +
                        "<notes> \n\n" +
                        "Sales Receipt #: <sales_receipt#> \n" +
                        "Sales Receipt Total Amount: <total> \n\n" +
                        "<paypal>\n<terms>\n<pdf_file>\n<attachment>"
            )
            // The reminder body lists the invoice number, date, total, due date and due amount,
            // followed by the invoice link token and the paypal token.
            jsonObjectFormate.put(
                "PaymentReminderEmailFormate",
                "Dear <customer> \n\n" +
                        "Invoice #: <invoice#>\n" +
                        "Invoice Date: <date>\n" +
                        "Invoice Total Amount: <total>\n" +
                        "Due Date: <due_date>\n" +
                        "Due Amount: <due_amount>\n\n" +
                        "<invoice_link>\n\n<paypal>"
            )

            jsonObjectFormate.put(
                "SignatureEmailFormate",
                "Dear <customer>\n\nSignature Request for module #: <module#>\n\n<signature_link>"
            )
            jsonObjectlocal.put("Email_Formate_Dic", jsonObjectFormate)
            // File name templates for ten module keys. module_cc and module_bcc use the same ten
            // keys, all empty.
            val jsonObjectFilename = JSONObject()
            jsonObjectFilename.put("credit", "Credit Note #<credit note#>")
            jsonObjectFilename.put("debit", "Debit Note #<debitnote#>")
            jsonObjectFilename.put("estimate", "Estimate #<estimate#>")
            jsonObjectFilename.put(
                "delivery_challan",
                "Delivery Challan #<deliverychallan#>"
            )
            jsonObjectFilename.put("invoice", "Invoice #<invoice#>")
            jsonObjectFilename.put("payment", "Payment Receipt")
            jsonObjectFilename.put("proforma", "Proforma Invoice #<proforma_invoice#>")
            jsonObjectFilename.put("purchase", "Purchase Order #<p.o#>")
            jsonObjectFilename.put("sales", "Sales Receipt #<salesreceipt#>")
            jsonObjectFilename.put("statement","<customer> Statement")
            jsonObjectlocal.put("module_filename", jsonObjectFilename)
            val jsonObjectCC = JSONObject()
            jsonObjectCC.put("credit", "")
            jsonObjectCC.put("debit", "")
            jsonObjectCC.put("estimate", "")
            jsonObjectCC.put("delivery_challan", "")
            jsonObjectCC.put("invoice", "")
            jsonObjectCC.put("payment", "")
            jsonObjectCC.put("proforma", "")
            jsonObjectCC.put("purchase", "")
            jsonObjectCC.put("sales", "")
            jsonObjectCC.put("statement", "")
            jsonObjectlocal.put("module_cc", jsonObjectCC)
            val jsonObjectBCC = JSONObject()
            jsonObjectBCC.put("credit", "")
            jsonObjectBCC.put("debit", "")
            jsonObjectBCC.put("estimate", "")
            jsonObjectBCC.put("delivery_challan", "")
            jsonObjectBCC.put("invoice", "")
            jsonObjectBCC.put("payment", "")
            jsonObjectBCC.put("proforma", "")
            jsonObjectBCC.put("purchase", "")
            jsonObjectBCC.put("sales", "")
            jsonObjectBCC.put("statement", "")
            jsonObjectlocal.put("module_bcc", jsonObjectBCC)
            // FromMail starts empty.
            jsonObjectlocal.put("FromMail", "")
            resultJson = jsonObjectlocal.toString()
        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
        }
        // Returns the built JSON, or an empty string if any step above threw.
        return resultJson
    }

    /**
     * Produces a JSON object with empty estimate_terms and estimate_notes. The catch only logs,
     * and the method then returns an empty string.
     */
    fun buildEstimateDefaults(): String {
        var resultJson = ""
        try {
            val jsonObjectlocal = JSONObject()
            jsonObjectlocal.put("estimate_terms", "")
            jsonObjectlocal.put("estimate_notes", "")
            resultJson = jsonObjectlocal.toString()
        } catch (e: java.lang.Exception) {
            Log.e("CreateJson", "->$e")
        }
        return resultJson
    }

    /**
     * Produces empty invoice_terms, invoice_notes and banks_details entries. On an exception it
     * logs and returns an empty string.
     */
    fun buildInvoiceDefaults(): String {
        var resultJson = ""
        try {
            val jsonObjectlocal = JSONObject()
            jsonObjectlocal.put("invoice_terms", "")
            jsonObjectlocal.put("invoice_notes", "")
            jsonObjectlocal.put("banks_details", "")
            resultJson = jsonObjectlocal.toString()
        } catch (e: java.lang.Exception) {
            Log.e("CreateJson", "->$e")
        }
        return resultJson
    }

    /**
     * Same pattern for credit notes: empty credit_terms and credit_notes.
     */
    fun buildCreditDefaults(): String {
        var resultJson = ""
        try {
            val jsonObjectlocal = JSONObject()
            jsonObjectlocal.put("credit_terms", "")
            jsonObjectlocal.put("credit_notes", "")
            resultJson = jsonObjectlocal.toString()
        } catch (e: java.lang.Exception) {
            Log.e("CreateJson", "->$e")
        }
        return resultJson
    }

    /**
     * Same pattern for purchase orders: empty po_notes and po_terms.
     */
    fun buildPurchaseOrderDefaults(): String {
        var resultJson = ""
        try {
            val jsonObjectlocal = JSONObject()
            jsonObjectlocal.put("po_notes", "")
            jsonObjectlocal.put("po_terms", "")
            resultJson = jsonObjectlocal.toString()
        } catch (e: java.lang.Exception) {
            Log.e("CreateJson", "->$e")
        }
        return resultJson
    }

    /**
     * Empty terms and notes for the remaining five document kinds, ten keys in all, passed as the
     * settings argument of insertCompany for a new company.
     */
    fun buildSettingsDefaults(): String {
        var resultJson = ""
        try {
            val jsonObjectlocal = JSONObject()
            jsonObjectlocal.put("proforma_terms", "")
            jsonObjectlocal.put("proforma_notes", "")
            jsonObjectlocal.put("sales_terms", "")
            jsonObjectlocal.put("sales_notes", "")
            jsonObjectlocal.put("deliverychallan_terms", "")
            jsonObjectlocal.put("deliverychallan_notes", "")
            jsonObjectlocal.put("bill_terms", "")
            jsonObjectlocal.put("bill_notes", "")
            jsonObjectlocal.put("dn_terms", "")
            jsonObjectlocal.put("dn_notes", "")
            resultJson = jsonObjectlocal.toString()
        } catch (e: java.lang.Exception) {
            Log.e("CreateJson", "->$e")
        }
        return resultJson
    }

    /**
     * Stores one entry of taxItems, and an index at or past the end does nothing. The text value
     * is parsed with a Locale built from thirdConfig as the language and secondConfig as the
     * country. Each call opens and closes its own helper.
     */
    private fun saveTaxItemAt(index: Int) {
        if (taxItems.size > index) {
            val item = taxItems[index]
            val percentValue = AppUtils.parseLocalizedDouble(Locale(
                this.thirdConfig,
                this.secondConfig,
            ), item.percentageDec)
            val databaseHelperTax = DatabaseHelper(this)
            databaseHelperTax.open()
            // An item without an id or without a name takes this branch. With a name it is stored
            // under a new TAX- id, and without one nothing is written. An item that has both an id
            // and a name is stored under its own id.
            if (taxItems[index].id.isNullOrEmpty() || item.name.isNullOrEmpty()) {
                val taxId = "TAX-${UUID.randomUUID()}"
                if (!item.name.isNullOrEmpty()) {
                    // Each stored tax uses item.percentage as its type, the stored user id
                    // defaulting to 0, the company key and item.extra3. It is paired with an add
                    // activity for the tax module.
                    databaseHelperTax.insertTax(taxId, 1, 1, percentValue, item.name, item.percentage, preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().timeInMillis, companyPk, "1", false, "", item.extra3, 0,0)
                    val activityId = "ACT-${UUID.randomUUID()}"
                    databaseHelperTax.insertActivity(activityId, companyPk, taxId, ActivityConstants.ActivityTypeCodes.taxModule(), ActivityConstants.ActivityTypeCodes.addAction(), item.name, "", "", "", "", 0, 0, Calendar.getInstance().timeInMillis, 0, false, 0)
                }
            } else {
                databaseHelperTax.insertTax(item.id, 1, 1, percentValue, item.name, item.percentage, preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().timeInMillis, companyPk, "1", false, "", item.extra3, 0,0)
                val activityId = "ACT-${UUID.randomUUID()}"
                databaseHelperTax.insertActivity(activityId, companyPk, item.id, ActivityConstants.ActivityTypeCodes.taxModule(), ActivityConstants.ActivityTypeCodes.addAction(), item.name, "", "", "", "", 0, 0, Calendar.getInstance().timeInMillis, 0, false, 0)
            }
            databaseHelperTax.close()
        }
    }

    /**
     * Writes one group tax. A name that is blank after trimming writes nothing, though the helper
     * is still opened and closed. Otherwise taxPk gets a new TAX- id, and the record stores rate
     * 0.0, type G and the member data from appUtils.getTaxData, plus an add activity named after
     * the group.
     */
    private fun saveTaxRecord(taxRate: String, taxItems: ArrayList<TaxItem>, extra3: String) {
        val databaseHelperTax = DatabaseHelper(this)
        databaseHelperTax.open()
        if (taxRate.trim().toString() != "") {
            taxPk = "TAX-${UUID.randomUUID()}"
            databaseHelperTax.insertTax(
                taxPk, 1, 1, 0.0, taxRate, "G", preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().timeInMillis, companyPk, "1", false, appUtils.getTaxData(
                "",
                "",
                "",
                0,
                taxItems,
                0
            ), extra3,0,0)
            val activityId = "ACT-${UUID.randomUUID()}"
            databaseHelperTax.insertActivity(activityId, companyPk, taxPk, ActivityConstants.ActivityTypeCodes.taxModule(), ActivityConstants.ActivityTypeCodes.addAction(), taxRate, "", "", "", "", 0, 0, Calendar.getInstance().timeInMillis, 0, false, 0)
        }
        databaseHelperTax.close()
    }

    /**
     * Writes one row per supported language for a title key, eleven in all: en, fr, de, it, ja,
     * pt, es, sv, nl, hi and gu. Each row passes that language's text twice. For example, a
     * section with 3 keys produces 33 rows.
     */
    private fun saveTitleKeys(
        databaseHelper2: DatabaseHelper,
        key: TitleKey
    ) {
        // Here the stored user id defaults to an empty string. Every row carries the device id and
        // the company key generated earlier in saveCompanyData.
        databaseHelper2.insertTitleKey(
            key.title_key,
            key.en,
            key.en,
            preferences.getString("current_user_id", ""),
            "en",
            "",
            "",
            false,
            AppConstants.deviceId,
            companyPk, 0,0)
        databaseHelper2.insertTitleKey(
            key.title_key,
            key.fr,
            key.fr,
            preferences.getString("current_user_id", ""),
            "fr",
            "",
            "",
            false,
            AppConstants.deviceId,
            companyPk, 0,0)
        databaseHelper2.insertTitleKey(
            key.title_key,
            key.de,
            key.de,
            preferences.getString("current_user_id", ""),
            "de",
            "",
            "",
            false,
            AppConstants.deviceId,
            companyPk, 0,0)
        databaseHelper2.insertTitleKey(
            key.title_key,
            key.it,
            key.it,
            preferences.getString("current_user_id", ""),
            "it",
            "",
            "",
            false,
            AppConstants.deviceId,
            companyPk, 0,0)
        databaseHelper2.insertTitleKey(
            key.title_key,
            key.ja,
            key.ja,
            preferences.getString("current_user_id", ""),
            "ja",
            "",
            "",
            false,
            AppConstants.deviceId,
            companyPk, 0,0)
        databaseHelper2.insertTitleKey(
            key.title_key,
            key.pt,
            key.pt,
            preferences.getString("current_user_id", ""),
            "pt",
            "",
            "",
            false,
            AppConstants.deviceId,
            companyPk, 0,0)
        databaseHelper2.insertTitleKey(
            key.title_key,
            key.es,
            key.es,
            preferences.getString("current_user_id", ""),
            "es",
            "",
            "",
            false,
            AppConstants.deviceId,
            companyPk, 0,0)
        databaseHelper2.insertTitleKey(
            key.title_key,
            key.sv,
            key.sv,
            preferences.getString("current_user_id", ""),
            "sv",
            "",
            "",
            false,
            AppConstants.deviceId,
            companyPk, 0,0)
        databaseHelper2.insertTitleKey(
            key.title_key,
            key.nl,
            key.nl,
            preferences.getString("current_user_id", ""),
            "nl",
            "",
            "",
            false,
            AppConstants.deviceId,
            companyPk, 0,0)
        databaseHelper2.insertTitleKey(
            key.title_key,
            key.hi,
            key.hi,
            preferences.getString("current_user_id", ""),
            "hi",
            "",
            "",
            false,
            AppConstants.deviceId,
            companyPk, 0,0)
        // Gujarati is the last row. Each language written here also has its own branch in the tax
        // loop of saveCompanyData.
        databaseHelper2.insertTitleKey(
            key.title_key,
            key.gu,
            key.gu,
            preferences.getString("current_user_id", ""),
            "gu",
            "",
            "",
            false,
            AppConstants.deviceId,
            companyPk, 0,0)
    }
}
