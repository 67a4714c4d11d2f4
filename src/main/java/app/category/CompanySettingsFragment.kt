/*
 * Runs a form for creating or editing one company profile: contact details, address, tax and
 * registration numbers, number format, currency, decimal places, payment terms, financial-year
 * start month, a logo and up to two signatures. initializeScreen runs once per view and fills the
 * month and payment-term label arrays and the per-country settings first. It then fills the fields
 * either from the stored record, when the "PK" argument is non-empty, or from the device locale
 * for a new company, and only after that builds the language and currency dropdowns from those
 * fields. User choices land in the public fields, and readFormValues copies the text inputs into
 * them, so callers read the fields after calling it. The logo and signature flows chain activity
 * launches through ActivityResultHelper, and each result comes back to handleActivityResult under
 * its own request code.
 */
package app.category

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.PopupMenu

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.evdedor.CropImageClasses.CropImageActivity
import com.evdedor.CropImageClasses.CropImageUtils
import com.evdedor.Models.CountryWiseSettings.CommonCountryModel
import com.evdedor.Models.CountryWiseSettings.CountryWiseSettingsModel
import com.evdedor.Models.CurrencyModel
import com.evdedor.Models.LanguageData
import com.evdedor.Signature.SignatureActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.Utility.PreviewImage
import com.evdedor.timetracker.R

import app.adapter.CurrencyAdapter
import app.adapter.LanguageAdapter
import app.common.GlobalData
import app.config.ApiRequester
import constants.AppConstants
import app.config.AppConstants2
import app.config.ResponseListener
import database.DatabaseHelper
import databinding.ConfirmDialog as NewEditCompanyBinding
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.document.UriPathResolver
import app.template.settings.ImageSourceSheet
import app.template.settings.ScannerFragment
import dashboard.ActivityResultHelper

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.io.File
import java.util.Collections
import java.util.Locale

/**
 * Serves as the click listener for the header, menu, logo and signature rows, and as the
 * ResponseListener that receives the country list request tagged 989.
 */
class CompanySettingsFragment : ScannerFragment(), View.OnClickListener, ResponseListener {

    /**
     * Set in onCreateView; requireBinding() throws a NullPointerException if any code reaches it
     * before then.
     */
    private var binding: NewEditCompanyBinding? = null
    /**
     * Tags for the camera launch here and the gallery launch on the next line.
     * handleActivityResult tells results apart by these values, together with 9999 for
     * permissions, 203 for the crop screen, and 888 and 777 for the two signature slots.
     */
    private val requestCodeCamera = 106
    private val requestCodeGallery = 107
    /**
     * The logo currently shown. It is decoded from the stored Base64 in updateLogoViews or
     * produced by the crop result, and set to null when the user removes it. showLogoChooser
     * offers the remove option only while this is non-null.
     */
    var logoBitmap: Bitmap? = null
        private set

    /**
     * Loaded in initializeScreen before setupRequiredLabels and loadDefaultCompany, which both
     * pick a per-country entry (usa, uk, ind, cad, aus, uae, sa) out of it.
     */
    lateinit var countryWiseSettingsModel: CountryWiseSettingsModel
    /**
     * Device default locale, captured in initializeScreen. Its country code picks the per-country
     * settings, and its string form (such as "en_US") seeds the default currency for a new
     * company.
     */
    lateinit var current: Locale

    // Location data (ba refers to business_address)
    var ba_street1 = ""
        private set
    var ba_street2 = ""
        private set
    var ba_city = ""
        private set
    /**
     * Filled from the stored record, by the tax-ID watcher when a matching state code is found,
     * and by readFormValues, which lowercases it.
     */
    var ba_state = ""
    var ba_zip = ""
        private set
    var ba_country = ""
        private set
    var regNo = ""
        private set
    var vatno = ""
        private set

    // Logo and Signature
    private var comp_logo = ""
    /**
     * Text form of the selected decimal-places segment position. "2" matches the segment position
     * that loadDefaultCompany selects for a new company.
     */
    var decimalPlaces = "2"
        private set
    /**
     * Base64 image of signature slot 1, empty when there is none. onClick writes it into the
     * "signature" preference before SignatureActivity opens, and the 888 result reads that
     * preference back into this field.
     */
    var sign_base64_1 = ""
        private set
    var sign_name_1 = ""
        private set
    var sign_title_1 = ""
        private set
    var sign_base64_2 = ""
        private set
    var sign_name_2 = ""
        private set
    var sign_title_2 = ""
        private set
    /**
     * Whether each signature shows its date. It stays true unless the stored sign JSON or the
     * signature screen's reply says otherwise.
     */
    private var isDateShow_1 = true
    private var isDateShow_2 = true

    // Company Info
    private var company_id = ""
    /**
     * Rows returned by CompanyDetailLoader; only the first row is ever read.
     */
    private var companyList = ArrayList<CompanyInfo>()

    var name = ""
        private set
    var email = ""
        private set
    var phone = ""
        private set
    var mobile = ""
        private set
    var fax = ""
        private set
    var company_url = ""
        private set
    private var default_hour_rate = ""

    // Language and Currency
    var languageDisplay = "English (United States)"
    /**
     * Locale-style key of the chosen currency: the device locale string for a new company, the
     * stored selectedCurrency for an existing one, or CurrencyModel.identifier after a pick. A
     * manual edit empties it, and then setupCurrencyDropdown falls back to "en_US".
     */
    var currencyIdentifier = ""
    var selectedCurrency = ""
        private set
    /**
     * Java callers see this property's getter as companyLanguageCode() instead of the default
     * getter name.
     */
    @get:JvmName("companyLanguageCode")
    var languageCode = "en"
    var languageCountry = "US"
    var currencyDisplay = ""
    var currencyCode = ""
    var currencySymbol = ""

    /**
     * Holds the record's settingsJson text exactly as loaded; this class assigns it nowhere else.
     */
    var localCurrency = ""
        private set
    var languageCompany = ""
        private set

    // UI Configuration
    private var imageBackgroundColor = 0
    /**
     * Resolved once in initializeScreen from colour resources.
     */
    private var inputColor = 0
    private var dark_gray = 0

    /**
     * Created in onCreateView. Every launch in this class goes through it with a callback that
     * forwards the result to handleActivityResult under the same request code.
     */
    private var activityResultHelper: ActivityResultHelper? = null
    /**
     * Holds the last menu that was opened, so onConfigurationChanged can dismiss it.
     */
    private var popupMenu: PopupMenu? = null
    /**
     * File the camera writes into, later replaced by the cropped image file. After a crop it is
     * decoded and then deleted.
     */
    private var tempImageFile: File? = null

    /**
     * Twelve localized month labels, where index 0 is January. startMonthIndex indexes into this
     * array.
     */
    lateinit var startMonth: Array<String?>
    /**
     * Twelve localized payment-term labels. Their order matches the indices set in showNetMenu and
     * the day-to-index table in loadCompanyData.
     */
    lateinit var dueDate: Array<String?>

    /**
     * dueDateIndex is the menu position from 0 to 11, and netDays is the matching number of days;
     * for example, index 5 goes with 30 days.
     */
    var dueDateIndex = 0
        private set
    var netDays = 0
        private set
    /**
     * Zero-based month in which the financial year starts; it indexes startMonth.
     */
    var startMonthIndex = 0
        private set

    private var apiClient: ApiRequester? = null
    /**
     * Backing list for the country autocomplete. It is either the shared GlobalData list or a
     * fresh list that the 989 response fills.
     */
    private var countryList = ArrayList<String>()

    // Tracking states
    private var addressArrowRotation = 0f
    /**
     * Both arrow angles double as section state: 180 means collapsed and 0 means expanded, as the
     * toggle methods set them.
     */
    private var settingsArrowRotation = 0f

    // Flags
    private var hasCompanyId = false
    /**
     * Kept current by the global layout listener. When the keyboard is already up, the dropdown
     * delays are shortened.
     */
    private var keyboardShown = false
    /**
     * elapsedRealtime of the last handled currency focus or click. Both listeners share it, so a
     * single tap that fires both events runs the logic once.
     */
    private var lastClickTime = 0L

    /**
     * Scroll target used when a dropdown opens. It is computed on first use and cached, and 0
     * means it has not been computed yet.
     */
    private var scrollPosition = 0

    /**
     * "1" when the country settings name A4 paper, otherwise "2". setupRequiredLabels sets it.
     */
    var defaultPaperSize = "2"
        private set

    // Pending action after permission: 6 = gallery, 7 = camera
    private var pendingImageSource = 0

    /**
     * Built in setupLanguageDropdown. Code that may run earlier checks isInitialized before using
     * it.
     */
    lateinit var languageAdapter: LanguageAdapter

    /**
     * Non-null access to the binding, valid only after onCreateView has run.
     */
    private fun requireBinding(): NewEditCompanyBinding = binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment returns the root view and does not add it to
        // the container itself.
        binding = NewEditCompanyBinding.inflate(inflater, container, false)
        // Casts the host to AppCompatActivity, so this fragment must be hosted by one or the cast
        // throws.
        activityResultHelper = ActivityResultHelper(requireActivity() as AppCompatActivity)
        return requireBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs here because every setup step touches views from the binding.
        initializeScreen()
    }

    /**
     * Wires the whole screen: it starts or reuses the country list, applies theme colours, sets
     * localized hints, registers listeners, fills the form and builds the dropdowns. The order is
     * required. populateLabels must fill startMonth and dueDate before either loader indexes them,
     * and the dropdown builders read the language, currency and decimal fields that the loaders
     * set.
     */
    private fun initializeScreen() {
        // company_id comes from "PK", which defaults to empty; an empty id marks a new company.
        // arguments!! throws when the fragment was created without an arguments bundle.
        company_id = arguments!!.getString("PK", "")

        apiClient = ApiRequester(requireActivity(), this)

        // Country names are fetched once into GlobalData.COUNTRY_LIST. An empty list sends request
        // 989, whose reply onResponse handles; otherwise the cached list is used directly as the
        // adapter's data.
        if (GlobalData.COUNTRY_LIST.size == 0) {
            val requestParams = HashMap<String, String>()
            apiClient!!.request(requestParams, 989, AppConstants.COUNTRY_URL, false, "POST")
        } else {
            countryList = GlobalData.COUNTRY_LIST
        }

        // Per-country defaults such as paper size, tax-ID, state and zip labels, and the
        // financial-year start month.
        countryWiseSettingsModel = AppUtils.loadCountryWiseSettings()

        hasCompanyId = company_id.isNotEmpty()

        inputColor = ContextCompat.getColor(requireActivity(), R.color.input_color)
        dark_gray = ContextCompat.getColor(requireActivity(), R.color.dark_grey)
        // imageBackgroundColor falls back to "#007aff" when no theme colour is stored.
        // Color.parseColor throws if the stored text is not a valid colour.
        imageBackgroundColor = Color.parseColor(appPreference.getString("themeSelectedColor", "#007aff"))

        val drawable = requireBinding().initialLayout.background
        // With the default theme, the placeholder is painted with the blue resource through
        // SRC_ATOP and the segment group gets a border and a blue selection. With any other theme,
        // its colour is multiplied into the placeholder background.
        if (appPreference.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR) {
            drawable.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.blue), PorterDuff.Mode.SRC_ATOP)
            requireBinding().companySegmentGroup.setBorder(3,
                ContextCompat.getColor(requireActivity(), R.color.liggray), 0, 0)
            requireBinding().companySegmentGroup.setSelectedBackground(ContextCompat.getColor(requireActivity(), R.color.blue))
        } else {
            drawable.setColorFilter(imageBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
        requireBinding().initialLayout.background = drawable

        // View.setForceDarkAllowed exists from API 29. Turning it off keeps the system from
        // darkening the segment group automatically, and the explicit dark-mode colours below take
        // over.
        if (Build.VERSION.SDK_INT >= 29) {
            requireBinding().companySegmentGroup.setForceDarkAllowed(false)
            if (AppUtils.isDarkMode(requireActivity())) {
                requireBinding().companySegmentGroup.setSelectedBackground(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.gray
                    )
                )
                requireBinding().companySegmentGroup.setBackground(ContextCompat.getColor(requireActivity(),
                    R.color.black_75))
                requireBinding().segmentButton0.setTextColor(ContextCompat.getColor(requireActivity(),
                    R.color.white))
                requireBinding().segmentButton0.setSelectedTextColor(ContextCompat.getColor(requireActivity(),
                    R.color.white))
                requireBinding().segmentButton1.setTextColor(ContextCompat.getColor(requireActivity(),
                    R.color.white))
                requireBinding().segmentButton1.setSelectedTextColor(ContextCompat.getColor(requireActivity(),
                    R.color.white))
                requireBinding().segmentButton2.setTextColor(ContextCompat.getColor(requireActivity(),
                    R.color.white))
                requireBinding().segmentButton2.setSelectedTextColor(ContextCompat.getColor(requireActivity(),
                    R.color.white))
                requireBinding().segmentButton3.setTextColor(ContextCompat.getColor(requireActivity(),
                    R.color.white))
                requireBinding().segmentButton3.setSelectedTextColor(ContextCompat.getColor(requireActivity(),
                    R.color.white))
                requireBinding().segmentButton4.setTextColor(ContextCompat.getColor(requireActivity(),
                    R.color.white))
                requireBinding().segmentButton4.setSelectedTextColor(ContextCompat.getColor(requireActivity(),
                    R.color.white))
            }
        }

        // Assumes imageLayout's background is a GradientDrawable, since the cast throws otherwise,
        // and draws a 2 px white border around the logo frame.
        val gradientDrawable = requireBinding().imageLayout.background as GradientDrawable
        gradientDrawable.setStroke(2, Color.WHITE)
        requireBinding().imageLayout.background = gradientDrawable

        requireBinding().currencyHeaderLayout.setEndIconTintList(android.content.res.ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.black)))
        requireBinding().languageHeaderLayout.setEndIconTintList(android.content.res.ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.black)))

        current = Locale.getDefault()

        // Hints come from localized preference strings with English fallbacks, and the appended
        // asterisk marks the name as required.
        requireBinding().companyNameLayout.hint = appPreference.getString("BusinessNameKey", "Business Name")!! + "*"
        requireBinding().emailLayout.hint = appPreference.getString("EmailKey", "Email")
        requireBinding().phoneLayout.hint = appPreference.getString("PhoneKey", "Phone")
        requireBinding().mobileLayout.hint = appPreference.getString("MobileKey", "Mobile")
        requireBinding().faxLayout.hint = appPreference.getString("FaxKey", "Fax")
        requireBinding().websiteLayout.hint = appPreference.getString("UrlKey", "Website")
        requireBinding().languageHeaderLayout.hint = appPreference.getString("DateNumberFormatKey", "Date/Number Format")
        requireBinding().currencyHeaderLayout.hint = appPreference.getString("CurrencyKey", "Currency")

        requireBinding().addressHeaderText.text = appPreference.getString("AddressKey", "Address")
        requireBinding().street1Layout.hint = appPreference.getString("EnterStreet1Key", "Street 1")
        requireBinding().street2Layout.hint = appPreference.getString("EnterStreet2Key", "Street 2")
        requireBinding().cityLayout.hint = appPreference.getString("EnterCityKey", "City")

        requireBinding().countryLayout.hint = appPreference.getString("CountryKey", "Country")
        requireBinding().taxIdLayout.hint = appPreference.getString("VatNoKey", "Tax ID")

        requireBinding().defaultDueDateText.text = appPreference.getString("PaymentTerms", "Payment Terms")
        requireBinding().settingHeaderText.text = appPreference.getString("SettingsKey", "Settings")
        requireBinding().decimalPlacesText.text = appPreference.getString("DecimalplacesKey", "Decimal Places")

        requireBinding().signatureHeaderText.text = appPreference.getString("SignatureKey", "Signature")
        requireBinding().addSignatureText.text = appPreference.getString("AddKey", "Add") +
                " " + appPreference.getString("SignatureKey", "Signature")

        // Needs current and countryWiseSettingsModel, both of which are set above.
        setupRequiredLabels()

        // Treats the keyboard as open when the root view is more than 200 dp taller than the
        // content layout. For example, with a root of 2000 px, content of 1200 px and density 2,
        // the difference of 800 exceeds 400, so keyboardShown becomes true. This depends on the
        // resize soft-input mode set in onCreate.
        requireBinding().contentLayout.viewTreeObserver.addOnGlobalLayoutListener {
            if (requireBinding().contentLayout != null) {
                val heightDiff = requireBinding().contentLayout.rootView.height -
                        requireBinding().contentLayout.height
                keyboardShown = heightDiff > AppUtils.dpToPx(200)
            }
        }

        // Must run before the loaders below, because both index startMonth and dueDate.
        populateLabels()

        // An existing record fills every input; a new company is seeded from the locale and the
        // signed-in user's email.
        if (hasCompanyId) {
            loadCompanyData(true)
        } else {
            loadDefaultCompany()
        }

        // Built after loading, so the adapters start with the loaded language, currency symbol,
        // code and decimal places.
        setupLanguageDropdown()
        setupCurrencyDropdown()

        requireBinding().addressHeaderImage.setOnClickListener(this)
        requireBinding().addressHeaderLayout.setOnClickListener(this)
        requireBinding().settingsHeaderImage.setOnClickListener(this)
        requireBinding().settingsHeaderLayout.setOnClickListener(this)
        requireBinding().logoLayout.setOnClickListener(this)
        requireBinding().imageLayout.setOnClickListener(this)
        requireBinding().mainLayout.setOnClickListener(this)
        requireBinding().defaultDateLayout.setOnClickListener(this)
        requireBinding().financialYearLayout.setOnClickListener(this)
        requireBinding().addSign1Layout.setOnClickListener(this)
        requireBinding().addSign2Layout.setOnClickListener(this)

        // The segment position becomes the decimal-places text; for example, position 3 gives "3".
        // The language adapter then receives the new value. The isInitialized check covers a
        // position change that fires before setupLanguageDropdown has run.
        requireBinding().companySegmentGroup.setOnPositionChangedListener { position ->
            if (activity != null && isAdded) {
                AppUtils.hideKeyboard(requireActivity())
            }
            decimalPlaces = position.toString()
            if (::languageAdapter.isInitialized) {
                languageAdapter.updateCurrency(currencySymbol, currencyCode, decimalPlaces)
            }
        }

        // With the default show = false, each toggle flips its section. Both arrows start at 0, so
        // these first calls set them to 180 and collapse both sections.
        toggleAddressSection(false)
        toggleSettingsSection(false)

        // Whenever the full tax ID matches the pattern, this looks up the state whose code equals
        // its first two characters and fills the state field.
        requireBinding().taxIdInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // The pattern is two digits, five uppercase letters, four digits, one uppercase
                // letter, one character from 1-9 or A-Z, a literal Z, and one digit or uppercase
                // letter. That makes fifteen characters, anchored at both ends, so partial input
                // never matches.
                val regex = Regex("^[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z]{1}[1-9A-Z]{1}Z[0-9A-Z]{1}$")
                val match = regex.find(editable.toString())
                if (match != null && match.value.isNotEmpty()) {
                    // The first two digits of the tax ID are the state code
                    val stateCode = match.value[0].toString() + match.value[1].toString()
                    // The state JSON keys are names and its values are the codes compared here.
                    // Every key is scanned, so when two keys share a code the later one wins.
                    val json = JSONObject(AppUtils.loadStateJson())
                    val keys = json.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        try {
                            if (json[key] == stateCode) {
                                // The key is stored as is and shown with only its first letter in
                                // upper case; for example, "north" is shown as "North".
                                ba_state = key
                                // Capitalize first letter
                                requireBinding().stateInput.setText(key.substring(0, 1).uppercase(Locale.getDefault()) +
                                        key.substring(1).lowercase(Locale.getDefault()))
                            }
                        } catch (e: JSONException) {
                        }
                    }
                }
            }
        })

        // ArrayAdapter keeps countryList as its backing list, so names that onResponse adds
        // through the adapter land in this list too.
        val countryAdapter = ArrayAdapter(requireContext(), R.layout.select_auto_unit_type, countryList)
        // A threshold of 0, together with showing the dropdown on focus and on touch, opens the
        // full list before anything is typed.
        requireBinding().countryInput.threshold = 0
        requireBinding().countryInput.setAdapter(countryAdapter)
        // Shows the list only while the fragment is attached and the activity is not finishing. A
        // BadTokenException, which the window manager throws when the window token is gone, is
        // only logged.
        requireBinding().countryInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && activity != null && isAdded && !requireActivity().isFinishing) {
                try {
                    requireBinding().countryInput.showDropDown()
                } catch (e: WindowManager.BadTokenException) {
                    e.printStackTrace()
                }
            }
        }
        // Returns false so the touch still reaches the view for normal focus and cursor handling.
        requireBinding().countryInput.setOnTouchListener { _, _ ->
            requireBinding().countryInput.showDropDown()
            false
        }
    }

    /**
     * Seeds a new company from the device locale and the signed-in user: the number-format label,
     * currency, name and email, language entry, financial-year start for the country, and a single
     * empty signature slot.
     */
    private fun loadDefaultCompany() {
        AppUtils.trackEvent(requireActivity(), AppConstants2.companyAddEvent())

        // Looks up the asset entry for the locale string, such as "en_US". Elements 0 and 2 are
        // read, and element 2 is the label put into the language field.
        val localeData = AppUtils.loadJSONFromAssetLanguage(current.toString())
        val deviceLanguage = localeData[0]
        val deviceLanguageDecimal = localeData[2]

        requireBinding().languageInput.setText(deviceLanguageDecimal, false)
        // formatCurrencyLabel also sets currencySymbol and currencyCode as a side effect.
        // languageAdapter does not exist yet at this point, so it is not updated.
        requireBinding().currencyInput.setText(formatCurrencyLabel(current.toString()))
        currencyDisplay = formatCurrencyLabel(current.toString())
        currencyIdentifier = current.toString()

        requireBinding().logoText.text = appPreference.getString("LogoKey", "Add\nLogo")
        // Selects segment 2 without animation, matching the "2" default of decimalPlaces.
        requireBinding().companySegmentGroup.setPosition(2, false)

        // The text before the first "@" of the stored user email becomes the starting company
        // name, and the full email fills the email field.
        val currentUserEmail = appPreference.getString("current_user_email", "")
        if (!currentUserEmail.isNullOrEmpty()) {
            val emailPrefix = currentUserEmail.split("@")[0]
            requireBinding().companyNameInput.setText(emailPrefix)
            requireBinding().emailInput.setText(appPreference.getString("current_user_email", ""))
        }

        // Matches entries whose code has the form language_country; for example, "en" and "US"
        // give "en_US". With no match, languageDisplay keeps its default.
        languageCode = current.language
        languageCountry = current.country

        val languages = loadLanguages()
        for (languageData in languages) {
            if (languageData.languageCode == "${languageCode}_${languageCountry}") {
                languageDisplay = languageData.languageDisplay
                break
            }
        }

        // A new company shows only the first signature slot with its empty placeholder; the second
        // slot stays hidden.
        requireBinding().addSign1Layout.visibility = View.VISIBLE
        requireBinding().textSign1Layout.visibility = View.VISIBLE
        requireBinding().addSign2Layout.visibility = View.GONE
        // dueDateIndex is still 0 here, so the label is the "Net on receipt" entry.
        requireBinding().dueDateValueText.text = dueDate[dueDateIndex]

        // Set starting country based on locale
        requireBinding().countryInput.setText(current.displayCountry)

        var commonCountryModel: CommonCountryModel? = null
        // The first choice is made by the ISO country code of the device locale; the country-name
        // match below can replace it.
        when (current.country) {
            "US" -> commonCountryModel = countryWiseSettingsModel.usa
            "GB" -> commonCountryModel = countryWiseSettingsModel.uk
            "IN" -> commonCountryModel = countryWiseSettingsModel.ind
            "CA" -> commonCountryModel = countryWiseSettingsModel.cad
            "AU" -> commonCountryModel = countryWiseSettingsModel.aus
            "AE" -> commonCountryModel = countryWiseSettingsModel.uae
            "ZA" -> commonCountryModel = countryWiseSettingsModel.sa
        }

        // Matches the lowercased displayCountry text put into the field, plus a few short and
        // translated forms. For example, "United Kingdom" becomes "united kingdom" and selects the
        // UK settings. A name in neither list keeps the model chosen above, which may be null.
        val countryName = requireBinding().countryInput.text.toString().trim().lowercase(Locale.getDefault())
        when (countryName) {
            "united states" -> commonCountryModel = countryWiseSettingsModel.usa
            "canada" -> commonCountryModel = countryWiseSettingsModel.cad
            "suid-afrika" -> commonCountryModel = countryWiseSettingsModel.sa
            "sa" -> commonCountryModel = countryWiseSettingsModel.sa
            "uk" -> commonCountryModel = countryWiseSettingsModel.uk
            "aus" -> commonCountryModel = countryWiseSettingsModel.aus
            "cad" -> commonCountryModel = countryWiseSettingsModel.cad
            "ind" -> commonCountryModel = countryWiseSettingsModel.ind
            "usa" -> commonCountryModel = countryWiseSettingsModel.usa
            "india" -> commonCountryModel = countryWiseSettingsModel.ind
            "suid afrika" -> commonCountryModel = countryWiseSettingsModel.sa
            "australia" -> commonCountryModel = countryWiseSettingsModel.aus
            "united kingdom" -> commonCountryModel = countryWiseSettingsModel.uk
        }

        // A financial_year value of "April", for example, gives index 3. Without a country model
        // the index stays 0, which is January.
        if (commonCountryModel != null) {
            startMonthIndex = monthIndexOf(commonCountryModel.financial_year.value)
        }
        requireBinding().financialYearValue.text = startMonth[startMonthIndex]
    }

    /**
     * Reads the two company signature slots from the database. It converts each image to Base64
     * for display and later saving, parses the stored name, title and date flag, and then decides
     * which signature views are visible.
     */
    private fun loadSignatures() {
        // The database is opened here and closed once both slots have been read.
        val databaseHelper = DatabaseHelper(requireActivity())
        databaseHelper.openDatabase()
        // Slot keys "1" and "2" select the first and second signature. A null or empty id leaves
        // that slot's fields unchanged.
        val signatureId1 = databaseHelper.getSignatureImageId(company_id, "1")
        val signatureId2 = databaseHelper.getSignatureImageId(company_id, "2")
        if (signatureId1 != null && signatureId1 != "") {
            val imageInfoList = databaseHelper.getSpecificImageInfoList(signatureId1)
            if (!imageInfoList.isEmpty()) {
                // Each row overwrites the slot fields, so when there are several rows the last one
                // wins.
                for (imageInfo in imageInfoList) {
                    val imageData = imageInfo.imageData
                    // Byte arrays of ten bytes or fewer are skipped and not shown as an image.
                    if (imageData != null && imageData.size > 10) {
                        sign_base64_1 = AppUtils.Base64EncodeToString(imageData, 0)
                        if (sign_base64_1 != "") {
                            // skipMemoryCache and DiskCacheStrategy.NONE make the view show the
                            // bitmap just decoded rather than a cached one, and override(500, 500)
                            // bounds the loaded size.
                            Glide.with(this)
                                .load(AppUtils.base64ToBitmap(sign_base64_1))
                                .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(500, 500))
                                .into(requireBinding().signImage1)
                        }
                    }
                    // signInfo is a JSON object holding signName and signTitle. The date flag
                    // comes from a boolean IsDateshow or, when that key is absent, from signDate,
                    // where "1" means show. For example,
                    // {"signName":"A","signTitle":"B","signDate":"0"} sets isDateShow_1 to false.
                    val signInfo = imageInfo.signInfo
                    if (signInfo != null && !signInfo.equals("", ignoreCase = true)) {
                        try {
                            val signObject = JSONObject(signInfo)
                            sign_name_1 = signObject.get("signName").toString()
                            sign_title_1 = signObject.get("signTitle").toString()
                            if (signObject.has("IsDateshow")) {
                                isDateShow_1 = signObject.getBoolean("IsDateshow")
                            } else if (signObject.has("signDate")) {
                                isDateShow_1 = signObject.getString("signDate") == "1"
                            }
                        } catch (e: Exception) {
                            // Malformed JSON or a missing signName or signTitle is only logged.
                            // Fields assigned before the failure keep their new values.
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // Same steps as slot 1, filling the slot-2 fields and signImage2.
        if (signatureId2 != null && signatureId2 != "") {
            val imageInfoList = databaseHelper.getSpecificImageInfoList(signatureId2)
            if (!imageInfoList.isEmpty()) {
                for (imageInfo in imageInfoList) {
                    val imageData = imageInfo.imageData
                    if (imageData != null && imageData.size > 10) {
                        sign_base64_2 = AppUtils.Base64EncodeToString(imageData, 0)
                        if (sign_base64_2 != "") {
                            Glide.with(this)
                                .load(AppUtils.base64ToBitmap(sign_base64_2))
                                .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(500, 500))
                                .into(requireBinding().signImage2)
                        }
                    }
                    val signInfo = imageInfo.signInfo
                    if (signInfo != null && !signInfo.equals("", ignoreCase = true)) {
                        try {
                            val signObject = JSONObject(signInfo)
                            sign_name_2 = signObject.get("signName").toString()
                            sign_title_2 = signObject.get("signTitle").toString()
                            if (signObject.has("IsDateshow")) {
                                isDateShow_2 = signObject.getBoolean("IsDateshow")
                            } else if (signObject.has("signDate")) {
                                isDateShow_2 = signObject.getString("signDate") == "1"
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        databaseHelper.closeDatabase()
        // Slot 1 is always shown, either as the image when one was loaded or as the text
        // placeholder.
        if (sign_base64_1 == "") {
            requireBinding().signImage1.visibility = View.GONE
            requireBinding().textSign1Layout.visibility = View.VISIBLE
        } else {
            requireBinding().signImage1.visibility = View.VISIBLE
            requireBinding().textSign1Layout.visibility = View.GONE
        }
        // Without a second signature, the whole slot-2 area and its divider are hidden. With one,
        // its image is shown and the add button label is reset.
        if (sign_base64_2 == "") {
            requireBinding().addSign2Layout.visibility = View.GONE
            requireBinding().signDivider.visibility = View.GONE
            requireBinding().textSign2Layout.visibility = View.GONE
            requireBinding().signImage2.visibility = View.GONE
        } else {
            requireBinding().addSign2Layout.visibility = View.VISIBLE
            requireBinding().signDivider.visibility = View.VISIBLE
            requireBinding().textSign2Layout.visibility = View.GONE
            requireBinding().signImage2.visibility = View.VISIBLE
            requireBinding().addSignatureText.text = appPreference.getString("AddKey", "Add") + " " +
                    appPreference.getString("SignatureKey", "Signature")
        }
    }

    /**
     * Loads the record for company_id and copies its first row into the fields, converting the
     * stored due-date and year values into menu indices. With isInit true it also fills every
     * input, the segment group, both menu labels, the logo and the signatures.
     */
    private fun loadCompanyData(isInit: Boolean) {
        // An empty result leaves every field at its current value.
        companyList = CompanyDetailLoader().loadCompanyDetail(requireActivity(), company_id, "ONE")

        if (companyList.size > 0) {
            name = companyList[0].name
            email = companyList[0].email
            phone = companyList[0].phone
            mobile = companyList[0].mobile
            fax = companyList[0].fax
            company_url = companyList[0].company_url
            localCurrency = companyList[0].settingsJson
            languageDisplay = companyList[0].language
            currencyDisplay = companyList[0].currency
            languageCode = companyList[0].languageCode
            languageCountry = companyList[0].languageCountry
            currencyIdentifier = companyList[0].selectedCurrency
            selectedCurrency = companyList[0].selectedCurrency

            ba_street1 = companyList[0].ba_street1
            ba_street2 = companyList[0].ba_street2
            ba_city = companyList[0].ba_city
            ba_state = companyList[0].state
            ba_zip = companyList[0].ba_zip
            ba_country = companyList[0].ba_country

            regNo = companyList[0].regNo
            vatno = companyList[0].vatno
            decimalPlaces = companyList[0].decimal_place
            comp_logo = companyList[0].comp_logo
            currencySymbol = companyList[0].currencySymbol
            currencyCode = companyList[0].currencyCode
            languageCompany = companyList[0].languageCompany

            // Non-numeric due-date text falls back to index 0, and a negative value is clamped to
            // index 0 with 0 days.
            try {
                dueDateIndex = companyList[0].dueDate.toInt()
            } catch (e: Exception) {
                dueDateIndex = 0
            }
            if (dueDateIndex < 0) {
                dueDateIndex = 0
                netDays = 0
            }

            default_hour_rate = companyList[0].defaulthourrate
            // When the stored hour-rate text differs from the due-date text, the due-date value is
            // read as a number of days and translated into a menu index.
            if (!default_hour_rate.trim { it <= ' ' }
                    .equals(dueDateIndex.toString().trim { it <= ' ' }, ignoreCase = true)) {
                // The stored due date holds the number of days; map it to the menu index
                netDays = dueDateIndex
                // For example, a stored "45" gives netDays 45 and dueDateIndex 6. A day count that
                // is not in the table, such as 25, leaves dueDateIndex at 25, which the bounds
                // check below then resets to 0.
                when (netDays) {
                    0 -> dueDateIndex = 0
                    7 -> dueDateIndex = 1
                    10 -> dueDateIndex = 2
                    15 -> dueDateIndex = 3
                    20 -> dueDateIndex = 4
                    30 -> dueDateIndex = 5
                    45 -> dueDateIndex = 6
                    50 -> dueDateIndex = 7
                    60 -> dueDateIndex = 8
                    90 -> dueDateIndex = 9
                    120 -> dueDateIndex = 10
                    180 -> dueDateIndex = 11
                }
            }
            // Keeps dueDate[dueDateIndex] in range: any value of 12 or more falls back to "Net on
            // receipt".
            if (dueDateIndex >= dueDate.size) {
                dueDateIndex = 0
            }

            try {
                // The stored year is a 1-based month, so "4" gives index 3 (April). Non-numeric
                // text and "0" both end up at 0.
                startMonthIndex = companyList[0].year.toInt() - 1
            } catch (e: Exception) {
                startMonthIndex = 0
            }
            if (startMonthIndex < 0) {
                startMonthIndex = 0
            }

            if (isInit) {
                requireBinding().companyNameInput.setText(name)
                requireBinding().emailInput.setText(email)
                requireBinding().phoneInput.setText(phone)
                requireBinding().mobileInput.setText(mobile)
                requireBinding().faxInput.setText(fax)
                requireBinding().websiteInput.setText(company_url)
                // Passing false stops the autocomplete from filtering and opening its list while
                // the stored text is written.
                requireBinding().languageInput.setText(languageDisplay, false)
                requireBinding().currencyInput.setText(currencyDisplay)
                requireBinding().street1Input.setText(ba_street1)
                requireBinding().street2Input.setText(ba_street2)
                requireBinding().cityInput.setText(ba_city)
                requireBinding().stateInput.setText(ba_state)
                requireBinding().zipInput.setText(ba_zip)
                requireBinding().countryInput.setText(ba_country)
                requireBinding().regInput.setText(regNo)
                requireBinding().taxIdInput.setText(vatno)

                // Non-numeric decimal-places text leaves the segment where it is, and the
                // exception is ignored.
                try {
                    requireBinding().companySegmentGroup.setPosition(decimalPlaces.toInt(), false)
                } catch (e: Exception) {
                }

                requireBinding().dueDateValueText.text = dueDate[dueDateIndex]
                requireBinding().financialYearValue.text = startMonth[startMonthIndex]

                updateLogoViews()
                loadSignatures()
            }
        }

        // Runs even when no row was found, so a missing record shows the "Add Logo" placeholder.
        updateLogoViews()
    }

    /**
     * Re-applies the theme colour to the logo placeholder and frame, as initializeScreen does. It
     * then shows either the placeholder or the decoded logo, and the decoded logo also becomes
     * logoBitmap.
     */
    private fun updateLogoViews() {
        val drawable = requireBinding().initialLayout.background

        if (appPreference.getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR) {
            drawable.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.blue), PorterDuff.Mode.SRC_ATOP)
        } else {
            drawable.setColorFilter(imageBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }

        requireBinding().initialLayout.background = drawable

        val gradientDrawable = requireBinding().imageLayout.background as GradientDrawable
        gradientDrawable.setStroke(2, Color.WHITE)
        requireBinding().imageLayout.background = gradientDrawable

        // comp_logo is the Base64 logo text from the record. Empty text shows the placeholder; any
        // other text is treated as Base64 and decoded.
        if (comp_logo.equals("")) {
            requireBinding().companyImage.visibility = View.GONE
            requireBinding().imageLayout.visibility = View.GONE
            requireBinding().initialLayout.visibility = View.VISIBLE
            requireBinding().logoText.text = appPreference.getString("LogoKey", "Add\nLogo")
        } else {
            requireBinding().companyImage.visibility = View.VISIBLE
            requireBinding().imageLayout.visibility = View.VISIBLE
            requireBinding().initialLayout.visibility = View.GONE
            logoBitmap = AppUtils.base64ToBitmap(comp_logo)
            Glide.with(this)
                .load(logoBitmap)
                .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(500, 500))
                .into(requireBinding().companyImage)
        }
    }

    // Applies country-specific labels for tax ID, state, zip and financial year
    private fun setupRequiredLabels() {
        // These preference strings are the defaults. They remain when the device country has no
        // settings entry or the selected language is not one of the eleven handled below.
        var stateHint = appPreference.getString("EnterStateKey", "State")
        var zipHint = appPreference.getString("EnterZipKey", "Zip")
        var taxIdHint = appPreference.getString("RegistrationNumberKeyForCompany", "Reg. No")
        var financialYearTitle = appPreference.getString("FinancialYearKey", "Financial Year start")
        // Only the seven listed country codes have settings; any other country gives null, which
        // keeps the default labels and paper size "2".
        val countryModel: CommonCountryModel? = when (current.country) {
            "US" -> countryWiseSettingsModel.usa
            "GB" -> countryWiseSettingsModel.uk
            "IN" -> countryWiseSettingsModel.ind
            "CA" -> countryWiseSettingsModel.cad
            "AU" -> countryWiseSettingsModel.aus
            "AE" -> countryWiseSettingsModel.uae
            "ZA" -> countryWiseSettingsModel.sa
            else -> null
        }
        if (countryModel != null) {
            // For example, paper_size "A4" gives "1", and any other value gives "2".
            defaultPaperSize = if (countryModel.paper_size.value == "A4") "1" else "2"
            // An empty stored language is replaced with languageCode. This runs before either
            // loader, so languageCode still holds its initial "en" here.
            val selectedLanguage = appPreference.getString("selected_language", "en")
            if (selectedLanguage.isNullOrEmpty()) {
                val editor = appPreference.edit()
                editor.putString("selected_language", languageCode)
                editor.apply()
            }
            // Each branch reads that language's translation from the first title entry of tax ID,
            // state and zip code, and takes the financial-year title from the entry keyed
            // "FinancialYearKey". For example, "de" reads the .de fields.
            if (appPreference.getString("selected_language", "en").equals("en", ignoreCase = true)) {
                taxIdHint = countryModel.tax_id.title_key[0].en
                stateHint = countryModel.state.title_key[0].en
                zipHint = countryModel.zip_code.title_key[0].en
                for (titleKey in countryModel.financial_year.title_key) {
                    if (titleKey.title_key == "FinancialYearKey") {
                        financialYearTitle = titleKey.en
                        break
                    }
                }
            } else if (appPreference.getString("selected_language", "en").equals("de", ignoreCase = true)) {
                taxIdHint = countryModel.tax_id.title_key[0].de
                stateHint = countryModel.state.title_key[0].de
                zipHint = countryModel.zip_code.title_key[0].de
                for (titleKey in countryModel.financial_year.title_key) {
                    if (titleKey.title_key == "FinancialYearKey") {
                        financialYearTitle = titleKey.de
                        break
                    }
                }
            } else if (appPreference.getString("selected_language", "en").equals("fr", ignoreCase = true)) {
                taxIdHint = countryModel.tax_id.title_key[0].fr
                stateHint = countryModel.state.title_key[0].fr
                zipHint = countryModel.zip_code.title_key[0].fr
                for (titleKey in countryModel.financial_year.title_key) {
                    if (titleKey.title_key == "FinancialYearKey") {
                        financialYearTitle = titleKey.fr
                        break
                    }
                }
            } else if (appPreference.getString("selected_language", "en").equals("es", ignoreCase = true)) {
                taxIdHint = countryModel.tax_id.title_key[0].es
                stateHint = countryModel.state.title_key[0].es
                zipHint = countryModel.zip_code.title_key[0].es
                for (titleKey in countryModel.financial_year.title_key) {
                    if (titleKey.title_key == "FinancialYearKey") {
                        financialYearTitle = titleKey.es
                        break
                    }
                }
            } else if (appPreference.getString("selected_language", "en").equals("it", ignoreCase = true)) {
                taxIdHint = countryModel.tax_id.title_key[0].it
                stateHint = countryModel.state.title_key[0].it
                zipHint = countryModel.zip_code.title_key[0].it
                for (titleKey in countryModel.financial_year.title_key) {
                    if (titleKey.title_key == "FinancialYearKey") {
                        financialYearTitle = titleKey.it
                        break
                    }
                }
            } else if (appPreference.getString("selected_language", "en").equals("nl", ignoreCase = true)) {
                taxIdHint = countryModel.tax_id.title_key[0].nl
                stateHint = countryModel.state.title_key[0].nl
                zipHint = countryModel.zip_code.title_key[0].nl
                for (titleKey in countryModel.financial_year.title_key) {
                    if (titleKey.title_key == "FinancialYearKey") {
                        financialYearTitle = titleKey.nl
                        break
                    }
                }
            } else if (appPreference.getString("selected_language", "en").equals("ja", ignoreCase = true)) {
                taxIdHint = countryModel.tax_id.title_key[0].ja
                stateHint = countryModel.state.title_key[0].ja
                zipHint = countryModel.zip_code.title_key[0].ja
                for (titleKey in countryModel.financial_year.title_key) {
                    if (titleKey.title_key == "FinancialYearKey") {
                        financialYearTitle = titleKey.ja
                        break
                    }
                }
            } else if (appPreference.getString("selected_language", "en").equals("pt", ignoreCase = true)) {
                taxIdHint = countryModel.tax_id.title_key[0].pt
                stateHint = countryModel.state.title_key[0].pt
                zipHint = countryModel.zip_code.title_key[0].pt
                for (titleKey in countryModel.financial_year.title_key) {
                    if (titleKey.title_key == "FinancialYearKey") {
                        financialYearTitle = titleKey.pt
                        break
                    }
                }
            } else if (appPreference.getString("selected_language", "en").equals("sv", ignoreCase = true)) {
                taxIdHint = countryModel.tax_id.title_key[0].sv
                stateHint = countryModel.state.title_key[0].sv
                zipHint = countryModel.zip_code.title_key[0].sv
                for (titleKey in countryModel.financial_year.title_key) {
                    if (titleKey.title_key == "FinancialYearKey") {
                        financialYearTitle = titleKey.sv
                        break
                    }
                }
            } else if (appPreference.getString("selected_language", "en").equals("hi", ignoreCase = true)) {
                taxIdHint = countryModel.tax_id.title_key[0].hi
                stateHint = countryModel.state.title_key[0].hi
                zipHint = countryModel.zip_code.title_key[0].hi
                for (titleKey in countryModel.financial_year.title_key) {
                    if (titleKey.title_key == "FinancialYearKey") {
                        financialYearTitle = titleKey.hi
                        break
                    }
                }
            } else if (appPreference.getString("selected_language", "en").equals("gu", ignoreCase = true)) {
                taxIdHint = countryModel.tax_id.title_key[0].gu
                stateHint = countryModel.state.title_key[0].gu
                zipHint = countryModel.zip_code.title_key[0].gu
                for (titleKey in countryModel.financial_year.title_key) {
                    if (titleKey.title_key == "FinancialYearKey") {
                        financialYearTitle = titleKey.gu
                        break
                    }
                }
            }
        }
        // The registration hint always comes from the preference string; only the tax-ID, state,
        // zip and financial-year labels vary by country.
        requireBinding().regLayout.hint = appPreference.getString("RegistrationNumberKeyForCompany", "Reg. No")
        requireBinding().taxIdLayout.hint = taxIdHint
        requireBinding().stateLayout.hint = stateHint
        requireBinding().zipLayout.hint = zipHint
        requireBinding().financialYearText.text = financialYearTitle
    }

    /**
     * Expands or collapses the address block with a 250 ms auto transition and rotates the header
     * arrow to match.
     */
    private fun toggleAddressSection(show: Boolean = false) {
        val transition = AutoTransition()
        transition.setDuration(250L)
        TransitionManager.beginDelayedTransition(requireBinding().nestedScrollView, transition)

        // With show true the state is not flipped: an angle of 0 expands the block after 300 ms,
        // and any other angle collapses it at once.
        if (show) {
            if (addressArrowRotation == 0f) {
                Handler(Looper.getMainLooper()).postDelayed({
                    requireBinding().addressHeaderDivider.visibility = View.GONE
                    requireBinding().addressDetailsLayout.visibility = View.VISIBLE
                    requireBinding().addressDetailsDivider.visibility = View.VISIBLE
                }, 300)
            } else {
                requireBinding().addressHeaderDivider.visibility = View.VISIBLE
                requireBinding().addressDetailsLayout.visibility = View.GONE
                requireBinding().addressDetailsDivider.visibility = View.GONE
            }
        } else {
            // The default path flips the state. Going from 0 to 180 collapses the block at once;
            // going from 180 to 0 posts the expansion 300 ms later.
            if (addressArrowRotation == 0f) {
                addressArrowRotation = 180f
                requireBinding().addressHeaderDivider.visibility = View.VISIBLE
                requireBinding().addressDetailsLayout.visibility = View.GONE
                requireBinding().addressDetailsDivider.visibility = View.GONE
            } else {
                addressArrowRotation = 0f
                Handler(Looper.getMainLooper()).postDelayed({
                    requireBinding().addressHeaderDivider.visibility = View.GONE
                    requireBinding().addressDetailsLayout.visibility = View.VISIBLE
                    requireBinding().addressDetailsDivider.visibility = View.VISIBLE
                }, 300)
            }
        }

        // The arrow follows the new state: 180 for collapsed and 0 for expanded.
        requireBinding().addressHeaderImage.animate().rotation(addressArrowRotation).setDuration(250).start()
    }

    /**
     * Works the same way as toggleAddressSection, but for the settings block and with a 250 ms
     * expand delay.
     */
    private fun toggleSettingsSection(show: Boolean = false) {
        val transition = AutoTransition()
        transition.setDuration(250L)
        TransitionManager.beginDelayedTransition(requireBinding().nestedScrollView, transition)

        if (show) {
            if (settingsArrowRotation == 0f) {
                Handler(Looper.getMainLooper()).postDelayed({
                    requireBinding().settingsHeaderDivider.visibility = View.GONE
                    requireBinding().settingsDetailsLayout.visibility = View.VISIBLE
                    requireBinding().settingsDetailDivider.visibility = View.VISIBLE
                }, 250)
            } else {
                requireBinding().settingsHeaderDivider.visibility = View.VISIBLE
                requireBinding().settingsDetailsLayout.visibility = View.GONE
                requireBinding().settingsDetailDivider.visibility = View.GONE
            }
        } else {
            if (settingsArrowRotation == 0f) {
                settingsArrowRotation = 180f
                requireBinding().settingsHeaderDivider.visibility = View.VISIBLE
                requireBinding().settingsDetailsLayout.visibility = View.GONE
                requireBinding().settingsDetailDivider.visibility = View.GONE
            } else {
                settingsArrowRotation = 0f
                Handler(Looper.getMainLooper()).postDelayed({
                    requireBinding().settingsHeaderDivider.visibility = View.GONE
                    requireBinding().settingsDetailsLayout.visibility = View.VISIBLE
                    requireBinding().settingsDetailDivider.visibility = View.VISIBLE
                }, 250)
            }
        }

        requireBinding().settingsHeaderImage.animate().rotation(settingsArrowRotation).setDuration(250).start()
    }

    /**
     * Parses the language asset into LanguageData entries sorted by display name, ignoring case. A
     * JSON error stops parsing and skips the sort, so the list then holds only the entries read
     * before the error, in file order.
     */
    fun loadLanguages(): ArrayList<LanguageData> {
        val languageList = ArrayList<LanguageData>()
        try {
            val languagesJson = AppUtils.loadLanguagesJson()
            val array = JSONArray(languagesJson)
            for (i in 0 until array.length()) {
                val jsonObject = array.getJSONObject(i)
                val display = jsonObject.getString("LANGUGE_DISPLAY")
                val country = jsonObject.getString("LANGUAGE_COUNTRY")
                val code = jsonObject.getString("LANGUAGE_LANGUGECODE")
                languageList.add(LanguageData(display, country, code))
            }
            Collections.sort(languageList) { first, second ->
                first.languageDisplay.compareTo(second.languageDisplay, ignoreCase = true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return languageList
    }

    /**
     * Builds the language autocomplete. The adapter receives the current currency and decimals,
     * and the focus, click, typing and pick listeners keep languageDisplay, languageCountry and
     * languageCode in step with the field.
     */
    private fun setupLanguageDropdown() {
        val languageList = loadLanguages()

        languageAdapter = LanguageAdapter(requireActivity(), languageList, currencySymbol, currencyCode, languageDisplay, decimalPlaces)
        requireBinding().languageInput.setAdapter(languageAdapter)
        requireBinding().languageInput.dropDownVerticalOffset = 20

        requireBinding().languageInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Focus and click do the same work: scroll the form, filter by the current text,
                // then open the list after 600 ms when the keyboard is up or 1500 ms when it is
                // not.
                scheduleDropdownScroll()
                if (requireBinding().languageInput.text.toString() != "") {
                    languageAdapter.filter.filter(requireBinding().languageInput.text.toString())
                    languageAdapter.notifyDataSetChanged()
                }
                val delay = if (keyboardShown) 600L else 1500L
                Handler(Looper.getMainLooper()).postDelayed({
                    // The delayed callback checks that the fragment is still attached before
                    // touching the view.
                    if (activity != null && isAdded && requireBinding().languageInput != null) {
                        requireBinding().languageInput.showDropDown()
                    }
                }, delay)
            }
        }

        requireBinding().languageInput.setOnClickListener {
            scheduleDropdownScroll()
            if (requireBinding().languageInput.text.toString() != "") {
                languageAdapter.filter.filter(requireBinding().languageInput.text.toString())
                languageAdapter.notifyDataSetChanged()
            }
            val delay = if (keyboardShown) 600L else 1500L
            Handler(Looper.getMainLooper()).postDelayed({
                if (activity != null && isAdded && requireBinding().languageInput != null) {
                    requireBinding().languageInput.showDropDown()
                }
            }, delay)
        }

        requireBinding().languageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // isPerformingCompletion is true while the view writes in a picked suggestion, so
                // only typing by the user clears the chosen language.
                if (!requireBinding().languageInput.isPerformingCompletion) {
                    if (languageDisplay != "") {
                        languageDisplay = ""
                        languageCountry = ""
                        languageCode = ""
                    }
                    // Clearing the field resets the adapter's selection and reopens the list after
                    // 500 ms.
                    if (s.toString().length == 0) {
                        languageAdapter.setSelectedLanguage(languageDisplay)
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            if (requireBinding().languageInput != null) {
                                requireBinding().languageInput.showDropDown()
                            }
                        }, 500)
                    }
                }
            }
        })

        requireBinding().languageInput.setOnItemClickListener { _, _, position, _ ->
            if (languageAdapter.data.size > 0) {
                // The position indexes the adapter's current, possibly filtered, data rather than
                // the full list loaded above.
                val selectedLanguage = languageAdapter.data[position]
                languageDisplay = selectedLanguage.languageDisplay
                languageCountry = selectedLanguage.languageCountry
                languageCode = selectedLanguage.languageCode
                requireBinding().languageInput.setText(languageDisplay, false)
                requireBinding().languageInput.setSelection(languageDisplay.length)
                languageAdapter.setSelectedLanguage(languageDisplay)
            }
        }
    }

    /**
     * Builds the currency autocomplete starting from every currency. Focus, click and typing swap
     * the adapter's source list and filter it. A pick sets currencyDisplay, currencyCode,
     * currencySymbol and currencyIdentifier and passes them on to the language adapter.
     */
    private fun setupCurrencyDropdown() {
        var allCurrencyArrayList: ArrayList<CurrencyModel> = AppUtils.getAllCurrencies(requireActivity())

        val locale = currencyIdentifier

        // An empty identifier, for example after a manual edit, makes the adapter use "en_US".
        val finalLocale = if (locale == "") "en_US" else locale

        requireBinding().currencyInput.dropDownVerticalOffset = 20

        val currencyAdapter = CurrencyAdapter(requireActivity(), allCurrencyArrayList, finalLocale)
        requireBinding().currencyInput.setAdapter(currencyAdapter)

        // Events that arrive within 2000 ms of the last handled one are ignored. For example,
        // focus at 10000 ms followed by a click at 10500 ms runs once.
        requireBinding().currencyInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && SystemClock.elapsedRealtime() - lastClickTime >= 2000) {
                lastClickTime = SystemClock.elapsedRealtime()
                scheduleDropdownScroll()
                // With text in the field, the adapter switches to getCurrencyData and filters by
                // that text. An empty field restores the full list unfiltered.
                if (requireBinding().currencyInput.text.toString() != "") {
                    val currencyData = AppUtils.getCurrencyData(requireActivity())
                    currencyAdapter.setCurrencies(currencyData)
                    currencyAdapter.filter.filter(requireBinding().currencyInput.text.toString())
                    currencyAdapter.notifyDataSetChanged()
                } else {
                    allCurrencyArrayList = AppUtils.getAllCurrencies(requireActivity())
                    currencyAdapter.setCurrencies(allCurrencyArrayList)
                    currencyAdapter.filter.filter("")
                    currencyAdapter.notifyDataSetChanged()
                }
                // On focus the list opens after 1600 ms without the keyboard; on click it opens
                // after 1500 ms. Both use 600 ms when the keyboard is up.
                val delay = if (keyboardShown) 600L else 1600L
                Handler(Looper.getMainLooper()).postDelayed({
                    if (requireBinding().currencyInput != null && isAdded && activity != null) {
                        requireBinding().currencyInput.showDropDown()
                    }
                }, delay)
            }
        }

        requireBinding().currencyInput.setOnClickListener {
            // Uses the same debounce and list swap as the focus listener and shares lastClickTime
            // with it.
            if (requireBinding().currencyInput != null && SystemClock.elapsedRealtime() - lastClickTime >= 2000) {
                lastClickTime = SystemClock.elapsedRealtime()
                scheduleDropdownScroll()
                if (requireBinding().currencyInput.text.toString() != "") {
                    val currencyData = AppUtils.getCurrencyData(requireActivity())
                    currencyAdapter.setCurrencies(currencyData)
                    currencyAdapter.filter.filter(requireBinding().currencyInput.text.toString())
                    currencyAdapter.notifyDataSetChanged()
                } else {
                    allCurrencyArrayList = AppUtils.getAllCurrencies(requireActivity())
                    currencyAdapter.setCurrencies(allCurrencyArrayList)
                    currencyAdapter.filter.filter("")
                    currencyAdapter.notifyDataSetChanged()
                }
                val delay = if (keyboardShown) 600L else 1500L
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    if (requireBinding().currencyInput != null) {
                        requireBinding().currencyInput.showDropDown()
                    }
                }, delay)
            }
        }

        // isFirst lives in this closure. The first non-empty edit after the field was empty swaps
        // the adapter to getCurrencyData once, and clearing the field resets the flag.
        var isFirst = false
        requireBinding().currencyInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!requireBinding().currencyInput.isPerformingCompletion) {
                    // Any hand edit drops the chosen currency, so all four currency fields go back
                    // to empty together.
                    if (currencyIdentifier != "") {
                        currencyDisplay = ""
                        currencyCode = ""
                        currencySymbol = ""
                        currencyIdentifier = ""
                    }
                    // An emptied field clears the checked currency, restores the full list
                    // unfiltered and reopens it after the keyboard-dependent delay.
                    if (s.toString().length == 0) {
                        isFirst = false
                        currencyAdapter.setCheckCurrency("")
                        currencyAdapter.setCurrencies(allCurrencyArrayList)
                        currencyAdapter.filter.filter("")
                        currencyAdapter.notifyDataSetChanged()
                        val delay = if (keyboardShown) 600L else 1500L
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            if (requireBinding().currencyInput != null && activity != null) {
                                requireBinding().currencyInput.showDropDown()
                            }
                        }, delay)
                    } else if (!isFirst) {
                        isFirst = true
                        currencyAdapter.setCurrencies(AppUtils.getCurrencyData(requireActivity()))
                    }
                }
            }
        })

        // The pick is read from the adapter's current list, which the filter may have narrowed.
        // The display text joins symbol and code with a space; for example, "$" and "USD" give "$
        // USD".
        requireBinding().currencyInput.setOnItemClickListener { _, _, position, _ ->
            val selectedCurrency = currencyAdapter.currencies[position]
            currencyDisplay = "${selectedCurrency.currencySymbol} ${selectedCurrency.currencyCode}"
            currencyCode = selectedCurrency.currencyCode
            currencySymbol = selectedCurrency.currencySymbol
            currencyIdentifier = selectedCurrency.identifier
            if (currencyDisplay == "") {
                requireBinding().currencyInput.setText(formatCurrencyLabel(current.toString()))
                currencyDisplay = formatCurrencyLabel(current.toString())
                currencyIdentifier = current.toString()
            } else {
                requireBinding().currencyInput.setText(currencyDisplay, false)
            }
            requireBinding().currencyInput.setSelection(requireBinding().currencyInput.text.toString().length)
            // Marks the pick in the currency adapter and sends the new symbol and code, with the
            // current decimal places, to the language adapter.
            currencyAdapter.setCheckCurrency(currencyIdentifier)
            languageAdapter.updateCurrency(currencySymbol, currencyCode, decimalPlaces)
        }
    }

    /**
     * Returns "symbol code" for a locale string such as "en_US", using the first two parts from
     * getCurrencyParts. It also stores those parts in currencySymbol and currencyCode, and updates
     * the language adapter only once it exists.
     */
    private fun formatCurrencyLabel(localeName: String): String {
        val currencyParts = AppUtils.getCurrencyParts(localeName)
        currencySymbol = currencyParts[0]
        currencyCode = currencyParts[1]
        val label = currencySymbol + " " + currencyCode
        if (::languageAdapter.isInitialized) {
            languageAdapter.updateCurrency(currencySymbol, currencyCode, decimalPlaces)
        }
        return label
    }

    /**
     * Scrolls the form so that the dropdown fields sit near the top. The scroll happens after 200
     * ms when the keyboard is up or 800 ms when it is not.
     */
    private fun scheduleDropdownScroll() {
        if (requireBinding().nestedScrollView != null) {
            val delay = if (keyboardShown) 200L else 800L
            Handler(Looper.getMainLooper()).postDelayed({
                if (requireBinding().logoLayout != null) {
                    if (scrollPosition == 0) {
                        // The offset is computed once from measured heights: logo height plus four
                        // name-field heights plus 100. For example, 300 + 4 × 150 + 100 = 1000 px.
                        scrollPosition = requireBinding().logoLayout.measuredHeight +
                                requireBinding().companyNameLayout.measuredHeight * 4 + 100
                    }
                    if (requireBinding().nestedScrollView != null) {
                        requireBinding().nestedScrollView.scrollTo(0, scrollPosition)
                    }
                }
            }, delay)
        }
    }

    /**
     * Clearing focus inside the content layout takes it off whichever input currently holds it.
     */
    fun clearNameFocus() {
        requireBinding().contentLayout.clearFocus()
    }

    /**
     * Copies every text input into the public fields, trimmed, and logs the save event; callers
     * read the fields afterwards. The state is lowercased, so "Ohio" is stored as "ohio". Dropdown
     * and menu choices are already held in their own fields and are not read here.
     */
    fun readFormValues() {
        AppUtils.trackEvent(requireActivity(), AppConstants2.companySaveEvent())
        name = requireBinding().companyNameInput.text.toString().trim()
        email = requireBinding().emailInput.text.toString().trim()
        phone = requireBinding().phoneInput.text.toString().trim()
        mobile = requireBinding().mobileInput.text.toString().trim()
        fax = requireBinding().faxInput.text.toString().trim()
        company_url = requireBinding().websiteInput.text.toString().trim()
        ba_street1 = requireBinding().street1Input.text.toString().trim()
        ba_street2 = requireBinding().street2Input.text.toString().trim()
        ba_city = requireBinding().cityInput.text.toString().trim()
        ba_state = requireBinding().stateInput.text.toString().trim().lowercase(Locale.getDefault())
        ba_zip = requireBinding().zipInput.text.toString().trim()
        ba_country = requireBinding().countryInput.text.toString().trim()
        regNo = requireBinding().regInput.text.toString().trim()
        vatno = requireBinding().taxIdInput.text.toString().trim()
    }

    /**
     * Maps an English month name to a zero-based index. Any other text, including localized names,
     * gives 0.
     */
    private fun monthIndexOf(monthName: String): Int {
        return when (monthName) {
            "January" -> 0
            "February" -> 1
            "March" -> 2
            "April" -> 3
            "May" -> 4
            "June" -> 5
            "July" -> 6
            "August" -> 7
            "September" -> 8
            "October" -> 9
            "November" -> 10
            "December" -> 11
            else -> 0
        }
    }

    /**
     * Fills the month and payment-term label arrays from localized preferences. Each entry's index
     * is the value held in startMonthIndex or dueDateIndex; for example, dueDate[5] is the "Net
     * 30" label and startMonth[3] is "April".
     */
    private fun populateLabels() {
        startMonth = arrayOfNulls(12)
        startMonth[0] = appPreference.getString("JanuaryKey", "January")
        startMonth[1] = appPreference.getString("FebruaryKey", "February")
        startMonth[2] = appPreference.getString("MarchKey", "March")
        startMonth[3] = appPreference.getString("AprilKey", "April")
        startMonth[4] = appPreference.getString("MayKey", "May")
        startMonth[5] = appPreference.getString("JuneKey", "June")
        startMonth[6] = appPreference.getString("JulyKey", "July")
        startMonth[7] = appPreference.getString("AugustKey", "August")
        startMonth[8] = appPreference.getString("SeptemberKey", "September")
        startMonth[9] = appPreference.getString("OctoberKey", "October")
        startMonth[10] = appPreference.getString("NovemberKey", "November")
        startMonth[11] = appPreference.getString("DecemberKey", "December")

        dueDate = arrayOfNulls(12)
        dueDate[0] = appPreference.getString("NetonreceiptKey", "Net on receipt")
        dueDate[1] = appPreference.getString("Net7Key", "Net 7")
        dueDate[2] = appPreference.getString("Net10Key", "Net 10")
        dueDate[3] = appPreference.getString("Net15Key", "Net 15")
        dueDate[4] = appPreference.getString("Net20Key", "Net 20")
        dueDate[5] = appPreference.getString("Net30Key", "Net 30")
        dueDate[6] = appPreference.getString("Net45Key", "Net 45")
        dueDate[7] = appPreference.getString("Net50Key", "Net 50")
        dueDate[8] = appPreference.getString("Net60Key", "Net 60")
        dueDate[9] = appPreference.getString("Net90Key", "Net 90")
        dueDate[10] = appPreference.getString("Net120Key", "Net 120")
        dueDate[11] = appPreference.getString("Net180Key", "Net 180")
    }

    /**
     * Handles replies from the logo source sheet, which is registered under 456 through
     * setTargetFragment. The "value" extra names the chosen option.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 456) {
            // Remove resets the logo views and logoBitmap, while comp_logo keeps its text.
            if (data.getStringExtra("value") == "remove") {
                requireBinding().companyImage.visibility = View.GONE
                requireBinding().imageLayout.visibility = View.GONE
                requireBinding().initialLayout.visibility = View.VISIBLE
                requireBinding().logoText.text = appPreference.getString("LogoKey", "Add\nLogo")
                logoBitmap = null
            } else if (data.getStringExtra("value") == "gallery") {
                // Records the chosen source before the permission screen opens. Its result returns
                // as 9999 for both sources, and handleActivityResult branches on this value.
                pendingImageSource = 6
                requestStoragePermissions(
                    arrayOf("android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"))
            } else if (data.getStringExtra("value") == "camera") {
                if (isAdded) {
                    val pm = activity!!.packageManager
                    // Checks for any camera first and then for a front camera. Either one leads to
                    // the same permission request; if neither exists, an alert is shown.
                    if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                        pendingImageSource = 7
                        requestStoragePermissions(
                            arrayOf(
                                "android.permission.CAMERA",
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"))
                    } else if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                        pendingImageSource = 7
                        requestStoragePermissions(
                            arrayOf(
                                "android.permission.CAMERA",
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"))
                    } else {
                        allFunctions.showAlertDialog(requireActivity(),
                            appPreference.getString("AlertKey", "Alert"),
                            "Camera Not Supported.",
                            appPreference.getString("OkeyKey", "OK"),
                            "no",
                            false,
                            false,
                            "no",
                            { dialogInterface, _ -> dialogInterface.cancel() },
                            null,
                            null,
                            false)
                    }
                }
            } else if (data.getStringExtra("value") == "preview" && logoBitmap != null) {
                // The bitmap is handed to the preview screen through GlobalData.sharedBitmap just
                // before the screen starts.
                GlobalData.sharedBitmap = logoBitmap
                startActivity(Intent(requireActivity(), PreviewImage::class.java).putExtra(
                    "title",
                    appPreference.getString("Attachment", "Attachment")))
            }
        }
    }

    /**
     * Launches PermissionChecker with the requested permission names and routes its reply to
     * handleActivityResult as 9999. Nothing is launched when there is no activity or the fragment
     * is detached.
     */
    private fun requestStoragePermissions(permissions: Array<String>) {
        if (activity == null) {
            return
        }
        if (isAdded) {
            val intent = Intent(activity, PermissionChecker::class.java)
            intent.putExtra("requestPermission", permissions)
            activityResultHelper?.launch(9999, intent) { code, data -> handleActivityResult(9999, code, data) }
        }
    }

    /**
     * Opens the source sheet, offering a "remove" option only when a logo exists. Its reply
     * arrives in onActivityResult under 456.
     */
    private fun showLogoChooser() {
        val logoSheet = ImageSourceSheet()
        val args = Bundle()
        args.putString("actionBarTitle",
            appPreference.getString("ChooseLogoKey", "Choose Logo"))
        args.putBoolean("showRemovePhoto", logoBitmap != null)
        logoSheet.arguments = args
        logoSheet.setTargetFragment(this, 456)
        logoSheet.show(requireActivity().supportFragmentManager, "CustomTemplate")
    }

    /**
     * Runs the steps of the image and signature flows by request code. A granted permission (9999)
     * opens the gallery or the camera, and the camera and gallery results decode a bitmap and open
     * the crop screen (203). The crop result becomes logoBitmap, and 888 and 777 bring a signature
     * back. Results other than RESULT_OK are ignored.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                if (requestCode == 9999) {
                    // 6 means gallery; every other value, including 0, takes the camera path.
                    if (pendingImageSource == 6) {
                        val pickPhoto = Intent(
                            Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        pickPhoto.setType("image/*")
                        // The action is replaced, so the launch uses ACTION_GET_CONTENT restricted
                        // to images.
                        pickPhoto.setAction(Intent.ACTION_GET_CONTENT)
                        activityResultHelper?.launch(requestCodeGallery, pickPhoto) { code, data -> handleActivityResult(requestCodeGallery, code, data) }
                    } else {
                        Log.e("PERMISSION", "STORAGE_CAMERA")
                        val takePicture = Intent("android.media.action.IMAGE_CAPTURE")
                        // The camera writes into temp.jpg in the cache folder, exposed through
                        // FileProvider under the app's authority. tempImageFile keeps the path so
                        // the camera result can read the file.
                        val localImageFile =
                            File(AppUtils.getCacheFolder(requireContext()), "temp.jpg")
                        val imageUri = FileProvider.getUriForFile(
                            requireContext(),
                            "com.evdedor.timetracker.provider",
                            localImageFile)
                        tempImageFile = localImageFile
                        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                        takePicture.putExtra("return-data", true)
                        activityResultHelper?.launch(
                            requestCodeCamera, takePicture) { code, data -> handleActivityResult(requestCodeCamera, code, data) }
                    }
                } else if (requestCode == requestCodeCamera) {
                    try {
                        val bmOptions =
                            BitmapFactory.Options()
                        var bitmap =
                            BitmapFactory.decodeFile(
                                tempImageFile!!.absolutePath,
                                bmOptions)
                        bitmap = Bitmap.createScaledBitmap(
                            bitmap, bitmap.width, bitmap.height, true)
                        // The oriented bitmap reaches the crop screen through
                        // GlobalData.sharedBitmap, and the crop reply comes back as 203.
                        GlobalData.sharedBitmap =
                            AppUtils.fixOrientation(tempImageFile, bitmap)
                        val startCrop = Intent(
                            activity, CropImageActivity::class.java)
                        startCrop.putExtra("Shape", "Rectangle")
                        activityResultHelper?.launch(203, startCrop) { code, data -> handleActivityResult(203, code, data) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (requestCode == requestCodeGallery) {
                    // A resolvable file path is decoded from the file; otherwise the content URI
                    // is decoded directly.
                    if (intent.data != null) {
                        val selectedImage = intent.data
                        val path = UriPathResolver.getPath2(requireActivity(), selectedImage)
                        val selectedBitmap: Bitmap? = if (path != null) {
                            val finalFile = File(path)
                            // Files that toMegabytes reports below 2.048 are decoded at full size.
                            // Larger ones are decoded scaled and then passed through scaleBitmap
                            // with 1024; for example, a 5 MB photo takes the second path.
                            var rawBitmap: Bitmap?
                            if (AppUtils.toMegabytes(finalFile.length()) < 2.048) {
                                rawBitmap = AppUtils.decodeFile(finalFile)
                            } else {
                                rawBitmap = AppUtils.decodeScaledFile(path, requireActivity())
                                rawBitmap = AppUtils.scaleBitmap(rawBitmap, 1024)
                            }
                            AppUtils.fixOrientation(finalFile, rawBitmap)
                        } else {
                            AppUtils.decodeFromUri(selectedImage, requireActivity())
                        }
                        if (selectedBitmap != null) {
                            GlobalData.sharedBitmap = selectedBitmap
                            val cropIntent = Intent(activity, CropImageActivity::class.java)
                            cropIntent.putExtra("Shape", "Rectangle")
                            activityResultHelper?.launch(203, cropIntent) { code, data -> handleActivityResult(203, code, data) }
                        } else {
                            allFunctions.showAlertDialog(requireActivity(),
                                appPreference.getString("AlertKey", "Alert"),
                                "Please check your image",
                                appPreference.getString("OkeyKey", "OK"),
                                "no",
                                false,
                                false,
                                "no",
                                { dialogInterface, _ -> dialogInterface.cancel() },
                                null,
                                null,
                                false)
                        }
                    } else {
                        allFunctions.showAlertDialog(requireActivity(),
                            appPreference.getString("AlertKey", "Alert"),
                            "Please try again",
                            appPreference.getString("OkeyKey", "OK"),
                            "no",
                            false,
                            false,
                            "no",
                            { dialogInterface, _ -> dialogInterface.cancel() },
                            null,
                            null,
                            false)
                    }
                } else if (requestCode == 203) {
                    // The cropped image's URI path becomes the file to decode.
                    val imageResult = CropImageUtils.getActivityResult(intent)
                    if (resultCode == Activity.RESULT_OK) {
                        if (imageResult != null) {
                            tempImageFile = File(imageResult.uri.path)
                        }
                        if (tempImageFile != null) {
                            requireBinding().companyImage.visibility = View.VISIBLE
                            requireBinding().imageLayout.visibility = View.VISIBLE
                            requireBinding().initialLayout.visibility = View.GONE
                            val shapeType = intent.extras?.get("Shape")?.toString()
                            // The crop reply's "Shape" extra is compared with the oval string
                            // resource. Oval crops are masked to an oval and other crops are
                            // decoded as is; both are passed through scaleBitmap with 400.
                            if (shapeType.equals(resources.getString(R.string.oval), ignoreCase = true)) {
                                val circleBitmap = CropImageUtils.toOvalBitmap(
                                    AppUtils.decodeFile(tempImageFile))
                                logoBitmap = circleBitmap
                                if (circleBitmap != null) {
                                    logoBitmap = AppUtils.scaleBitmap(circleBitmap, 400)
                                }
                                Glide.with(this)
                                    .load(logoBitmap)
                                    .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(500, 500))
                                    .into(requireBinding().companyImage)
                            } else {
                                val decodedBitmap = AppUtils.decodeFile(tempImageFile)
                                logoBitmap = decodedBitmap
                                if (decodedBitmap != null) {
                                    logoBitmap = AppUtils.scaleBitmap(decodedBitmap, 400)
                                }
                                Glide.with(this)
                                    .load(logoBitmap)
                                    .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(500, 500))
                                    .into(requireBinding().companyImage)
                            }
                            // The cropped file is deleted once it has been decoded.
                            tempImageFile!!.delete()
                        } else {
                            // With no file, the previous logo stays if there is one and the
                            // placeholder returns otherwise. A file-size alert is then shown, with
                            // "%@" replaced by "2".
                            if (logoBitmap != null) {
                                requireBinding().companyImage.visibility = View.VISIBLE
                                requireBinding().imageLayout.visibility = View.VISIBLE
                                requireBinding().initialLayout.visibility = View.GONE
                                Glide.with(this)
                                    .load(logoBitmap)
                                    .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(500, 500))
                                    .into(requireBinding().companyImage)
                            } else {
                                requireBinding().companyImage.visibility = View.GONE
                                requireBinding().imageLayout.visibility = View.GONE
                                requireBinding().initialLayout.visibility = View.VISIBLE
                                logoBitmap = null
                            }
                            requireBinding().logoText.text = appPreference.getString(
                                "LogoKey", "Add\nLogo")
                            allFunctions.showAlertDialog(requireActivity(),
                                appPreference.getString("AlertKey", "Alert"),
                                appPreference.getString(
                                    "FileSizeAlert", "File size is larger than %@ MB")!!.replace(
                                    "%@", "2", false),
                                appPreference.getString("OkeyKey", "OK"),
                                "no",
                                false,
                                false,
                                "no",
                                { dialogInterface, _ -> dialogInterface.cancel() },
                                null,
                                null,
                                false)
                        }
                    }
                } else if (requestCode == 888) {
                    // Signature slot 1 takes its name, title and date flag from the reply extras,
                    // with missing text becoming empty. The image is read from the "signature"
                    // preference, the same key that onClick fills before the launch.
                    isDateShow_1 = intent.getBooleanExtra("dateValue", true)
                    sign_title_1 = intent.getStringExtra("title") ?: ""
                    sign_name_1 = intent.getStringExtra("name") ?: ""
                    sign_base64_1 = appPreference.getString("signature", "")!!
                    if (sign_base64_1 != "") {
                        requireBinding().textSign1Layout.visibility = View.GONE
                        requireBinding().signImage1.visibility = View.VISIBLE
                        Glide.with(this)
                            .load(AppUtils.base64ToBitmap(sign_base64_1))
                            .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(500, 500))
                            .into(requireBinding().signImage1)
                    } else {
                        requireBinding().signImage1.visibility = View.GONE
                        requireBinding().textSign1Layout.visibility = View.VISIBLE
                    }
                } else if (requestCode == 777) {
                    // Same as slot 1, but for the second signature and its views.
                    isDateShow_2 = intent.getBooleanExtra("dateValue", true)
                    sign_title_2 = intent.getStringExtra("title")!!
                    sign_name_2 = intent.getStringExtra("name")!!
                    sign_base64_2 = appPreference.getString("signature", "")!!
                    if (sign_base64_2 != "") {
                        requireBinding().textSign2Layout.visibility = View.GONE
                        requireBinding().signImage2.visibility = View.VISIBLE
                        Glide.with(this)
                            .load(AppUtils.base64ToBitmap(sign_base64_2))
                            .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(500, 500))
                            .into(requireBinding().signImage2)
                    } else {
                        requireBinding().signImage2.visibility = View.GONE
                        requireBinding().textSign2Layout.visibility = View.VISIBLE
                    }
                }
            } else if (requestCode == requestCodeCamera) {
                // The camera app returns no intent; the picture is in the temp file
                try {
                    val bmOptions =
                        BitmapFactory.Options()
                    var bitmap =
                        BitmapFactory.decodeFile(
                            tempImageFile!!.absolutePath,
                            bmOptions)
                    bitmap = Bitmap.createScaledBitmap(
                        bitmap, bitmap.width, bitmap.height, true)
                    GlobalData.sharedBitmap =
                        AppUtils.fixOrientation(tempImageFile, bitmap)
                    val startCrop = Intent(
                        requireContext(), CropImageActivity::class.java)
                    startCrop.putExtra("Shape", "Rectangle")
                    activityResultHelper?.launch(203, startCrop) { code, data -> handleActivityResult(203, code, data) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Routes clicks by view id. Headers toggle their sections, the date and year rows open their
     * menus, the logo row opens the source sheet, and each signature row opens SignatureActivity.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.imgAddressHeader -> toggleAddressSection()
            R.id.imgSettingsHeader -> toggleSettingsSection()
            R.id.layoutAddressHeader -> toggleAddressSection()
            R.id.layoutDefaultDate -> showNetMenu()
            R.id.layoutFinancialYear -> showMonthMenu()
            R.id.layoutLogo -> showLogoChooser()
            R.id.layoutSettingsHeader -> toggleSettingsSection()
            R.id.linearAddSign1 -> {
                // The row is disabled for 200 ms so that a quick second tap cannot launch the
                // screen twice.
                requireBinding().addSign1Layout.isEnabled = false
                val editor = appPreference.edit()
                // Puts the slot's current image into the "signature" preference for the signature
                // screen. The 888 handler reads the same key back.
                editor.putString("signature", sign_base64_1)
                editor.apply()
                val signIntent = Intent(requireActivity(), SignatureActivity::class.java)
                signIntent.putExtra("actionBarTitle", appPreference.getString("CompanySignatureKey", "Company Signature"))
                signIntent.putExtra("isComingFromCompany", "yes")
                // When no signer name is stored, the company name typed so far is offered instead.
                signIntent.putExtra("name",
                    if (sign_name_1.length == 0) requireBinding().companyNameInput.text.toString() else sign_name_1)
                signIntent.putExtra("title", sign_title_1)
                signIntent.putExtra("date", isDateShow_1)
                activityResultHelper?.launch(888, signIntent) { code, data -> handleActivityResult(888, code, data) }
                Handler(Looper.getMainLooper()).postDelayed({
                    requireBinding().addSign1Layout.isEnabled = true
                }, 200)
            }
            R.id.linearAddSign2 -> {
                requireBinding().addSign2Layout.isEnabled = false
                val editor = appPreference.edit()
                editor.putString("signature", sign_base64_2)
                editor.apply()
                val signIntent = Intent(requireActivity(), SignatureActivity::class.java)
                signIntent.putExtra("actionBarTitle", appPreference.getString("CompanySignatureKey", "Company Signature"))
                signIntent.putExtra("isComingFromCompany", "yes")
                signIntent.putExtra("name",
                    if (sign_name_2.length == 0) requireBinding().companyNameInput.text.toString() else sign_name_2)
                signIntent.putExtra("title", sign_title_2)
                signIntent.putExtra("date", isDateShow_2)
                activityResultHelper?.launch(777, signIntent) { code, data -> handleActivityResult(777, code, data) }
                Handler(Looper.getMainLooper()).postDelayed({
                    requireBinding().addSign2Layout.isEnabled = true
                }, 200)
            }
        }
    }

    /**
     * Closes the open dropdowns and the popup menu on a configuration change such as rotation, so
     * none stays anchored to the old layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (requireBinding().languageInput.isPopupShowing) {
            requireBinding().languageInput.dismissDropDown()
        }
        if (requireBinding().currencyInput.isPopupShowing) {
            requireBinding().currencyInput.dismissDropDown()
        }
        if (popupMenu != null) {
            popupMenu!!.dismiss()
        }
    }

    /**
     * Opens the month menu anchored to the financial-year row. Titles are localized and the menu
     * aligns to the end on API 23 and later. A pick sets startMonthIndex (menu_jan = 0 through
     * menu_dec = 11) and the shown label.
     */
    private fun showMonthMenu() {
        popupMenu = PopupMenu(context, requireBinding().financialYearLayout)
        popupMenu!!.menuInflater.inflate(R.menu.month_menu, popupMenu!!.menu)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupMenu!!.gravity = Gravity.END
        }
        popupMenu!!.menu.findItem(R.id.menu_jan)
            .setTitle(appPreference.getString("JanuaryKey", "January"))
        popupMenu!!.menu.findItem(R.id.menu_feb)
            .setTitle(appPreference.getString("FebruaryKey", "February"))
        popupMenu!!.menu.findItem(R.id.menu_mar)
            .setTitle(appPreference.getString("MarchKey", "March"))
        popupMenu!!.menu.findItem(R.id.menu_apr)
            .setTitle(appPreference.getString("AprilKey", "April"))
        popupMenu!!.menu.findItem(R.id.menu_may)
            .setTitle(appPreference.getString("MayKey", "May"))
        popupMenu!!.menu.findItem(R.id.menu_jun)
            .setTitle(appPreference.getString("JuneKey", "June"))
        popupMenu!!.menu.findItem(R.id.menu_july)
            .setTitle(appPreference.getString("JulyKey", "July"))
        popupMenu!!.menu.findItem(R.id.menu_aug)
            .setTitle(appPreference.getString("AugustKey", "August"))
        popupMenu!!.menu.findItem(R.id.menu_sept)
            .setTitle(appPreference.getString("SeptemberKey", "September"))
        popupMenu!!.menu.findItem(R.id.menu_oct)
            .setTitle(appPreference.getString("OctoberKey", "October"))
        popupMenu!!.menu.findItem(R.id.menu_nov)
            .setTitle(appPreference.getString("NovemberKey", "November"))
        popupMenu!!.menu.findItem(R.id.menu_dec)
            .setTitle(appPreference.getString("DecemberKey", "December"))
        popupMenu!!.show()
        // The listener is attached after show(), which still works because picks happen later.
        popupMenu!!.setOnMenuItemClickListener {

            when (it.itemId) {
                R.id.menu_jan -> startMonthIndex = 0
                R.id.menu_feb -> startMonthIndex = 1
                R.id.menu_mar -> startMonthIndex = 2
                R.id.menu_apr -> startMonthIndex = 3
                R.id.menu_may -> startMonthIndex = 4
                R.id.menu_jun -> startMonthIndex = 5
                R.id.menu_july -> startMonthIndex = 6
                R.id.menu_aug -> startMonthIndex = 7
                R.id.menu_sept -> startMonthIndex = 8
                R.id.menu_oct -> startMonthIndex = 9
                R.id.menu_nov -> startMonthIndex = 10
                R.id.menu_dec -> startMonthIndex = 11
                else -> {}
            }
            requireBinding().financialYearValue.text = startMonth[startMonthIndex]

            true
        }

    }

    /**
     * Opens the payment-terms menu. Each item sets both the menu index and the day count; for
     * example, Net 45 gives index 6 and 45 days. An unknown id falls back to index 0 and 0 days.
     */
    private fun showNetMenu() {
        popupMenu = PopupMenu(context, requireBinding().defaultDateLayout)
        popupMenu!!.menuInflater.inflate(R.menu.net_menu, popupMenu!!.menu)
        popupMenu!!.menu.findItem(R.id.menu_net_on).title = appPreference.getString("NetonreceiptKey", "Net on receipt")
        popupMenu!!.menu.findItem(R.id.menu_net_7).title = appPreference.getString("Net7Key", "Net 7")
        popupMenu!!.menu.findItem(R.id.menu_net_10).title = appPreference.getString("Net10Key", "Net 10")
        popupMenu!!.menu.findItem(R.id.menu_net_15).title = appPreference.getString("Net15Key", "Net 15")
        popupMenu!!.menu.findItem(R.id.menu_net_20).title = appPreference.getString("Net20Key", "Net 20")
        popupMenu!!.menu.findItem(R.id.menu_net_30).title = appPreference.getString("Net30Key", "Net 30")
        popupMenu!!.menu.findItem(R.id.menu_net_45).title = appPreference.getString("Net45Key", "Net 45")
        popupMenu!!.menu.findItem(R.id.menu_net_50).title = appPreference.getString("Net50Key", "Net 50")
        popupMenu!!.menu.findItem(R.id.menu_net_60).title = appPreference.getString("Net60Key", "Net 60")
        popupMenu!!.menu.findItem(R.id.menu_net_90).title = appPreference.getString("Net90Key", "Net 90")
        popupMenu!!.menu.findItem(R.id.menu_net_120).title = appPreference.getString("Net120Key", "Net 120")
        popupMenu!!.menu.findItem(R.id.menu_net_180).title = appPreference.getString("Net180Key", "Net 180")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupMenu!!.gravity = Gravity.END
        }
        popupMenu!!.show()
        popupMenu!!.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_net_on -> {
                    dueDateIndex = 0
                    netDays = 0
                }

                R.id.menu_net_7 -> {
                    dueDateIndex = 1
                    netDays = 7
                }

                R.id.menu_net_10 -> {
                    dueDateIndex = 2
                    netDays = 10
                }

                R.id.menu_net_15 -> {
                    dueDateIndex = 3
                    netDays = 15
                }

                R.id.menu_net_20 -> {
                    dueDateIndex = 4
                    netDays = 20
                }

                R.id.menu_net_30 -> {
                    dueDateIndex = 5
                    netDays = 30
                }

                R.id.menu_net_45 -> {
                    dueDateIndex = 6
                    netDays = 45
                }

                R.id.menu_net_50 -> {
                    dueDateIndex = 7
                    netDays = 50
                }

                R.id.menu_net_60 -> {
                    dueDateIndex = 8
                    netDays = 60
                }

                R.id.menu_net_90 -> {
                    dueDateIndex = 9
                    netDays = 90
                }

                R.id.menu_net_120 -> {
                    dueDateIndex = 10
                    netDays = 120
                }

                R.id.menu_net_180 -> {
                    dueDateIndex = 11
                    netDays = 180
                }

                else -> {
                    dueDateIndex = 0
                    netDays = 0
                }
            }
            requireBinding().dueDateValueText.text = dueDate[dueDateIndex]
            true
        }
    }

    /**
     * Handles the country list reply tagged 989. With status 200, every "country_name" in "data"
     * is added to the autocomplete and to GlobalData.COUNTRY_LIST, so later screens skip the
     * request. Other request codes and statuses change nothing.
     */
    override fun onResponse(response: String?, requestCode: Int) {
        if (requestCode == 989) {
            if (response!!.isNotEmpty()) {
                try {
                    val jsonObject = JSONObject(response)

                    if (jsonObject.has("status")) {
                        if (jsonObject.getInt("status") == 200) {
                            val dataArray = jsonObject.getJSONArray("data")

                            if (dataArray.length() != 0) {
                                @Suppress("UNCHECKED_CAST")
                                val countryAdapter = binding?.countryInput?.adapter as? ArrayAdapter<String>
                                for (i in 0 until dataArray.length()) {
                                    val obj = dataArray.getJSONObject(i)
                                    val countryName = obj.getString("country_name")
                                    // Names go through the country adapter once it exists, so it
                                    // is told of each change.
                                    if (countryAdapter != null) countryAdapter.add(countryName) else countryList.add(countryName)
                                    GlobalData.COUNTRY_LIST.add(obj.getString("country_name").toString())
                                }
                            }
                        } else {
                            jsonObject.getInt("status")
                        }
                    }

                } catch (e: Exception) {
                    // Parse errors are logged under the "MI" tag.
                    Log.i("MI", e.message!!)
                }
            }
        }
    }

    /**
     * Sets SOFT_INPUT_ADJUST_RESIZE so the window shrinks when the keyboard opens, which the
     * height check in initializeScreen relies on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
