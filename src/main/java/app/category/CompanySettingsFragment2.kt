/*
 * Shows and edits one company's settings. loadCompanyInfo reads the record for the pk passed in
 * the arguments into many private fields, then renders them as labelled values, tax names, payment
 * icons, a logo and a template label. Each settings row launches an editor activity through
 * ActivityResultHelper with its own request code, and every result comes back to
 * handleActivityResult. That router copies the returned extras into the fields, saves them with
 * saveSettings or by rewriting the settings JSON held in currencyLocal, then calls
 * loadCompanyInfo(true) to redraw. onCreateView must run first because it creates the binding and
 * the launcher that setupViews and every click handler use.
 */
package app.category

import app.detail.CompanyInfo
import app.productlist.CompanyListLoader
import com.evdedor.Models.CompanyListModel
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.evdedor.Activity.TabletActivity
import com.evdedor.MainActivity
import com.evdedor.Models.CountryWiseSettings.CountryWiseSettingsModel
import com.evdedor.Models.PaymentMethodModel
import com.evdedor.Settings.CompanyActivity
import com.evdedor.timetracker.R
import constants.AppConstants
import dashboard.ActivityResultHelper
import database.DatabaseHelper
import app.databinding.CompanyDetailFragmentBinding
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.TaxItem
import org.json.JSONException
import org.json.JSONObject
import app.template.settings.ScannerFragment
import java.util.Locale
import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import androidx.annotation.ColorInt
import com.bumptech.glide.request.RequestOptions as ImageRequestOptions
import com.bumptech.glide.Glide as ImageLoader
import com.bumptech.glide.load.engine.DiskCacheStrategy as CacheStrategy
import app.template.settings.BaseFragment
import android.app.Activity
import android.content.res.Configuration
import android.os.Looper
import com.evdedor.Activity.TemplateActivity
import org.json.JSONArray
import app.model.ApiTemplate
import java.util.UUID
import com.evdedor.Payment.AcceptedPaymentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PaymentImageAdapter
import database.DatabaseHelper2
import app.detail.TaxLoader
import dashboard.RecyclerItemClickListener
import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.evdedor.MultiUser.TeamActivity
import com.evdedor.Settings.BankDetails.BankDetailsActivity
import com.evdedor.Settings.DefaultNotes.DefaultNotesActivity
import com.evdedor.Settings.EmailTemplates.EmailTemplatesActivity
import com.evdedor.Taxes.NewTaxListActivity
import com.evdedor.Utility.PermissionChecker
import java.util.ArrayList
import java.util.Collections

/**
 * Handles clicks for every row that setupViews registers through onClick. The fields below are the
 * working copy of the company record: loaders fill them, editor results overwrite them, and the
 * JSON builders serialise them. A field changed without a later save is lost on the next
 * loadCompanyInfo.
 */
class CompanySettingsFragment2 : ScannerFragment(), View.OnClickListener {

    // Orders companies by name, ignoring case
    internal object CompanyNameComparator : (CompanyInfo, CompanyInfo) -> Int {
        /**
         * Returns the case-insensitive String.compareTo result, so a negative value sorts lhs
         * first. For example "acme" against "Beta" compares "a" with "b" and gives a negative
         * number, so "acme" comes before "Beta" even though upper-case letters sort first in a
         * case-sensitive compare.
         */
        override fun invoke(lhs: CompanyInfo, rhs: CompanyInfo): Int {
            return lhs.name.compareTo(rhs.name, ignoreCase = true)
        }
    }

    // Updates the member count label when the company list has been loaded
    class MemberCountListener(private val fragment: CompanySettingsFragment2) :
        CompanyListLoader.CompanyListCallback {
        /**
         * Ignores both callback arguments. The count and the member company id are read from
         * preferences at callback time, so the label shows whatever those preferences hold when
         * the loader finishes, not the returned list.
         */
        override fun onResult(status: Int, message: ArrayList<CompanyListModel>) {
            val memberCompanyId = fragment.getPreferences().getString("memberCompanyId", "")
            var memberCount =
                fragment.getPreferences().getInt("memberOfCompany", 1)

            // A stored count of 0 is treated as one member, so the label never reads "0 Members".
            // A missing preference also defaults to 1.
            if (memberCount == 0) {
                memberCount = 1
            }

            // The label changes only when the stored member company id equals this fragment's pk.
            // A result that belongs to another company leaves the text as it was.
            if (fragment.companyPk == memberCompanyId) {
                // Counts 0 and 1 both use the singular "MemberKey" text; 2 and above use
                // "MembersKey". For example, a stored count of 3 gives "3 Members" with the
                // English fallback.
                val memberLabel: String? = if (memberCount <= 1) {
                    fragment.getPreferences().getString("MemberKey", "Member")
                } else {
                    fragment.getPreferences().getString("MembersKey", "Members")
                }
                fragment.binding.tvValTeams.text = "$memberCount $memberLabel"
            }
        }
    }

    /**
     * Set in onCreateView. The binding getter throws a NullPointerException if it is read before
     * then, so nothing that touches views may run before onCreateView.
     */
    private var _binding: CompanyDetailFragmentBinding? = null
    private val binding get() = _binding!!
    /**
     * Primary key of the company shown, taken from the "PK" argument in setupViews. Every database
     * read and write in this class is keyed by it, as are the intents sent to the tax, template
     * and payment editors.
     */
    private var companyPk = ""
    private var requestCode = ""

    /**
     * Text colours for value views. The filled colour is used when a value is present and the
     * empty colour when it is blank. Both are resolved in setupViews, before loadCompanyInfo
     * applies them.
     */
    private var filledTextColor = 0
    private var emptyTextColor = 0

    /**
     * Parsed from the "themeSelectedColor" preference in setupViews, with #007aff when the key is
     * missing. Contact values and the section icon tints use it whenever the theme is not the
     * default blue.
     */
    private var accentColor: Int = 0

    lateinit var sectionTitles: Array<String>
    /**
     * Index into startMonth for the financial year start. loadCompanyInfo sets it to the stored
     * year minus one and clamps it at 0.
     */
    private var selectedTab = 0
    private var countryCode = "US"
    /**
     * Written to the "selected_language" preference by applyCountryLabels when that preference is
     * stored as an empty string.
     */
    private var defaultLanguage = "en"
    private var currency = ""
    private var currencyCode = ""
    private var weightUnit = ""
    private var distanceUnit = ""
    private var volumeUnit = ""

    /**
     * Logo value from the company record. An empty string makes applyLogoOrInitial show the name's
     * first letter instead of an image.
     */
    private var companyLogo: String = ""
    private var discountAmount: String = ""
    private var taxAmount: String = ""
    private var companyName: String = ""
    /**
     * The company's settings JSON string, refreshed on every loadCompanyInfo. The payment, email
     * and template result branches parse it, replace some keys and write the whole object back.
     * When it is empty they store nothing.
     */
    private var currencyLocal: String = ""
    private var billStreet1: String = ""
    private var billStreet2: String = ""

    /**
     * Shown in languageValue. The default shown here is kept only until a company record supplies
     * its own value.
     */
    private var defaultLanguageName = "English (United States)"
    private var billCity: String = ""
    private var billState: String = ""
    private var billZip: String = ""
    private var billCountry: String = ""
    private var extraValue: String = ""
    private var companyEmail: String = ""

    private var companyPhone: String = ""
    private var companyMobile = ""
    private var companyFax = ""
    private var companyWebsite = ""
    private var vatNo: String = ""
    private var decimalPlaces: String = ""

    /**
     * Template name from the record. loadCompanyInfo turns it into the template label and the
     * copies value, and TemplateActivity receives it as "templateName".
     */
    private var template: String = ""
    /**
     * Notes and terms for each of the nine document types. loadCompanyInfo overwrites them only
     * with non-empty stored values, DefaultNotesActivity results overwrite them directly, and the
     * JSON builders read them when saveSettings runs.
     */
    private var invoiceNote: String = ""
    private var salesNote: String = ""
    private var estimateNote: String = ""
    private var deliveryChallanNotes: String = ""
    private var billNote: String = ""
    private var dnNote: String = ""
    private var poNote: String = ""
    private var creditNote: String = ""
    private var proformaNote: String = ""
    private var invoiceTerms: String = ""
    private var salesTerms: String = ""
    private var estimateTerms: String = ""
    private var deliveryChallanTerms: String = ""
    private var dnTerms: String = ""
    private var billTerms: String = ""
    private var creditTerms: String = ""
    private var poTerms: String = ""
    private var proformaTerms: String = ""


    /**
     * Captured from Locale.getDefault() in setupViews. Its country code picks the country block in
     * applyCountryLabels.
     */
    lateinit var currentLocale: Locale
    /**
     * Twelve payment-term labels filled by loadTermOptions. dueDateIndex, which runs from 0 to 11,
     * selects the one shown.
     */
    lateinit var dueDateOptions: Array<String?>
    private var dueDateIndex = 0
    /**
     * Request codes passed to activityLauncher and matched in handleActivityResult. They must stay
     * distinct from each other and from the literal codes 9999 and 5995, or a result would be
     * routed to the wrong branch.
     */
    private val paymentRequestCode = 99
    /**
     * Starts empty in setupViews. loadCompanyInfo rebuilds it from stored methods plus placeholder
     * entries, and launchPaymentActivity sends it as "selectedPaymentMethodList".
     */
    lateinit var paymentMethods: ArrayList<PaymentMethodModel>
    /**
     * Country-specific label and paper-size data loaded in setupViews. applyCountryLabels reads
     * from it.
     */
    lateinit var countrySettings: CountryWiseSettingsModel
    private val emailRequestCode = 55

    /**
     * Set from the "LOGO" boolean in the stored template style JSON. It is passed to
     * buildTemplateDescription when a template is saved.
     */
    private var isDefaultTemplate = false

    /**
     * The bank details text and its colour string. BankDetailsActivity edits them, and
     * buildInvoiceJson stores them as "banks_details" and "color".
     */
    private var bankDetails: String = ""
    private var bankColor: String = ""

    private var signatureFile: String = ""

    private val requestCodeTemplate = 50
    private val bankRequestCode = 11

    /**
     * Bank details font style. Bold, italic and underline are kept as 1 or 0. fontSize defaults to
     * 18, the same fallback the bank result branch uses when the extra is missing.
     */
    private var fontSize: Int = 18
    private var boldEnabled: Int = 0
    private var fontItalic: Int = 0
    private var fontUnderline: Int = 0

    /**
     * Page margins sent to TemplateActivity. applyJsonStyle overwrites them from the stored style
     * and turns a stored 0 back into these defaults.
     */
    private var leftMargin: Int = 40
    private var rightMargin: Int = 40
    private var topMargin: Int = 30
    private var bottomMargin: Int = 50

    private val linkRequestCode = 13
    private val altLinkRequestCode = 14
    private val refreshRequestCode = 15

    /**
     * Email body text for each document type. They are loaded from the record, replaced by
     * EmailTemplatesActivity results, and written under "Email_Formate_Dic" in the settings JSON.
     */
    private var bodyInvoices = ""
    private var billBody = ""
    private var bodyPaymentMades = ""
    private var bodySales = ""
    private var bodyProforma = ""
    private var bodyEstimates = ""
    private var bodyDeliveryChallan = ""
    private var bodyPO = ""
    private var bodyCredit = ""
    private var bodyDebit = ""

    private var bodyStatements = ""
    private var bodyPayments = ""
    private var bodyPaymentReminder = ""
    private var bodySignatureReminder = ""

    /**
     * Email subject text for each document type, stored under "Email_SubjectFrmt_Dic". The payment
     * receipt subject is not among them; it lives in fiscalYearLabel.
     */
    private var invoiceSub = ""
    private var billSub = ""
    private var salesSub = ""
    private var proformaSub = ""
    private var estimateSub = ""
    private var deliveryChallanSub = ""
    private var creditSub = ""
    private var debitSub = ""
    private var purchaseSub = ""
    private var statementSub = ""

    /**
     * Default file name for each module, stored under "module_filename". Payment reminder and
     * signature have no file name field.
     */
    private var invoiceFileName = ""
    private var billFileName = ""
    private var salesFileName = ""
    private var estimateFileName = ""
    private var deliveryChallanFileName = ""
    private var proformaFileName = ""
    private var purchaseFileName = ""
    private var creditFileName = ""
    private var debitFileName = ""
    private var statementFileName = ""
    private var paymentFileName = ""
    private var paymentMadeFileName = ""

    private var paymentReminderSub = ""
    private var signatureReminderSub = ""
    private var paymentMadeSub = ""

    /**
     * Base64 of the last logo and signature bytes sent to the image views. loadImagePreviews
     * compares against them to skip a reload when the bytes have not changed.
     */
    private var lastLogoBase64 = ""
    private var lastSignatureBase64 = ""

    /**
     * Cc and bcc address lists for each module. They are sent to EmailTemplatesActivity and stored
     * as JSON arrays under "module_cc" and "module_bcc".
     */
    private var ccInvoice = ArrayList<String>()
    private var bccInvoice = ArrayList<String>()
    private var ccBill = ArrayList<String>()
    private var bccBill = ArrayList<String>()
    private var ccSales = ArrayList<String>()
    private var bccSales = ArrayList<String>()
    private var ccEstimate = ArrayList<String>()
    private var bccEstimate = ArrayList<String>()
    private var ccDeliveryChallan = ArrayList<String>()
    private var bccDeliveryChallan = ArrayList<String>()
    private var ccProforma = ArrayList<String>()
    private var bccProforma = ArrayList<String>()
    private var ccPurchase = ArrayList<String>()
    private var bccPurchase = ArrayList<String>()
    private var ccCredit = ArrayList<String>()
    private var bccCredit = ArrayList<String>()
    private var ccDebit = ArrayList<String>()
    private var bccDebit = ArrayList<String>()
    private var ccStatement = ArrayList<String>()
    private var bccStatement = ArrayList<String>()
    private var ccPayment = ArrayList<String>()
    private var bccPayment = ArrayList<String>()
    private var ccPaymentMade = ArrayList<String>()
    private var bccPaymentMade = ArrayList<String>()
    private var ccPaymentReminder = ArrayList<String>()
    private var bccPaymentReminder = ArrayList<String>()
    private var ccSignature = ArrayList<String>()
    private var bccSignature = ArrayList<String>()

    /**
     * Email-wide font settings and the cc and bcc strings. emailCc and emailBcc also go to
     * updateCompanySettings through saveSettings.
     */
    private var emailFontSize = ""
    private var emailFontStyle = ""
    private var emailBcc = ""
    private var emailCc = ""
    private var fontName = ""
    private var fontColor = ""
    /**
     * PDF colours. Loaded from the template style JSON or returned by TemplateActivity, then
     * passed back into TemplateActivity and buildTemplateDescription.
     */
    private var fillTextColor = ""
    private var fillColor = ""
    private var lineColor = ""

    /**
     * PDF page options. applyCountryLabels sets paperSize to "1" or "2", and loadCompanyInfo then
     * overwrites it when the record holds a non-null paper size.
     */
    private var paperSize = ""
    private var scaling = ""
    private var horizontalAlign = ""
    private var verticalAlign = ""
    private var fullPdf = ""
    private var outerBorder = ""
    private var paymentStr = ""
    private var paymentStrFormat = ""
    /**
     * Derived in loadCompanyInfo from the template name: 0 for a custom template, the template
     * number plus one for a numbered template, and 1 otherwise. It is passed on to
     * buildTemplateDescription.
     */
    private var copies = 1


    /**
     * Created in onCreateView. Every editor launch uses "?." on it, so a launch attempted while it
     * is null does nothing.
     */
    private var activityLauncher: ActivityResultHelper? = null


    // Reads the stored custom template image and its style settings for this company
    private fun loadTemplateImages() {
        // Loads the template image and style row for type "3". The image bytes are cached in
        // preferences and the style JSON goes into the colour, margin and logo fields.
        val databaseHelper = DatabaseHelper(requireActivity())
        try {
            databaseHelper.open()
            // An empty key means the company has no such template row, and nothing below runs.
            val iGetTemplatetablePK = databaseHelper.getTemplateTablePk(companyPk, "3")
            if (iGetTemplatetablePK != "") {
                val lstImage = databaseHelper.getSpecificImageInfoList(iGetTemplatetablePK)
                if (lstImage.isNotEmpty()) {
                    lstImage.forEach { objImageInfo ->
                        val sign = objImageInfo.signInfo
                        val imageData = objImageInfo.imageData
                        // Data of two bytes or fewer is not treated as an image. The one-byte
                        // placeholder that the template result branch stores for non-custom
                        // templates therefore never replaces the cached custom image.
                        if (imageData != null && imageData.size > 2) {
                            val bitmap = AppUtils.bytesToBitmap(imageData)
                            val croppedBase64 = AppUtils.bitmapToBase64(bitmap, 100)
                            // The re-encoded image is cached under "ALL_CUSTOM_TEMPLATE". The
                            // template result branch reads it back to build the bytes it saves.
                            // When several rows exist, the last usable image wins.
                            getPreferences().edit {
                                putString("ALL_CUSTOM_TEMPLATE", croppedBase64)
                            }
                        }
                        // The style is applied even when the image was skipped, so colours and
                        // margins still load for templates that store only the placeholder.
                        if (sign != null) {
                            applyJsonStyle(sign)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are only printed. The finally block still closes the database, and fields
            // already set by applyJsonStyle keep their values.
            e.printStackTrace()
        } finally {
            databaseHelper.close()
        }
    }


    /**
     * Copies PDF style values from a stored JSON string into the fields. Keys that are absent
     * leave the field unchanged, so previous values survive.
     */
    private fun applyJsonStyle(sign: String) {

        try {

            // Malformed JSON throws here and is caught below, leaving every field untouched.
            val objJson = JSONObject(sign)


            // Each colour is looked up under up to three spellings in a fixed order, and the first
            // key present wins. Fill text colour has only the two camel-case spellings.
            if (objJson.has("selectedFontColor")) {
                fontColor = objJson.getString("selectedFontColor")
            } else if (objJson.has("SelectedFontColor")) {
                fontColor = objJson.getString("SelectedFontColor")
            } else if (objJson.has("FONT_COLOR")) {
                fontColor = objJson.getString("FONT_COLOR")
            }


            if (objJson.has("selectedFillTextColor")) {
                fillTextColor = objJson.getString("selectedFillTextColor")
            } else if (objJson.has("SelectedFillTextColor")) {
                fillTextColor = objJson.getString("SelectedFillTextColor")
            }

            if (objJson.has("selectedFillColor")) {
                fillColor = objJson.getString("selectedFillColor")
            } else if (objJson.has("SelectedFillColor")) {
                fillColor = objJson.getString("SelectedFillColor")
            } else if (objJson.has("FILL_COLOR")) {
                fillColor = objJson.getString("FILL_COLOR")
            }


            if (objJson.has("selectedLineColor")) {
                lineColor = objJson.getString("selectedLineColor")
            } else if (objJson.has("SelectedLineColor")) {
                lineColor = objJson.getString("SelectedLineColor")
            } else if (objJson.has("LINE_COLOR")) {
                lineColor = objJson.getString("LINE_COLOR")
            }


            if (objJson.has("LOGO")) {
                isDefaultTemplate = objJson.getBoolean("LOGO")
            }


            // A margin of 0 falls back to its default value
            if (objJson.has("left") && objJson.getString("left") != "") {
                // getInt also accepts numeric strings such as "25". A non-numeric value throws
                // JSONException, and because the catch covers the whole method, any margins after
                // it are left unchanged.
                leftMargin = objJson.getInt("left")
                if (leftMargin == 0) leftMargin = 40
            }
            if (objJson.has("right") && objJson.getString("right") != "") {
                rightMargin = objJson.getInt("right")
                if (rightMargin == 0) rightMargin = 40
            }
            if (objJson.has("top") && objJson.getString("top") != "") {
                topMargin = objJson.getInt("top")
                if (topMargin == 0) topMargin = 30
            }
            if (objJson.has("bottom") && objJson.getString("bottom") != "") {
                bottomMargin = objJson.getInt("bottom")
                if (bottomMargin == 0) bottomMargin = 50
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Runs once from onViewCreated. Order matters here. loadTermOptions must come before
     * loadCompanyInfo, which indexes dueDateOptions and the lateinit startMonth. applyLabels must
     * also come before it, because loadCompanyInfo overwrites the paperSize that
     * applyCountryLabels sets.
     */
    private fun setupViews(view: View) {
        // Throws if the fragment was created without arguments. A missing "PK" gives an empty pk,
        // which loadCompanyDetail receives as is.
        val arguments = this.arguments!!
        companyPk = arguments.getString("PK", "")
        // The name from the arguments fills the tablet header straight away. loadCompanyInfo later
        // replaces companyName with the stored one.
        if (arguments.containsKey("COMPANY_NAME")) companyName =
            arguments.getString("COMPANY_NAME", "")

        // On tablets the toolbar shows the company name and an edit button that opens the company screen
        val layoutManageCompany =
            view.findViewById<View>(R.id.toolBarLayout)
        if (requireActivity() is TabletActivity && isTablet()) {
            val tvHeader: TextView = layoutManageCompany.findViewById(R.id.tvHeader)
            val imgEdit: ImageView = layoutManageCompany.findViewById(R.id.imgEdit)

            // In the light theme the header text and edit icon are drawn black. Other themes keep
            // the layout's colours.
            if (getPreferences().getString(
                    "themeSelectedColor",
                    ""
                ) == AppUtils.LIGHT_THEME_COLOR
            ) {
                tvHeader.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.black
                    )
                )
                imgEdit.setColorFilter(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.black
                    )
                )
            }

            // On tablets the shared toolbar is reused. The company picker and filter are hidden
            // and only the edit button is shown.
            layoutManageCompany.visibility = View.VISIBLE
            layoutManageCompany.findViewById<LinearLayout>(R.id.companySelectionLayout).visibility =
                View.GONE
            tvHeader.text = companyName
            layoutManageCompany.findViewById<View>(R.id.filterView).visibility = View.GONE
            layoutManageCompany.findViewById<ImageView>(R.id.imgFilter).visibility = View.GONE
            layoutManageCompany.findViewById<View>(R.id.editView).visibility = View.VISIBLE
            imgEdit.visibility = View.VISIBLE
            imgEdit.setOnClickListener(View.OnClickListener {

                openCompanySelection(it)

            })
        }


        // Holds a resolved colour from input_color.
        filledTextColor =
            ContextCompat.getColor(
                requireActivity(),
                R.color.input_color
            )
        emptyTextColor = ContextCompat.getColor(requireActivity(), R.color.dark_grey)
        // Color.parseColor throws on a malformed stored colour string. The preference must hold a
        // value such as "#007aff".
        accentColor = Color.parseColor(
            getPreferences().getString(
                "themeSelectedColor",
                "#007aff"
            )
        )
        // themeColor is kept equal to accentColor. applyThemeColors and applyLogoOrInitial read
        // themeColor for tinting.
        themeColor = accentColor

        // initialize data
        paymentMethods = arrayListOf()
        countrySettings = AppUtils.loadCountryWiseSettings()
        currentLocale = Locale.getDefault()

        loadTermOptions()
        applyLabels()
        applyThemeColors()
        loadCompanyInfo(true)

        // For app type 3 the bottom settings block and its separators are hidden.
        if (appType == 3) {
            binding.linearBottomSettings.visibility = View.GONE
            binding.viewMiddleGray.visibility = View.GONE
            binding.viewMiddleBelow.visibility = View.GONE
        }

        // The Teams row appears only when the owner id equals the current user id.
        if (AppConstants.currentUser.ownerID == AppConstants.currentUser.userID) {
            binding.layoutTeams.visibility = View.VISIBLE
        }

        binding.layoutPdfTemplate.setOnClickListener(this)
        binding.layoutPayments.setOnClickListener(this)
        binding.layoutNotes.setOnClickListener(this)
        binding.layoutTerms.setOnClickListener(this)
        binding.layoutTaxes.setOnClickListener(this)
        binding.layoutEmailTemp.setOnClickListener(this)
        binding.layoutBanks.setOnClickListener(this)
        binding.tvPhoneVal.setOnClickListener(this)
        binding.tvMobileVal.setOnClickListener(this)
        binding.tvEmailVal.setOnClickListener(this)
        binding.tvWebsiteVal.setOnClickListener(this)
        binding.layoutTeams.setOnClickListener(this)
        // Records this company's pk under "memberCompanyPk". The non-OK team result path writes
        // the same key again before reloading.
        getPreferences().edit { putString("memberCompanyPk", companyPk) }

        // The member count refresh runs only when "current_user_id" holds something other than
        // "0", compared ignoring case.
        if (!getPreferences().getString("current_user_id", "0").equals("0", true)) {
            if (activity != null && isAdded) {
                // Refreshes the member count shown for the current company
                CompanyListLoader(
                    requireActivity(),
                    false,
                    object : CompanyListLoader.CompanyListCallback {
                        override fun onResult(
                            stats: Int,
                            message: ArrayList<CompanyListModel>
                        ) {
                            // Same rule as MemberCountListener: a stored count of 0 shows as 1,
                            // and the label changes only for the matching company id.
                            val memberCompanyId =
                                getPreferences().getString("memberCompanyId", "")
                            var memberTotalCount = getPreferences().getInt("memberOfCompany", 1)
                            if (memberTotalCount == 0) memberTotalCount = 1

                            val currentComapnyId = companyPk
                            if (currentComapnyId == memberCompanyId && binding.tvValTeams.text != null) {
                                val text = if (memberTotalCount <= 1) {
                                    getPreferences().getString("MemberKey", "Member")
                                } else {
                                    getPreferences().getString("MembersKey", "Members")
                                }
                                binding.tvValTeams.text = "$memberTotalCount $text"
                            }
                        }
                    })


            }
        }
    }

    /**
     * Opens CompanyActivity for this pk after a 50 ms delay on the calling thread's looper. An OK
     * result with data comes back under code 9999, and handleActivityResult then opens
     * TemplateActivity.
     */
    private fun openCompanySelection(it: View?) {
        val intent = Intent(activity, CompanyActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("PK", companyPk)
        intent.putExtra("isDetail", false)
        Handler().postDelayed({

            // Nothing is launched if the launcher is still null when the delayed task runs.
            if (activityLauncher != null) {
                activityLauncher?.launch(9999, intent) { resultCode, data ->
                    handleActivityResult(
                        9999,
                        resultCode,
                        data
                    )
                }
            }


        }, 50)


    }

    /**
     * Serialises the invoice terms and notes together with the bank details block and its font
     * style, for the first JSON argument of updateCompanySettings. Any exception is logged and
     * gives an empty string instead of partial JSON.
     */
    private fun buildInvoiceJson(): String {
        return try {
            val finalJsonObject: JSONObject = JSONObject()
            finalJsonObject.put("invoice_terms", invoiceTerms)
            finalJsonObject.put("invoice_notes", invoiceNote)
            finalJsonObject.put("banks_details", bankDetails)
            finalJsonObject.put("bold", boldEnabled)
            finalJsonObject.put("italic", fontItalic)
            finalJsonObject.put("underline", fontUnderline)
            finalJsonObject.put("fontsize", fontSize)
            finalJsonObject.put("color", bankColor)

            finalJsonObject.toString()
        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
            ""
        }
    }

    /**
     * Packs the nine notes fields under the get_* keys that the notes editor returns. The Notes
     * row sends this string as "VAL", so the editor opens with the current notes.
     */
    private fun buildTemplateJson(): String {
        return try {
            val finalJsonObject: JSONObject = JSONObject()
            finalJsonObject.put("get_invoice", invoiceNote)
            finalJsonObject.put("get_bill", billNote)
            finalJsonObject.put("get_sales", salesNote)
            finalJsonObject.put("get_proforma", proformaNote)
            finalJsonObject.put("get_estimate", estimateNote)
            finalJsonObject.put("get_dc", deliveryChallanNotes)
            finalJsonObject.put("get_po", poNote)
            finalJsonObject.put("get_credit_notes", creditNote)
            finalJsonObject.put("get_dn", dnNote)
            finalJsonObject.toString()
        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
            ""
        }
    }

    /**
     * The team screen result goes under 5995. handleActivityResult does nothing for an OK result
     * with this code; only a non-OK result reloads the member count.
     */
    private fun onRequestResult(resultCode: Int, data: Intent?) {
        handleActivityResult(5995, resultCode, data)
    }

    // Opens the company screen to create a new company
    private fun onAddCompanyClick(dialog: DialogInterface, which: Int) {
        // An empty "PK" asks CompanyActivity for a new company rather than an existing one. The
        // launch is not tracked, so no result comes back here.
        val intent = Intent(context, CompanyActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("PK", "")
        intent.putExtra("isDetail", false)
        startActivity(intent)
    }

    // Returns to the settings section of the main screen and closes this one
    private fun onOpenSettingsClick(dialog: DialogInterface, which: Int) {
        // CLEAR_TOP removes activities above MainActivity, and the "open" extra asks it to show
        // its settings section.
        val intent = Intent(requireActivity(), MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("open", "setting")
        startActivity(intent)
        activity?.finish()
    }

    /**
     * Cancels the alert without any other action.
     */
    private fun onCancelClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }

    /**
     * The permission check started from the PDF template row also reports under 9999. An OK result
     * with data therefore opens TemplateActivity.
     */
    private fun onCompanyEditResult(resultCode: Int, data: Intent?) {
        handleActivityResult(9999, resultCode, data)
    }

    /**
     * This and the wrappers below adapt one launch callback each to handleActivityResult, adding
     * that launch's request code so a single method decides by code.
     */
    private fun onLinkResult(resultCode: Int, data: Intent?) {
        handleActivityResult(linkRequestCode, resultCode, data)
    }

    private fun onAltLinkResult(resultCode: Int, data: Intent?) {
        handleActivityResult(altLinkRequestCode, resultCode, data)
    }

    private fun onRefreshResult(resultCode: Int, data: Intent?) {
        handleActivityResult(refreshRequestCode, resultCode, data)
    }

    private fun onEmailResult(resultCode: Int, data: Intent?) {
        handleActivityResult(emailRequestCode, resultCode, data)
    }

    private fun onBankResult(resultCode: Int, data: Intent?) {
        handleActivityResult(bankRequestCode, resultCode, data)
    }

    /**
     * Used by onConfigurationChanged to close the hosting activity.
     */
    private fun finishActivity() {
        requireActivity().finish()
    }


    /**
     * companyList2 holds the list that loadCompanies builds. The Teams row checks it to decide
     * whether any company exists.
     */
    private var adapter: CompanyDetailLoader? = null
    private var companyList2: ArrayList<CompanyListModel>? = null
    /**
     * Every tax, reloaded in loadCompanyInfo. Stored tax ids are resolved to names against it, and
     * entries matched by name get defaultFlag set.
     */
    private var taxList: ArrayList<TaxItem> = ArrayList()
    /**
     * Result of the last loadCompanyDetail call for this pk. Only element 0 is read.
     */
    private var companyList: ArrayList<CompanyInfo> = ArrayList()

    /*
     * Part of the company settings screen. This section builds the JSON strings for
     * purchase-order and terms-and-notes data, and applies theme colours, the logo or
     * initial, and country-specific labels to the views. It relies on these members,
     * declared elsewhere in the class:
     *   private fun binding
     *   fun countrySettings: CountryWiseSettingsModel
     *   fun currentLocale: Locale
     *   fun getPreferences(): SharedPreferences (inherited from ScannerFragment)
     */

    @ColorInt
    private var themeColor: Int = 0


    /**
     * Holds the payment receipt email subject. It is loaded from getPaymentSubFormat, replaced by
     * the "paymentsub" extra, stored as "PaymentReceiptEmailFormate" and sent to the editor as
     * "subpayments".
     */
    private var fiscalYearLabel = ""



    // region CreateJson
    @SuppressLint("LogNotTimber")
    private fun createPoJson(): String {
        // Builds {"po_notes", "po_terms"} for the PO argument of updateCompanySettings. It returns
        // "" when building fails.
        var poJson = ""

        try {
            val createPoObject = JSONObject()

            createPoObject.put("po_notes", poNote)
            createPoObject.put("po_terms", poTerms)


            poJson = createPoObject.toString()


        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
        }

        return poJson
    }

    /**
     * Covers the proforma, sales, delivery challan, bill and debit note pairs. Invoice, estimate,
     * credit and PO have their own builders, so saveSettings stores all nine document types
     * through five strings.
     */
    @SuppressLint("LogNotTimber")
    private fun createTermsAndNotesJson(): String {
        var termsAndNotesJson = ""

        try {
            val createObject = JSONObject()

            createObject.put("proforma_terms", proformaTerms)
            createObject.put("proforma_notes", proformaNote)
            createObject.put("sales_terms", salesTerms)
            createObject.put("sales_notes", salesNote)
            createObject.put("deliverychallan_terms", deliveryChallanTerms)
            createObject.put("deliverychallan_notes", deliveryChallanNotes)
            createObject.put("bill_terms", billTerms)
            createObject.put("bill_notes", billNote)
            createObject.put("dn_terms", dnTerms)
            createObject.put("dn_notes", dnNote)

            termsAndNotesJson = createObject.toString()


        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
        }

        return termsAndNotesJson
    }

    // endregion

    private fun applyThemeColors() {
        // Tints the section icon backgrounds and, on API 29 and above in dark mode, recolours the
        // decimal-places segmented control. Under the default theme colour, accentColor is
        // multiplied into each drawable. Any other theme paints themeColor with SRC_ATOP, which
        // replaces the drawable's own colour while keeping its shape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Force dark is disabled for this view so the system does not recolour it on top of
            // the explicit dark-mode colours set below.
            binding.segmentedGroupDetail.isForceDarkAllowed = false
            if (AppUtils.isDarkMode(requireActivity())) {
                binding.segmentedGroupDetail.selectedBackground =
                    ContextCompat.getColor(requireActivity(), R.color.lightgrey)
                binding.segmentedGroupDetail.setBackground(
                    ContextCompat.getColor(requireActivity(), R.color.black_75)
                )
                // All five segments, Dbtn0 to Dbtn4, get white text whether selected or not,
                // against the darker black_75 background.
                binding.Dbtn0.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.Dbtn0.selectedTextColor = ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
                binding.Dbtn1.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.Dbtn1.selectedTextColor = ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
                binding.Dbtn2.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.Dbtn2.selectedTextColor = ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
                binding.Dbtn3.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.Dbtn3.selectedTextColor = ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
                binding.Dbtn4.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                binding.Dbtn4.selectedTextColor = ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            }
        }
        if (getPreferences().getString(
                "themeSelectedColor",
                ""
            ) == AppUtils.defaultThemeColor
        ) {
            binding.linearBackPdf.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )

            binding.linearBackPayments.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )

            binding.linearBackNotes.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )

            binding.linearBackTerms.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )

            binding.linearBackTax.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )
            binding.linearBackEmailTemp.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )
            binding.linearBackBank.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )
            binding.linearBackTeams.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )
            binding.linearBackSign.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )
            // In light mode the default theme adds a 3 px light-grey border and a blue selected
            // segment. Dark mode keeps the colours set above.
            if (!AppUtils.isDarkMode(requireActivity())) {
                binding.segmentedGroupDetail.setBorder(
                    3,
                    ContextCompat.getColor(requireActivity(), R.color.liggray),
                    0,
                    0
                )
                binding.segmentedGroupDetail.selectedBackground =
                    ContextCompat.getColor(requireActivity(), R.color.blue)
            }
        } else {
            binding.linearBackPdf.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )

            binding.linearBackPayments.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )

            binding.linearBackNotes.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )

            binding.linearBackTerms.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )

            binding.linearBackTax.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )
            binding.linearBackEmailTemp.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )
            binding.linearBackBank.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )
            binding.linearBackTeams.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )
            binding.linearBackSign.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    /**
     * Chooses between the logo image and a one-letter placeholder. It also tints the placeholder
     * circle and puts a 2 px white stroke on the logo frame.
     */
    private fun applyLogoOrInitial() {
        val drawable = binding.initialContainer.background
        if (getPreferences().getString(
                "themeSelectedColor",
                ""
            ) == AppUtils.defaultThemeColor
        ) {
            drawable.setColorFilter(
                ContextCompat.getColor(requireActivity(), R.color.blue),
                PorterDuff.Mode.SRC_ATOP
            )
        } else {
            drawable.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY)
        }
        binding.initialContainer.background = drawable


        val gradientDrawable = binding.logoFrame.background
        // The cast throws ClassCastException unless the layout gives logoFrame a GradientDrawable
        // background.
        var deactivateGradientDrawable = gradientDrawable as GradientDrawable

        deactivateGradientDrawable.setStroke(
            2, Color.WHITE
        )
        binding.logoFrame.background = deactivateGradientDrawable


        if (companyLogo == "") {
            binding.logoImage.visibility = View.GONE
            binding.logoFrame.visibility = View.GONE
            binding.initialContainer.visibility = View.VISIBLE

            // The trimmed name is non-empty here, so first() cannot fail. For example " acme "
            // shows "A", and a blank name shows "M".
            if (companyName.trim().toString() != "") {

                binding.textLogoCompany.text =
                    companyName.trim().first().toString().uppercase(Locale.ROOT)

            } else {
                binding.textLogoCompany.text = "M"
            }
        } else {
            binding.logoImage.visibility = View.VISIBLE
            binding.logoFrame.visibility = View.VISIBLE
            binding.initialContainer.visibility = View.GONE
            // With memory and disk caching both off, every call reads the logo again rather than
            // reusing a cached copy. The image is scaled to 500 by 500 before it is shown.
            ImageLoader.with(this)
                .load(AppUtils.getImagePath(companyLogo))
                .apply(
                    ImageRequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(CacheStrategy.NONE)
                        .override(500, 500)
                )
                .into(
                    binding.logoImage
                )
        }
    }

    /**
     * Picks the country block for the locale's country: US, GB, IN, CA, AU, AE or ZA. Any other
     * country keeps the preference labels and leaves paperSize unchanged. From the block it sets
     * paperSize and reads the tax id, state, zip and financial year labels in the selected
     * language.
     */
    private fun applyCountryLabels() {
        var stateKey = getPreferences().getString("EnterStateKey", "State")
        var zipKey = getPreferences().getString("EnterZipKey", "Zip")
        var registrationNumberKey = getPreferences().getString("VatNoKey", "Tax ID")
        var financialYearKey = getPreferences().getString("FinancialYearKey", "Financial Year start")

        // For example, a device locale of en_GB selects countrySettings.uk and a locale of de_DE
        // selects none.
        val countryWiseInfo = if (currentLocale.country == "US") {
            countrySettings.usa
        } else if (currentLocale.country == "GB") {
            countrySettings.uk
        } else if (currentLocale.country == "IN") {
            countrySettings.ind
        } else if (currentLocale.country == "CA") {
            countrySettings.cad
        } else if (currentLocale.country == "AU") {
            countrySettings.aus
        } else if (currentLocale.country == "AE") {
            countrySettings.uae
        } else if (currentLocale.country == "ZA") {
            countrySettings.sa
        } else {
            null
        }

        countryWiseInfo?.let {
            paperSize = if (countryWiseInfo.paper_size.value == "A4") {
                "1"
            } else {
                "2"
            }

            // An empty stored language is replaced by defaultLanguage and saved, so the language
            // checks below see a value.
            if (getPreferences().getString("selected_language", "en").isNullOrEmpty()) {
                val editor = getPreferences().edit()
                editor.putString("selected_language", defaultLanguage)
                editor.apply()
            }

            if (getPreferences().getString("selected_language", "en")
                    .equals("en", true)
            ) {
                // Each language branch takes entry 0 of the tax id, state and zip title lists. It
                // then scans the financial year list for the entry whose title_key is
                // "FinancialYearKey", and keeps the preference label if none matches. Languages
                // with no branch keep all four preference labels.
                registrationNumberKey = countryWiseInfo.tax_id.title_key[0].en
                stateKey = countryWiseInfo.state.title_key[0].en
                zipKey = countryWiseInfo.zip_code.title_key[0].en

                for (data in countryWiseInfo.financial_year.title_key) {
                    if (data.title_key == "FinancialYearKey") {
                        financialYearKey = data.en
                        break
                    }
                }

            } else if (getPreferences().getString("selected_language", "en")
                    .equals("de", true)
            ) {
                registrationNumberKey = countryWiseInfo.tax_id.title_key[0].de
                stateKey = countryWiseInfo.state.title_key[0].de
                zipKey = countryWiseInfo.zip_code.title_key[0].de

                for (data in countryWiseInfo.financial_year.title_key) {
                    if (data.title_key == "FinancialYearKey") {
                        financialYearKey = data.de
                        break
                    }
                }

            } else if (getPreferences().getString("selected_language", "en")
                    .equals("fr", true)
            ) {
                registrationNumberKey = countryWiseInfo.tax_id.title_key[0].fr
                stateKey = countryWiseInfo.state.title_key[0].fr
                zipKey = countryWiseInfo.zip_code.title_key[0].fr

                for (data in countryWiseInfo.financial_year.title_key) {
                    if (data.title_key == "FinancialYearKey") {
                        financialYearKey = data.fr
                        break
                    }
                }

            } else if (getPreferences().getString("selected_language", "en")
                    .equals("es", true)
            ) {
                registrationNumberKey = countryWiseInfo.tax_id.title_key[0].es
                stateKey = countryWiseInfo.state.title_key[0].es
                zipKey = countryWiseInfo.zip_code.title_key[0].es

                for (data in countryWiseInfo.financial_year.title_key) {
                    if (data.title_key == "FinancialYearKey") {
                        financialYearKey = data.es
                        break
                    }
                }

            } else if (getPreferences().getString("selected_language", "en")
                    .equals("it", true)
            ) {
                registrationNumberKey = countryWiseInfo.tax_id.title_key[0].it
                stateKey = countryWiseInfo.state.title_key[0].it
                zipKey = countryWiseInfo.zip_code.title_key[0].it

                for (data in countryWiseInfo.financial_year.title_key) {
                    if (data.title_key == "FinancialYearKey") {
                        financialYearKey = data.it
                        break
                    }
                }

            } else if (getPreferences().getString("selected_language", "en")
                    .equals("nl", true)
            ) {
                registrationNumberKey = countryWiseInfo.tax_id.title_key[0].nl
                stateKey = countryWiseInfo.state.title_key[0].nl
                zipKey = countryWiseInfo.zip_code.title_key[0].nl

                for (data in countryWiseInfo.financial_year.title_key) {
                    if (data.title_key == "FinancialYearKey") {
                        financialYearKey = data.nl
                        break
                    }
                }

            } else if (getPreferences().getString("selected_language", "en")
                    .equals("ja", true)
            ) {
                registrationNumberKey = countryWiseInfo.tax_id.title_key[0].ja
                stateKey = countryWiseInfo.state.title_key[0].ja
                zipKey = countryWiseInfo.zip_code.title_key[0].ja

                for (data in countryWiseInfo.financial_year.title_key) {
                    if (data.title_key == "FinancialYearKey") {
                        financialYearKey = data.ja
                        break
                    }
                }

            } else if (getPreferences().getString("selected_language", "en")
                    .equals("pt", true)
            ) {
                registrationNumberKey = countryWiseInfo.tax_id.title_key[0].pt
                stateKey = countryWiseInfo.state.title_key[0].pt
                zipKey = countryWiseInfo.zip_code.title_key[0].pt

                for (data in countryWiseInfo.financial_year.title_key) {
                    if (data.title_key == "FinancialYearKey") {
                        financialYearKey = data.pt
                        break
                    }
                }

            } else if (getPreferences().getString("selected_language", "en")
                    .equals("sv", true)
            ) {
                registrationNumberKey = countryWiseInfo.tax_id.title_key[0].sv
                stateKey = countryWiseInfo.state.title_key[0].sv
                zipKey = countryWiseInfo.zip_code.title_key[0].sv

                for (data in countryWiseInfo.financial_year.title_key) {
                    if (data.title_key == "FinancialYearKey") {
                        financialYearKey = data.sv
                        break
                    }
                }

            } else if (getPreferences().getString("selected_language", "en")
                    .equals("hi", true)
            ) {
                registrationNumberKey = countryWiseInfo.tax_id.title_key[0].hi
                stateKey = countryWiseInfo.state.title_key[0].hi
                zipKey = countryWiseInfo.zip_code.title_key[0].hi

                for (data in countryWiseInfo.financial_year.title_key) {
                    if (data.title_key == "FinancialYearKey") {
                        financialYearKey = data.hi
                        break
                    }
                }

            } else if (getPreferences().getString("selected_language", "en")
                    .equals("gu", true)
            ) {
                registrationNumberKey = countryWiseInfo.tax_id.title_key[0].gu
                stateKey = countryWiseInfo.state.title_key[0].gu
                zipKey = countryWiseInfo.zip_code.title_key[0].gu

                for (data in countryWiseInfo.financial_year.title_key) {
                    if (data.title_key == "FinancialYearKey") {
                        financialYearKey = data.gu
                        break
                    }
                }

            }

        }

        // Runs last in applyLabels, so these three hints replace the ones applyLabels set just
        // before. The tax id and year hints take the country labels when a block matched.
        binding.tvHeaderReg.hint = getPreferences().getString("RegistrationNumberKeyForCompany", "Reg. No")
        binding.tvHeaderTaxId.hint = registrationNumberKey
        binding.tvHeaderYear.hint = financialYearKey
    }

    // Settings fragment for the company details: logo and signature previews, labels and hints,
    // the document-types JSON and saving the settings.


    private fun loadImagePreviews() {

        // Loads the saved logo (key "1") and signature (key "2") bytes for this company. Each
        // image is pushed into its view only when its base64 differs from the last one shown, and
        // the signature section is then shown or hidden to match.
        val db = DatabaseHelper(requireActivity())
        db.open()
        val logoImagePK = db.getImagePK(companyPk, "1")
        val signImagePK = db.getImagePK(companyPk, "2")

        var latestLogo = ""
        var latestSign = ""

        // Declared locally so they can read db and assign the latestLogo and latestSign locals.
        // When several rows qualify, the last one decides the final value.
        fun CompanySettingsFragment2.loadLogoBitmaps(imageKey: String) {

            val imageData = db.getSpecificImageInfoList(imageKey)
            imageData.forEach { img ->
                val bytes = img.imageData
                // Entries of 10 bytes or less are not treated as an image
                if (bytes != null && bytes.size > 10) {

                    val base64 = AppUtils.Base64EncodeToString(bytes, 0)
                    latestLogo = base64

                    // Comparing with lastLogoBase64 keeps a reload with unchanged bytes from
                    // starting another image request.
                    if (latestLogo != "" && lastLogoBase64 != latestLogo) {

                        lastLogoBase64 = latestLogo
                        ImageLoader.with(this)
                            .load(AppUtils.decodeBase64(latestLogo))
                            .apply(
                                ImageRequestOptions()
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(CacheStrategy.NONE)
                                    .override(500, 500)
                            )
                            .into(binding.logoImage)
                    }
                }
            }
        }

        fun CompanySettingsFragment2.loadSignBitmaps(imageKey: String) {
            val imageData = db.getSpecificImageInfoList(imageKey)
            imageData.forEach { img ->
                val bytes = img.imageData
                if (bytes != null && bytes.size > 10) {
                    val base64 = AppUtils.Base64EncodeToString(bytes, 0)
                    latestSign = base64
                    if (latestSign != "" && lastSignatureBase64 != latestSign) {
                        lastSignatureBase64 = latestSign
                        ImageLoader.with(this)
                            .load(AppUtils.decodeBase64(latestSign))
                            .apply(
                                ImageRequestOptions()
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(CacheStrategy.NONE)
                                    .override(500, 500)
                            )
                            .into(binding.signImage)
                    }
                }
            }
        }


        // A null or empty key means no image of that kind, and its latest value stays "".
        if (logoImagePK != null && logoImagePK != "") {
            loadLogoBitmaps(logoImagePK)
        }
        if (signImagePK != null && signImagePK != "") {
            //Fetch Signature Images
            loadSignBitmaps(signImagePK)

        }
        db.close()

        // With neither image the whole signature block is hidden and the bottom separator shown.
        // With at least one image, each view is shown only if its image exists.
        if (latestLogo == "" && latestSign == "") {
            binding.linearMainSignature.visibility = View.GONE
            binding.linearViewSign.visibility = View.GONE
            binding.viewBottomSign.visibility = View.VISIBLE
        } else {

            binding.linearMainSignature.visibility = View.VISIBLE
            binding.linearViewSign.visibility = View.VISIBLE
            binding.viewBottomSign.visibility = View.GONE

            if (latestLogo == "") {
                binding.logoImage.visibility = View.GONE
            } else {
                binding.logoImage.visibility = View.VISIBLE
            }

            if (latestSign == "") {
                binding.dividerSignView.visibility = View.GONE
                binding.signImage.visibility = View.GONE
            } else {
                // The divider separates two images, so it is visible only when both a logo and a
                // signature exist. For example, a signature alone shows the signature with no
                // divider.
                if (latestLogo == "") {
                    binding.dividerSignView.visibility = View.GONE
                } else {
                    binding.dividerSignView.visibility = View.VISIBLE
                }

                binding.signImage.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sets every header hint and section title from localized strings kept in preferences, each
     * with an English fallback. It then lets applyCountryLabels replace the country-dependent
     * hints.
     */
    private fun applyLabels() {
        binding.tvHeaderName.hint =
            getPreferences().getString("BusinessNameKey", "Business Name")
        binding.tvHeaderEmail.hint =
            getPreferences().getString("EmailKey", "Email")
        binding.tvHeaderPhone.hint =
            getPreferences().getString("PhoneKey", "Phone")
        binding.tvHeaderMobile.hint =
            getPreferences().getString("MobileKey", "Mobile")
        binding.tvHeaderFax.hint =
            getPreferences().getString("FaxKey", "Fax")
        binding.tvHeaderWebsite.hint =
            getPreferences().getString("UrlKey", "Website")
        binding.tvHeaderLanguage.hint =
            getPreferences().getString("DateNumberFormatKey", "Date/Number Format")
        binding.tvHeaderCurrency.hint =
            getPreferences().getString("CurrencyKey", "Currency")
        binding.tvHeaderAddress.hint =
            getPreferences().getString("AddressKey", "Address")
        binding.tvHeaderReg.hint =
            getPreferences().getString("RegistrationNumberKeyForCompany", "Reg. No")
        binding.tvHeaderTaxId.hint =
            getPreferences().getString("VatNoKey", "Tax ID")
        // The decimal places header is set as text, not a hint, because it labels the segmented
        // control rather than an input.
        binding.tvDecimalPlaces.text =
            getPreferences().getString("DecimalplacesKey", "Decimal Places")
        binding.tvHeaderDueDate.hint =
            getPreferences().getString("PaymentTerms", "Payment Terms")
        binding.tvHeaderYear.hint =
            getPreferences().getString("FinancialYearKey", "Financial Year start")

        binding.tvHeaderPdfTemplate.text =
            getPreferences().getString("PDFSettingsKey", "PDF & Print Settings")

        binding.tvHeaderAcceptPayment.text =
            getPreferences().getString("PaymentMethodsKey", "Payment Methods")
        binding.tvHeaderNotes.text =
            getPreferences().getString("NotesKey", "Notes")
        binding.tvHeaderTerms.text =
            getPreferences().getString("TermsAndConditionKey", "Terms & Conditions")
        binding.tvHeaderTax.text =
            getPreferences().getString("TaxesKey", "Taxes")
        binding.tvHeaderEmailTemp.text =
            getPreferences().getString("EmailTemplatesKey", "Email Templates")
        binding.tvHeaderBank.text =
            getPreferences().getString("BanksDetailsLable", "Bank Details")
        binding.tvHeaderSign.text =
            getPreferences().getString("SignatureKey", "Signature")
        binding.tvHeaderTeams.text =
            getPreferences().getString("TeamKey", "Team")

        applyCountryLabels()
    }

    /**
     * Uses the same get_* keys as buildTemplateJson but with the terms fields, so one editor
     * screen serves both. Its result returns under altLinkRequestCode and fills the terms fields.
     */
    private fun buildDocumentTypesJson(): String {
        return try {
            JSONObject().apply {
                put("get_invoice", invoiceTerms)
                put("get_bill", billTerms)
                put("get_proforma", proformaTerms)
                put("get_sales", salesTerms)
                put("get_estimate", estimateTerms)
                put("get_dc", deliveryChallanTerms)
                put("get_po", poTerms)
                put("get_credit_notes", creditTerms)
                put("get_dn", dnTerms)
            }.toString()
        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
            ""
        }
    }

    /**
     * Writes the notes, terms and bank block plus the email-wide bcc and cc strings for this
     * company in one call, then calls notifySettingsUpdated. It serialises the fields as they are,
     * so callers copy an editor's result into the fields first. The argument order must match
     * updateCompanySettings.
     */
    private fun saveSettings() {
        val db = DatabaseHelper(requireActivity())
        db.open()
        db.updateCompanySettings(
            companyPk,
            buildInvoiceJson(),
            createTermsAndNotesJson(),
            buildEstimateTermsJson(),
            buildCreditTermsJson(),
            createPoJson(),
            emailBcc,
            emailCc,
        )
        db.close()

        AppUtils.notifySettingsUpdated(requireActivity())
    }


    /**
     * Name of the PDF font size, such as "Medium", which is the fallback in the template branch.
     * It is separate from the integer fontSize used for bank details.
     */
    private var fontSizeValue = ""
    private var templateSetting = ""

    /**
     * Central result router. For RESULT_OK with data it dispatches on requestCode to the payment,
     * notes, terms, bank, email, template, taxes refresh or 9999 branch. For any other result code
     * only 5995 does anything.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (data != null) {
                    // The chosen methods come back as "paymentType" and are stored as
                    // "payment_str" in the settings JSON. With an empty currencyLocal nothing is
                    // written and no reload happens.
                    if (requestCode == paymentRequestCode) {
                        if (data.hasExtra("paymentType")) {
                            paymentStrFormat = data.getStringExtra("paymentType")!!
                        }
                        if (currencyLocal.trim().toString() != "") {
                            val jsonCurrencyLocal = JSONObject(currencyLocal)
                            if (jsonCurrencyLocal.has("payment_str")) {
                                jsonCurrencyLocal.remove("payment_str")
                            }
                            jsonCurrencyLocal.put("payment_str", paymentStrFormat)
                            val localDatabase = DatabaseHelper(requireActivity())
                            localDatabase.openDatabase()
                            localDatabase.updateCompanySettings(companyPk, jsonCurrencyLocal.toString())
                            localDatabase.closeDatabase()
                            AppUtils.notifyDataChanged(requireActivity())
                            // The reload reads payment_str again, so the placeholder payment icons
                            // follow the new selection.
                            loadCompanyInfo(true)
                        }

                    } else if (requestCode == linkRequestCode) {
                        // The invoice note is replaced only by a non-empty extra, so clearing it
                        // in the editor keeps the old text. The editor must return all eight other
                        // keys.
                        if (!data.getStringExtra("get_invoice").isNullOrEmpty())
                            invoiceNote = data.getStringExtra("get_invoice") ?: ""
                        billNote = data.getStringExtra("get_bill")!!
                        proformaNote = data.getStringExtra("get_proforma")!!
                        salesNote = data.getStringExtra("get_sales")!!
                        estimateNote = data.getStringExtra("get_estimate")!!
                        deliveryChallanNotes = data.getStringExtra("get_dc")!!
                        poNote = data.getStringExtra("get_po")!!
                        creditNote = data.getStringExtra("get_credit_notes")!!
                        dnNote = data.getStringExtra("get_dn")!!
                        // Saving must come before reloading. loadCompanyInfo copies every
                        // non-empty stored note into the fields, so reloading first would
                        // overwrite the new notes with the old ones before they were saved.
                        saveSettings()
                        loadCompanyInfo(true)

                    } else if (requestCode == altLinkRequestCode) {
                        // The same extra keys as the link result are used here, but the values go
                        // into the *Terms fields.
                        if (!data.getStringExtra("get_invoice").isNullOrEmpty())
                            invoiceTerms = data.getStringExtra("get_invoice") ?: ""
                        billTerms = data.getStringExtra("get_bill")!!
                        proformaTerms = data.getStringExtra("get_proforma")!!
                        salesTerms = data.getStringExtra("get_sales")!!
                        estimateTerms = data.getStringExtra("get_estimate")!!
                        deliveryChallanTerms = data.getStringExtra("get_dc")!!
                        poTerms = data.getStringExtra("get_po")!!
                        creditTerms = data.getStringExtra("get_credit_notes")!!
                        dnTerms = data.getStringExtra("get_dn")!!
                        // Terms follow the same save-then-reload order. Estimate and credit terms
                        // reach the database through their own builders inside saveSettings.
                        saveSettings()
                        loadCompanyInfo(true)

                    } else if (requestCode == bankRequestCode) {
                        if (data.getStringExtra("getbankDetail") != null)
                            bankDetails = data.getStringExtra("getbankDetail") ?: ""
                        // The editor must return bold, italic and underline as boolean extras;
                        // they are stored as 1 or 0. A missing "fontsize" resets the size to 18,
                        // and a missing or empty colour keeps bankColor.
                        boldEnabled = if (data.getBooleanExtra("bold", false)) 1 else 0
                        fontItalic = if (data.getBooleanExtra("italic", false)) 1 else 0
                        fontUnderline = if (data.getBooleanExtra("underline", false)) 1 else 0
                        fontSize = data.getIntExtra("fontsize", 18)
                        if (!data.getStringExtra("color").isNullOrEmpty())
                            bankColor = data.getStringExtra("color") ?: ""
                        saveSettings()
                        loadCompanyInfo(true)

                    } else if (requestCode == emailRequestCode) {
                        // get body
                        bodyInvoices = data.getStringExtra("invoicebody") ?: ""
                        // Every list, file name, body and subject is replaced unconditionally. A
                        // missing extra becomes an empty list or "", so the editor must send back
                        // every field to keep the existing values.
                        ccInvoice = data.getStringArrayListExtra("ccInvoice") ?: ArrayList()
                        bccInvoice = data.getStringArrayListExtra("bccInvoice") ?: ArrayList()
                        invoiceFileName = data.getStringExtra("invoiceFn") ?: ""
                        billBody = data.getStringExtra("billbody") ?: ""
                        bodyPaymentMades = data.getStringExtra("paymentmadebody") ?: ""
                        ccBill = data.getStringArrayListExtra("ccBill") ?: ArrayList()
                        bccBill = data.getStringArrayListExtra("bccBill") ?: ArrayList()
                        billFileName = data.getStringExtra("billFn") ?: ""
                        ccSales = data.getStringArrayListExtra("ccSR") ?: ArrayList()
                        bccSales = data.getStringArrayListExtra("bccSR") ?: ArrayList()
                        salesFileName = data.getStringExtra("srFn") ?: ""
                        ccEstimate = data.getStringArrayListExtra("ccEstimate") ?: ArrayList()
                        bccEstimate = data.getStringArrayListExtra("bccEstimate") ?: ArrayList()
                        estimateFileName = data.getStringExtra("estimateFn") ?: ""
                        ccDeliveryChallan = data.getStringArrayListExtra("ccDC") ?: ArrayList()
                        bccDeliveryChallan = data.getStringArrayListExtra("bccDC") ?: ArrayList()
                        deliveryChallanFileName = data.getStringExtra("dcFn") ?: ""
                        ccProforma = data.getStringArrayListExtra("ccProforma") ?: ArrayList()
                        bccProforma = data.getStringArrayListExtra("bccProforma") ?: ArrayList()
                        proformaFileName = data.getStringExtra("proformaFn") ?: ""
                        ccPurchase = data.getStringArrayListExtra("ccPO") ?: ArrayList()
                        bccPurchase = data.getStringArrayListExtra("bccPO") ?: ArrayList()
                        purchaseFileName = data.getStringExtra("poFn") ?: ""
                        ccCredit = data.getStringArrayListExtra("ccCredit") ?: ArrayList()
                        bccCredit = data.getStringArrayListExtra("bccCredit") ?: ArrayList()
                        creditFileName = data.getStringExtra("creditFn") ?: ""
                        ccDebit = data.getStringArrayListExtra("ccDebit") ?: ArrayList()
                        bccDebit = data.getStringArrayListExtra("bccDebit") ?: ArrayList()
                        debitFileName = data.getStringExtra("debitFn") ?: ""
                        ccPayment = data.getStringArrayListExtra("ccPayment") ?: ArrayList()
                        ccPaymentMade = data.getStringArrayListExtra("ccPaymentMade") ?: ArrayList()
                        bccPayment = data.getStringArrayListExtra("bccPayment") ?: ArrayList()
                        bccPaymentMade = data.getStringArrayListExtra("bccPaymentMade") ?: ArrayList()
                        paymentFileName = data.getStringExtra("paymentFn") ?: ""
                        paymentMadeFileName = data.getStringExtra("paymentmadeFn") ?: ""
                        ccStatement = data.getStringArrayListExtra("ccStatement") ?: ArrayList()
                        bccStatement = data.getStringArrayListExtra("bccStatement") ?: ArrayList()
                        statementFileName = data.getStringExtra("statementFn") ?: ""
                        ccPaymentReminder = data.getStringArrayListExtra("ccPR") ?: ArrayList()
                        bccPaymentReminder = data.getStringArrayListExtra("bccPR") ?: ArrayList()
                        ccSignature = data.getStringArrayListExtra("ccSignature") ?: ArrayList()
                        bccSignature = data.getStringArrayListExtra("bccSignature") ?: ArrayList()
                        bodySales = data.getStringExtra("salesbody") ?: ""
                        invoiceSub = data.getStringExtra("invoicesub") ?: ""
                        billSub = data.getStringExtra("billsub") ?: ""
                        paymentMadeSub = data.getStringExtra("paymentmadesub") ?: ""
                        salesSub = data.getStringExtra("salessub") ?: ""
                        bodyProforma = data.getStringExtra("proformabody") ?: ""
                        proformaSub = data.getStringExtra("proformasub") ?: ""
                        bodyEstimates = data.getStringExtra("estimatebody") ?: ""
                        estimateSub = data.getStringExtra("estimatesub") ?: ""
                        bodyDeliveryChallan = data.getStringExtra("deliverychallanbody") ?: ""
                        deliveryChallanSub = data.getStringExtra("deliverychallansub") ?: ""
                        bodyPO = data.getStringExtra("PObody") ?: ""
                        purchaseSub = data.getStringExtra("POsub") ?: ""
                        bodyCredit = data.getStringExtra("creditbody") ?: ""
                        creditSub = data.getStringExtra("creditsub") ?: ""
                        bodyDebit = data.getStringExtra("debitbody") ?: ""
                        debitSub = data.getStringExtra("debitsub") ?: ""
                        bodyStatements = data.getStringExtra("statementbody") ?: ""
                        statementSub = data.getStringExtra("statementsub") ?: ""
                        bodyPayments = data.getStringExtra("paymentbody") ?: ""
                        bodyPaymentReminder = data.getStringExtra("paymentReminderBody") ?: ""
                        bodySignatureReminder = data.getStringExtra("signatureReminderBody") ?: ""
                        // The payment receipt subject arrives as "paymentsub" and is kept in
                        // fiscalYearLabel.
                        fiscalYearLabel = data.getStringExtra("paymentsub") ?: ""
                        paymentReminderSub = data.getStringExtra("paymentReminderSub") ?: ""
                        signatureReminderSub = data.getStringExtra("signatureReminderSub") ?: ""
                        emailFontSize = data.getStringExtra("fontsize") ?: ""
                        emailFontStyle = data.getStringExtra("fontstyle") ?: ""
                        emailBcc = data.getStringExtra("emailBcc") ?: ""
                        emailCc = data.getStringExtra("emailCc") ?: ""

                        // save data
                        if (resultCode != 0) {
                            // An empty settings JSON skips the whole write, including
                            // saveSettings. In that case even the emailBcc and emailCc values just
                            // received are not stored.
                            if (currencyLocal.trim().toString() != null && currencyLocal.trim().toString().length != 0) {
                                val jsonCurrencyLocal = JSONObject(currencyLocal)
                                // These seven keys are removed and rebuilt from the fields, so
                                // nothing from earlier writes survives inside them. All other keys
                                // in the settings JSON are kept.
                                if (jsonCurrencyLocal.has("Email_Formate_Dic")) {
                                    jsonCurrencyLocal.remove("Email_Formate_Dic")
                                }
                                if (jsonCurrencyLocal.has("Email_SubjectFrmt_Dic")) {
                                    jsonCurrencyLocal.remove("Email_SubjectFrmt_Dic")
                                }
                                if (jsonCurrencyLocal.has("email_font_Size")) {
                                    jsonCurrencyLocal.remove("email_font_Size")
                                }
                                if (jsonCurrencyLocal.has("email_Font_Name")) {
                                    jsonCurrencyLocal.remove("email_Font_Name")
                                }
                                if (jsonCurrencyLocal.has("module_cc")) {
                                    jsonCurrencyLocal.remove("module_cc")
                                }
                                if (jsonCurrencyLocal.has("module_bcc")) {
                                    jsonCurrencyLocal.remove("module_bcc")
                                }
                                if (jsonCurrencyLocal.has("module_filename")) {
                                    jsonCurrencyLocal.remove("module_filename")
                                }
                                // Fourteen body entries, one per email type. Bill, payment made,
                                // debit note and delivery challan use lower-case underscore keys,
                                // while the rest use the "…EmailFormate" form; the subject map
                                // below uses the same split.
                                val dicBody = JSONObject()
                                dicBody.put("CreditEmailFormate",bodyCredit)
                                dicBody.put("dn_body", bodyDebit)
                                dicBody.put("PurchaseEmailFormate",bodyPO)
                                dicBody.put("EstimateEmailFormate",bodyEstimates)
                                dicBody.put("deliverychallan_body", bodyDeliveryChallan)
                                dicBody.put("StatementEmailFormate",bodyStatements)
                                dicBody.put("PaymentReceiptEmailFormate",bodyPayments)
                                dicBody.put("PaymentReminderEmailFormate",bodyPaymentReminder)
                                dicBody.put("SignatureEmailFormate",bodySignatureReminder)
                                dicBody.put("InvoiceEmailFormate",bodyInvoices)
                                dicBody.put("bill_body",billBody)
                                dicBody.put("payment_made_body",bodyPaymentMades)
                                dicBody.put("SalesEmailFormate",bodySales)
                                dicBody.put("ProformaEmailFormate",bodyProforma)
                                jsonCurrencyLocal.put("Email_Formate_Dic", dicBody)

                                val subjectFormat = JSONObject()
                                subjectFormat.put("CreditEmailFormate", creditSub)
                                subjectFormat.put("dn_subject", debitSub)
                                subjectFormat.put("PurchaseEmailFormate", purchaseSub)
                                subjectFormat.put("EstimateEmailFormate", estimateSub)
                                subjectFormat.put("deliverychallan_subject", deliveryChallanSub)
                                subjectFormat.put("StatementEmailFormate", statementSub)
                                subjectFormat.put("PaymentReceiptEmailFormate", fiscalYearLabel)
                                subjectFormat.put("PaymentReminderEmailFormate", paymentReminderSub)
                                subjectFormat.put("SignatureEmailFormate", signatureReminderSub)
                                subjectFormat.put("InvoiceEmailFormate", invoiceSub)
                                subjectFormat.put("bill_subject", billSub)
                                subjectFormat.put("payment_made_subject", paymentMadeSub)
                                subjectFormat.put("SalesEmailFormate", salesSub)
                                subjectFormat.put("ProformaEmailFormate", proformaSub)
                                jsonCurrencyLocal.put("Email_SubjectFrmt_Dic", subjectFormat)

                                // The cc and bcc maps each hold 14 module entries, each a JSON
                                // array built from its string list. The file name map below has 12
                                // entries, with none for payment reminder or signature.
                                val ccModule = JSONObject()
                                ccModule.put("credit", JSONArray(ccCredit))
                                ccModule.put("debitnote", JSONArray(ccDebit))
                                ccModule.put("estimate", JSONArray(ccEstimate))
                                ccModule.put("deliverychallan", JSONArray(ccDeliveryChallan))
                                ccModule.put("invoice", JSONArray(ccInvoice))
                                ccModule.put("bill", JSONArray(ccBill))
                                ccModule.put("payment", JSONArray(ccPayment))
                                ccModule.put("paymentmade", JSONArray(ccPaymentMade))
                                ccModule.put("proforma", JSONArray(ccProforma))
                                ccModule.put("purchase", JSONArray(ccPurchase))
                                ccModule.put("sales", JSONArray(ccSales))
                                ccModule.put("payment_reminder", JSONArray(ccPaymentReminder))
                                ccModule.put("signature", JSONArray(ccSignature))
                                ccModule.put("statement", JSONArray(ccStatement))
                                jsonCurrencyLocal.put("module_cc", ccModule)

                                val bccModule = JSONObject()
                                bccModule.put("credit", JSONArray(bccCredit))
                                bccModule.put("debitnote", JSONArray(bccDebit))
                                bccModule.put("estimate", JSONArray(bccEstimate))
                                bccModule.put("deliverychallan", JSONArray(bccDeliveryChallan))
                                bccModule.put("invoice", JSONArray(bccInvoice))
                                bccModule.put("bill", JSONArray(bccBill))
                                bccModule.put("payment", JSONArray(bccPayment))
                                bccModule.put("paymentmade", JSONArray(bccPaymentMade))
                                bccModule.put("proforma", JSONArray(bccProforma))
                                bccModule.put("purchase", JSONArray(bccPurchase))
                                bccModule.put("payment_reminder", JSONArray(bccPaymentReminder))
                                bccModule.put("signature", JSONArray(bccSignature))
                                bccModule.put("sales", JSONArray(bccSales))
                                bccModule.put("statement", JSONArray(bccStatement))
                                jsonCurrencyLocal.put("module_bcc", bccModule)

                                val fileNameModule = JSONObject()
                                fileNameModule.put("credit", creditFileName)
                                fileNameModule.put("debitnote", debitFileName)
                                fileNameModule.put("estimate", estimateFileName)
                                fileNameModule.put("deliverychallan", deliveryChallanFileName)
                                fileNameModule.put("invoice", invoiceFileName)
                                fileNameModule.put("bill", billFileName)
                                fileNameModule.put("payment", paymentFileName)
                                fileNameModule.put("paymentmade", paymentMadeFileName)
                                fileNameModule.put("proforma", proformaFileName)
                                fileNameModule.put("purchase", purchaseFileName)
                                fileNameModule.put("sales", salesFileName)
                                fileNameModule.put("statement", statementFileName)
                                jsonCurrencyLocal.put("module_filename", fileNameModule)

                                jsonCurrencyLocal.put("email_font_Size", emailFontSize)
                                jsonCurrencyLocal.put("email_Font_Name", emailFontStyle)

                                // save to db
                                saveSettings()
                                // saveSettings has already written the notes block and the global
                                // cc and bcc strings. The settings JSON is written only while the
                                // fragment is still attached, because requireActivity would throw
                                // otherwise.
                                if (isAdded && activity != null) {
                                    val localDatabase = DatabaseHelper(requireActivity())
                                    localDatabase.openDatabase()
                                    localDatabase.updateCompanySettings(companyPk, jsonCurrencyLocal.toString())
                                    localDatabase.closeDatabase()
                                    AppUtils.notifyDataChanged(requireActivity())
                                    loadCompanyInfo(true)
                                }
                            }
                        }
                    } else if (resultCode != 0 && requestCode == requestCodeTemplate) {
                        try {
                            // A missing extra makes "!!" throw. The catch then sets paper size to
                            // "", scaling and both alignments to "2", full page and border to "1",
                            // the font to Arial and the size to Medium. Fields assigned before the
                            // failing one keep their new values, and the colours and template name
                            // keep whatever they held.
                            paperSize = data.getStringExtra("paperSize")!!
                            scaling = data.getStringExtra("scallingType")!!
                            horizontalAlign = data.getStringExtra("horizontalAlignment")!!
                            verticalAlign = data.getStringExtra("verticalAlignment")!!
                            fullPdf = data.getStringExtra("fullPDFPage")!!
                            outerBorder = data.getStringExtra("outer_border")!!
                            fontName = data.getStringExtra("fontName")!!
                            fontSizeValue = data.getStringExtra("fontSize")!!
                            fontColor = data.getStringExtra("fontColor")!!
                            fillTextColor = data.getStringExtra("fillTextColor")!!
                            lineColor = data.getStringExtra("lineColor")!!
                            fillColor = data.getStringExtra("fillColor")!!
                            template = data.getStringExtra("templateName")!!
                        } catch (ex: Exception) {
                            paperSize = ""
                            scaling = "2"
                            horizontalAlign = "2"
                            verticalAlign = "2"
                            fullPdf = "1"
                            outerBorder = "1"
                            fontName = "Arial"
                            fontSizeValue = "Medium"
                        }

                        val sharedPreferenceCustom = getPreferences()
                        // A cached custom image becomes the bytes to store. With nothing cached,
                        // the template is forced to "DefaultTemplate" and a one-byte placeholder
                        // is used.
                        val dataTemplateImage = sharedPreferenceCustom.getString("ALL_CUSTOM_TEMPLATE", "")
                        val temArray = if (dataTemplateImage != "") {
                            AppUtils.convertBitmapToByteArray(requireActivity(), AppUtils.stringToBitmap(dataTemplateImage))
                        } else {
                            template = "DefaultTemplate"
                            byteArrayOf(0)
                        }
                        if (isAdded && activity != null) {
                            // Nothing is written unless the editor returned a "templateList" and
                            // the settings JSON is non-empty.
                            if (data.getSerializableExtra("templateList") != null) {
                                val templateList = data.getSerializableExtra("templateList") as ApiTemplate
                                if (currencyLocal.trim().toString() != "") {
                                    val jsonCurrencyLocal = JSONObject(currencyLocal)
                                    jsonCurrencyLocal.put("Paper_Size", paperSize)
                                    jsonCurrencyLocal.put("FullPDFPage", fullPdf)
                                    jsonCurrencyLocal.put("outer_border", outerBorder)
                                    jsonCurrencyLocal.put("Font_Name", fontName)
                                    jsonCurrencyLocal.put("Font_Size", fontSizeValue)
                                    // An existing "Saclling_Dic" object is updated in place, so
                                    // any other keys inside it survive. Otherwise a new object is
                                    // created.
                                    val scallingDic = if (jsonCurrencyLocal.has("Saclling_Dic")) {
                                        jsonCurrencyLocal.getJSONObject("Saclling_Dic").apply {
                                            put("Scalling", scaling)
                                            put("Horizontal", horizontalAlign)
                                            put("Vertical", verticalAlign)
                                        }
                                    } else {
                                        JSONObject().apply {
                                            put("Scalling", scaling)
                                            put("Horizontal", horizontalAlign)
                                            put("Vertical", verticalAlign)
                                        }
                                    }
                                    jsonCurrencyLocal.put("Saclling_Dic", scallingDic)
                                    val localDatabase = DatabaseHelper(requireActivity())
                                    localDatabase.openDatabase()
                                    localDatabase.updateCompanyTemplate(companyPk, template)
                                    localDatabase.updateCompanySettings(companyPk, jsonCurrencyLocal.toString())
                                    // The type "3" image row is updated when one exists and
                                    // otherwise inserted with a random "IMGINFO-" id, so repeated
                                    // saves reuse one row.
                                    val getID = localDatabase.getImageInfoId(companyPk, "3")
                                    val param = getAllFunction().buildTemplateDescription(
                                        lineColor, fontColor, fillColor,
                                        fillTextColor, paperSize,isDefaultTemplate,copies,templateList)
                                    // Template bytes are stored only for a template named exactly
                                    // "custom", compared case-sensitively. Every other template
                                    // stores the placeholder, which loadTemplateImages skips
                                    // because it is only one byte long.
                                    val templateImage = if (template.equals("custom", false)) temArray else byteArrayOf(0)
                                    if (getID != "") {
                                        localDatabase.updateImageInfo(getID, 1, 1,
                                                companyPk, "", "", "", "", "", "",
                                                param, "3", templateImage, "", "", false, 0, 0L, 0L)
                                    } else {
                                        localDatabase.insertImageInfo("IMGINFO-${UUID.randomUUID()}", 1, 1,
                                                companyPk, "", "", "", "", "", "", param,
                                                "3", templateImage, getPreferences().getString("current_user_id", "0"), 0, "", "", false,0L, 0L)
                                    }
                                    localDatabase.closeDatabase()
                                    AppUtils.notifyDataChanged(requireActivity())
                                    loadCompanyInfo(true)
                                }
                            }
                        }
                    } else if (requestCode == refreshRequestCode) {
                        // The taxes screen result only triggers a reload, which reads the tax
                        // names and rates again.
                        loadCompanyInfo(true)
                    } else if (requestCode == 9999) {
                        // Reached from both the company edit and the permission check flows. It
                        // opens the PDF template editor seeded with the current page options,
                        // colours, margins and template name, and its result returns under
                        // requestCodeTemplate.
                        val templateIntent = Intent(requireActivity(), TemplateActivity::class.java)
                        templateIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        templateIntent.putExtra("paperSize", paperSize)
                        templateIntent.putExtra("fullPDFPage", fullPdf)
                        templateIntent.putExtra("outer_border", outerBorder)
                        templateIntent.putExtra("scallingType", scaling)
                        templateIntent.putExtra("horizontalAlignment", horizontalAlign)
                        templateIntent.putExtra("verticalAlignment", verticalAlign)
                        templateIntent.putExtra("fontName", fontName)
                        templateIntent.putExtra("fontSize", fontSizeValue)
                        templateIntent.putExtra("fontColor", fontColor)
                        templateIntent.putExtra("fillTextColor", fillTextColor)
                        templateIntent.putExtra("lineColor", lineColor)
                        templateIntent.putExtra("fillColor", fillColor)
                        templateIntent.putExtra("companyPk", companyPk)
                        templateIntent.putExtra("uniqueId", "")
                        templateIntent.putExtra("templateName", template)
                        templateIntent.putExtra("left", leftMargin)
                        templateIntent.putExtra("right", rightMargin)
                        templateIntent.putExtra("top", topMargin)
                        templateIntent.putExtra("bottom", bottomMargin)
                        templateIntent.putExtra("category", 0)
                        templateIntent.putExtra("comingFrom", "company")
                        templateIntent.putExtra("detailSetting", ArrayList<String>())
                        activityLauncher?.launch(requestCodeTemplate, templateIntent) { resultCode, data ->
                            onTermsResult(resultCode, data)
                        }
                    } else if (requestCode == 9999 && requireActivity() is TabletActivity) {
                        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, requireActivity().intent)
                        }
                    }
                } else if (requestCode == 9999 && requireActivity() is TabletActivity) {
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, requireActivity().intent)
                    }
                }
            }

            else -> {
                // A non-OK team result stores the pk again and, after 100 ms on the main looper,
                // reloads the company list. The list's callback then updates the member count
                // label.
                if (requestCode == 5995 && activity != null) {
                    getPreferences().edit().putString("memberCompanyPk",companyPk).apply()
                    Handler(Looper.getMainLooper()).postDelayed({ openLoadingDialog() }, 100)
                }
            }
        }
    }

    /**
     * Same value as requestCodeTemplate, so onTermsResult reaches the template branch.
     */
    private val launchTemplate = requestCodeTemplate


    private var fontColorJson = ""


    /**
     * Receives TemplateActivity's result and passes it on with the template request code.
     */
    private fun onTermsResult(resultCode: Int, data: Intent?) {
        handleActivityResult(launchTemplate, resultCode, data) }


    /**
     * Constructs a loader with MemberCountListener as its callback. No reference to the loader is
     * kept.
     */
    private fun openLoadingDialog() {
        CompanyListLoader(requireActivity(), true, MemberCountListener(this))
    }


    // Fills the month names and the due date options from the localized preference strings.
    private fun loadTermOptions() {
        // Index 0 is January. selectedTab is the stored year minus one, so a stored year of 4
        // shows April.
        startMonth = arrayOfNulls(12)
        startMonth[0] = getPreferences().getString("JanuaryKey", "January")
        startMonth[1] = getPreferences().getString("FebruaryKey", "February")
        startMonth[2] = getPreferences().getString("MarchKey", "March")
        startMonth[3] = getPreferences().getString("AprilKey", "April")
        startMonth[4] = getPreferences().getString("MayKey", "May")
        startMonth[5] = getPreferences().getString("JuneKey", "June")
        startMonth[6] = getPreferences().getString("JulyKey", "July")
        startMonth[7] = getPreferences().getString("AugustKey", "August")
        startMonth[8] = getPreferences().getString("SeptemberKey", "September")
        startMonth[9] = getPreferences().getString("OctoberKey", "October")
        startMonth[10] = getPreferences().getString("NovemberKey", "November")
        startMonth[11] = getPreferences().getString("DecemberKey", "December")

        // These 12 labels line up with the day counts 0, 7, 10, 15, 20, 30, 45, 50, 60, 90, 120
        // and 180 that loadCompanyInfo maps to indices 0 to 11. Adding a term means changing both
        // places.
        dueDateOptions = arrayOfNulls(12)
        dueDateOptions[0] = getPreferences().getString("NetonreceiptKey", "Net on receipt")
        dueDateOptions[1] = getPreferences().getString("Net7Key", "Net 7")
        dueDateOptions[2] = getPreferences().getString("Net10Key", "Net 10")
        dueDateOptions[3] = getPreferences().getString("Net15Key", "Net 15")
        dueDateOptions[4] = getPreferences().getString("Net20Key", "Net 20")
        dueDateOptions[5] = getPreferences().getString("Net30Key", "Net 30")
        dueDateOptions[6] = getPreferences().getString("Net45Key", "Net 45")
        dueDateOptions[7] = getPreferences().getString("Net50Key", "Net 50")
        dueDateOptions[8] = getPreferences().getString("Net60Key", "Net 60")
        dueDateOptions[9] = getPreferences().getString("Net90Key", "Net 90")
        dueDateOptions[10] = getPreferences().getString("Net120Key", "Net 120")
        dueDateOptions[11] = getPreferences().getString("Net180Key", "Net 180")
    }


    private fun launchPaymentActivity() {
        val intent = Intent(requireActivity(), AcceptedPaymentActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("get_paypal", fontColorJson)
        intent.putExtra("companyPK", companyPk)
        intent.putExtra("isComingFrom", "company")
        // Sends element 1 of splitCurrency(currencyCode), so the stored currency value must split
        // into at least two parts.
        intent.putExtra("CurrencyCode", AppUtils.splitCurrency(currencyCode)[1])
        // The list includes the placeholder methods added in loadCompanyInfo. The result returns
        // under paymentRequestCode.
        intent.putExtra("selectedPaymentMethodList", paymentMethods)

        activityLauncher?.launch(paymentRequestCode, intent) { resultCode, data ->
            handleActivityResult(paymentRequestCode, resultCode, data)
        }

    }


    /**
     * Builds the credit terms and notes pair for saveSettings, or "" when building fails.
     */
    private fun buildCreditTermsJson(): String {
        return try {
            val obj = JSONObject()
            obj.put("credit_terms", creditTerms)
            obj.put("credit_notes", creditNote)
            obj.toString()

        } catch (e: Exception) {
            Log.e("CreateJson", "->${e}")
            ""
        }
    }


    /**
     * Builds the estimate terms and notes pair for saveSettings, or "" when building fails.
     */
    private fun buildEstimateTermsJson(): String {
        return try {
            val obj = JSONObject()
            obj.put("estimate_terms", estimateTerms)
            obj.put("estimate_notes", estimateNote)
            obj.toString()

        } catch (e: Exception) {
            Log.e("CreateJson", "->${e}")
            ""
        }
    }

    /**
     * Returns the binding and throws outside the window between onCreateView and view destruction.
     */
    private fun requireBinding(): CompanyDetailFragmentBinding {
        return binding!!
    }


    /**
     * Used until a company record supplies getFontSize().
     */
    // UI

    // Values loaded from companyList[0]

    // Address and tax info
    private var regNumber: String = ""          // getRegNo()
    private var currencyPaymentStr: String = ""  // "payment_str" of getCurrencylocal()

    private var otherNotes: String = ""
    private var otherTerms: String = ""

    private var pdfOption: String = ""






    // Local tax list to resolve names by id when needed

    @SuppressLint("SetTextI18n")
    private fun loadCompanyInfo(ChangeToSelectedColor: Boolean) {
        // Reloads the company with the "ONE" mode and copies its first record into the fields.
        // With ChangeToSelectedColor true it also redraws every value view, summary, tax list,
        // bank text and payment icon, then the logo and the template style. An empty result
        // refreshes only the logo placeholder. Every call in this class passes true.
        val companyDetailLoader = CompanyDetailLoader()
        companyList = companyDetailLoader.loadCompanyDetail(
            requireActivity(),
            companyPk,
            "ONE"
        )

        if (companyList.isNotEmpty()) {
            // Map all properties 1:1
            companyName = companyList[0].getName()
            companyEmail = companyList[0].getEmail()
            companyPhone = companyList[0].getPhone()

            companyMobile = companyList[0].getMobile()
            companyFax = companyList[0].getFax()
            companyWebsite = companyList[0].getCompany_url()
            defaultLanguageName = companyList[0].getLanguage()
            // currency is the display text shown in currencyValue. currencyCode is the value
            // launchPaymentActivity splits.
            currency = companyList[0].getCurrency()

            currencyCode = companyList[0].getSelectedCurrency()

            billStreet1 = companyList[0].getBa_street1()
            billStreet2 = companyList[0].getBa_street2()
            billCity = companyList[0].getBa_city()
            billState = companyList[0].getState()
            billZip = companyList[0].getBa_zip()
            billCountry = companyList[0].getBa_country()
            regNumber = companyList[0].getRegNo()
            vatNo = companyList[0].getVatno()

            // decimalPlaces receives getDecimal_place(). It is later parsed as the id passed to
            // segmentedGroupDetail.check and is never shown as text.
            decimalPlaces = companyList[0].getDecimal_place()

            // Parse due date as a numeric string
            try {
                dueDateIndex = companyList[0].getDueDate().toInt()
                if (dueDateIndex < 0) dueDateIndex = 0
            } catch (e: Exception) {
                dueDateIndex = 0
            }

            // Day counts 0, 7, 10, 15, 20, 30, 45, 50, 60, 90, 120 and 180 map to positions 0
            // through 11. Any other number up to 11 is left as parsed and later read directly as a
            // position in getDueDate(); a larger one falls back to 0. For example, a due date of
            // "45" becomes index 6.
            // Convert a day count into its position in the due date list
            if (dueDateIndex == 0) {
                dueDateIndex = 0
            } else if (dueDateIndex == 7) {
                dueDateIndex = 1
            } else if (dueDateIndex == 10) {
                dueDateIndex = 2
            } else if (dueDateIndex == 15) {
                dueDateIndex = 3
            } else if (dueDateIndex == 20) {
                dueDateIndex = 4
            } else if (dueDateIndex == 30) {
                dueDateIndex = 5
            } else if (dueDateIndex == 45) {
                dueDateIndex = 6
            } else if (dueDateIndex == 50) {
                dueDateIndex = 7
            } else if (dueDateIndex == 60) {
                dueDateIndex = 8
            } else if (dueDateIndex == 90) {
                dueDateIndex = 9
            } else if (dueDateIndex == 120) {
                dueDateIndex = 10
            } else if (dueDateIndex == 180) {
                dueDateIndex = 11
            } else if (dueDateIndex > 11) {
                dueDateIndex = 0
            }

            // Year maps to an index into the starting month list
            try {
                // Same guard as the due date: blank, non-numeric or negative years become 0, the
                // first entry of startMonth. The value is used as a list position with no
                // further translation.
                selectedTab = companyList[0].getYear().toInt() - 1
                // For example, a stored year "1" gives 0 (January) and "7" gives 6 (July).
                if (selectedTab < 0) selectedTab = 0
            } catch (e: Exception) {
                selectedTab = 0
            }

            template = companyList[0].getTemplate()
            // Each notes and terms field is assigned only when the stored value is non-null and
            // non-empty. An empty value leaves whatever the field already held, which is "" on the
            // first load.
            if (companyList[0].getInvo_note() != null && companyList[0].getInvo_note() != "") invoiceNote =
                companyList[0].getInvo_note()
            if (companyList[0].getBill_notes() != null && companyList[0].getBill_notes() != "") billNote =
                companyList[0].getBill_notes()
            if (companyList[0].getSalesNotes() != null && companyList[0].getSalesNotes() != "") salesNote =
                companyList[0].getSalesNotes()
            if (companyList[0].getEsti_note() != null && companyList[0].getEsti_note() != "") estimateNote =
                companyList[0].getEsti_note()
            if (companyList[0].getDeliverychallanNotes() != null && companyList[0].getDeliverychallanNotes() != "") deliveryChallanNotes =
                companyList[0].getDeliverychallanNotes()
            if (companyList[0].getProformaNotes() != null && companyList[0].getProformaNotes() != "") proformaNote =
                companyList[0].getProformaNotes()
            if (companyList[0].getPo_note() != null && companyList[0].getPo_note() != "") poNote =
                companyList[0].getPo_note()
            if (companyList[0].getCredit_note() != null && companyList[0].getCredit_note() != "") creditNote =
                companyList[0].getCredit_note()
            if (companyList[0].getDn_notes() != null && companyList[0].getDn_notes() != "") dnNote =
                companyList[0].getDn_notes()
            if (companyList[0].getInvo_terms() != null && companyList[0].getInvo_terms() != "") invoiceTerms =
                companyList[0].getInvo_terms()
            if (companyList[0].getBill_terms() != null && companyList[0].getBill_terms() != "") billTerms =
                companyList[0].getBill_terms()
            if (companyList[0].getSalesTerms() != null && companyList[0].getSalesTerms() != "") salesTerms =
                companyList[0].getSalesTerms()
            if (companyList[0].getProformaTerms() != null && companyList[0].getProformaTerms() != "") proformaTerms =
                companyList[0].getProformaTerms()
            if (companyList[0].getEsti_terms() != null && companyList[0].getEsti_terms() != "") estimateTerms =
                companyList[0].getEsti_terms()
            if (companyList[0].getDeliverychallanTerms() != null && companyList[0].getDeliverychallanTerms() != "") deliveryChallanTerms =
                companyList[0].getDeliverychallanTerms()
            if (companyList[0].getPo_terms() != null && companyList[0].getPo_terms() != "") poTerms =
                companyList[0].getPo_terms()
            if (companyList[0].getCredit_terms() != null && companyList[0].getCredit_terms() != "") creditTerms =
                companyList[0].getCredit_terms()
            if (companyList[0].getDn_terms() != null && companyList[0].getDn_terms() != "") dnTerms =
                companyList[0].getDn_terms()

            // Null tax strings become "", which selects the fallback branches in the tax rendering
            // below.
            val taxNames: String =
                if (companyList[0].getTaxNames() == null) "" else companyList[0].getTaxNames()
            val taxRates: String =
                if (companyList[0].getTaxRates() == null) "" else companyList[0].getTaxRates()
            val taxJson: String =
                if (companyList[0].getTaxJson() == null) "" else companyList[0].getTaxJson()
            val taxRateJson: String =
                if (companyList[0].getTaxRateJson() == null) "" else companyList[0].getTaxRateJson()

            // Payment/currency/bank/logo
            bankDetails = companyList[0].getBank_deatils()

            boldEnabled = companyList[0].getBoldEnabled()
            fontItalic = companyList[0].getFontItalic()
            fontUnderline = companyList[0].getFontUnderline()
            fontSize = companyList[0].getBankFontSize()
            bankColor = companyList[0].getColor()
            // Refreshed on every load, so the result handlers always modify the latest stored
            // settings JSON.
            currencyLocal = companyList[0].getSettingsJson()
            companyLogo = companyList[0].getComp_logo()

            fontColorJson = companyList[0].getPaypal_email()
            paymentStr = companyList[0].getPayment_str()

            // Email bodies and subjects keep their previous value only when the record returns
            // null. An empty string still overwrites them, unlike the notes and terms above.
            if (companyList[0].getBillEmailFormat() != null) {
                billBody = companyList[0].getBillEmailFormat()
            }
            if (companyList[0].getPaymentMadeEmailFormat() != null) {
                bodyPaymentMades = companyList[0].getPaymentMadeEmailFormat()
            }

            if (companyList[0].getInvoiceEmailFormat() != null) {
                bodyInvoices = companyList[0].getInvoiceEmailFormat()
            }
            if (companyList[0].getSalesEmailFormat() != null) {
                bodySales = companyList[0].getSalesEmailFormat()
            }


            if (companyList[0].getProformaEmailFormat() != null) {
                bodyProforma = companyList[0].getProformaEmailFormat()
            }
            if (companyList[0].getEstimateEmailFormat() != null) {
                bodyEstimates = companyList[0].getEstimateEmailFormat()
            }

            if (companyList[0].getDeliveryChallanEmailformat() != null) {
                bodyDeliveryChallan = companyList[0].getDeliveryChallanEmailformat()
            }
            if (companyList[0].getPOEmailFormat() != null) {
                bodyPO = companyList[0].getPOEmailFormat()
            }
            if (companyList[0].getCreditEmailFormate() != null) {
                bodyCredit = companyList[0].getCreditEmailFormate()
            }
            if (companyList[0].getDebitEmailFormate() != null) {
                bodyDebit = companyList[0].getDebitEmailFormate()
            }
            if (companyList[0].getStatementEmailFormat() != null) {
                bodyStatements = companyList[0].getStatementEmailFormat()
            }
            if (companyList[0].getPaymentEmailFormat() != null) {
                bodyPayments = companyList[0].getPaymentEmailFormat()
            }
            if (companyList[0].getPaymentReminderEmailFormat() != null) {
                bodyPaymentReminder = companyList[0].getPaymentReminderEmailFormat()
            }
            if (companyList[0].getSignatureEmailFormat() != null) {
                bodySignatureReminder = companyList[0].getSignatureEmailFormat()
            }


            if (companyList[0].getInvoiceSubFormat() != null) {
                invoiceSub = companyList[0].getInvoiceSubFormat()
            }

            if (companyList[0].getBillSubFormat() != null) {
                billSub = companyList[0].getBillSubFormat()
            }

            if (companyList[0].getPaymentMadeSubFormat() != null) {
                paymentMadeSub = companyList[0].getPaymentMadeSubFormat()
            }


            if (companyList[0].getSalesSubFormat() != null) {
                salesSub = companyList[0].getSalesSubFormat()
            }
            if (companyList[0].getProformaSubFormat() != null) {
                proformaSub = companyList[0].getProformaSubFormat()
            }
            if (companyList[0].getEstimateSubFormat() != null) {
                estimateSub = companyList[0].getEstimateSubFormat()
            }

            if (companyList[0].getDeliverychallanSubFormat() != null) {
                deliveryChallanSub = companyList[0].getDeliverychallanSubFormat()
            }

            if (companyList[0].getCreditSubFormat() != null) {
                creditSub = companyList[0].getCreditSubFormat()
            }
            if (companyList[0].getDebitSubFormat() != null) {
                debitSub = companyList[0].getDebitSubFormat()
            }
            if (companyList[0].getPOSubFormat() != null) {
                purchaseSub = companyList[0].getPOSubFormat()
            }
            if (companyList[0].getStatementSubFormat() != null) {
                statementSub = companyList[0].getStatementSubFormat()
            }
            if (companyList[0].getPaymentSubFormat() != null) {
                fiscalYearLabel = companyList[0].getPaymentSubFormat()
            }
            if (companyList[0].getPaymentReminderSubFormat() != null) {
                paymentReminderSub = companyList[0].getPaymentReminderSubFormat()
            }
            if (companyList[0].getSignatureSubEmailFormat() != null) {
                signatureReminderSub = companyList[0].getSignatureSubEmailFormat()
            }


            // Common email formatting + cc/bcc
            if (companyList[0].getEmailFontSize() != null) emailFontSize =
                companyList[0].getEmailFontSize()
            if (companyList[0].getEmailFontStyle() != null) emailFontStyle =
                companyList[0].getEmailFontStyle()

            if (companyList[0].getEmailbcc() != null) emailBcc =
                companyList[0].getEmailbcc()
            if (companyList[0].getEmailcc() != null) emailCc =
                companyList[0].getEmailcc()

            // PDF options are overwritten only by non-null values. A null paper size therefore
            // keeps the country default that applyCountryLabels set.
            if (companyList[0].getFont_name() != null) fontName =
                companyList[0].getFont_name()
            if (companyList[0].getFont_size() != null) fontSizeValue =
                companyList[0].getFont_size()
            if (companyList[0].getPaperSize() != null) paperSize =
                companyList[0].getPaperSize()
            if (companyList[0].getScalling() != null) scaling =
                companyList[0].getScalling()
            if (companyList[0].getHorizontalAlign() != null) horizontalAlign =
                companyList[0].getHorizontalAlign()
            if (companyList[0].getVerticalAlign() != null) verticalAlign =
                companyList[0].getVerticalAlign()
            if (companyList[0].getFullPDF() != null) fullPdf =
                companyList[0].getFullPDF()
            if (companyList[0].getOuter_border() != null) outerBorder =
                companyList[0].getOuter_border()


            if (companyList[0].getInvoiceCc() != null) ccInvoice =
                companyList[0].getInvoiceCc()
            if (companyList[0].getInvoiceBcc() != null) bccInvoice =
                companyList[0].getInvoiceBcc()
            if (companyList[0].getInvoiceFn() != null) invoiceFileName =
                companyList[0].getInvoiceFn()

            if (companyList[0].getBillCc() != null) ccBill =
                companyList[0].getBillCc()
            if (companyList[0].getBillBcc() != null) bccBill =
                companyList[0].getBillBcc()
            if (companyList[0].getBillFn() != null) billFileName =
                companyList[0].getBillFn()

            if (companyList[0].getSalesCc() != null) ccSales =
                companyList[0].getSalesCc()
            if (companyList[0].getSalesBcc() != null) bccSales =
                companyList[0].getSalesBcc()
            if (companyList[0].getSalesFn() != null) salesFileName =
                companyList[0].getSalesFn()

            if (companyList[0].getEstimateCc() != null) ccEstimate =
                companyList[0].getEstimateCc()
            if (companyList[0].getEstimateBcc() != null) bccEstimate =
                companyList[0].getEstimateBcc()
            if (companyList[0].getEstimateFn() != null) estimateFileName =
                companyList[0].getEstimateFn()

            if (companyList[0].getDeliveryCc() != null) ccDeliveryChallan =
                companyList[0].getDeliveryCc()
            if (companyList[0].getDeliveryBcc() != null) bccDeliveryChallan =
                companyList[0].getDeliveryBcc()
            if (companyList[0].getDeliverychallanFn() != null) deliveryChallanFileName =
                companyList[0].getDeliverychallanFn()

            if (companyList[0].getProformaCc() != null) ccProforma =
                companyList[0].getProformaCc()
            if (companyList[0].getProformaBcc() != null) bccProforma =
                companyList[0].getProformaBcc()
            if (companyList[0].getProformaFn() != null) proformaFileName =
                companyList[0].getProformaFn()

            if (companyList[0].getPurchaseCc() != null) ccPurchase =
                companyList[0].getPurchaseCc()
            if (companyList[0].getPurchaseBcc() != null) bccPurchase =
                companyList[0].getPurchaseBcc()
            if (companyList[0].getPurchaseFn() != null) purchaseFileName =
                companyList[0].getPurchaseFn()

            if (companyList[0].getCreditCc() != null) ccCredit =
                companyList[0].getCreditCc()
            if (companyList[0].getCreditBcc() != null) bccCredit =
                companyList[0].getCreditBcc()
            if (companyList[0].getCreditFn() != null) creditFileName =
                companyList[0].getCreditFn()

            if (companyList[0].getDebitCc() != null) ccDebit =
                companyList[0].getDebitCc()
            if (companyList[0].getDebitBcc() != null) bccDebit =
                companyList[0].getDebitBcc()
            if (companyList[0].getDebitFn() != null) debitFileName =
                companyList[0].getDebitFn()

            if (companyList[0].getPaymentCc() != null) ccPayment =
                companyList[0].getPaymentCc()
            if (companyList[0].getPaymentBcc() != null) bccPayment =
                companyList[0].getPaymentBcc()
            if (companyList[0].getPaymentFn() != null) paymentFileName =
                companyList[0].getPaymentFn()

            if (companyList[0].getPaymentmadeCc() != null) ccPaymentMade =
                companyList[0].getPaymentmadeCc()
            if (companyList[0].getPaymentmadeBcc() != null) bccPaymentMade =
                companyList[0].getPaymentmadeBcc()
            if (companyList[0].getPaymentmadeFn() != null) paymentMadeFileName =
                companyList[0].getPaymentmadeFn()

            if (companyList[0].getStatementCc() != null) ccStatement =
                companyList[0].getStatementCc()
            if (companyList[0].getStatementBcc() != null) bccStatement =
                companyList[0].getStatementBcc()
            if (companyList[0].getStatementFn() != null) statementFileName =
                companyList[0].getStatementFn()

            // Map payment reminder + signature reminder cc/bcc to their blocks
            if (companyList[0].getPaymentReminderCc() != null) ccPaymentReminder =
                companyList[0].getPaymentReminderCc()
            if (companyList[0].getPaymentReminderBcc() != null) bccPaymentReminder =
                companyList[0].getPaymentReminderBcc()

            if (companyList[0].getSignatureCc() != null) ccSignature =
                companyList[0].getSignatureCc()
            if (companyList[0].getSignatureBcc() != null) bccSignature =
                companyList[0].getSignatureBcc()

            // Previews load on every call, even when ChangeToSelectedColor is false.
            loadImagePreviews()

            if (ChangeToSelectedColor) {
                // Filled values use filledTextColor as text colour and empty ones use
                // emptyTextColor. For an empty value only the colour changes; the view keeps
                // its existing text.
                if (companyName.trim() != "") {
                    // For blank values only the colour is changed, so a view keeps text from an
                    // earlier load.
                    binding.nameValue.setTextColor(filledTextColor)
                    binding.nameValue.setText(companyName)
                } else {
                    binding.nameValue.setTextColor(emptyTextColor)
                }

                if (companyEmail.trim() != "") {
                    // Contact fields (email, phone, mobile, fax, website) use R.color.blue under
                    // THEME_BLUE and accentColor otherwise, rather than filledTextColor.
                    if (getPreferences().getString("themeSelectedColor", "").equals(AppUtils.THEME_BLUE)) {
                        binding.tvEmailVal.setTextColor(ContextCompat.getColor(requireActivity(), R.color.blue))
                    } else {
                        binding.tvEmailVal.setTextColor(accentColor)
                    }
                    binding.tvEmailVal.setText(companyEmail)
                } else {
                    binding.tvEmailVal.setTextColor(emptyTextColor)
                }

                if (companyPhone.trim() != "") {
                    binding.tvPhoneVal.setText(companyPhone)
                    if (getPreferences().getString("themeSelectedColor", "").equals(AppUtils.THEME_BLUE)) {
                        binding.tvPhoneVal.setTextColor(ContextCompat.getColor(requireActivity(), R.color.blue))
                    } else {
                        binding.tvPhoneVal.setTextColor(accentColor)
                    }
                } else {
                    binding.tvPhoneVal.setTextColor(emptyTextColor)
                }

                if (companyMobile.trim() != "") {
                    binding.tvMobileVal.setText(companyMobile)
                    if (getPreferences().getString("themeSelectedColor", "").equals(AppUtils.THEME_BLUE)) {
                        binding.tvMobileVal.setTextColor(ContextCompat.getColor(requireActivity(), R.color.blue))
                    } else {
                        binding.tvMobileVal.setTextColor(accentColor)
                    }
                } else {
                    binding.tvMobileVal.setTextColor(emptyTextColor)
                }

                if (companyFax.trim() != "") {
                    binding.faxValue.setText(companyFax)
                    if (getPreferences().getString("themeSelectedColor", "").equals(AppUtils.THEME_BLUE)) {
                        binding.faxValue.setTextColor(ContextCompat.getColor(requireActivity(), R.color.blue))
                    } else {
                        binding.faxValue.setTextColor(accentColor)
                    }
                } else {
                    binding.faxValue.setTextColor(emptyTextColor)
                }

                if (companyWebsite.trim() != "") {
                    binding.tvWebsiteVal.setText(companyWebsite)
                    if (getPreferences().getString("themeSelectedColor", "").equals(AppUtils.THEME_BLUE)) {
                        binding.tvWebsiteVal.setTextColor(ContextCompat.getColor(requireActivity(), R.color.blue))
                    } else {
                        binding.tvWebsiteVal.setTextColor(accentColor)
                    }
                } else {
                    binding.tvWebsiteVal.setTextColor(emptyTextColor)
                }

                if (defaultLanguageName.trim() != "") {
                    binding.languageValue.setText(defaultLanguageName)
                    binding.languageValue.setTextColor(filledTextColor)
                } else {
                    binding.languageValue.setTextColor(emptyTextColor)
                }

                if (currency.trim() != "") {
                    binding.currencyValue.setText(currency)
                    binding.currencyValue.setTextColor(filledTextColor)
                } else {
                    binding.currencyValue.setTextColor(emptyTextColor)
                }

                // Builds up to three lines: street, then city and state, then zip and country,
                // skipping blank parts. For example "1 Main St", "", "Springfield", "IL", "62701",
                // "US" gives "1 Main St\nSpringfield, IL\n62701 US".
                var tempAdress: String = ""
                if (billStreet2.trim() != "") {
                    tempAdress = if (billStreet1.trim() != "") {
                        "$billStreet1, $billStreet2"
                    } else {
                        billStreet2
                    }
                } else {
                    tempAdress = billStreet1
                }

                tempAdress = if (tempAdress.trim() != "") {
                    tempAdress
                } else {
                    ""
                }

                // City and state are joined with a comma. Either one alone stands by itself.
                var tempBillingCityAndState: String = ""
                if (billState.trim() != "") {
                    tempBillingCityAndState = if (billCity.trim() != "") {
                        "$billCity, $billState"
                    } else {
                        billState
                    }
                } else {
                    tempBillingCityAndState = billCity
                }

                if (tempBillingCityAndState.trim() != "") {
                    if (tempAdress.trim() == "") {
                        tempAdress = tempBillingCityAndState
                    } else {
                        tempAdress = "$tempAdress\n$tempBillingCityAndState"
                    }
                }

                // Zip comes before country, separated by a space. Either one alone stands by
                // itself.
                var tempBillingCountryAndZip: String = ""
                if (billCountry.trim() != "") {
                    tempBillingCountryAndZip = if (billZip.trim() != "") {
                        "$billZip $billCountry"
                    } else {
                        billCountry
                    }
                } else {
                    tempBillingCountryAndZip = billZip
                }

                if (tempBillingCountryAndZip != "") {
                    if (tempAdress.trim() == "") {
                        tempAdress = tempBillingCountryAndZip
                    } else {
                        tempAdress = "$tempAdress\n$tempBillingCountryAndZip"
                    }
                }

                if (tempAdress.trim() != "") {
                    binding.addressValue.setText("" + tempAdress)
                    binding.addressValue.setTextColor(filledTextColor)
                } else {
                    binding.addressValue.setTextColor(emptyTextColor)
                }

                // The registration number and tax id follow the same rule: text and filled colour
                // when present, only the empty colour when blank.
                if (regNumber.trim() != "") {
                    binding.regValue.setText(regNumber)
                    binding.regValue.setTextColor(filledTextColor)
                } else {
                    binding.regValue.setTextColor(emptyTextColor)
                }

                if (vatNo.trim() != "") {
                    binding.taxValue.setText(vatNo)
                    binding.taxValue.setTextColor(filledTextColor)
                } else {
                    binding.taxValue.setTextColor(emptyTextColor)
                }

                // The group is disabled so the selection only displays the stored value. If
                // decimalPlaces is not numeric, the exception is swallowed and the previous
                // selection stays.
                binding.segmentedGroupDetail.isEnabled = false
                try {
                    binding.segmentedGroupDetail.setPosition(decimalPlaces.toInt(), false)
                } catch (e: Exception) {
                }
                // Map due date number to UI list
                binding.tvDueDateVal.setText(dueDateOptions[dueDateIndex])

                // Map year number to month string list
                binding.tvYearStart.setText(startMonth[selectedTab])

                // A name starting with "custom" shows the "FilterDateRange" label and sets copies
                // to 0. Names starting with "default", or blank names, show the default label with
                // copies 1.
                if (template.startsWith("custom", ignoreCase = true)) {
                    copies = 0
                    binding.pdfTemplateValue.setText(getPreferences().getString("FilterDateRange", "Custom"))
                } else if (!template.startsWith("default", ignoreCase = true) &&
                    !template.equals("default template", ignoreCase = true) &&
                    !template.equals("DefaultTemplate", ignoreCase = true) &&
                    template.trim() != ""
                ) {
                    // For example, "Template5.png" becomes 5, which shows "Template 5" and sets
                    // copies to 6. Any other non-blank name must reduce to an integer here,
                    // because toInt is not guarded.
                    val templateNumber = template.replace("Template", "")
                        .replace(".png", "").trim { it <= ' ' }.toInt()
                    binding.pdfTemplateValue.setText(
                        getPreferences().getString("TemplateTitleKey", "Template") + " " + templateNumber
                    )
                    copies = templateNumber + 1
                } else {
                    copies = 1
                    binding.pdfTemplateValue.setText(getPreferences().getString("DefaultTemplateKey", "Default Template"))
                }

                // Only one notes text is shown: the first non-blank one in a fixed order. The
                // order is invoice, bill, sales, proforma, estimate, delivery challan,
                // purchase order, credit, then debit. Reordering these branches
                // changes which note the summary shows.
                val notesText: String = if (invoiceNote.trim() != "") {
                    invoiceNote
                } else if (billNote.trim() != "") {
                    billNote
                } else if (salesNote.trim() != "") {
                    salesNote
                }else if (proformaNote.trim() != "") {
                    proformaNote
                }else if (estimateNote.trim() != "") {
                    estimateNote
                }else if (deliveryChallanNotes.trim() != "") {
                    deliveryChallanNotes
                }else if (poNote.trim() != "") {
                    poNote
                }else if (creditNote.trim() != "") {
                    creditNote
                }else if (dnNote.trim() != "") {
                    dnNote
                } else {
                    ""
                }

                // The summary line is hidden rather than left empty when no notes exist.
                if (notesText.trim() != "") {
                    binding.notesValue.visibility = View.VISIBLE
                    binding.notesValue.text = notesText
                } else {
                    binding.notesValue.visibility = View.GONE
                }

                // Terms follow the same first-non-blank rule.
                val tempTerms: String =
                    if (invoiceTerms.trim() != "") {
                        invoiceTerms
                    } else if (billTerms.trim() != "") {
                        billTerms
                    } else if (salesTerms.trim() != "") {
                        salesTerms
                    }else if (proformaTerms.trim() != "") {
                        proformaTerms
                    } else if (estimateTerms.trim() != "") {
                        estimateTerms
                    }
                    else if (deliveryChallanTerms.trim() != "") {
                        deliveryChallanTerms
                    }
                    else if (poTerms.trim() != "") {
                        poTerms
                    }
                    else if (creditTerms.trim() != "") {
                        creditTerms
                    }
                    else if (dnTerms.trim() != "") {
                        dnTerms
                    } else {
                        ""
                    }

                if (tempTerms.trim() != "") {
                    binding.termsValue.visibility = View.VISIBLE
                    binding.termsValue.text = tempTerms
                } else {
                    binding.termsValue.visibility = View.GONE
                }

                // Taxes: resolve the ids in the tax JSON to names, else read names from the Tax1..TaxN object
                var tempTaxJson: ArrayList<String> = ArrayList()
                var tempTaxName = ""
                val taxLoader = TaxLoader()
                // Every tax is reloaded each time, so ids from the tax JSON can be resolved and
                // default flags set.
                taxList = ArrayList()
                taxList = taxLoader.loadTaxItems(requireActivity(), "ALL", "", "")

                // The tax JSON takes the form {"Tax":[id, …]}. Ids are matched against taxList and
                // unknown ids are skipped; for example ids t1 and t9 with only t1 named "VAT" give
                // "VAT".
                if (taxJson != "") {
                    val tempTax = JSONObject(taxJson)
                    if (tempTax.has("Tax")) {
                        val tempArrayTax = tempTax.getJSONArray("Tax")
                        if (tempArrayTax != null && tempArrayTax.length() > 0) {
                            for (i in 0 until tempArrayTax.length()) {
                                val taxId: String = tempArrayTax.getString(i)
                                var matchedTax: TaxItem? = null
                                for (taxItem in taxList) {
                                    if (taxItem.id == taxId) {
                                        matchedTax = taxItem
                                        break
                                    }
                                }
                                if (matchedTax != null) {
                                    if (tempTaxName == "") {
                                        tempTaxName = matchedTax.name ?: ""
                                    } else {
                                        tempTaxName = "$tempTaxName, ${matchedTax.name}"
                                    }
                                }
                            }
                            // The resolved names are split into a list so that the rates pass can
                            // skip names already shown.
                            if (tempTaxName.trim() != "") {
                                tempTaxJson = getAllFunction().splitStringToArrayList(tempTaxName)
                            }
                        } else {
                            tempTaxName = ""
                        }
                    } else {
                        tempTaxName = ""
                    }
                } else {
                    // Fallback format {"Tax1": name, "Tax2": …}, read by position from 1 to the
                    // object's length. The text "null" is skipped, matching taxList entries are
                    // flagged as default, and names are collected only when taxList is non-empty.
                    if (!taxNames.equals("", ignoreCase = true)) {
                        tempTaxName = ""
                        try {
                            val tempObj = JSONObject(taxNames)
                            if (tempObj.length() > 0) {
                                for (i in 0 until tempObj.length()) {
                                    if (taxList.size > 0) {
                                        for (j in taxList.indices) {
                                            if (taxList[j].name == tempObj.getString("Tax${i + 1}")) {
                                                taxList[j].defaultFlag = true
                                            }
                                        }
                                        if (tempObj.getString("Tax${i + 1}") != "null") {
                                            if (i == 0) {
                                                tempTaxName = tempObj.getString("Tax${i + 1}")
                                            } else {
                                                tempTaxName = "$tempTaxName, ${tempObj.getString("Tax${i + 1}")}"
                                            }
                                        }
                                    }
                                }
                                if (tempTaxName.trim() != "") {
                                    tempTaxJson = getAllFunction().splitStringToArrayList(tempTaxName)
                                }
                            } else {
                                tempTaxName = ""
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            tempTaxName = ""
                        }
                    }
                }

                // Combine with tax_rate_json / tax_rates if present
                var tempTaxRate = ""
                // Rates use the same two formats as the names. Names already in tempTaxJson are
                // skipped, so a tax present in both lists is shown once.
                if (taxRateJson != "") {
                    val tempTax = JSONObject(taxRateJson)
                    if (tempTax.has("Tax")) {
                        val tempArrayTax = tempTax.getJSONArray("Tax")
                        if (tempArrayTax != null && tempArrayTax.length() > 0) {
                            for (s in 0 until tempArrayTax.length()) {
                                val taxId: String = tempArrayTax.getString(s)
                                var matchedTax: TaxItem? = null
                                for (taxItem in taxList) {
                                    if (taxItem.id == taxId && !tempTaxJson.contains(taxItem.name)) {
                                        matchedTax = taxItem
                                        break
                                    }
                                }
                                if (matchedTax != null) {
                                    if (tempTaxRate == "") {
                                        tempTaxRate = matchedTax.name ?: ""
                                    } else {
                                        tempTaxRate = "$tempTaxRate, ${matchedTax.name}"
                                    }
                                }
                            }
                        } else {
                            tempTaxRate = ""
                        }
                    } else {
                        tempTaxRate = ""
                    }
                } else {
                    if (!taxRates.equals("", ignoreCase = true)) {
                        try {
                            val tempObj = JSONObject(taxRates)
                            if (tempObj.length() > 0) {
                                tempTaxRate = ""
                                for (m in 0 until tempObj.length()) {
                                    if (taxList.size > 0) {
                                        for (w in taxList.indices) {
                                            if (taxList[w].name == tempObj.getString("Tax${m + 1}")) {
                                                taxList[w].defaultFlag = true
                                            }
                                        }
                                        if (!tempTaxJson.contains(tempObj.getString("Tax${m + 1}")) && tempObj.getString(
                                                "Tax${m + 1}"
                                            ) != "null") {
                                            if (tempTaxRate.trim() == "") {
                                                tempTaxRate = tempObj.getString("Tax${m + 1}")
                                            } else {
                                                tempTaxRate = "$tempTaxRate, ${tempObj.getString("Tax${m + 1}")}"
                                            }
                                        }
                                    }
                                }
                            } else {
                                tempTaxRate = ""
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            tempTaxRate = ""
                        }
                    } else {
                        tempTaxRate = ""
                    }
                }

                // The final text is names followed by rates, comma-joined; for example names "VAT"
                // and rates "GST" give "VAT, GST".
                if (tempTaxRate.trim() != "") {
                    tempTaxName = if (tempTaxName.trim() != "") {
                        "$tempTaxName, $tempTaxRate"
                    } else {
                        tempTaxRate
                    }
                } else {
                    if (tempTaxName.trim() == "") {
                        tempTaxName = ""
                    }
                }

                // The tax line is hidden when no name resolved, and bank details below follow the
                // same rule.
                if (tempTaxName.trim() != "") {
                    binding.taxAmount.visibility = View.VISIBLE
                    binding.taxAmount.text = tempTaxName
                } else {
                    binding.taxAmount.visibility = View.GONE
                }

                // Bank details
                if (bankDetails.trim() != "") {
                    binding.bankValue.visibility = View.VISIBLE
                    binding.bankValue.text = bankDetails
                } else {
                    binding.bankValue.visibility = View.GONE
                }

                // Any tap on a payment icon opens the payment method screen, whatever its
                // position. Long presses do nothing.
                val paymentMethodAdapter = PaymentImageAdapter(requireActivity(), companyPk)
                val gridLayoutManager = LinearLayoutManager(activity)
                gridLayoutManager.orientation = RecyclerView.HORIZONTAL
                binding.recyclerViewAcceptPayment.layoutManager = gridLayoutManager
                binding.recyclerViewAcceptPayment.adapter = paymentMethodAdapter
                binding.recyclerViewAcceptPayment.addOnItemTouchListener(
                    RecyclerItemClickListener(
                        activity,
                        binding.recyclerViewAcceptPayment,
                        object : RecyclerItemClickListener.OnItemClickListener {
                            override fun onItemClick(view: View, position: Int) {
                                launchPaymentActivity()
                            }

                            override fun onItemLongClick(view: View, position: Int) {
                            }
                        })
                )

                // Rebuilt on each load from this company's stored payment methods, before
                // placeholders are added.
                paymentMethods = ArrayList<PaymentMethodModel>()
                val cmdDataAccess = DatabaseHelper2(requireActivity())
                cmdDataAccess.open()
                paymentMethods.addAll(cmdDataAccess.paymentMethodTable.getPaymentMethods(companyPk, 2))
                cmdDataAccess.close()

                // Add placeholder entries for enabled payment methods that are not stored yet
                if (currencyLocal.trim() != "") {
                    val currencyObj = JSONObject(currencyLocal)
                    if (currencyObj.has("payment_str")) {
                        if (currencyObj.getString("payment_str").isNotBlank()) {
                            currencyPaymentStr = currencyObj.getString("payment_str")
                            // payment_str is a comma-separated list of db_key values. Each
                            // catalogue entry whose db_key is in the list and whose payment_type
                            // has no loaded method gets a placeholder; for example "cash,card"
                            // with only a card method stored adds one entry for cash.
                            val paymentStrings: Array<String> = Regex(",").split(currencyPaymentStr, 0).toTypedArray()
                            val jsonString = AppUtils.getPaymentMethodsJson()
                            val jsonArray = JSONArray(jsonString)

                            if (currencyPaymentStr.length != 0) {
                                for (i in 0 until jsonArray.length()) {
                                    val jsonObject = jsonArray.getJSONObject(i)
                                    if (jsonObject.getString("db_key").length != 0) {
                                       if (paymentStrings.contains(jsonObject.getString("db_key"))) {

                                           // Matching is by payment_type, so a type that is
                                           // already stored never gets a second entry.
                                           val filteredList = paymentMethods.filter { it.payment_type == jsonObject.getInt("payment_type") }

                                           if (filteredList.isEmpty()) {

                                           // The display name comes from the catalogue field named
                                           // after "selected_language", or from "en" when that
                                           // preference is empty.
                                           val name = if (getPreferences().getString("selected_language", "en").toString().isEmpty()) {
                                               jsonObject.getString("en")
                                           } else {
                                               val languageKey = getPreferences().getString("selected_language", "en").toString()
                                               jsonObject.getString(languageKey)
                                           }
                                           val robotoValue = getPreferences().getString(AppConstants.DEFAULT_ORDER, "1").toString()
                                           val modelPayment = PaymentMethodModel(
                                               "",
                                               name,
                                               "",
                                               robotoValue,
                                               jsonObject.getString("image_name"),
                                               "",
                                               "",
                                               "",
                                               getPreferences().getString("current_user_id", "0").toString().toInt(),
                                               getPreferences().getString("current_user_id", "0").toString().toInt(),
                                               "",
                                               "",
                                               0,
                                               AppConstants.DEFAULT_IMAGE_TYPE,
                                               jsonObject.getString("is_online").toInt(),
                                               jsonObject.getInt("payment_type"),
                                               jsonObject.getInt("sort_order"),
                                               jsonObject.getString("db_key"),
                                               false
                                           )
                                           // Placeholders carry an empty id and the catalogue's
                                           // image name, type, sort order and db_key. They pass
                                           // the image filter below whenever the catalogue gives
                                           // an image name.
                                           paymentMethods.add(modelPayment)
                                       }
                                       }
                                    }
                                }
                            }
                        }
                    }
                }

                // Only methods with an image name are shown. The list is hidden when none has one.
                val getPaymentList = ArrayList(paymentMethods.filter { it.image_name != "" })
                if (getPaymentList.isEmpty()) {
                    binding.recyclerViewAcceptPayment.visibility = View.GONE
                } else {
                    binding.recyclerViewAcceptPayment.visibility = View.VISIBLE
                    paymentMethodAdapter.updateItems(getPaymentList)
                }

                // The logo and template style come last, after every field from the record is set.
                // loadTemplateImages can then replace the colours and margins with the stored
                // style.
                applyLogoOrInitial()
                loadTemplateImages()
            }
        } else {
            // With no record the logo area still shows, as an initial from whatever companyName
            // holds, or "M".
            applyLogoOrInitial()
        }

    }


    var isFromBankDetails = 0
    var isFromEmailTemp = 0


    var paymentMode = ""
    var salesTeamID = ""
    /**
     * Filled by loadTermOptions, which must run before loadCompanyInfo reads it.
     */
    lateinit var startMonth:Array<String?>


    fun loadCompanies(isFromScanner: Boolean) {
        // Rebuilds companyList2 from every company, sorted by name ignoring case. The local
        // companyList hides the field of the same name. A failed load is logged and leaves
        // companyList2 empty.
        adapter = CompanyDetailLoader()
        var companyList = ArrayList<CompanyInfo>()
        if (companyList2 == null)
            companyList2 = ArrayList()
        else
            companyList2!!.clear()

        try {
            companyList = adapter!!.loadCompanyDetail(activity, "", "ALL")
            val byName: (CompanyInfo, CompanyInfo) -> Int = { first, second -> first.name.compareTo(second.name, true) }
            Collections.sort(companyList, byName)
        } catch (e: Exception) {
            Log.e("Addcustvenddetail", "getCompanyFromDB()$e")
        }
        for (i in 0 until companyList.size) {
            // Each entry carries the pk, name and logo, with 0, 0 and false for the remaining
            // constructor values.
            companyList2!!.add(
                CompanyListModel(
                    companyList[i].pk, companyList[i].name,
                    companyList[i].comp_logo,
                    0, 0, false
                )
            )
            getPreferences().getString(AppConstants.CURRENT_COMPANY_PK, "").equals(companyList[i].pk, true)
        }

    }

    /**
     * Dispatches clicks from the rows registered in setupViews. Each editor gets its own request
     * code, and its result is handled in handleActivityResult.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {

            // The team screen needs sync enabled, a user allowed by isUserAllowed, and at least
            // one company. Otherwise it shows, in that order of checks, a settings alert, an
            // upgrade dialog, or a company setup alert.
            R.id.layoutTeams -> {
                loadCompanies(false)
                val sync = getPreferences().getBoolean("sync_status", false)
                if (sync) {
                    if (AppUtils.isUserAllowed(activity, 0, 0, "user")) {
                        if (companyList2==null || (companyList2!=null && companyList2!!.size<=0)){
                            getAllFunction().showAlertDialog(
                                activity,
                                getPreferences().getString("AlertKey", "Alert"),
                                getPreferences().getString("SetupCompanyKey", "Kindly first setup company info"),
                                getPreferences().getString("SetupKey", "Setup"),
                                "no",
                                false,
                                false,
                                "no",
                                { dialog, which ->
                                    onAddCompanyClick(dialog, which)
                                },
                                null, null,
                                false
                            )

                        }else {

                            val intent= Intent(context, TeamActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

                            activityLauncher?.launch(5995, intent) { resultCode: Int, data: Intent? ->
                                onRequestResult(resultCode, data)
                            }
                        }

                    } else {
                        showUpgradeDialog()
                    }
                } else {
                    getAllFunction().showAlertDialog(
                        context,
                        getPreferences().getString("AlertKey", "Alert"),
                        getPreferences().getString("MultiUserMoonSyncKey", "To access multi-users support, you are required to enable MoonSync from settings."),
                        getPreferences().getString("SettingsKey", "Settings"),
                        getPreferences().getString("CancelKey", "Cancel"),
                        false,
                        true,
                        "no",
                        { dialog, which ->
                            onOpenSettingsClick(dialog, which)
                        },
                        { dialog, which ->
                            dialog.cancel()
                        }, null,
                        false
                    )
                }
            }

            // The PDF template row first runs the storage-permission activity. Its OK result under
            // 9999 then opens TemplateActivity.
            R.id.layoutPdfTemplate -> {
                val intent= Intent(activity, PermissionChecker::class.java)
                val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                intent.putExtra("requestPermission", permissions)

                activityLauncher?.launch(9999, intent) { resultCode: Int, data: Intent? ->
                    onCompanyEditResult(resultCode, data)
                }
            }

            // The terms editor opens with the current terms under the get_* keys. Its result fills
            // the terms fields through altLinkRequestCode.
            R.id.layoutTerms -> {
                val intent= Intent(requireActivity(), DefaultNotesActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtra("NAME", getPreferences().getString("DefaultTermsAndConitionKey", "Default Terms & Conditions "))
                intent.putExtra("VAL", buildDocumentTypesJson())

                activityLauncher?.launch(altLinkRequestCode, intent) { resultCode: Int, data: Intent? ->
                    onAltLinkResult(resultCode, data)
                }
            }

            // The notes editor opens with the current notes. Its result fills the notes fields
            // through linkRequestCode.
            R.id.layoutNotes -> {
                val intent= Intent(requireActivity(), DefaultNotesActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtra("NAME", getPreferences().getString("DefaultNotesKey", "Default Notes"))
                intent.putExtra("VAL", buildTemplateJson())

                activityLauncher?.launch(linkRequestCode, intent) { resultCode: Int, data: Intent? ->
                    onLinkResult(resultCode, data)
                }
            }

            // The extras sent use input keys such as "bodyinvoices" and "subinvoices", while the
            // result is read with output keys such as "invoicebody" and "invoicesub". Both sets
            // must match EmailTemplatesActivity.
            R.id.layoutEmailTemp -> {
                val intent= Intent(requireActivity(), EmailTemplatesActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtra("bodyinvoices", bodyInvoices)
                intent.putExtra("bodybills", billBody)

                intent.putExtra("bodypaymentmades", bodyPaymentMades)

                intent.putExtra("bodysales", bodySales)

                intent.putExtra("bodyproforma", bodyProforma)
                intent.putExtra("bodyestimates", bodyEstimates)
                intent.putExtra("bodydeliverychallan", bodyDeliveryChallan)

                intent.putExtra("bodycredit", bodyCredit)
                intent.putExtra("bodydebit", bodyDebit)
                intent.putExtra("bodyPO", bodyPO)
                intent.putExtra("bodystatements", bodyStatements)

                intent.putExtra("bodypayments", bodyPayments)
                intent.putExtra("bodypaymentReminder", bodyPaymentReminder)
                intent.putExtra("bodySignatureReminder", bodySignatureReminder)

                intent.putExtra("subinvoices", invoiceSub)
                intent.putExtra("subbills", billSub)
                intent.putExtra("subpaymentmades", paymentMadeSub)

                intent.putExtra("subsales", salesSub)

                intent.putExtra("subproforma", proformaSub)

                intent.putExtra("subestimates", estimateSub)

                intent.putExtra("subdeliverychallan", deliveryChallanSub)
                intent.putExtra("subcredit", creditSub)
                intent.putExtra("subdebit", debitSub)
                intent.putExtra("subPO", purchaseSub)
                intent.putExtra("substatements", statementSub)
                intent.putExtra("subpayments", fiscalYearLabel)
                intent.putExtra("subpaymentReminderSub", paymentReminderSub)
                intent.putExtra("subSignatureReminderSub", signatureReminderSub)
                intent.putExtra("font_size", emailFontSize)
                intent.putExtra("font_style", emailFontStyle)
                intent.putExtra("emailbcc", emailBcc)
                intent.putExtra("emailcc", emailCc)

                intent.putExtra("ccInvoice", ccInvoice)
                intent.putExtra("bccInvoice", bccInvoice)
                intent.putExtra("invoiceFn", invoiceFileName)

                intent.putExtra("ccBill", ccBill)
                intent.putExtra("bccBill", bccBill)
                intent.putExtra("billFn", billFileName)

                intent.putExtra("ccSR", ccSales)
                intent.putExtra("bccSR", bccSales)
                intent.putExtra("srFn", salesFileName)

                intent.putExtra("ccEstimate", ccEstimate)
                intent.putExtra("bccEstimate", bccEstimate)
                intent.putExtra("estimateFn", estimateFileName)

                intent.putExtra("ccDC", ccDeliveryChallan)
                intent.putExtra("bccDC", bccDeliveryChallan)
                intent.putExtra("dcFn", deliveryChallanFileName)

                intent.putExtra("ccProforma", ccProforma)
                intent.putExtra("bccProforma", bccProforma)
                intent.putExtra("proformaFn", proformaFileName)

                intent.putExtra("ccPO", ccPurchase)
                intent.putExtra("bccPO", bccPurchase)
                intent.putExtra("poFn", purchaseFileName)

                intent.putExtra("ccCredit", ccCredit)
                intent.putExtra("bccCredit", bccCredit)
                intent.putExtra("creditFn", creditFileName)

                intent.putExtra("ccDebit", ccDebit)
                intent.putExtra("bccDebit", bccDebit)
                intent.putExtra("debitFn", debitFileName)

                intent.putExtra("ccPayment", ccPayment)
                intent.putExtra("bccPayment", bccPayment)
                intent.putExtra("paymentFn", paymentFileName)

                intent.putExtra("ccPaymentMade", ccPaymentMade)
                intent.putExtra("bccPaymentMade", bccPaymentMade)
                intent.putExtra("paymentmadeFn", paymentMadeFileName)

                intent.putExtra("ccStatement", ccStatement)
                intent.putExtra("bccStatement", bccStatement)
                intent.putExtra("statementFn", statementFileName)

                // Payment reminder and signature send only cc and bcc lists, with no file name.
                intent.putExtra("ccPR", ccPaymentReminder)
                intent.putExtra("bccPR", bccPaymentReminder)

                intent.putExtra("ccSignature", ccSignature)
                intent.putExtra("bccSignature", bccSignature)

                activityLauncher?.launch(emailRequestCode, intent) { resultCode: Int, data: Intent? ->
                    onEmailResult(resultCode, data)
                }
            }

            // Bold, italic and underline are sent as 1 or 0 integers, and fontsize as an integer.
            R.id.layoutBanks -> {
                val intent= Intent(requireActivity(), BankDetailsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtra("bank_details", bankDetails)
                intent.putExtra("bold", boldEnabled)
                intent.putExtra("italic", fontItalic)
                intent.putExtra("underline", fontUnderline)
                intent.putExtra("fontsize", fontSize)
                intent.putExtra("color", bankColor)

                activityLauncher?.launch(bankRequestCode, intent) { resultCode: Int, data: Intent? ->
                    onBankResult(resultCode, data)
                }
            }

            // The taxes screen gets only the pk. Its result only triggers a reload through
            // refreshRequestCode.
            R.id.layoutTaxes -> {
                val intent= Intent(activity, NewTaxListActivity::class.java)
                intent.putExtra("companyPk", companyPk)

                activityLauncher?.launch(refreshRequestCode, intent) { resultCode: Int, data: Intent? ->
                    onRefreshResult(resultCode, data)
                }
            }

            R.id.layoutPayments -> {
                launchPaymentActivity()
            }

            // ACTION_DIAL opens the dialer with the number filled in and places no call, so no
            // call permission is needed. The mobile number is dialled only while the fragment is
            // attached and the value is non-blank.
            R.id.tvMobileVal -> {
                if (activity != null && isAdded && binding!!.tvMobileVal.text.toString().trim().isNotEmpty()) {
                    val dialIntent = Intent(Intent.ACTION_DIAL)
                    dialIntent.data =
                        Uri.parse("tel:" + binding!!.tvMobileVal.text.toString().trim())
                    startActivity(dialIntent)
                }
            }

            R.id.tvPhoneVal -> {
                // The phone number is dialled only when the device supports calls and the value is
                // non-blank.
                if (getAllFunction().isCallSupported(requireActivity()) && binding!!.tvPhoneVal.text.toString().trim().isNotEmpty()) {
                    val dialIntent = Intent(Intent.ACTION_DIAL)
                    dialIntent.data =
                        Uri.parse("tel:" + binding!!.tvPhoneVal.text.toString().trim())
                    startActivity(dialIntent)
                }
            }

            R.id.tvEmailVal -> {
                // The email app opens only when the device is online and an address is shown.
                if (AppUtils.isOnline(activity) && binding!!.tvEmailVal.text.toString().trim().isNotEmpty()) {
                    startActivity(
                        Intent(
                            Intent.ACTION_SENDTO,
                            Uri.parse("mailto:" + binding!!.tvEmailVal.text.toString().trim())
                        )
                    )
                }
            }

            R.id.tvWebsiteVal -> {
                if (activity != null && isAdded && AppUtils.isOnline(activity) && binding!!.tvWebsiteVal.text.toString().trim().isNotEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    var url =
                        binding!!.tvWebsiteVal.text.toString().trim()
                    // Only add a scheme when the address has none
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + binding!!.tvWebsiteVal.text.toString().trim()
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            }

        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // On a tablet turned to landscape while hosted in CompanyActivity, the activity is
        // finished after 150 ms.
        if (AppUtils.isTablet(requireActivity())) {
            if (requireActivity().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && requireActivity() is CompanyActivity) {
                Handler().postDelayed({ finishActivity() }, 150)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Creates the binding and the result launcher. Both must exist before setupViews runs in
        // onViewCreated.
        _binding = CompanyDetailFragmentBinding.inflate(inflater, container, false)
        activityLauncher = ActivityResultHelper(requireActivity() as AppCompatActivity)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs all setup once the view exists, because setupViews reads and writes views through
        // the binding.
        setupViews(view)

    }
}
