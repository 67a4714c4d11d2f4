/*
 * Shows a filter dialog where the user picks contacts or payment-type entries and returns the
 * choice to the target fragment through onActivityResult. The "isForContact" argument decides, in
 * every handler, which list and which adapter are used: contacts go through ContactFilterAdapter
 * and return under "selectedContactList", and filter entries go through FilterMenuAdapter and
 * return under "selectedList". The calls run in a fixed order. onCreateDialog sizes the window,
 * onCreateView inflates the binding, and onViewCreated reads the arguments, loads data, restores
 * the previous selection and only then creates the adapter. The "all" checkbox (contactsCheckBox)
 * mirrors whether every row is selected, and its state decides what Apply returns.
 */
package app.sidemenu

import android.app.Activity
import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import app.adapter.FilterMenuAdapter
import app.databinding.ContactFilterDialogBinding
import app.detail.AppUtils
import app.detail.PaymentDetailLoader
import app.detail.PeopleDetail
import app.detail.PeopleDetailStore
import app.template.settings.BaseFragment

import com.evdedor.Models.FilterMenuModel
import com.evdedor.timetracker.R

import androidx.appcompat.content.res.AppCompatResources

/**
 * The class is its own click and checked-change listener, so the reset, apply and close buttons
 * and the "all" checkbox all go through onClick and onCheckedChanged below.
 */
class FilterDialogFragment2 : BaseFragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private var _binding: ContactFilterDialogBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!

    /**
     * Holds the selection passed in through arguments while the view is set up, and is rebuilt
     * from the adapter when Apply is pressed.
     */
    private var selectedContacts = ArrayList<PeopleDetail>()
    /**
     * The full set of rows handed to the adapter. selectedContacts and selectedFilters are matched
     * against these lists when the view is set up.
     */
    private var contactList = ArrayList<PeopleDetail>()
    private var selectedFilters = ArrayList<FilterMenuModel>()
    private var filterMenuList = ArrayList<FilterMenuModel>()

    /**
     * Read from arguments in onViewCreated. It picks the contact path or the filter-menu path
     * everywhere else.
     */
    private var isForContact = false
    private var filterHelper = PeopleDetailStore()
    /**
     * Assigned only near the end of onViewCreated. Any code that runs earlier must not touch it.
     */
    private lateinit var contactFilterAdapter: ContactFilterAdapter
    private lateinit var filterMenuAdapter: FilterMenuAdapter
    private lateinit var myDialog: Dialog
    /**
     * Compared with localized resource strings to pick which people type loadContacts requests.
     */
    private var visibleName = ""
    /**
     * The value "payment" enables the payment filter list and the "All" checkbox label.
     */
    private var comingFrom = ""

    /**
     * The screen names are compared with resource strings in the current locale. Invoices,
     * estimates, delivery challans, credit notes, customer, proforma invoices, project and sales
     * receipts request type "1", and any other name, such as vendor, requests type "2". Both calls
     * pass "ALL" and "no".
     */
    private fun loadContacts() {
        contactList = if (visibleName == requireActivity().resources.getString(R.string.invoices) ||
            visibleName == requireActivity().resources.getString(R.string.estimates) ||
            visibleName == requireActivity().resources.getString(R.string.delivery_challans) ||
            visibleName == requireActivity().resources.getString(R.string.creditnotes) ||
            visibleName == requireActivity().resources.getString(R.string.customer) ||
            visibleName == requireActivity().resources.getString(R.string.proforma_invoices) ||
            visibleName == requireActivity().resources.getString(R.string.project) ||
            visibleName == requireActivity().resources.getString(R.string.sales_receipts)
        ) {
            filterHelper.loadPeopleDetails(
                requireActivity(), "1", "ALL", "no"
            )
        } else {
            filterHelper.loadPeopleDetails(
                requireActivity(), "2", "ALL", "no"
            )
        }
    }

    /**
     * Does nothing unless comingFrom is "payment", so filterMenuList keeps its previous contents
     * (initially empty).
     */
    private fun loadPaymentFilters() {
        if (comingFrom == "payment") {

            // Requests grouped details with every text criterion blank and the numeric argument
            // 111. Only the keys of the result are used.
            val list = PaymentDetailLoader().getGroupedDetails(
                requireActivity(), "", "", "", "", "", "", "",
                "", 111
            )
            // Known payment types come first. Each grouped key not already present is appended, so
            // duplicates are skipped: types [A, B] with keys B, C give [A, B, C].
            val filterMenuArrayListIDs = allFunction.getPaymentTypes(true)
            filterMenuList = ArrayList()

            list.forEach { j ->
                if (!filterMenuArrayListIDs.contains(j.key)) {
                    filterMenuArrayListIDs.add(j.key)//Add key for payment filter
                }
            }
            // Each key becomes an unchecked FilterMenuModel whose display text comes from
            // AppUtils.getItemType. The key!! throws if a null key made it into the list.
            filterMenuArrayListIDs.forEach { key ->
                val filterMenu: String = AppUtils.getItemType(key)
                val filterMenuModel = FilterMenuModel(filterMenu, 0, key!!, false)
                filterMenuList.add(filterMenuModel)
            }
        }
    }

    /**
     * The isPressed check separates a user tap from a programmatic isChecked change. Only a tap
     * pushes select-all or select-none into the adapter. Changes made from the adapter callbacks,
     * from reset or during setup only restyle the checkbox, so they do not loop back into the rows
     * and do not reach an adapter that is not yet created.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton?, b: Boolean) {
        if (compoundButton!!.isPressed && compoundButton.id == R.id.contactsCheckBox) {
            if (isForContact) {
                contactFilterAdapter.selectAll(b)
            } else {
                filterMenuAdapter.setAllChecked(b)
            }
        }

        // Restyling runs on every change, whether tapped or set in code.
        if (binding.contactsCheckBox.isChecked) {
            // The black theme tints with R.color.blue. Any other theme parses the stored color
            // string, defaulting to "#007aff", and parseColor throws if that string is malformed.
            val tintList = if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_BLACK) {
                AppCompatResources.getColorStateList(requireActivity(), R.color.blue)!!
            } else {
                ColorStateList.valueOf(
                    Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
                )
            }
            CompoundButtonCompat.setButtonTintList(binding.contactsCheckBox, tintList)
            binding.contactsCheckBox.setButtonDrawable(R.drawable.ic_checked_circle)

            // The row background uses blackSelected for the black theme in dark mode,
            // allFunction.getThemeColor for the black theme otherwise, and the stored color for
            // other themes. withAlpha(40, ...) then turns it into a faint tint.
            val themeColor = if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_BLACK && AppUtils.isDarkTheme(
                    requireActivity()
                )
            ) {
                ContextCompat.getColor(requireActivity(), R.color.blackSelected)
            } else if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_BLACK) {
                allFunction.getThemeColor(requireActivity())
            } else {
                Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
            }
            binding.layoutContactsBg.setBackgroundColor(AppUtils.withAlpha(40, themeColor))
        } else {
            // Unchecked state: black tint, empty circle icon and a white row background.
            val tintList = AppCompatResources.getColorStateList(requireActivity(), R.color.black)
            CompoundButtonCompat.setButtonTintList(binding.contactsCheckBox, tintList)
            binding.contactsCheckBox.setButtonDrawable(R.drawable.ic_circle)
            binding.layoutContactsBg.setBackgroundColor(Color.WHITE)
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            // Reset sets the checkbox in code, which does not pass the isPressed gate, so the
            // adapter is told to select everything explicitly.
            R.id.resetBtn -> {
                binding.contactsCheckBox.isChecked = true
                if (isForContact) {
                    contactFilterAdapter.selectAll(true)
                } else {
                    filterMenuAdapter.setAllChecked(true)
                }
            }
            R.id.applyBtn -> {
                val intent = Intent()
                // Fresh lists are built on every Apply, so nothing from the arguments or an
                // earlier Apply leaks into the result.
                selectedContacts = ArrayList()
                selectedFilters = ArrayList()
                // A partial selection is read from the adapter's own list. If nothing is selected,
                // an alert is shown and the dialog stays open. Otherwise the selection is sent and
                // the dialog closes.
                if (!binding.contactsCheckBox.isChecked) {
                    if (isForContact) {
                        selectedContacts.addAll(contactFilterAdapter.contactArrayList.filter { it.selected })

                        if (selectedContacts.size == 0) {
                            // Alert texts come from preferences keys, with English fallbacks when
                            // a key is absent.
                            allFunction.showAlertDialog(
                                requireActivity(),
                                preferences.getString("AlertKey", "Alert"),
                                preferences.getString(
                                    "NoContactSelectedKey",
                                    "No any item selected for filtering."
                                ),
                                preferences.getString("OkeyKey", "OK"),
                                "no", false, false, "no", { dialog, _ ->
                                    dialog.cancel()
                                }, null, null, false
                            )
                        } else {
                            intent.putExtra("selectedContactList", selectedContacts)
                            // The result goes straight to the target fragment with RESULT_OK. With
                            // no target fragment set, nothing is delivered, but the dialog is
                            // still dismissed.
                            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                            dismiss()
                        }
                    } else {
                        // Same rule as the contact branch, applied to the checked filter entries.
                        selectedFilters.addAll(filterMenuAdapter.allItems.filter { it.isChecked })

                        if (selectedFilters.size == 0) {
                            allFunction.showAlertDialog(
                                requireActivity(),
                                preferences.getString("AlertKey", "Alert"),
                                preferences.getString(
                                    "NoContactSelectedKey",
                                    "No any item selected for filtering."
                                ),
                                preferences.getString("OkeyKey", "OK"),
                                "no", false, false, "no", { dialog, _ ->
                                    dialog.cancel()
                                }, null, null, false
                            )
                        } else {
                            intent.putExtra("selectedList", selectedFilters)
                            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                            dismiss()
                        }
                    }
                } else {
                    // When "all" is checked, the freshly emptied list is sent, so selecting every
                    // item is reported as an empty selection rather than as the full list.
                    if (isForContact) {
                        intent.putExtra("selectedContactList", selectedContacts)
                    } else {
                        intent.putExtra("selectedList", selectedFilters)
                    }
                    targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                    dismiss()
                }
            }
            // Close hides the keyboard if the search field is expanded, then dismisses without
            // sending any result.
            R.id.closeBtn -> {
                if (!binding.searchView.isIconified) {
                    binding.searchView.clearFocus()
                    AppUtils.hideKeyboard(requireActivity())
                }
                dismiss()
            }
        }
    }

    /**
     * On a configuration change the fragment is dismissed and shown again under the same tag. The
     * search view is then reset to an empty, collapsed query.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismiss()
        show(requireFragmentManager(), tag)
        binding.searchView.setQuery("", false)
        binding.searchView.isIconified = true
    }

    /**
     * On tablets the window is screen size minus a fifth of the width and a sixth of the height. A
     * 1600×2560 screen gives 1600−320 = 1280 by 2560−426 = 2134, with integer division. Phones use
     * the full width and wrap the height.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val main = RelativeLayout(requireActivity())
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        main.layoutParams = ViewGroup.LayoutParams(width, height)
        // param refers to the layoutParams object just assigned, so the branches below change that
        // object in place before it is copied into new LayoutParams.
        val param = main.layoutParams
        if (AppUtils.isTablet(requireActivity())) {
            param.width = width - width / 5
            param.height = height - height / 6
        } else {
            param.width = ViewGroup.LayoutParams.MATCH_PARENT
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        main.layoutParams = ViewGroup.LayoutParams(param.width, param.height)

        myDialog = Dialog(requireContext())
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(main)
        // Back presses and outside touches do not dismiss the dialog. It closes only through the
        // close and apply buttons.
        myDialog.setCancelable(false)
        myDialog.setCanceledOnTouchOutside(false)
        // The transparent window background lets the inflated layout's own background define the
        // visible shape.
        myDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window size is set explicitly, because the root view's layout params alone do not
        // size the dialog window.
        myDialog.window!!.setLayout(param.width, param.height)
        myDialog.window!!.attributes.windowAnimations = R.style.DialogFragmentAnimation
        return myDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = ContactFilterDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both visibleName and comingFrom default to the invoices string when the argument is
        // absent.
        visibleName = requireArguments().getString("visibleName", requireActivity().resources.getString(R.string.invoices))
        isForContact = requireArguments().getBoolean("isForContact", false)
        comingFrom = requireArguments().getString("comingFrom", requireActivity().resources.getString(R.string.invoices))

        if (isForContact) {
            // On first creation both lists are empty, so the previous selection comes from the
            // arguments. The !! throws if "selectedContactList" was not supplied.
            if (selectedContacts.size == 0 && contactList.size == 0) {
                selectedContacts = requireArguments().getParcelableArrayList<PeopleDetail>("selectedContactList")!!
            } else {
                selectedContacts.clear()
                selectedContacts = contactList
            }

            // Vendors get a "Vendors" label for the "all" checkbox. Every other people type gets
            // "Contacts".
            if (visibleName == requireActivity().resources.getString(R.string.vendor)) {
                binding.contactsCheckBox.text = preferences.getString("VendorsKey", "Vendors")
            } else {
                binding.contactsCheckBox.text = preferences.getString("PeoplesKey", "Contacts")
            }
        } else {
            if (selectedFilters.size == 0 && filterMenuList.size == 0) {
                // As above, a missing "selectedList" argument throws here.
                selectedFilters = requireArguments().getParcelableArrayList<FilterMenuModel>("selectedList")!!
            } else {
                selectedFilters.clear()
                selectedFilters = filterMenuList
            }
            if (comingFrom == "payment") {
                binding.contactsCheckBox.text = preferences.getString("AllKey", "All")
            }
        }

        binding.titleText.text = preferences.getString("FiltersKey", "Filters")
        binding.resetButton.text = preferences.getString("ResetKey", "Reset")
        binding.applyButton.text = preferences.getString("ApplyTitleKey", "Apply")

        // The black theme uses a black close icon and title. Other themes use white.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_BLACK) {
            binding.closeButton.setColorFilter(
                ContextCompat.getColor(requireActivity(), R.color.black)
            )
            binding.titleText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
        } else {
            binding.closeButton.setColorFilter(
                ContextCompat.getColor(requireActivity(), R.color.white)
            )
            binding.titleText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
        }

        // selColor drives the apply button tint and the reset text color. It is black for the
        // black theme and otherwise the parsed stored color.
        val selColor = if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_BLACK) Color.BLACK
        else Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))

        // In dark mode the reset button gets a white-bordered background instead of the default
        // border.
        val themeName = AppUtils.isDarkTheme(activity)
        if (themeName) {
            binding.resetButton.background = ResourcesCompat.getDrawable(resources, R.drawable.btn_border_white_corner, null)
        } else {
            binding.resetButton.background = ResourcesCompat.getDrawable(resources, R.drawable.btn_border, null)
        }

        binding.applyButton.background.setColorFilter(selColor, android.graphics.PorterDuff.Mode.SRC_ATOP)
        binding.resetButton.setTextColor(selColor)

        // Data is loaded after the arguments are read, because the loaders depend on visibleName
        // and comingFrom. It must happen before the selection is restored, which loops over the
        // loaded lists.
        if (isForContact) {
            loadContacts()
        } else {
            loadPaymentFilters()
        }

        // The checkbox listener is attached before the isChecked assignment further down, so that
        // assignment triggers onCheckedChanged and applies the matching style.
        binding.contactsCheckBox.setOnCheckedChangeListener(this)
        binding.resetButton.setOnClickListener(this)
        binding.applyButton.setOnClickListener(this)
        binding.closeButton.setOnClickListener(this)

        val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Internal SearchView children are looked up by their appcompat ids so they can be
        // recolored. The casts throw if those views are missing or of another type.
        val searchText = binding.searchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text) as SearchView.SearchAutoComplete
        val closeButton = binding.searchView.findViewById<View>(androidx.appcompat.R.id.search_close_btn) as ImageView
        val searchButton = binding.searchView.findViewById<View>(androidx.appcompat.R.id.search_button) as ImageView

        if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_BLACK) {
            searchText.setHintTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
            searchText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
            closeButton.setColorFilter(
                ContextCompat.getColor(requireActivity(), R.color.black)
            )
            searchButton.setColorFilter(
                ContextCompat.getColor(requireActivity(), R.color.black)
            )
        } else {
            searchText.setHintTextColor(ContextCompat.getColor(requireActivity(), R.color.white_fab))
            searchText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
            closeButton.setColorFilter(
                ContextCompat.getColor(requireActivity(), R.color.white)
            )
            searchButton.setColorFilter(
                ContextCompat.getColor(requireActivity(), R.color.white)
            )
        }

        // MAX_VALUE lets the expanded search field take the full available width.
        binding.searchView.maxWidth = Integer.MAX_VALUE
        binding.searchView.setOnClickListener { searchButton.visibility = View.GONE }
        // The title is hidden while the search is expanded and shown again on close. Returning
        // false lets SearchView run its default clear-and-collapse.
        binding.searchView.setOnCloseListener {
            binding.titleText.visibility = View.VISIBLE
            false
        }

        binding.searchView.setOnSearchClickListener { binding.titleText.visibility = View.GONE }
        binding.searchView.queryHint = preferences.getString("Searchkey", "Search")
        binding.searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().componentName))
        binding.searchView.imeOptions = EditorInfo.IME_ACTION_SEARCH or 268435456
        binding.searchView.setIconifiedByDefault(true)

        val onQueryTextListener: SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener {
            // Each keystroke filters the active adapter. Any exception is printed and swallowed so
            // typing cannot crash the dialog.
            override fun onQueryTextChange(newText: String): Boolean {
                try {
                    if (isForContact) {
                        contactFilterAdapter.getFilter().filter(newText)
                    } else {
                        filterMenuAdapter.filter!!.filter(newText)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                return true
            }

            // Submitting does nothing beyond live filtering. Returning true stops the default
            // submit handling.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }
        }
        binding.searchView.setOnQueryTextListener(onQueryTextListener)

        var isAllUnchecked = false

        if (isForContact) {
            // An empty previous selection means every loaded contact starts selected.
            if (selectedContacts.size == 0) {
                for (i in contactList.indices) {
                    contactList[i].selected = true
                }
            } else {
                // Selection is carried over by pk: a loaded contact is selected when the previous
                // selection holds it selected. Any other loaded contact leaves "all" unchecked.
                for (contact in contactList) {
                    if (selectedContacts.any { it.pk == contact.pk && it.selected }) {
                        contact.selected = true
                    } else {
                        isAllUnchecked = true
                    }
                }
            }
        } else if (comingFrom == "payment") {
            // For payment filters, an empty previous selection checks every entry. Otherwise
            // entries are matched to the previous selection by defaultName, ignoring case.
            if (selectedFilters.size == 0) {
                for (i in filterMenuList.indices) {
                    filterMenuList[i].isChecked = true
                }
            } else {
                for (i in filterMenuList.indices) {
                    for (temp in selectedFilters.indices) {
                        if (filterMenuList[i].defaultName.equals(selectedFilters[temp].defaultName, true)) {
                            filterMenuList[i].isChecked = true
                        } else {
                            isAllUnchecked = true
                        }
                    }
                }
            }
        }

        // This in-code change runs onCheckedChanged for styling only, because the checkbox is not
        // pressed.
        binding.contactsCheckBox.isChecked = !isAllUnchecked
        if (isForContact) {
            // The callback keeps "all" in sync with the rows. With 5 of 5 contacts selected it is
            // checked, and with 4 it is unchecked. Being set in code, it does not push back into
            // the adapter.
            contactFilterAdapter = ContactFilterAdapter(requireActivity(), contactList, object : ContactFilterAdapter.OnSelectionChangedListener {
                override fun onSelectionChanged(list: ArrayList<PeopleDetail>?, selectedCount: Int) {
                    val selectedContacts = list!!.filter { it.selected }
                    binding.contactsCheckBox.isChecked = selectedContacts.size == contactList.size
                }
            }, binding.txtNoRecords)
        } else {
            // Same sync rule for filter entries, compared against the size of filterMenuList.
            filterMenuAdapter = FilterMenuAdapter(requireActivity(), filterMenuList, object : FilterMenuAdapter.OnItemCheckedListener {
                override fun onItemChecked(allItems: ArrayList<FilterMenuModel>?, selectedCount: Int) {
                    val checkedItems = allItems!!.filter { it.isChecked }
                    binding.contactsCheckBox.isChecked = checkedItems.size == filterMenuList.size
                }
            })
        }

        // The recycler view gets whichever adapter was just created for the active path.
        val layoutManager = LinearLayoutManager(requireActivity())
        binding.contactRecyclerView.layoutManager = layoutManager
        binding.contactRecyclerView.itemAnimator = DefaultItemAnimator()
        if (isForContact) {
            binding.contactRecyclerView.adapter = contactFilterAdapter
        } else {
            binding.contactRecyclerView.adapter = filterMenuAdapter
        }
    }
}
