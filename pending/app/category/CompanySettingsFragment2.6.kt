package app.category

import android.content.Intent
import android.util.Log
import android.view.View
import app.databinding.CompanyDetailFragmentBinding
import app.detail.AppUtils
import app.productlist.CompanyListLoader
import app.template.settings.ScannerFragment
import com.evdedor.Payment.AcceptedPaymentActivity
import dashboard.ActivityResultHelper
import org.json.JSONObject

class CompanySettingsFragment2 : ScannerFragment(), View.OnClickListener {

    private var binding: CompanyDetailFragmentBinding? = null
    private var activityLauncher: ActivityResultHelper? = null

    private val launchTemplate = 0
    private val paymentRequestCode = 0


    private var companyPk = ""
    private var currencyCode = ""
    private var estimateLink = ""
    private var creditNote = ""
    private var estimateTerms = ""
    private var creditTerms = ""
    private var fontColorJson = ""
    private var fiscalYearLabel = ""



    private fun onTermsResult(resultCode: Int, data: Intent?) {
        // Routes the result through the shared handler under the launchTemplate request code.
        handleActivityResult(launchTemplate, resultCode, data) }


    private fun openLoadingDialog() {
        CompanyListLoader(requireActivity(), true, MemberCountListener(this))
    }



    // Fills the month names and the due date options from the localized preference strings.
    private fun loadTermOptions() {
        // Index i holds month i + 1, from January at 0 to December at 11; the English name is used
        // when the key is missing.
        startMonthNames = arrayOfNulls(12)
        startMonthNames[0] = preferences.getString("JanuaryKey", "January")
        startMonthNames[1] = preferences.getString("FebruaryKey", "February")
        startMonthNames[2] = preferences.getString("MarchKey", "March")
        startMonthNames[3] = preferences.getString("AprilKey", "April")
        startMonthNames[4] = preferences.getString("MayKey", "May")
        startMonthNames[5] = preferences.getString("JuneKey", "June")
        startMonthNames[6] = preferences.getString("JulyKey", "July")
        startMonthNames[7] = preferences.getString("AugustKey", "August")
        startMonthNames[8] = preferences.getString("SeptemberKey", "September")
        startMonthNames[9] = preferences.getString("OctoberKey", "October")
        startMonthNames[10] = preferences.getString("NovemberKey", "November")
        startMonthNames[11] = preferences.getString("DecemberKey", "December")

        // Twelve terms ordered from on receipt up to 180 days; code that picks an option by
        // position relies on this order.
        dueDateOptions = arrayOfNulls(12)
        dueDateOptions[0] = preferences.getString("NetonreceiptKey", "Net on receipt")
        dueDateOptions[1] = preferences.getString("Net7Key", "Net 7")
        dueDateOptions[2] = preferences.getString("Net10Key", "Net 10")
        dueDateOptions[3] = preferences.getString("Net15Key", "Net 15")
        dueDateOptions[4] = preferences.getString("Net20Key", "Net 20")
        dueDateOptions[5] = preferences.getString("Net30Key", "Net 30")
        dueDateOptions[6] = preferences.getString("Net45Key", "Net 45")
        dueDateOptions[7] = preferences.getString("Net50Key", "Net 50")
        dueDateOptions[8] = preferences.getString("Net60Key", "Net 60")
        dueDateOptions[9] = preferences.getString("Net90Key", "Net 90")
        dueDateOptions[10] = preferences.getString("Net120Key", "Net 120")
        dueDateOptions[11] = preferences.getString("Net180Key", "Net 180")
    }


    private fun launchPaymentActivity() {
        val intent = Intent(requireActivity(), AcceptedPaymentActivity::class.java)
        // Brings an already running payment screen to the front instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        intent.putExtra("get_paypal", fontColorJson)
        intent.putExtra("companyPK", companyPk)
        intent.putExtra("isComingFrom", "company")
        // Uses the second element of the split currency, so a value that splits into fewer than
        // two parts throws here.
        intent.putExtra("CurrencyCode", AppUtils.splitCurrency(currencyCode)[1])
        intent.putExtra("selectedPaymentMethodList", selectedPaymentMethods)

        activityLauncher?.launch(paymentRequestCode, intent) { resultCode, data ->
            handleActivityResult(paymentRequestCode, resultCode, data)
        }

    }


    private fun buildCreditTermsJson(): String {
        return try {
            val obj = JSONObject()
            obj.put("credit_terms", creditTerms)
            obj.put("credit_notes", creditNote)
            obj.toString()

        } catch (e: Exception) {
            // Any failure is logged and turned into an empty string, so callers get "" rather than
            // an exception.
            Log.e("CreateJson", "->${e}")
            ""
        }
    }


    private fun buildEstimateTermsJson(): String {
        return try {
            val obj = JSONObject()
            obj.put("estimate_terms", estimateTerms)
            // The estimate note is sent under "estimate_notes" but is read from estimateLink.
            obj.put("estimate_notes", estimateLink)
            obj.toString()

        } catch (e: Exception) {
            Log.e("CreateJson", "->${e}")
            ""
        }
    }

    private fun requireBinding(): CompanyDetailFragmentBinding {
        // Throws NullPointerException whenever binding is null.
        return binding!!
    }

    private class MemberCountListener(parent: CompanySettingsFragment2) : CompanyListLoader.LoadListener {

        override fun onLoaded(userCount: Int) {

        }

        override fun onFailed(error: String) {

        }
    }
}
