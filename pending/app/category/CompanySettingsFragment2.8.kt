package app.category

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.constants.AppConstants
import app.databinding.CompanyDetailFragmentBinding
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.template.settings.ScannerFragment
import com.evdedor.Models.CompanyListModel
import com.evdedor.Models.CountryWiseSettings.CountryWiseSettingsModel
import com.evdedor.Models.PaymentMethodModel
import com.evdedor.MultiUser.TeamActivity
import com.evdedor.Settings.BankDetails.BankDetailsActivity
import com.evdedor.Settings.CompanyActivity
import com.evdedor.Settings.DefaultNotes.DefaultNotesActivity
import com.evdedor.Settings.EmailTemplates.EmailTemplatesActivity
import com.evdedor.Taxes.NewTaxListActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R
import dashboard.ActivityResultHelper
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

/**
 * Company details screen. Each tapped settings row opens another activity through
 * activityLauncher, and the result goes to that row's handler. The fields below cache the email
 * template, bank and formatting values that are sent out as extras.
 */
class CompanySettingsFragment2 : ScannerFragment(), View.OnClickListener {

    private var binding: CompanyDetailFragmentBinding? = null
    var companyPk = ""
    var bodyInvoices = ""
    var bodyProforma = ""
    var bodyEstimates = ""
    var fontSize = 18
    var bankColor = ""
    var bodySales = ""
    var isFromBankDetails = 0
    var isFromEmailTemp = 0

    private var boldEnabled = 0
    private var fontItalic = 0
    private var fontUnderline = 0

    private var invoiceSub: String = ""
    private var proformaSub: String = ""
    private var estimateSub: String = ""
    private var salesSub: String = ""

    var paymentMode = ""
    var salesTeamID = ""
    /**
     * The lateinit fields throw UninitializedPropertyAccessException if read before they are
     * assigned.
     */
    lateinit var dueDate:Array<String>
    lateinit var startMonth:Array<String>
    lateinit var selectedPaymentMethodList: ArrayList<PaymentMethodModel>
    private var defaultLanguage = "en"
    private var adapter: CompanyDetailLoader? = null
    private var companyList2: ArrayList<CompanyListModel>? = null
    lateinit var current: Locale
    lateinit var countryWiseSettingsModel: CountryWiseSettingsModel
    private val emailRequestCode = 123
    private val bankRequestCode = 124
    private val altLinkRequestCode = 126
    private val refreshRequestCode = 129

    private var ccProforma          = ArrayList<String>()
    private var bccProforma         = ArrayList<String>()
    private var proformaFileName    = ""
    private var ccPurchase          = ArrayList<String>()
    private var bccPurchase         = ArrayList<String>()
    private var purchaseFileName    = ""
    private var ccEstimate        = ArrayList<String>()
    private var bccEstimate         = ArrayList<String>()
    private var estimateFileName      = ""
    private var ccDeliveryChallan       = ArrayList<String>()
    private var bccDeliveryChallan      = ArrayList<String>()
    private var deliveryChallanFileName  = ""
    private var companyPhone = ""
    private var companyEmail = ""
    private var bankDetails = ""
    private var ccInvoice = ArrayList<String>()
    private var bccInvoice = ArrayList<String>()
    private var invoiceFileName = ""
    private var ccBill = ArrayList<String>()
    private var bccBill = ArrayList<String>()
    private var billFileName = ""
    private var ccSales  = ArrayList<String>()
    private var bccSales = ArrayList<String>()
    private var salesFileName = ""
    private var ccCredit       = ArrayList<String>()
    private var bccCredit       = ArrayList<String>()
    private var creditFileName     = ""
    private var ccDebit    = ArrayList<String>()
    private var bccDebit    = ArrayList<String>()
    private var debitFileName  = ""
    private var ccPayment  = ArrayList<String>()
    private var bccPayment  = ArrayList<String>()
    private var paymentFileName  = ""
    private var ccPaymentMade  = ArrayList<String>()
    private var bccPaymentMade  = ArrayList<String>()
    private var paymentMadeFileName  = ""
    private var ccStatement   = ArrayList<String>()
    private var bccStatement   = ArrayList<String>()
    private var statementFileName   = ""
    private var ccPaymentReminder = ArrayList<String>()
    private var bccPaymentReminder = ArrayList<String>()
    private var ccSignature   = ArrayList<String>()
    private var bccSignature   = ArrayList<String>()

    private var activityLauncher: ActivityResultHelper? = null
    private var bodyPO = ""
    private var billBody = ""
    private var bodyPaymentMades = ""
    private var bodyDeliveryChallan  = ""
    private var bodyCredit        = ""
    private var bodyDebit        = ""
    private var bodyStatements        = ""
    private var bodyPayments        = ""
    private var bodyPaymentReminder = ""
    private var bodySignatureReminder = ""

    private var billSub = ""
    private var deliveryChallanSub  = ""
    private var creditSub        = ""
    private var debitSub        = ""
    private var paymentMadeSub        = ""
    private var statementSub        = ""
    private var fiscalYearLabel        = ""
    private var paymentReminderSub = ""
    private var signatureReminderSub = ""

    private var emailFontSize = ""
    private var emailFontStyle = ""

    private val ccNotesRequestCode = 1002
    private var emailBcc = ""
    private var emailCc = ""

    /**
     * Rebuilds companyList2 from every stored company (filter "ALL"), sorted by name. If loading
     * throws, companyList stays the empty list it started as, so companyList2 ends up empty and
     * the teams row shows the setup prompt.
     */
    fun loadCompanies(isFromScanner: Boolean) {
        adapter = CompanyDetailLoader()
        var companyList = ArrayList<CompanyInfo>()
        // The existing list is reused and cleared, so repeated calls replace the entries instead
        // of adding duplicates.
        if (companyList2 == null)
            companyList2 = ArrayList()
        else
            companyList2!!.clear()

        try {
            companyList = adapter!!.loadCompanyDetail(activity, "", "ALL")
            // The comparison ignores case, so "acme" sorts before "Beta" even though 'B' < 'a' in
            // plain char order.
            val byName: (CompanyInfo, CompanyInfo) -> Int = { first, second -> first.name.compareTo(second.name, true) }
            Collections.sort(companyList, byName)
        } catch (e: Exception) {
            Log.e("Addcustvenddetail", "getCompanyFromDB()$e")
        }
        for (i in 0 until companyList.size) {
            companyList2!!.add(
                CompanyListModel(
                    companyList[i].pk, companyList[i].name,
                    companyList[i].comp_logo,
                    0, 0, false
                )
            )
            preferences.getString(AppConstants.CURRENT_COMPANY_PK, "").equals(companyList[i].pk, true)
        }

    }

    /**
     * view must be non-null; the !! throws otherwise. Each branch reads binding with !!, so clicks
     * are only valid while the view exists.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {

            R.id.layoutTeams -> {
                // Reloads the companies first, so the empty check below sees the current stored
                // list and not a stale one.
                loadCompanies(false)
                // Multi-user access needs sync enabled. Without it, the dialog offers to open
                // settings instead.
                val sync = preferences.getBoolean("sync_status", false)
                if (sync) {
                    if (AppUtils.isUserAllowed(activity, 0, 0, "user")) {
                        // No company means no team to manage, so the user is asked to set one up
                        // first.
                        if (companyList2==null || (companyList2!=null && companyList2!!.size<=0)){
                            allFunction.showAlertDialog(
                                activity,
                                preferences.getString("AlertKey", "Alert"),
                                preferences.getString("SetupCompanyKey", "Kindly first setup company info"),
                                preferences.getString("SetupKey", "Setup"),
                                "no",
                                isFromScanner = false,
                                FonrOffline = false,
                                request = "no",
                                positiveListener = { dialog, which ->
                                    openNewCompany(dialog, which)
                                },
                                negativeListener = null, neutalListener = null,
                                ads = false
                            )

                        }else {

                            val intent= Intent(context, TeamActivity::class.java)
                            // REORDER_TO_FRONT brings an existing TeamActivity instance forward
                            // instead of stacking a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

                            // activityLauncher is null until onCreateView runs, so any launch
                            // before that is skipped silently by the safe call.
                            activityLauncher?.launch(5995, intent) { resultCode: Int, data: Intent? ->
                                onCompanyChosenResult(resultCode, data)
                            }
                        }

                    } else {
                        showUpgradeDialog()
                    }
                } else {
                    allFunction.showAlertDialog(
                        context,
                        preferences.getString("AlertKey", "Alert"),
                        preferences.getString("MultiUserMoonSyncKey", "To access multi-users support, you are required to enable MoonSync from settings."),
                        preferences.getString("SettingsKey", "Settings"),
                        preferences.getString("CancelKey", "Cancel"),
                        isFromScanner = false,
                        FonrOffline = true,
                        request = "no",
                        positiveListener = { dialog, which ->
                            openSettingsAndFinish(dialog, which)
                        },
                        negativeListener = { dialog, which ->
                            dialog.cancel()
                        }, neutalListener = null,
                        ads = false
                    )
                }
            }

            R.id.layoutPdfTemplate -> {
                // The template screen is reached through PermissionChecker, which is given the
                // storage read and write permissions to request. onTemplateResult receives its
                // result.
                val intent= Intent(activity, PermissionChecker::class.java)
                val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                intent.putExtra("requestPermission", permissions)

                activityLauncher?.launch(9999, intent) { resultCode: Int, data: Intent? ->
                    onTemplateResult(resultCode, data)
                }
            }

            // Terms and notes both open DefaultNotesActivity. Only the NAME title, the VAL payload
            // and the request code tell the two uses apart.
            R.id.layoutTerms -> {
                val intent= Intent(requireActivity(), DefaultNotesActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtra("NAME", preferences.getString("DefaultTermsAndConitionKey", "Default Terms & Conditions "))
                intent.putExtra("VAL", buildDocumentTypesJson())

                activityLauncher?.launch(altLinkRequestCode, intent) { resultCode: Int, data: Intent? ->
                    onFontResult(resultCode, data)
                }
            }

            R.id.layoutNotes -> {
                val intent= Intent(requireActivity(), DefaultNotesActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtra("NAME", preferences.getString("DefaultNotesKey", "Default Notes"))
                intent.putExtra("VAL", buildTemplateJson())

                activityLauncher?.launch(ccNotesRequestCode, intent) { resultCode: Int, data: Intent? ->
                    onLogoResult(resultCode, data)
                }
            }

            // Sends every document type's body, subject, cc/bcc lists and file name. The extra
            // keys are a contract with EmailTemplatesActivity and must match what it reads,
            // including casing.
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
                intent.putExtra("subPO", bodyPO)
                intent.putExtra("substatements", statementSub)
                intent.putExtra("subpayments", fiscalYearLabel)
                intent.putExtra("subpaymentReminderSub", paymentReminderSub)
                intent.putExtra("subSignatureReminderSub", signatureReminderSub)
                intent.putExtra("font_size", emailFontSize)
                intent.putExtra("font_style", emailFontStyle)
                intent.putExtra("emailbcc", emailBcc)
                intent.putExtra("emailcc", emailCc)

                // The ArrayList<String> fields go through the serializable string-list overload of
                // putExtra.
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

                intent.putExtra("ccPR", ccPaymentReminder)
                intent.putExtra("bccPR", bccPaymentReminder)

                intent.putExtra("ccSignature", ccSignature)
                intent.putExtra("bccSignature", bccSignature)

                activityLauncher?.launch(emailRequestCode, intent) { resultCode: Int, data: Intent? ->
                    onSignResult(resultCode, data)
                }
            }

            // Passes the current bank text with its formatting: bold, italic and underline as
            // ints, fontSize (18 unless changed) and bankColor.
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
                    onColorResult(resultCode, data)
                }
            }

            // The tax list is scoped to companyPk, which is the empty string until it is assigned.
            R.id.layoutTaxes -> {
                val intent= Intent(activity, NewTaxListActivity::class.java)
                intent.putExtra("companyPk", companyPk)

                activityLauncher?.launch(refreshRequestCode, intent) { resultCode: Int, data: Intent? ->
                    onLineResult(resultCode, data)
                }
            }

            R.id.layoutPayments -> {
                launchPaymentActivity()
            }

            R.id.tvMobileVal -> {
                // Requires the fragment to be attached, because startActivity on a detached
                // fragment throws. An empty number does nothing.
                if (activity != null && isAdded && binding!!.mobileValue.text.toString().trim().isNotEmpty()) {
                    // ACTION_DIAL only opens the dialer with the number filled in. It places no
                    // call and needs no call permission.
                    val dialIntent = Intent(Intent.ACTION_DIAL)
                    dialIntent.data =
                        Uri.parse("tel:" + binding!!.mobileValue.text.toString().trim())
                    startActivity(dialIntent)
                }
            }

            R.id.tvPhoneVal -> {
                // Skipped on devices that cannot dial, where no app may handle the dial intent.
                if (allFunction.isCallSupported(requireActivity()) && binding!!.phoneValue.text.toString().trim().isNotEmpty()) {
                    val dialIntent = Intent(Intent.ACTION_DIAL)
                    dialIntent.data =
                        Uri.parse("tel:" + binding!!.phoneValue.text.toString().trim())
                    startActivity(dialIntent)
                }
            }

            R.id.tvEmailVal -> {
                // Email opens only when online and the address is non-empty. The trimmed address
                // becomes a mailto: URI.
                if (AppUtils.isOnline(activity) && binding!!.emailValue.text.toString().trim().isNotEmpty()) {
                    startActivity(
                        Intent(
                            Intent.ACTION_SENDTO,
                            Uri.parse("mailto:" + binding!!.emailValue.text.toString().trim())
                        )
                    )
                }
            }

            R.id.tvWebsiteVal -> {
                if (activity != null && isAdded && AppUtils.isOnline(activity) && binding!!.websiteValue.text.toString().trim().isNotEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    var url =
                        binding!!.websiteValue.text.toString().trim()
                    // Only add a scheme when the address has none
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + binding!!.websiteValue.text.toString().trim()
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                }
            }

        }
    }

    /**
     * On tablets, rotating to landscape while hosted in CompanyActivity closes that activity after
     * 150 ms. The posted runnable runs after this callback has returned.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppUtils.isTablet(requireActivity())) {
            if (requireActivity().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && requireActivity() is CompanyActivity) {
                // Handler() binds to the looper of the calling thread, the main thread here, so
                // finishActivity runs on the UI thread.
                Handler().postDelayed({ finishActivity() }, 150)
            }
        }
    }

    /**
     * binding and activityLauncher are both created here. Click handlers depend on both, so no row
     * should be clickable before this runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CompanyDetailFragmentBinding.inflate(inflater, container, false)
        // Throws ClassCastException if the host activity is not an AppCompatActivity.
        activityLauncher = ActivityResultHelper(requireActivity() as AppCompatActivity)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so the view hierarchy is fully attached before the rows are wired.
        setupViews(view)

    }

}
