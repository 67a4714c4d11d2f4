/*
 * Binds one row of a PDF-settings list. Depending on the bound SettingItemParcel, the row shows
 * either a spinner of fixed choices or an AutoCompleteTextView for picking a currency or a
 * date/number language. bindSetting picks the widget from the item's switchFlag and from the
 * comma-separated tokens in its spinnerArray. It fills the choices with labels read from the
 * "MI_Pref" SharedPreferences and restores the current choice from the item's minLength. When the
 * user touches the spinner and picks an entry, the handler saves the choice under one key per
 * prefix, writes the index back into minLength and reports it to PdfSettingsListener; autocomplete
 * picks are reported through onValueChanged. Holder fields such as userTouched, the stored
 * TextWatcher, the currency and language values and multipleTitle outlive each bind, so
 * bindSetting resets the ones it relies on.
 */
package app.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView.ViewHolder as BaseViewHolder
import constants.AppConstants
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.detail.SettingItemParcel
import com.evdedor.Models.LanguageData
import com.evdedor.Utility.MySpinner
import com.evdedor.timetracker.R
import org.json.JSONArray
import org.json.JSONException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Locale

/**
 * The constructor values stay fixed for the holder's life. When visibleName is "all" (compared
 * ignoring case), each saved choice is written once for every prefix listed in the item's
 * available string. Any other visibleName is used as the single key prefix in front of the item's
 * preferenceKey. itemIndex and settingType are only passed on to onSettingsApplied, and
 * settingType 0 also switches on the sortIndex and maxLength checks used when a spinner selection
 * is restored.
 */
class PdfSettingViewHolder(
    val activity: Activity,
    itemView: View,
    val visibleName: String,
    val itemIndex: Int,
    val settingType: Int,
    private val listener: PdfSettingsExpandableAdapter.PdfSettingsListener
) : BaseViewHolder(itemView) {

    /**
     * Labels, hints, alert texts and saved choices all live in this private file. Each label
     * lookup passes its English default, so a missing key shows that default rather than null.
     */
    private val sharedPreferences: SharedPreferences =
        activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

    /**
     * Declared nullable, so every spinner call goes through ?. and does nothing at all when the
     * layout has no spinnerPDFSetting view.
     */
    val spinner: MySpinner? = itemView.findViewById(R.id.spinnerPDFSetting)
    /**
     * Made visible only for rows whose spinnerArray holds the AutoCompleteTextView token; every
     * spinner branch and the toggle path set it to GONE, so a recycled holder never shows both
     * widgets.
     */
    val autoCompleteView: AutoCompleteTextView = itemView.findViewById(R.id.autoTextViewValue)
    private val textViewHeader: TextView =
        itemView.findViewById(R.id.textViewHeaderPDFSetting)
    private val view: View = itemView.findViewById(R.id.viewBottom)

    /**
     * Currency picked on this holder. currencyIdentifier is the value sent to the listener,
     * currencyText is the label shown in the field ("symbol code"), and the currency watcher
     * clears all four together on the first edit after a pick.
     */
    var currencyIdentifier = ""
    var currencyText = ""
    var currencySymbol = ""
    var currencyCode = ""
    /**
     * Language state of the date/number row. languageDisplay is replaced from the saved company on
     * each DateNumberFormat bind; code and country change only when the user picks an entry, and
     * any edit after that clears all three at once.
     */
    var languageDisplay = "English (United States)"
    var languageCode = "en"
    var languageCountry = "US"
    /**
     * Details of the active company, loaded once in init. Only the first entry is ever read, for
     * its currency, selected currency, decimal places and language; an empty list makes every
     * branch fall back to defaults.
     */
    private var settingsList = ArrayList<CompanyInfo>()
    /**
     * Title text handed to EstimateItem by most spinners. It starts from the localized
     * MultipleTitleKey, but several toggle rows overwrite it during bindSetting, and init never
     * runs again, so the overwritten value carries into later binds of this same holder.
     */
    private var multipleTitle: String? = "Multiple"
    /**
     * Locale captured when the holder is built; it is read only to build a currency label and
     * identifier from applyCurrencyFormat.
     */
    private var locale: Locale = Locale.getDefault()
    /**
     * Shared by the currency field's focus and click handlers. Whichever runs first records the
     * time, and the other is ignored until 2000 ms have passed. Example: a tap that focuses the
     * field at t=10 000 ms and clicks it at t=10 300 ms reloads and opens the list only once,
     * because 300 is below 2000. It starts at 0, and elapsedRealtime counts from boot, so the
     * first event normally passes.
     */
    private var lastClickTime: Long = 0

    /**
     * Option lists are rebuilt on every bind. shortlist, alignList and combineList are recreated
     * at the start of the switchFlag 0 path, and valueList is recreated inside the branch that
     * uses it, so a recycled holder never adds entries to an old list that is still bound to a
     * spinner.
     */
    private var shortlist: ArrayList<String?>? = null
    private var alignList: ArrayList<String?>? = null
    private var combineList: ArrayList<String?>? = null
    private var valueList: ArrayList<String?>? = null
    /**
     * Tokens of the item's available string. EstimateItem receives their count, and the selection
     * restore compares maxLength against it; a "company" token is left out of the count in some
     * branches.
     */
    private var spinnerItemAvailable: ArrayList<String>? = null
    private var spinnerAdapter: EstimateItem? = null
    val settingsHelper = AppUtils(activity)
    /**
     * Set only by the spinner's touch listener and cleared by the first selection callback that
     * follows. As a result, positions set with setSelection while binding are never saved as user
     * choices.
     */
    var userTouched = false
    /**
     * The watcher last attached to autoCompleteView. The next bind removes it before adding a new
     * one; otherwise each rebind of a recycled holder would stack one more watcher that still
     * refers to an earlier adapter and item.
     */
    private var textWatcher: TextWatcher? = null
    /**
     * The spinner's original drop-down offset, read once before any bind changes it. bindSetting
     * restores it first, so the tablet offset set by a language row does not carry over to the
     * next row shown in this holder.
     */
    private val spinnerDropDownOffset: Int = spinner?.dropDownVerticalOffset ?: 0

    init {

        // Read once for each holder; rows that later overwrite multipleTitle do not restore this
        // value.
        multipleTitle = sharedPreferences.getString("MultipleTitleKey", "Multiple")
        val companyDetailLoader = CompanyDetailLoader()

        // Loads details for the company id stored under ACTIVE_COMPANY_KEY, falling back to "1"
        // when none is saved. The "ONE" argument is passed to the loader as given.
        settingsList = companyDetailLoader.loadCompanyDetail(
            activity,
            sharedPreferences.getString(AppConstants.ACTIVE_COMPANY_KEY, "1"), "ONE"
        )
    }


    /**
     * Sets up the row for one setting; a null item leaves the views untouched. With switchFlag 0,
     * the first spinnerArray test in the else-if chain that matches decides the widget, so order
     * matters: the four-size test runs before the three-size one, and "15" runs before "0"/"5".
     * Any other switchFlag gives a two- or three-entry toggle that saves a boolean. An empty
     * spinnerArray, or one matching no token, leaves visibility, adapter and listeners as the
     * previous bind set them.
     */
    @SuppressLint("SetTextI18n")
    fun bindSetting(
        settingItem: SettingItemParcel?
    ) {

        if (settingItem != null) {
            // Cleared so that a touch left over from an earlier bind cannot turn the programmatic
            // setSelection calls below into a saved choice.
            userTouched = false
            // Restores the original offset before any branch changes it; only the language spinner
            // on tablets changes it again.
            spinner?.dropDownVerticalOffset = spinnerDropDownOffset
            // Looks up the header text under the item's gartaLinKey, and shows the item's name
            // when that key is missing.
            textViewHeader.text =
                sharedPreferences.getString(settingItem.gartaLinKey, settingItem.name)

            if (settingItem.switchFlag == 0) {

                // isForceDarkAllowed exists only from API 29, hence the version check. The spinner
                // opts out of forced dark, and when AppUtils reports dark mode its background
                // drawable is painted white over its existing pixels (SRC_ATOP). On older versions
                // the background is left as it is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    spinner?.isForceDarkAllowed = false
                    if (AppUtils.isDarkMode(activity)) {
                        spinner?.background?.setColorFilter(
                            ContextCompat.getColor(
                                activity,
                                R.color.white
                            ), PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }

                shortlist = ArrayList()
                alignList = ArrayList()
                combineList = ArrayList()
                // A null spinnerArray is treated as empty, and an empty one skips every widget
                // branch below.
                if ((settingItem.spinnerArray ?: "").isNotEmpty()) {

                    // Splits on bare commas, so tokens keep any spaces around them. With "Left,
                    // Center" the first token is exactly "Left" and the alignment branch matches,
                    // but with " Left,Center" no token equals "Left" and the branch is skipped.
                    val spinnerArray = ArrayList(
                        Arrays.asList(*(settingItem.spinnerArray ?: "").split(",").toTypedArray())
                    )

                    // available is split the same way. A null available becomes one empty token,
                    // so this list has size 1, not 0, which affects the counts passed to
                    // EstimateItem and the maxLength comparisons.
                    spinnerItemAvailable = ArrayList(
                        Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                    )


                    // Autocomplete rows. Only the CurrencyCompany and DateNumberFormat dbKeys
                    // attach an adapter and listeners; any other dbKey still shows the field and
                    // removes the old watcher, but keeps whatever adapter and listeners an earlier
                    // bind left.
                    if (spinnerArray.contains("AutoCompleteTextView")) {

                        autoCompleteView.visibility = View.VISIBLE
                        spinner?.visibility = View.GONE
                        // The old watcher is removed before any setText below, so the previous
                        // row's watcher cannot react to this bind's text or clear this holder's
                        // stored values.
                        textWatcher?.let { autoCompleteView.removeTextChangedListener(it) }

                        if (settingItem.dbKey == "CurrencyCompany") {

                            // Full currency list used whenever the field is empty. It is
                            // reassigned inside the focus and click handlers, so the empty-text
                            // case in the watcher always sets the most recently fetched full list.
                            var currencyArrayList = AppUtils.getAllCurrencies(activity)

                            var checkSelectedCurrency = ""

                            // Without a company entry, currencyText keeps whatever this holder
                            // held before, and the selected currency stays empty until the en_US
                            // default below.
                            if (settingsList.isNotEmpty()) {
                                checkSelectedCurrency = settingsList[0].selectedCurrency
                                currencyText = settingsList[0].currency
                            }

                            // en_US is used when the company has no selected currency, so
                            // CurrencyAdapter is never given an empty selected currency at bind
                            // time; it is only cleared later, when the user empties the field.
                            if (checkSelectedCurrency == "") {
                                checkSelectedCurrency = "en_US"
                            }

                            // The hint and offset are set on every bind because the same field
                            // also serves the language row, which sets its own hint.
                            autoCompleteView.dropDownVerticalOffset = 20
                            autoCompleteView.hint =
                                sharedPreferences.getString("CurrencyKey", "Currency")

                            // Passing false turns filtering off, so showing the saved label does
                            // not start a filtered dropdown. The new watcher is not attached yet,
                            // so this call does not clear the stored currency fields.
                            autoCompleteView.setText(currencyText, false)

                            // Records whether the full currency data has been loaded into the
                            // adapter since the text was last empty. Only this bind's watcher
                            // closure reads and resets it.
                            var checkFirstTimeLoading = false

                            // The adapter gets the full list and the selected currency; the focus,
                            // click and watcher handlers below swap its data with setCurrencies
                            // before filtering.
                            val currencyAdapter = CurrencyAdapter(
                                activity,
                                currencyArrayList, checkSelectedCurrency
                            )

                            autoCompleteView.setAdapter(currencyAdapter)

                            // When the field gains focus, and only if 2000 ms have passed since
                            // the last focus or click reload: with text present, the adapter
                            // switches to AppUtils.getCurrencyData and filters by that text; with
                            // an empty field, it reloads the full list unfiltered. Filter.filter
                            // runs asynchronously, and the dropdown is opened by a post 1000 ms
                            // later on the handler of the calling thread.
                            autoCompleteView.setOnFocusChangeListener { _, hasFocus ->
                                if (hasFocus) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime >= 2000) {
                                        lastClickTime = SystemClock.elapsedRealtime()
                                        if (autoCompleteView.text.toString() != "") {
                                            currencyAdapter.setCurrencies(AppUtils.getCurrencyData(activity))
                                            currencyAdapter.filter.filter(autoCompleteView.text.toString())
                                            currencyAdapter.notifyDataSetChanged()
                                        } else {
                                            currencyArrayList = AppUtils.getAllCurrencies(activity)
                                            currencyAdapter.setCurrencies(currencyArrayList)
                                            currencyAdapter.filter.filter("")
                                            currencyAdapter.notifyDataSetChanged()
                                        }

                                        // The null check is always true, because autoCompleteView
                                        // is a non-null val; the delay is what spaces the dropdown
                                        // after the filter call.
                                        Handler().postDelayed({
                                            if (autoCompleteView != null) {
                                                autoCompleteView.showDropDown()
                                            }
                                        }, 1000)
                                    }
                                }
                            }

                            // Same reload-and-show steps as on focus, sharing lastClickTime, so a
                            // click runs them only when neither handler has run in the last 2000
                            // ms. A second tap on an already focused field after that window is
                            // what reopens the list.
                            autoCompleteView.setOnClickListener {

                                if (autoCompleteView != null) {
                                    if (SystemClock.elapsedRealtime() - lastClickTime >= 2000) {
                                        lastClickTime = SystemClock.elapsedRealtime()
                                        if (autoCompleteView.text.toString() != "") {
                                            currencyAdapter.setCurrencies(AppUtils.getCurrencyData(activity))
                                            currencyAdapter.filter.filter(autoCompleteView.text.toString())
                                            currencyAdapter.notifyDataSetChanged()
                                        } else {
                                            currencyArrayList = AppUtils.getAllCurrencies(activity)
                                            currencyAdapter.setCurrencies(currencyArrayList)
                                            currencyAdapter.filter.filter("")
                                            currencyAdapter.notifyDataSetChanged()
                                        }
                                        Handler().postDelayed({
                                            if (autoCompleteView != null) {
                                                autoCompleteView.showDropDown()
                                            }
                                        }, 1000)
                                    }
                                }
                            }

                            autoCompleteView.addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {

                                }

                                // Skips text replaced by the view itself while it performs a
                                // completion; typed text and other setText calls reach the body.
                                override fun afterTextChanged(s: Editable?) {
                                    if (!autoCompleteView.isPerformingCompletion) {
                                        // Any other edit cancels the picked currency: all four
                                        // fields are cleared, so listener reads and later binds
                                        // see no selection until the user picks again.
                                        if (currencyIdentifier != "") {
                                            currencyIdentifier = ""
                                            currencyText = ""
                                            currencySymbol = ""
                                            currencyCode = ""
                                        }

                                        // Empty text: the adapter's checked currency becomes
                                        // empty, checkFirstTimeLoading resets so the next typed
                                        // character loads the full data again, the cached full
                                        // list is shown unfiltered, and the dropdown reopens after
                                        // 1000 ms.
                                        if (s.toString().isEmpty()) {
                                            checkFirstTimeLoading = false
                                            currencyAdapter.setCheckCurrency("")
                                            currencyAdapter.setCurrencies(currencyArrayList)
                                            currencyAdapter.filter.filter("")
                                            currencyAdapter.notifyDataSetChanged()

                                            // Show dropdown
                                            Handler().postDelayed({
                                                if (autoCompleteView != null) {
                                                    autoCompleteView.showDropDown()
                                                }
                                            }, 1000)
                                        } else {
                                            // Load the full currency data once per non-empty input
                                            if (!checkFirstTimeLoading) {
                                                // Typing "e" and then "eu" loads the data on "e"
                                                // only. The AutoCompleteTextView keeps filtering
                                                // that data through the adapter's filter as more
                                                // characters arrive.
                                                checkFirstTimeLoading = true
                                                currencyAdapter.setCurrencies(AppUtils.getCurrencyData(activity))
                                            }
                                        }
                                    }
                                }
                            }.also { textWatcher = it })


                            // Takes the picked entry from currencyAdapter.currencies at the
                            // clicked position and builds the label as symbol, one space, then
                            // code; for example "€" and "EUR" give "€ EUR". It shows the label
                            // with filtering off and reports the entry's identifier as a Currency
                            // value change.
                            autoCompleteView.onItemClickListener =
                                AdapterView.OnItemClickListener { _, _, position1, _ ->

                                    val currencyModel = currencyAdapter.currencies[position1]
                                    currencyText =
                                        currencyModel.currencySymbol + " " + currencyModel.currencyCode
                                    currencyCode = currencyModel.currencyCode
                                    currencySymbol = currencyModel.currencySymbol
                                    currencyIdentifier = currencyModel.identifier

                                    if (currencyText == "") {
                                        autoCompleteView.setText(applyCurrencyFormat(locale.toString()))
                                        currencyText = applyCurrencyFormat(locale.toString())
                                        currencyIdentifier = locale.toString()
                                    } else {

                                        autoCompleteView.setText(currencyText, false)
                                    }

                                    // Moves the cursor to the end of the new label, so further
                                    // typing is added after it.
                                    autoCompleteView.setSelection(autoCompleteView.text.toString().length)
                                    // The adapter gets the chosen identifier before the listener
                                    // is told about the change.
                                    currencyAdapter.setCheckCurrency(currencyIdentifier)
                                    listener.onValueChanged(currencyIdentifier, "Currency")

                                }
                        } else if (settingItem.dbKey == "DateNumberFormat") {

                            // The language list comes back sorted by display name. If the JSON
                            // fails to parse, the list holds the entries read before the error.
                            val languageArrayList = loadLanguages()

                            var langaugeCount: String

                            // Decimal places and the displayed language come from the first
                            // company entry. A null or empty decimal_place, or no company at all,
                            // makes langaugeCount "2".
                            if (settingsList.isNotEmpty()) {
                                val decimalPlace =
                                    settingsList[0].decimal_place
                                langaugeCount =
                                    decimalPlace ?: ""
                                languageDisplay = settingsList[0].language
                            } else {
                                langaugeCount = ""
                            }

                            if (langaugeCount == "") {

                                langaugeCount = "2"
                            }

                            // The adapter also receives this holder's current currencySymbol and
                            // currencyCode. These are empty unless a currency pick or
                            // applyCurrencyFormat set them earlier on this same holder.
                            val languageAdapter =
                                LanguageAdapter(
                                    activity,
                                    languageArrayList,
                                    currencySymbol,
                                    currencyCode,
                                    languageDisplay,
                                    langaugeCount
                                )

                            // Replacing the adapter here drops any currency adapter an earlier
                            // bind attached to this field.
                            autoCompleteView.setAdapter(languageAdapter)
                            autoCompleteView.dropDownVerticalOffset = 20
                            autoCompleteView.hint =
                                sharedPreferences.getString("DateNumberFormatKey", "Date/Number Format")

                            // Set before the new watcher is attached, so showing the saved
                            // language does not trigger the clear-on-edit logic below.
                            autoCompleteView.setText(languageDisplay, false)

                            // Unlike the currency field there is no 2000 ms guard. Every focus
                            // gain filters by the current text, if any, and opens the dropdown
                            // 1000 ms later, so a focus followed by a click posts two show calls.
                            autoCompleteView.setOnFocusChangeListener { _, hasFocus ->
                                if (hasFocus) {
                                    if (autoCompleteView.text.toString() != "") {
                                        languageAdapter.getFilter()
                                            .filter(autoCompleteView.text.toString())
                                    }
                                    Handler().postDelayed({
                                        if (autoCompleteView != null) {
                                            autoCompleteView.showDropDown()
                                        }
                                    }, 1000)
                                }
                            }

                            // A click repeats the focus steps without reloading data, because the
                            // language list does not change within a bind.
                            autoCompleteView.setOnClickListener {

                                if (autoCompleteView.text.toString() != "") {
                                    languageAdapter.getFilter()
                                        .filter(autoCompleteView.text.toString())
                                }

                                Handler().postDelayed({
                                    if (autoCompleteView != null) {
                                        autoCompleteView.showDropDown()
                                    }
                                }, 1000)

                            }

                            autoCompleteView.addTextChangedListener(object : TextWatcher {
                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {

                                }

                                override fun afterTextChanged(s: Editable?) {

                                    // Skipped while the view performs a completion. Otherwise the
                                    // first edit after a saved or picked language clears display,
                                    // country and code together, so a half-typed name is never
                                    // reported.
                                    if (!autoCompleteView.isPerformingCompletion) {
                                        if (languageDisplay != "") {
                                            languageDisplay = ""
                                            languageCountry = ""
                                            languageCode = ""

                                        }


                                        // Empty text: the adapter's selected language becomes the
                                        // just-cleared empty languageDisplay, and the dropdown
                                        // reopens after only 50 ms instead of the 1000 ms used
                                        // elsewhere.
                                        if (s.toString().isEmpty()) {
                                            languageAdapter.setSelectedLanguage(
                                                languageDisplay
                                            )

                                            Handler().postDelayed({
                                                if (autoCompleteView != null) {
                                                    autoCompleteView.showDropDown()
                                                }
                                            }, 50L)
                                        }
                                    }
                                }
                            }.also { textWatcher = it })


                            // The size check handles an empty list. Otherwise the entry at the
                            // clicked position supplies all three fields, and the listener
                            // receives code and country joined by an underscore; for example "de"
                            // and "DE" give "de_DE".
                            autoCompleteView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->

                                if (languageAdapter.data.size > 0) {
                                    val data = languageAdapter.data[position]
                                    languageDisplay = data.languageDisplay
                                    languageCountry = data.languageCountry
                                    languageCode = data.languageCode
                                    autoCompleteView.setText(languageDisplay, false)
                                    autoCompleteView.setSelection(languageDisplay.length)
                                    languageAdapter.setSelectedLanguage(languageDisplay)
                                    listener.onValueChanged(languageCode + "_" + languageCountry, "Language")
                                }
                            }

                        }
                    } else if (spinnerArray.contains("Left")) {

                        // Alignment spinner: the localized Left, Center and Right labels sit at
                        // indexes 0, 1 and 2, so a saved minLength of 2 shows Right.
                        autoCompleteView.visibility = View.GONE
                        spinner?.visibility = View.VISIBLE

                        alignList!!.add(sharedPreferences.getString("LeftKey", "Left"))
                        alignList!!.add(sharedPreferences.getString("CenterKey", "Center"))
                        alignList!!.add(sharedPreferences.getString("RightKey", "Right"))


                        // The adapter receives the option list, multipleTitle, the setting type,
                        // the item's sortIndex, maxLength, minLength and defaultValue, and the
                        // number of available tokens. The !! relies on spinnerItemAvailable having
                        // been set a few lines up, which always happens on this path.
                        spinnerAdapter = EstimateItem(
                            activity,
                            R.layout.default_value_spinner_layout,
                            alignList,
                            multipleTitle,
                            settingType,
                            settingItem.sortIndex,
                            settingItem.maxLength,
                            settingItem.minLength,
                            settingItem.defaultValue,
                            spinnerItemAvailable!!.size
                        )
                        spinner?.adapter = spinnerAdapter

                        // Restoring the selection: with settingType 0 and sortIndex 1 or less,
                        // every path ends at the unconditional setSelection(minLength) below. With
                        // settingType 0 and a higher sortIndex no position is set, so the spinner
                        // stays where the new adapter puts it. Any other settingType selects
                        // minLength directly.
                        if (settingType == 0) {
                            if (settingItem.sortIndex <= 1) {

                                if (settingItem.maxLength >= spinnerItemAvailable!!.size) {
                                    spinner?.setSelection(settingItem.minLength)
                                } else {
                                    if (settingItem.minLength == settingItem.defaultValue) {
                                        spinner?.setSelection(settingItem.minLength)


                                    }
                                }

                                spinner?.setSelection(settingItem.minLength)
                            }
                        } else {

                            spinner?.setSelection(settingItem.minLength)
                        }

                        // Returning false leaves the touch to the spinner's normal handling; the
                        // listener only marks the next selection callback as made by the user.
                        spinner?.setOnTouchListener { _, _ ->
                            userTouched = true
                            false
                        }
                        // Registered through MySpinner's own method. The handler does nothing
                        // unless userTouched is set, and clears it first, so one touch authorizes
                        // at most one save.
                        spinner?.setOnItemSelectedEvenIfUnchangedListener(
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?,
                                    pos: Int,
                                    id: Long,
                                ) {


                                    if (userTouched) {

                                        userTouched = false

                                        // The editor is created before the checks and applied even
                                        // when a rejected pick wrote nothing; applying an editor
                                        // with no puts changes no stored value.
                                        val editor = sharedPreferences.edit()
                                        var checkUpdated = false
                                        // onFlagChanged(true) is sent for every touched selection,
                                        // including picks that are rejected below.
                                        listener.onFlagChanged(true)

                                        // For "all", the label is written once per token in
                                        // available, each key being that token followed by
                                        // preferenceKey. For any other visibleName, only
                                        // visibleName plus preferenceKey is written. Example:
                                        // available "inv,est" and preferenceKey "_align" write
                                        // inv_align and est_align.
                                        if (visibleName.equals("all", true)) {

                                            // Page-number alignment depends on the hyperlink flag.
                                            // When the "_moon_hyperlink" flag for visibleName is
                                            // true, or missing (it defaults to true), picking the
                                            // Center string is rejected: the spinner moves to
                                            // index 2, an alert asks to hide the hyperlink first,
                                            // nothing is written and onSettingsApplied is not
                                            // called. In the "all" case the flag read is
                                            // "all_moon_hyperlink".
                                            if (settingItem.dbKey.equals("Page_No_Alignment", true)) {

                                                if (sharedPreferences.getBoolean(visibleName + "_moon_hyperlink", true)) {

                                                    if (parent.getItemAtPosition(pos).toString().equals(activity.resources.getString(R.string.center), true)) {
                                                        // userTouched is already cleared, so this change of
                                                        // selection is not saved as a choice.
                                                        spinner?.setSelection(2)
                                                        showHyperlinkAlert(activity)
                                                    } else {
                                                        checkUpdated = true
                                                        val keyPrefixes = ArrayList(
                                                            Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                                        )
                                                        for (i in keyPrefixes.indices) {

                                                            // The stored value is the label text at the picked
                                                            // position, not its index. A translated label saved
                                                            // under LeftKey is therefore stored as that
                                                            // translated text.
                                                            editor.putString(
                                                                keyPrefixes[i] + settingItem.preferenceKey,
                                                                parent.getItemAtPosition(pos).toString()
                                                            )
                                                        }

                                                    }

                                                } else {
                                                    checkUpdated = true
                                                    val keyPrefixes = ArrayList(
                                                        Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                                    )
                                                    for (i in keyPrefixes.indices) {

                                                        editor.putString(
                                                            keyPrefixes[i] + settingItem.preferenceKey,
                                                            parent.getItemAtPosition(pos).toString()
                                                        )
                                                    }
                                                }
                                            } else {
                                                checkUpdated = true
                                                val keyPrefixes = ArrayList(
                                                    Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                                )
                                                for (i in keyPrefixes.indices) {

                                                    editor.putString(
                                                        keyPrefixes[i] + settingItem.preferenceKey,
                                                        parent.getItemAtPosition(pos).toString()
                                                    )
                                                }
                                            }



                                        } else {


                                            // The same rule for a single prefix: the hyperlink
                                            // flag is read for visibleName, and only visibleName
                                            // plus preferenceKey is written.
                                            if (settingItem.dbKey.equals("Page_No_Alignment", true)) {

                                                if (sharedPreferences.getBoolean(visibleName + "_moon_hyperlink", true)) {

                                                    if (parent.getItemAtPosition(pos).toString().equals(activity.resources.getString(R.string.center), true)) {
                                                        spinner?.setSelection(2)
                                                        showHyperlinkAlert(activity)
                                                    } else {
                                                        checkUpdated = true
                                                        editor.putString(
                                                            visibleName + settingItem.preferenceKey,
                                                            parent.getItemAtPosition(pos).toString()
                                                        )
                                                    }

                                                } else {
                                                    checkUpdated = true
                                                    editor.putString(
                                                        visibleName + settingItem.preferenceKey,
                                                        parent.getItemAtPosition(pos).toString()
                                                    )
                                                }
                                            } else {
                                                checkUpdated = true
                                                editor.putString(
                                                    visibleName + settingItem.preferenceKey,
                                                    parent.getItemAtPosition(pos).toString()
                                                )
                                            }


                                        }
                                        editor.apply()
                                        // minLength also serves as the item's current index, so
                                        // updating it keeps a later rebind of this item on the
                                        // user's choice. The listener then receives dbKey, pdfKey,
                                        // the new index, the setting type, the row index, and the
                                        // item's available and defaultValue.
                                        if (checkUpdated) {

                                            settingItem.minLength = pos
                                            listener.onSettingsApplied(
                                                settingItem.dbKey,
                                                settingItem.pdfKey,
                                                pos,
                                                settingType,
                                                itemIndex,
                                                settingItem.available,
                                                settingItem.defaultValue

                                            )


                                        }
                                    }
                                }

                                override fun onNothingSelected(
                                    parent: AdapterView<*>?,
                                ) {
                                }
                            })

                    } else if (spinnerArray.contains("Short")) {

                        // Short, Medium and Long labels at indexes 0, 1 and 2.
                        autoCompleteView.visibility = View.GONE
                        spinner?.visibility = View.VISIBLE

                        shortlist!!.add(sharedPreferences.getString("ShortLableKey", "Short"))
                        shortlist!!.add(sharedPreferences.getString("MediumLableKey", "Medium"))
                        shortlist!!.add(sharedPreferences.getString("LongLableKey", "Long"))

                        spinnerAdapter = EstimateItem(
                            activity,
                            R.layout.default_value_spinner_layout,
                            shortlist,
                            multipleTitle,
                            settingType,
                            settingItem.sortIndex,
                            settingItem.maxLength,
                            settingItem.minLength,
                            settingItem.defaultValue,
                            spinnerItemAvailable!!.size
                        )
                        // The old selection listener, which refers to an earlier bind's
                        // settingItem, is detached before the adapter is swapped and the selection
                        // restored; the new one is attached after that.
                        spinner?.onItemSelectedListener = null
                        spinner?.adapter = spinnerAdapter


                        // Restored as in the alignment row: minLength is used unless settingType
                        // is 0 and sortIndex is above 1.
                        if (settingType == 0) {
                            if (settingItem.sortIndex <= 1) {

                                if (settingItem.maxLength >= spinnerItemAvailable!!.size) {
                                    spinner?.setSelection(settingItem.minLength)
                                } else {
                                    if (settingItem.minLength == settingItem.defaultValue) {
                                        spinner?.setSelection(settingItem.minLength)


                                    }
                                }

                                spinner?.setSelection(settingItem.minLength)
                            }
                        } else {

                            spinner?.setSelection(settingItem.minLength)
                        }

                        spinner?.setOnTouchListener { _, _ ->
                            userTouched = true
                            false
                        }

                        spinner?.setOnItemSelectedEvenIfUnchangedListener(
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?,
                                    pos: Int,
                                    id: Long
                                ) {

                                    // No special cases here: a touched pick always saves its
                                    // label, updates minLength and calls onSettingsApplied.
                                    if (userTouched) {

                                        userTouched = false

                                        val editor = sharedPreferences.edit()
                                        var checkUpdated = false
                                        listener.onFlagChanged(true)

                                        if (visibleName.equals("all", true)) {
                                            checkUpdated = true
                                            val keyPrefixes = ArrayList(
                                                Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                            )
                                            for (i in keyPrefixes.indices) {

                                                editor.putString(
                                                    keyPrefixes[i] + settingItem.preferenceKey,
                                                    parent.getItemAtPosition(pos).toString()
                                                )
                                            }
                                        } else {
                                            checkUpdated = true
                                            editor.putString(
                                                visibleName + settingItem.preferenceKey,
                                                parent.getItemAtPosition(pos).toString()
                                            )

                                        }
                                        editor.apply()
                                        if (checkUpdated) {

                                            settingItem.minLength = pos
                                            listener.onSettingsApplied(
                                                settingItem.dbKey,
                                                settingItem.pdfKey,
                                                pos,
                                                settingType,
                                                itemIndex,
                                                settingItem.available,
                                                settingItem.defaultValue

                                            )
                                        }
                                    }
                                }

                                override fun onNothingSelected(
                                    parent: AdapterView<*>?
                                ) {
                                }
                            })

                    } else if (spinnerArray.contains("Individual")) {

                        // Hide, Individual and Combine at indexes 0, 1 and 2, so a saved minLength
                        // of 1 shows Individual.
                        autoCompleteView.visibility = View.GONE
                        spinner?.visibility = View.VISIBLE

                        combineList!!.add(sharedPreferences.getString("HideKey", "Hide"))
                        combineList!!.add(sharedPreferences.getString("IndividualKey", "Individual"))
                        combineList!!.add(sharedPreferences.getString("CombineKey", "Combine"))



                        spinnerAdapter = EstimateItem(
                            activity,
                            R.layout.default_value_spinner_layout,
                            combineList,
                            multipleTitle,
                            settingType,
                            settingItem.sortIndex,
                            settingItem.maxLength,
                            settingItem.minLength,
                            settingItem.defaultValue,
                            spinnerItemAvailable!!.size
                        )
                        // Detaches the previous row's listener before the swap, as in the Short
                        // branch.
                        spinner?.onItemSelectedListener = null
                        spinner?.adapter = spinnerAdapter


                        if (settingType == 0) {
                            if (settingItem.sortIndex <= 1) {

                                if (settingItem.maxLength >= spinnerItemAvailable!!.size) {
                                    spinner?.setSelection(settingItem.minLength)
                                } else {
                                    if (settingItem.minLength == settingItem.defaultValue) {
                                        spinner?.setSelection(settingItem.minLength)


                                    }
                                }

                                spinner?.setSelection(settingItem.minLength)
                            }
                        } else {

                            spinner?.setSelection(settingItem.minLength)
                        }

                        spinner?.setOnTouchListener { _, _ ->
                            userTouched = true
                            false
                        }

                        spinner?.setOnItemSelectedEvenIfUnchangedListener(
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?,
                                    pos: Int,
                                    id: Long
                                ) {

                                    // A touched pick saves the label text, for example "Combine",
                                    // under every prefix key for "all", or under visibleName plus
                                    // preferenceKey otherwise.
                                    if (userTouched) {

                                        userTouched = false

                                        val editor = sharedPreferences.edit()
                                        var checkUpdated = false
                                        listener.onFlagChanged(true)

                                        if (visibleName.equals("all", true)) {
                                            checkUpdated = true
                                            val keyPrefixes = ArrayList(
                                                Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                            )
                                            for (i in keyPrefixes.indices) {

                                                editor.putString(
                                                    keyPrefixes[i] + settingItem.preferenceKey,
                                                    parent.getItemAtPosition(pos).toString()
                                                )
                                            }
                                        } else {
                                            checkUpdated = true
                                            editor.putString(
                                                visibleName + settingItem.preferenceKey,
                                                parent.getItemAtPosition(pos).toString()
                                            )

                                        }
                                        editor.apply()
                                        if (checkUpdated) {

                                            settingItem.minLength = pos
                                            listener.onSettingsApplied(
                                                settingItem.dbKey,
                                                settingItem.pdfKey,
                                                pos,
                                                settingType,
                                                itemIndex,
                                                settingItem.available,
                                                settingItem.defaultValue

                                            )
                                        }
                                    }
                                }

                                override fun onNothingSelected(
                                    parent: AdapterView<*>?
                                ) {
                                }
                            })

                    } else if (spinnerArray.contains("15")) {

                        // Fixed numeric labels, chosen by a "15" token. This test runs before the
                        // "0"/"5" branch, which would also match an array such as
                        // "0,5,6,10,15,30". The label itself, such as "10", is what gets saved.
                        autoCompleteView.visibility = View.GONE
                        spinner?.visibility = View.VISIBLE

                        valueList = ArrayList()

                        valueList!!.add("0")
                        valueList!!.add("5")
                        valueList!!.add("6")
                        valueList!!.add("10")
                        valueList!!.add("15")
                        valueList!!.add("30")

                        spinnerAdapter = EstimateItem(
                            activity,
                            R.layout.default_value_spinner_layout,
                            valueList,
                            multipleTitle,
                            settingType,
                            settingItem.sortIndex,
                            settingItem.maxLength,
                            settingItem.minLength,
                            settingItem.defaultValue,
                            spinnerItemAvailable!!.size
                        )
                        spinner?.adapter = spinnerAdapter

                        if (settingType == 0) {
                            if (settingItem.sortIndex <= 1) {

                                if (settingItem.maxLength >= spinnerItemAvailable!!.size) {
                                    spinner?.setSelection(settingItem.minLength)
                                } else {
                                    if (settingItem.minLength == settingItem.defaultValue) {
                                        spinner?.setSelection(settingItem.minLength)


                                    }
                                }

                                spinner?.setSelection(settingItem.minLength)
                            }
                        } else {

                            spinner?.setSelection(settingItem.minLength)
                        }

                        spinner?.setOnTouchListener { _, _ ->
                            userTouched = true
                            false
                        }
                        spinner?.setOnItemSelectedEvenIfUnchangedListener(
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?,
                                    pos: Int,
                                    id: Long,
                                ) {

                                    // The saved label and the index differ here: picking "10"
                                    // stores "10" while onSettingsApplied receives index 3.
                                    if (userTouched) {

                                        userTouched = false

                                        val editor = sharedPreferences.edit()
                                        var checkUpdated = false
                                        listener.onFlagChanged(true)


                                        if (visibleName.equals("all", true)) {
                                            checkUpdated = true
                                            val keyPrefixes = ArrayList(
                                                Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                            )
                                            for (i in keyPrefixes.indices) {

                                                editor.putString(
                                                    keyPrefixes[i] + settingItem.preferenceKey,
                                                    parent.getItemAtPosition(pos).toString()
                                                )
                                            }
                                        } else {


                                            checkUpdated = true

                                            editor.putString(
                                                visibleName + settingItem.preferenceKey,
                                                parent.getItemAtPosition(pos).toString()
                                            )


                                        }
                                        editor.apply()
                                        if (checkUpdated) {

                                            settingItem.minLength = pos
                                            listener.onSettingsApplied(
                                                settingItem.dbKey,
                                                settingItem.pdfKey,
                                                pos,
                                                settingType,
                                                itemIndex,
                                                settingItem.available,
                                                settingItem.defaultValue

                                            )



                                        }
                                    }
                                }

                                override fun onNothingSelected(
                                    parent: AdapterView<*>?
                                ) {
                                }
                            })

                    } else if (spinnerArray.contains("Both") && spinnerArray.contains("Task")) {

                        // Needs both tokens. Both, Task and Product sit at indexes 0, 1 and 2.
                        autoCompleteView.visibility = View.GONE
                        spinner?.visibility = View.VISIBLE

                        valueList = ArrayList()

                        valueList!!.add(sharedPreferences.getString("BothKey", "Both"))
                        valueList!!.add(sharedPreferences.getString("TaskKey", "Task"))
                        valueList!!.add(sharedPreferences.getString("ProductKey", "Product"))

                        spinnerAdapter = EstimateItem(
                            activity, R.layout.default_value_spinner_layout,
                            valueList, multipleTitle, settingType,
                            settingItem.sortIndex, settingItem.maxLength, settingItem.minLength,
                            settingItem.defaultValue, spinnerItemAvailable!!.size
                        )
                        spinner?.adapter = spinnerAdapter

                        if (settingType == 0) {
                            if (settingItem.sortIndex <= 1) {

                                if (settingItem.maxLength >= spinnerItemAvailable!!.size) {
                                    spinner?.setSelection(settingItem.minLength)
                                } else {
                                    if (settingItem.minLength == settingItem.defaultValue) {
                                        spinner?.setSelection(settingItem.minLength)


                                    }
                                }

                                spinner?.setSelection(settingItem.minLength)
                            }
                        } else {

                            spinner?.setSelection(settingItem.minLength)
                        }

                        spinner?.setOnTouchListener { _, _ ->
                            userTouched = true
                            false
                        }
                        spinner?.setOnItemSelectedEvenIfUnchangedListener(
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?,
                                    pos: Int,
                                    id: Long
                                ) {
                                    // Saves the localized label, for example a translated "Task",
                                    // and reports index 1 to onSettingsApplied.
                                    if (userTouched) {

                                        userTouched = false

                                        val editor = sharedPreferences.edit()
                                        var checkUpdated = false
                                        listener.onFlagChanged(true)

                                        if (visibleName.equals("all", true)) {
                                            checkUpdated = true
                                            val keyPrefixes = ArrayList(
                                                Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                            )
                                            for (i in keyPrefixes.indices) {

                                                editor.putString(
                                                    keyPrefixes[i] + settingItem.preferenceKey,
                                                    parent.getItemAtPosition(pos).toString()
                                                )
                                            }
                                        } else {
                                            checkUpdated = true
                                            editor.putString(
                                                visibleName + settingItem.preferenceKey,
                                                parent.getItemAtPosition(pos).toString()
                                            )

                                        }
                                        editor.apply()
                                        if (checkUpdated) {

                                            settingItem.minLength = pos
                                            listener.onSettingsApplied(
                                                settingItem.dbKey,
                                                settingItem.pdfKey,
                                                pos,
                                                settingType,
                                                itemIndex,
                                                settingItem.available,
                                                settingItem.defaultValue

                                            )
                                        }
                                    }

                                }

                                override fun onNothingSelected(
                                    parent: AdapterView<*>?
                                ) {
                                }
                            })


                    } else if (spinnerArray.contains("Small") && spinnerArray.contains("Medium") &&
                        spinnerArray.contains("Large") && spinnerArray.contains("Extra Large")
                    ) {


                        // All four tokens must be present. This test runs before the Small/Medium
                        // branch, which would otherwise catch this array and show only three
                        // sizes. MediumLableKey is the same label key used in the Short list.
                        autoCompleteView.visibility = View.GONE
                        spinner?.visibility = View.VISIBLE

                        valueList = ArrayList()

                        valueList!!.add(sharedPreferences.getString("SmallKey", "Small"))
                        valueList!!.add(sharedPreferences.getString("MediumLableKey", "Medium"))
                        valueList!!.add(sharedPreferences.getString("LargeKey", "Large"))
                        valueList!!.add(sharedPreferences.getString("ExtraLargeKey", "Extra Large"))


                        spinnerAdapter = EstimateItem(
                            activity, R.layout.default_value_spinner_layout,
                            valueList, multipleTitle, settingType,
                            settingItem.sortIndex, settingItem.maxLength, settingItem.minLength,
                            settingItem.defaultValue, spinnerItemAvailable!!.size
                        )
                        spinner?.adapter = spinnerAdapter


                        if (settingType == 0) {
                            if (settingItem.sortIndex <= 1) {

                                if (settingItem.maxLength >= spinnerItemAvailable!!.size) {
                                    spinner?.setSelection(settingItem.minLength)
                                } else {
                                    if (settingItem.minLength == settingItem.defaultValue) {
                                        spinner?.setSelection(settingItem.minLength)


                                    }
                                }

                                spinner?.setSelection(settingItem.minLength)
                            }
                        } else {

                            spinner?.setSelection(settingItem.minLength)
                        }

                        spinner?.setOnTouchListener { _, _ ->
                            userTouched = true
                            false
                        }
                        spinner?.setOnItemSelectedEvenIfUnchangedListener(
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?,
                                    pos: Int,
                                    id: Long
                                ) {
                                    // The index sent to onSettingsApplied runs from 0 (Small) to 3
                                    // (Extra Large).
                                    if (userTouched) {

                                        userTouched = false

                                        val editor = sharedPreferences.edit()
                                        var checkUpdated = false
                                        listener.onFlagChanged(true)

                                        if (visibleName.equals("all", true)) {
                                            checkUpdated = true
                                            val keyPrefixes = ArrayList(
                                                Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                            )
                                            for (i in keyPrefixes.indices) {

                                                editor.putString(
                                                    keyPrefixes[i] + settingItem.preferenceKey,
                                                    parent.getItemAtPosition(pos).toString()
                                                )
                                            }
                                        } else {
                                            checkUpdated = true
                                            editor.putString(
                                                visibleName + settingItem.preferenceKey,
                                                parent.getItemAtPosition(pos).toString()
                                            )

                                        }
                                        editor.apply()
                                        if (checkUpdated) {

                                            settingItem.minLength = pos
                                            listener.onSettingsApplied(
                                                settingItem.dbKey,
                                                settingItem.pdfKey,
                                                pos,
                                                settingType,
                                                itemIndex,
                                                settingItem.available,
                                                settingItem.defaultValue

                                            )
                                        }
                                    }

                                }

                                override fun onNothingSelected(
                                    parent: AdapterView<*>?
                                ) {
                                }
                            })


                    } else if (spinnerArray.contains("Small") && spinnerArray.contains("Medium")) {


                        // Reached when Small and Medium are present but at least one of Large and
                        // Extra Large is missing. It shows three sizes even when the array has no
                        // Large token.
                        autoCompleteView.visibility = View.GONE
                        spinner?.visibility = View.VISIBLE

                        valueList = java.util.ArrayList()

                        valueList!!.add(sharedPreferences.getString("SmallKey", "Small"))
                        valueList!!.add(sharedPreferences.getString("MediumLableKey", "Medium"))
                        valueList!!.add(sharedPreferences.getString("LargeKey", "Large"))


                        spinnerAdapter = EstimateItem(
                            activity, R.layout.default_value_spinner_layout,
                            valueList, multipleTitle, settingType,
                            settingItem.sortIndex, settingItem.maxLength, settingItem.minLength,
                            settingItem.defaultValue, spinnerItemAvailable!!.size
                        )
                        spinner?.adapter = spinnerAdapter

                        if (settingType == 0) {
                            if (settingItem.sortIndex <= 1) {

                                if (settingItem.maxLength >= spinnerItemAvailable!!.size) {
                                    spinner?.setSelection(settingItem.minLength)
                                } else {
                                    if (settingItem.minLength == settingItem.defaultValue) {
                                        spinner?.setSelection(settingItem.minLength)


                                    }
                                }

                                spinner?.setSelection(settingItem.minLength)
                            }
                        } else {

                            spinner?.setSelection(settingItem.minLength)
                        }

                        spinner?.setOnTouchListener { _, _ ->
                            userTouched = true
                            false
                        }
                        spinner?.setOnItemSelectedEvenIfUnchangedListener(
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?,
                                    pos: Int,
                                    id: Long
                                ) {
                                    if (userTouched) {

                                        userTouched = false

                                        val editor = sharedPreferences.edit()
                                        var checkUpdated = false
                                        listener.onFlagChanged(true)

                                        if (visibleName.equals("all", true)) {
                                            checkUpdated = true
                                            val keyPrefixes = ArrayList(
                                                Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                            )
                                            for (i in keyPrefixes.indices) {

                                                editor.putString(
                                                    keyPrefixes[i] + settingItem.preferenceKey,
                                                    parent.getItemAtPosition(pos).toString()
                                                )
                                            }
                                        } else {
                                            checkUpdated = true
                                            editor.putString(
                                                visibleName + settingItem.preferenceKey,
                                                parent.getItemAtPosition(pos).toString()
                                            )

                                        }
                                        editor.apply()
                                        if (checkUpdated) {

                                            settingItem.minLength = pos
                                            listener.onSettingsApplied(
                                                settingItem.dbKey,
                                                settingItem.pdfKey,
                                                pos,
                                                settingType,
                                                itemIndex,
                                                settingItem.available,
                                                settingItem.defaultValue

                                            )
                                        }
                                    }
                                }

                                override fun onNothingSelected(
                                    parent: AdapterView<*>?
                                ) {
                                }
                            })

                    } else if (spinnerArray.contains("0") && spinnerArray.contains("5")) {
                        // Decimal-place choices 0 to 4. Each index equals the number it shows, so
                        // the handler below can report pos directly.
                        autoCompleteView.visibility = View.GONE
                        spinner?.visibility = View.VISIBLE

                        valueList = java.util.ArrayList()

                        valueList!!.add("0")
                        valueList!!.add("1")
                        valueList!!.add("2")
                        valueList!!.add("3")
                        valueList!!.add("4")

                        // A "company" token in available is not counted:
                        // "invoice,estimate,company" gives 2, while "invoice,estimate" also gives
                        // 2.
                        val sizes: Int = if (spinnerItemAvailable!!.contains("company")) {
                            spinnerItemAvailable!!.size - 1
                        } else {
                            spinnerItemAvailable!!.size

                        }
                        // This adapter gets the current minLength as text in the place where other
                        // branches pass multipleTitle.
                        spinnerAdapter = EstimateItem(
                            activity, R.layout.default_value_spinner_layout,
                            valueList, settingItem.minLength.toString(), settingType,
                            settingItem.sortIndex, settingItem.maxLength, settingItem.minLength,
                            settingItem.defaultValue, sizes
                        )
                        spinner?.adapter = spinnerAdapter

                        if (settingType == 0) {
                            if (settingItem.sortIndex <= 1) {

                                // The maxLength comparison still uses the full token count,
                                // including any "company" token, unlike the count given to the
                                // adapter.
                                if (settingItem.maxLength >= spinnerItemAvailable!!.size) {
                                    spinner?.setSelection(settingItem.minLength)
                                } else {
                                    if (settingItem.minLength == settingItem.defaultValue) {
                                        spinner?.setSelection(settingItem.minLength)


                                    }
                                }

                                spinner?.setSelection(settingItem.minLength)
                            }
                        } else {

                            spinner?.setSelection(settingItem.minLength)
                        }

                        spinner?.setOnTouchListener { _, _ ->
                            userTouched = true
                            false
                        }

                        spinner?.setOnItemSelectedEvenIfUnchangedListener(
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?,
                                    pos: Int,
                                    id: Long
                                ) {
                                    // Saves the label under the usual keys, like the other
                                    // spinners, but reports it differently below.
                                    if (userTouched) {

                                        userTouched = false

                                        val editor = sharedPreferences.edit()
                                        var checkUpdated = false
                                        listener.onFlagChanged(true)

                                        if (visibleName.equals("all", true)) {
                                            checkUpdated = true
                                            val keyPrefixes = ArrayList(
                                                Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                            )
                                            for (i in keyPrefixes.indices) {

                                                editor.putString(
                                                    keyPrefixes[i] + settingItem.preferenceKey,
                                                    parent.getItemAtPosition(pos).toString()
                                                )
                                            }
                                        } else {
                                            checkUpdated = true
                                            editor.putString(
                                                visibleName + settingItem.preferenceKey,
                                                parent.getItemAtPosition(pos).toString()
                                            )

                                        }
                                        editor.apply()
                                        if (checkUpdated) {

                                            settingItem.minLength = pos
                                            // Instead of onSettingsApplied, the new count is
                                            // reported as a DecimalPlace value change; picking "3"
                                            // sends "3" because index and label match.
                                            listener.onValueChanged(
                                                pos.toString(),
                                                "DecimalPlace"
                                            )
                                        }
                                    }

                                }

                                override fun onNothingSelected(
                                    parent: AdapterView<*>?
                                ) {
                                }
                            })


                    } else if (spinnerArray.contains("Show for all")) {
                        // Hide, Show for all, Show for Product and Show for Task at indexes 0 to
                        // 3.
                        autoCompleteView.visibility = View.GONE
                        spinner?.visibility = View.VISIBLE

                        valueList = java.util.ArrayList()

                        valueList!!.add(sharedPreferences.getString("HideKey", "Hide"))
                        valueList!!.add(sharedPreferences.getString("ShowForAllKey", "Show for all"))
                        valueList!!.add(
                            sharedPreferences.getString("ShowForProductKey", "Show for Product")
                        )
                        valueList!!.add(sharedPreferences.getString("ShowForTaskKey", "Show for Task"))
                        spinnerAdapter = EstimateItem(
                            activity, R.layout.default_value_spinner_layout,
                            valueList, multipleTitle, settingType,
                            settingItem.sortIndex, settingItem.maxLength, settingItem.minLength,
                            settingItem.defaultValue, spinnerItemAvailable!!.size
                        )
                        spinner?.adapter = spinnerAdapter

                        if (settingType == 0) {
                            if (settingItem.sortIndex <= 1) {

                                if (settingItem.maxLength >= spinnerItemAvailable!!.size) {
                                    spinner?.setSelection(settingItem.minLength)
                                } else {
                                    if (settingItem.minLength == settingItem.defaultValue) {
                                        spinner?.setSelection(settingItem.minLength)


                                    }
                                }

                                spinner?.setSelection(settingItem.minLength)
                            }
                        } else {

                            spinner?.setSelection(settingItem.minLength)
                        }

                        spinner?.setOnTouchListener { _, _ ->
                            userTouched = true
                            false
                        }
                        spinner?.setOnItemSelectedEvenIfUnchangedListener(
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?,
                                    pos: Int,
                                    id: Long
                                ) {
                                    // A touched pick saves the localized label and reports its
                                    // index, 0 to 3, through onSettingsApplied.
                                    if (userTouched) {

                                        userTouched = false

                                        val editor = sharedPreferences.edit()
                                        var checkUpdated = false
                                        listener.onFlagChanged(true)

                                        if (visibleName.equals("all", true)) {
                                            checkUpdated = true
                                            val keyPrefixes = ArrayList(
                                                Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                            )
                                            for (i in keyPrefixes.indices) {

                                                editor.putString(
                                                    keyPrefixes[i] + settingItem.preferenceKey,
                                                    parent.getItemAtPosition(pos).toString()
                                                )
                                            }
                                        } else {
                                            checkUpdated = true
                                            editor.putString(
                                                visibleName + settingItem.preferenceKey,
                                                parent.getItemAtPosition(pos).toString()
                                            )

                                        }
                                        editor.apply()
                                        if (checkUpdated) {

                                            settingItem.minLength = pos
                                            listener.onSettingsApplied(
                                                settingItem.dbKey,
                                                settingItem.pdfKey,
                                                pos,
                                                settingType,
                                                itemIndex,
                                                settingItem.available,
                                                settingItem.defaultValue

                                            )
                                        }
                                    }

                                }

                                override fun onNothingSelected(
                                    parent: AdapterView<*>?
                                ) {
                                }
                            })

                    } else if (spinnerArray.contains("Hindi")) {
                        // Interface-language spinner. On tablets its drop-down offset is changed,
                        // and the reset at the start of bindSetting undoes that for the next bind.
                        autoCompleteView.visibility = View.GONE
                        spinner?.visibility = View.VISIBLE

                        if (AppUtils.isTablet(activity)) {
                            spinner?.dropDownVerticalOffset = -800
                        }
                        valueList = java.util.ArrayList()

                        // The order of this list fixes the indexes used by the language-code
                        // mapping below; inserting or moving an entry requires updating those
                        // indexes too.
                        valueList!!.add("English")
                        valueList!!.add("German")
                        valueList!!.add("French")
                        valueList!!.add("Italian")
                        valueList!!.add("Dutch")
                        valueList!!.add("Japanese")
                        valueList!!.add("Portuguese")
                        valueList!!.add("Spanish")
                        valueList!!.add("Swedish")
                        valueList!!.add("Hindi")
                        valueList!!.add("Gujarati")


                        // A "company" token is left out of the count, as in the decimal branch.
                        val sizess: Int = if (spinnerItemAvailable!!.contains("company")) {
                            spinnerItemAvailable!!.size - 1
                        } else {
                            spinnerItemAvailable!!.size

                        }
                        spinnerAdapter = EstimateItem(
                            activity, R.layout.default_value_spinner_layout,
                            valueList, settingItem.minLength.toString(), settingType,
                            settingItem.sortIndex, settingItem.maxLength, settingItem.minLength,
                            settingItem.defaultValue, sizess
                        )
                        spinner?.adapter = spinnerAdapter

                        if (settingType == 0) {
                            if (settingItem.sortIndex <= 1) {

                                // When maxLength is below the token count, the saved app language
                                // picks the index instead of minLength. For example, "es" selects
                                // 7 because Spanish is the eighth entry, and a missing key reads
                                // as "en" and selects 0. A code not in the mapping sets nothing,
                                // and only an empty stored value falls back to the minLength and
                                // defaultValue check. No unconditional setSelection(minLength)
                                // follows here.
                                if (settingItem.maxLength >= spinnerItemAvailable!!.size) {
                                    spinner?.setSelection(settingItem.minLength)
                                } else {
                                    // Positions follow the order of the language list above
                                    if (sharedPreferences.getString("selected_language", "en") != "") {

                                        if (sharedPreferences.getString(
                                                "selected_language",
                                                "en"
                                            ).equals("en", true)
                                        ) {
                                            spinner?.setSelection(0)
                                        } else if (sharedPreferences.getString(
                                                "selected_language",
                                                "en"
                                            ).equals("de", true)
                                        ) {
                                            spinner?.setSelection(1)
                                        } else if (sharedPreferences.getString(
                                                "selected_language",
                                                "en"
                                            ).equals("fr", true)
                                        ) {
                                            spinner?.setSelection(2)
                                        } else if (sharedPreferences.getString(
                                                "selected_language",
                                                "en"
                                            ).equals("es", true)
                                        ) {
                                            spinner?.setSelection(7)
                                        } else if (sharedPreferences.getString(
                                                "selected_language",
                                                "en"
                                            ).equals("it", true)
                                        ) {
                                            spinner?.setSelection(3)
                                        } else if (sharedPreferences.getString(
                                                "selected_language",
                                                "en"
                                            ).equals("nl", true)
                                        ) {
                                            spinner?.setSelection(4)
                                        } else if (sharedPreferences.getString(
                                                "selected_language",
                                                "en"
                                            ).equals("ja", true)
                                        ) {
                                            spinner?.setSelection(5)
                                        } else if (sharedPreferences.getString(
                                                "selected_language",
                                                "en"
                                            ).equals("pt", true)
                                        ) {
                                            spinner?.setSelection(6)
                                        } else if (sharedPreferences.getString(
                                                "selected_language",
                                                "en"
                                            ).equals("sv", true)
                                        ) {
                                            spinner?.setSelection(8)
                                        }
                                        else if (sharedPreferences.getString(
                                                "selected_language",
                                                "en"
                                            ).equals("hi", true)
                                        ) {
                                            spinner?.setSelection(9)
                                        }
                                        else if (sharedPreferences.getString(
                                                "selected_language",
                                                "en"
                                            ).equals("gu", true)
                                        ) {
                                            spinner?.setSelection(10)
                                        }
                                    } else {
                                        if (settingItem.minLength == settingItem.defaultValue) {
                                            spinner?.setSelection(settingItem.minLength)


                                        }
                                    }
                                }

                            }
                        } else {

                            spinner?.setSelection(settingItem.minLength)
                        }

                        spinner?.setOnTouchListener { _, _ ->
                            userTouched = true
                            false
                        }
                        spinner?.setOnItemSelectedEvenIfUnchangedListener(
                            object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(
                                    parent: AdapterView<*>,
                                    view: View?,
                                    pos: Int,
                                    id: Long
                                ) {
                                    // The saved value is the English language name at the picked
                                    // position, since these labels are not localized.
                                    if (userTouched) {

                                        userTouched = false

                                        val editor = sharedPreferences.edit()
                                        var checkUpdated = false
                                        listener.onFlagChanged(true)

                                        if (visibleName.equals("all", true)) {
                                            checkUpdated = true
                                            val keyPrefixes = ArrayList(
                                                Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                            )
                                            for (i in keyPrefixes.indices) {

                                                editor.putString(
                                                    keyPrefixes[i] + settingItem.preferenceKey,
                                                    parent.getItemAtPosition(pos).toString()
                                                )
                                            }
                                        } else {
                                            checkUpdated = true
                                            editor.putString(
                                                visibleName + settingItem.preferenceKey,
                                                parent.getItemAtPosition(pos).toString()
                                            )

                                        }
                                        editor.apply()
                                        if (checkUpdated) {

                                            settingItem.minLength = pos
                                            // Reported as a languageCompany value change that
                                            // carries the picked label, for example "German",
                                            // rather than a language code.
                                            listener.onValueChanged(
                                                parent.getItemAtPosition(pos).toString(),
                                                "languageCompany"
                                            )
                                        }
                                    }

                                }

                                override fun onNothingSelected(
                                    parent: AdapterView<*>?
                                ) {
                                }
                            })

                    }
                }

            } else {

                // Toggle rows: two labels chosen by dbKey (three for inline_notes), saved as a
                // boolean instead of a label.
                autoCompleteView.visibility = View.GONE
                spinner?.visibility = View.VISIBLE

                valueList = ArrayList()
                // Parsed here as well, because this path does not go through the earlier split.
                spinnerItemAvailable = ArrayList(
                    Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                )
                // Every branch below assigns both labels, which Kotlin requires before they are
                // added to the list.
                var lblYes: String?
                var lblNo: String?

                if (!(settingItem.dbKey.equals("Reg.No_Alignment", true) ||
                            settingItem.dbKey.equals("Reg.No_Alignment_Cust", true) ||
                            settingItem.dbKey.equals("Email_Cont_Alignment", true) ||
                            settingItem.dbKey.equals("Mobile_cont_Alignment", true))
                ) {
                    // Reached for every dbKey except the four contact and registration alignment
                    // keys, which get Name and Address in the final else. dbKey comparisons ignore
                    // case, and the first match wins.
                    if (settingItem.dbKey.equals("inline_notes", true)) {
                        lblYes = sharedPreferences.getString("DarkKey", "Dark")
                        lblNo = sharedPreferences.getString("LightKey", "Light")
                    } else if (settingItem.dbKey.equals("TitleAlignment", true)
                    ) {
                        lblYes = sharedPreferences.getString("RightKey", "Right")
                        lblNo = sharedPreferences.getString("CenterKey", "Center")
                    } else if (settingItem.dbKey.equals("B_AddAlignment", true) ||
                        settingItem.dbKey.equals("S_AddAlignment", true)
                    ) {
                        lblYes = sharedPreferences.getString("RightKey", "Right")
                        lblNo = sharedPreferences.getString("LeftKey", "Left")
                    } else if (settingItem.dbKey.equals("Paypalbtn_alignment", true)
                    ) {
                        lblYes = sharedPreferences.getString("DownLableKey", "Down")
                        lblNo = sharedPreferences.getString("UplableKey", "Up")
                    } else if (settingItem.dbKey.equals("Payment_alignment", true)
                    ) {
                        lblYes = sharedPreferences.getString("BelowLableKey", "Below")
                        lblNo = sharedPreferences.getString("AboveLableKey", "Above")
                    } else if (settingItem.dbKey.equals("template_background", true)
                    ) {
                        lblYes = sharedPreferences.getString("AllKey", "All")
                        lblNo = sharedPreferences.getString("FirstLableKey", "First")
                        // template_background also resets multipleTitle: minLength 0 gives First
                        // and anything else gives All, matching the labels at indexes 0 and 1.
                        multipleTitle = if (settingItem.minLength == 0) {
                            sharedPreferences.getString("FirstLableKey", "First")
                        } else {
                            sharedPreferences.getString("AllKey", "All")
                        }
                    } else if (settingItem.dbKey.equals(
                            "append_date_in_invoice",
                            true
                        ) ||
                        settingItem.dbKey.equals(
                            "append_note_in_invoice",
                            true
                        ) ||
                        settingItem.dbKey.equals(
                            "AppendProjectInTaskLine",
                            true
                        ) ||
                        settingItem.dbKey.equals(
                            "Description_FullWidth",
                            true
                        ) ||
                        settingItem.dbKey.equals(
                            "apply_discount_before_tax",
                            true
                        )
                    ) {
                        // On/Off rows; on_print, on_email and combine_pdf below use the same
                        // labels in their own branches.
                        lblYes = sharedPreferences.getString("OnLableKey", "On")
                        lblNo = sharedPreferences.getString("OffLableKey", "Off")
                    } else if (settingItem.dbKey.equals(
                            "ReportType",
                            true
                        )
                    ) {
                        // ReportType puts Cash Based at index 0 and Accrual Based at index 1, so
                        // the saved boolean is true for accrual.
                        lblYes = sharedPreferences.getString("AccrualKey", "Accrual Based")
                        lblNo = sharedPreferences.getString("CashBasedKey", "Cash Based")
                    } else if (settingItem.dbKey.equals("on_print", true)) {
                        lblYes = sharedPreferences.getString("OnLableKey", "On")
                        lblNo = sharedPreferences.getString("OffLableKey", "Off")
                    } else if (settingItem.dbKey.equals("on_email", true)) {
                        lblYes =
                            sharedPreferences.getString("OnLableKey", "On")
                        lblNo = sharedPreferences.getString("OffLableKey", "Off")
                    } else if (settingItem.dbKey.equals("combine_pdf", true)) {

                        lblYes = sharedPreferences.getString("OnLableKey", "On")
                        lblNo = sharedPreferences.getString("OffLableKey", "Off")
                    }
                    else if (settingItem.dbKey.equals(
                            "Include_Outstanding",
                            true
                        )
                    ) {
                        // Show/Hide rows with a multipleTitle tied to minLength: 0 gives Hide and
                        // anything else gives Show. show_hsn, show_sac, Status_on_off,
                        // taxable_amount and line_image below follow the same rule.
                        lblYes =
                            sharedPreferences.getString("ShowKey", "Show")
                        lblNo = sharedPreferences.getString("HideKey", "Hide")
                        if (settingItem.minLength == 0) {
                            multipleTitle =
                                sharedPreferences.getString("HideKey", "Hide")
                        } else {
                            multipleTitle = sharedPreferences.getString("ShowKey", "Show")
                        }
                    } else if (settingItem.dbKey.equals("show_hsn", true)) {
                        lblYes =
                            sharedPreferences.getString("ShowKey", "Show")
                        lblNo = sharedPreferences.getString("HideKey", "Hide")
                        if (settingItem.minLength == 0) {
                            multipleTitle =
                                sharedPreferences.getString("HideKey", "Hide")
                        } else {
                            multipleTitle = sharedPreferences.getString("ShowKey", "Show")
                        }
                    } else if (settingItem.dbKey.equals("show_sac", true)) {
                        lblYes =
                            sharedPreferences.getString("ShowKey", "Show")
                        lblNo = sharedPreferences.getString("HideKey", "Hide")
                        if (settingItem.minLength == 0) {
                            multipleTitle =
                                sharedPreferences.getString("HideKey", "Hide")
                        } else {
                            multipleTitle = sharedPreferences.getString("ShowKey", "Show")
                        }
                    } else if (settingItem.dbKey.equals("Status_on_off", true)) {
                        lblYes =
                            sharedPreferences.getString("ShowKey", "Show")
                        lblNo = sharedPreferences.getString("HideKey", "Hide")
                        if (settingItem.minLength == 0) {
                            multipleTitle =
                                sharedPreferences.getString("HideKey", "Hide")
                        } else {
                            multipleTitle = sharedPreferences.getString("ShowKey", "Show")
                        }
                    } else if (settingItem.dbKey.equals("taxable_amount", true)) {
                        lblYes =
                            sharedPreferences.getString("ShowKey", "Show")
                        lblNo = sharedPreferences.getString("HideKey", "Hide")
                        if (settingItem.minLength == 0) {
                            multipleTitle =
                                sharedPreferences.getString("HideKey", "Hide")
                        } else {
                            multipleTitle = sharedPreferences.getString("ShowKey", "Show")
                        }
                    } else if (settingItem.dbKey.equals("line_image", true)) {
                        lblYes =
                            sharedPreferences.getString("ShowKey", "Show")
                        lblNo = sharedPreferences.getString("HideKey", "Hide")
                        if (settingItem.minLength == 0) {
                            multipleTitle =
                                sharedPreferences.getString("HideKey", "Hide")
                        } else {
                            multipleTitle = sharedPreferences.getString("ShowKey", "Show")
                        }
                    } else {
                        // Default labels for any other dbKey: Hide at index 0 and Show at 1, so a
                        // saved true means shown.
                        lblYes =
                            sharedPreferences.getString("ShowKey", "Show")
                        lblNo = sharedPreferences.getString("HideKey", "Hide")
                    }
                } else {
                    // The four alignment keys: Name at index 0 and Address at 1, so true means
                    // Address.
                    lblYes =
                        sharedPreferences.getString("AddressKey", "Address")
                    lblNo = sharedPreferences.getString("NameKey", "Name")
                }


                // lblNo always goes first, so index 0 is the "no" label and is saved as false.
                valueList!!.add(lblNo)
                valueList!!.add(lblYes)


                // inline_notes gets a third entry, Hide, at index 2, and multipleTitle becomes
                // Light. Because the saved value is pos != 0, both Dark (1) and Hide (2) store
                // true; only the index sent to onSettingsApplied tells them apart.
                if (settingItem.dbKey.equals("inline_notes", true)) {

                    valueList!!.add(sharedPreferences.getString("HideKey", "Hide"))
                    multipleTitle = sharedPreferences.getString("LightKey", "Light")
                }

                // A "company" token is left out of the count handed to the adapter:
                // "invoice,company" gives 1.
                val sizes: Int = if (spinnerItemAvailable!!.contains("company")) {
                    spinnerItemAvailable!!.size - 1
                } else {
                    spinnerItemAvailable!!.size

                }
                spinnerAdapter = EstimateItem(
                    activity, R.layout.default_value_spinner_layout,
                    valueList, multipleTitle, settingType,
                    settingItem.sortIndex, settingItem.maxLength, settingItem.minLength,
                    settingItem.defaultValue, sizes
                )
                spinner?.adapter = spinnerAdapter

                if (settingType == 0) {
                    if (settingItem.sortIndex <= 1) {
                        // Here the threshold is one less than the token count, and every
                        // sub-branch selects minLength, so only settingType 0 with sortIndex above
                        // 1 leaves the position unset. Example: 3 tokens and maxLength 2 meet the
                        // threshold.
                        if (settingItem.maxLength >= spinnerItemAvailable!!.size - 1) {
                            spinner?.setSelection(settingItem.minLength)
                        } else {

                            if (settingItem.minLength == settingItem.defaultValue) {
                                spinner?.setSelection(settingItem.minLength)


                            } else {
                                spinner?.setSelection(settingItem.minLength)

                            }
                        }

                    }
                } else {

                    spinner?.setSelection(settingItem.minLength)
                }
                // Marks the next selection callback as user-made without consuming the touch.
                spinner?.setOnTouchListener { _, _ ->
                    userTouched = true
                    false
                }

                // Same gating as the spinners above: nothing happens unless userTouched is set,
                // and it is cleared before any work.
                spinner?.setOnItemSelectedEvenIfUnchangedListener(
                    object : AdapterView.OnItemSelectedListener {
                        @SuppressLint("NotifyDataSetChanged")
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            pos: Int,
                            id: Long
                        ) {
                            if (userTouched) {

                                userTouched = false

                                val editor = sharedPreferences.edit()
                                var checkUpdatedFlag = false
                                listener.onFlagChanged(true)
                                // pattern is the boolean that gets saved: index 0 gives false and
                                // any other index gives true.
                                val pattern = pos != 0

                                if (visibleName.equals("all", true)) {

                                    // Hyperlink toggle for "all". In the full version, if the
                                    // page-number alignment stored under "all_page_number_align"
                                    // (default: the Right string) equals the Center string, the
                                    // pick is rejected: the spinner goes back to index 0 and an
                                    // alignment alert appears. In the free version it is forced
                                    // back to index 1 with an upgrade alert. Neither rejection
                                    // writes anything.
                                    if (settingItem.dbKey.equals("invoice_hyperlink", true)) {

                                        if (AppUtils.isFullVersion()) {

                                            if (sharedPreferences.getString(visibleName + "_page_number_align", activity.resources.getString(R.string.right)).equals(activity.resources.getString(R.string.center), true)) {
                                                spinner?.setSelection(0)
                                                showAlignmentAlert(activity)
                                            } else {
                                                checkUpdatedFlag = true
                                                val keyPrefixes = ArrayList(
                                                    Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                                )
                                                for (i in keyPrefixes.indices) {

                                                    editor.putBoolean(
                                                        keyPrefixes[i] + settingItem.preferenceKey,
                                                        pattern
                                                    )
                                                }
                                            }

                                        } else {
                                            // Index 1 is the yes label. The alert text states that
                                            // the free version may not hide this setting, and
                                            // because userTouched is already cleared this reset is
                                            // not saved.
                                            spinner?.setSelection(1)
                                            settingsHelper.showAlertDialog(
                                                activity,
                                                sharedPreferences.getString(
                                                    "AlertKey",
                                                    "Alert"
                                                ),
                                                sharedPreferences.getString(
                                                    "FreeVersionNotAllowKey",
                                                    "Free version not allow to hide this setting. Please upgrade your app to full version."
                                                ),
                                                sharedPreferences.getString(
                                                    "OkeyKey",
                                                    "OK"
                                                ), "no",
                                                false,
                                                false,
                                                "no",
                                                { dialInterface, _ -> dialInterface.cancel() },
                                                null,
                                                null,
                                                false
                                            )
                                        }

                                    } else {

                                        checkUpdatedFlag = true
                                        // Every other toggle under "all" writes the boolean once
                                        // per token in available.
                                        val keyPrefixes = ArrayList(
                                            Arrays.asList(*(settingItem.available ?: "").split(",").toTypedArray())
                                        )
                                        for (i in keyPrefixes.indices) {

                                            editor.putBoolean(
                                                keyPrefixes[i] + settingItem.preferenceKey,
                                                pattern
                                            )
                                        }
                                    }

                                } else {


                                    // The same hyperlink rules for a single prefix, reading
                                    // visibleName plus "_page_number_align".
                                    if (settingItem.dbKey.equals("invoice_hyperlink", true)) {

                                        if (AppUtils.isFullVersion()) {

                                            if (sharedPreferences.getString(
                                                    visibleName + "_page_number_align",
                                                    activity.resources.getString(R.string.right)
                                                ).equals(activity.resources.getString(R.string.center), true)
                                            ) {
                                                spinner?.setSelection(0)
                                                showAlignmentAlert(activity)

                                            } else {
                                                checkUpdatedFlag = true
                                                editor.putBoolean(
                                                    visibleName + settingItem.preferenceKey,
                                                    pattern
                                                )
                                            }
                                        } else {

                                            spinner?.setSelection(1)

                                            settingsHelper.showAlertDialog(
                                                activity,
                                                sharedPreferences.getString(
                                                    "AlertKey",
                                                    "Alert"
                                                ),
                                                sharedPreferences.getString(
                                                    "FreeVersionNotAllowKey",
                                                    "Free version not allow to hide this setting. Please upgrade your app to full version."
                                                ),
                                                sharedPreferences.getString(
                                                    "OkeyKey",
                                                    "OK"
                                                ), "no",
                                                false,
                                                false,
                                                "no",
                                                { dialInterface, _ -> dialInterface.cancel() },
                                                null,
                                                null,
                                                false
                                            )
                                        }
                                    } else {
                                        checkUpdatedFlag = true
                                        // Writes the single key visibleName plus preferenceKey,
                                        // for example true when index 1 is picked.
                                        editor.putBoolean(
                                            visibleName + settingItem.preferenceKey,
                                            pattern
                                        )
                                    }



                                }
                                // Applied once after all puts. A rejected pick writes nothing and
                                // skips the listener, but onFlagChanged(true) has already been
                                // sent.
                                editor.apply()
                                if (checkUpdatedFlag) {

                                    // Keeps the item's stored index in step with the saved boolean
                                    // before the listener is told.
                                    settingItem.minLength = pos

                                    listener.onSettingsApplied(
                                        settingItem.dbKey,
                                        settingItem.pdfKey,
                                        pos,
                                        settingType,
                                        itemIndex,
                                        settingItem.available,
                                        settingItem.defaultValue

                                    )

                                }
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    })

            }
        }
    }






    /**
     * Side effect: overwrites the holder's currencySymbol and currencyCode with the first two
     * values AppUtils returns for the tag, then returns them joined by one space; "$" and "USD"
     * give "$ USD".
     */
    private fun applyCurrencyFormat(languageTag: String): String {

        val currency = AppUtils.getCurrencySymbolAndCode(languageTag)
        currencySymbol = currency[0]
        currencyCode = currency[1]

        return "$currencySymbol $currencyCode"
    }

    /**
     * Parses the language JSON as an array of objects and builds one LanguageData per object from
     * its display, country and code fields, then sorts by display name ignoring case. On a
     * JSONException, whether from the array or from a missing field, the entries collected so far
     * are returned unsorted, and an unparsable document gives an empty list.
     */
    fun loadLanguages(): ArrayList<LanguageData> {
        val list: ArrayList<LanguageData> = ArrayList()
        try {
            val json = AppUtils.getLanguageJson()

            val languageArray = JSONArray(json)

            val n = languageArray.length()

            for (i in 0 until n) {

                val language =
                    languageArray.getJSONObject(i).getString("LANGUGE_DISPLAY")

                val country = languageArray.getJSONObject(i).getString("LANGUAGE_COUNTRY")

                val code =
                    languageArray.getJSONObject(i).getString("LANGUAGE_LANGUGECODE")
                list.add(LanguageData(language, country, code))
            }

            // The case-insensitive comparison puts "german" before "Hindi" even though the
            // lowercase letter would sort after the uppercase one in a case-sensitive order.
            Collections.sort( /* list = */ list,  /* c = */
                Comparator { object1: LanguageData, object2: LanguageData ->
                    object1.languageDisplay.compareTo(
                        object2.languageDisplay, true
                    )
                } as Comparator<in LanguageData>?
            )
            return list
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Shown when a hyperlink pick is rejected because page numbers are centred. Its texts come
     * from the preferences with English defaults, and the OK button only cancels the dialog.
     */
    fun showAlignmentAlert(context: Context?)
    {
        settingsHelper.showAlertDialog(
            context,
            sharedPreferences.getString("AlertKey", "Alert"),
            sharedPreferences.getString("ALignmentChengeMsg", "Please change page number alignment first."),
            sharedPreferences.getString("OkeyKey", "OK"), "no", false, false,
            "no", { dialogInterface, _ -> dialogInterface.cancel() },
            null, null, false
        )
    }

    /**
     * Shown when a Center page-number pick is rejected because the hyperlink flag is on. As with
     * the alignment alert, OK just cancels the dialog, and the context is passed to
     * showAlertDialog unchanged.
     */
    fun showHyperlinkAlert(context: Context?)
    {
        settingsHelper.showAlertDialog(
            context,
            sharedPreferences.getString("AlertKey", "Alert"),
            sharedPreferences.getString("hideHyperlinkMsg", "Please hide created Acmebill hyperlink first."),
            sharedPreferences.getString("OkeyKey", "OK"), "no", false, false,
            "no", { dialogInterface, _ -> dialogInterface.cancel() },
            null, null, false
        )
    }
}
