package app.category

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
import com.evdedor.Models.CompanyListModel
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
import app.detail.CompanyInfo
import app.detail.TaxItem
import org.json.JSONException
import org.json.JSONObject
import app.productlist.CompanyListLoader
import app.template.settings.ScannerFragment
import java.util.Locale

class CompanySettingsFragment2 : ScannerFragment(), View.OnClickListener {

    private var _binding: CompanyDetailFragmentBinding? = null
    /**
     * Throws while _binding is null, so it may only be used while a view binding is held.
     */
    private val binding get() = _binding!!
    private var companyPk = ""
    private var requestCode = ""

    private var ccInvoiceRequestCode = 0
    private var ccNotesRequestCode = 0

    private var accentColor: Int = 0

    lateinit var sectionTitles: Array<String>
    private var selectedTab = 0
    private var countryCode = "US"
    private var defaultLanguage = "en"
    private var currency = ""
    private var currencyCode = ""
    private var weightUnit = ""
    private var distanceUnit = ""
    private var volumeUnit = ""

    private var companyLogo: String = ""
    private var discountAmount: String = ""
    private var taxAmount: String = ""
    private var companyName: String = ""
    private var currencyLocal: String = ""
    private var billStreet1: String = ""
    private var billStreet2: String = ""

    private var defaultLanguageName = "English (United States)"
    private var billCity: String = ""
    private var billState: String = ""
    private var billZip: String = ""
    private var billCountry: String = ""
    private var extraValue: String = ""
    private var companyEmail2: String = ""

    private var companyPhone2: String = ""
    private var companyMobile = ""
    private var companyFax = ""
    private var companyWebsite = ""
    private var vatNo: String = ""
    private var companyPhone: String = ""

    private var defaultHourRate: String = ""
    private var template: String = ""
    private var invoiceLink: String = ""
    private var salesLink: String = ""
    private var estimateLink: String = ""
    private var companyEmail: String = ""
    private var billLink: String = ""
    private var debitNoteLink: String = ""
    private var poNote: String = ""
    private var creditNote: String = ""
    private var proformaLink: String = ""
    private var altInvoiceLink: String = ""
    private var salesTerms: String = ""
    private var estimateTerms: String = ""
    private var altDeliveryChallanLink: String = ""
    private var dnTerms: String = ""
    private var billTerms: String = ""
    private var creditTerms: String = ""
    private var poTerms: String = ""
    private var proformaTerms: String = ""


    lateinit var currentLocale: Locale
    lateinit var dueDateOptions: Array<String>
    private var dueDateIndex = 0
    /**
     * Request codes here and the literals 9999 and 5995 are all routed through
     * handleActivityResult. Each must stay distinct from the others.
     */
    private val paymentRequestCode = 99
    lateinit var paymentMethods: ArrayList<PaymentMethodModel>
    lateinit var countrySettings: CountryWiseSettingsModel
    private val emailRequestCode = 55

    private var isDefaultTemplate = false

    private var bankDetails: String = ""
    private var bankColor: String = ""

    private var signatureFile: String = ""

    private val requestCodeTemplate = 50
    private val bankRequestCode = 11

    private var fontSize: Int = 18
    private var boldEnabled: Int = 0
    private var fontItalic: Int = 0
    private var fontUnderline: Int = 0

    /**
     * These defaults match the values applyJsonStyle falls back to when a stored margin is 0, so
     * the two places must be changed together.
     */
    private var leftMargin: Int = 40
    private var rightMargin: Int = 40
    private var topMargin: Int = 30
    private var bottomMargin: Int = 50

    private val linkRequestCode = 13
    private val altLinkRequestCode = 14
    private val refreshRequestCode = 15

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

    private var lastLogoBase64 = ""
    private var lastSignatureBase64 = ""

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

    private var emailFontSize = ""
    private var emailFontStyle = ""
    private var emailBcc = ""
    private var emailCc = ""
    private var fontName = ""
    private var fontColor = ""
    private var fillTextColor = ""
    private var fillColor = ""
    private var lineColor = ""

    private var paperSize = ""
    private var scaling = ""
    private var horizontalAlign = ""
    private var verticalAlign = ""
    private var fullPdf = ""
    private var outerBorder = ""
    private var paymentStr = ""
    private var paymentStrFormat = ""
    /**
     * At least one copy is assumed by default.
     */
    private var copies = 1


    private var activityLauncher: ActivityResultHelper? = null


    // Reads the stored custom template image and its style settings for this company
    private fun loadTemplateImages() {
        try {
            val databaseHelper = DatabaseHelper(requireActivity())
            databaseHelper.open()
            val iGetTemplatetablePK = databaseHelper.getTemplateTablePk(companyPk, "3")
            // An empty key means no template of this kind is stored for the company. Nothing is
            // read, and the fields keep their current values.
            if (iGetTemplatetablePK != "") {
                val lstImage = databaseHelper.getSpecificImageInfoList(iGetTemplatetablePK)
                if (lstImage.isNotEmpty()) {
                    lstImage.forEach { objImageInfo ->
                        val sign = objImageInfo.signInfo
                        val imageData = objImageInfo.imageData
                        // Null data or data of 2 bytes or fewer is skipped, and the preference
                        // keeps whatever value it held before.
                        if (imageData != null && imageData.size > 2) {
                            val bitmap = AppUtils.bytesToBitmap(imageData)
                            val croppedBase64 = AppUtils.bitmapToBase64(bitmap, 100)
                            // Every image in the list overwrites ALL_CUSTOM_TEMPLATE, so the last
                            // entry with usable data decides what is stored.
                            preferences.edit {
                                putString("ALL_CUSTOM_TEMPLATE", croppedBase64)
                            }
                        }
                        if (sign != null) {
                            // Style is applied once per image. A later entry's keys overwrite
                            // values set by an earlier one, and keys it lacks leave earlier values
                            // in place.
                            applyJsonStyle(sign)
                        }
                    }
                }
                databaseHelper.close()
            }
        } catch (e: Exception) {
            // Any failure, including a bitmap that cannot be decoded, ends the loop here. Images
            // after the failing one are not processed.
            e.printStackTrace()
        }
    }


    private fun applyJsonStyle(sign: String) {

        try {

            val objJson = JSONObject(sign)


            // Three spellings of each key are accepted and checked in this order, and the first
            // one present wins. Fill text colour has no upper-case variant.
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


            // getBoolean also accepts the strings "true" and "false". Any other value throws,
            // which skips the margin parsing below.
            if (objJson.has("LOGO")) {
                isDefaultTemplate = objJson.getBoolean("LOGO")
            }


            // A margin of 0 falls back to its default value
            if (objJson.has("left") && objJson.getString("left") != "") {
                // getInt accepts numeric strings as well as numbers. Text that is not numeric
                // throws and abandons the remaining margins. For example, {"left":"0","top":"25"}
                // gives left 40 and top 25.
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
            // Only JSON errors are caught. Fields assigned before the failing key keep their new
            // values.
            e.printStackTrace()
        }
    }

    private fun setupViews(view: View) {
        // The fragment must be created with an arguments bundle, otherwise this throws. A missing
        // "PK" leaves companyPk empty.
        val arguments = this.arguments!!
        companyPk = arguments.getString("PK", "")
        if (arguments.containsKey("COMPANY_NAME")) companyName =
            arguments.getString("COMPANY_NAME", "")

        // On tablets the toolbar shows the company name and an edit button that opens the company screen
        val layoutManageCompany =
            view.findViewById<View>(R.id.toolBarLayout)
        // The header is customised only when the host is TabletActivity and the device is a
        // tablet; either one alone is not enough.
        if (requireActivity() is TabletActivity && isTablet()) {
            val tvHeader: TextView = layoutManageCompany.findViewById(R.id.tvHeader)
            val imgEdit: ImageView = layoutManageCompany.findViewById(R.id.imgEdit)

            // Header text and edit icon are tinted black only for the light theme. Other themes
            // keep the layout's own colours.
            if (preferences.getString(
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


        // Holds a resolved colour from input_color, not a request code.
        ccInvoiceRequestCode =
            ContextCompat.getColor(
                requireActivity(),
                R.color.input_color
            )
        // Holds the dark_grey colour value.
        ccNotesRequestCode = ContextCompat.getColor(requireActivity(), R.color.dark_grey)
        // The stored theme value must be a parsable colour string. Color.parseColor throws on an
        // empty or malformed value; the "#007aff" default applies only when the key is absent.
        accentColor = Color.parseColor(
            preferences.getString(
                "themeSelectedColor",
                "#007aff"
            )
        )

        // initialize data
        paymentMethods = arrayListOf()
        countrySettings = AppUtils.loadCountryWiseSettings()
        currentLocale = Locale.getDefault()

        loadTermOptions()
        applyLabels()
        applyThemeColors()
        loadCompanyInfo(true)

        // App type 3 hides the bottom settings block and its divider views.
        if (appType == 3) {
            binding.bottomSettingsLayout.visibility = View.GONE
            binding.middleGrayView.visibility = View.GONE
            binding.middleBelowView.visibility = View.GONE
        }

        // The teams row is shown only when the signed-in user is the owner.
        if (AppConstants.currentUser.ownerID == AppConstants.currentUser.userID) {
            binding.teamsLayout.visibility = View.VISIBLE
        }

        binding.pdfTemplateLayout.setOnClickListener(this)
        binding.paymentsLayout.setOnClickListener(this)
        binding.notesLayout.setOnClickListener(this)
        binding.termsLayout.setOnClickListener(this)
        binding.taxesLayout.setOnClickListener(this)
        binding.emailTempLayout.setOnClickListener(this)
        binding.banksLayout.setOnClickListener(this)
        binding.phoneValue.setOnClickListener(this)
        binding.mobileValue.setOnClickListener(this)
        binding.emailValue.setOnClickListener(this)
        binding.websiteValue.setOnClickListener(this)
        binding.teamsLayout.setOnClickListener(this)
        preferences.edit { putString("memberCompanyPk", companyPk) }

        // The comparison ignores case. When no user id is stored, the "0" default skips the member
        // refresh entirely.
        if (!preferences.getString("current_user_id", "0").equals("0", true)) {
            // The loader needs a live activity, so the refresh is skipped once the fragment is
            // detached.
            if (activity != null && isAdded) {
                // Refreshes the member count shown for the current company
                CompanyListLoader(
                    requireActivity(),
                    false,
                    object : CompanyListLoader.CompanyListCallback {
                        override fun onCompanyListLoaded(
                            stats: Int,
                            message: ArrayList<CompanyListModel>
                        ) {
                            val memberCompanyId =
                                preferences.getString("memberCompanyId", "")
                            // A stored count of 0 is shown as 1, so the label never reads "0
                            // Members". A count of 3 gives "3 Members".
                            var memberTotalCount = preferences.getInt("memberOfCompany", 1)
                            if (memberTotalCount == 0) memberTotalCount = 1

                            val currentComapnyId = getCompanyPk()
                            // The label changes only when the member count belongs to the company
                            // shown here. It is left alone when the stored member company differs.
                            if (currentComapnyId == memberCompanyId && binding.teamsAmount.text != null) {
                                val text = if (memberTotalCount <= 1) {
                                    preferences.getString("MemberKey", "Member")
                                } else {
                                    preferences.getString("MembersKey", "Members")
                                }
                                binding.teamsAmount.text = "$memberTotalCount $text"
                            }
                        }
                    })


            }
        }
    }

    private fun openCompanySelection(it: View?) {
        val intent = Intent(activity, CompanyActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("PK", companyPk)
        intent.putExtra("isDetail", false)
        // The launch is deferred by 50 ms on the current thread's looper. If no launcher has been
        // set, the click does nothing.
        Handler().postDelayed({

            if (activityLauncher != null) {
                // The result is routed under 9999, the same code onCompanyEditResult uses, so both
                // paths share one branch of handleActivityResult.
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
     * On any failure this returns an empty string, never null, so callers must check for "".
     */
    private fun buildInvoiceJson(): String {
        return try {
            val finalJsonObject: JSONObject = JSONObject()
            finalJsonObject.put("invoice_terms", altInvoiceLink)
            finalJsonObject.put("invoice_notes", invoiceLink)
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
     * Like buildInvoiceJson, this returns "" instead of throwing when building fails.
     */
    private fun buildTemplateJson(): String {
        return try {
            val finalJsonObject: JSONObject = JSONObject()
            finalJsonObject.put("get_invoice", invoiceLink)
            finalJsonObject.put("get_bill", billLink)
            finalJsonObject.put("get_sales", salesLink)
            finalJsonObject.put("get_proforma", proformaLink)
            finalJsonObject.put("get_estimate", estimateLink)
            finalJsonObject.put("get_dc", companyEmail)
            finalJsonObject.put("get_po", poNote)
            finalJsonObject.put("get_credit_notes", creditNote)
            finalJsonObject.put("get_dn", debitNoteLink)
            finalJsonObject.toString()
        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
            ""
        }
    }

    private fun onRequestResult(resultCode: Int, data: Intent?) {
        handleActivityResult(5995, resultCode, data)
    }

    // Opens the company screen to create a new company
    private fun onAddCompanyClick(dialog: DialogInterface, which: Int) {
        val intent = Intent(context, CompanyActivity::class.java)
        // REORDER_TO_FRONT brings an existing CompanyActivity forward instead of stacking another
        // one. The empty PK asks for a new company.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("PK", "")
        intent.putExtra("isDetail", false)
        startActivity(intent)
    }

    // Returns to the settings section of the main screen and closes this one
    private fun onOpenSettingsClick(dialog: DialogInterface, which: Int) {
        val intent = Intent(requireActivity(), MainActivity::class.java)
        // CLEAR_TOP removes everything above an existing MainActivity. This activity is then
        // finished so it does not stay behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("open", "setting")
        startActivity(intent)
        activity?.finish()
    }

    private fun onCancelClick(dialog: DialogInterface, which: Int) {
        // cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
        dialog.cancel()
    }

    private fun onCompanyEditResult(resultCode: Int, data: Intent?) {
        handleActivityResult(9999, resultCode, data)
    }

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

    private fun finishActivity() {
        requireActivity().finish()
    }


    private var adapter: CompanyDetailLoader? = null
    private var companyList2: ArrayList<CompanyListModel>? = null
    private var taxList: ArrayList<TaxItem> = ArrayList()
    private var companyList: ArrayList<CompanyInfo> = ArrayList()

}
