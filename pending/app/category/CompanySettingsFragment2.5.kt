package app.category

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.View
import app.detail.AppUtils
import app.template.settings.ScannerFragment
import cb.m_2
import com.evdedor.Activity.TabletActivity
import com.evdedor.Activity.TemplateActivity
import dashboard.ActivityResultHelper
import database.DatabaseHelper
import org.json.JSONArray
import org.json.JSONObject
import templates.ApiTemplate
import java.util.UUID

/**
 * Company settings screen. It applies results from the payment, link, bank, email and template
 * editors to in-memory fields and writes them to the company settings JSON and image info tables.
 */
class CompanySettingsFragment2 : ScannerFragment(), View.OnClickListener {

    private var activityLauncher: ActivityResultHelper? = null
    private var isDefaultTemplate = false
    /**
     * boldEnabled, fontItalic and fontUnderline hold 1 or 0 from the bank detail result, never a
     * Boolean.
     */
    private var boldEnabled = 0
    private var fontItalic = 0
    private var fontUnderline = 0
    private var companyPk = ""
    private var companyName = ""
    private var currencyLocal = ""
    private var template = ""
    private var invoiceLink = ""
    private var salesLink = ""
    private var estimateLink = ""
    private var altDeliveryChallanLink = ""
    private var billLink = ""
    private var debitNoteLink = ""
    private var poNote = ""
    private var creditNote = ""
    private var proformaLink = ""
    private var altInvoiceLink = ""
    private var salesTerms = ""
    private var estimateTerms = ""
    private var deliveryChallanTerms = ""
    private var dnTerms = ""
    private var billTerms = ""
    private var creditTerms = ""
    private var poTerms = ""
    private var proformaTerms = ""
    private var bankDetails = ""
    /**
     * The bank font size defaults to 18, the same fallback used when the result has no "fontsize"
     * extra.
     */
    private var fontSize = 18
    private var bankColor = ""
    private var paymentStrFormat = ""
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
    private var paymentMadeSub = ""
    /**
     * Each cc and bcc list is replaced wholesale by the email result, never appended to.
     */
    private var ccInvoice = ArrayList<String>()
    private var bccInvoice = ArrayList<String>()
    private var invoiceFileName = ""
    private var ccBill = ArrayList<String>()
    private var bccBill = ArrayList<String>()
    private var billFileName = ""
    private var ccSales = ArrayList<String>()
    private var bccSales = ArrayList<String>()
    private var salesFileName = ""
    private var ccEstimate = ArrayList<String>()
    private var bccEstimate = ArrayList<String>()
    private var estimateFileName = ""
    private var ccDeliveryChallan = ArrayList<String>()
    private var bccDeliveryChallan = ArrayList<String>()
    private var deliveryChallanFileName = ""
    private var ccProforma = ArrayList<String>()
    private var bccProforma = ArrayList<String>()
    private var proformaFileName = ""
    private var ccPurchase = ArrayList<String>()
    private var bccPurchase = ArrayList<String>()
    private var purchaseFileName = ""
    private var ccCredit = ArrayList<String>()
    private var bccCredit = ArrayList<String>()
    private var creditFileName = ""
    private var ccDebit = ArrayList<String>()
    private var bccDebit = ArrayList<String>()
    private var debitFileName = ""
    private var ccPayment = ArrayList<String>()
    private var bccPayment = ArrayList<String>()
    private var paymentFileName = ""
    private var ccPaymentMade = ArrayList<String>()
    private var bccPaymentMade = ArrayList<String>()
    private var paymentMadeFileName = ""
    private var ccStatement = ArrayList<String>()
    private var bccStatement = ArrayList<String>()
    private var statementFileName = ""
    private var ccPaymentReminder = ArrayList<String>()
    private var bccPaymentReminder = ArrayList<String>()
    private var ccSignature = ArrayList<String>()
    private var bccSignature = ArrayList<String>()
    private var salesSub = ""
    private var proformaSub = ""
    private var estimateSub = ""
    private var deliveryChallanSub = ""
    private var creditSub = ""
    private var debitSub = ""
    private var purchaseSub = ""
    private var statementSub = ""
    private var fiscalYearLabel = ""
    private var paymentReminderSub = ""
    private var signatureReminderSub = ""
    private var emailFontSize = ""
    private var emailFontStyle = ""
    private var emailBcc = ""
    private var emailCc = ""
    private var fontName = ""
    private var fontSizeValue = ""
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
    private var templateSetting = ""
    /**
     * The margin defaults 40, 40, 30 and 50 are what TemplateActivity receives as left, right, top
     * and bottom.
     */
    private var leftMargin = 40
    private var rightMargin = 40
    private var topMargin = 30
    private var bottomMargin = 50
    /**
     * copies and isDefaultTemplate are passed unchanged to templateForDB when a template result is
     * saved.
     */
    private var copies = 1
    /**
     * These request codes are compared in the if/else chain of handleActivityResult. If two share
     * a value, only the earlier branch ever runs.
     */
    private val paymentRequestCode: Int
    private val emailRequestCode: Int
    private val requestCodeTemplate: Int
    private val bankRequestCode: Int
    private val linkRequestCode: Int
    private val altLinkRequestCode: Int
    private val refreshRequestCode: Int

    /**
     * Dispatches by result code first, then by request code. Only RESULT_OK results with data
     * update fields or storage. Branches are tested in order, so the first matching request code
     * wins.
     */
    private fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (data != null) {
                    if (requestCode == paymentRequestCode) {
                        if (data.hasExtra("paymentType")) {
                            paymentStrFormat = data.getStringExtra("paymentType")!!
                        }
                        // The settings JSON is rewritten only when the m_2.P0 check on
                        // currencyLocal gives a non-empty string. Otherwise the new payment format
                        // stays in memory only.
                        if (m_2.P0(currencyLocal).toString() != "") {
                            val jsonCurrencyLocal = JSONObject(currencyLocal)
                            if (jsonCurrencyLocal.has("payment_str")) {
                                jsonCurrencyLocal.remove("payment_str")
                            }
                            jsonCurrencyLocal.put("payment_str", paymentStrFormat)
                            // The database is opened, updated and closed before notifying and
                            // reloading. loadCompanyInfo(true) then refreshes the fields from what
                            // was just stored.
                            val localDatabase = DatabaseHelper(requireActivity())
                            localDatabase.openDatabase()
                            localDatabase.updateCompanySettings(companyPk, jsonCurrencyLocal.toString())
                            localDatabase.closeDatabase()
                            AppUtils.notifyDataChanged(requireActivity())
                            loadCompanyInfo(true)
                        }

                    } else if (requestCode == linkRequestCode) {
                        // The invoice link is only replaced by a non-empty value. Every other link
                        // extra is required here, and a missing one throws NullPointerException at
                        // its !!.
                        if (!data.getStringExtra("get_invoice").isNullOrEmpty())
                            invoiceLink = data.getStringExtra("get_invoice") ?: ""
                        billLink = data.getStringExtra("get_bill")!!
                        proformaLink = data.getStringExtra("get_proforma")!!
                        salesLink = data.getStringExtra("get_sales")!!
                        estimateLink = data.getStringExtra("get_estimate")!!
                        altDeliveryChallanLink = data.getStringExtra("get_dc")!!
                        poNote = data.getStringExtra("get_po")!!
                        creditNote = data.getStringExtra("get_creditNote")!!
                        debitNoteLink = data.getStringExtra("get_dn")!!
                        saveSettings()
                        loadCompanyInfo(true)

                    } else if (requestCode == altLinkRequestCode) {
                        // The same extra keys as the link result are used here, but the values go
                        // into altInvoiceLink and the *Terms fields.
                        if (!data.getStringExtra("get_invoice").isNullOrEmpty())
                            altInvoiceLink = data.getStringExtra("get_invoice") ?: ""
                        billTerms = data.getStringExtra("get_bill")!!
                        proformaTerms = data.getStringExtra("get_proforma")!!
                        salesTerms = data.getStringExtra("get_sales")!!
                        estimateTerms = data.getStringExtra("get_estimate")!!
                        deliveryChallanTerms = data.getStringExtra("get_dc")!!
                        poTerms = data.getStringExtra("get_po")!!
                        creditTerms = data.getStringExtra("get_creditNote")!!
                        dnTerms = data.getStringExtra("get_dn")!!
                        saveSettings()
                        loadCompanyInfo(true)

                    } else if (requestCode == bankRequestCode) {
                        // The bank detail text is replaced only when the extra exists, and the
                        // colour only when it is non-empty. The font flags and size are always
                        // overwritten, falling back to false and 18.
                        if (data.getStringExtra("getbankDetail") != null)
                            bankDetails = data.getStringExtra("getbankDetail") ?: ""
                        // Boolean extras are kept as 1 or 0 in the Int style fields.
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
                        // fiscalYearLabel holds the "paymentsub" extra and is stored below as the
                        // PaymentReceiptEmailFormate subject.
                        fiscalYearLabel = data.getStringExtra("paymentsub") ?: ""
                        paymentReminderSub = data.getStringExtra("paymentReminderSub") ?: ""
                        signatureReminderSub = data.getStringExtra("signatureReminderSub") ?: ""
                        emailFontSize = data.getStringExtra("fontsize") ?: ""
                        emailFontStyle = data.getStringExtra("fontstyle") ?: ""
                        emailBcc = data.getStringExtra("emailBcc") ?: ""
                        emailCc = data.getStringExtra("emailCc") ?: ""

                        // save data
                        if (resultCode != 0) {
                            // The seven email keys are removed and rebuilt below. Each is replaced
                            // as a whole, so entries not put back below do not survive.
                            if (m_2.P0(currencyLocal).toString() != null && m_2.P0(currencyLocal).toString().length != 0) {
                                val jsonCurrencyLocal = JSONObject(currencyLocal)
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
                                // These key spellings, including "Formate", "dn_body" and
                                // "bill_body", define the stored JSON layout. Renaming one changes
                                // where the value is saved.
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

                                // Each cc list is stored as a JSON array per module, so an empty
                                // list is saved as [] rather than omitted.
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

                                // File names cover twelve modules. Payment reminder and signature
                                // get cc and bcc lists but no file name entry.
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
                                // The result can arrive after the fragment is detached, and
                                // requireActivity() would then throw IllegalStateException. In
                                // that case the JSON built above is dropped.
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
                            // paperSize is reset to "" while the other reset values are non-empty
                            // defaults.
                            paperSize = ""
                            scaling = "2"
                            horizontalAlign = "2"
                            verticalAlign = "2"
                            fullPdf = "1"
                            outerBorder = "1"
                            fontName = "Arial"
                            fontSizeValue = "Medium"
                        }

                        // With no ALL_CUSTOM_TEMPLATE preference, template is forced to
                        // "DefaultTemplate" and the image placeholder is the single byte 0. This
                        // overrides any templateName read above.
                        val sharedPreferenceCustom = getPreferences()
                        val dataTemplateImage = sharedPreferenceCustom.getString("ALL_CUSTOM_TEMPLATE", "")
                        val temArray = if (dataTemplateImage != "") {
                            AppUtils.convertBitmapToByteArray(requireActivity(), AppUtils.stringToBitmap(dataTemplateImage))
                        } else {
                            template = "DefaultTemplate"
                            byteArrayOf(0)
                        }
                        if (isAdded && activity != null) {
                            // Nothing is persisted unless the result carries a "templateList"
                            // extra and the m_2.P0 check on currencyLocal passes. Without both,
                            // the fields above change only in memory.
                            if (data.getSerializableExtra("templateList") != null) {
                                val templateList = data.getSerializableExtra("templateList") as ApiTemplate
                                if (m_2.P0(currencyLocal).toString() != "") {
                                    val jsonCurrencyLocal = JSONObject(currencyLocal)
                                    jsonCurrencyLocal.put("Paper_Size", paperSize)
                                    jsonCurrencyLocal.put("FullPDFPage", fullPdf)
                                    jsonCurrencyLocal.put("outer_border", outerBorder)
                                    jsonCurrencyLocal.put("Font_Name", fontName)
                                    jsonCurrencyLocal.put("Font_Size", fontSizeValue)
                                    // An existing Saclling_Dic is edited in place, so any other
                                    // keys it holds are kept. A new dictionary is built only when
                                    // the key is absent.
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
                                    // The image info row of type "3" for this company is updated
                                    // in place when an id is found. A new "IMGINFO-" id with a
                                    // random UUID is generated only when the lookup returns "".
                                    val getID = localDatabase.getImageInfoId(companyPk, "3")
                                    val param = getAllFunction().templateForDB(
                                        lineColor, fontColor, fillColor,
                                        fillTextColor, paperSize,isDefaultTemplate,copies,templateList)
                                    // The preference image bytes are stored only when
                                    // m_2.v(template, "custom", false) is true. Otherwise the
                                    // one-byte placeholder is written.
                                    val templateImage = if (m_2.v(template,"custom",false)) temArray else byteArrayOf(0)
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
                        // A refresh result only reloads company info and writes nothing.
                        loadCompanyInfo(true)
                    } else if (requestCode == 9999) {
                        val templateIntent = Intent(requireActivity(), TemplateActivity::class.java)
                        // REORDER_TO_FRONT brings an existing TemplateActivity instance forward
                        // instead of stacking a new one.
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
                        // uniqueId is always "" and category always 0 from this screen.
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
                            onTermsResult(this@CompanySettingsFragment2, resultCode, data)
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
                // For any result other than RESULT_OK, only request 5995 is handled, and it runs
                // even on cancel. companyPk is saved as memberCompanyPk before the dialog opens.
                if (requestCode == 5995 && activity != null) {
                    getPreferences().edit().putString("memberCompanyPk",companyPk).apply()
                    // The loading dialog is posted to the main looper 100 ms later instead of
                    // being opened at once.
                    Handler(Looper.getMainLooper()).postDelayed({ openLoadingDialog(this@CompanySettingsFragment2) }, 100)
                }
            }
        }
    }
}
