/*
 * Shows a two-tab filter dialog. The first tab always lists contacts, and the second lists
 * projects, products, tasks, categories or payment types, chosen by the "comingFrom" argument.
 * onCreateDialog builds the window, onCreateView inflates the binding, and onViewCreated calls
 * setupViews. setupViews reads the incoming selections from the arguments, themes the controls,
 * wires the search box and builds a pager holding the two child fragments. Typing filters the
 * visible tab's adapter. On Apply the checked items are read back from the child adapters, packed
 * into an Intent and sent to the target fragment, unless an empty selection raises an alert first.
 */
package app.sidemenu

import android.app.Activity
import android.app.Dialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentPagerAdapter

import com.evdedor.Models.FilterMenuModel
import com.evdedor.timetracker.R

import app.detail.AppUtils
import app.detail.ItemParcel
import app.detail.ItemSummary
import app.detail.ParcelablePeopleDetail
import app.detail.ProductDetail
import app.detail.ProjectItem

import app.databinding.ContactProjectFilterBinding

import app.document.TabPagerAdapter

import app.template.settings.BaseFragment

/**
 * Serves as its own click listener for the reset, apply and close buttons, and onClick dispatches
 * on the view id.
 */
class FilterDialogFragment : BaseFragment(), View.OnClickListener {
    private lateinit var binding: ContactProjectFilterBinding
    private var dialog: Dialog? = null
    /**
     * This is the tab selected when the segmented group is first set up. Nothing in this class
     * changes it from 0, so the contact tab always comes first.
     */
    private var pageIndex = 0

    /**
     * A value of 0 labels the first tab as customers, and any other value labels it as vendors. It
     * is read from the arguments and forwarded to the child fragments in the shared bundle.
     */
    private var contactType = 0
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * Decides which second tab is built, which argument key holds its selection and which result
     * key Apply writes. "Timelog", "Product", "Task" and "Category" have their own branches, and
     * other values mostly fall through to the payment branch.
     */
    private var comingFrom = ""

    private var selectedContacts: ArrayList<ParcelablePeopleDetail> = ArrayList()

    private var selectedPayments: ArrayList<FilterMenuModel> = ArrayList()
    private var pendingPayments: ArrayList<FilterMenuModel> = ArrayList()
    private var selectedProjects: ArrayList<ProjectItem> = ArrayList()
    private var selectedProducts: ArrayList<ProductDetail> = ArrayList()

    private var selectedTasks: ArrayList<ItemSummary> = ArrayList()

    private var selectedCategories: ArrayList<ItemParcel> = ArrayList()

    /**
     * The child fragments are created once with the dialog and kept in these fields, so the query
     * listener and onClick can reach their bindings and adapters directly. Only the contact
     * fragment and the one matching comingFrom are added to the pager.
     */
    private var contactFragment: ContactSelectionFragment = ContactSelectionFragment()
    private var projectFragment: ProjectFilterFragment2 = ProjectFilterFragment2()
    private var productFragment: ProductFilterFragment = ProductFilterFragment()
    private var categoryFragment: CategoryFilterFragment = CategoryFilterFragment()
    private var taskFragment: TaskFilterFragment = TaskFilterFragment()
    private var paymentFragment: ProjectFilterFragment = ProjectFilterFragment()
    /**
     * Holds the category selection from the last Apply so the empty-selection check can test it.
     * Only the Category branch of Apply writes it.
     */
    private var selectedCategoryResult: ArrayList<ItemParcel> =
        ArrayList()

    /**
     * Runs once the binding exists. The order matters: selections are read from the arguments
     * before they go into the bundle, and the bundle is set as the child fragments' arguments
     * before the adapter adds them and the pager attaches them.
     */
    private fun setupViews() {
        // The arguments are required. arguments!! and the !! after each getParcelableArrayList
        // throw a NullPointerException if the bundle, or the list for the active branch, is
        // absent. A missing comingFrom falls back to "Timelog".
        comingFrom = arguments!!.getString("comingFrom", "Timelog")
        contactType = arguments!!.getInt("contactType", 0)
        // The argument list is read only while this list is empty. A list that already holds items
        // is kept as it is.
        selectedContacts = if (selectedContacts.size == 0) {
            arguments!!.getParcelableArrayList("selectedContactList")!!
        } else {
            selectedContacts
        }
        if (comingFrom == "Timelog") {
            selectedProjects = if (selectedProjects.size == 0) {
                arguments!!.getParcelableArrayList("selectedProjectList")!!
            } else {
                selectedProjects
            }
        } else if (comingFrom == resources.getString(R.string.payment)) {
            selectedPayments = if (selectedPayments.size == 0 && pendingPayments.size == 0) {
                arguments!!.getParcelableArrayList("selectedList")!!
            } else {
                selectedPayments
            }
        } else if (comingFrom == "Product") {
            selectedProducts = if (selectedProducts.size == 0) {
                arguments!!.getParcelableArrayList("selectedProductList")!!
            } else {
                selectedProducts
            }
        } else if (comingFrom == "Task") {
            selectedTasks = if (selectedTasks.size == 0) {
                arguments!!.getParcelableArrayList("selectedTaskList")!!
            } else {
                selectedTasks
            }
        } else if (comingFrom == "Category") {
            selectedCategories = if (selectedCategories.size == 0) {
                arguments!!.getParcelableArrayList("selectedCategoryList")!!
            } else {
                selectedCategories
            }
        }

        // Button labels come from stored preference strings, with English defaults when a key is
        // absent.
        binding.resetBtn.text = preferences.getString("ResetKey", "Reset")
        binding.applyBtn.text = preferences.getString("ApplyTitleKey", "Apply")

        if (contactType == 0) {
            binding.customerButton.text = preferences.getString("CustomersKey", "Customers")
        } else {
            binding.customerButton.text = preferences.getString("VendorsKey", "Vendors")
        }

        if (comingFrom == "Timelog") {
            binding.projectButton.text = preferences.getString("ProjectsKey", "Projects")
        } else if (comingFrom == "Product") {
            binding.projectButton.text = preferences.getString("ProductsKey", "Products")
        } else if (comingFrom == "Task") {
            binding.projectButton.text = preferences.getString("TasksKey", "Tasks")
        } else if (comingFrom == "Category") {
            binding.projectButton.text = preferences.getString("CategoriesKey", "Categories")
        } else if (comingFrom == "Payment") {
            // In payment mode with contactType 1, the "Vendors" label set just above is replaced
            // by the singular vendor string.
            if (contactType == 1)
                binding.customerButton.text = preferences.getString("VendorKey", "Vendor")
            binding.projectButton.text =
                preferences.getString("PaymentTypeKey", "Payment Type")
        } else {
            binding.projectButton.text =
                preferences.getString("PaymentTypeKey", "Payment Type")
        }

        // The white theme uses black outlines and text, with the app theme colour as the selected
        // fill and white selected text. Every other theme uses white outlines and text, with black
        // text on a white selected segment.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.whiteThemeColor) {
            binding.closeBtn.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )

            binding.filterGroup.setBorder(
                3, ContextCompat.getColor(requireActivity(), R.color.black), 0, 0
            )
            binding.filterGroup.setSelectedBackground(
                allFunction.getThemeColor(
                    requireActivity()
                )
            )
            binding.customerButton.setSelectedTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
            binding.customerButton.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )
            binding.projectButton.setSelectedTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
            binding.projectButton.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )
        } else {
            binding.closeBtn.setColorFilter(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )

            binding.filterGroup.setBorder(
                3, ContextCompat.getColor(requireActivity(), R.color.white), 0, 0
            )
            binding.filterGroup.setSelectedBackground(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
            binding.customerButton.setSelectedTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )
            binding.customerButton.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
            binding.projectButton.setSelectedTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )
            binding.projectButton.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white
                )
            )
        }

        // From API 29 the segmented group opts out of forced dark. In dark mode the colours set
        // above are overridden with gray outlines and selection, the black_75 background, and
        // white text in both states.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.filterGroup.setForceDarkAllowed(false)
            if (AppUtils.isDarkMode(requireActivity())) {
                binding.filterGroup.setBorder(
                    3, ContextCompat.getColor(requireActivity(), R.color.gray), 0, 0
                )
                binding.filterGroup.setSelectedBackground(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.gray
                    )
                )
                binding.filterGroup.setBackground(
                    ContextCompat.getColor(
                        requireActivity(), R.color.black_75
                    )
                )
                binding.customerButton.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(), R.color.white
                    )
                )
                binding.customerButton.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(), R.color.white
                    )
                )
                binding.projectButton.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(), R.color.white
                    )
                )
                binding.projectButton.setSelectedTextColor(
                    ContextCompat.getColor(
                        requireActivity(), R.color.white
                    )
                )
            }
        }

        // The theme colour tints the apply button and the reset text. For the white theme it
        // becomes black so it stays visible; otherwise the stored hex string is parsed, with
        // #007aff used when nothing is stored. Color.parseColor throws IllegalArgumentException on
        // a string it cannot parse.
        val colorCode = if (preferences.getString("themeSelectedColor", "") == AppUtils.whiteThemeColor) {
            Color.BLACK
        } else {
            Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
        }

        // Dark mode swaps the reset button to the white-bordered drawable so its outline stays
        // visible on a dark background.
        if (AppUtils.isDarkMode(activity)) {
            binding.resetBtn.background = ResourcesCompat.getDrawable(resources, R.drawable.btn_border_white_corner, null)
        }else{
            binding.resetBtn.background = ResourcesCompat.getDrawable(resources, R.drawable.btn_border, null)
        }

        // SRC_ATOP tints only the opaque pixels of the existing background drawable, so the button
        // keeps its shape.
        binding.applyBtn.background.setColorFilter(colorCode, PorterDuff.Mode.SRC_ATOP)
        binding.resetBtn.setTextColor(colorCode)
        binding.resetBtn.setOnClickListener(this)
        binding.applyBtn.setOnClickListener(this)
        binding.closeBtn.setOnClickListener(this)

        val searchManager =
            requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager

        // The inner views of the AppCompat SearchView are looked up by their library ids so the
        // text, hint and icons can be tinted to match the theme.
        val searchAutoComplete =
            binding.searchView.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
        val iconClose =
            binding.searchView.findViewById<ImageView>(R.id.search_close_btn) as ImageView
        val iconSearch =
            binding.searchView.findViewById<ImageView>(R.id.search_button) as ImageView

        if (preferences.getString("themeSelectedColor", "") == AppUtils.whiteThemeColor) {
            searchAutoComplete.setHintTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.black
                )
            )
            searchAutoComplete.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
            iconClose.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
            iconSearch.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
        } else {
            searchAutoComplete.setHintTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white_fab
                )
            )
            searchAutoComplete.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
            iconClose.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white))
            iconSearch.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white))
        }
        // Int.MAX_VALUE lifts the SearchView's width cap, so the expanded field can take the full
        // width its parent gives it.
        binding.searchView.maxWidth = Int.MAX_VALUE

        binding.searchView.setOnClickListener {
            // hide search icon
            hideSearchIcon(iconSearch, it)
        }

        // onSearchClosed returns false, which lets SearchView carry out its normal collapse after
        // the tab group is shown again.
        binding.searchView.setOnCloseListener {
            onSearchClosed()
        }

        // Opening the search hides the tab group, so the tab cannot change while a query is being
        // typed.
        binding.searchView.setOnSearchClickListener {
            onSearchOpened(it)
        }

        binding.searchView.queryHint = preferences.getString("Searchkey", "Search")

        // Links the search box to the searchable configuration the system SearchManager holds for
        // the hosting activity.
        binding.searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().componentName))

        // The no-extract flag keeps the field inline instead of a full-screen editor in landscape,
        // and the keyboard's action key is shown as search.
        binding.searchView.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_SEARCH
        // The search view starts collapsed to an icon and expands only when tapped.
        binding.searchView.setIconifiedByDefault(true)

        val queryListener: SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled, so SearchView does not fire its default
            // search action. Filtering happens only on text changes.
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Any exception from a filter call is printed and swallowed, so a failing filter
                // does not end the text change.
                try {
                    // filter the list of the tab that is currently shown
                    if (binding.filterGroup.getPosition() == 0) {
                        contactFragment.contactFilterAdapter.getFilter().filter(newText)
                    } else {
                        // The second tab's adapter is chosen with the same comingFrom branches
                        // that built the pager, so the list that is filtered is the one on screen.
                        if (comingFrom == "Timelog") {
                            projectFragment.filterMenuAdapter.filter.filter(newText)
                        } else if (comingFrom == "Product") {
                            productFragment.filterMenuAdapter.getFilter().filter(newText)
                        } else if (comingFrom == "Task") {
                            taskFragment.filterMenuAdapter.filter.filter(newText)
                        } else if (comingFrom == "Category") {
                            categoryFragment.categoryFilterAdapter.getFilter().filter(newText)
                        } else {
                            paymentFragment.filterMenuAdapter.getFilter().filter(newText)
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                return true
            }
        }
        binding.searchView.setOnQueryTextListener(queryListener)

        // One bundle is shared by the contact fragment and the second-tab fragment. It carries the
        // contact selection, contactType and the selection list for the active branch.
        val bundle = Bundle()
        bundle.putParcelableArrayList("selectedContactList", selectedContacts)
        bundle.putInt("contactType", contactType)

        if (comingFrom == "Timelog") {
            bundle.putParcelableArrayList("selectedProjectList", selectedProjects)
        } else if (comingFrom == "Product") {
            bundle.putParcelableArrayList("selectedProductList", selectedProducts)
        } else if (comingFrom == "Task") {
            bundle.putParcelableArrayList("selectedTaskList", selectedTasks)
        } else if (comingFrom == "Category") {
            bundle.putParcelableArrayList("selectedCategoryList", selectedCategories)
        } else {
            bundle.putParcelableArrayList("selectedList", selectedPayments)
        }

        contactFragment.arguments = bundle
        if (comingFrom == "Timelog") {
            projectFragment.arguments = bundle
        } else if (comingFrom == "Product") {
            productFragment.arguments = bundle
        } else if (comingFrom == "Task") {
            taskFragment.arguments = bundle
        } else if (comingFrom == "Category") {
            categoryFragment.arguments = bundle
        } else {
            paymentFragment.arguments = bundle
        }

        // Child fragments go through childFragmentManager so they belong to this dialog.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
        pagerAdapter = TabPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // The contact fragment is always page 0, which is why the query listener treats position 0
        // as contacts.
        pagerAdapter!!.addFragment(contactFragment, "Contact")

        if (comingFrom == "Timelog") {
            pagerAdapter!!.addFragment(projectFragment, "Project")
        } else if (comingFrom == "Product") {
            pagerAdapter!!.addFragment(productFragment, "Product")
        } else if (comingFrom == "Task") {
            pagerAdapter!!.addFragment(taskFragment, "Task")
        } else if (comingFrom == "Category") {
            pagerAdapter!!.addFragment(categoryFragment, "Category")
        } else {
            pagerAdapter!!.addFragment(paymentFragment, "Payment")
        }

        // An offscreen limit of 2 keeps both pages alive, so search, reset and apply can reach
        // either adapter while the other tab is shown. With paging off, the tab group is the only
        // way to switch pages.
        binding.viewPager.offscreenPageLimit = 2
        binding.viewPager.setPagingEnabled(false)
        // The pager saves no state of its own, so after recreation it starts again from pageIndex.
        binding.viewPager.isSaveEnabled = false
        binding.viewPager.adapter = pagerAdapter
        // The initial position is set before the listener is attached, so this first selection
        // does not pass through onPageChanged.
        binding.filterGroup.setPosition(pageIndex, false)
        binding.filterGroup.setOnPositionChangedListener { position ->
            onPageChanged(position)
        }

    }

    // hide the search icon when the search view is clicked
    private fun hideSearchIcon(iconSearch: ImageView?, it: View?) {
        // The view argument is not used, and iconSearch must be non-null or !! throws.
        iconSearch!!.visibility = View.GONE
    }

    // show view when search is closed
    private fun onSearchClosed(): Boolean {
        binding.filterGroup.setVisibility(View.VISIBLE)
        return false
    }

    // hide view when search is open
    private fun onSearchOpened(it: View?) {
        binding.filterGroup.setVisibility(View.GONE)
    }

    /**
     * Moves the pager to the tab picked in the segmented group, with no scroll animation.
     */
    private fun onPageChanged(position: Int) {
        if (binding.filterGroup != null) {
            binding.viewPager.setCurrentItem(position, false)
        }
    }

    /**
     * On a configuration change the dialog is dismissed and shown again under the same tag, so
     * onCreateDialog measures the display anew. The search field is then emptied and collapsed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        dismiss()
        show(requireFragmentManager(), tag)
        val searchView = binding.searchView
        binding.searchView.setQuery("", false)
        binding.searchView.setIconified(true)
    }

    /**
     * Each alert's OK button only cancels that alert. The filter dialog stays open so the user can
     * change the selection.
     */
    private fun onNoPaymentAlertOk(alertDialog: DialogInterface, which: Int) {
        alertDialog.cancel()
    }

    private fun onNoItemAlertOk(alertDialog: DialogInterface, which: Int) {
        alertDialog.cancel()
    }

    private fun onNoCategoryAlertOk(alertDialog: DialogInterface, which: Int) {
        alertDialog.cancel()
    }

    /**
     * These getters expose the mode and the child fragments to other code. Each fragment getter
     * returns the instance created with the dialog, whether or not it was added to the pager.
     */
    fun getComingFrom(): String {
        return comingFrom
    }

    fun getPaymentFragment(): ProjectFilterFragment {
        return paymentFragment
    }

    fun getCategoryFragment(): CategoryFilterFragment {
        return categoryFragment
    }

    fun getProductFragment(): ProductFilterFragment {
        return productFragment
    }

    fun getTaskFragment(): TaskFilterFragment {
        return taskFragment
    }

    fun getContactFragment(): ContactSelectionFragment {
        return contactFragment
    }

    fun getProjectFragment(): ProjectFilterFragment2 {
        return projectFragment
    }

    override fun onClick(v: View) {
        when (v.id) {
            // In Timelog mode, Reset clears every contact and project check; every other mode
            // checks all items in both tabs. Both the header checkbox and the adapter are set, so
            // the header and the rows agree.
            R.id.resetBtn -> {
                if (comingFrom == "Timelog") {
                    contactFragment.binding.contactsCheckBox.setChecked(false)
                    contactFragment.contactFilterAdapter.selectAll(false)

                    projectFragment.binding.projectsCheckBox.setChecked(false)
                    projectFragment.filterMenuAdapter.selectAll(false)
                } else if (comingFrom == "Product") {
                    contactFragment.binding.contactsCheckBox.setChecked(true)
                    contactFragment.contactFilterAdapter.selectAll(true)

                    productFragment.binding.projectsCheckBox.setChecked(true)
                    productFragment.filterMenuAdapter.setAllChecked(true)
                } else if (comingFrom == "Task") {
                    contactFragment.binding.contactsCheckBox.setChecked(true)
                    contactFragment.contactFilterAdapter.selectAll(true)

                    taskFragment.binding.projectsCheckBox.setChecked(true)
                    taskFragment.filterMenuAdapter.selectAll(true)
                } else if (comingFrom == "Category") {
                    contactFragment.binding.contactsCheckBox.setChecked(true)
                    contactFragment.contactFilterAdapter.selectAll(true)

                    categoryFragment.binding.projectsCheckBox.setChecked(true)
                    categoryFragment.categoryFilterAdapter.setAllChecked(true)
                } else {
                    contactFragment.binding.contactsCheckBox.setChecked(true)
                    contactFragment.contactFilterAdapter.selectAll(true)

                    paymentFragment.binding.projectsCheckBox.setChecked(true)
                    paymentFragment.filterMenuAdapter.setAllChecked(true)
                }

            }
            // The result is built from the adapters, not from the incoming arguments, so it
            // reflects what is checked now. Both lists are replaced with new ones before filling.
            R.id.applyBtn -> {
                val resultIntent = Intent()
                selectedContacts = ArrayList()
                selectedPayments = ArrayList()

                // Rows with selected set form the contact result. isAllContactSelected compares
                // counts: 5 selected of 5 rows gives true, and 4 of 5 gives false.
                selectedContacts.addAll(contactFragment.contactFilterAdapter.contactArrayList.filter {
                    it.selected
                })
                resultIntent.putExtra("selectedContactList", selectedContacts)
                resultIntent.putExtra(
                    "isAllContactSelected",
                    selectedContacts.size == contactFragment.contactFilterAdapter
                        .contactArrayList.size
                )

                // The Timelog branch reads getFilterList() and stores its checked items under the
                // "selectedProductList" key.
                if (comingFrom == "Timelog") {
                    selectedPayments.addAll(projectFragment.filterMenuAdapter.getFilterList().filter {
                        it.isChecked
                    })

                    resultIntent.putExtra("selectedProductList", selectedPayments)
                } else if (comingFrom == "Product") {
                    // The Product and payment branches read allItems, while the Timelog and Task
                    // branches read getFilterList().
                    selectedPayments.addAll(productFragment.filterMenuAdapter.allItems.filter {
                        it.isChecked
                    })

                    resultIntent.putExtra("selectedProductList", selectedPayments)
                } else if (comingFrom == "Task") {
                    selectedPayments.addAll(taskFragment.filterMenuAdapter.getFilterList().filter {
                        it.isChecked
                    })

                    resultIntent.putExtra("selectedTaskList", selectedPayments)
                } else if (comingFrom == "Category") {
                    // Category rows are ItemParcel values, so they go into their own list, which
                    // is also kept in selectedCategoryResult for the check below.
                    val selectedCategoryList = arrayListOf<ItemParcel>()
                    val selectedCategoryFilter = categoryFragment.categoryFilterAdapter.categories.filter {
                        it.selected
                    }
                    selectedCategoryList.addAll(selectedCategoryFilter)

                    resultIntent.putExtra("selectedCategoryList", selectedCategoryList)
                    selectedCategoryResult = selectedCategoryList
                } else {
                    // isAllPaymentTypeSelected is true only when every payment type is checked, so
                    // 3 of 3 gives true and 2 of 3 gives false.
                    selectedPayments.addAll(paymentFragment.filterMenuAdapter.allItems.filter {
                        it.isChecked
                    })

                    resultIntent.putExtra("selectedList", selectedPayments)
                    resultIntent.putExtra(
                        "isAllPaymentTypeSelected",
                        selectedPayments.size == paymentFragment.filterMenuAdapter
                            .allItems.size
                    )
                }

                // The empty-selection check runs only in payment and Category modes; Timelog,
                // Product and Task results are sent even when nothing is checked. In payment mode,
                // 2 contacts with 0 payments shows the no-payment alert, and 0 contacts with 1
                // payment shows the generic one.
                if (comingFrom == resources.getString(R.string.payment) && (selectedContacts.size == 0 || selectedPayments.size == 0)) {
                    if (selectedPayments.size == 0 && comingFrom != "Category") {
                        allFunction.showAlertDialog(
                            activity,
                            preferences.getString("AlertKey", "Alert"),
                            preferences.getString("NoPaymentSelectedMsg", "No any Payment selected."),
                            preferences.getString("OkeyKey", "OK"),
                            "no",
                            false,
                            false,
                            "no",
                            { dialogInterface, i ->
                                onNoPaymentAlertOk(dialogInterface, i)
                            }, null, null, false
                        )
                    } else {
                        allFunction.showAlertDialog(
                            requireActivity(),
                            preferences.getString("AlertKey", "Alert"),
                            preferences.getString("NoContactSelectedKey", "No any item selected for filtering."),
                            preferences.getString("OkeyKey", "OK"),
                            "no",
                            false,
                            false,
                            "no",
                            { dialogInterface, i ->
                                onNoItemAlertOk(dialogInterface, i)
                            }, null, null, false
                        )
                    }
                } else if (comingFrom == "Category" && (selectedContacts.size == 0 || selectedCategoryResult.size == 0)) {
                    allFunction.showAlertDialog(
                        requireActivity(),
                        preferences.getString("AlertKey", "Alert"),
                        preferences.getString("NoContactSelectedKey", "No any item selected for filtering."),
                        preferences.getString("OkeyKey", "OK"),
                        "no",
                        false,
                        false,
                        "no",
                        { dialogInterface, i ->
                            onNoCategoryAlertOk(dialogInterface, i)
                        }, null, null, false
                    )
                } else {
                    // The result goes to the target fragment with its target request code. Without
                    // a target the dialog just closes. dismiss runs only on this path, so an alert
                    // keeps the dialog open.
                    if (targetFragment != null)
                        targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, resultIntent)

                    dismiss()
                }
            }
            R.id.closeBtn -> {
                // If the search field is expanded, focus is dropped and the keyboard hidden first
                // so it does not stay up after the dialog goes away. Close sends nothing back.
                if (!binding.searchView.isIconified) {
                    binding.searchView.clearFocus()

                    AppUtils.hideKeyboard(requireActivity())
                }
                dismiss()
            }
        }
    }

    /**
     * On tablets the content is the screen size less a fifth of the width and a sixth of the
     * height. For example, 1600x2560 px gives 1280x2134, since 2560 / 6 truncates to 426. On
     * phones it spans the width and wraps its height.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val mainView = RelativeLayout(requireActivity())

        val displaymetrics = DisplayMetrics()
        // Display metrics give the full screen size in pixels, which the tablet sizing below is
        // based on.
        requireActivity().windowManager.defaultDisplay.getMetrics(displaymetrics)
        val width = displaymetrics.widthPixels
        val height = displaymetrics.heightPixels

        mainView.layoutParams = ViewGroup.LayoutParams(width, height)
        val params = mainView.layoutParams
        if (AppUtils.isTablet(requireActivity())) {
            params.width = width - width / 5
            params.height = height - height / 6
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // The chosen size is applied both to the root view and, through setLayout, to the dialog
        // window.
        mainView.layoutParams = ViewGroup.LayoutParams(params.width, params.height)
        // context!! requires the fragment to be attached when the dialog is created.
        dialog = Dialog(context!!)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(mainView)
        // The dialog ignores back presses and outside touches. It closes only through the close
        // button, a successful apply, or the dismiss on a configuration change.
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        // A transparent window background keeps the default dialog frame from showing behind the
        // layout.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.window!!.setLayout(params.width, params.height)
        dialog!!.window!!.attributes.windowAnimations = R.style.DialogFragmentAnimation

        return dialog!!
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The binding is inflated without attaching to the container; the fragment adds the root
        // view itself.
        binding = ContactProjectFilterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews needs the binding from onCreateView, so it runs here rather than earlier.
        setupViews()
    }

}
