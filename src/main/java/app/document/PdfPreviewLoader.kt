/*
 * Builds a JSON description of a document preview off the main thread, then renders it in an
 * off-screen WebView and returns the resulting image through Callback2. The constructor starts
 * PdfLoadTask at once. Its doInBackground runs buildPdfJson, which reads a bundled template and
 * layers onto it the stored settings, user overrides, template style, signatures, company details
 * and startup entries. It then serializes the result into htmlContent and applies text
 * replacements to that text. onPostExecute makes sure pdfkit.html exists and calls loadPdfPreview
 * on the main thread, and the loaded page is asked to run generatePNG on htmlContent. The page
 * hands base64 data to JsBridge.onButtonClick, which writes it to a file, decodes it as a bitmap
 * and delivers it, while failures deliver null.
 */
package app.document

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.evdedor.Models.KeyValueData
import com.evdedor.Models.Settings
import com.evdedor.Models.TemplateStyle
import com.evdedor.timetracker.R
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.config.AppConstants2
import constants.AppConstants
import database.DatabaseHelper2
import app.model.ApiTemplate
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads a PDF template in a WebView and converts it to a Bitmap.
 */
class PdfPreviewLoader(
    val activity: Activity,
    private val companyPk: String,
    private val templateStyleList: ArrayList<TemplateStyle>,
    private val companyStartUpList: ArrayList<KeyValueData>,
    private val pdfHelper: ApiTemplate?,
    private val userPdfSettingList: ArrayList<Settings>,
    private val reportType: Int,
    private val backgroundBitmap: Bitmap,
    private val callBack: Callback2
) {

    /**
     * Shared helper for file, dialog and settings utilities. It is declared before init, so it is
     * already set when the background task starts from the constructor.
     */
    val helper = AppUtils(activity)
    /**
     * The same preferences file is read throughout for localized labels, titles and dialog text,
     * always with an English default.
     */
    var prefs: SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        private set
    /**
     * Set only inside buildPdfJson by parsing the template text. Other code must not read it
     * before the background task has run.
     */
    private lateinit var pdfJson: JSONObject
    /**
     * Company rows for companyPk. Many steps read index 0 directly, so an empty list throws, and
     * the outer catch in buildPdfJson reports null.
     */
    lateinit var parcelableCompanyDetailArrayList: ArrayList<CompanyInfo>
    private var assetManager: AssetManager? = null
    /**
     * Holds the raw template text first and later the final serialized JSON with all replacements
     * applied. onPageFinished reads it as the argument passed to generatePNG.
     */
    var htmlContent: String = ""
        private set

    /**
     * Filled from the first comma-separated part of the app's number format. The language and
     * country parts feed the locale tag replacement in buildPdfJson.
     */
    private var decimalPlaces = ""
    private var language = ""
    private var country = ""
    /**
     * Index of the date pattern used for the template's sample date. It starts at 1, which
     * formatDate maps to dd MMM yyyy, and can be replaced by the stored Date_format or by a user
     * override.
     */
    private var dateFormat = 1

    init {
        // The format string is expected to hold at least three comma-separated parts: decimal
        // places, then country, then language. Fewer parts make the index lookups below throw
        // during construction.
        val format = AppUtils.toDecimalPlacesRoundID()
        val parts = format.split(",")
        decimalPlaces = parts[0]
        language = parts[2]
        country = parts[1]
        prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

        // Creating the loader is what starts the work. The JSON is built on a pool thread, and the
        // WebView step follows on the main thread in onPostExecute.
        PdfLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Assembles the whole preview description into htmlContent. Any exception closes the database
     * helper, reports null to the callback and prints the trace. JSON lookups such as
     * PDFSettingsforInvoice, comman_layout, invoice_report, Signature and bank_details therefore
     * require those objects in the chosen template.
     */
    private fun buildPdfJson() {
        val dbHelper = DatabaseHelper2(activity)
        try {
            assetManager = activity.assets

            // Load static JSON template
            val jsonInputStream: InputStream = when (reportType) {
                // Report type 8 uses the statement template, 7 and 19 the payment template, and
                // every other type the generic one.
                8 -> assetManager!!.open("PDF/StaticStatement.txt")
                7, 19 -> assetManager!!.open("PDF/StaticPayment.txt")
                else -> assetManager!!.open("PDF/StaticJson.txt")
            }

            // The asset is read fully and the stream closed by use; at this point htmlContent
            // holds raw JSON text that is parsed a few lines below.
            htmlContent = jsonInputStream.bufferedReader().use { it.readText() }
            parcelableCompanyDetailArrayList = ArrayList()
            // The empty list created just above is replaced straight away by the loaded company
            // detail for this company key.
            parcelableCompanyDetailArrayList = CompanyDetailLoader().loadCompanyDetail(activity, companyPk, "ONE")

            // Opened here and closed once the JSON is serialized, or in the catch below on failure.
            dbHelper.open()
            // Parsing the template text gives the tree that every put below edits. The text is
            // only rebuilt from this tree at the serialization step near the end.
            pdfJson = JSONObject(htmlContent)
            val invoiceReport = pdfJson.getJSONObject("PDFSettingsforInvoice")

            // Report type mapping
            when (reportType) {
                // Several caller report types share one template code. For example, 1 and 17 both
                // give "1", 7 and 19 both give "6", and types with no branch keep whatever
                // report_type the template already holds.
                1 -> invoiceReport.put("report_type", "1")
                17 -> invoiceReport.put("report_type", "1")
                2 -> invoiceReport.put("report_type", "2")
                13 -> invoiceReport.put("report_type", "2")
                12 -> invoiceReport.put("report_type", "5")
                3 -> invoiceReport.put("report_type", "3")
                16 -> invoiceReport.put("report_type", "30")
                4 -> invoiceReport.put("report_type", "4")
                18 -> invoiceReport.put("report_type", "4")
                7 -> invoiceReport.put("report_type", "6")
                19 -> invoiceReport.put("report_type", "6")
                9 -> invoiceReport.put("report_type", "7")
                8 -> invoiceReport.put("report_type", "8")
                14 -> invoiceReport.put("report_type", "23")
            }

            // Background setting
            if (dbHelper.hasSetting(reportType, 1, "template_background"))
                // Values read from the database are integers. Some keys store them through
                // toString as JSON strings and others as JSON numbers, so the page receives mixed
                // types and each key should keep its current form.
                invoiceReport.put("template_background", dbHelper.getSettingValue(reportType, 1, "template_background").toString())
            else
                invoiceReport.put("template_background", "0")

            // This flag is read from the second settings group, unlike most keys here, which read
            // group 1. It falls back to the string "0" when unset.
            if (dbHelper.hasSetting(reportType, 2, "allow_minus_value"))
                invoiceReport.put("allow_minus_value", dbHelper.getSettingValue(reportType, 2, "allow_minus_value").toString())
            else
                invoiceReport.put("allow_minus_value", "0")

            // The statement type skips this whole block, so its dateFormat stays at the initial 1
            // unless a user override for Date_format sets it later.
            if (reportType != 8) {
                // The stored date pattern index is kept in dateFormat as well as in the JSON,
                // because it later formats the sample date in the text.
                dateFormat = dbHelper.getSettingValue(reportType, 1, "Date_format")
                invoiceReport.put("Date_format", dateFormat.toString())
                invoiceReport.put("Sum_inline_Discount", dbHelper.getSettingValue(reportType, 1, "Sum_inline_Discount"))
                invoiceReport.put("Total", dbHelper.getSettingValue(reportType, 1, "Total").toString())
                invoiceReport.put("Tax_Per_Value", dbHelper.getSettingValue(reportType, 1, "Tax_Per_Value"))
                invoiceReport.put("shipping_method", dbHelper.getSettingValue(reportType, 1, "shipping_method"))
                invoiceReport.put("Payment_Details_Invoice", dbHelper.getSettingValue(reportType, 1, "Payment_Details_Invoice"))

                if (dbHelper.hasSetting(reportType, 1, "V_Lines"))
                    invoiceReport.put("V_Lines", dbHelper.getSettingValue(reportType, 1, "V_Lines"))
                else
                    invoiceReport.put("V_Lines", 0)

                // An explicit status setting wins. Without one, "1" is written only when the
                // company row's state equals "Draft", and otherwise the template's own value
                // stays.
                if (dbHelper.hasSetting(reportType, 1, "Status_on_off"))
                    invoiceReport.put("Status_on_off", dbHelper.getSettingValue(reportType, 1, "Status_on_off").toString())
                else
                    if (parcelableCompanyDetailArrayList[0].state.equals("Draft"))
                        invoiceReport.put("Status_on_off", "1")
            }

            invoiceReport.put("show_sac", dbHelper.getSettingValue(reportType, 1, "show_sac"))
            invoiceReport.put("show_hsn", dbHelper.getSettingValue(reportType, 1, "show_hsn"))
            invoiceReport.put("T_Notes", dbHelper.getSettingValue(reportType, 1, "T_Notes"))

            // Bank details default to shown (1) when no setting exists, whereas most alignment
            // keys below default to 0.
            if (dbHelper.hasSetting(reportType, 1, "banks_details_pdf"))
                invoiceReport.put("banks_details_pdf", dbHelper.getSettingValue(reportType, 1, "banks_details_pdf"))
            else invoiceReport.put("banks_details_pdf", 1)

            if (dbHelper.hasSetting(reportType, 1, "TitleAlignment"))
                invoiceReport.put("TitleAlignment", dbHelper.getSettingValue(reportType, 1, "TitleAlignment"))
            else invoiceReport.put("TitleAlignment", 0)

            if (dbHelper.hasSetting(reportType, 1, "Paypalbtn_alignment"))
                invoiceReport.put("Paypalbtn_alignment", dbHelper.getSettingValue(reportType, 1, "Paypalbtn_alignment"))
            else invoiceReport.put("Paypalbtn_alignment", 0)

            invoiceReport.put("Termsandcondition", dbHelper.getSettingValue(reportType, 1, "Termsandcondition"))

            // The stored key name differs from the JSON key written. With no setting, page-number
            // alignment defaults to 2.
            if (dbHelper.hasSetting(reportType, 1, "Page_No_Alignment"))
                invoiceReport.put("PDF_Page_Number_alignment", dbHelper.getSettingValue(reportType, 1, "Page_No_Alignment"))
            else invoiceReport.put("PDF_Page_Number_alignment", 2)

            invoiceReport.put("Cust_Mobile", dbHelper.getSettingValue(reportType, 1, "Cust_Mobile"))

            if (dbHelper.hasSetting(reportType, 1, "Mobile_cont_Alignment"))
                invoiceReport.put("Mobile_cont_Alignment", dbHelper.getSettingValue(reportType, 1, "Mobile_cont_Alignment"))
            else invoiceReport.put("Mobile_cont_Alignment", 0)

            invoiceReport.put("H_Lines", dbHelper.getSettingValue(reportType, 1, "H_Lines"))
            invoiceReport.put("Discount", dbHelper.getSettingValue(reportType, 1, "Discount"))

            // Header text based on type
            val headerKey = when (reportType) {
                1, 0 -> "str_Invoice_Header"
                17 -> "str_Bill_Header"
                14 -> "str_salesreceipt_Header"
                13 -> "str_Proforma_Header"
                2 -> "str_Estimate_Header"
                16 -> "str_DC_Header"
                18 -> "str_DebitNote"
                4 -> "str_CreditNote_Header"
                19 -> "str_PaymentMade_Header"
                3 -> "str_PurchaseOrder_Header"
                else -> ""
            }
            invoiceReport.put("str_Header", dbHelper.getSettingValue(reportType, 1, headerKey))

            invoiceReport.put("T_Termsandcondition", dbHelper.getSettingValue(reportType, 1, "T_Termsandcondition"))

            if (dbHelper.hasSetting(reportType, 1, "Terms_Notes_Full_Width"))
                invoiceReport.put("Terms_Notes_Full_Width", dbHelper.getSettingValue(reportType, 1, "Terms_Notes_Full_Width"))
            else invoiceReport.put("Terms_Notes_Full_Width", 0)

            invoiceReport.put("C_Country", dbHelper.getSettingValue(reportType, 1, "C_Country"))
            invoiceReport.put("C_Name_PDF", dbHelper.getSettingValue(reportType, 1, "C_Name_PDF"))
            invoiceReport.put("inline_notes", dbHelper.getSettingValue(reportType, 1, "inline_notes"))
            invoiceReport.put("Vat_no_Cust", dbHelper.getSettingValue(reportType, 1, "Vat_no_Cust"))
            invoiceReport.put("Signature_1", dbHelper.getSettingValue(reportType, 1, "Signature_1"))
            invoiceReport.put("AmountDue", dbHelper.getSettingValue(reportType, 1, "AmountDue"))
            invoiceReport.put("Subtotal", dbHelper.getSettingValue(reportType, 1, "Subtotal"))
            invoiceReport.put("C_Address", dbHelper.getSettingValue(reportType, 1, "C_Address"))
            invoiceReport.put("show_Date", dbHelper.getSettingValue(reportType, 1, "show_Date"))
            invoiceReport.put("invoice_hyperlink", dbHelper.getSettingValue(reportType, 1, "invoice_hyperlink"))
            invoiceReport.put("Po_no", dbHelper.getSettingValue(reportType, 1, "Po_no"))
            // The font color flag is always set to 1, whatever is stored.
            invoiceReport.put("F_Color", 1)
            invoiceReport.put("sub_title_alignment", dbHelper.getSettingValue(reportType, 1, "sub_title_alignment"))
            invoiceReport.put("Notes", dbHelper.getSettingValue(reportType, 1, "Notes"))
            invoiceReport.put("Signature_2", dbHelper.getSettingValue(reportType, 1, "Signature_2"))

            if (dbHelper.hasSetting(reportType, 1, "PDF_Page_Number"))
                invoiceReport.put("PDF_Page_Number", dbHelper.getSettingValue(reportType, 1, "PDF_Page_Number"))
            else invoiceReport.put("PDF_Page_Number", 0)

            if (dbHelper.hasSetting(reportType, 1, "B_AddAlignment"))
                invoiceReport.put("B_AddAlignment", dbHelper.getSettingValue(reportType, 1, "B_AddAlignment"))
            else invoiceReport.put("B_AddAlignment", 0)

            invoiceReport.put("Cust_Home", dbHelper.getSettingValue(reportType, 1, "Cust_Home"))
            invoiceReport.put("Cust_Business", dbHelper.getSettingValue(reportType, 1, "Cust_Business"))
            invoiceReport.put("C_Mobile", dbHelper.getSettingValue(reportType, 1, "C_Mobile"))
            invoiceReport.put("C_Fax", dbHelper.getSettingValue(reportType, 1, "C_Fax"))

            if (dbHelper.hasSetting(reportType, 1, "Email_Cont_Alignment"))
                invoiceReport.put("Email_Cont_Alignment", dbHelper.getSettingValue(reportType, 1, "Email_Cont_Alignment"))
            else invoiceReport.put("Email_Cont_Alignment", 0)

            if (dbHelper.hasSetting(reportType, 1, "ContactFirstLastName"))
                invoiceReport.put("ContactFirstLastName", dbHelper.getSettingValue(reportType, 1, "ContactFirstLastName"))
            else invoiceReport.put("ContactFirstLastName", 0)

            // The stored key total_in_words is written under num_to_word_show. The user override
            // branch below targets the same JSON key.
            if (dbHelper.hasSetting(reportType, 1, "total_in_words"))
                invoiceReport.put("num_to_word_show", dbHelper.getSettingValue(reportType, 1, "total_in_words"))
            else invoiceReport.put("num_to_word_show", 0)

            invoiceReport.put("Cust_Fax", dbHelper.getSettingValue(reportType, 1, "Cust_Fax"))
            invoiceReport.put("S_AddAlignment", dbHelper.getSettingValue(reportType, 1, "S_AddAlignment"))
            invoiceReport.put("Accepted_Pay_Method_Show", dbHelper.getSettingValue(reportType, 1, "Accepted_Pay_Method_Show"))

            if (dbHelper.hasSetting(reportType, 1, "Payment_alignment"))
                invoiceReport.put("Accepted_Pay_Method_Position", dbHelper.getSettingValue(reportType, 1, "Payment_alignment"))
            else invoiceReport.put("Accepted_Pay_Method_Position", 1)

            // Without this setting, Include_Outstanding is left as the template provides it; there
            // is no default write.
            if (dbHelper.hasSetting(reportType, 1, "Include_Outstanding"))
                invoiceReport.put("Include_Outstanding", dbHelper.getSettingValue(reportType, 1, "Include_Outstanding"))

            invoiceReport.put("Vat_no", dbHelper.getSettingValue(reportType, 1, "Vat_no"))
            invoiceReport.put("Contacts_Email", dbHelper.getSettingValue(reportType, 1, "Contacts_Email"))
            invoiceReport.put("ShippingCost", dbHelper.getSettingValue(reportType, 1, "ShippingCost"))
            invoiceReport.put("C_Email", dbHelper.getSettingValue(reportType, 1, "C_Email"))
            invoiceReport.put("AmountPaid", dbHelper.getSettingValue(reportType, 1, "AmountPaid"))
            invoiceReport.put("C_Phone", dbHelper.getSettingValue(reportType, 1, "C_Phone"))
            invoiceReport.put("Due_Date", dbHelper.getSettingValue(reportType, 1, "Due_Date"))
            invoiceReport.put("Company_URL", dbHelper.getSettingValue(reportType, 1, "Company_URL"))
            invoiceReport.put("Total_Amount", dbHelper.getSettingValue(reportType, 1, "Total_Amount"))

            // The number label setting is chosen per type and always written under Invoice_Number.
            // Types 18 and 4 both read CreditNote_Number.
            val numKey = when (reportType) {
                1 -> "Invoice_Number"
                17 -> "Invoice_Number"
                14 -> "salesreceipt_number"
                13 -> "Proforma_Number"
                2 -> "Estimate_Number"
                16 -> "delivery_challan_no"
                18 -> "CreditNote_Number"
                4 -> "CreditNote_Number"
                3 -> "PO_Number"
                else -> ""
            }
            invoiceReport.put("Invoice_Number", dbHelper.getSettingValue(reportType, 1, numKey))

            // The stored keys contain a dot, but the JSON keys use an underscore.
            invoiceReport.put("Reg_No_Cust", dbHelper.getSettingValue(reportType, 1, "Reg.No_Cust"))
            invoiceReport.put("Reg_No", dbHelper.getSettingValue(reportType, 1, "Reg.No"))

            if (dbHelper.hasSetting(reportType, 1, "Reg.No_Alignment"))
                invoiceReport.put("Reg_No_Alignment", dbHelper.getSettingValue(reportType, 1, "Reg.No_Alignment"))
            else invoiceReport.put("Reg_No_Alignment", 0)

            invoiceReport.put("Reg_No_Alignment_Cust", dbHelper.getSettingValue(reportType, 1, "Reg.No_Alignment_Cust"))
            invoiceReport.put("credit_note_apply", dbHelper.getSettingValue(reportType, 1, "credit_note_apply"))
            invoiceReport.put("taxable_amount", dbHelper.getSettingValue(reportType, 1, "taxable_amount"))
            invoiceReport.put("tax_summary_data", dbHelper.getSettingValue(reportType, 1, "Tax_Detail"))
            invoiceReport.put("append_projectin_invoice", dbHelper.getSettingValue(reportType, 2, "append_project_in_invoice"))
            invoiceReport.put("hide_payment_number", dbHelper.getSettingValue(reportType, 1, "hide_payment_number"))

            if (dbHelper.hasSetting(reportType, 1, "Payment_Note"))
                invoiceReport.put("Payment_Note", dbHelper.getSettingValue(reportType, 1, "Payment_Note"))
            else invoiceReport.put("Payment_Note", 0)

            // A single stored column setting drives both the task and the product tables. For
            // example, show_Line_Total sets task_amount and product_amount together, and the user
            // overrides below keep each pair in step.
            invoiceReport.put("task_amount", dbHelper.getSettingValue(reportType, 1, "show_Line_Total"))
            invoiceReport.put("product_amount", dbHelper.getSettingValue(reportType, 1, "show_Line_Total"))
            invoiceReport.put("task_discount", dbHelper.getSettingValue(reportType, 1, "show_Discount"))
            invoiceReport.put("product_discount", dbHelper.getSettingValue(reportType, 1, "show_Discount"))
            invoiceReport.put("task_rate", dbHelper.getSettingValue(reportType, 1, "show_Price"))
            invoiceReport.put("product_unitprice", dbHelper.getSettingValue(reportType, 1, "show_Price"))
            invoiceReport.put("serial_no", dbHelper.getSettingValue(reportType, 1, "serial_no"))
            invoiceReport.put("product_table_image_show", dbHelper.getSettingValue(reportType, 1, "line_image"))
            invoiceReport.put("task_quantity", dbHelper.getSettingValue(reportType, 1, "show_Qty"))
            invoiceReport.put("product_quantity", dbHelper.getSettingValue(reportType, 1, "show_Qty"))
            invoiceReport.put("logo", dbHelper.getSettingValue(reportType, 1, "logo"))

            if (dbHelper.hasSetting(reportType, 1, "show_Total_HousrQty"))
                invoiceReport.put("total_hours_quantity", dbHelper.getSettingValue(reportType, 1, "show_Total_HousrQty"))
            else invoiceReport.put("total_hours_quantity", 0)

            invoiceReport.put("tax_summary", dbHelper.getSettingValue(reportType, 1, "Tax_Column"))
            // Only the first template style entry is used here and for the fonts, colors, margins
            // and paper size below, so the style list must not be empty.
            invoiceReport.put("full_pdf", templateStyleList[0].fullPDFPage)
            invoiceReport.put("outer_border", templateStyleList[0].outer_border)

            // Full-width description falls back to the second settings group when group 1 has no
            // entry.
            if (dbHelper.hasSetting(reportType, 1, "Description_FullWidth"))
                invoiceReport.put("line_description_full_width", dbHelper.getSettingValue(reportType, 1, "Description_FullWidth"))
            else invoiceReport.put("line_description_full_width", dbHelper.getSettingValue(reportType, 2, "Description_FullWidth"))

            // Signature labels are written as strings. Matching user overrides below replace them,
            // also as strings.
            invoiceReport.put("Signature_2_title", dbHelper.getSettingValue(reportType, 1, "Signature_2_title").toString())
            invoiceReport.put("Signature_2_name", dbHelper.getSettingValue(reportType, 1, "Signature_2_name").toString())
            invoiceReport.put("Signature_2_date", dbHelper.getSettingValue(reportType, 1, "Signature_2_date").toString())
            invoiceReport.put("Signature_1_title", dbHelper.getSettingValue(reportType, 1, "Signature_1_title").toString())
            invoiceReport.put("Signature_1_name", dbHelper.getSettingValue(reportType, 1, "Signature_1_name").toString())

            // Apply user PDF settings
            for (s in userPdfSettingList) {
                if (reportType == s.settings_for) {
                    val settingKeys = s.setting_key.split(",")
                    when {
                        // A header override is written under the entry's own pdfKey, not under
                        // str_Header, so the pdfKey decides which JSON key changes.
                        settingKeys.contains("str_Invoice_Header") || settingKeys.contains("str_Bill_Header") ||
                        settingKeys.contains("str_salesreceipt_Header") || settingKeys.contains("str_Proforma_Header") ||
                        settingKeys.contains("str_Estimate_Header") || settingKeys.contains("str_DC_Header") ||
                        settingKeys.contains("str_DebitNote") || settingKeys.contains("str_CreditNote_Header") ||
                        settingKeys.contains("str_PaymentMade_Header") || settingKeys.contains("str_PurchaseOrder_Header") -> invoiceReport.put(s.pdfKey, s.user_value)

                        settingKeys.contains("Invoice_Number") || settingKeys.contains("salesreceipt_number") ||
                        settingKeys.contains("Proforma_Number") || settingKeys.contains("Estimate_Number") ||
                        settingKeys.contains("delivery_challan_no") || settingKeys.contains("CreditNote_Number") ||
                        settingKeys.contains("PO_Number") -> invoiceReport.put(s.pdfKey, s.user_value)

                        // Column visibility overrides write both the product key and the task key,
                        // keeping the two tables consistent.
                        settingKeys.contains("show_Qty") -> {
                            invoiceReport.put("product_quantity", s.user_value)
                            invoiceReport.put("task_quantity", s.user_value)
                        }
                        settingKeys.contains("show_Discount") -> {
                            invoiceReport.put("task_discount", s.user_value)
                            invoiceReport.put("product_discount", s.user_value)
                        }
                        settingKeys.contains("show_Price") -> {
                            invoiceReport.put("task_rate", s.user_value)
                            invoiceReport.put("product_unitprice", s.user_value)
                        }
                        settingKeys.contains("show_Line_Total") -> {
                            invoiceReport.put("product_amount", s.user_value)
                            invoiceReport.put("task_amount", s.user_value)
                        }
                        settingKeys.contains("total_in_words") -> invoiceReport.put("num_to_word_show", s.user_value)
                        // This edits htmlContent while it still holds the raw template text.
                        // htmlContent is later reassigned from pdfJson.toString(), and the
                        // payment-number handling after the replacements decides the final text.
                        settingKeys.contains("hide_payment_number") -> {
                            htmlContent = if (s.user_value == 0)
                                htmlContent.replace("Payment #1 Wire Transfer for Invoice #96214", "Payment Wire Transfer for Invoice #96214")
                                    .replace("Payment #2 Credit Notes for Invoice #89325", "Payment Credit Notes for Invoice #89325")
                            else
                                htmlContent.replace("Payment #1 Wire Transfer for Invoice #96214", "Payment #1 Wire Transfer for Invoice #96214")
                                    .replace("Payment #2 Credit Notes for Invoice #89325", "Payment #2 Credit Notes for Invoice #89325")
                        }
                        settingKeys.contains("Description_FullWidth") -> invoiceReport.put("line_description_full_width", s.user_value)
                        settingKeys.contains("Signature_2_title") -> invoiceReport.put("Signature_2_title", s.user_value.toString())
                        settingKeys.contains("Signature_2_name") -> invoiceReport.put("Signature_2_name", s.user_value.toString())
                        settingKeys.contains("Signature_2_date") -> invoiceReport.put("Signature_2_date", s.user_value.toString())
                        settingKeys.contains("Signature_1_title") -> invoiceReport.put("Signature_1_title", s.user_value.toString())
                        settingKeys.contains("Signature_1_name") -> invoiceReport.put("Signature_1_name", s.user_value.toString())
                        else -> {
                            if (settingKeys.contains("Date_format")) dateFormat = s.user_value
                            invoiceReport.put(s.pdfKey, s.user_value)
                        }
                    }
                }
            }

            // Font settings
            val fontName = templateStyleList[0].fontName
            val fontSize = templateStyleList[0].fontSize
            val fontColor = templateStyleList[0].fontColor
            val fillColor = templateStyleList[0].fillColor
            val lineColor = templateStyleList[0].lineColor
            val fillTextColor = templateStyleList[0].fillTextColor
            val paperSize = templateStyleList[0].paperSize
            val scalling = templateStyleList[0].scallingType
            val horizontalAlignment = templateStyleList[0].horizontalAlignment
            val verticalAlignment = templateStyleList[0].verticalAlignment

            // Each stored RGBA color is converted into the form the layout JSON expects before it
            // goes into comman_layout.
            val fillcolor = AppUtils.rgbaToPdfFormat(fillColor)
            val linecolor = AppUtils.rgbaToPdfFormat(lineColor)
            val fontcolor = AppUtils.rgbaToPdfFormat(fontColor)
            val fillTextColors = AppUtils.rgbaToPdfFormat(fillTextColor)

            var headerTitle: Int
            var labelValues: Int
            var labelStyle: Int
            var termsConditionValue: Int
            var fontSizeIndex: Int
            // The font size name picks a set of point sizes and an index; matching ignores case.
            // Small gives 14, 8, 9, 17 and index 0, Large gives 16, 10, 11, 19 and index 2, Extra
            // Large gives 17, 11, 12, 20 and index 3, and any other text (including Medium) gives
            // 15, 9, 10, 18 and index 1.
            when {
                fontSize.equals("Small", true) -> {
                    headerTitle = 14; labelValues = 8; labelStyle = 9; termsConditionValue = 17; fontSizeIndex = 0
                }
                fontSize.equals("Large", true) -> {
                    headerTitle = 16; labelValues = 10; labelStyle = 11; termsConditionValue = 19; fontSizeIndex = 2
                }
                fontSize.equals("Extra Large", true) -> {
                    headerTitle = 17; labelValues = 11; labelStyle = 12; termsConditionValue = 20; fontSizeIndex = 3
                }
                else -> {
                    headerTitle = 15; labelValues = 9; labelStyle = 10; termsConditionValue = 18; fontSizeIndex = 1
                }
            }

            // The terms and notes font index starts at the main font index, is then replaced by
            // the stored setting if one exists, and finally by the last matching user override.
            // Later sources win.
            var termsFont = fontSizeIndex
            val termFontName = userPdfSettingList.filter { it.setting_key == "font_size_terms_notes" && it.settings_for == reportType }
            if (dbHelper.hasSetting(reportType, 1, "font_size_terms_notes"))
                termsFont = dbHelper.getSettingValue(reportType, 1, "font_size_terms_notes")
            if (termFontName.isNotEmpty())
                termsFont = termFontName[termFontName.size - 1].user_value
            invoiceReport.put("font_size_terms_notes", termsFont)

            // Worked example: with size Large and no overrides, termsFont is 2, giving a terms
            // label size of 10 and a value size of 11. An unknown index such as 5 falls to 9 and
            // 10.
            val (tcLabelSize, tcValueSize) = when (termsFont) {
                0 -> Pair(8, 9)
                2 -> Pair(10, 11)
                3 -> Pair(11, 12)
                else -> Pair(9, 10)
            }

            // Margins come from the first style entry and colors from the converted values. The
            // template must contain comman_layout with a selectedpagemargin object.
            val commanLayout = invoiceReport.getJSONObject("comman_layout")
            val selectedPageMargin = commanLayout.getJSONObject("selectedpagemargin")
            selectedPageMargin.put("left_margin", templateStyleList[0].left)
            selectedPageMargin.put("right_margin", templateStyleList[0].right)
            selectedPageMargin.put("top_margin", templateStyleList[0].top)
            selectedPageMargin.put("bottom_margin", templateStyleList[0].bottom)
            commanLayout.put("selectedLineColor", linecolor)
            commanLayout.put("selectedFillColor", fillcolor)
            commanLayout.put("selectedFontColor", fontcolor)
            commanLayout.put("selectedFillTextColor", fillTextColors)

            // An unsupported font falls back to Arial unless it is the all-languages Arial entry.
            // Names are then stripped of spaces and lower-cased. For example, Arial - All
            // languages becomes arial_all_languages, and a supported Times New Roman becomes
            // timesnewroman.
            var selectedRegularFontStyle = fontName
            if (!AppUtils.isFontSupported(fontName.lowercase(Locale.getDefault())) && fontName != "Arial - All languages")
                selectedRegularFontStyle = "Arial"
            if (selectedRegularFontStyle == "Arial - All languages")
                selectedRegularFontStyle = "arial_all_languages"
            selectedRegularFontStyle = selectedRegularFontStyle.replace(" ", "").lowercase(Locale.getDefault())

            // The same font name is used for both regular and bold.
            commanLayout.put("selectedregularfontstyle", selectedRegularFontStyle)
            commanLayout.put("selectedboldfontstyle", selectedRegularFontStyle)
            helper.refreshSettings()

            // A custom template (either case of the word) turns on custom_template and passes the
            // scaling and alignment of the first style entry. Every other template type gets 0.
            if ((parcelableCompanyDetailArrayList[0].templateType == "Custom" || parcelableCompanyDetailArrayList[0].templateType == "custom") && backgroundBitmap != null) {
                invoiceReport.put("custom_template", 1)
                invoiceReport.put("Scalling", scalling)
                invoiceReport.put("Horizontal", horizontalAlignment)
                invoiceReport.put("Vertical", verticalAlignment)
            } else invoiceReport.put("custom_template", 0)

            // The terms block gets its label from preferences, and its label and value styles come
            // from the label and value point sizes chosen above.
            val pdfValue = HashMap<String, String?>()
            pdfValue["terms_condition"] = "Changes and new functionality consider as CR."
            pdfValue["terms_condition_label"] = prefs.getString("TermsAndConditionKey", "Terms & Conditions")
            pdfValue["terms_condition_label_style"] = AppUtils.getFontStyleValue(labelStyle.toString())
            pdfValue["terms_condition_value_style"] = AppUtils.getFontStyleValue(labelValues.toString())
            invoiceReport.put("terms_condition", pdfValue)

            // The background image is written as base64 into templates.txt under MI/PDF, as a
            // single line that assigns a one-element JSON array to templates. A failure while
            // saving is printed and does not stop the build.
            val textConverted = AppUtils.blobToBase64(AppUtils.bitmapToBlob(activity, backgroundBitmap))
            try {
                val mainObj = JSONObject()
                mainObj.put("templates", textConverted)
                val jsonArray = JSONArray()
                jsonArray.put(mainObj)
                val str = "templates = '$jsonArray'"
                val path = AppUtils.getStorageDirectory(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator
                helper.saveTextFile(path, "templates.txt", str)
            } catch (e: Exception) { e.printStackTrace() }

            // Company, logo, title and signature data go into the invoice_report object, separate
            // from the settings object edited above.
            val detailJson = pdfJson.getJSONObject("invoice_report")
            val objSignature = detailJson.getJSONObject("Signature")

            // Invoice title
            var title = ""
            // The title comes from a localized preference for each type and is upper-cased with
            // the default locale. Types without a branch keep the template's title, because an
            // empty title is not written.
            when (reportType) {
                1 -> title = prefs.getString("InvoiceStrKey", "Invoice")!!.uppercase(Locale.getDefault())
                17 -> title = prefs.getString("BillTitleKey", "Bill")!!.uppercase(Locale.getDefault())
                12 -> title = prefs.getString("DeliveryNoteHeaderKey", "Delivery Note")!!.uppercase(Locale.getDefault())
                2 -> title = prefs.getString("HeaderEstimateKey", "Estimate")!!.uppercase(Locale.getDefault())
                13 -> title = prefs.getString("ProformaInvoiceKey", "Proforma Invoice")!!.uppercase(Locale.getDefault())
                14 -> title = prefs.getString("SalesReceiptKey", "Sales Receipt")!!.uppercase(Locale.getDefault())
                16 -> title = prefs.getString("DCTitleKey", "Delivery Challan")!!.uppercase(Locale.getDefault())
                3 -> title = prefs.getString("PurchaseOderTitleKey", "Purchase Order")!!.uppercase(Locale.getDefault())
                4 -> title = prefs.getString("CreditNotesKey", "Credit Notes")!!.uppercase(Locale.getDefault())
                18 -> title = prefs.getString("DebitNotesTitleKey", "Debit Notes")!!.uppercase(Locale.getDefault())
                19 -> title = prefs.getString("PaymentMadeTitleKey", "Payment Made")!!.uppercase(Locale.getDefault())
                9 -> title = prefs.getString("PackingSlipTitleKey", "Packing Slip")!!.uppercase(Locale.getDefault())
            }
            // For types 0 and 1 in the listed package, the title is replaced. That package's
            // invoice key defaults to Order instead of Invoice.
            if ((reportType == 0 || reportType == 1) && activity.packageName.equals("com.evdedor.posandroid", true))
                title = prefs.getString("InvoiceStrKey", "Order")!!.uppercase(Locale.getDefault())

            if (title != "") detailJson.put("invoice_report_title", title)

            // Logo size
            var logoSize = if (dbHelper.hasSetting(reportType, 1, "logo_size"))
                AppUtils.getLogoSize(dbHelper.getSettingValue(reportType, 1, "logo_size"), 13)
            else activity.resources.getString(R.string.mediuam)
            val filterList = userPdfSettingList.filter { it.setting_key == "logo_size" && it.settings_for == reportType }
            if (filterList.isNotEmpty())
                logoSize = AppUtils.getLogoSize(filterList[0].user_value, 13)
            detailJson.put("company_logo_size", logoSize)

            // Background dimensions are only added when the template type is exactly Custom. They
            // come straight from the bitmap passed in.
            if (backgroundBitmap != null && parcelableCompanyDetailArrayList[0].templateType == "Custom") {
                detailJson.put("background_image_height", backgroundBitmap.height)
                detailJson.put("background_image_width", backgroundBitmap.width)
            }

            // A null, empty or "1" paper size gives A4, and every other value gives LETTER.
            val pageSize = when {
                paperSize == null || paperSize.equals("", true) -> "A4"
                paperSize.equals("1", true) -> "A4"
                else -> "LETTER"
            }
            pdfJson.put("pageSize", pageSize)
            pdfJson.put("platform", "android")

            // Signature and company
            if (parcelableCompanyDetailArrayList.size > 0) {
                val comId = parcelableCompanyDetailArrayList[0].companyId
                val typeOfIntegration = parcelableCompanyDetailArrayList[0].accountType
                val signature: String = if (parcelableCompanyDetailArrayList.size > 0 && typeOfIntegration != null &&
                    !typeOfIntegration.equals("", true) &&
                    (typeOfIntegration.equals("1", true) || typeOfIntegration.equals("2", true))) {
                    if (!typeOfIntegration.equals("1", true))
                        dbHelper.getPaddedValue(comId, "1")
                    else ""
                } else dbHelper.getPaddedValue(comId, "1")

                // Signature dates use the stored Date_format read again here, so a user override
                // of Date_format changes the sample date but not these dates.
                val dateFormatValues = dbHelper.getSettingValue(reportType, 1, "Date_format")
                val signatureOne: String = if (typeOfIntegration != null && !typeOfIntegration.equals("", true) &&
                    !typeOfIntegration.equals("2", true))
                    dbHelper.getPaddedValue(comId, "2")
                else ""

                var signatureOneValue = ""
                var signatureOneTitleValue = ""
                var strSignatureOneTitle = ""
                var strSignatureOneDate = ""
                var strSignatureOneAlignment = "0"
                // The first signature's image is used only when its stored blob is over 10 bytes
                // and decodes to a bitmap. Name and title come from the signInfo JSON. A stored
                // date at or below zero is replaced by the current time. A non-numeric date or bad
                // JSON ends this block through the catch, keeping whatever values were already
                // set.
                try {
                    if (signature != "") {
                        val fontList = dbHelper.getSpecificImageInfoList(signature)
                        if (fontList.isNotEmpty()) {
                            val items = fontList[0]
                            val blobImg = items.imageData
                            if (blobImg != null && blobImg.size > 10) {
                                val imageStream = ByteArrayInputStream(blobImg)
                                val theImage = BitmapFactory.decodeStream(imageStream)
                                val baos = ByteArrayOutputStream()
                                if (theImage != null) {
                                    theImage.compress(Bitmap.CompressFormat.PNG, 100, baos)
                                    signatureOneValue = AppUtils.blobToBase64(AppUtils.bitmapToBlob(activity, theImage))
                                }
                            }
                            if (!items.signInfo.equals("", true)) {
                                val signObj = JSONObject(items.signInfo)
                                signatureOneTitleValue = if (signObj.has("signName")) signObj["signName"].toString() else ""
                                strSignatureOneTitle = if (signObj.has("signTitle")) signObj["signTitle"].toString() else ""
                                // The first signature's alignment defaults to "0", and the second
                                // one's to "2". The user override loop below can replace either.
                                strSignatureOneAlignment = if (dbHelper.hasSetting(reportType, 1, "Signature_1_align"))
                                    dbHelper.getSettingValue(reportType, 1, "Signature_1_align").toString()
                                else "0"
                                val raw = items.dateValue?.toString()
                                if (raw != null && raw != "") {
                                    var dateTime = raw
                                    if (dateTime.toLong() <= 0) dateTime = Calendar.getInstance().timeInMillis.toString()
                                    strSignatureOneDate = formatDate(dateFormatValues, dateTime)
                                }
                            }
                        }
                    }
                } catch (e: Exception) { e.printStackTrace() }

                var imageSignatureOneValue = ""
                var strSignatureOneTwoTitle = ""
                var strSignatureOneTwoDate = ""
                var strSignatureOneTwoName = ""
                var strSignatureOneTwoAlignment = "2"
                // The second signature follows the same rules as the first. In addition, its date
                // is shown unless the signInfo flag resolves to "0": IsDateshow is checked for
                // truthiness first, and signDate's raw value is used when that flag is absent.
                try {
                    if (signatureOne != "") {
                        val fontList = dbHelper.getSpecificImageInfoList(signatureOne)
                        if (fontList.isNotEmpty()) {
                            val items = fontList[0]
                            val blobImg = items.imageData
                            if (blobImg != null && blobImg.size > 10) {
                                val imageStream = ByteArrayInputStream(blobImg)
                                val theImage = BitmapFactory.decodeStream(imageStream)
                                val baos = ByteArrayOutputStream()
                                if (theImage != null) {
                                    theImage.compress(Bitmap.CompressFormat.PNG, 100, baos)
                                    imageSignatureOneValue = AppUtils.blobToBase64(AppUtils.bitmapToBlob(activity, theImage))
                                }
                            }
                            if (!items.signInfo.equals("", true)) {
                                val textDate = items.dateValue?.toString()
                                val signObj = JSONObject(items.signInfo)
                                strSignatureOneTwoName = if (signObj.has("signName")) signObj["signName"].toString() else ""
                                strSignatureOneTwoTitle = if (signObj.has("signTitle")) signObj["signTitle"].toString() else ""
                                strSignatureOneTwoAlignment = if (dbHelper.hasSetting(reportType, 1, "Signature_2_align"))
                                    dbHelper.getSettingValue(reportType, 1, "Signature_2_align").toString()
                                else "2"
                                val isDateShow = if (signObj.has("IsDateshow"))
                                    if (AppUtils.isTruthy(signObj.getString("IsDateshow"))) "1" else "0"
                                else if (signObj.has("signDate")) signObj.getString("signDate") else ""
                                if (textDate != null && textDate != "") {
                                    if (!isDateShow.equals("0", true)) {
                                        var dateTime = textDate
                                        if (dateTime.toLong() <= 0) dateTime = Calendar.getInstance().timeInMillis.toString()
                                        strSignatureOneTwoDate = formatDate(dateFormatValues, dateTime)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) { e.printStackTrace() }

                // User alignment overrides for this report type win over the stored ones. When
                // several entries match, the last one wins.
                for (s in userPdfSettingList) {
                    if (reportType == s.settings_for) {
                        if (s.setting_key == "Signature_1_align") strSignatureOneAlignment = s.user_value.toString()
                        else if (s.setting_key == "Signature_2_align") strSignatureOneTwoAlignment = s.user_value.toString()
                    }
                }

                objSignature.put("Signature_1_image", signatureOneValue)
                objSignature.put("Signature_1_name", signatureOneTitleValue)
                objSignature.put("Signature_1_title", strSignatureOneTitle)
                objSignature.put("Signature_1_date", strSignatureOneDate)
                objSignature.put("Signature_1_alignment", strSignatureOneAlignment)
                objSignature.put("Signature_2_title", strSignatureOneTwoTitle)
                objSignature.put("Signature_2_image", imageSignatureOneValue)
                objSignature.put("Signature_2_alignment", strSignatureOneTwoAlignment)
                objSignature.put("Signature_2_name", strSignatureOneTwoName)
                objSignature.put("Signature_2_date", strSignatureOneTwoDate)

                // Company info
                val companyInfo = dbHelper.getCompanyInfo(comId)
                var strOwnerLogoValue = ""
                var strOwnerLogoWidth = 0
                var strOwnerLogoHeight = 0
                // The company logo is used only when its blob is over 5 bytes. If decoding returns
                // null, the compress call throws, and the catch leaves the logo empty with a
                // recorded size of 0 by 0.
                try {
                    val blobLogo = companyInfo?.companyLogo
                    if (blobLogo != null && blobLogo.size > 5) {
                        val imageStream = ByteArrayInputStream(blobLogo)
                        val theImage = BitmapFactory.decodeStream(imageStream)
                        val baos = ByteArrayOutputStream()
                        theImage.compress(Bitmap.CompressFormat.PNG, 100, baos)
                        strOwnerLogoHeight = theImage.height
                        strOwnerLogoWidth = theImage.width
                        strOwnerLogoValue = AppUtils.blobToBase64(AppUtils.bitmapToBlob(activity, theImage))
                    }
                } catch (e: Exception) { strOwnerLogoValue = ""; e.printStackTrace() }

                // The logo is scaled to the chosen logo size. The returned array holds width at
                // index 0 and height at index 1.
                val logoSizeValues = AppUtils.calculateLogoSize(strOwnerLogoHeight, strOwnerLogoWidth, logoSize)
                detailJson.put("company_logo_height", logoSizeValues[1])
                detailJson.put("company_logo_width", logoSizeValues[0])
                detailJson.put("company_logo", strOwnerLogoValue)
                detailJson.put("company_name_title", parcelableCompanyDetailArrayList[0].companyName)
                // Registration number, tax ID, phone, mobile and fax use the company value when
                // there is one. Otherwise they fall back to a localized label from preferences,
                // while the address parts fall back to an empty string.
                detailJson.put("reg_no", AppUtils.valueOrDefault(parcelableCompanyDetailArrayList[0].registrationNumber, prefs.getString("RegistrationNumberKeyForCompany", "Reg. No")))
                detailJson.put("vat_no", AppUtils.valueOrDefault(parcelableCompanyDetailArrayList[0].taxId, prefs.getString("VatNoKey", "Tax ID")))
                detailJson.put("street_1", AppUtils.valueOrDefault(parcelableCompanyDetailArrayList[0].street1, ""))
                detailJson.put("street_2", AppUtils.valueOrDefault(parcelableCompanyDetailArrayList[0].street2, ""))
                detailJson.put("city", parcelableCompanyDetailArrayList[0].city)
                detailJson.put("state", parcelableCompanyDetailArrayList[0].state)
                detailJson.put("pin_code", AppUtils.valueOrDefault(parcelableCompanyDetailArrayList[0].pinCode, ""))
                detailJson.put("country", AppUtils.valueOrDefault(parcelableCompanyDetailArrayList[0].country, ""))
                detailJson.put("phone_no", AppUtils.valueOrDefault(parcelableCompanyDetailArrayList[0].phone, prefs.getString("PhoneKey", "Phone")))
                detailJson.put("mobile_no", AppUtils.valueOrDefault(parcelableCompanyDetailArrayList[0].mobile, prefs.getString("MobileKey", "Mobile")))
                detailJson.put("fax_no", AppUtils.valueOrDefault(parcelableCompanyDetailArrayList[0].fax, prefs.getString("FaxKey", "Fax")))
                detailJson.put("company_email", AppUtils.valueOrDefault(parcelableCompanyDetailArrayList[0].email, ""))
                detailJson.put("website", AppUtils.valueOrDefault(parcelableCompanyDetailArrayList[0].website, ""))
                // Bank details are filled for every type except the statement type 8, whose
                // template is not asked for a bank_details object.
                if (reportType != 8)
                    detailJson.getJSONObject("bank_details")
                        .put("bank_details_value", parcelableCompanyDetailArrayList[0].bankDetails)
            }

            // Startup list overrides
            if (companyStartUpList.size > 0) {
                for (data in companyStartUpList) {
                    if (data.value == "bitmap") {
                        val baos = ByteArrayOutputStream()
                        // A startup logo goes through the same size calculation as the stored
                        // logo, using the logo size chosen earlier.
                        if (data.key == "company_logo" && data.other != null) {
                            val imageBytes = data.other as ByteArray
                            val theImage = BitmapFactory.decodeStream(ByteArrayInputStream(imageBytes))
                            if (theImage != null) {
                                val values = AppUtils.calculateLogoSize(theImage.height, theImage.width, logoSize)
                                detailJson.put("company_logo_height", values[1])
                                detailJson.put("company_logo_width", values[0])
                                detailJson.put("company_logo", AppUtils.blobToBase64(AppUtils.bitmapToBlob(activity, theImage)))
                            }
                        } else if (data.key == "Signature_1_image" && data.other != "") {
                            val theImage = BitmapFactory.decodeStream(ByteArrayInputStream(data.other as ByteArray))
                            if (theImage != null) {
                                theImage.compress(Bitmap.CompressFormat.PNG, 100, baos)
                                val signatureBase64 = AppUtils.blobToBase64(AppUtils.bitmapToBlob(activity, theImage))
                                objSignature.put("Signature_1_image", signatureBase64)
                            }
                        }
                    } else if (data.value == "signature") {
                        objSignature.put(data.key, data.other)
                    } else {
                        detailJson.put(data.key, data.value)
                    }
                }
            }

            // From here on the work is plain text replacement on the serialized JSON. The database
            // helper is closed as soon as the tree is no longer needed.
            htmlContent = pdfJson.toString()
            dbHelper.close()

            // Text replacements
            htmlContent = htmlContent.replace("\"en-US\"", "\"$language-$country\"")
            // Apart from this line, each replacement matches a whole quoted JSON string, whether
            // key or value, and swaps in the localized label. Text that merely contains the label
            // elsewhere is left alone.
            htmlContent = htmlContent.replace("P.O. #", prefs.getString("POKey", "P.O. #")!!)
            htmlContent = htmlContent.replace("\"Outstanding\"", "\"${prefs.getString("OutStandingSimpleKey", "Outstanding")!!}\"")
            htmlContent = htmlContent.replace("\"Total\"", "\"${prefs.getString("TotalKey", "Total")!!}\"")
            htmlContent = htmlContent.replace("\"Due Date\"", "\"${prefs.getString("DueDateKey", "Due Date")!!}\"")
            htmlContent = htmlContent.replace("\"Date\"", "\"${prefs.getString("DateKey", "Date")!!}\"")
            htmlContent = htmlContent.replace("\"Notes\"", "\"${prefs.getString("NotesKey", "Notes")!!}\"")
            htmlContent = htmlContent.replace("\"Bank Details\"", "\"${prefs.getString("BanksDetailsLable", "Bank Details")!!}\"")
            htmlContent = htmlContent.replace("\"We accept payment by\"", "\"${prefs.getString("AcceptedpaymentKey", "We accept payment by")!!}\"")
            htmlContent = htmlContent.replace("\"Amount\"", "\"${prefs.getString("AmountKey", "Amount")!!}\"")
            htmlContent = htmlContent.replace("\"Payment #\"", "\"${prefs.getString("PaymentNumberKey", "Payment #")!!}\"")
            htmlContent = htmlContent.replace("\"Type\"", "\"${prefs.getString("TypeKey", "Type")!!}\"")
            htmlContent = htmlContent.replace("\"Payment Details\"", "\"${prefs.getString("PaymentDetailsKey", "Payment Details")!!}\"")
            htmlContent = htmlContent.replace("\"Quantity\"", "\"${prefs.getString("QuantityKey", "Quantity")!!}\"")
            htmlContent = htmlContent.replace("\"Rate\"", "\"${prefs.getString("RateKey", "Rate")!!}\"")
            htmlContent = htmlContent.replace("\"Tasks\"", "\"${prefs.getString("TasksKey", "Tasks")!!}\"")
            htmlContent = htmlContent.replace("\"Amount\"", "\"${prefs.getString("AmountKey", "Amount")!!}\"")
            htmlContent = htmlContent.replace("\"Discount\"", "\"${prefs.getString("DiscountKey", "Discount")!!}\"")
            htmlContent = htmlContent.replace("\"Products\"", "\"${prefs.getString("ProductsKey", "Products")!!}\"")
            htmlContent = htmlContent.replace("\"Unit Price\"", "\"${prefs.getString("UnitPriceKey", "Unit Price")!!}\"")
            htmlContent = htmlContent.replace("\"Qty\"", "\"${prefs.getString("QtyKey", "Qty")!!}\"")
            htmlContent = htmlContent.replace("\"Deposit\"", "\"${prefs.getString("DepositeKey", "Deposit")!!}\"")
            htmlContent = htmlContent.replace("\"Amount Due\"", "\"${prefs.getString("AmountDueKey", "Amount Due")!!}\"")
            htmlContent = htmlContent.replace("\"Deposit Due\"", "\"${prefs.getString("DepositDueKey", "Deposit Due")!!}\"")
            htmlContent = htmlContent.replace("\"Rounded Total\"", "\"${prefs.getString("RoundedTotalKey", "Rounded Total")!!}\"")
            htmlContent = htmlContent.replace("\"Round Off\"", "\"${prefs.getString("RoundOffTitleKey", "Round Off")!!}\"")
            htmlContent = htmlContent.replace("\"Amount Paid\"", "\"${prefs.getString("AmountPaidKey", "Amount Paid")!!}\"")
            htmlContent = htmlContent.replace("\"Sub Total\"", "\"${prefs.getString("SubTotalKey", "Sub Total")!!}\"")
            htmlContent = htmlContent.replace("\"Inline Discount\"", "\"${prefs.getString("SetInlineDiscountKey", "Inline Discount")!!}\"")
            htmlContent = htmlContent.replace("\"Shipping Cost\"", "\"${prefs.getString("ShippingCostKey", "Shipping Cost")!!}\"")
            htmlContent = htmlContent.replace("\"Terms & Conditions\"", "\"${prefs.getString("TermsAndConditionKey", "Terms & Conditions")!!}\"")
            // The preference value is stored without a colon, so the colon is added back after it.
            // Ship From's default already includes its own colon.
            htmlContent = htmlContent.replace("\"Shipping Method:\"", "\"${prefs.getString("ShippingMethodKey", "Shipping Method")!!}:\"")
            htmlContent = htmlContent.replace("\"Ship From:\"", "\"${prefs.getString("ShipFromTitleKey", "Ship From:")!!}\"")

            // The listed package gets Order-based labels and a different credit line. Every other
            // package gets the Invoice labels.
            htmlContent = if (activity.packageName == "com.evdedor.posandroid") {
                htmlContent.replace("\"Invoice #\"", "\"${prefs.getString("InvoiceKey", "Order #")!!}\"")
                    .replace("\"Invoice To:\"", "\"${prefs.getString("InvoiceToKey", "Order To:")!!}\"")
                    .replace("Created by Moon Invoice", "Created by Acme Register")
            } else {
                htmlContent.replace("\"Invoice #\"", "\"${prefs.getString("InvoiceKey", "Invoice #")!!}\"")
                    .replace("\"Invoice To:\"", "\"${prefs.getString("InvoiceToKey", "Invoice To")!!}\"")
            }

            // The template's fixed sample date is replaced with today's date, formatted by
            // dateFormat after any stored value or user override.
            var dateVal = helper.getCurrentMillis().toString()
            htmlContent = htmlContent.replace("2021-02-09", formatDate(dateFormat, dateVal))
            // Quoted placeholder tokens are replaced by bare numbers, so the JSON ends up holding
            // numeric font sizes. For example, with size Large, "oneFontStyle" becomes 10.
            htmlContent = htmlContent.replace("\"oneFontStyle\"", labelValues.toString())
            htmlContent = htmlContent.replace("\"twoFontStyle\"", labelStyle.toString())
            htmlContent = htmlContent.replace("\"threeFontStyle\"", headerTitle.toString())
            htmlContent = htmlContent.replace("\"fourFontStyle\"", termsConditionValue.toString())
            htmlContent = htmlContent.replace("\"oneFontStyleTerms\"", tcLabelSize.toString())
            htmlContent = htmlContent.replace("\"twoFontStyleTerms\"", tcValueSize.toString())

            // hide_payment_number after apply
            val dbHelper2 = DatabaseHelper2(activity)
            dbHelper2.open()
            var hide_payment_number = AppUtils.intToBoolean(0)
            if (dbHelper2.hasSetting(reportType, 1, "hide_payment_number"))
                hide_payment_number = AppUtils.intToBoolean(dbHelper2.getSettingValue(reportType, 1, "hide_payment_number"))
            dbHelper2.close()
            // When the stored hide_payment_number value converts to false, the numbers are removed
            // from the two sample payment lines in the text.
            if (!hide_payment_number) {
                htmlContent = htmlContent.replace("Payment #1 Wire Transfer for Invoice #96214", "Payment Wire Transfer for Invoice #96214")
                    .replace("Payment #2 Credit Notes for Invoice #89325", "Payment Credit Notes for Invoice #89325")
            } else {
                htmlContent = htmlContent.replace("Payment #1 Wire Transfer for Invoice #96214", "Payment #1 Wire Transfer for Invoice #96214")
                    .replace("Payment #2 Credit Notes for Invoice #89325", "Payment #2 Credit Notes for Invoice #89325")
            }
            // A matching user override decides the final form of the payment lines. A value of 0
            // removes the numbers, and any other value puts them back even if they were removed
            // just above.
            for (s in userPdfSettingList) {
                if (reportType == s.settings_for) {
                    val settingKeys = s.setting_key.split(",")
                    if (settingKeys.contains("hide_payment_number")) {
                        if (s.user_value == 0) {
                            htmlContent = htmlContent.replace("Payment #1 Wire Transfer for Invoice #96214", "Payment Wire Transfer for Invoice #96214")
                                .replace("Payment #2 Credit Notes for Invoice #89325", "Payment Credit Notes for Invoice #89325")
                        } else {
                            htmlContent = htmlContent.replace("Payment #1 Wire Transfer for Invoice #96214", "Payment #1 Wire Transfer for Invoice #96214")
                                .replace("Payment Wire Transfer for Invoice #96214", "Payment #1 Wire Transfer for Invoice #96214")
                                .replace("Payment #2 Credit Notes for Invoice #89325", "Payment #2 Credit Notes for Invoice #89325")
                                .replace("Payment Credit Notes for Invoice #89325", "Payment #2 Credit Notes for Invoice #89325")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure in the build ends up here. onPostExecute still runs afterwards and loads
            // the page with whatever htmlContent holds at that point.
            dbHelper.close()
            callBack.onImageReady(null)
            e.printStackTrace()
        }
    }

    /**
     * Must run on the main thread, as WebView requires. A new WebView is created on every call,
     * including retries, and stored in the shared AppConstants.webView.
     */
    private fun loadPdfPreview() {
        Log.e("PDF_DATA", "WEBVIEW FUNCTION: ${Calendar.getInstance().timeInMillis}")

        // This is the same pdfkit.html path that onPostExecute checks and generates when it is
        // missing.
        val filePath = "file://${AppUtils.getStorageDirectory(activity)}${File.separator}MI${File.separator}PDF${File.separator}pdfkit.html"
        // A one-element array lets the client callbacks share a mutable flag. It stops repeated
        // load errors from showing several dialogs and keeps onPageFinished from running the
        // script after a failure.
        val loadFailed = booleanArrayOf(false)

        try {
            AppConstants.webView = WebView(activity)
        } catch (e: Exception) {
            // If the WebView cannot be built with the activity, the application context is tried
            // instead.
            AppConstants.webView = WebView(activity.applicationContext)
        }

        val webSettings = AppConstants.webView.settings
        // File access lets the local file URL load, and blocking network loads keeps the page from
        // fetching remote resources. With caching off, a regenerated page file is read fresh.
        webSettings.allowFileAccess = true
        val webAppInterface = JsBridge(activity)
        // The bridge is registered under AndroidFunction, the name the injected script calls.
        AppConstants.webView.addJavascriptInterface(webAppInterface, "AndroidFunction")
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.setSupportZoom(true)
        webSettings.blockNetworkLoads = true

        AppConstants.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        AppConstants.webView.webChromeClient = object : WebChromeClient() {
            // Every console message from the page, not only errors, is logged, reported to
            // Crashlytics and treated as a failed preview. The callback gets null, and an alert
            // appears whose Support button opens the report preview with 8.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                val eventAction = "${consoleMessage.message()}MultipleActionTemplate -- From line " +
                        "${consoleMessage.lineNumber()} of ${consoleMessage.sourceId()}"
                AppUtils.logError(activity, AppConstants2.pdfErrorTemplate().replace("pdf_error", eventAction))
                FirebaseCrashlytics.getInstance().log(" -- From line ${consoleMessage.lineNumber()} message ${consoleMessage.message()}")
                FirebaseCrashlytics.getInstance().recordException(Throwable(eventAction))
                callBack.onImageReady(null)
                val strPreviewFailed = prefs.getString("AlertKey", "Alert")
                val strFailedMsg = prefs.getString("PreviewAlertKey", "Preview not generated, Please try again.")
                val strFailedSupport = prefs.getString("SupportTitleKey", "Support")
                val strFailedCancel = prefs.getString("CancelKey", "Cancel")
                helper.showAlertDialog(activity, strPreviewFailed, strFailedMsg, strFailedSupport, strFailedCancel, false, true, "no",
                    { dialog, _ -> dialog.cancel(); helper.openReportPreview(activity, prefs, 8) },
                    { dialog, _ -> dialog.cancel() }, null, false)
                return super.onConsoleMessage(consoleMessage)
            }
        }

        AppConstants.webView.loadUrl(filePath)
        AppConstants.webView.webViewClient = object : WebViewClient() {
            // WebView calls this for each failing resource, so only the first failure sends null
            // and shows the Retry/Cancel alert, while every failure is logged. Retry starts
            // loadPdfPreview again with a new WebView and flag, and Cancel sends null a second
            // time.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (!loadFailed[0]) {
                    loadFailed[0] = true
                    callBack.onImageReady(null)

                    val strPreviewFailed = prefs.getString("AlertKey", "Alert")
                    val strFailedMsg = prefs.getString("PreviewAlertKey", "Preview not generated, Please try again.")
                    val strFailedCancel = prefs.getString("CancelKey", "Cancel")
                    val strFailedRetry = prefs.getString("retrycAPS", "Retry")
                    helper.showAlertDialog(activity, strPreviewFailed, strFailedMsg, strFailedRetry, strFailedCancel, false, true, "no",
                        { dialog, _ -> dialog.cancel(); loadPdfPreview() },
                        { dialog, _ -> dialog.cancel(); callBack.onImageReady(null) }, null, false)
                }
                AppUtils.logError(activity, AppConstants2.pdfErrorTemplate().replace("pdf_error", "${error.description}error"))
                Log.e("FAILED_LOAD", "Webview")
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (!loadFailed[0])
                    // After a clean load the page runs generatePNG on htmlContent, which is
                    // inserted unquoted as an object literal, and passes the result to the bridge.
                    // htmlContent must therefore be valid JSON text at this point.
                    AppConstants.webView.loadUrl("javascript:window.AndroidFunction.onButtonClick(generatePNG($htmlContent));")
            }
        }
    }

    /**
     * date must be epoch milliseconds as a string. The Date_format setting picks the pattern:
     * 2 gives dd MMMM yyyy, 1 dd MMM yyyy and any other value yyyy/MM/dd.
     */
    fun formatDate(dateFormatValue: Int, date: String): String {
        return AppUtils.getDataFromMillis(date, when (dateFormatValue) { 2 -> "dd MMMM yyyy"; 1 -> "dd MMM yyyy"; else -> "yyyy/MM/dd" })
    }

    // ---- Inner AsyncTask ----
    inner class PdfLoadTask : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            buildPdfJson()
            return null
        }

        override fun onPostExecute(unused: Void?) {
            super.onPostExecute(unused)
            // If pdfkit.html is missing, generatePdfFile is called before the page is loaded.
            val mpdfkit = "${AppUtils.getStorageDirectory(activity)}${File.separator}MI${File.separator}PDF${File.separator}pdfkit.html"
            val file = File(mpdfkit)
            if (!file.exists()) helper.generatePdfFile(activity)
            loadPdfPreview()
        }
    }

    // ---- JsBridge inner class ----
    inner class JsBridge(private val mContext: Context) {
        /**
         * Called from the page with base64 data. JavaScript interface methods run on a WebView
         * background thread, not on the main thread, so the callback is invoked from that thread.
         */
        @JavascriptInterface
        fun onButtonClick(value: String) {
            try {
                // The directory from getPdfDirectory is created with mkdir, which makes only one
                // level. The output file itself lives under MI/PDF in the storage directory.
                val tempFile = File(AppUtils.getPdfDirectory(mContext))
                if (!tempFile.exists()) tempFile.mkdir()
                val file = File("${AppUtils.getStorageDirectory(activity)}${File.separator}MI${File.separator}PDF${File.separator}static.pdf")
                // An existing file is deleted and created again, and the stream below opens it
                // without append, so each result replaces the previous one.
                if (!file.exists()) file.createNewFile()
                else { file.delete(); file.createNewFile() }
                val data = Base64.decode(value, Base64.DEFAULT)
                val os = FileOutputStream(file, false)
                os.write(data)
                os.flush()
                os.close()
                // The written file is decoded as an image and resized before delivery. Only
                // IOException is turned into a null result here.
                callBack.onImageReady(AppUtils.resizeBitmap(AppUtils.decodeFile(file.absolutePath), 0, 0))
            } catch (e: IOException) {
                callBack.onImageReady(null)
                e.printStackTrace()
            }
        }
    }

    // ---- Callback ----
    interface Callback2 {
        /**
         * Receives the rendered preview, or null on failure. One load can produce more than one
         * call, for example a null from the build, console or error paths followed by later
         * results, so implementations should tolerate repeated calls.
         */
        fun onImageReady(bitmap: Bitmap?)
    }
}
