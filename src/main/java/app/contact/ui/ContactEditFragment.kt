/*
 * Drives a settings screen for creating or editing a contact's currency, task and product taxes,
 * payment terms, hourly rate, customer/vendor status and notes. onViewCreated calls setupViews,
 * which reads the fragment arguments and loads company and tax data. It then fills state from a
 * passed PeopleDetail in edit mode, or from company defaults for a new contact, before wiring the
 * currency, tax and contact widgets. Edited values live in fields with public getters and private
 * setters: the two tax popups rebuild the JSON fields when dismissed, and saveInputs copies the
 * free-text fields. One lastPopupTime timestamp is shared by the currency dropdown and both tax
 * popups to suppress repeated openings.
 */
package app.contact.ui

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import app.adapter.CurrencyAdapter
import app.adapter.TaxListAdapter
import constants.AppConstants
import app.databinding.NewEditContactSettingsBinding
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.detail.PeopleDetail
import app.detail.TaxItem
import app.detail.TaxLoader
import app.template.settings.ScannerFragment
import com.evdedor.timetracker.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Relies on preferences, allFunction, getAppType() and firstValue, secondValue and thirdValue,
 * none of which is declared in this class; the last three are only passed through to the AppUtils
 * formatting helpers.
 */
class ContactEditFragment : ScannerFragment() {

    private var isEditMode = false
    private var peoplePk = ""
    private var isKeyboardShown = false
    /**
     * Elapsed-realtime millis of the last popup opening. The currency field waits 2000 ms after it
     * and the tax popups 1500 ms, so opening any one of them also blocks the others for that
     * window.
     */
    private var lastPopupTime = 0L
    /**
     * Assigned only in edit mode; reading it for a new contact would throw
     * UninitializedPropertyAccessException, so only edit-mode paths touch it.
     */
    lateinit var peopleDetailList: ArrayList<PeopleDetail>
    /**
     * Assigned by loadCompanyDetails, which sets an empty list before loading so that a failed
     * load still leaves it initialised.
     */
    lateinit var companyDetailList: ArrayList<CompanyInfo>
    /**
     * Both tax lists are replaced by loadTaxData on every tax-field click. applyIndiaTaxFilters
     * removes entries from them in place, and the popups set each item's defaultFlag.
     */
    lateinit var proTaxDetailList: ArrayList<TaxItem>
    lateinit var taskTaxDetailList: ArrayList<TaxItem>
    /**
     * Holds the currency locale identifier. Typing into the currency field clears it, along with
     * currencyCode and currencySymbol, until a dropdown item is picked.
     */
    var locale = ""
    var currencyCode = ""
    var currencySymbol = ""
    /**
     * Twelve preference-backed labels, index-aligned with paymentDaysValues; lazy so preferences
     * are read on first use rather than when the fragment is constructed.
     */
    private val paymentTermLabels: List<String?> by lazy {
        listOf(
            preferences.getString("NetonreceiptKey", "Net on receipt"),
            preferences.getString("Net7Key", "Net 7"),
            preferences.getString("Net10Key", "Net 10"),
            preferences.getString("Net15Key", "Net 15"),
            preferences.getString("Net20Key", "Net 20"),
            preferences.getString("Net30Key", "Net 30"),
            preferences.getString("Net45Key", "Net 45"),
            preferences.getString("Net50Key", "Net 50"),
            preferences.getString("Net60Key", "Net 60"),
            preferences.getString("Net90Key", "Net 90"),
            preferences.getString("Net120Key", "Net 120"),
            preferences.getString("Net180Key", "Net 180")
        )
    }

    private val paymentDaysValues: List<Int> by lazy {
        // Day counts for each label above. For example, index 5 is 30 days, paired with the 'Net
        // 30' default; a value absent from this list cannot be selected.
        listOf(0, 7, 10, 15, 20, 30, 45, 50, 60, 90, 120, 180)
    }

    /**
     * Public read-only results: the payment-term days, status string, tax JSON objects and text
     * fields written by this fragment's dropdowns, popups and saveInputs.
     */
    var selectedPaymentDays = 0
        private set
    /**
     * One of 'active' (both boxes checked), 'Vactive' (vendor only) or 'Cactive';
     * setupContactFields treats any other value, including empty, as customer only.
     */
    var contactStatus = ""
        private set
    /**
     * The Names objects map Tax1..TaxN to tax names. The Details objects hold a 'Tax' array of ids
     * plus 'taxType', which is 1 for inclusive and 2 otherwise.
     */
    var productTaxNames: JSONObject? = null
        private set
    var productTaxDetails: JSONObject? = null
        private set
    var taskTaxNames: JSONObject? = null
        private set
    var taskTaxDetails: JSONObject? = null
        private set
    var hourlyRate = ""
        private set
    var notes = ""
        private set
    /**
     * Taken from the selectedContactType argument; 0 makes a new contact start as 'Cactive', and
     * any other value as 'Vactive'.
     */
    private var contactType = 0
    private var taskTaxInclusive = false
    private var productTaxInclusive = false
    private var inputTextColor = 0
    private var greyColor = 0
    private var themeColor = 0
    /**
     * Copy of AppConstants.contactState taken on each tax-field click; a non-empty value enables
     * applyIndiaTaxFilters.
     */
    private var importState = ""
    private var binding: NewEditContactSettingsBinding? = null
    /**
     * Throws NullPointerException if used before onCreateView assigns binding.
     */
    private val requireBinding get() = binding!!

    /**
     * Order matters. loadCompanyDetails and loadTaxData run before populateFromPeopleDetails or
     * loadDefaultCurrency, which read the lateinit company and tax lists. The setup* calls come
     * last because they read currencyCode, hourlyRate, contactStatus and notes set by those steps.
     */
    private fun setupViews() {
        // Throws if the fragment was created without arguments.
        val args = arguments!!

        peoplePk = args.getString("peoplePk", "")
        isEditMode = args.getBoolean("isEditMode", false)
        contactType = args.getInt("selectedContactType", 0)

        val dueDateAdapter = ArrayAdapter(requireContext(), R.layout.list_item, paymentTermLabels)
        requireBinding.autoDueDate.setAdapter(dueDateAdapter)
        // Position indexes both parallel lists, so choosing 'Net 30' sets selectedPaymentDays to
        // 30.
        requireBinding.autoDueDate.setOnItemClickListener { parent, _, position, _ ->
            selectedPaymentDays = paymentDaysValues[position]
        }

        // Edit mode takes the contact from the arguments; a new contact instead preselects the
        // company's default payment term.
        if (isEditMode) {
            val bundleDetail = args.getParcelableArrayList<PeopleDetail>("peopleDetailArrayList")!!
            peopleDetailList = bundleDetail
        } else {
            val loader = CompanyDetailLoader()
            // This lookup passes 'ONE' and an empty default company key, unlike
            // loadCompanyDetails.
            val companyList = loader.loadCompanyDetail(requireActivity(),preferences.getString(AppConstants.selectedCompanyKey,""),"ONE")

            // Only the first company entry is used. A dueDate of '30' gives index 5 and is
            // selected; '25' gives -1 and is skipped. A non-numeric value throws
            // NumberFormatException, which is swallowed.
            if (companyList.size > 0){
                val companyDetailHolder = companyList[0]
                if (companyDetailHolder.dueDate != null && companyDetailHolder.dueDate.isNotEmpty()) {
                    try {
                        val days = companyDetailHolder.dueDate.toInt()
                        val index = paymentDaysValues.indexOf(days)
                        if (index >= 0 && index < paymentTermLabels.size) {
                            selectPaymentTerms(Integer.parseInt(companyDetailHolder.dueDate))
                        }
                    } catch (_: Exception) {}
                }
            }
        }

        inputTextColor = ContextCompat.getColor(requireActivity(), R.color.input_color)
        greyColor = ContextCompat.getColor(requireActivity(), R.color.dark_grey)

        // Color.parseColor throws IllegalArgumentException on a malformed stored color; '#007aff'
        // is used when none is stored.
        themeColor = Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
        // The blue theme tints both checkboxes with the app's blue resource; any other theme tints
        // them with the stored color string.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_BLUE){
            requireBinding.checkCustomer.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.blue))
            requireBinding.checkVendor.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.blue))
        }else{
            requireBinding.checkCustomer.buttonTintList = ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
            requireBinding.checkVendor.buttonTintList = ColorStateList.valueOf(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
        }

        // Labels come from preferences, with English defaults when a key is missing.
        requireBinding.tvCurrencyHeader.hint = preferences.getString("CurrencyKey","Currency")
        requireBinding.tvTaskTax.hint = preferences.getString("TaskTaxKey","Task Tax")
        requireBinding.tvProductTax.hint = preferences.getString("ProductTaxKey","Product Tax")
        requireBinding.tvDueDate.hint = preferences.getString("PaymentTerms","Payment Terms")
        requireBinding.inputLayoutHourlyRate.text = preferences.getString("HoursRateKey","Hourly Rate")
        requireBinding.tvContactAs.text = preferences.getString("ContactAsKey","Contact As")
        requireBinding.checkCustomer.text = preferences.getString("CustomerKey","Customer")
        requireBinding.checkVendor.text = preferences.getString("VendorKey","Vendor")
        requireBinding.inputLayoutNotes.hint = preferences.getString("NotesKey","Notes")

        loadCompanyDetails()
        loadTaxData()

        // Treats a large gap between the root view and the container as an open soft keyboard
        requireBinding.rootContainer.viewTreeObserver.addOnGlobalLayoutListener {
            if (requireBinding.rootContainer != null) {
                val heightDiff = requireBinding.rootContainer.rootView.height - requireBinding.rootContainer.height
                // Example: with 200 dp equal to 400 px, a root of 2000 px over a container of 1400
                // px differs by 600, so the keyboard counts as shown.
                isKeyboardShown = heightDiff > AppUtils.dpToPx(200)
            }
        }

        // isForceDarkAllowed exists from API 29, hence the version check. In dark theme the three
        // dropdowns opt out of force dark and get an explicit drop-down arrow at their end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (AppUtils.isDarkTheme(requireActivity())) {
                requireBinding.autoDueDate.isForceDarkAllowed = false
                requireBinding.autoProductTax.isForceDarkAllowed = false
                requireBinding.autoTaskTax.isForceDarkAllowed = false
                requireBinding.autoDueDate.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_arrow_drop_down, 0
                )
                requireBinding.autoProductTax.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_arrow_drop_down, 0
                )
                requireBinding.autoTaskTax.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.ic_arrow_drop_down, 0
                )

            }
        }

        // Under one specific host package name, the task-tax label, the hourly-rate row and their
        // dividers are hidden.
        if (activity!!.packageName == "com.evdedor.posandroid") {
            requireBinding.tvTaskTax.visibility = View.GONE
            requireBinding.viewProductTax.visibility = View.GONE
            requireBinding.linearHourlyRate.visibility = View.GONE
            requireBinding.viewHourlyRate.visibility = View.GONE
        }

        // When getAppType() returns 3, the tax fields, payment terms and the contact-as section
        // are hidden; the values behind them are still initialised.
        if (getAppType() == 3) {
            requireBinding.tvTaskTax.visibility = View.GONE
            requireBinding.viewProductTax.visibility = View.GONE
            requireBinding.tvProductTax.visibility = View.GONE
            requireBinding.tvDueDate.visibility = View.GONE
            requireBinding.viewTaskTax.visibility = View.GONE
            requireBinding.linearMainContactAs.visibility = View.GONE
        }

        // Edit mode reads everything from the stored contact; a new contact takes the company's
        // currency and a default status.
        if (isEditMode) {
            populateFromPeopleDetails()
        } else {
            loadDefaultCurrency()
        }

        setupCurrencyField()
        setupTaxFields()
        setupContactFields()
    }

    /**
     * splitCurrency's first part is the code and its second the symbol. With no company row, code,
     * symbol and locale stay empty.
     */
    private fun loadDefaultCurrency() {
        if (companyDetailList.size > 0) {
            locale = companyDetailList[0].selectedCurrency
            val parts = AppUtils.splitCurrency(locale)
            currencyCode = parts[0]
            currencySymbol = parts[1]
        }
        // A contact marked as imported starts with the import notes held in AppConstants.
        if (AppConstants.isContactImported) {
            notes = AppConstants.IMPORT_CONTACT_NOTES
        }
        // Example: contactType 0 gives 'Cactive', so only the customer box starts checked; any
        // other type gives 'Vactive'.
        contactStatus = if (contactType == 0) "Cactive" else "Vactive"
    }

    private fun setupCurrencyField() {
        // Shows 'code symbol'; with both empty the field holds a single space. The false argument
        // sets the text without filtering, and because the watcher is added later it does not fire
        // here.
        requireBinding.autoCurrencyValue.setText("$currencyCode $currencySymbol", false)
        requireBinding.autoCurrencyValue.clearFocus()
        val allCurrencies = AppUtils.getAllCurrencyArrayList(activity)
        // The adapter falls back to 'en_US' when no locale is known.
        val finalLocale = if (locale.equals("", true)) "en_US" else locale
        requireBinding.autoCurrencyValue.dropDownVerticalOffset = 20
        val currencyAdapter = CurrencyAdapter(requireActivity(), allCurrencies!!, finalLocale)
        var allCurrenciesLoaded = false
        requireBinding.autoCurrencyValue.setAdapter(currencyAdapter)

        // Gaining focus opens the dropdown at most once per 2000 ms. The scroll view moves to the
        // top, and the adapter gets either the full currency data filtered by the current text or
        // the complete list unfiltered. The dropdown is then shown 600 ms later through a Handler
        // on the UI thread.
        requireBinding.autoCurrencyValue.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && SystemClock.elapsedRealtime() - lastPopupTime >= 2000) {
                lastPopupTime = SystemClock.elapsedRealtime()
                val nestedScrollView = requireBinding.nestedScrollView
                nestedScrollView.scrollTo(0, 0)
                if(!requireBinding.autoCurrencyValue.text.toString().equals("",true)) {
                    val data = AppUtils.getCurrencyData(activity)
                    currencyAdapter.setCurrencies(data)
                    currencyAdapter.getFilter().filter(requireBinding.autoCurrencyValue.text.toString())
                }else{
                    val data = AppUtils.getAllCurrencyArrayList(activity)
                    currencyAdapter.setCurrencies(data)
                    currencyAdapter.getFilter().filter("")
                }
                Handler().postDelayed({
                    if (requireBinding.autoCurrencyValue != null) {
                        requireBinding.autoCurrencyValue.showDropDown()
                    }
                }, 600)
            }
        }

        // Same steps as the focus listener under the same 2000 ms guard, so a tap that also gives
        // the field focus opens the dropdown only once.
        requireBinding.autoCurrencyValue.setOnClickListener {

            if (SystemClock.elapsedRealtime() - lastPopupTime < 2000) {
                return@setOnClickListener
            }
            lastPopupTime = SystemClock.elapsedRealtime()
            val nestedScrollView = requireBinding.nestedScrollView
            nestedScrollView.scrollTo(0, 0)
            if(!requireBinding.autoCurrencyValue.text.toString().equals("",true)) {
                val data = AppUtils.getCurrencyData(activity)
                currencyAdapter.setCurrencies(data)
                currencyAdapter.getFilter().filter(requireBinding.autoCurrencyValue.text.toString())
            }else{
                val data = AppUtils.getAllCurrencyArrayList(activity)
                currencyAdapter.setCurrencies(data)
                currencyAdapter.getFilter().filter("")
            }
            Handler().postDelayed({
                if (requireBinding.autoCurrencyValue != null) {
                    requireBinding.autoCurrencyValue.showDropDown()
                }
            }, 600)
        }

        // Typing invalidates any chosen currency. An emptied field reloads the full list and
        // reopens the dropdown, while the first character after that swaps in the full currency
        // data once, tracked by allCurrenciesLoaded.
        requireBinding.autoCurrencyValue.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // AutoCompleteTextView reports a completion while setText(text, false) runs, so
                // the item-click handler's own setText does not wipe the currency it just stored.
                if (requireBinding.autoCurrencyValue.isPerformingCompletion) return

                if (!locale.equals("", true)) {
                    locale = ""
                    currencySymbol = ""
                    currencyCode = ""
                }

                if (s.toString().isEmpty()) {
                    allCurrenciesLoaded = false
                    currencyAdapter.setCheckCurrency("")
                    val data = AppUtils.getAllCurrencyArrayList(activity)
                    currencyAdapter.setCurrencies(data)
                    currencyAdapter.getFilter().filter("")

                    Handler().postDelayed({
                        if (requireBinding.autoCurrencyValue != null) {
                            requireBinding.autoCurrencyValue.showDropDown()
                        }
                    }, 600)
                } else if (!allCurrenciesLoaded) {
                    allCurrenciesLoaded = true
                    val data = AppUtils.getCurrencyData(activity)
                    currencyAdapter.setCurrencies(data)
                }
            }
        })

        // Selection stores code, symbol and locale together, so locale is non-empty only after a
        // pick or loaded defaults. Example: code 'USD' and symbol '$' display as 'USD $', with the
        // caret at the end.
        requireBinding.autoCurrencyValue.setOnItemClickListener { _, _, position, _ ->
            val cs = currencyAdapter.currencies[position]
            // CurrencyModel's fields: name, locale identifier, symbol, code.
            val symbol = cs.component3()
            val code = cs.component4()
            val currencyLocale = cs.component2()

            currencyCode = code
            currencySymbol = symbol
            locale = currencyLocale

            requireBinding.tvCurrencySymbol.text = code
            requireBinding.autoCurrencyValue.setText(String.format("%s %s", code, symbol), false)
            requireBinding.autoCurrencyValue.setSelection(requireBinding.autoCurrencyValue.text.toString().length)
        }
    }

    /**
     * The suppression covers the notes touch listener below, which never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupContactFields() {
        // The hint is a zero amount formatted with the current currency code; an existing rate is
        // reformatted the same way.
        requireBinding.edtHourlyRate.hint = AppUtils.formatAmount("0.0",
            "",
            false,
            true,
            currencyCode,
            false,
            "",
            firstValue,secondValue,thirdValue
        )

        if (hourlyRate != "") {
            requireBinding.edtHourlyRate.setText(AppUtils.formatAmount(hourlyRate,
                "",
                false,
                true,
                currencyCode,
                false,
                "",
                firstValue,secondValue,thirdValue
            ))
        }

        requireBinding.tvCurrencySymbol.text = currencyCode

        // Maps status to checkboxes: 'active' checks both, 'Vactive' checks vendor only, and
        // anything else checks customer only.
        if (contactStatus == "active") {
            requireBinding.checkCustomer.isChecked = true
            requireBinding.checkVendor.isChecked = true
        } else if (contactStatus == "Vactive") {
            requireBinding.checkCustomer.isChecked = false
            requireBinding.checkVendor.isChecked = true
        } else {
            requireBinding.checkCustomer.isChecked = true
            requireBinding.checkVendor.isChecked = false
        }

        // Skips the checkbox animation so the restored state appears immediately.
        requireBinding.checkVendor.jumpDrawablesToCurrentState()
        requireBinding.checkCustomer.jumpDrawablesToCurrentState()

        // The click has already toggled the box. If vendor is still checked, status becomes
        // 'Vactive'; otherwise the customer box is forced back on so that one box stays checked.
        // Example: both checked and customer tapped off gives 'Vactive'; tapping customer when it
        // is the only one checked keeps it checked as 'Cactive'.
        requireBinding.checkCustomer.setOnClickListener {
            if (requireBinding.checkVendor.isChecked) {
                contactStatus = "Vactive"
            } else {
                contactStatus = "Cactive"
                requireBinding.checkCustomer.isChecked = true
            }

            if (requireBinding.checkVendor.isChecked && requireBinding.checkCustomer.isChecked)
                contactStatus = "active"
        }

        // Mirror of the customer handler. Unchecking vendor while customer is checked gives
        // 'Cactive'; tapping vendor off when it is the only one re-checks it as 'Vactive'; both
        // checked gives 'active'.
        requireBinding.checkVendor.setOnClickListener {
            contactStatus = "Vactive"
            if (requireBinding.checkCustomer.isChecked) {
                contactStatus = "Cactive"
            } else {
                contactStatus = "Vactive"
                requireBinding.checkVendor.isChecked = true
            }

            if (requireBinding.checkVendor.isChecked && requireBinding.checkCustomer.isChecked)
                contactStatus = "active"
        }

        // While a finger is on the notes field, the parent is told not to intercept, so the field
        // can scroll its own text inside the scroll view. On ACTION_UP, interception is allowed
        // again, and returning false leaves normal EditText handling in place.
        requireBinding.edtNotes.setOnTouchListener { v, event ->
            if (v.id == R.id.edtNotes) {
                v.parent.requestDisallowInterceptTouchEvent(true)
                if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    v.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            false
        }

        requireBinding.edtNotes.setText(notes)
    }

    /**
     * Made non-focusable with threshold 0, the tax fields act as buttons that open selection
     * popups instead of the keyboard.
     */
    private fun setupTaxFields() {
        requireBinding.autoTaskTax.isClickable = true
        requireBinding.autoTaskTax.isFocusable = false
        requireBinding.autoTaskTax.threshold = 0

        if (AppUtils.isDarkTheme(requireActivity())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requireBinding.autoTaskTax.isForceDarkAllowed = false
            }
            requireBinding.autoTaskTax.setTextColor(Color.WHITE)
        } else {
            requireBinding.autoTaskTax.setTextColor(inputTextColor)
        }

        // New contacts start both tax modes as exclusive; edit mode keeps what
        // populateFromPeopleDetails read.
        if (!isEditMode) {
            taskTaxInclusive = false
            productTaxInclusive = false
        }

        // Each click reloads fresh tax lists and filters them by the imported contact's state when
        // one is set, before building the popup from the list.
        requireBinding.autoTaskTax.setOnClickListener {
            loadTaxData()
            importState = AppConstants.contactState
            if (importState.isNotEmpty()) applyIndiaTaxFilters(taskTaxDetailList)
            showTaskTaxPopup(requireBinding.autoTaskTax)
        }

        requireBinding.autoProductTax.isClickable = true
        requireBinding.autoProductTax.isFocusable = false
        requireBinding.autoProductTax.threshold = 0

        if (AppUtils.isDarkTheme(requireActivity())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requireBinding.autoProductTax.isForceDarkAllowed = false
            }
            requireBinding.autoProductTax.setTextColor(Color.WHITE)
        } else {
            requireBinding.autoProductTax.setTextColor(inputTextColor)
        }

        requireBinding.autoProductTax.setOnClickListener {
            loadTaxData()
            importState = AppConstants.contactState
            if (importState.isNotEmpty()) applyIndiaTaxFilters(proTaxDetailList)
            showProductTaxPopup(requireBinding.autoProductTax)
        }

        if (AppUtils.isDarkTheme(requireActivity())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                requireBinding.autoDueDate.isForceDarkAllowed = false
            }
            requireBinding.autoDueDate.setTextColor(Color.WHITE)
        } else {
            requireBinding.autoDueDate.setTextColor(inputTextColor)
        }

        // Both a click and gaining focus show the payment-term dropdown.
        requireBinding.autoDueDate.setOnClickListener { requireBinding.autoDueDate.showDropDown() }

        requireBinding.autoDueDate.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) requireBinding.autoDueDate.showDropDown()
            }
    }

    // For Indian companies: same state keeps GST/SGST/CGST and drops IGST, another state does the reverse
    private fun applyIndiaTaxFilters(taxList: ArrayList<TaxItem>) {
        // Applies only when the first company's country reads 'ind' or 'india' in any case and its
        // state is set; entries with an empty extra3 are never removed.
        if (companyDetailList.size > 0 &&
            (companyDetailList[0].ba_country.lowercase() == "ind" ||
                    companyDetailList[0].ba_country.lowercase() == "india") &&
            !companyDetailList[0].state.isNullOrEmpty()) {

            // Both states are lowercased and trimmed. Example: ' Kerala' and 'kerala' count as the
            // same state, so the IGST entries are dropped.
            val checkState = importState.lowercase().trim()
            val mainState = companyDetailList[0].state.lowercase().trim()
            if (checkState == mainState) {
                taxList.removeAll { it.name == "IGST" && !it.extra3.isNullOrEmpty() }
                taxList.removeAll { it.name == "IGST + Cess" && !it.extra3.isNullOrEmpty() }
            } else {
                taxList.removeAll { it.name == "GST" && !it.extra3.isNullOrEmpty() }
                taxList.removeAll { it.name == "GST + Cess" && !it.extra3.isNullOrEmpty() }
                taxList.removeAll { it.name == "SGST" && !it.extra3.isNullOrEmpty() }
                taxList.removeAll { it.name == "CGST" && !it.extra3.isNullOrEmpty() }
            }
        }
    }

    /**
     * Looks up the label for a day count. An unknown value gives index -1, the list access throws,
     * and the catch leaves the field and selectedPaymentDays unchanged; null also changes nothing.
     */
    private fun selectPaymentTerms(days: Int?) {
        if (days != null) {
            try {
                val index = paymentDaysValues.indexOf(days)
                requireBinding.autoDueDate.setText(paymentTermLabels[index], false)
                selectedPaymentDays = paymentDaysValues[index]
            } catch (_: Exception) {}
        }
    }

    /**
     * Reads the first PeopleDetail only. The currency locale comes from imageUrl (empty becomes
     * 'en_US'), the hourly rate from category, the status from source and the notes from lastName.
     */
    private fun populateFromPeopleDetails() {
        if (peopleDetailList.size > 0) {
            val peopleDetailHolder = peopleDetailList[0]
            locale = peopleDetailHolder.imageUrl ?: ""
            if (locale == "") locale = "en_US"

            val parts = AppUtils.splitCurrency(locale)
            currencyCode = parts[0]
            currencySymbol = parts[1]

            // Task taxes prefer the id-based JSON. Each id in its 'Tax' array flags the matching
            // list item and adds that item's name to the field text, so ids ['3','8'] matching
            // taxes named A and B show 'A, B'.
            if (peopleDetailHolder.getTaxTask() != null && peopleDetailHolder.getTaxTask() != "") {
                taskTaxDetails = JSONObject(peopleDetailHolder.getTaxTask())
                try {
                    if (taskTaxDetails!!.has("Tax")) {
                        var taxName = ""
                        val taxArray = taskTaxDetails!!.getJSONArray("Tax")
                        if (taxArray != null && taxArray.length() > 0) {
                            for (i in 0 until taxArray.length()) {
                                val taxPk = taxArray.getString(i)
                                if (taskTaxDetailList.size > 0) {
                                    for (j in taskTaxDetailList.indices) {
                                        if (taskTaxDetailList[j].id == taxPk) {
                                            taskTaxDetailList[j].defaultFlag = true
                                            if (taxName.isEmpty()) taxName = taskTaxDetailList[j].name ?: ""
                                            else taxName = taxName + ", " + taskTaxDetailList[j].name
                                        }
                                    }
                                }
                            }
                        }
                        requireBinding.autoTaskTax.setText(taxName, false)
                    }
                    // taxType 1 means inclusive; any other number leaves the mode exclusive.
                    if (taskTaxDetails!!.has("taxType")) {
                        taskTaxInclusive = taskTaxDetails!!.getInt(
                            "taxType"
                        ) == 1
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (peopleDetailHolder.getDicTask() != null && peopleDetailHolder.getDicTask() != "") {
                taskTaxNames = JSONObject(peopleDetailHolder.getDicTask())
                try {
                    if (taskTaxNames!!.length() > 0) {
                        var taxName = ""
                        for (i in 0 until taskTaxNames!!.length()) {
                            if (i == 0) taxName = taskTaxNames!!.getString("Tax" + (i + 1))
                            else taxName = taxName + ", " + taskTaxNames!!.getString("Tax" + (i + 1))

                            if (taskTaxDetailList.size > 0) {
                                for (j in taskTaxDetailList.indices) {
                                    if (taskTaxDetailList[j].name == taskTaxNames!!.getString("Tax" + (i + 1))) {
                                        taskTaxDetailList[j].defaultFlag = true
                                    }
                                }
                            }
                        }
                        requireBinding.autoTaskTax.setText(taxName, false)
                        if (taskTaxDetails!!.has("taxType")) {
                            taskTaxInclusive = taskTaxDetails!!.getInt(
                                "taxType"
                            ) == 1
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Product taxes follow the same two formats as task taxes, with taxProduct holding ids
            // and taxDicProduct holding names.
            if (peopleDetailHolder.taxProduct != null && peopleDetailHolder.taxProduct != "") {
                productTaxDetails = JSONObject(peopleDetailHolder.taxProduct)
                try {
                    if (productTaxDetails!!.has("Tax")) {
                        var taxName = ""
                        val taxArray = productTaxDetails!!.getJSONArray("Tax")
                        if (taxArray != null && taxArray.length() > 0) {
                            for (i in 0 until taxArray.length()) {
                                val taxPk = taxArray.getString(i)
                                if (proTaxDetailList.size > 0) {
                                    for (j in proTaxDetailList.indices) {
                                        if (proTaxDetailList[j].id == taxPk) {
                                            proTaxDetailList[j].defaultFlag = true
                                            if (taxName.isEmpty()) taxName = proTaxDetailList[j].name ?: ""
                                            else taxName = taxName + ", " + proTaxDetailList[j].name
                                        }
                                    }
                                }
                            }
                        }
                        requireBinding.autoProductTax.setText(taxName, false)
                    }
                    if (productTaxDetails!!.has("taxType")) {
                        productTaxInclusive = productTaxDetails!!.getInt(
                            "taxType"
                        ) == 1
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (peopleDetailHolder.taxDicProduct != null && peopleDetailHolder.taxDicProduct != "") {
                productTaxNames = JSONObject(peopleDetailHolder.taxDicProduct)
                try {
                    if (productTaxNames!!.length() > 0) {
                        var taxName = ""
                        for (i in 0 until productTaxNames!!.length()) {
                            if (i == 0) taxName = productTaxNames!!.getString("Tax" + (i + 1))
                            else taxName = taxName + ", " + productTaxNames!!.getString("Tax" + (i + 1))

                            if (proTaxDetailList.size > 0) {
                                for (j in proTaxDetailList.indices) {
                                    if (proTaxDetailList[j].name == productTaxNames!!.getString("Tax" + (i + 1))) {
                                        proTaxDetailList[j].defaultFlag = true
                                    }
                                }
                            }
                        }
                        requireBinding.autoProductTax.setText(taxName, false)
                        if (productTaxDetails!!.has("taxType")) {
                            productTaxInclusive = productTaxDetails!!.getInt(
                                "taxType"
                            ) == 1
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // payment_terms is applied only when it is one of the known day counts; a missing key
            // or unparsable dataJson leaves the term unset.
            if (peopleDetailHolder.dataJson != null) {
                try {
                    val rootObj = JSONObject(peopleDetailHolder.dataJson)
                    if (rootObj.has("payment_terms")) {
                        val paymentTerms = rootObj.getInt("payment_terms")
                        if (paymentTerms >= 0 && paymentDaysValues.contains(paymentTerms)) {
                            selectPaymentTerms(paymentTerms)
                        }
                    }
                } catch (_: Exception) {}
            }

            // The stored rate is formatted for a Locale built from secondValue and thirdValue; an
            // empty category leaves hourlyRate empty, so no rate text is shown.
            hourlyRate = if (peopleDetailHolder.category != null && peopleDetailHolder.category != "")
                AppUtils.formatRateForLocale(
                    Locale(secondValue, thirdValue), peopleDetailHolder.category)
                    .toString()
            else ""
            contactStatus = peopleDetailHolder.source ?: ""
            notes = peopleDetailHolder.lastName ?: ""
        }
    }

    /**
     * Loads the tax items twice, so the task and product lists are separate objects that can be
     * filtered and flagged independently, then builds the dropdowns from the task list.
     */
    fun loadTaxData() {
        val taxLoader = TaxLoader()
        taskTaxDetailList = ArrayList()
        taskTaxDetailList = taxLoader.loadTaxItems(requireActivity(), "ALL", "", "")
        proTaxDetailList = ArrayList()
        proTaxDetailList = taxLoader.loadTaxItems(requireActivity(), "ALL", "", "")

        val allFunction = allFunction
        allFunction.setupTaxDropDown(requireActivity(), taskTaxDetailList, requireBinding.autoTaskTax, requireBinding.autoProductTax, firstValue,secondValue,thirdValue)
    }

    /**
     * True only when details has a 'Tax' array containing pk as a string; null details or a
     * missing array give false. Example: {'Tax':['3','8']} with pk '8' is true.
     */
    private fun hasStoredTaxId(details: JSONObject?, pk: String): Boolean {
        val ids = details?.optJSONArray("Tax") ?: return false
        for (i in 0 until ids.length()) {
            if (ids.optString(i) == pk) return true
        }
        return false
    }

    /**
     * Builds a popup over anchor that lists taskTaxDetailList with an inclusive checkbox.
     * Preselection comes from the ids in taskTaxDetails, the width fits the longest label, and the
     * choice is committed only when the popup is dismissed.
     */
    fun showTaskTaxPopup(anchor: View) {
        if (SystemClock.elapsedRealtime() - lastPopupTime < 1500) return
        lastPopupTime = SystemClock.elapsedRealtime()
        AppUtils.hideKeyboard(activity!!)

        // Placeholder so that the adapter callback, created before the real popup, captures a
        // variable that is later pointed at the shown window; onEmpty then dismisses that window.
        var taskTaxPopup = PopupWindow()
        val popupView = LayoutInflater.from(activity!!)
            .inflate(R.layout.layout_tax_selection, null)
        val taskTaxList = popupView.findViewById<ListView>(R.id.taxList)
        val taskTaxListHeader = popupView.findViewById<RelativeLayout>(R.id.relativeInclusiveExclusive)
        val linearTaxList = popupView.findViewById<RelativeLayout>(R.id.linearTaxList)
        linearTaxList.visibility = View.GONE

        val tvTaskTax = popupView.findViewById<TextView>(R.id.tvInclusiveExclusive)
        val chkTaskTax = popupView.findViewById<CheckBox>(R.id.chkInclusiveExclusive)
        tvTaskTax.text = preferences.getString("InclusiveTaxKey","Inclusive")
        chkTaskTax.isChecked = taskTaxInclusive

        // A tax is preselected when its id is one of the stored tax ids.
        for (tax in taskTaxDetailList) {
            val pk = tax.id ?: ""
            tax.defaultFlag = hasStoredTaxId(taskTaxDetails, pk)
        }

        val taxAdapter = TaxListAdapter(0, taskTaxDetailList, activity!!, object : TaxListAdapter.TaxCallback {
            override fun onEmpty() {
                if (taskTaxPopup.isShowing) taskTaxPopup.dismiss()
            }

            override fun onSelectionChanged(position: Int, selectedTaxes: ArrayList<HashMap<String, String>>) {

            }
        })

        taskTaxList.adapter = taxAdapter

        // measure(0, 0) uses UNSPECIFIED specs, which gives each view its natural size.
        tvTaskTax.measure(0, 0)
        chkTaskTax.measure(0, 0)
        var maxWidth = tvTaskTax.measuredWidth

        // Each label is rendered into a throwaway TextView, in the same format the list uses
        // (group label, percentage with '%', or currency amount), to find the widest one.
        for (i in taskTaxDetailList.indices) {
            val measuredTextView = TextView(activity!!)
            if (taskTaxDetailList[i].percentage == "G") {
                measuredTextView.text =
                    AppUtils.formatGroupTaxLabel(
                        taskTaxDetailList, currencyCode,firstValue,secondValue,thirdValue,taskTaxDetailList[i].extra1
                    )
            } else if (taskTaxDetailList[i].percentage == "P") {
                measuredTextView.text =
                    AppUtils.formatPercentage(
                        taskTaxDetailList[i].percentageDec.toDouble(),firstValue,secondValue,thirdValue
                    ) + "%"
            } else {
                measuredTextView.text =
                    AppUtils.formatAmount(
                        taskTaxDetailList[i].percentageDec,
                        "",
                        false,
                        false,
                        currencyCode,
                        true,
                        "",
                        firstValue,secondValue,thirdValue
                    )
            }
            measuredTextView.measure(0, 0)
            if (measuredTextView.measuredWidth > maxWidth) maxWidth = measuredTextView.measuredWidth
        }

        // Adds the checkbox width plus 100 px of slack. Example: a widest label of 300 px and a
        // checkbox of 60 px give a 460 px popup.
        val totalWidth = maxWidth + (chkTaskTax.measuredWidth + 100)
        val height: Int
        val yOffset: Int
        val divider: Int

        // With fewer than six taxes the list wraps its content. With six or more it is fixed at
        // six row heights, e.g. 80 px rows give 480 px, falling back to 430 px on tablets or 560
        // px otherwise when the row measures zero.
        if (taskTaxDetailList.size < 6) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            yOffset = -400
            divider = 3
        } else {
            linearTaxList.measure(0, 0)
            taskTaxListHeader.measure(0, 0)

            height = if (AppUtils.isTablet(activity!!)) {
                if (linearTaxList.measuredHeight <= 0) 430 else linearTaxList.measuredHeight * 6
            } else {
                if (linearTaxList.measuredHeight <= 0) 560 else linearTaxList.measuredHeight * 6
            }
            yOffset = -700
            divider = 4
        }

        val params = taskTaxList.layoutParams
        params.height = height
        taskTaxList.layoutParams = params
        taskTaxList.requestLayout()

        // A focusable popup at the computed width; overlapping the anchor puts its top at the
        // anchor's top, so the yOffset values are measured from there.
        val taxSelectionPopup = PopupWindow(popupView, totalWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            elevation = 15f
            PopupWindowCompat.setOverlapAnchor(this, true)
        }
        taskTaxPopup = taxSelectionPopup

        val loc = IntArray(2)
        anchor.getLocationInWindow(loc)
        val anchorY = loc[1]
        val dm = resources.displayMetrics

        // The popup opens above when anchorY is past a threshold: two fifths of screen height in
        // landscape, otherwise 2/divider of it. Example: portrait at 2400 px with five taxes gives
        // 1600, so an anchor at 1700 opens above with a -400 offset.
        val showBelow = run {
            if (anchorY > (if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    dm.heightPixels * 2 / 5 else dm.heightPixels * 2 / divider)) false else true
        }

        if (!showBelow) {
            PopupWindowCompat.showAsDropDown(
                taxSelectionPopup,
                anchor,
                0,
                yOffset,
                Gravity.LEFT
            )
        } else {
            // Offsetting by the anchor's height moves the overlapping popup to just below the
            // field.
            PopupWindowCompat.showAsDropDown(
                taxSelectionPopup,
                anchor,
                0,
                anchor.measuredHeight,
                Gravity.LEFT
            )
        }

        // Tapping anywhere on the header row toggles the inclusive checkbox.
        taskTaxListHeader.setOnClickListener { chkTaskTax.isChecked = !chkTaskTax.isChecked }

        // Any dismissal commits, and both JSON fields are rebuilt from scratch. Example: picking A
        // (pk 3) then B (pk 8) as exclusive gives names {Tax1:A, Tax2:B}, details {Tax:[3,8],
        // taxType:2} and field text 'A, B'. With nothing selected, both objects stay empty and the
        // field is cleared.
        taxSelectionPopup.setOnDismissListener {
            taskTaxInclusive = chkTaskTax.isChecked
            val selectedTaxes = ArrayList(taxAdapter.selectedTaxes)
            var taxName = ""
            taskTaxNames = JSONObject()
            taskTaxDetails = JSONObject()
            val taxArray = JSONArray()

            if (selectedTaxes.size > 0) {
                for (i in selectedTaxes.indices) {
                    taxName = if (i == 0) selectedTaxes[i]["NAME"]!!
                    else taxName + ", " + selectedTaxes[i]["NAME"]
                    try {
                        taskTaxNames!!.put("Tax" + (i + 1), selectedTaxes[i]["NAME"])
                        taxArray.put(selectedTaxes[i]["PK"])
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                if (taxArray.length() > 0) {
                    taskTaxDetails!!.put("Tax", taxArray)
                    taskTaxDetails!!.put("taxType", if (!taskTaxInclusive) 2 else 1)
                }

                if (AppUtils.isDarkTheme(requireActivity())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requireBinding.autoTaskTax.isForceDarkAllowed = false
                    }
                    requireBinding.autoTaskTax.setTextColor(Color.WHITE)
                } else {
                    requireBinding.autoTaskTax.setTextColor(inputTextColor)
                }

                requireBinding.autoTaskTax.setText(taxName)
            } else {
                requireBinding.autoTaskTax.setText("")
            }
        }
    }

    /**
     * Same popup and commit flow as showTaskTaxPopup, applied to proTaxDetailList,
     * productTaxInclusive, productTaxNames, productTaxDetails and the product-tax field.
     */
    fun showProductTaxPopup(anchor: View) {
        if (SystemClock.elapsedRealtime() - lastPopupTime < 1500) return
        lastPopupTime = SystemClock.elapsedRealtime()
        AppUtils.hideKeyboard(activity!!)

        // Placeholder replaced by the shown popup, so the adapter's onEmpty callback dismisses the
        // real window.
        var productTaxPopup = PopupWindow()
        val popupView = LayoutInflater.from(activity!!)
            .inflate(R.layout.layout_tax_selection, null)
        val productTaxList = popupView.findViewById<ListView>(R.id.taxList)
        val taskTaxListHeader = popupView.findViewById<RelativeLayout>(R.id.relativeInclusiveExclusive)
        val linearTaxList = popupView.findViewById<RelativeLayout>(R.id.linearTaxList)
        linearTaxList.visibility = View.GONE

        val tvProductTax = popupView.findViewById<TextView>(R.id.tvInclusiveExclusive)
        val chkProductTax = popupView.findViewById<CheckBox>(R.id.chkInclusiveExclusive)
        tvProductTax.text = preferences.getString("InclusiveTaxKey","Inclusive")
        chkProductTax.isChecked = productTaxInclusive

        // Preselection is recomputed from productTaxDetails ids, overriding any flags set by name
        // during population.
        for (tax in proTaxDetailList) {
            val pk = tax.id ?: ""
            tax.defaultFlag = hasStoredTaxId(productTaxDetails, pk)
        }

        val taxAdapter = TaxListAdapter(0, proTaxDetailList, activity!!, object : TaxListAdapter.TaxCallback {
            override fun onEmpty() {
                if (productTaxPopup.isShowing) productTaxPopup.dismiss()
            }

            override fun onSelectionChanged(position: Int, selectedTaxes: ArrayList<HashMap<String, String>>) {

            }
        })

        productTaxList.adapter = taxAdapter

        tvProductTax.measure(0, 0)
        chkProductTax.measure(0, 0)
        var maxWidth = tvProductTax.measuredWidth

        for (i in proTaxDetailList.indices) {
            val measuredTextView = TextView(activity!!)
            if (proTaxDetailList[i].percentage == "G") {
                measuredTextView.text =
                    AppUtils.formatGroupTaxLabel(
                        proTaxDetailList, currencyCode,firstValue,secondValue,thirdValue,proTaxDetailList[i].extra1
                    )
            } else if (proTaxDetailList[i].percentage == "P") {
                measuredTextView.text =
                    AppUtils.formatPercentage(
                        proTaxDetailList[i].percentageDec.toDouble(),
                        firstValue,secondValue,thirdValue
                    ) + "%"
            } else {
                measuredTextView.text =
                    AppUtils.formatAmount(
                        proTaxDetailList[i].percentageDec,
                        "",
                        false,
                        false,
                        currencyCode,
                        true,
                        "",
                        firstValue,secondValue,thirdValue
                    )
            }
            measuredTextView.measure(0, 0)
            if (measuredTextView.measuredWidth > maxWidth) maxWidth = measuredTextView.measuredWidth
        }

        val totalWidth = maxWidth + (chkProductTax.measuredWidth + 100)
        val height: Int
        val yOffset: Int
        val divider: Int

        if (proTaxDetailList.size < 6) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            yOffset = -400
            divider = 3
        } else {
            linearTaxList.measure(0, 0)
            taskTaxListHeader.measure(0, 0)

            height = if (AppUtils.isTablet(activity!!)) {
                if (linearTaxList.measuredHeight <= 0) 430 else linearTaxList.measuredHeight * 6
            } else {
                if (linearTaxList.measuredHeight <= 0) 560 else linearTaxList.measuredHeight * 6
            }
            yOffset = -700
            divider = 4
        }

        val params = productTaxList.layoutParams
        params.height = height
        productTaxList.layoutParams = params
        productTaxList.requestLayout()

        val taxSelectionPopup = PopupWindow(popupView, totalWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            elevation = 15f
            PopupWindowCompat.setOverlapAnchor(this, true)
        }
        productTaxPopup = taxSelectionPopup

        val loc = IntArray(2)
        anchor.getLocationInWindow(loc)
        val anchorY = loc[1]
        val dm = resources.displayMetrics

        // Same above-or-below rule as the task popup, using this list's size to pick divider and
        // yOffset.
        val showBelow = run {
            if (anchorY > (if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    dm.heightPixels * 2 / 5 else dm.heightPixels * 2 / divider)) false else true
        }

        if (!showBelow) {
            PopupWindowCompat.showAsDropDown(
                taxSelectionPopup,
                anchor,
                0,
                yOffset,
                Gravity.LEFT
            )
        } else {
            PopupWindowCompat.showAsDropDown(
                taxSelectionPopup,
                anchor,
                0,
                anchor.measuredHeight,
                Gravity.LEFT
            )
        }

        taskTaxListHeader.setOnClickListener { chkProductTax.isChecked = !chkProductTax.isChecked }

        // Commits the product choice on every dismissal, rebuilding productTaxNames and
        // productTaxDetails, with taxType 1 for inclusive and 2 otherwise.
        taxSelectionPopup.setOnDismissListener {
            productTaxInclusive = chkProductTax.isChecked
            val selectedTaxes = ArrayList(taxAdapter.selectedTaxes)
            var taxName = ""
            productTaxNames = JSONObject()
            productTaxDetails = JSONObject()
            val taxArray = JSONArray()

            if (selectedTaxes.size > 0) {
                for (i in selectedTaxes.indices) {
                    taxName = if (i == 0) selectedTaxes[i]["NAME"]!!
                    else taxName + ", " + selectedTaxes[i]["NAME"]
                    try {
                        productTaxNames!!.put("Tax" + (i + 1), selectedTaxes[i]["NAME"])
                        taxArray.put(selectedTaxes[i]["PK"])
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                if (taxArray.length() > 0) {
                    productTaxDetails!!.put("Tax", taxArray)
                    productTaxDetails!!.put("taxType", if (!productTaxInclusive) 2 else 1)
                }

                if (AppUtils.isDarkTheme(requireActivity())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        requireBinding.autoProductTax.isForceDarkAllowed = false
                    }
                    requireBinding.autoProductTax.setTextColor(Color.WHITE)
                } else {
                    requireBinding.autoProductTax.setTextColor(inputTextColor)
                }

                requireBinding.autoProductTax.setText(taxName)
            } else {
                requireBinding.autoProductTax.setText("")
            }
        }
    }

    /**
     * Inflates and stores the binding used by every requireBinding access.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = NewEditContactSettingsBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    /**
     * setupViews runs only after the view exists, because it reads the binding throughout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Reads company rows for the stored selected-company key (default '1'). companyDetailList is
     * set to an empty list first, so a thrown exception leaves it empty rather than uninitialised.
     */
    fun loadCompanyDetails() {
        val loader = CompanyDetailLoader()
        companyDetailList = ArrayList()
        try {
            companyDetailList = loader.loadCompanyDetail(requireActivity(),preferences.getString(AppConstants.selectedCompanyKey,"1"),"")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Copies the trimmed hourly-rate and notes text into their public properties; the rate is kept
     * as typed, not parsed.
     */
    fun saveInputs() {
        val hourRate = requireBinding.edtHourlyRate.text.toString().trim()
        hourlyRate = hourRate
        notes = requireBinding.edtNotes.text.toString().trim()
    }
}
