package app.category

import android.util.Log
import android.view.View
import app.detail.AppUtils
import app.template.settings.BaseFragment
import d3.ImageRequestOptions
import g2.ImageLoader
import m2.CacheStrategy
import m5.DatabaseHelper
import org.json.JSONObject

// Settings fragment for the company details: logo and signature previews, labels and hints,
// the document-types JSON and saving the settings.
class CompanySettingsFragment2 : BaseFragment(), View.OnClickListener {

    private var companyPk: String = ""
    private var altInvoiceLink: String = ""
    private var salesTerms: String = ""
    private var estimateTerms: String = ""
    private var altDeliveryChallanLink: String = ""
    private var dnTerms: String = ""
    private var billTerms: String = ""
    private var creditTerms: String = ""
    private var poTerms: String = ""
    private var proformaTerms: String = ""
    private var fiscalYearLabel: String = ""
    private var emailBcc: String = ""
    private var emailCc: String = ""
    private var lastLogoBase64: String = ""
    private var lastSignatureBase64: String = ""

    /**
     * The image entries are read from the database. Each preview is reloaded only when its Base64
     * differs from the one last shown, and the layouts are switched by which images were found.
     */
    private fun loadImagePreviews() {

        val db = DatabaseHelper(requireActivity())
        db.open()
        val logoImagePK = db.getImagePK(companyPk, "1")
        val signImagePK = db.getImagePK(companyPk, "2")

        // These are reset on every call, but lastLogoBase64 and lastSignatureBase64 are fields and
        // persist. A repeat call with unchanged data leaves the image views alone but still
        // recomputes visibility.
        var latestLogo = ""
        var latestSign = ""

        // The fragment is the receiver, so this in ImageLoader.with(this) is the fragment.
        fun CompanySettingsFragment2.loadLogoBitmaps(imageKey: String) {

            val imageData = db.getSpecificImageInfoList(imageKey)
            // Every usable entry overwrites latestLogo, so the last entry over 10 bytes decides
            // the result. An earlier entry may be loaded into the view and then replaced.
            imageData.forEach { img ->
                val bytes = img.imageData
                // Entries of 10 bytes or less are not treated as an image
                if (bytes != null && bytes.size > 10) {

                    val base64 = AppUtils.Base64EncodeToString(bytes, 0)
                    latestLogo = base64

                    if (latestLogo != "" && lastLogoBase64 != latestLogo) {

                        lastLogoBase64 = latestLogo
                        // Memory and disk caching are off, so the preview comes from the bytes
                        // just read. Decoding is capped at 500 by 500.
                        ImageLoader.with(this)
                            .load(AppUtils.decodeBase64(latestLogo))
                            .apply(
                                ImageRequestOptions()
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(CacheStrategy.NONE)
                                    .override(500, 500)
                            )
                            .into(getBinding().logoImage)
                    }
                }
            }
        }

        fun CompanySettingsFragment2.loadSignBitmaps(imageKey: String) {
            val imageData = db.getSpecificImageInfoList(imageKey)
            // This follows the same rules as the logo loop: entries of 10 bytes or less are
            // skipped and the last usable entry wins.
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
                            .into(getBinding().signImage)
                    }
                }
            }
        }


        // A null or empty key skips the lookup, which leaves the image counted as absent below.
        if (logoImagePK != null && logoImagePK != "") {
            loadLogoBitmaps(logoImagePK)
        }
        if (signImagePK != null && signImagePK != "") {
            //Fetch Signature Images
            loadSignBitmaps(signImagePK)

        }
        // The local loaders read from db synchronously, so it is closed only after both have
        // returned.
        db.close()

        // With neither image, both preview layouts are hidden and bottomSignView is shown instead.
        if (latestLogo == "" && latestSign == "") {
            getBinding().mainSignatureLayout.visibility = View.GONE
            getBinding().imagesLayout.visibility = View.GONE
            getBinding().bottomSignView.visibility = View.VISIBLE
        } else {

            getBinding().mainSignatureLayout.visibility = View.VISIBLE
            getBinding().imagesLayout.visibility = View.VISIBLE
            getBinding().bottomSignView.visibility = View.GONE

            if (latestLogo == "") {
                getBinding().logoImage.visibility = View.GONE
            } else {
                getBinding().logoImage.visibility = View.VISIBLE
            }

            if (latestSign == "") {
                getBinding().dividerSignView.visibility = View.GONE
                getBinding().signImage.visibility = View.GONE
            } else {
                // The divider appears only when both a logo and a signature are shown.
                if (latestLogo == "") {
                    getBinding().dividerSignView.visibility = View.GONE
                } else {
                    getBinding().dividerSignView.visibility = View.VISIBLE
                }

                getBinding().signImage.visibility = View.VISIBLE
            }
        }
    }

    private fun applyLabels() {
        // A stored preference string replaces the label. The English text is used when the key is
        // absent.
        getBinding().nameHeader.hint =
            getPreferences().getString("BusinessNameKey", "Business Name")
        getBinding().emailHeader.hint =
            getPreferences().getString("EmailKey", "Email")
        getBinding().phoneHeader.hint =
            getPreferences().getString("PhoneKey", "Phone")
        getBinding().mobileHeader.hint =
            getPreferences().getString("MobileKey", "Mobile")
        getBinding().faxHeader.hint =
            getPreferences().getString("FaxKey", "Fax")
        getBinding().websiteHeader.hint =
            getPreferences().getString("UrlKey", "Website")
        getBinding().languageHeader.hint =
            getPreferences().getString("DateNumberFormatKey", "Date/Number Format")
        getBinding().currencyHeader.hint =
            getPreferences().getString("CurrencyKey", "Currency")
        getBinding().addressHeader.hint =
            getPreferences().getString("AddressKey", "Address")
        getBinding().regHeader.hint =
            getPreferences().getString("RegistrationNumberKeyForCompany", "Reg. No")
        getBinding().taxIdHeader.hint =
            getPreferences().getString("VatNoKey", "Tax ID")
        getBinding().decimalPlacesText.text =
            getPreferences().getString("DecimalplacesKey", "Decimal Places")
        getBinding().dueDateHeader.hint =
            getPreferences().getString("PaymentTerms", "Payment Terms")
        getBinding().yearHeader.hint =
            getPreferences().getString("FinancialYearKey", "Financial Year start")

        getBinding().pdfTemplateHeader.text =
            getPreferences().getString("PDFSettingsKey", "PDF & Print Settings")

        getBinding().acceptPaymentHeader.text =
            getPreferences().getString("PaymentMethodsKey", "Payment Methods")
        getBinding().notesHeader.text =
            getPreferences().getString("NotesKey", "Notes")
        getBinding().termsHeader.text =
            getPreferences().getString("TermsAndConditionKey", "Terms & Conditions")
        getBinding().taxHeader.text =
            getPreferences().getString("TaxesKey", "Taxes")
        getBinding().emailTempHeader.text =
            getPreferences().getString("EmailTemplatesKey", "Email Templates")
        getBinding().bankHeader.text =
            getPreferences().getString("BanksDetailsLable", "Bank Details")
        getBinding().signHeader.text =
            getPreferences().getString("SignatureKey", "Signature")
        getBinding().teamsHeader.text =
            getPreferences().getString("TeamKey", "Team")

        // This runs after the generic labels are set.
        applyCountryLabels()
    }

    private fun buildDocumentTypesJson(): String {
        // All values are strings and the key names are fixed. On any exception the error is logged
        // and an empty string is returned, which is not JSON.
        return try {
            JSONObject().apply {
                put("get_invoice", altInvoiceLink)
                put("get_bill", billTerms)
                put("get_proforma", proformaTerms)
                put("get_sales", salesTerms)
                put("get_estimate", estimateTerms)
                put("get_dc", altDeliveryChallanLink)
                put("get_po", poTerms)
                put("get_credit_notes", creditTerms)
                put("get_dn", dnTerms)
            }.toString()
        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
            ""
        }
    }

    private fun saveSettings() {
        val db = DatabaseHelper(requireActivity())
        db.open()
        // These arguments are positional, so their order must match updateCompanySettings.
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

        // This runs only after the update has been written and the database closed.
        AppUtils.notifySettingsUpdated(requireActivity())
    }

}
