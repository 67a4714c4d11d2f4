/*
 * Shows a read-only summary of one contact: onCreateView inflates the binding, and onViewCreated
 * calls loadPeopleDetails. That method reads the fragment arguments, fills every label from
 * preferences, then overwrites the value rows with data from the first PeopleDetail. Tax rows come
 * either from ids in a "Tax" JSON array, resolved against TaxLoader's list, or from a dictionary
 * of Tax1..TaxN names. Each row is hidden when its value is blank or zero. The payment switch
 * writes to the database on every toggle, and the binding is valid only between onCreateView and
 * onDestroyView.
 */
package app.contact.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import constants.AppConstants
import database.ActivityConstants
import database.DatabaseHelper
import database.DatabaseHelper as DatabaseHelperImpl
import app.databinding.ContactViewSettingBinding
import app.detail.AppUtils
import app.detail.PeopleDetail
import app.detail.TaxLoader
import app.template.settings.ScannerFragment
import com.evdedor.timetracker.R
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class PeopleDetailFragment : ScannerFragment() {

    private var peoplePk = ""
    /**
     * Filled from the arguments; it becomes an empty list when reading them throws, so the size
     * check below skips every value row.
     */
    private lateinit var peopleDetails : ArrayList<PeopleDetail>
    private var contactType = 0

    /**
     * Resolved once in loadPeopleDetails; inputColor marks filled values and greyColor marks a
     * blank display name.
     */
    private var inputColor = 0
    private var greyColor = 0
    private var themeColor = 0

    /**
     * displayName joins firstPart and secondPart from AppUtils.splitName with one space, so two
     * empty parts give " ", which trim treats as blank.
     */
    private var displayName = ""
    private var name = ""
    private var firstPart = ""
    private var secondPart = ""

    /**
     * Comma-separated names for the task and product tax rows; a blank value hides the row.
     */
    private var taxNames = ""
    private var secondaryTaxNames = ""
    private var memo = ""
    private var amount = 0.0
    private var notes = ""

    private var binding: ContactViewSettingBinding? = null

    /**
     * Throws NullPointerException before onCreateView or after onDestroyView, because binding is
     * null then.
     */
    private fun getBinding() = binding!!

    private fun loadPeopleDetails() {

      // If arguments is null or a list is missing, a !! throws and is caught here, so the fragment
      // still shows its labels.
      try {
          peoplePk = arguments?.getString("peoplePk", "")!!
          contactType = arguments?.getInt("selectedContactType", 0)!!
          peopleDetails = arguments?.getParcelableArrayList<PeopleDetail>("peopleDetailArrayList")!!
      } catch (e: Exception)
      {
          e.printStackTrace()
          peopleDetails = arrayListOf()
      }

        // The payment switch is disabled when the user's contact right equals either the customer
        // or the vendor type constant.
        getBinding().switchPayment.isEnabled = AppConstants.userRights.contact != ActivityConstants.customerType && AppConstants.userRights.contact !=  ActivityConstants.vendorType
        inputColor = ContextCompat.getColor(requireActivity(), R.color.input_color)
        greyColor = ContextCompat.getColor(requireActivity(), R.color.dark_grey)
        themeColor = Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
        // Labels are set before the detail check, so without a detail each value text keeps its
        // label string.
        setLabels()
        if (peopleDetails.size > 0) {
            // Only the first detail in the list is shown.
            val peopleDetail = peopleDetails[0]
            name = peopleDetail.imageUrl ?: ""
            val p = AppUtils.splitName(name)
            firstPart = p[0]
            secondPart = p[1]
            displayName = String.format("%s %s", firstPart, secondPart)
            getBinding().switchPayment.isChecked = peopleDetail.extra2 == "1"

            // The full tax list, used to turn stored tax ids into names.
            val taxListRepo = TaxLoader()
            val taxList = taxListRepo.loadTaxItems(requireActivity(),"ALL", "", "")

            // The id-array form takes priority; the dictionary form is read only when this string
            // is null or empty.
            if (peopleDetail.getTaxTask() != null && peopleDetail.getTaxTask() != "") {
                // Non-empty text that is not valid JSON throws JSONException here, outside the try
                // block.
                val jsonObject = JSONObject(peopleDetail.getTaxTask()!!)
                val taxTask = jsonObject.opt("Tax")
                // A "Tax" value that is not an array leaves taxNames unchanged.
                if (taxTask is JSONArray && jsonObject.has("Tax")) {
                    taxNames = ""
                    val jsonArray = jsonObject.getJSONArray("Tax")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val taxId = jsonArray.getString(i)
                            // Ids with no matching tax are skipped, so ids [a, b, c] where only a
                            // and c are known give "nameA, nameC".
                            val matchingTax = taxList.find { it.id == taxId }
                            if (matchingTax != null) {
                                taxNames = if (taxNames == "") {
                                    matchingTax.name ?: ""
                                } else {
                                    taxNames.plus(", ").plus(matchingTax.name)
                                }
                            }

                        }
                    }

                }
            } else {
                if (peopleDetail.getDicTask() != null && peopleDetail.getDicTask() != "") {

                    val jsonObject = JSONObject(peopleDetail.getDicTask()!!)
                    if (jsonObject.length() > 0) {
                        // Reads keys Tax1..TaxN, where N is the object's key count; {Tax1:"VAT",
                        // Tax2:"GST"} gives "VAT, GST". If a key in that run is absent, getString
                        // throws.
                        for (i in 0 until jsonObject.length()) {
                            taxNames = if (taxNames == "") {
                                jsonObject.getString("Tax".plus((i + 1)))
                            } else {

                                taxNames.plus(", ").plus(jsonObject.getString("Tax".plus((i + 1))))
                            }

                        }
                    } else {
                        taxNames = ""
                    }

                } else {
                    taxNames = ""
                }
            }
            // Product taxes take the same two forms, id array first and then dictionary, and build
            // secondaryTaxNames.
            if (peopleDetail.taxProduct != null && peopleDetail.taxProduct != "") {

                val jsonObject = JSONObject(peopleDetail.taxProduct!!)
                if (jsonObject.has("Tax") && jsonObject.get("Tax") is JSONArray) {
                    secondaryTaxNames = ""
                    val jsonArray = jsonObject.getJSONArray("Tax")
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (i in 0 until jsonArray.length()) {
                            val taxId = jsonArray.getString(i)
                            val matchingTax = taxList.find { it.id == taxId }
                            if (matchingTax != null) {
                                secondaryTaxNames = if (secondaryTaxNames == "") {
                                    matchingTax.name ?: ""
                                } else {
                                    secondaryTaxNames.plus(", ").plus(matchingTax.name)
                                }
                            }
                        }
                    }

                }
            } else {
                if (peopleDetail.taxDicProduct != null && peopleDetail.taxDicProduct != "") {

                    val jsonObject = JSONObject(peopleDetail.taxDicProduct!!)
                    if (jsonObject.length() > 0) {
                        for (i in 0 until jsonObject.length()) {
                            // The first entry is chosen by index, so the result does not depend on
                            // what secondaryTaxNames held before.
                            secondaryTaxNames = if (i == 0) {
                                jsonObject.getString("Tax".plus((i + 1)))
                            } else {

                                secondaryTaxNames.plus(", ").plus(jsonObject.getString("Tax".plus((i + 1))))
                            }
                        }
                    } else {
                        secondaryTaxNames = ""
                    }

                } else {
                    secondaryTaxNames = ""
                }
            }
            memo = peopleDetail.source ?: ""
            // category is parsed with a Locale built from thirdValue and secondValue; null or
            // empty gives 0.0, which hides the rate row.
            amount =
                if (peopleDetail.category != null && peopleDetail.category != "") AppUtils.parseAmount(
                    Locale(thirdValue, secondValue),
                    peopleDetail.category!!
                ) else 0.0
            notes =
                if (peopleDetail.lastName == null || peopleDetail.lastName == "") "" else peopleDetail.lastName ?: ""
            // A display name of only whitespace counts as blank and leaves the label text in grey.
            if (displayName.trim() != "") {

                if (AppUtils.isRtl(displayName)) {
                    // left-to-right mark keeps the text direction
                    getBinding().tvCurrencyVal.text = "\u200E".plus(displayName)
                } else {
                    getBinding().tvCurrencyVal.text = displayName
                }
                getBinding().tvCurrencyVal.setTextColor(inputColor)

            } else {

                getBinding().tvCurrencyVal.setTextColor(greyColor)
            }
            if (taxNames.trim() != "") {
                getBinding().layoutTaskTax.visibility = View.VISIBLE
                getBinding().tvTaskTaxVal.text = taxNames
                getBinding().tvTaskTaxVal.setTextColor(inputColor)

            } else {
                getBinding().layoutTaskTax.visibility = View.GONE
            }

            if (secondaryTaxNames.trim() != "") {
                getBinding().layoutProductTax.visibility = View.VISIBLE
                getBinding().tvProductTax.text = secondaryTaxNames
                getBinding().tvProductTax.setTextColor(inputColor)

            } else {
                getBinding().layoutProductTax.visibility = View.GONE
            }


            // Only an exact zero hides the rate row; any other value, negative ones included, is
            // formatted and shown.
            if (amount != 0.0) {
                getBinding().layoutHourlyRate.visibility = View.VISIBLE
                getBinding().tvHourlyRateVal.text = AppUtils.formatCurrency(
                    amount.toString(),
                    "",
                    false,
                    true,
                    firstPart,
                    true,
                    "",
                    firstValue,
                    thirdValue,
                    secondValue
                )
                getBinding().tvHourlyRateVal.setTextColor(inputColor)

            } else {
                getBinding().layoutHourlyRate.visibility = View.GONE
            }
            if (notes.trim() != "") {
                getBinding().layoutNotes.visibility = View.VISIBLE
                getBinding().tvNotes.text = notes
                getBinding().tvNotes.setTextColor(inputColor)

            } else {
                getBinding().layoutNotes.visibility = View.GONE
            }

            // Set after isChecked is assigned from extra2, so loading the stored value does not
            // cause a write. Each toggle opens a new DatabaseHelper, stores 1 or 0 for this
            // detail's pk, closes it and refreshes.
            getBinding().switchPayment.setOnCheckedChangeListener { button: CompoundButton?, b: Boolean ->
                val database: DatabaseHelper = DatabaseHelperImpl(requireActivity())
                database.open()
                database.updatePaymentReminder(peopleDetail.pk, if (b) 1 else 0)
                database.close()
                AppUtils.refreshAfterSave(requireActivity())
            }
        }
    }

    /**
     * Each header and its value text get the same preference string; loadPeopleDetails overwrites
     * the value texts later when a detail exists.
     */
    private fun setLabels() {
        getBinding().tvHeaderCurrency.text = preferences.getString("CurrencyKey", "Currency")
        getBinding().tvCurrencyVal.text = preferences.getString("CurrencyKey", "Currency")
        getBinding().tvHeaderTaskTax.text = preferences.getString("TaskTaxKey", "Task Tax")
        getBinding().tvTaskTaxVal.text = preferences.getString("TaskTaxKey", "Task Tax")
        getBinding().tvHeaderProductTax.text = preferences.getString("ProductTaxKey", "Product Tax")
        getBinding().tvProductTax.text = preferences.getString("ProductTaxKey", "Product Tax")
        getBinding().tvHeaderHourlyRate.text = preferences.getString("HoursRateKey", "Hourly Rate")
        getBinding().tvHourlyRateVal.text = preferences.getString("HoursRateKey", "Hourly Rate")
        getBinding().tvHeaderNotes.text = preferences.getString("NotesKey", "Notes")
        getBinding().tvNotes.text = preferences.getString("NotesKey", "Notes")
        getBinding().tvPaymentReminder.text = preferences.getString("PaymentReminderKey", "Payment Reminder")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment adds the returned root view itself.
        binding = ContactViewSettingBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so the binding that loadPeopleDetails uses already exists.
        loadPeopleDetails()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy; any getBinding call after this throws.
        binding = null
    }

}
