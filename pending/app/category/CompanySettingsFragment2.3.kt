package app.category

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.Log
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.evdedor.timetracker.R
import app.detail.AppUtils
import app.template.settings.ScannerFragment
import text.StringUtils
import imagerequest.ImageRequestOptions
import imageloader.ImageLoader
import imagecache.CacheStrategy
import org.json.JSONObject
import java.util.Locale

/*
 * Part of the company settings screen. This section builds the JSON strings for
 * purchase-order and terms-and-notes data, and applies theme colours, the logo or
 * initial, and country-specific labels to the views. It relies on these members,
 * declared elsewhere in the class:
 *   private fun getBinding()
 *   fun getCountryWiseSettings(): CountryWiseSettingsModel
 *   fun getCurrentLocale(): Locale
 *   fun getPreferences(): SharedPreferences (inherited from ScannerFragment)
 */
class CompanySettingsFragment : ScannerFragment(), View.OnClickListener {

    /**
     * Zero until assigned, and a colour int of 0 is fully transparent, so tinting before this is
     * set multiplies the views to transparent.
     */
    @ColorInt
    private var accentColor: Int = 0
    /**
     * Same rule as accentColor: 0 is transparent until a real colour is assigned.
     */
    @ColorInt
    private var themeColor: Int = 0

    private var companyLogo = ""
    private var companyName = ""
    private var defaultLanguage = "en"
    private var salesLink = ""
    private var companyEmail = ""
    private var billLink = ""
    private var debitNoteLink = ""
    private var poNote = ""
    private var proformaLink = ""
    private var salesTerms = ""
    private var altDeliveryChallanLink = ""

    private var dnTerms = ""
    private var billTerms = ""
    private var poTerms = ""
    private var proformaTerms = ""
    private var bccEstimate = ArrayList<String>()
    private var proformaFileName = ""
    private var fiscalYearLabel = ""


    /**
     * Stays "" until a supported country sets it.
     */
    private var paperSize = ""

    // region CreateJson
    @SuppressLint("LogNotTimber")
    private fun createPoJson(): String {
        // Starts empty so that any failure while building returns "" instead of throwing; callers
        // should read "" as no JSON.
        var createPoJ = ""

        try {
            val createPoObject = JSONObject()

            // These key names are what the stored JSON is read by, so renaming one breaks reading
            // data saved earlier.
            createPoObject.put("po_notes", poNote)
            createPoObject.put("po_terms", poTerms)


            createPoJ = createPoObject.toString()


        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
        }

        return createPoJ
    }

    @SuppressLint("LogNotTimber")
    private fun createTermsAndNotesJson(): String {
        // As with the purchase-order JSON, a failure leaves this as "" and only a log line records
        // why.
        var createJ = ""

        try {
            val createObject = JSONObject()

            // Each terms or notes field goes under its own fixed key; the field-to-key pairing
            // here is the only place that decides which text lands under which key.
            createObject.put("proforma_terms", proformaTerms)
            createObject.put("proforma_notes", proformaLink)
            createObject.put("sales_terms", salesTerms)
            createObject.put("sales_notes", salesLink)
            createObject.put("deliverychallan_terms", altDeliveryChallanLink)
            createObject.put("deliverychallan_notes", companyEmail)
            createObject.put("bill_terms", billTerms)
            createObject.put("bill_notes", billLink)
            createObject.put("dn_terms", dnTerms)
            createObject.put("dn_notes", debitNoteLink)

            createJ = createObject.toString()


        } catch (e: Exception) {
            Log.e("CreateJson", "->$e")
        }

        return createJ
    }

    // endregion

    private fun applyThemeColors() {
        // isForceDarkAllowed exists only from API 29, hence the guard. Turning force dark off
        // stops the system from recolouring the segment group on top of the explicit dark-mode
        // colours set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getBinding().segmentGroup.isForceDarkAllowed = false
            // In dark mode every segment gets white text, selected or not, so only the selected
            // background marks the choice.
            if (AppUtils.isDarkMode(requireActivity())) {
                getBinding().segmentGroup.selectedBackground =
                    ContextCompat.getColor(requireActivity(), R.color.lightgrey)
                getBinding().segmentGroup.setBackground(
                    ContextCompat.getColor(requireActivity(), R.color.black_75)
                )
                getBinding().segmentFirst.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                getBinding().segmentFirst.selectedTextColor = ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
                getBinding().segmentSecond.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                getBinding().segmentSecond.selectedTextColor = ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
                getBinding().segmentThird.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                getBinding().segmentThird.selectedTextColor = ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
                getBinding().segmentFourth.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                getBinding().segmentFourth.selectedTextColor = ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
                getBinding().segmentFifth.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.white
                    )
                )
                getBinding().segmentFifth.selectedTextColor = ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            }
        }
        // A missing preference reads as "", so unless the stored value equals the default theme
        // name this takes the custom-theme branch.
        if (getPreferences().getString(
                "themeSelectedColor",
                ""
            ) == AppUtils.defaultThemeColor
        ) {
            // With the default theme the drawables are multiplied by accentColor, which keeps
            // their own shading; the else branch uses SRC_ATOP, which paints themeColor over the
            // drawable's opaque pixels and drops its original colour.
            getBinding().fifthTintedView.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )

            getBinding().fourthTintedView.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )

            getBinding().thirdTintedView.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )

            getBinding().ninthTintedView.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )

            getBinding().seventhTintedView.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )
            getBinding().secondTintedView.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )
            getBinding().firstTintedView.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )
            getBinding().eighthTintedView.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )
            getBinding().sixthTintedView.background.setColorFilter(
                accentColor,
                PorterDuff.Mode.MULTIPLY
            )
            // Light mode alone gets the 3-pixel grey border and blue selection; dark mode keeps
            // the colours set in the block above.
            if (!AppUtils.isDarkMode(requireActivity())) {
                getBinding().segmentGroup.setBorder(
                    3,
                    ContextCompat.getColor(requireActivity(), R.color.liggray),
                    0,
                    0
                )
                getBinding().segmentGroup.selectedBackground =
                    ContextCompat.getColor(requireActivity(), R.color.blue)
            }
        } else {
            // All nine tinted views must be listed in both branches, or one keeps the tint from
            // the other theme.
            getBinding().fifthTintedView.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )

            getBinding().fourthTintedView.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )

            getBinding().thirdTintedView.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )

            getBinding().ninthTintedView.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )

            getBinding().seventhTintedView.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )
            getBinding().secondTintedView.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )
            getBinding().firstTintedView.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )
            getBinding().eighthTintedView.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )
            getBinding().sixthTintedView.background.setColorFilter(
                themeColor,
                PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    private fun applyLogoOrInitial() {
        val drawable = getBinding().initialContainer.background
        if (getPreferences().getString(
                "themeSelectedColor",
                ""
            ) == AppUtils.defaultThemeColor
        ) {
            // Default theme gets a fixed blue that replaces the drawable colour; a custom theme
            // multiplies themeColor into it instead.
            drawable.setColorFilter(
                ContextCompat.getColor(requireActivity(), R.color.blue),
                PorterDuff.Mode.SRC_ATOP
            )
        } else {
            drawable.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY)
        }
        getBinding().initialContainer.background = drawable


        val gradientDrawable = getBinding().logoFrame.background
        // Throws ClassCastException unless the layout gives logoFrame a GradientDrawable
        // background, since setStroke exists only on that type.
        var deactivateGradientDrawable = gradientDrawable as GradientDrawable

        deactivateGradientDrawable.setStroke(
            2, Color.WHITE
        )
        getBinding().logoFrame.background = deactivateGradientDrawable


        // Only an empty path counts as no logo; any other value is handed to the image loader even
        // if the file is missing.
        if (companyLogo == "") {
            getBinding().logoImage.visibility = View.GONE
            getBinding().logoFrame.visibility = View.GONE
            getBinding().initialContainer.visibility = View.VISIBLE

            // Initial is uppercased with Locale.ROOT so the letter does not change with the device
            // locale, for example the Turkish dotted i.
            if (StringUtils.trim(companyName).toString() != "") {

                getBinding().initialText.text =
                    StringUtils.firstChar(companyName).toString().uppercase(Locale.ROOT)

            } else {
                // A blank or whitespace-only company name falls back to this fixed letter.
                getBinding().initialText.text = "M"
            }
        } else {
            getBinding().logoImage.visibility = View.VISIBLE
            getBinding().logoFrame.visibility = View.VISIBLE
            getBinding().initialContainer.visibility = View.GONE
            // Memory and disk caches are both skipped, so every load reads the file anew and a
            // logo rewritten under the same path shows at once; override caps the decoded size at
            // 500 by 500.
            ImageLoader.with(this)
                .load(AppUtils.getImagePath(companyLogo))
                .apply(
                    ImageRequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(CacheStrategy.NONE)
                        .override(500, 500)
                )
                .into(
                    getBinding().logoImage
                )
        }
    }

    private fun applyCountryLabels() {
        // These preference values are the labels used when the locale country or the selected
        // language matches none of the cases below.
        var stateKey = getPreferences().getString("EnterStateKey", "State")
        var zipKey = getPreferences().getString("EnterZipKey", "Zip")
        var registrationNumberKey = getPreferences().getString("RegistrationNumberKeyForCompany", "Reg. No")
        var financialYearKey = getPreferences().getString("FinancialYearKey", "Financial Year start")

        // Only these seven country codes have settings; any other country gives null, which leaves
        // the preference labels and paperSize as they were.
        val countryWiseInfo = if (getCurrentLocale().country == "US") {
            getCountryWiseSettings().usa
        } else if (getCurrentLocale().country == "GB") {
            getCountryWiseSettings().uk
        } else if (getCurrentLocale().country == "IN") {
            getCountryWiseSettings().ind
        } else if (getCurrentLocale().country == "CA") {
            getCountryWiseSettings().cad
        } else if (getCurrentLocale().country == "AU") {
            getCountryWiseSettings().aus
        } else if (getCurrentLocale().country == "AE") {
            getCountryWiseSettings().uae
        } else if (getCurrentLocale().country == "ZA") {
            getCountryWiseSettings().sa
        } else {
            null
        }

        countryWiseInfo?.let {
            // "1" means A4; every other paper size value maps to "2".
            paperSize = if (countryWiseInfo.paper_size.value == "A4") {
                "1"
            } else {
                "2"
            }

            // A missing key already reads as "en", so only a stored empty or null value is
            // replaced with defaultLanguage here.
            if (getPreferences().getString("selected_language", "en").isNullOrEmpty()) {
                val editor = getPreferences().edit()
                editor.putString("selected_language", defaultLanguage)
                editor.apply()
            }

            // Language codes match without regard to case; a code outside this list leaves the
            // preference labels in place.
            if (getPreferences().getString("selected_language", "en")
                    .equals("en", true)
            ) {
                // Each label is taken from the first title_key entry, so an empty list throws
                // IndexOutOfBoundsException.
                registrationNumberKey = countryWiseInfo.tax_id.title_key[0].en
                stateKey = countryWiseInfo.state.title_key[0].en
                zipKey = countryWiseInfo.zip_code.title_key[0].en

                // Only the entry whose title_key is "FinancialYearKey" supplies the label; if none
                // matches, the preference value stays.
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

        // This hint always comes from the stored preference; the country-specific registration
        // label goes to the tax id field below.
        getBinding().registrationNumberInput.hint = getPreferences().getString("RegistrationNumberKeyForCompany", "Reg. No")
        getBinding().taxIdInput.hint = registrationNumberKey
        getBinding().financialYearInput.hint = financialYearKey
    }

}
