/*
 * Runs a company setup wizard with up to three steps in the frameContainer: a company details
 * form, a PDF template editor and a payment methods list. The two floating buttons move between
 * steps through onClick, which checks which fragment is on top, and openFragment, which sets
 * toolbar colours and fragment arguments before replaceFragment runs the transaction. The three
 * fragment instances and companyId live for the whole activity, so form input survives Next and
 * Back. The final step, or the first step when appVariant is 3, calls saveCompanyData. It writes
 * the company, default settings, images and categories, then finishes with result
 * "companyCreated". Logging out from the first step finishes with "logout".
 */
package com.evdedor.Settings

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupMenu

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.evdedor.Models.KeyValueData
import com.evdedor.StatusBarActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R

import app.productlist.ApiCallbacks
import app.productlist.CompanySetupDialog
import app.productlist.PurchaseRestoreFlow

import app.adapter.PaymentMethodAdapter2

import app.detail.AppUtils
import app.detail.SettingItemParcel

import app.model.ApiTemplate

import app.config.AppConstants2

import payment.pdf.PaymentMethodsFragment

import app.databinding.ActivityCompanyBinding

import constants.AppConstants

import database.ActivityConstants
import database.DatabaseHelper
import database.DatabaseHelper2

import app.category.CompanySettingsFragment

import app.template.settings.TemplateSettingsFragment

import dashboard.ActivityResultHelper

import org.json.JSONException
import org.json.JSONObject

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.UUID

import kotlin.math.roundToInt

/**
 * Implements View.OnClickListener so that one onClick handles the four views that init registers:
 * both floating buttons, imgFilter and templateSelectionLayout.
 */
class CompanyStartUpActivity : StatusBarActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate before init runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityCompanyBinding
    /**
     * Each step fragment is created once when the activity is constructed and reused on every Next
     * and Back. Fields read later by saveCompanyData, such as the payment selection and template
     * settings, therefore still hold what the user entered.
     */
    private var paymentFragment = PaymentMethodsFragment()
    var templateFragment = TemplateSettingsFragment()
        private set
    private var companyFragment = CompanySettingsFragment()
    /**
     * Replaced with a new list each time buildCompanyData runs, then handed to the template
     * fragment as a serializable argument.
     */
    private var companyData = ArrayList<KeyValueData>()

    /**
     * Set once per init call as "COM-" plus a random UUID. saveCompanyData uses it as the key for
     * every company-scoped row, and the payment step receives it as "companyPK".
     */
    var companyId = ""
        private set
    private var lastDirection = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // When appVariant is anything other than 2, AppUtils.changeActivity runs before
        // super.onCreate, that is, before the window and content exist.
        if (appVariant != 2){
            AppUtils.changeActivity(this)
        }
        super.onCreate(savedInstanceState)

        // On tablets the window becomes a dimmed floating panel instead of full screen. For
        // example, landscape at 1920x1200 gives height 1200-200=1000 and width
        // ((1200-50)/1.2).roundToInt()=958. Portrait at 1200x1920 gives height 1920-480=1440 and
        // width 1200-300=900.
        if (AppUtils.isTab(this)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )

            val metricsB = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metricsB)
            val height = metricsB.heightPixels
            val width = metricsB.widthPixels
            val params = window.attributes
            params.alpha = 1.0f
            // A dim amount of 0.5 darkens whatever lies behind the panel by half; it only takes
            // effect because FLAG_DIM_BEHIND was set above.
            params.dimAmount = 0.5f
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
                params.height = height - 200
                params.width = ((height - 50) / 1.2).roundToInt()
            } else {
                params.height = height - (height / 4)
                params.width = width - (width / 4)
            }

            // Applies a negative vertical offset of half the action bar height, for example -28
            // for a 56 pixel bar. The attributes are then assigned back to the window so the
            // change takes effect.
            params.y = -(AppUtils.getActionBarHeight(this) / 2)
            window.attributes = params
            window.setLayout(params.width, params.height)
        }


        // Inflation and setContentView must come before init, because init reads and wires views
        // through binding.
        binding = ActivityCompanyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init() {

        // A fresh id is generated every time init runs. An activity that is recreated therefore
        // starts with a new company id, and anything tied to the previous one is not reused.
        companyId = "COM-" + UUID.randomUUID().toString()



        val actionBar = supportActionBar
        // The !! throws if the theme provides no action bar; the layout's own toolbar views
        // (toolbarTitle, searchView, imgFilter) take its place.
        actionBar!!.hide()
        val bundle = Bundle()
        bundle.putString("PK", "")
        companyFragment.arguments = bundle

        // The "setup started" preference is written before the first step is shown. The later
        // steps write companySetupNext, and appVariant 3 writes companySetupFinished.
        AppUtils.setPreferences(this, AppConstants2.appSettings.companySetupStarted())
        // "None" is the only direction for which openFragment shows CompanySettingsFragment; any
        // other direction with that fragment does nothing.
        openFragment(companyFragment,"None")
        binding.floatingRight.setOnClickListener(this)
        binding.floatingLeft.setOnClickListener(this)
        binding.imgFilter.setOnClickListener(this)

        companyData = ArrayList<KeyValueData>()

        // imgFilter is shown only when no user email is stored. When an email exists the view is
        // hidden, but it still gets the account icon and the theme tint. Color.parseColor throws
        // IllegalArgumentException if the stored colour is malformed.
        if (preferences.getString("current_user_email","") == ""){
            binding.imgFilter.visibility = View.VISIBLE
        }else{
            binding.imgFilter.visibility = View.GONE
            binding.imgFilter.setImageResource(R.drawable.ic_account_circle_white)
            val themeColor = Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
            binding.imgFilter.setColorFilter(themeColor)

        }

        binding.imgDown.setColorFilter(ContextCompat.getColor(this, R.color.black))
        binding.tvTemplateName.setTextColor(ContextCompat.getColor(this, R.color.black))
        binding.filterName.setTextColor(ContextCompat.getColor(this, R.color.black))

        // With appVariant 3 the wizard ends on the company step (onClick saves there directly), so
        // the step indicator dots are hidden.
        if (appVariant == 3) {
            binding.dotLayout.visibility = View.GONE
        }

        // The SearchView's internal text field, close icon and search icon are found by their
        // framework ids so they can be coloured black to match the toolbar.
        val searchManager = this.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchEditText =
            binding.searchView.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
        val closeButton = binding.searchView.findViewById<ImageView>(R.id.search_close_btn)
        val magButton = binding.searchView.findViewById<ImageView>(R.id.search_button)
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.black))
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.black))
        closeButton.setColorFilter(ContextCompat.getColor(this, R.color.black))
        magButton.setColorFilter(ContextCompat.getColor(this, R.color.black))
        // Int.MAX_VALUE removes the width cap, so the expanded search field can span the whole
        // toolbar.
        binding.searchView.maxWidth = Int.MAX_VALUE
        binding.searchView.setOnClickListener { hideSearchIcon(magButton, it) }
        // showSearchButton returns false, which lets SearchView run its default close handling
        // (collapsing) after the template selector is shown again.
        binding.searchView.setOnCloseListener { showSearchButton(this) }
        binding.searchView.setOnSearchClickListener { hideSearchButton(this, it) }
        binding.searchView.queryHint = preferences.getString("Searchkey", "Search")
        binding.searchView.setSearchableInfo(searchManager.getSearchableInfo(this.componentName))
        binding.searchView.imeOptions = 268435459
        binding.searchView.setIconifiedByDefault(true)
        // Filters the template fragment's settings list as the user types. Matching is
        // case-insensitive and by substring, so "logo" matches an item named "Company Logo". Items
        // with a null name count as "" and never match a non-empty query. Clearing the text
        // reloads the full list through ModelLoadTask. Any exception is printed and ignored, and
        // true is still returned.
        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                try {
                    if (newText == "") {
                        templateFragment.ModelLoadTask().execute(false)
                    } else {
                        val searchList =
                            ArrayList<SettingItemParcel>()

                        for (item in templateFragment.pdfSettingList) {
                            val name = item.name ?: ""
                            if (name.lowercase(Locale.getDefault()).contains(newText.lowercase(Locale.getDefault()))) {
                                searchList.add(item)
                            }
                        }

                        templateFragment.buildSettingHeaders(searchList)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }

            // Submitting only hides the keyboard, because onQueryTextChange has already applied
            // the filter.
            override fun onQueryTextSubmit(query: String): Boolean {


                AppUtils.hideKeyboard(this@CompanyStartUpActivity)

                return true
            }
        })

        binding.tvTemplateName.text = preferences.getString("PDFSettingsKey", "PDF & Print Settings")

        binding.templateSelectionLayout.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // v!! throws on a null view. Each button branch tests which fragment findFragmentById
        // returns for frameContainer. Template and payment are added on top of earlier steps, so
        // the check reflects the step currently showing.
        when(v!!.id){
            R.id.floatingRight -> {

                // Company step checks run in this order and stop at the first failure: the name
                // must be non-empty, the email must be empty or valid, and a currency identifier
                // must be chosen. Each failure shows a single-button alert whose handler only
                // cancels the dialog.
                if (supportFragmentManager.findFragmentById(R.id.frameContainer) is CompanySettingsFragment) {

                    companyFragment.readFormValues()

                    if (companyFragment.name == "") {
                        appUtils.showAlertDialog(
                            this,
                            preferences.getString("AlertKey", "Alert") ,
                            preferences.getString("CompanyNameRequiredKey", "Business Name Required") ,
                            preferences.getString("OkeyKey", "OK") ,
                            "no",
                            false,
                            false,
                            "no",
                            { dialog, id -> cancelBusinessNameAlert(dialog, id) },
                            null,
                            null,
                            false
                        )
                    }else if (companyFragment.email != "" && !AppUtils.isValidEmail(companyFragment.email)){
                        appUtils.showAlertDialog(
                            this,
                            preferences.getString("AlertKey", "Alert") ,
                            preferences.getString("InvalildEmailKey", "Email is in invalid format") ,
                            preferences.getString("OkeyKey", "OK") ,
                            "no",
                            false,
                            false,
                            "no",
                            { dialog, id -> cancelEmailAlert(dialog, id) },
                            null,
                            null,
                            false
                        )
                    } else if (companyFragment.currencyIdentifier == "") {
                        appUtils.showAlertDialog(
                            this,
                            preferences.getString("AlertKey", "Alert") ,
                            "Please select your currency from the currency list" ,
                            preferences.getString("OkeyKey", "OK") ,
                            "no",
                            false,
                            false,
                            "no",
                            { dialog, id -> cancelCurrencyAlert(dialog, id) },
                            null,
                            null,
                            false
                        )
                    } else {
                        // With appVariant 3 there are no further steps, so Next saves at once. The
                        // finished preference is written after saveCompanyData; its finish() call
                        // does not stop the code that follows.
                        if (appVariant == 3) {
                            saveCompanyData()
                            AppUtils.setPreferences(this, AppConstants2.appSettings.companySetupFinished())
                        } else {
                            // The toolbar switches to template mode before the permission screen
                            // returns. If permission is refused, the callback in openFragment
                            // switches these views back.
                            companyFragment.clearNameFocus()

                            binding.imgFilter.visibility = View.GONE
                            binding.toolbarTitle.visibility = View.GONE
                            binding.searchView.visibility = View.VISIBLE
                            binding.templateSelectionLayout.visibility = View.VISIBLE
                            AppUtils.setPreferences(this, AppConstants2.appSettings.companySetupNext())
                            openFragment(templateFragment, "Next")
                        }
                    }
                } else if (supportFragmentManager.findFragmentById(R.id.frameContainer) is TemplateSettingsFragment) {
                    // Leaving the template step restores the plain title toolbar and moves to
                    // payment methods, where the check-icon button saves on its next press.
                    binding.toolbarTitle.visibility = View.VISIBLE
                    binding.imgFilter.visibility = View.GONE
                    binding.searchView.visibility = View.GONE
                    binding.templateSelectionLayout.visibility = View.GONE

                    AppUtils.setPreferences(this, AppConstants2.appSettings.companySetupNext())

                    openFragment(paymentFragment, "Next")
                } else {

                    // Reached only on the payment step; pressing the check button there stores
                    // everything.
                    saveCompanyData()
                }

            }

            R.id.floatingLeft -> {
                // Back from payments restores the template toolbar. openFragment(paymentFragment,
                // "Back") then removes the payment fragment, which reveals the template fragment
                // that is still added beneath it.
                if (supportFragmentManager.findFragmentById(R.id.frameContainer) is PaymentMethodsFragment) {

                    binding.imgFilter.visibility = View.GONE
                    binding.toolbarTitle.visibility = View.GONE
                    binding.searchView.visibility = View.VISIBLE
                    binding.templateSelectionLayout.visibility = View.VISIBLE

                    openFragment(paymentFragment, "Back")
                } else if (supportFragmentManager.findFragmentById(R.id.frameContainer) is TemplateSettingsFragment) {


                    // Back from the template step returns the toolbar to company mode, including
                    // the email-dependent imgFilter handling from init. The template fragment is
                    // removed only after the permission screen returns RESULT_OK again.
                    binding.searchView.visibility = View.GONE
                    binding.templateSelectionLayout.visibility = View.GONE
                    binding.toolbarTitle.visibility = View.VISIBLE

                    if (preferences.getString("current_user_email","") == ""){
                        binding.imgFilter.visibility = View.VISIBLE
                    }else{
                        binding.imgFilter.visibility = View.GONE
                        binding.imgFilter.setImageResource(R.drawable.ic_account_circle_white)
                        val color = Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
                        binding.imgFilter.setColorFilter(color)


                    }



                    openFragment(templateFragment, "Back")
                }
            }

            R.id.templateSelectionLayout -> {
                showTemplateMenu()
            }

            R.id.imgFilter -> {
                // The account menu can only be opened while the company form is on top.
                if (supportFragmentManager.findFragmentById(R.id.frameContainer) is CompanySettingsFragment) {
                    showLogoutDialog()
                }
            }
        }


    }

    /**
     * "Next" adds template or payment on top and keeps the fragments below alive, and "Back"
     * removes them. Any other fragment or direction replaces the container's contents. The
     * soft-input mode follows the screen that ends up visible: PAN while the template shows and
     * RESIZE for payment. Removing the template returns to the company form (RESIZE), and removing
     * payment returns to the template (PAN).
     */
    fun replaceFragment(fragment: Fragment, direction: String) {
        val transection = supportFragmentManager.beginTransaction()
        if (direction == "Next") {
            transection.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
            if (fragment is PaymentMethodsFragment || fragment is TemplateSettingsFragment) {
                transection.add(R.id.frameContainer, fragment)

                if (fragment is TemplateSettingsFragment) {
                    this@CompanyStartUpActivity.window?.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    )
                } else {
                    this@CompanyStartUpActivity.window?.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    )
                }

            } else {
                transection.replace(R.id.frameContainer, fragment)
            }
        } else if (direction == "Back") {
            transection.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right)
            if (fragment is PaymentMethodsFragment || fragment is TemplateSettingsFragment) {
                transection.remove(fragment)

                if (fragment is TemplateSettingsFragment) {
                    this@CompanyStartUpActivity.window?.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    )
                } else if (fragment is PaymentMethodsFragment){
                    this@CompanyStartUpActivity.window?.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    )
                }


            } else {
                transection.replace(R.id.frameContainer, fragment)
            }

        } else {
            transection.replace(R.id.frameContainer, fragment)
        }


        // commit() is asynchronous. A findFragmentById call made before the transaction runs still
        // sees the previous top fragment.
        transection.commit()
    }

    /**
     * Applies the step's toolbar theme and fragment arguments, then calls replaceFragment. Any
     * fragment that is neither the company nor the template fragment takes the final branch, which
     * always configures and shows paymentFragment whatever was passed in.
     */
    private fun openFragment(fragment: Fragment, direction : String){

        if (fragment is CompanySettingsFragment){
            if (direction == "None"){

                applyCompanySetupTheme()
                replaceFragment(fragment,direction)
            }
        }else if (fragment is TemplateSettingsFragment){

            lastDirection = direction

            // Asks for the read and write external storage permissions through the
            // PermissionChecker activity before the template step opens or closes.
            val intent = Intent(this, PermissionChecker::class.java)
            intent.putExtra("requestPermission", arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))

            // The template step is shown only after the permission screen returns RESULT_OK under
            // request code 9999. On any other result after "Next", the company toolbar views that
            // onClick already switched are restored.
            ActivityResultHelper(this).launch(9999, intent) { result, data ->

                if (result == Activity.RESULT_OK) {


                    if (direction == "Next") {
                        applyPdfTheme()
                    } else {
                        applyCompanySetupTheme()
                    }

                    val bundle = Bundle()

                    // Reads the company form again, so the template preview receives the latest
                    // company values even if the user went back and edited them.
                    buildCompanyData()

                    bundle.putString("comingFrom", "companyStartUp")
                    bundle.putInt("category", 0)
                    bundle.putSerializable("companyData", companyData)
                    templateFragment.arguments = bundle

                    replaceFragment(templateFragment, direction)
                } else if (direction == "Next") {
                    binding.searchView.visibility = View.GONE
                    binding.templateSelectionLayout.visibility = View.GONE
                    binding.toolbarTitle.visibility = View.VISIBLE
                    if (preferences.getString("current_user_email","") == ""){
                        binding.imgFilter.visibility = View.VISIBLE
                    }
                }
            }

        }else{

            // "Next" arrives at payments, so the payment theme applies. "Back" removes payments
            // and returns to the template, so the PDF theme applies.
            if (direction == "Next"){
                applyPaymentMethodsTheme()
            }else{
                applyPdfTheme()
            }
            val args = Bundle()
            args.putString("payment_str", "")
            args.putString("get_paypal", "")
            // Payment methods are scoped to the not-yet-saved companyId and the currency code
            // currently chosen on the company form.
            args.putString("companyPK", companyId)
            args.putString("isComingFrom", "company")
            args.putString("CurrencyCode", companyFragment.currencyCode)
            paymentFragment.arguments = args
            replaceFragment(paymentFragment, direction)

        }

    }

    /**
     * Step 1 styling: only the first indicator circle is coloured. If the stored theme equals
     * AppUtils.DEFAULT_THEME, the blue resource is used with MULTIPLY. Otherwise the stored colour
     * is parsed, and "#007aff" is used when the key is absent.
     */
    private fun applyCompanySetupTheme() {

        binding.toolbarTitle.text = preferences.getString("CompanySetupKey", "Company Setup")

        if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME) {
            binding.circleImage1.setColorFilter(ContextCompat.getColor(this, R.color.blue), PorterDuff.Mode.MULTIPLY)
            binding.floatingRight.colorNormal = ContextCompat.getColor(this, R.color.blue)
            binding.floatingLeft.colorNormal = ContextCompat.getColor(this, R.color.blue)
        } else {
            binding.circleImage1.setColorFilter(
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor",
                        "#007aff"
                    )
                )
            )
            binding.floatingRight.colorNormal = Color.parseColor(
                preferences.getString(
                    "themeSelectedColor",
                    "#007aff"
                )
            )
            binding.floatingLeft.colorNormal = Color.parseColor(
                preferences.getString(
                    "themeSelectedColor",
                    "#007aff"
                )
            )
        }

        binding.circleImage2.setColorFilter(ContextCompat.getColor(this, R.color.lightgrey))
        binding.circleImage3.setColorFilter(ContextCompat.getColor(this, R.color.lightgrey))

        // When appVariant is 3 this is the last step, so the right button shows a check icon in
        // white_on_hold instead of the forward arrow.
        if (appVariant == 3) {
            binding.floatingRight.colorNormal =
                ContextCompat.getColor(this, R.color.white_on_hold)
            binding.floatingRight.setIcon(R.drawable.ic_check_white)
        } else {
            binding.floatingRight.setIcon(R.drawable.ic_expand_right)
        }

        // There is no earlier step, so the back button is hidden.
        binding.floatingLeft.visibility = View.GONE
        binding.floatingRight.visibility = View.VISIBLE
    }

    /**
     * Step 2 styling: circles 1 and 2 use the theme colour and circle 3 stays grey. Both buttons
     * show, with a forward arrow on the right.
     */
    private fun applyPdfTheme() {

        binding.toolbarTitle.text = preferences.getString("PDFTemplateKey", "PDF Template")

        if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME) {
            binding.circleImage1.setColorFilter(ContextCompat.getColor(this, R.color.blue), PorterDuff.Mode.MULTIPLY)
            binding.circleImage2.setColorFilter(ContextCompat.getColor(this, R.color.blue), PorterDuff.Mode.MULTIPLY)
            binding.floatingRight.colorNormal = ContextCompat.getColor(this, R.color.blue)
            binding.floatingLeft.colorNormal = ContextCompat.getColor(this, R.color.blue)
        } else {
            binding.circleImage1.setColorFilter(
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor",
                        "#007aff"
                    )
                )
            )
            binding.circleImage2.setColorFilter(
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor",
                        "#007aff"
                    )
                )
            )
            binding.floatingRight.colorNormal = Color.parseColor(
                preferences.getString(
                    "themeSelectedColor",
                    "#007aff"
                )
            )
            binding.floatingLeft.colorNormal = Color.parseColor(
                preferences.getString(
                    "themeSelectedColor",
                    "#007aff"
                )
            )
        }

        binding.circleImage3.setColorFilter(ContextCompat.getColor(this, R.color.lightgrey))
        binding.floatingRight.setIcon(R.drawable.ic_expand_right)
        binding.floatingLeft.visibility = View.VISIBLE
        binding.floatingRight.visibility = View.VISIBLE
    }

    /**
     * Step 3 styling: all three circles use the theme colour. The right button turns into a
     * white_on_hold check, because pressing it calls saveCompanyData.
     */
    private fun applyPaymentMethodsTheme() {

        binding.toolbarTitle.text =
            preferences.getString("PaymentMethodsKey", "Payment Methods")

        if (preferences.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME) {
            binding.circleImage1.setColorFilter(ContextCompat.getColor(this, R.color.blue), PorterDuff.Mode.MULTIPLY)
            binding.circleImage2.setColorFilter(ContextCompat.getColor(this, R.color.blue), PorterDuff.Mode.MULTIPLY )
            binding.circleImage3.setColorFilter(ContextCompat.getColor(this, R.color.blue), PorterDuff.Mode.MULTIPLY)
            binding.floatingLeft.colorNormal = ContextCompat.getColor(this, R.color.blue)
        } else {
            binding.circleImage1.setColorFilter(
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor",
                        "#007aff"
                    )
                )
            )
            binding.circleImage2.setColorFilter(
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor",
                        "#007aff"
                    )
                )
            )
            binding.circleImage3.setColorFilter(
                Color.parseColor(
                    preferences.getString(
                        "themeSelectedColor",
                        "#007aff"
                    )
                )
            )
            binding.floatingLeft.colorNormal = Color.parseColor(
                preferences.getString(
                    "themeSelectedColor",
                    "#007aff"
                )
            )
        }

        binding.floatingRight.colorNormal = ContextCompat.getColor(this, R.color.white_on_hold)
        binding.floatingRight.setIcon(R.drawable.ic_check_white)
        binding.floatingLeft.visibility = View.VISIBLE
        binding.floatingRight.visibility = View.VISIBLE
    }

    private fun hideSearchIcon(searchIcon: ImageView, view: View) {
        searchIcon.visibility = View.GONE
    }

    /**
     * While the search field is expanded, the template type selector is hidden so the two do not
     * share the toolbar; showSearchButton brings it back on close.
     */
    private fun hideSearchButton(activity: CompanyStartUpActivity, view: View) {
        activity.binding.templateSelectionLayout.visibility = View.GONE
    }

    private fun showSearchButton(activity: CompanyStartUpActivity): Boolean {
        activity.binding.templateSelectionLayout.visibility = View.VISIBLE
        return false
    }

    /**
     * Each of these three handlers backs one validation alert and only cancels that alert.
     */
    private fun cancelBusinessNameAlert(dialog: android.content.DialogInterface, id: Int) {
        dialog.cancel()
    }

    private fun cancelEmailAlert(dialog: android.content.DialogInterface, id: Int) {
        dialog.cancel()
    }

    private fun cancelCurrencyAlert(dialog: android.content.DialogInterface, id: Int) {
        dialog.cancel()
    }

    /**
     * Builds the list the template fragment uses for its preview. Text fields go in as (key,
     * value, ""). The signature title and name go in as (key, "signature", value). The logo and
     * signature image go in as (key, "bitmap", bytes). The language entry joins code and country,
     * for example "en" and "US" become "en-US".
     */
    private fun buildCompanyData() {
        companyData = ArrayList<KeyValueData>()

        companyFragment.readFormValues()
        companyData.add(KeyValueData("company_name_title", companyFragment.name,""))
        companyData.add(KeyValueData("company_email", companyFragment.email,""))
        companyData.add(KeyValueData("website", companyFragment.company_url,""))
        companyData.add(KeyValueData("street_1", companyFragment.ba_street1,""))
        companyData.add(KeyValueData("street_2", companyFragment.ba_street2,""))
        companyData.add(KeyValueData("city", companyFragment.ba_city,""))
        companyData.add(KeyValueData("state", companyFragment.ba_state,""))
        companyData.add(KeyValueData("pin_code", companyFragment.ba_zip,""))
        companyData.add(KeyValueData("country", companyFragment.ba_country,""))
        // The minimum and maximum decimal digits both take the single decimalPlaces value from the
        // form.
        companyData.add(KeyValueData("mindecimaldigit", companyFragment.decimalPlaces,""))
        companyData.add(KeyValueData("maxdecimaldigit", companyFragment.decimalPlaces,""))
        companyData.add(KeyValueData("selected_currency", companyFragment.currencySymbol,""))
        companyData.add(KeyValueData("currency_code", companyFragment.currencyCode,""))
        companyData.add(KeyValueData("lang_code", companyFragment.languageCode + "-" + companyFragment.languageCountry,""))
        // Phone, mobile, fax, registration and tax numbers are each passed through
        // AppUtils.checkStringStatus together with their localized label.
        companyData.add(
            KeyValueData(
                "phone_no",
                AppUtils.checkStringStatus(companyFragment.phone, preferences.getString("PhoneKey", "Phone")),
                ""
            )
        )
        companyData.add(
            KeyValueData(
                "mobile_no", AppUtils.checkStringStatus(
                    companyFragment.mobile,
                    preferences.getString("MobileKey", "Mobile")
                ),""
            )
        )
        companyData.add(
            KeyValueData(
                "fax_no", AppUtils.checkStringStatus(
                    companyFragment.fax,
                    preferences.getString("FaxKey", "Fax")
                ),""
            )
        )
        companyData.add(
            KeyValueData(
                "reg_no", AppUtils.checkStringStatus(
                    companyFragment.regNo,
                    preferences.getString("RegistrationNumberKeyForCompany", "Reg. No")
                ),""
            )
        )
        companyData.add(
            KeyValueData(
                "vat_no", AppUtils.checkStringStatus(
                    companyFragment.vatno,
                    preferences.getString("VatNoKey", "Tax ID")
                ),""
            )
        )


        companyData.add(KeyValueData("Signature_1_title", "signature", companyFragment.sign_title_1))
        companyData.add(KeyValueData("Signature_1_name", "signature", companyFragment.sign_name_1))

        // The logo entry is added only when a bitmap exists, and the signature image only when its
        // base64 text is non-empty. Base64.decode throws IllegalArgumentException on malformed
        // input.
        if (companyFragment.logoBitmap != null) {

            val logoBytes = AppUtils.convertBitmapToByteArray(this, companyFragment.logoBitmap)

            companyData.add(KeyValueData("company_logo", "bitmap", logoBytes))
        }

        if (companyFragment.sign_base64_1 != "") {

            val signatureBytes = Base64.decode(companyFragment.sign_base64_1, Base64.DEFAULT)

            companyData.add(
                KeyValueData("Signature_1_image", "bitmap", signatureBytes)
            )
        }
    }

    /**
     * Persists the whole setup in this order: company row, default per-document settings, access
     * record (in a second helper), preferences, industry, signature image, and then template
     * settings and preview when appVariant is not 3. Default categories follow, then db3 is closed
     * and the activity finishes. db3 stays open from the start until after the categories.
     */
    private fun saveCompanyData() {

        val db3 = DatabaseHelper2(this)

        db3.openDatabase()


        // A one-byte array stands in when no logo exists, so insertCompany always receives a
        // non-empty image.
        var logoByteArray = byteArrayOf(0)

        companyFragment.logoBitmap?.let {
            logoByteArray = AppUtils.convertBitmapToByteArray(this, it)
        }

        val appSettings = AppConstants2.appSettings
        // Both "created" preference flags are set before any database insert runs, so they are
        // already written if a later insert throws.
        AppUtils.setPreferences(this, appSettings.companyCreated())
        AppUtils.setPreferences(this, appSettings.companyDefaultsCreated())


        // startMonthIndex is 0-based and becomes 1-based here, for example 3 becomes 4. The terms
        // and email-config JSON come from the builder methods below, and each of those yields ""
        // if building fails.
        db3.insertCompany(
            companyId = companyId,
            currency = 1,
            company_min_decimal = 1,
            company_vat = companyFragment.vatno,
            company_vat_include = 0,
            first_month_year = companyFragment.startMonthIndex + 1,
            billing_month = companyFragment.dueDateIndex,
            company_min_date = "",
            company_city = companyFragment.ba_city,
            company_country = companyFragment.ba_country,
            company_email_json = buildEmailConfigJson(),
            company_palm_sign = templateFragment.getTemplateName2(),
            company_email = companyFragment.email,
            company_estimate_json = buildEstimateTermsJson(),
            company_pdf_json = buildInvoiceTermsJson(),
            company_cn_json = buildCreditTermsJson(),
            company_name = companyFragment.name,
            company_pay_method_list = PaymentMethodAdapter2.defaultPaymentMethods(),
            company_phone = companyFragment.phone,
            company_po_json = buildPoTermsJson(),
            company_state = companyFragment.ba_state,
            company_street_1 = companyFragment.ba_street1,
            company_street_2 = companyFragment.ba_street2,
            company_zip = companyFragment.ba_zip,
            company_image = logoByteArray,
            createdBy = preferences.getString("current_user_id", "0"),
            company_sign = 0,
            created_at = Calendar.getInstance().timeInMillis,
            isPurged = false,
            company_web = companyFragment.company_url,
            company_proforma_json = buildProformaTermsJson(),
            company_tax = "",
            company_tax_number = "",
            pdf_margin_bottom = "2",
            created_by_image_date = 0L,
            updated_at = 0L,
            company_language = companyFragment.languageCompany
        )

        // Each default setting below is stored once for every one of these twelve codes, which is
        // passed as the settings_for argument. The loops run 0..11 to cover exactly the twelve
        // entries.
        val showHSNArr = intArrayOf(0, 1, 14, 13, 2, 16, 3, 4, 7, 8, 9, 12)

        // Adds "ContactFirstLastName" with value 0 and status 1 for each code; the next three
        // loops follow the same pattern for their own keys and values.
        for (i in 0..11) {
            db3.insertSetting(
                "ContactFirstLastName",
                0,
                showHSNArr[i],
                1,
                companyId,
                "",
                preferences.getString("current_user_id", ""),
                AppConstants.APP_SOURCE,
                false,
                0L, 0L
            )
        }


        for (i in 0..11) {
            db3.insertSetting(
                "total_in_words",
                1,
                showHSNArr[i],
                1,
                companyId,
                "",
                preferences.getString("current_user_id", ""),
                AppConstants.APP_SOURCE,
                false,
                0L, 0L
            )
        }

        for (i in 0..11) {
            db3.insertSetting(
                "taxable_amount",
                1,
                showHSNArr[i],
                1,
                companyId,
                "",
                preferences.getString("current_user_id", ""),
                AppConstants.APP_SOURCE,
                false,
                0L, 0L
            )
        }

        for (i in 0..11) {
            db3.insertSetting(
                "Include_Outstanding",
                0,
                showHSNArr[i],
                1,
                companyId,
                "",
                preferences.getString("current_user_id", ""),
                AppConstants.APP_SOURCE,
                false,
                0L, 0L
            )
        }

        // The comparison lowercases but does not trim, so "India" and "IND" turn HSN on and "India
        // " with a trailing space does not. The flag is the same for all twelve rows.
        for (i in 0..11){
            var includeHSN = 0
            if (companyFragment.ba_country.lowercase(Locale.ROOT) == "india" || companyFragment.ba_country.lowercase(Locale.ROOT) == "ind") {
                includeHSN = 1
            }
            db3.insertSetting("show_hsn", includeHSN, showHSNArr[i], 1, companyId, "", preferences.getString("current_user_id", ""), AppConstants.APP_SOURCE, false, 0L, 0L)
        }

        for (i in 0..11){
            var includeSAC = 0
            if (companyFragment.ba_country.lowercase(Locale.ROOT) == "india" || companyFragment.ba_country.lowercase(Locale.ROOT) == "ind") {
                includeSAC = 1
            }
            db3.insertSetting("show_sac", includeSAC, showHSNArr[i], 1, companyId, "", preferences.getString("current_user_id", ""), AppConstants.APP_SOURCE, false, 0L, 0L)
        }

        for (i in 0..11){
            db3.insertSetting("line_image",0,showHSNArr[i],1, companyId, "", preferences.getString("current_user_id", ""), AppConstants.APP_SOURCE, false, 0L, 0L)
        }

        // Besides the twelve status-1 rows, line_image gets one more row for code 5 with status 2;
        // hide_payment_number gets a single row for code 8.
        db3.insertSetting("line_image",0,5,2, companyId, "", preferences.getString("current_user_id", ""), AppConstants.APP_SOURCE,false, 0L, 0L)

        db3.insertSetting("hide_payment_number",0,8,1, companyId, "", preferences.getString("current_user_id", ""), AppConstants.APP_SOURCE, false, 0L, 0L)

        for (i in 0..11){
            db3.insertSetting("Description_FullWidth",1,showHSNArr[i],1, companyId, "", preferences.getString("current_user_id", ""), AppConstants.APP_SOURCE, false, 0L, 0L)
        }

        // inline_discount_summary uses status 2 for all twelve codes, unlike the status-1 loops
        // above.
        for (i in 0..11){
            db3.insertSetting("inline_discount_summary",0,showHSNArr[i],2, companyId, "", preferences.getString("current_user_id", ""), AppConstants.APP_SOURCE, false, 0L, 0L)
        }

        // Like the loops above, this check matches "india"/"ind" regardless of case. Every other
        // value adds these two extra rows with value 0.
        if (companyFragment.ba_country.lowercase(Locale.ROOT) != "india" && companyFragment.ba_country.lowercase(Locale.ROOT) != "ind") {
            db3.insertSetting("show_hsn", 0, 5, 2, companyId, "", preferences.getString("current_user_id", ""), AppConstants.APP_SOURCE, false, 0L, 0L)
            db3.insertSetting("show_sac", 0, 15, 2, companyId, "", preferences.getString("current_user_id", ""), AppConstants.APP_SOURCE, false, 0L, 0L)
        }

        // The access record goes through DatabaseHelper rather than DatabaseHelper2, and this
        // helper is closed as soon as the record is written.
        val db = DatabaseHelper(this)
        db.openDatabase()

        db.insertAccessRecord(
            actId = "ACT-" + UUID.randomUUID().toString(),
            accessId = companyId,
            comId = companyId,
            accessId_2 = ActivityConstants.defaultAccessId(),
            accessName = ActivityConstants.defaultAccessName(),
            created_by = companyFragment.name,
            created_date_time = "",
            app_module = "",
            device_token_id = "",
            phone_no = "",
            isLogin = 0,
            isSync = 0,
            created_at = Calendar.getInstance().timeInMillis,
            isPurged = 0,
            isFetch = false,
            updated_at = 0
        )

        db.closeDatabase()


        // apply() writes in the background. The company id stored here is what the
        // template-settings upsert below reads back, and this same editor is reused for the
        // preview string.
        val editor = preferences.edit()
        editor.putString("COMPANY", companyFragment.name)
        editor.putString(AppConstants.COMPANY_ID_KEY, companyId)
        editor.apply()



        val selectIndustryName = companyId
        // The industry id is "2" only when the package name equals the one compared here,
        // otherwise "1". The company id goes in as the name argument.
        val selectIndustryId = if (packageName == "com.evdedor.posandroid") "2" else "1"

        db3.insertCompanyIndustry(
            selectIndustryName, selectIndustryId,
            isPurged = false,
            created_by_image_date = 0L,
            updated_at = 0L
        )

        // As with the logo, a one-byte array stands in when there is no signature. The JSON
        // carries the signature title and name, with signDate fixed at "0".
        var signatureBytes = byteArrayOf(0)

        if (companyFragment.sign_base64_1 != "") {
            signatureBytes = Base64.decode(companyFragment.sign_base64_1, Base64.DEFAULT)
        }

        val jsonObject = JSONObject()
        jsonObject.put("signTitle", companyFragment.sign_title_1)
        jsonObject.put("signName", companyFragment.sign_name_1)
        jsonObject.put("signDate", "0")

        db3.insertImageInfo(
            "IMGINFO-" + UUID.randomUUID().toString(), 1, 1, companyId, "", "", "", "", "", "", jsonObject.toString(), "1", signatureBytes, preferences.getString("current_user_id", "0"),
            created_by_image_date = 0,
            sync_image_key = "",
            updated_at = "",
            isPurged = false,
            created_at = 0L,
            updated_at_new = 0L
        )

        if (appVariant != 3) {

            // The preview bitmap, when present, is stored twice: as bytes for the image row below
            // and as a quality-100 encoded string in "ALL_CUSTOM_TEMPLATE".
            var previewBytes = byteArrayOf(0)
            templateFragment.getPreviewBitmap()?.let {
                previewBytes = AppUtils.convertBitmapToByteArray(this, it)

                editor.putString(
                    "ALL_CUSTOM_TEMPLATE",
                    AppUtils.encodeBitmapToString(it, 100)
                )

                editor.apply()
            }

            // Makes sure getTemplateHelper() is non-null, since buildMarginsJson below receives it
            // through !!.
            if (templateFragment.getTemplateHelper() == null){
                templateFragment.setTemplateListener(ApiTemplate())
            }


            // Each template setting is upserted. It is updated if a row with the same key, status
            // and settings_for exists for the company id read from preferences (default "1"), and
            // inserted otherwise. empId is "0" whenever the stored user id is empty or "0".
            if (templateFragment.getSettingsList().size > 0) {
                for (item in templateFragment.getSettingsList()) {
                    var empId: String
                    if (!preferences.getString("current_user_id", "").equals("", true)
                        && !preferences.getString("current_user_id", "").equals("0", true)) {
                        empId = preferences.getString("current_user_id", "")!!
                    } else {
                        empId = "0"
                    }

                    if (empId.equals("", true) || empId.equals("0", true)) {
                        empId = "0"
                    }

                    if (db3.isSettingExists(item.setting_key, item.status, item.settings_for, preferences.getString(AppConstants.COMPANY_ID_KEY, "1"), "") == true) {
                        db3.updateSetting(item.setting_key, item.user_value, item.settings_for, item.status, preferences.getString(AppConstants.COMPANY_ID_KEY, "1"), "", AppConstants.APP_SOURCE, false, 0L, 0L)
                    } else {

                        db3.insertSetting(
                            item.setting_key,
                            item.user_value,
                            item.settings_for,
                            item.status,
                            preferences.getString(AppConstants.COMPANY_ID_KEY, "1"),
                            "",
                            empId,
                            AppConstants.APP_SOURCE,
                            false,
                            0L, 0L
                        )
                    }
                }
            }

            // A second image row, type "3", holds the preview bytes and the colour and margin JSON
            // from buildMarginsJson.
            db3.insertImageInfo(
                "IMGINFO-" + UUID.randomUUID().toString(), 1, 1, companyId, "", "", "", "", "", "", buildMarginsJson(templateFragment.getTemplateHelper()!!), "3", previewBytes, preferences.getString("current_user_id", "0"),
                created_by_image_date = 0,
                sync_image_key = "",
                updated_at = "",
                isPurged = false,
                created_at = 0L,
                updated_at_new = 0L
            )
        }

        // Insert the default categories for the new company
        try {
            // Each category object is read by the selected language code, "en" by default.
            // getString throws JSONException when that key is missing. The loop sits inside the
            // try, so the first such failure skips that category and every one after it. Empty
            // names are skipped.
            val jsonArray = AppUtils.getDefaultCategories(this)
            val jsonArrayLength = jsonArray.length()
            for (i in 0 until jsonArrayLength) {
                val jsonObject1 = jsonArray.getJSONObject(i)
                val categoryName =
                    jsonObject1.getString(preferences.getString("selected_language", "en")!!)
                val categoryDefaultPK = "CAT-" + UUID.randomUUID().toString()
                if (categoryName != null && categoryName.length != 0) {
                    db3.insertCategory(
                        categoryPK = categoryDefaultPK,
                        is_default = 1,
                        is_index = 1,
                        sorting_position = jsonObject1.getInt("main_id"),
                        parent_id = jsonObject1.getInt("parent_id"),
                        accessId = companyId,
                        categoryName = categoryName,
                        image_name = "",
                        sync_image_key = "",
                        sync_status = 0,
                        createdBy = preferences.getString("current_user_id", "0"),
                        isPurged = false,
                        created_at = 0L,
                        updated_at = 0L
                    )
                }
            }
        } catch (e1: JSONException) {
            e1.printStackTrace()
        }

        db3.closeDatabase()
        // The ApiCallbacks request is started only when a network is available; its response
        // handler takes no action.
        if (AppUtils.isNetworkAvailable(this)) {
            ApiCallbacks(
                this,
                false,
                object : ApiCallbacks.StringCallback {
                    override fun onResponse(response: String) {
                    }
                }
            )
        }


        // Finishing returns RESULT_OK with "companyCreated". Code after finish() in the caller
        // still runs before the activity goes away.
        finishWithResult("companyCreated")
    }


    /**
     * The list shows the stored email at index 0 and the log-out label at index 1. Tapping the
     * email only dismisses the dialog. Log out needs a network; without one a single-button alert
     * appears instead.
     */
    private fun showLogoutDialog() {
        val humanList =
            arrayOf(preferences.getString("current_user_email", "")!!, preferences.getString("LogoutTitleKey","Log Out")!!)
        val builder = AlertDialog.Builder(this)
        builder.setItems(humanList) { dialog, which ->

            dialog.dismiss()
            when (which) {

                1 -> {
                    if (AppUtils.isNetworkAvailable(this)) {
                        CompanySetupDialog(
                            this,
                            true,
                            LogoutCallback(this)
                        )
                    } else {

                       appUtils.showAlertDialog(this, preferences.getString("AlertKey", "Alert")!!, preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."), preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, id -> cancelDialog(dialog, id) }, null, null, false)
                    }
                }
            }
        }

        builder.setNegativeButton(
            preferences.getString("CancelKey", "Cancel"),
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })

        val alert = builder.create()

        val listView = alert.listView
        // getListView() is read after create() but before show(), which is enough to style its
        // dividers.
        listView.divider = ColorDrawable(resources.getColor(R.color.lightgrey))
        listView.dividerHeight = 1
        alert.show()
        // Dialog buttons exist only once show() has run, so this must come after it.
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
    }

    private fun cancelDialog(dialog: android.content.DialogInterface, id: Int) {
        dialog.cancel()
    }

    /**
     * After the setup dialog completes, user data is cleared and a purchase restore flow is
     * started. The activity finishes with "logout" only when that flow's callback runs.
     */
    class LogoutCallback internal constructor(private val activity: CompanyStartUpActivity) :
        CompanySetupDialog.CompanySetupListener {
        override fun onComplete() {
            AppUtils.clearUserData()

            PurchaseRestoreFlow(
                activity,
                "",
                "",
                "",
                "true",
                true,
                { _, _, _ ->
                    activity.finishWithResult("logout")
                })
        }
    }

    /**
     * Both outcomes return RESULT_OK; callers tell them apart by the "WHICH" extra, either
     * "companyCreated" or "logout".
     */
    private fun finishWithResult(result: String) {
        val i = Intent()
        i.putExtra("WHICH", result)
        setResult(RESULT_OK, i)
        this.finish()
    }


    /**
     * Labels each document type from preferences and then sets visibility. Product, time logs and
     * proforma are always hidden. Estimates, challans, credit notes, packing slips and delivery
     * notes are also hidden when the package name matches the compared one.
     */
    private fun showTemplateMenu() {
        val popupMenu = PopupMenu(this, binding.templateSelectionLayout)

        popupMenu.menuInflater.inflate(R.menu.pdf_setting_middle, popupMenu.menu)

        popupMenu.menu.findItem(R.id.menu_all)
            .setTitle(preferences.getString("AllKey", "All"))
        popupMenu.menu.findItem(R.id.menu_invoices)
            .setTitle(preferences.getString("InvoiceStrKey", "Invoice"))
        popupMenu.menu.findItem(R.id.menu_proforma)
            .setTitle(preferences.getString("ProformaInvoiceKey", "Proforma Invoice"))
        popupMenu.menu.findItem(R.id.menu_estimates)
            .setTitle(preferences.getString("HeaderEstimateKey", "Estimate"))
        popupMenu.menu.findItem(R.id.menu_delivery_challan)
            .setTitle(preferences.getString("DCTitleKey", "Delivery Challan"))
        popupMenu.menu.findItem(R.id.menu_po)
            .setTitle(preferences.getString("PurchaseOderTitleKey", "Purchase Order"))
        popupMenu.menu.findItem(R.id.menu_bill)
            .setTitle(preferences.getString("BillTitleKey", "Bill"))
        popupMenu.menu.findItem(R.id.menu_payment_made)
            .setTitle(preferences.getString("PaymentMadeTitleKey", "Payment Made"))
        popupMenu.menu.findItem(R.id.menu_debit_note)
            .setTitle(preferences.getString("DebitNoteTitleKey", "Debit Note"))
        popupMenu.menu.findItem(R.id.menu_payment_receive)
            .setTitle(preferences.getString("PaymentReceiptKey", "Payment Receipt"))
        popupMenu.menu.findItem(R.id.menu_creditnote)
            .setTitle(preferences.getString("CreditNoteLabelKey", "Credit Note"))
        popupMenu.menu.findItem(R.id.menu_statement)
            .setTitle(preferences.getString("StatementKey", "Statement"))

        popupMenu.menu.findItem(R.id.menu_packing)
            .setTitle(preferences.getString("PackingSlipTitleKey", "Packing Slip"))

        popupMenu.menu.findItem(R.id.menu_delivery)
            .setTitle(preferences.getString("DeliveryNoteHeaderKey", "Delivery Note"))

        popupMenu.menu.findItem(R.id.menu_product).isVisible = false
        popupMenu.menu.findItem(R.id.menu_timelogs).isVisible = false
        popupMenu.menu.findItem(R.id.menu_proforma).isVisible = false

        popupMenu.menu.findItem(R.id.menu_all).isVisible = true
        popupMenu.menu.findItem(R.id.menu_estimates).isVisible = true
        popupMenu.menu.findItem(R.id.menu_delivery_challan).isVisible = true
        popupMenu.menu.findItem(R.id.menu_creditnote).isVisible = true
        popupMenu.menu.findItem(R.id.menu_statement).isVisible = true
        popupMenu.menu.findItem(R.id.menu_po).isVisible = true
        popupMenu.menu.findItem(R.id.menu_bill).isVisible = true
        popupMenu.menu.findItem(R.id.menu_payment_made).isVisible = true
        popupMenu.menu.findItem(R.id.menu_debit_note).isVisible = true
        popupMenu.menu.findItem(R.id.menu_payment_receive).isVisible = true
        popupMenu.menu.findItem(R.id.menu_invoices).isVisible = true
        popupMenu.menu.findItem(R.id.menu_packing).isVisible = true
        popupMenu.menu.findItem(R.id.menu_delivery).isVisible = true

        if (this@CompanyStartUpActivity.packageName.equals(
                "com.evdedor.posandroid",
                true
            )
        ) {
            popupMenu.menu.findItem(R.id.menu_estimates).isVisible = false
            popupMenu.menu.findItem(R.id.menu_delivery_challan).isVisible = false
            popupMenu.menu.findItem(R.id.menu_proforma).isVisible = false
            popupMenu.menu.findItem(R.id.menu_creditnote).isVisible = false
            popupMenu.menu.findItem(R.id.menu_packing).isVisible = false
            popupMenu.menu.findItem(R.id.menu_delivery).isVisible = false
        }


        // The current type is coloured by getItem(getDocumentTypeCode()), which indexes menu items
        // by position with hidden items counted. For example, code 0 highlights the first item in
        // the menu resource.
        val spanString =
            SpannableString(popupMenu.menu.getItem(templateFragment.getDocumentTypeCode()).title)
        spanString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this, R.color.menu_color
                )
            ), 0, spanString.length, 0
        )
        popupMenu.menu.getItem(templateFragment.getDocumentTypeCode()).title = spanString


        popupMenu.show()

        popupMenu.setOnMenuItemClickListener {
                item -> selectTemplateType(this@CompanyStartUpActivity, item)
        }
    }

    /**
     * Maps the chosen menu item to a documentType string, then updates the label, refreshes the
     * preview and reloads the settings list. Returns true for every item, so any click counts as
     * handled.
     */
    private fun selectTemplateType(activity: CompanyStartUpActivity, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_invoices -> activity.templateFragment.documentType =
                "invoice"
            R.id.menu_proforma -> activity.templateFragment.documentType =
                "proforma"
            R.id.menu_estimates -> activity.templateFragment.documentType =
                "estimate"
            R.id.menu_delivery_challan -> activity.templateFragment.documentType =
                "delivery_challan"
            R.id.menu_po -> activity.templateFragment.documentType =
                "po"
            R.id.menu_bill -> activity.templateFragment.documentType =
                "bill"
            R.id.menu_payment_made -> activity.templateFragment.documentType =
                "payment_made"
            R.id.menu_debit_note -> activity.templateFragment.documentType =
                "debit"
            R.id.menu_payment_receive -> activity.templateFragment.documentType =
                "payment"
            R.id.menu_creditnote -> activity.templateFragment.documentType =
                "credit"
            R.id.menu_statement -> activity.templateFragment.documentType =
                "statement"
            R.id.menu_packing -> activity.templateFragment.documentType =
                "packing"
            R.id.menu_all -> activity.templateFragment.documentType = "all"
            R.id.menu_delivery -> activity.templateFragment.documentType = "delivery"
        }


        activity.binding.filterName.text = activity.reportTitle
        activity.templateFragment.refreshPreview()
        activity.templateFragment.ModelLoadTask().execute(false)
        return true
    }

    /**
     * Lets other code re-read reportTitle into the filter label after documentType changes.
     */
    fun refreshReportTitle() { binding.filterName.text = reportTitle }

    /**
     * System back is ignored; only the on-screen buttons or finishWithResult leave the steps.
     */
    override fun onBackPressed() { }


    /**
     * Maps templateFragment.documentType to its localized label. Types with no case here, such as
     * "proforma", "bill", "payment_made" and "debit", fall back to the "All" label. The !! cannot
     * fail, because every getString has a non-null default.
     */
    val reportTitle: String
        get() {
            return when (templateFragment.documentType) {
                "statement" -> preferences.getString(
                    "StatementKey", "Statement"
                )!!
                "estimate" -> preferences.getString(
                    "HeaderEstimateKey", "Estimate"
                )!!
                "delivery_challan" -> preferences.getString(
                    "DCTitleKey", "Delivery Challan"
                )!!
                "credit" -> preferences.getString(
                    "CreditNoteLabelKey", "Credit Note"
                )!!
                "packing" -> preferences.getString(
                    "PackingSlipTitleKey", "Packing Slip"
                )!!
                "payment" -> preferences.getString(
                    "PaymentReceiptKey", "Payment Receipt"
                )!!
                "po" -> preferences.getString(
                    "PurchaseOderTitleKey", "Purchase Order"
                )!!
                "all" -> preferences.getString(
                    "AllKey", "All"
                )!!
                "delivery" -> preferences.getString(
                    "DeliveryNoteHeaderKey", "Delivery Note"
                )!!
                "invoice" -> preferences.getString(
                    "InvoiceStrKey", "Invoice"
                )!!
                else -> preferences.getString(
                    "AllKey", "All"
                )!!
            }
        }

    /**
     * Resizes the tablet panel after rotation. Landscape uses half the screen width, for example
     * 2000 pixels wide gives a width of 1000 and a height of screen height minus 200. Portrait
     * uses three quarters of each dimension.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppUtils.isTab(this)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )

            val metricsB = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metricsB)
            val height = metricsB.heightPixels
            val width = metricsB.widthPixels
            val params = window.attributes
            params.alpha = 1.0f
            params.dimAmount = 0.5f
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
                params.height = height - 200
                params.width = width - (width / 2)
            } else {
                params.height = height - (height / 4)
                params.width = width - (width / 4)

            }

            params.y = -(AppUtils.getActionBarHeight(this) / 2)
            window.attributes = params

            window.setLayout(params.width, params.height)
        }
    }

    /**
     * Builds the company's email and PDF configuration JSON. An empty country becomes "US" and an
     * empty language "en", so lang_locale2 reads, for example, "en_US". A due-date index of 0
     * stores payment terms "0"; otherwise netDays is stored. Any exception is logged and "" is
     * returned.
     */
    fun buildEmailConfigJson(): String {

        return try {
            val countryCode = companyFragment.languageCountry
            val languageCode = companyFragment.languageCode

            val countryName: String = if (countryCode == "") {
                "US"
            } else {
                countryCode
            }

            val language: String = if (languageCode == "") {
                "en"
            } else {
                languageCode
            }

            val mainObject = JSONObject()

            if (companyFragment.dueDateIndex == 0) {
                mainObject.put("payment_terms", "0")
            } else {
                mainObject.put("payment_terms", companyFragment.netDays.toString())
            }

            mainObject.put("currency_locale", companyFragment.currencyIdentifier)
            mainObject.put("Buisness_number", companyFragment.regNo)
            mainObject.put("lang_locale2", "${language}_${countryName}")
            mainObject.put("DecimalPoints", companyFragment.decimalPlaces)
            mainObject.put("Mobile_number", companyFragment.mobile)
            mainObject.put("FaxNo", companyFragment.fax)

            // collectSelectedNames must run before selectedPaymentMethodList is read. Removing the
            // list's brackets turns [Cash, Cheque] into "Cash, Cheque".
            paymentFragment.collectSelectedNames()

            val paymentMethodListStr =
                paymentFragment.selectedPaymentMethodList.toString()
                    .replace("[", "")
                    .replace("]", "")
            mainObject.put("payment_str", paymentMethodListStr)

            // Scaling, margin and alignment values from the template fragment go into Saclling_Dic
            // as strings. Paper_Size takes the spacing type and FullPDFPage the border width.
            val saclingObject = JSONObject()
            saclingObject.put("Scalling", templateFragment.getScalingType().toString())
            saclingObject.put("Horizontal", templateFragment.getMarginSize().toString())
            saclingObject.put("Vertical", templateFragment.getVerticalAlignment().toString())

            val taxObject = JSONObject()
            taxObject.put("Product", "")
            taxObject.put("Task", "")

            mainObject.put("Saclling_Dic", saclingObject)
            mainObject.put("TaxDic", taxObject)
            mainObject.put("Paper_Size", templateFragment.getSpacingType().toString())
            mainObject.put("FullPDFPage", templateFragment.getBorderWidth().toString())
            mainObject.put("email_font_Size", "12")
            mainObject.put("email_Font_Name", "Arial")
            mainObject.put("Font_Name", templateFragment.getFontName())
            mainObject.put("Font_Size", templateFragment.getFontSize())

            val emailSubjectObject = JSONObject()
            emailSubjectObject.put("CreditEmailFormate", "Credit Note #: <credit note#> From: <company>")
            emailSubjectObject.put("dn_subject", "Debit Note  #: <debitnote#> From: <company>")
            emailSubjectObject.put("PurchaseEmailFormate", "P.O #:<p.o#> From: <company>")

            // Country "GB" switches the estimate subject and body wording to "Quote", and
            // appVariant 2 switches invoice wording to "Order". All other values keep Estimate and
            // Invoice.
            if (countryName == "GB") {
                emailSubjectObject.put("EstimateEmailFormate", "Quote #: <estimate#> From: <company>")
            } else {
                emailSubjectObject.put("EstimateEmailFormate", "Estimate #: <estimate#> From: <company>")
            }

            emailSubjectObject.put("deliverychallan_subject ", "Delivery Challan #: <deliverychallan#> From: <company>")
            emailSubjectObject.put("ProformaEmailFormate", "Proforma Invoice #: <proforma_invoice#> From: <company>")
            emailSubjectObject.put("StatementEmailFormate", "Statement <customer> from <from> to <to>")
            emailSubjectObject.put("PaymentReceiptEmailFormate", "Payment Receipt")

            if (appVariant != 2) {
                emailSubjectObject.put("InvoiceEmailFormate", "Invoice #: <invoice#> From: <company>")
            } else {
                emailSubjectObject.put("InvoiceEmailFormate", "Order #: <order#> From: <company>")
            }

            emailSubjectObject.put("bill_subject", "Bill #: <bill#> from <company>")
            emailSubjectObject.put("payment_made_subject", "Payment Receipt")
            emailSubjectObject.put("SalesEmailFormate", "Sales Receipt #: <sales_receipt#> From: <company>")

            mainObject.put("Email_SubjectFrmt_Dic", emailSubjectObject)

            val emailFormateObject = JSONObject()

            emailFormateObject.put("CreditEmailFormate", "Dear <customer> \n\n<notes> \n\nCredit Note #: <credit note#> \nCredit Note Total Amount: <total> \n\n<terms>\n<pdf_file>\n<attachment>")
            emailFormateObject.put("dn_body", "Dear <vendor> \n\n<notes>\n\nDebit Note #: <debitnote#> \nDebit Note Total Amount: <total>\n\n<terms>\n<pdf_file>\n<attachment>")
            emailFormateObject.put("PurchaseEmailFormate", "Dear <vendor> \n\n<notes> \n\nP.O. #: <p.o#> \nPurchase Order Amount: <total> \n\n<terms>\n<pdf_file>\n<attachment>")

            if (countryName == "GB") {
                emailFormateObject.put("EstimateEmailFormate", "Dear <customer> \n\n<notes> \n\nQuote #: <estimate#> \nQuote Total Amount: <total> \n\n<terms>\n<pdf_file>\n<attachment>")
            } else {
                emailFormateObject.put("EstimateEmailFormate", "Dear <customer> \n\n<notes> \n\nEstimate #: <estimate#> \nEstimate Total Amount: <total> \n\n<terms>\n<pdf_file>\n<attachment>")
            }

            emailFormateObject.put("deliverychallan_body", "Dear <customer>\n\n<notes>\n\nDelivery Challan #<deliverychallan#> \nDelivery Challan Total Amount: <total> \n\n<terms>\n<pdf_file>\n<attachment>")
            emailFormateObject.put("ProformaEmailFormate", "Dear <customer> \n\n<notes> \n\nProforma Invoice #: <proforma_invoice#> \nProforma Invoice Total Amount: <total> \n\n<terms>\n<pdf_file>\n<attachment>")
            emailFormateObject.put("StatementEmailFormate", "Dear <customer> \n\n<notes> \n\nStatement Total Amount: <total> \nStatement Total Paid Amount: <paid> \n\n<pdf_file>")
            emailFormateObject.put("PaymentReceiptEmailFormate", "Dear <customer> \n\nPayment#: <payment#> \n\n<notes> \n\nPayment Total Amount: <total>")

            if (appVariant != 2) {
                emailFormateObject.put("InvoiceEmailFormate", "Dear <customer> \n\n<notes> \n\nInvoice #: <invoice#> \nInvoice Total Amount: <total> \n\n<paypal>\n<terms>\n<pdf_file>\n<attachment>")
            } else {
                emailFormateObject.put("InvoiceEmailFormate", "Dear <customer> \n\n<notes> \n\nOrder #: <order#> \nOrder Total Amount: <total> \n\n<paypal>\n<terms>\n<pdf_file>\n<attachment>")
            }

            emailFormateObject.put("bill_body", "Dear <vendor> \n\n<notes> \n\nBill #<bill#>\nBill Total Amount: <total> \n\n<terms>\n<pdf_file>\n<attachment>")
            emailFormateObject.put("payment_made_body", "Dear <vendor> \n\nPayment #<payment#>\nPayment Total Amount: <total>\n\n<notes>")
            emailFormateObject.put("SalesEmailFormate", "Dear <customer> \n\n<notes> \n\nSales Receipt #: <sales_receipt#> \nSales Receipt Total Amount: <total> \n\n<paypal>\n<terms>\n<pdf_file>\n<attachment>")

            mainObject.put("Email_Formate_Dic", emailFormateObject)

            // module_filename gives the default PDF file name for each document type, using the
            // same angle-bracket placeholders as the subjects and bodies.
            val bmailModuleFileNameObject = JSONObject()
            bmailModuleFileNameObject.put("credit", "Credit Note #<credit note#>")
            bmailModuleFileNameObject.put("estimate", "Estimate #<estimate#>")
            bmailModuleFileNameObject.put("delivery_challan", "Delivery Challan #<deliverychallan#>")
            bmailModuleFileNameObject.put("invoice", "Invoice #<invoice#>")
            bmailModuleFileNameObject.put("payment", "Payment Receipt")
            bmailModuleFileNameObject.put("proforma", "Proforma Invoice #<proforma_invoice#>")
            bmailModuleFileNameObject.put("purchase", "Purchase Order #<p.o#>")
            bmailModuleFileNameObject.put("sales", "Sales Receipt #<salesreceipt#>")
            bmailModuleFileNameObject.put("statement", "<customer> Statement")

            mainObject.put("module_filename", bmailModuleFileNameObject)

            // The CC and BCC maps start with empty strings for each document type.
            val emailModuleCCObject = JSONObject()
            emailModuleCCObject.put("credit", "")
            emailModuleCCObject.put("estimate", "")
            emailModuleCCObject.put("delivery_challan", "")
            emailModuleCCObject.put("invoice", "")
            emailModuleCCObject.put("payment", "")
            emailModuleCCObject.put("proforma", "")
            emailModuleCCObject.put("purchase", "")
            emailModuleCCObject.put("sales", "")
            emailModuleCCObject.put("statement", "")

            mainObject.put("module_cc", emailModuleCCObject)

            val emailModuleBCCObject = JSONObject()
            emailModuleBCCObject.put("credit", "")
            emailModuleBCCObject.put("debit", "")
            emailModuleBCCObject.put("estimate", "")
            emailModuleBCCObject.put("delivery_challan", "")
            emailModuleBCCObject.put("invoice", "")
            emailModuleBCCObject.put("payment", "")
            emailModuleBCCObject.put("proforma", "")
            emailModuleBCCObject.put("purchase", "")
            emailModuleBCCObject.put("sales", "")
            emailModuleBCCObject.put("statement", "")

            mainObject.put("module_bcc", emailModuleBCCObject)

            mainObject.put("FromMail", "")

            mainObject.toString()
        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
            ""
        }

    }

    /**
     * Each terms builder below returns a JSON object whose listed keys are all empty strings, and
     * "" if building fails. insertCompany receives this one as company_proforma_json.
     */
    fun buildProformaTermsJson(): String {
        return try {
            val finalObject = JSONObject()
            finalObject.put("proforma_terms", "")
            finalObject.put("proforma_notes", "")
            finalObject.put("sales_terms", "")
            finalObject.put("sales_notes", "")
            finalObject.put("deliverychallan_terms", "")
            finalObject.put("deliverychallan_notes", "")
            finalObject.put("bill_terms", "")
            finalObject.put("bill_notes", "")
            finalObject.put("dn_terms", "")
            finalObject.put("dn_notes", "")
            finalObject.toString()
        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
            ""
        }
    }

    /**
     * Empty credit note terms and notes.
     */
    fun buildCreditTermsJson(): String {
        return try {
            val finalObject = JSONObject()
            finalObject.put("credit_terms", "")
            finalObject.put("credit_notes", "")
            finalObject.toString()
        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
            ""
        }

    }

    /**
     * Empty purchase order notes and terms.
     */
    fun buildPoTermsJson(): String {
        return try {
            val mainObject = JSONObject()
            mainObject.put("po_notes", "")
            mainObject.put("po_terms", "")
            mainObject.toString()
        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
            ""
        }

    }

    /**
     * Empty estimate terms and notes.
     */
    fun buildEstimateTermsJson(): String {
        return try {
            val finalObject = JSONObject()
            finalObject.put("estimate_terms", "")
            finalObject.put("estimate_notes", "")
            finalObject.toString()
        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
            ""
        }

    }

    /**
     * Empty invoice terms, notes and bank details.
     */
    fun buildInvoiceTermsJson(): String {
        return try {
            val finalObject = JSONObject()
            finalObject.put("invoice_terms", "")
            finalObject.put("invoice_notes", "")
            finalObject.put("banks_details", "")
            finalObject.toString()
        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
            ""
        }

    }

    /**
     * Joins each colour list with commas, for example [0, 0, 255] becomes "0,0,255". Colours come
     * from templateFragment and margins from the template argument. Spacing type 1 selects
     * primaryMargins and any other value selects secondaryMargins. A null margins object makes
     * JSONObject.put receive null, which leaves that key out.
     */
    private fun buildMarginsJson(template: ApiTemplate): String {
        return try {

            val border = AppUtils.listToString(templateFragment.getBorderColor(), ",")
            val header = AppUtils.listToString(templateFragment.getHeaderColor(), ",")
            val text = AppUtils.listToString(templateFragment.getTextColor(), ",")
            val fillText = AppUtils.listToString(templateFragment.getFillTextColor(), ",")


            val jsonObject = JSONObject()

            jsonObject.put("selectedFillColor", border)
            jsonObject.put("selectedLineColor", header)
            jsonObject.put("selectedFontColor", text)
            jsonObject.put("selectedFillTextColor", fillText)

            if (templateFragment.getSpacingType() == 1) {
                jsonObject.put("left", template.primaryMargins?.left)
                jsonObject.put("right", template.primaryMargins?.right)
                jsonObject.put("top", template.primaryMargins?.top)
                jsonObject.put("bottom", template.primaryMargins?.bottom)
            } else {
                jsonObject.put("left", template.secondaryMargins?.left)
                jsonObject.put("right", template.secondaryMargins?.right)
                jsonObject.put("top", template.secondaryMargins?.top)
                jsonObject.put("bottom", template.secondaryMargins?.bottom)
            }

            jsonObject.toString()
        } catch (ex: Exception) {
            // Any failure prints the stack trace, and the method returns "" as the image row's
            // JSON.
            ex.printStackTrace()
            ""
        }

    }

}
