package app.category

import android.annotation.SuppressLint
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PaymentImageAdapter
import app.constants.AppConstants
import app.database.DatabaseHelper2
import app.databinding.CompanyDetailFragmentBinding
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.detail.TaxItem
import app.detail.TaxLoader
import app.template.settings.ScannerFragment
import com.evdedor.Models.PaymentMethodModel
import com.evdedor.timetracker.R
import dashboard.RecyclerItemClickListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment that loads the single company record for companyPk into these fields and, when asked,
 * fills the detail views from them. Most fields start as "" and then hold the last loaded value.
 */
class CompanySettingsFragment2 : ScannerFragment(), View.OnClickListener {

    /**
     * Text colour for filled contact values when the blue theme is not selected.
     */
    private var accentColor: Int = 0
    private var boldEnabled = 0
    private var fontItalic = 0
    private var fontUnderline = 0
    /**
     * Used until a company record supplies getFontSize().
     */
    private var fontSize = 18
    // UI
    private var _binding: CompanyDetailFragmentBinding? = null

    // Values loaded from companyList[0]
    private var companyPk: String = ""          // primaryKey
    private var companyName: String = ""        // getName()
    private var companyEmail2: String = ""      // getEmail()
    private var companyPhone2: String = ""      // getPhone()
    private var companyFax: String = ""         // getFax()
    private var companyWebsite: String = ""     // getCompany_url()
    /**
     * These defaults stand only until a record loads. loadCompanyInfo overwrites the language name
     * whenever a company is found.
     */
    private var defaultLanguageName: String = "English (United States)" // getLanguage()
    private var defaultLanguage: String = "en"
    private var countryCode: String = "US"

    // Address and tax info
    private var billStreet1: String = ""        // getBa_street1()
    private var billStreet2: String = ""        // getBa_street2()
    private var billCity: String = ""           // getBa_city()
    private var billState: String = ""          // getState()
    private var billZip: String = ""            // getBa_zip()
    private var billCountry: String = ""        // getBa_country()
    private var regNumber: String = ""          // getRegNo()
    private var vatNo: String = ""              // getVatno()
    private var companyMobile: String = ""      // getMobile()
    private var companyPhone: String = ""       // getDecimal_place()
    private var currencyCode: String = ""    // getSelectedCurrency()
    private var currency: String = ""           // getCurrency()
    private var defaultHourRate: String = ""    // getDefaulthourrate()
    private var dueDateIndex: Int = 0           // getDueDate()
    private var selectedTab: Int = 0            // getYear()
    private var template: String = ""           // getTemplate()
    private var discountAmount: String = ""
    private var taxAmount: String = ""
    private var currencyPaymentStr: String = ""  // "payment_str" of getCurrencylocal()

    private var invoiceLink: String = ""         // getInvo_note()
    private var salesLink: String = ""           // getSalesNotes()
    private var estimateLink: String = ""        // getEsti_note()
    private var companyEmail: String = ""        // getDeliverychallanNotes()
    private var proformaLink: String = ""        // getProformaNotes()
    private var poNote: String = ""              // getPo_note()
    private var creditNote: String = ""          // getCredit_note()
    private var debitNoteLink: String = ""       // getDn_notes()
    private var altInvoiceLink: String = ""      // getInvo_terms()
    private var billLink: String = ""            // getBill_notes()
    private var billTerms: String = ""           // getBill_terms()
    private var salesTerms: String = ""          // getSalesTerms()
    private var proformaTerms: String = ""       // getProformaTerms()
    private var estimateTerms: String = ""       // getEsti_terms()
    private var altDeliveryChallanLink: String = ""       // getDeliverychallanTerms()
    private var poTerms: String = ""             // getPo_terms()
    private var creditTerms: String = ""         // getCredit_terms()
    private var dnTerms: String = ""             // getDn_terms()
    private var otherNotes: String = ""
    private var otherTerms: String = ""
    private var bankDetails: String = ""         // getBank_deatils()
    private var bankColor: String = ""           // getColor()
    private var companyLogo: String = ""         // getComp_logo()
    private var currencyLocal: String = ""       // getCurrencylocal()
    private var fontColorJson: String = ""       // getPaypal_email()
    private var paymentStr: String = ""          // getPayment_str()

    private var fontName: String = ""           // getFont_name()
    private var fontSizeValue: String = ""      // getFont_size()
    private var requestCode: String = ""
    private var paperSize: String = ""              // getPaperSize()
    private var scaling: String = ""                // getScalling()
    private var horizontalAlign: String = ""        // getHorizontalAlign()
    private var verticalAlign: String = ""          // getVerticalAlign()
    private var fullPdf: String = ""                // getFullPDF()
    private var outerBorder: String = ""            // getOuter_border()
    private var pdfOption: String = ""
    private var emailBcc: String = ""           // getEmailbcc()
    private var emailCc: String = ""            // getEmailcc()
    private var copies: Int = 1                     // 0 for custom, 1 for default, else template number + 1

    private var bodyInvoices: String = ""
    private var bodyBills: String = ""
    private var bodySales: String = ""
    private var bodyProforma: String = ""
    private var bodyEstimates: String = ""
    private var bodyDeliveryChallan: String = ""
    private var bodyPO: String = ""
    private var bodyCredit: String = ""
    private var bodyDebit: String = ""


    private var bodyStatements: String = ""
    private var bodyPayments: String = ""
    private var bodyPaymentReminder: String = ""
    private var bodySignatureReminder: String = ""

    private var invoiceSub: String = ""
    private var billSub: String = ""
    private var paymentMadeSub: String = ""

    private var salesSub: String = ""
    private var proformaSub: String = ""
    private var estimateSub: String = ""
    private var deliveryChallanSub:String = ""
    private var creditSub: String = ""
    private var debitSub: String = ""

    private var purchaseSub: String = ""
    private var statementSub: String = ""
    private var fiscalYearLabel: String = ""
    private var paymentReminderSub: String = ""
    private var signatureReminderSub: String = ""

    private var emailFontSize: String = ""
    private var emailFontStyle: String = ""

    private var bodyPaymentMades: String = ""


    private var ccInvoice = ArrayList<String>()
    private var bccInvoice = ArrayList<String>()
    private var invoiceFileName: String = ""
    private var ccBill = ArrayList<String>()
    private var bccBill = ArrayList<String>()
    private var billFileName: String = ""
    private var ccSales = ArrayList<String>()
    private var bccSales = ArrayList<String>()
    private var salesFileName: String = ""
    private var ccEstimate = ArrayList<String>()
    private var bccEstimate = ArrayList<String>()
    private var estimateFileName: String = ""
    private var ccDeliveryChallan = ArrayList<String>()
    private var bccDeliveryChallan = ArrayList<String>()
    private var deliveryChallanFileName: String = ""
    private var proformaCc = ArrayList<String>()
    private var bccProforma = ArrayList<String>()
    private var proformaFileName: String = ""
    private var ccPurchase = ArrayList<String>()
    private var bccPurchase = ArrayList<String>()
    private var purchaseFileName: String = ""
    private var ccCredit = ArrayList<String>()
    private var bccCredit = ArrayList<String>()
    private var creditFileName: String = ""
    private var ccDebit = ArrayList<String>()
    private var bccDebit = ArrayList<String>()
    private var debitFileName: String = ""
    private var ccPayment = ArrayList<String>()
    private var bccPayment = ArrayList<String>()
    private var paymentFileName: String = ""
    private var ccPaymentMade = ArrayList<String>()
    private var bccPaymentMade = ArrayList<String>()
    private var paymentMadeFileName: String = ""
    private var ccStatement = ArrayList<String>()
    private var bccStatement = ArrayList<String>()
    private var statementFileName: String = ""
    private var ccPaymentReminder = ArrayList<String>()
    private var bccPaymentReminder = ArrayList<String>()
    private var ccSignature = ArrayList<String>()
    private var bccSignature = ArrayList<String>()


    /**
     * Text colour for views whose value is empty.
     */
    private var ccNotesRequestCode: Int = 0
    /**
     * Text colour for views that show a value.
     */
    private var ccInvoiceRequestCode: Int = 0

    // Local tax list to resolve names by id when needed
    private lateinit var taxList: ArrayList<TaxItem>
    /**
     * Holds the result of the last loadCompanyInfo call; only element 0 is read.
     */
    private lateinit var companyList: ArrayList<CompanyInfo>

    /**
     * Reads the company for companyPk and copies its values into the fields. When
     * ChangeToSelectedColor is true, it also fills the views, the tax summary and the payment row.
     * companyPk must be set before the call, since it selects both the company and its stored
     * payment methods.
     */
    @SuppressLint("SetTextI18n")
    private fun loadCompanyInfo(ChangeToSelectedColor: Boolean) {
        val companyDetailLoader = CompanyDetailLoader()
        companyList = companyDetailLoader.loadCompanyDetail(
            requireActivity(),
            companyPk,
            "ONE"
        )

        if (companyList.isNotEmpty()) {
            // Map all properties 1:1
            companyName = companyList[0].getName()
            companyEmail2 = companyList[0].getEmail()
            companyPhone2 = companyList[0].getPhone()

            companyMobile = companyList[0].getMobile()
            companyFax = companyList[0].getFax()
            companyWebsite = companyList[0].getCompany_url()
            defaultLanguageName = companyList[0].getLanguage()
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

            // companyPhone receives getDecimal_place(). It is later parsed as the id passed to
            // segmentedGroupDetail.check and is never shown as text.
            companyPhone = companyList[0].getDecimal_place()

            // Parse due date as a numeric string
            try {
                // A blank or non-numeric due date falls back to 0, and a negative one is clamped
                // to 0, so the value is never below 0 when the translation runs.
                dueDateIndex = companyList[0].getDueDate().toInt()
                if (dueDateIndex < 0) dueDateIndex = 0
            } catch (e: Exception) {
                dueDateIndex = 0
            }

            defaultHourRate = companyList[0].getDefaulthourrate()
            // The translation below runs only when the trimmed default hourly rate differs,
            // ignoring case, from the parsed due date written as text. When they match,
            // dueDateIndex keeps the parsed number unchanged. Day counts 0, 7, 10, 15, 20, 30, 45,
            // 50, 60, 90, 120 and 180 map to positions 0 through 11. Any other number is left as
            // parsed and later read directly as a position in getDueDate(). For example, a due
            // date of "45" with a rate of "20" becomes index 6.
            val dueDate: String = dueDateIndex.toString()
            // Convert a day count into its position in the due date list
            if (!defaultHourRate.trim { it <= ' ' }.equals(
                    dueDate.trim { it <= ' ' },
                    true
                )
            ) if (dueDateIndex == 0) {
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
            }

            // Year maps to an index into the starting month list
            try {
                // Same guard as the due date: blank, non-numeric or negative years become 0, the
                // first entry of getStartingMonth(). The value is used as a list position with no
                // further translation.
                selectedTab = companyList[0].getYear().toInt()
                if (selectedTab < 0) selectedTab = 0
            } catch (e: Exception) {
                selectedTab = 0
            }

            template = companyList[0].getTemplate()
            // Each notes and terms field is assigned only when the stored value is non-null and
            // non-empty. An empty value leaves whatever the field already held, which is "" on the
            // first load. The delivery challan notes go into companyEmail, and the notes fallback
            // below reads that field in this role.
            if (companyList[0].getInvo_note() != null && companyList[0].getInvo_note() != "") invoiceLink =
                companyList[0].getInvo_note()
            if (companyList[0].getBill_notes() != null && companyList[0].getBill_notes() != "") billLink =
                companyList[0].getBill_notes()
            if (companyList[0].getSalesNotes() != null && companyList[0].getSalesNotes() != "") salesLink =
                companyList[0].getSalesNotes()
            if (companyList[0].getEsti_note() != null && companyList[0].getEsti_note() != "") estimateLink =
                companyList[0].getEsti_note()
            if (companyList[0].getDeliverychallanNotes() != null && companyList[0].getDeliverychallanNotes() != "") companyEmail =
                companyList[0].getDeliverychallanNotes()
            if (companyList[0].getProformaNotes() != null && companyList[0].getProformaNotes() != "") proformaLink =
                companyList[0].getProformaNotes()
            if (companyList[0].getPo_note() != null && companyList[0].getPo_note() != "") poNote =
                companyList[0].getPo_note()
            if (companyList[0].getCredit_note() != null && companyList[0].getCredit_note() != "") creditNote =
                companyList[0].getCredit_note()
            if (companyList[0].getDn_notes() != null && companyList[0].getDn_notes() != "") debitNoteLink =
                companyList[0].getDn_notes()
            if (companyList[0].getInvo_terms() != null && companyList[0].getInvo_terms() != "") altInvoiceLink =
                companyList[0].getInvo_terms()
            if (companyList[0].getBill_terms() != null && companyList[0].getBill_terms() != "") billTerms =
                companyList[0].getBill_terms()
            if (companyList[0].getSalesTerms() != null && companyList[0].getSalesTerms() != "") salesTerms =
                companyList[0].getSalesTerms()
            if (companyList[0].getProformaTerms() != null && companyList[0].getProformaTerms() != "") proformaTerms =
                companyList[0].getProformaTerms()
            if (companyList[0].getEsti_terms() != null && companyList[0].getEsti_terms() != "") estimateTerms =
                companyList[0].getEsti_terms()
            if (companyList[0].getDeliverychallanTerms() != null && companyList[0].getDeliverychallanTerms() != "") altDeliveryChallanLink =
                companyList[0].getDeliverychallanTerms()
            if (companyList[0].getPo_terms() != null && companyList[0].getPo_terms() != "") poTerms =
                companyList[0].getPo_terms()
            if (companyList[0].getCredit_terms() != null && companyList[0].getCredit_terms() != "") creditTerms =
                companyList[0].getCredit_terms()
            if (companyList[0].getDn_terms() != null && companyList[0].getDn_terms() != "") dnTerms =
                companyList[0].getDn_terms()

            // Null tax strings become "" so the branches below can test emptiness by plain
            // comparison. When non-empty, taxJson and taxRateJson take priority over taxNames and
            // taxRates.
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
            fontSize = companyList[0].getFontSize()
            bankColor = companyList[0].getColor()
            currencyLocal = companyList[0].getCurrencylocal()
            companyLogo = companyList[0].getComp_logo()

            fontColorJson = companyList[0].getPaypal_email()
            paymentStr = companyList[0].getPayment_str()

            // Email bodies and subjects are checked only for null, so an empty string does
            // overwrite the field, unlike the notes and terms above.
            if (companyList[0].getBillEmailFormat() != null) {
                bodyBills = companyList[0].getBillEmailFormat()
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

            if (companyList[0].getProformaCc() != null) proformaCc =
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

            // Runs once every field above is populated, before any view is touched, whether or not
            // ChangeToSelectedColor is set.
            onCompanyInfoLoaded()

            // With the flag off, only the fields are refreshed. No view, logo or template image is
            // updated.
            if (ChangeToSelectedColor) {
                // Filled values use ccInvoiceRequestCode as text colour and empty ones use
                // ccNotesRequestCode. For an empty value only the colour changes; the view keeps
                // its existing text.
                if (companyName.trim() != "") {
                    binding.nameValue.setTextColor(ccInvoiceRequestCode)
                    binding.nameValue.text = companyName
                } else {
                    binding.nameValue.setTextColor(ccNotesRequestCode)
                }

                if (companyEmail2.trim() != "") {
                    // Contact fields (email, phone, mobile, fax, website) use R.color.blue under
                    // THEME_BLUE and accentColor otherwise, rather than ccInvoiceRequestCode.
                    if (getSettings().getString("themeSelectedColor", "").equals(AppUtils.THEME_BLUE)) {
                        binding.emailValue.setTextColor(ContextCompat.getColor(requireActivity(), R.color.blue))
                    } else {
                        binding.emailValue.setTextColor(accentColor)
                    }
                    binding.emailValue.text = companyEmail2
                } else {
                    binding.emailValue.setTextColor(ccNotesRequestCode)
                }

                if (companyPhone2.trim() != "") {
                    binding.phoneValue.text = companyPhone2
                    if (getSettings().getString("themeSelectedColor", "").equals(AppUtils.THEME_BLUE)) {
                        binding.phoneValue.setTextColor(ContextCompat.getColor(requireActivity(), R.color.blue))
                    } else {
                        binding.phoneValue.setTextColor(accentColor)
                    }
                } else {
                    binding.phoneValue.setTextColor(ccNotesRequestCode)
                }

                if (companyMobile.trim() != "") {
                    binding.mobileValue.text = companyMobile
                    if (getSettings().getString("themeSelectedColor", "").equals(AppUtils.THEME_BLUE)) {
                        binding.mobileValue.setTextColor(ContextCompat.getColor(requireActivity(), R.color.blue))
                    } else {
                        binding.mobileValue.setTextColor(accentColor)
                    }
                } else {
                    binding.mobileValue.setTextColor(ccNotesRequestCode)
                }

                if (companyFax.trim() != "") {
                    binding.faxValue.text = companyFax
                    if (getSettings().getString("themeSelectedColor", "").equals(AppUtils.THEME_BLUE)) {
                        binding.faxValue.setTextColor(ContextCompat.getColor(requireActivity(), R.color.blue))
                    } else {
                        binding.faxValue.setTextColor(accentColor)
                    }
                } else {
                    binding.faxValue.setTextColor(ccNotesRequestCode)
                }

                if (companyWebsite.trim() != "") {
                    binding.websiteValue.text = companyWebsite
                    if (getSettings().getString("themeSelectedColor", "").equals(AppUtils.THEME_BLUE)) {
                        binding.websiteValue.setTextColor(ContextCompat.getColor(requireActivity(), R.color.blue))
                    } else {
                        binding.websiteValue.setTextColor(accentColor)
                    }
                } else {
                    binding.websiteValue.setTextColor(ccNotesRequestCode)
                }

                if (defaultLanguageName.trim() != "") {
                    binding.languageValue.text = defaultLanguageName
                    binding.languageValue.setTextColor(ccInvoiceRequestCode)
                } else {
                    binding.languageValue.setTextColor(ccNotesRequestCode)
                }

                if (currency.trim() != "") {
                    binding.currencyValue.text = currency
                    binding.currencyValue.setTextColor(ccInvoiceRequestCode)
                } else {
                    binding.currencyValue.setTextColor(ccNotesRequestCode)
                }

                // The address is built from up to three lines: streets, then "city, state", then
                // "zip country". Blank parts are dropped along with their separators. For example,
                // street1 "1 Main St", street2 "", city "Springfield", state "", zip "12345" and
                // country "US" give "1 Main St\nSpringfield\n12345 US".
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

                // A whitespace-only street line collapses to "" here, so the checks below can
                // decide whether a newline is needed.
                tempAdress = if (tempAdress.trim() != "") {
                    tempAdress
                } else {
                    ""
                }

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
                    binding.addressValue.text = "" + tempAdress
                    binding.addressValue.setTextColor(ccInvoiceRequestCode)
                } else {
                    binding.addressValue.setTextColor(ccNotesRequestCode)
                }

                if (regNumber.trim() != "") {
                    binding.regValue.text = regNumber
                    binding.regValue.setTextColor(ccInvoiceRequestCode)
                } else {
                    binding.regValue.setTextColor(ccNotesRequestCode)
                }

                if (vatNo.trim() != "") {
                    binding.taxValue.text = vatNo
                    binding.taxValue.setTextColor(ccInvoiceRequestCode)
                } else {
                    binding.taxValue.setTextColor(ccNotesRequestCode)
                }

                // The group is disabled so the selection only displays the stored value. If
                // companyPhone is not numeric, the exception is swallowed and the previous
                // selection stays.
                binding.segmentedGroupDetail.isEnabled = false
                try {
                    binding.segmentedGroupDetail.check(companyPhone.toInt(), false)
                } catch (e: Exception) {
                }
                // Map due date number to UI list
                binding.dueDateValue.text = getDueDate()[dueDateIndex]

                // Map year number to month string list
                binding.yearStartValue.text = getStartingMonth()[selectedTab]

                if (template.startsWith("custom", ignoreCase = true)) {
                    copies = 0
                    // Any template name starting with "custom", ignoring case, gives copies 0. Its
                    // label comes from the "FilterDateRange" setting, with "Custom" as fallback.
                    binding.pdfTemplateValue.setText(getSettings().getString("FilterDateRange", "Custom"))
                } else if (!template.startsWith("default", ignoreCase = true) &&
                    !template.equals("default template", ignoreCase = true) &&
                    !template.equals("DefaultTemplate", ignoreCase = true) &&
                    template.trim() != ""
                ) {
                    // Numbered templates are read from names like "Template3.png". Removing
                    // "Template" and ".png" leaves "3", so the label reads "Template 3" and copies
                    // becomes 4. A name that does not reduce to an integer throws
                    // NumberFormatException out of this method.
                    val templateNumber = template.replace("Template", "")
                        .replace(".png", "").trim { it <= ' ' }.toInt()
                    binding.pdfTemplateValue.setText(
                        getSettings().getString("TemplateTitleKey", "Template") + " " + templateNumber
                    )
                    copies = templateNumber + 1
                } else {
                    // Names starting with "default", and blank names, land here and give copies 1.
                    copies = 1
                    binding.pdfTemplateValue.setText(getSettings().getString("DefaultTemplateKey", "Default Template"))
                }

                // Only one notes text is shown: the first non-blank one in a fixed order. The
                // order is invoice, bill, sales, proforma, estimate, delivery challan (via
                // companyEmail), purchase order, credit, then debit. Reordering these branches
                // changes which note the summary shows.
                val tempTemp: String = if (invoiceLink.trim() != "") {
                    invoiceLink
                } else if (billLink.trim() != "") {
                    billLink
                } else if (salesLink.trim() != "") {
                    salesLink
                }else if (proformaLink.trim() != "") {
                    proformaLink
                }else if (estimateLink.trim() != "") {
                    estimateLink
                }else if (companyEmail.trim() != "") {
                    companyEmail
                }else if (poNote.trim() != "") {
                    poNote
                }else if (creditNote.trim() != "") {
                    creditNote
                }else if (debitNoteLink.trim() != "") {
                    debitNoteLink
                } else {
                    ""
                }

                if (tempTemp.trim() != "") {
                    binding.notesValue.visibility = View.VISIBLE
                    binding.notesValue.text = tempTemp
                } else {
                    binding.notesValue.visibility = View.GONE
                }

                // Terms follow the same first-non-blank rule. altInvoiceLink holds the invoice
                // terms and altDeliveryChallanLink the delivery challan terms.
                val tempTerms: String =
                    if (altInvoiceLink.trim() != "") {
                        altInvoiceLink
                    } else if (billTerms.trim() != "") {
                        billTerms
                    } else if (salesTerms.trim() != "") {
                        salesTerms
                    }else if (proformaTerms.trim() != "") {
                        proformaTerms
                    } else if (estimateTerms.trim() != "") {
                        estimateTerms
                    }
                    else if (altDeliveryChallanLink.trim() != "") {
                        altDeliveryChallanLink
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
                taxList = ArrayList()
                // taxList is assigned only on this path. It stays uninitialised when no company is
                // found or the flag is off.
                taxList = taxLoader.loadTaxItems(requireActivity(), "ALL", "", "")

                // taxJson is expected as an object with a "Tax" array of tax ids. Each id is
                // looked up in taxList and the matching names are joined with ", ". Ids without a
                // match are skipped. Unlike the taxNames branch, parse errors here are not caught.
                if (taxJson != "") {
                    val tempTax = JSONObject(taxJson)
                    if (tempTax.has("Tax")) {
                        val tempArrayTax = tempTax.getJSONArray("Tax")
                        if (tempArrayTax != null && tempArrayTax.length() > 0) {
                            for (i in 0 until tempArrayTax.length()) {
                                val taxId: String = tempArrayTax.getString(i)
                                var tempObj: TaxItem? = null
                                for (obj in taxList) {
                                    if (obj.getId() == taxId) {
                                        tempObj = obj
                                        break
                                    }
                                }
                                if (tempObj != null) {
                                    if (tempTaxName == "") {
                                        tempTaxName = tempObj.getName() ?: ""
                                    } else {
                                        tempTaxName = "$tempTaxName, ${tempObj.getName()}"
                                    }
                                }
                            }
                            if (tempTaxName.trim() != "") {
                                // tempTaxJson holds the resolved names so the rate step can skip
                                // taxes already listed.
                                tempTaxJson = getAllFunction().splitStringToArrayList(tempTaxName)
                            }
                        } else {
                            tempTaxName = ""
                        }
                    } else {
                        tempTaxName = ""
                    }
                } else {
                    // Without taxJson, taxNames is read as an object with keys "Tax1" to "TaxN",
                    // where N is the object's length. Entries in taxList with a matching name get
                    // their default flag set. Nothing is collected when taxList is empty. A key
                    // missing from that sequence throws JSONException, which clears the collected
                    // names. For example, {"Tax1":"VAT","Tax2":"GST"} gives "VAT, GST".
                    if (!taxNames.equals("", ignoreCase = true)) {
                        tempTaxName = ""
                        try {
                            val tempObj = JSONObject(taxNames)
                            if (tempObj.length() > 0) {
                                for (i in 0 until tempObj.length()) {
                                    if (taxList.size > 0) {
                                        for (j in taxList.indices) {
                                            if (taxList[j].getName() == tempObj.getString("Tax${i + 1}")) {
                                                taxList[j].setDefaultFlag(true)
                                            }
                                        }
                                        // getString returns the text "null" for a JSON null, and
                                        // such entries are not shown.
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
                // taxRateJson has the same shape, a "Tax" array of ids. An id is taken only if its
                // name is not already in tempTaxJson, so a tax present in both lists is shown
                // once.
                if (taxRateJson != "") {
                    val tempTax = JSONObject(taxRateJson)
                    if (tempTax.has("Tax")) {
                        val tempArrayTax = tempTax.getJSONArray("Tax")
                        if (tempArrayTax != null && tempArrayTax.length() > 0) {
                            for (s in 0 until tempArrayTax.length()) {
                                val taxId: String = tempArrayTax.getString(s)
                                var tempObj: TaxItem? = null
                                for (obj in taxList) {
                                    if (obj.getId() == taxId && !tempTaxJson.contains(obj.getName())) {
                                        tempObj = obj
                                        break
                                    }
                                }
                                if (tempObj != null) {
                                    if (tempTaxRate == "") {
                                        tempTaxRate = tempObj.getName() ?: ""
                                    } else {
                                        tempTaxRate = "$tempTaxRate, ${tempObj.getName()}"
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
                    // Reads taxRates the same way as taxNames, setting default flags too. It skips
                    // names already in tempTaxJson as well as the text "null".
                    if (!taxRates.equals("", ignoreCase = true)) {
                        try {
                            val tempObj = JSONObject(taxRates)
                            if (tempObj.length() > 0) {
                                tempTaxRate = ""
                                for (m in 0 until tempObj.length()) {
                                    if (taxList.size > 0) {
                                        for (w in taxList.indices) {
                                            if (taxList[w].getName() == tempObj.getString("Tax${m + 1}")) {
                                                taxList[w].setDefaultFlag(true)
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

                // Rate names are appended after the tax names. For example, names "VAT" and rates
                // "VAT, GST" give "VAT, GST", because the second VAT was dropped above. An empty
                // result hides the tax line.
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

                // The adapter is keyed on companyPk and laid out as one horizontal row. A tap on
                // any item calls refreshFromOutside with this fragment, whatever its position.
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
                            override fun onItemClick(view: View?, position: Int) {
                                refreshFromOutside(this@CompanySettingsFragment2)
                            }

                            override fun onItemLongClick(view: View?, position: Int) {
                            }
                        })
                )

                // Stored methods are loaded first so the placeholder step can tell which payment
                // types already exist. The database is opened and closed around this single read.
                selectedPaymentMethods = ArrayList<PaymentMethodModel>()
                val cmdDataAccess = DatabaseHelper2(requireActivity())
                cmdDataAccess.open()
                selectedPaymentMethods.addAll(cmdDataAccess.paymentMethodTable.getPaymentMethods(companyPk, 2))
                cmdDataAccess.close()

                // Add placeholder entries for enabled payment methods that are not stored yet
                if (currencyLocal.trim() != "") {
                    // A non-blank currencyLocal must be a JSON object; a parse error is not caught
                    // here.
                    val currencyObj = JSONObject(currencyLocal)
                    if (currencyObj.has("payment_str")) {
                        if (currencyObj.getString("payment_str").isNotBlank()) {
                            currencyPaymentStr = currencyObj.getString("payment_str")
                            // payment_str is a comma-separated list of db_key values, split
                            // without trimming. So "cash, card" yields " card", which does not
                            // match "card". A limit of 0 in Regex.split places no cap on the
                            // number of parts.
                            val paymentStrings: Array<String> = Regex(",").split(currencyPaymentStr, 0).toTypedArray()
                            val jsonString = AppUtils.getPaymentMethodsJson()
                            val jsonArray = JSONArray(jsonString)

                            if (currencyPaymentStr.length != 0) {
                                for (i in 0 until jsonArray.length()) {
                                    val jsonObject = jsonArray.getJSONObject(i)
                                    // Catalogue entries with an empty db_key are never matched.
                                    if (jsonObject.getString("db_key").length != 0) {
                                       if (paymentStrings.contains(jsonObject.getString("db_key"))) {

                                           // A placeholder is added only for a listed key whose
                                           // payment_type has no stored method, so a stored entry
                                           // always takes the place of the default one. For
                                           // example, with payment_str "cash,card" and a stored
                                           // card method, only a cash placeholder is added.
                                           val filteredList = selectedPaymentMethods.filter { it.payment_type == jsonObject.getInt("payment_type") }

                                           if (filteredList.isEmpty()) {

                                           // The display name is read from the catalogue entry
                                           // under the selected language key. "en" is used only
                                           // when that setting is empty, and an entry without the
                                           // key throws JSONException.
                                           val name = if (getSettings().getString("selected_language", "en").toString().isEmpty()) {
                                               jsonObject.getString("en")
                                           } else {
                                               val languageKey = getSettings().getString("selected_language", "en").toString()
                                               jsonObject.getString(languageKey)
                                           }
                                           val robotoValue = getSettings().getString(AppConstants.DEFAULT_ORDER, "1").toString()
                                           // Both user id arguments come from "current_user_id"
                                           // parsed as Int, so that setting must hold a number
                                           // whenever a placeholder is created.
                                           val modelPayment = PaymentMethodModel(
                                               "",
                                               name,
                                               "",
                                               robotoValue,
                                               jsonObject.getString("image_name"),
                                               "",
                                               "",
                                               "",
                                               getSettings().getString("current_user_id", "").toString().toInt(),
                                               getSettings().getString("current_user_id", "").toString().toInt(),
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
                                           selectedPaymentMethods.add(modelPayment)
                                       }
                                       }
                                    }
                                }
                            }
                        }
                    }
                }

                // Only methods with a non-empty image_name are shown. When none remain, the row is
                // hidden.
                val getPaymentList = ArrayList(selectedPaymentMethods.filter { it.image_name != "" })
                if (getPaymentList.isEmpty()) {
                    binding.recyclerViewAcceptPayment.visibility = View.GONE
                } else {
                    binding.recyclerViewAcceptPayment.visibility = View.VISIBLE
                    paymentMethodAdapter.updateItems(getPaymentList)
                }

                // The logo or initial is applied here and also on the no-company path. Template
                // images are loaded only here.
                applyLogoOrInitial()
                loadTemplateImages()
            }
        } else {
            // With no company row, no field is touched and only the logo or initial is applied.
            applyLogoOrInitial()
        }

    }


}
