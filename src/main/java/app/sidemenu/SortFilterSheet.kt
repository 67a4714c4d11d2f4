/*
 * Shows a bottom sheet where the user picks a field and a direction to sort a list by, then hands
 * that choice back to the screen that opened it. onViewCreated reads the preferences and the
 * arguments and registers a show listener; when the dialog appears, setupSheet expands it and
 * calls buildOptions. buildOptions turns comingFrom and category into option labels, pairs each
 * with a filter key, and picks a layout by option count: a grid for more than three, or a two- or
 * three-button group otherwise. A pick sends an Intent with preferenceName, defaultName and
 * sortFilterOrder to the target fragment, or to NewTaxListActivity, and dismisses the sheet.
 */
package app.sidemenu

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evdedor.Models.SlidingMenuModel
import com.evdedor.Taxes.NewTaxListActivity
import com.evdedor.timetracker.R

import app.detail.AppUtils

import app.databinding.SortByBottomSheetBinding

import constants.AppConstants

/**
 * Holds one sort session: the arguments fill the state fields, the direction row flips ascending,
 * and any option tap reads that flag at the moment it builds the result.
 */
class SortFilterSheet : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Nullable so it can exist before onCreateView; every access goes through getBinding, which
     * throws if the view was never inflated.
     */
    private var binding: SortByBottomSheetBinding? = null
    /**
     * Must be set through setPreferences before anything reads it; onViewCreated does this first,
     * because both readArguments and buildOptions read labels from it.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Sort direction; readArguments overwrites it (missing argument gives false), onClick flips
     * it, and the return helpers turn it into SORT_ORDER_ASCENDING or SORT_ORDER_DESCENDING.
     */
    private var ascending: Boolean = true
    /**
     * Document type used by the Invoice branch of buildOptions and by getFilterKey to tell Date
     * and Status apart; any value outside the handled set yields no options at all.
     */
    private var category: Int = 1
    /**
     * Filter key of the current sort, used to preselect a button; readArguments may rewrite
     * contact-style keys to vendor or customer.
     */
    private var sortByFilter: String = "Date"
    /**
     * Names the calling screen; compared both with literals ("Invoice", "Product", "TaxList") and
     * with localized resource strings, so callers must pass the exact same text.
     */
    private var comingFrom: String = ""
    /**
     * Set only in the grid layout, for more than three options; the other layouts leave it null.
     */
    private var sortAdapter: SortMenuAdapter? = null
    /**
     * Supplies the user's theme color when the stored theme is not the default one.
     */
    private lateinit var themeHelper: AppUtils

    /**
     * Inflates the sheet layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?)
            : RelativeLayout {

        // Inflated without attaching; onCreateView's declared return type needs the layout root to
        // be a RelativeLayout.
        binding = SortByBottomSheetBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    /**
     * Sets up the preferences, the show listener of the dialog and the arguments.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Preferences are read before readArguments, so the label lookups there and in
        // buildOptions find them ready.
        super.onViewCreated(view, savedInstanceState)
        themeHelper = AppUtils(requireActivity())
        val sharedPreferencesPrivate: SharedPreferences = requireActivity()
            .getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        setPreferences(sharedPreferencesPrivate)

        // BottomSheetDialogFragment creates a BottomSheetDialog, so this cast holds while the
        // fragment uses its default dialog.
        val dialog = super.getDialog() as BottomSheetDialog
        // The listener runs only when the dialog is shown, which a DialogFragment does in onStart,
        // after this method; by then readArguments has set comingFrom and category for
        // buildOptions.
        dialog.setOnShowListener { setupSheet(this, dialog, it) }

        // Fills the state fields and binds the direction row's click handler to this fragment.
        readArguments()
        // Runs after readArguments and uses the key "SortBykey", so this text replaces whatever
        // readArguments put in sortByText.
        getBinding().sortByText.text = getPreferences().getString("SortBykey", "Sort By")
    }

    /**
     * Sheet and dialog are passed in explicitly from the show listener; di is not read.
     */
    private fun setupSheet(sheet: SortFilterSheet, dialog: BottomSheetDialog, di: DialogInterface?) {
        // Build the sort options once the sheet is shown
        sheet.buildOptions()

        // Find view sheet
        val sheetView = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // design_bottom_sheet is the container the material library puts the content in; the !!
        // throws if the dialog lacks it.
        val behavior = BottomSheetBehavior.from(sheetView!!)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Peek height becomes the sheet's full measured height, so the collapsed position sits at
        // the same height as the fully shown sheet.
        behavior.peekHeight = sheetView.getHeight()

        // Callback to handle when sheet dismisses
        val behaviorCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Dismiss sheet when it's fully hidden
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // STATE_HIDDEN is reached by swiping the sheet off screen; dismissing here
                    // also removes the fragment and not just the view.
                    sheet.dismiss()
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Dismiss shortly after the sheet has been dragged to offset zero
                if (slideOffset == 0.0f) {

                        // Handler() is bound to the calling thread's looper; here that is the UI
                        // thread, so the dismiss runs 50 ms later on the main thread.
                        Handler().postDelayed({ dismissSheet(sheet) }, 50)
                }
            }
        }

        // Delegate callback
        behavior.addBottomSheetCallback(behaviorCallback)
    }

    /**
     * Small wrapper so the delayed lambda dismisses the sheet object captured in setupSheet.
     */
    private fun dismissSheet(sheet: SortFilterSheet) {
        sheet.dismiss()
    }

    /**
     * Toggles the sort direction when the direction row is tapped.
     */
    override fun onClick(view: View?) {
        // Only firstLayout registers this listener (in readArguments); clicks from any other view
        // are ignored.
        if (view == getBinding().firstLayout) {
            if (ascending) {
                // Both branches use the same arrow drawable; only scaleY differs, -1 mirroring it
                // vertically for descending and 1 for ascending, matching readArguments.
                getBinding().upDownImage.background =
                    ContextCompat.getDrawable(requireActivity(),
                        R.drawable.ic_arrow_up_black
                    )
                getBinding().upDownImage.scaleY = -1f
                // Only the flag changes here; nothing is sent back until an option is picked, so
                // the direction must be set before the option is tapped.
                ascending = false
            } else {
                getBinding().upDownImage.background =
                    ContextCompat.getDrawable(requireActivity(),
                        com.evdedor.timetracker.R.drawable.ic_arrow_up_black
                    )
                getBinding().upDownImage.scaleY = 1f
                ascending = true
            }
        }
    }

    /**
     * Builds the available options for the current category before rendering the list.
     */
    private fun buildOptions() {

        // Labels come from preferences, with English defaults, so they show the user's localized
        // text; their count decides which layout is used further down.
        var optionsArray = arrayListOf<String>()
        // One model per label; the third argument is the filter key the calling list sorts by.
        val menuList = arrayListOf<SlidingMenuModel>()

        // Make sure only correct options are displayed for every menu item
        if (comingFrom == "Invoice") {
            // Category selects the document type. For example, 11 gives Category, Date, Expense #
            // and Amount (four options, grid layout), 1 and 17 give eight, and most others give
            // five.
            when (category) {
                1 -> {
                    optionsArray = arrayListOf(
                        getPreferences().getString("CustomerKey", "Customer")!!,
                        getPreferences().getString("DateKey", "Date")!!,
                        getPreferences().getString("DueDateKey", "Due Date")!!,
                        getPreferences().getString("InvoiceKey", "Invoice #")!!,
                        getPreferences().getString("StatusKey", "Status")!!,
                        getPreferences().getString("TotalKey", "Total")!!,
                        getPreferences().getString("DueKey", "Due")!!,
                        getPreferences().getString("PaidKey", "Paid")!!
                    )
                }
                18 -> {
                    optionsArray = arrayListOf(
                        getPreferences().getString("VendorKey", "Vendor")!!,
                        getPreferences().getString("DateKey", "Date")!!,
                        getPreferences().getString("DebiteNoteNoTitleKey", "Debit Note #")!!,
                        getPreferences().getString("StatusKey", "Status")!!,
                        getPreferences().getString("TotalKey", "Total")!!
                    )
                }
                4 -> {
                    optionsArray = arrayListOf(
                        getPreferences().getString("CustomerKey", "Customer")!!,
                        getPreferences().getString("DateKey", "Date")!!,
                        getPreferences().getString("CreditNoteKey", "Credit Note #")!!,
                        getPreferences().getString("StatusKey", "Status")!!,
                        getPreferences().getString("TotalKey", "Total")!!
                    )
                }
                2 -> {
                    optionsArray = arrayListOf(
                        getPreferences().getString("CustomerKey", "Customer")!!,
                        getPreferences().getString("DateKey", "Date")!!,
                        getPreferences().getString("EstimateKey", "Estimate #")!!,
                        getPreferences().getString("StatusKey", "Status")!!,
                        getPreferences().getString("TotalKey", "Total")!!
                    )
                }
                13 -> {
                    optionsArray = arrayListOf(
                        getPreferences().getString("CustomerKey", "Customer")!!,
                        getPreferences().getString("DateKey", "Date")!!,
                        getPreferences().getString("ProformaInvoiceIDKey",
                            "Proforma Invoice #"
                        )!!, getPreferences().getString("StatusKey", "Status")!!,
                        getPreferences().getString("TotalKey", "Total")!!
                    )
                }
                3 -> {
                    optionsArray = arrayListOf(
                        getPreferences().getString("VendorKey", "Vendor")!!,
                        getPreferences().getString("DateKey", "Date")!!,
                        getPreferences().getString("POKey", "P.O. #")!!,
                        getPreferences().getString("StatusKey", "Status")!!,
                        getPreferences().getString("TotalKey", "Total")!!
                    )
                }
                16 -> {
                    optionsArray = arrayListOf(
                        getPreferences().getString("CustomerKey", "Customer")!!,
                        getPreferences().getString("DateKey", "Date")!!,
                        getPreferences().getString("DCNoTitleKey",
                            "Delivery Challan #"
                        )!!, getPreferences().getString("StatusKey", "Status")!!,
                        getPreferences().getString("TotalKey", "Total")!!
                    )
                }
                11 -> {
                    optionsArray = arrayListOf(
                        getPreferences().getString("CategoryKey", "Category")!!,
                        getPreferences().getString("DateKey", "Date")!!,
                        getPreferences().getString("ExpenseKey", "Expense #")!!,
                        getPreferences().getString("AmountKey", "Amount")!!
                    )
                }
                14 -> {
                    optionsArray = arrayListOf(
                        getPreferences().getString("CustomerKey", "Customer")!!,
                        getPreferences().getString("DateKey", "Date")!!,
                        getPreferences().getString("SalesReceiptKeyIDKey",
                            "Sales Receipt #"
                        )!!,
                        getPreferences().getString("TotalKey", "Total")!!,
                        getPreferences().getString("PaidKey", "Paid")!!
                    )
                }
                17 -> {
                    optionsArray = arrayListOf(
                        getPreferences().getString("CustomerKey", "Customer")!!,
                        getPreferences().getString("DateKey", "Date")!!,
                        getPreferences().getString("DueDateKey", "Due Date")!!,
                        getPreferences().getString("BillNoTitlekey", "Bill #")!!,
                        getPreferences().getString("StatusKey", "Status")!!,
                        getPreferences().getString("TotalKey", "Total")!!,
                        getPreferences().getString("DueKey", "Due")!!,
                        getPreferences().getString("PaidKey", "Paid")!!
                    )
                }
            }

            // getFilterKey maps each label back to a constant by comparing it with the same
            // preference strings, so a label and its key always come from one lookup.
            for (a in optionsArray.indices) {
                menuList.add(
                    SlidingMenuModel(
                        optionsArray[a], 0,
                        getFilterKey(optionsArray[a])
                    ))
            }
        } else if (comingFrom == "Product") {
            // Products use the label itself as the key rather than a mapped constant.
            optionsArray = arrayListOf(
                getPreferences().getString("NameKey", "Name")!!,
                getPreferences().getString("ItemcodeKey", "SKU")!!,
                getPreferences().getString("CategoryKey", "Category")!!,
                getPreferences().getString("InStockKey", "Stock")!!)

            for (a in optionsArray.indices) {
                menuList.add(
                    SlidingMenuModel(optionsArray[a], 0, optionsArray[a])
                )
            }
        } else if (comingFrom == requireActivity().resources.getString(R.string.contact)) {
            // When the package name matches this fixed id, contacts offer only the three name
            // options (three-button layout); otherwise Due and Sales are added, giving five
            // options and the grid.
            optionsArray = if (requireActivity().packageName == "com.evdedor.timetracker") {
                arrayListOf(
                    getPreferences().getString("NameKey", "Name")!!,
                    getPreferences().getString("EnterFirstNameKey", "First Name")!!,
                    getPreferences().getString("EnterLastNameKey", "Last Name")!!
                )
            } else {
                arrayListOf(
                    getPreferences().getString("NameKey", "Name")!!,
                    getPreferences().getString("EnterFirstNameKey", "First Name")!!,
                    getPreferences().getString("EnterLastNameKey", "Last Name")!!,
                    getPreferences().getString("DueKey", "Due")!!,
                    getPreferences().getString("SalesKey", "Sales")!!
                )
            }

            for (a in optionsArray.indices) {
                menuList.add(
                    SlidingMenuModel(
                        optionsArray[a], 0,
                        getFilterKey(optionsArray[a])
                    ))
            }
        } else if (comingFrom == requireActivity().resources.getString(R.string.timelogs)) {
            // Time logs give two options, so they use the two-button group; Name maps to the
            // rdo_name string because comingFrom is not the contact screen.
            optionsArray = arrayListOf(
                getPreferences().getString("NameKey", "Name")!!,
                getPreferences().getString("DateKey", "Date")!!)

            for (a in optionsArray.indices) {
                menuList.add(
                    SlidingMenuModel(
                        optionsArray[a], 0,
                        getFilterKey(optionsArray[a])
                    ))
            }
        } else if (comingFrom == requireActivity().resources.getString(R.string.payment)) {
            // Payments use getPaymentFieldLabel, which returns either "number" or localized
            // strings, instead of the shared filter constants.
            optionsArray = arrayListOf(
                getPreferences().getString("PaymentTypeKey", "Payment Type")!!,
                getPreferences().getString("DateKey", "Date")!!,
                getPreferences().getString("PaymentNumberKey", "Payment #")!!,
                getPreferences().getString("AmountKey", "Amount")!!
            )

            for (a in optionsArray.indices) {
                menuList.add(
                    SlidingMenuModel(
                        optionsArray[a], 0,
                        getPaymentFieldLabel(optionsArray[a])
                    ))
            }

        } else if(comingFrom == "TaxList") {
            // One option only, so the single-button variant below is used and its pick goes
            // through returnTaxSortSelection.
            optionsArray = arrayListOf(
                getPreferences().getString("NameKey", "Name")!!
            )

            // As with products, the label is also the key.
            for (a in optionsArray.indices) {
                menuList.add(
                    SlidingMenuModel(optionsArray[a], 0, optionsArray[a])
                )
            }
        }

        // Every branch adds one model per label, so menuList.size equals optionsArray.size; an
        // unknown comingFrom or category leaves both empty, no branch below matches and no option
        // view is set up.
        if (menuList.size > 3) {
            getBinding().secondLayout.visibility = View.VISIBLE
            getBinding().twoFilterGroup.visibility = View.GONE
            getBinding().threeFilterGroup.visibility = View.GONE
            // The adapter gets sortByFilter, apparently to mark the current choice, and its
            // callback builds the same result Intent as the return helpers below.
            sortAdapter = SortMenuAdapter(
                requireContext(),
                menuList,
                sortByFilter,
                object : SortMenuAdapter.ItemClickListener {
                    override fun onItemSelected(preferenceName: String, defaultName: String) {
                        val returnIntent = Intent()
                        returnIntent.putExtra("preferenceName", preferenceName)
                        returnIntent.putExtra("defaultName", defaultName)
                        if (ascending) {
                            returnIntent.putExtra(
                                "sortFilterOrder",
                                AppConstants.SORT_ORDER_ASCENDING
                            )
                        } else {
                            returnIntent.putExtra(
                                "sortFilterOrder",
                                AppConstants.SORT_ORDER_DESCENDING
                            )
                        }

                        // Calls the target fragment directly rather than through an activity
                        // result; setTargetFragment must have been called before showing, or the
                        // !! throws.
                        targetFragment!!.onActivityResult(targetRequestCode, AppCompatActivity.RESULT_OK, returnIntent)
                        dismiss()
                    }
                }
            )
            // Tablets get four columns for 8 or 4 options, otherwise five (5 options gives one row
            // of five); phones use a span of 8 for 4 options and 6 otherwise, and the lookup below
            // sets how many spans each cell takes.
            val span = if (AppUtils.isTablet(requireActivity())) (
                if (optionsArray.size == 8 || optionsArray.size == 4) 4
                else if (optionsArray.size == 3) 3
                else if (optionsArray.size == 2) 2
                else 5)
            else (if (optionsArray.size == 4) 8 else 6)

            val layoutManager = GridLayoutManager(requireActivity(), span)
            if (!AppUtils.isTablet(requireActivity())) {
                // On phones, for 8 options with span 6, positions 0 to 5 take 2 spans (two rows of
                // three) and 6 to 7 take 3 (a row of two); for 5 options the pattern is three then
                // two; for 4 options with span 8 each cell takes 4, giving two rows of two.
                layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return when(optionsArray.size) {
                            8 -> if (position > 5) 3 else 2
                            4 -> 4
                            3 -> 2
                            2 -> 3
                            5 -> if (position > 2) 3 else 2
                            else -> 1
                        }
                    }
                })
            }

            getBinding().sortRecyclerView.layoutManager = layoutManager
            getBinding().sortRecyclerView.adapter = sortAdapter

        } else if (menuList.size == 2) {
            // Two options: the grid and the three-button group are hidden, leaving the two-button
            // group; the tablet and phone paths set the same visibility.
            getBinding().threeFilterGroup.visibility = View.GONE
            if (AppUtils.isTablet(requireActivity())) {
                getBinding().secondLayout.visibility = View.GONE
                getBinding().twoFilterGroup.visibility = View.VISIBLE
            } else {
                getBinding().secondLayout.visibility = View.GONE
                getBinding().twoFilterGroup.visibility = View.VISIBLE
                getBinding().threeFilterGroup.visibility = View.GONE
            }
            // The button text comes from preferenceKey, and the preselected button is the one
            // whose defaultName equals sortByFilter.
            getBinding().twoOneButton.text = menuList[0].preferenceKey
            getBinding().twoTwoButton.text = menuList[1].preferenceKey

            // indexOfFirst gives -1 when no option's defaultName matches sortByFilter; setPosition
            // is then called with -1.
            getBinding().twoFilterGroup.setPosition(menuList.indexOfFirst { it.defaultName == sortByFilter }, false)

            // The default theme gets a blue highlight and any other stored theme gets the user's
            // theme color, both passed through AppUtils.withAlpha with 40.
            if (getPreferences().getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR) {
                getBinding().twoFilterGroup.setSelectedBackground(
                    AppUtils.withAlpha(
                        40,
                        ContextCompat.getColor(requireActivity(), R.color.blue)
                    )
                )
            } else {
                getBinding().twoFilterGroup.setSelectedBackground(
                    AppUtils.withAlpha(
                        40,
                        themeHelper.getThemeColor(requireActivity())
                    )
                )
            }
            // isForceDarkAllowed exists from Android Q, hence the version check; in dark mode the
            // colors set here replace the highlight chosen just above, so this block must stay
            // after it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getBinding().twoFilterGroup.isForceDarkAllowed = false
                if (AppUtils.isDarkMode(requireActivity())) {
                    getBinding().twoFilterGroup.setSelectedBackground(
                        ContextCompat.getColor(requireActivity(), R.color.gray))
                    getBinding().twoFilterGroup.setBackground(
                        ContextCompat.getColor(requireActivity(), R.color.black_75))
                    getBinding().twoOneButton.setTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                    getBinding().twoOneButton.setSelectedTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                    getBinding().twoTwoButton.setTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                    getBinding().twoTwoButton.setSelectedTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                }
            }

            // The position reported by the group is used directly as the index into menuList for
            // the returned keys.
            getBinding().twoFilterGroup.setOnPositionChangedListener { i ->
                returnSortSelection(menuList, this, i)
            }

        } else if (menuList.size == 3) {
            if (AppUtils.isTablet(requireActivity())) {
                getBinding().secondLayout.visibility = View.GONE
                getBinding().twoFilterGroup.visibility = View.GONE
                getBinding().threeFilterGroup.visibility = View.VISIBLE
            } else {
                getBinding().secondLayout.visibility = View.GONE
                getBinding().twoFilterGroup.visibility = View.GONE
                getBinding().threeFilterGroup.visibility = View.VISIBLE
            }
            // List order is 0, 1, 2 for the buttons named One, Three, Two; the index returned is
            // whatever position the group reports, so the layout order of these buttons decides
            // which option each one sends back.
            getBinding().threeOneButton.text = menuList[0].preferenceKey
            getBinding().threeThreeButton.text = menuList[1].preferenceKey
            getBinding().threeTwoButton.text = menuList[2].preferenceKey

            // As in the two-button case, no match gives -1.
            getBinding().threeFilterGroup.setPosition(menuList.indexOfFirst { it.defaultName == sortByFilter }, false)

            if (getPreferences().getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR) {
                getBinding().threeFilterGroup.setSelectedBackground(
                    AppUtils.withAlpha(
                        40,
                        ContextCompat.getColor(requireActivity(), R.color.blue)
                    )
                )
            } else {
                getBinding().threeFilterGroup.setSelectedBackground(
                    AppUtils.withAlpha(
                        40,
                        themeHelper.getThemeColor(requireActivity())
                    )
                )
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getBinding().threeFilterGroup.isForceDarkAllowed = false
                if (AppUtils.isDarkMode(requireActivity())) {
                    getBinding().threeFilterGroup.setSelectedBackground(
                        ContextCompat.getColor(requireActivity(), R.color.gray))
                    getBinding().threeFilterGroup.setBackground(
                        ContextCompat.getColor(requireActivity(), R.color.black_75))

                    getBinding().threeOneButton.setTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                    getBinding().threeOneButton.setSelectedTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                    getBinding().threeThreeButton.setTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                    getBinding().threeThreeButton.setSelectedTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                    getBinding().threeTwoButton.setTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                    getBinding().threeTwoButton.setSelectedTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                }
            }

            // returnSortSelectionAlt builds the same Intent as returnSortSelection; only the
            // helper name differs.
            getBinding().threeFilterGroup.setOnPositionChangedListener { i ->
                returnSortSelectionAlt(menuList, this, i)
            }

        } else if (menuList.size == 1) {
            // One option: the two-button group is reused with its second button emptied and
            // hidden, so the group shows a single choice.
            getBinding().threeFilterGroup.visibility = View.GONE
            if (AppUtils.isTablet(requireActivity())) {
                getBinding().secondLayout.visibility = View.GONE
                getBinding().twoFilterGroup.visibility = View.VISIBLE
            } else {
                getBinding().secondLayout.visibility = View.GONE
                getBinding().twoFilterGroup.visibility = View.VISIBLE
                getBinding().threeFilterGroup.visibility = View.GONE
            }
            getBinding().twoOneButton.text = menuList[0].preferenceKey
            getBinding().twoTwoButton.text = ""
            getBinding().twoTwoButton.visibility = View.GONE

            getBinding().twoFilterGroup.setPosition(menuList.indexOfFirst {
                it.defaultName == sortByFilter
            }, false)

            if (getPreferences().getString("themeSelectedColor", "") == AppUtils.DEFAULT_THEME_COLOR) {
                getBinding().twoFilterGroup.setSelectedBackground(
                    AppUtils.withAlpha(
                        40,
                        ContextCompat.getColor(requireActivity(), R.color.blue)
                    )
                )
            } else {
                getBinding().twoFilterGroup.setSelectedBackground(
                    AppUtils.withAlpha(
                        40,
                        themeHelper.getThemeColor(requireActivity())
                    )
                )
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                getBinding().twoFilterGroup.isForceDarkAllowed = false
                if (AppUtils.isDarkMode(requireActivity())) {
                    getBinding().twoFilterGroup.setSelectedBackground(
                        ContextCompat.getColor(requireActivity(), R.color.gray))
                    getBinding().twoFilterGroup.setBackground(
                        ContextCompat.getColor(requireActivity(), R.color.black_75))
                    getBinding().twoOneButton.setTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                    getBinding().twoOneButton.setSelectedTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                    getBinding().twoTwoButton.setTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                    getBinding().twoTwoButton.setSelectedTextColor(ContextCompat.getColor(requireActivity(),
                        R.color.white))
                }
            }

            // A single option comes only from the TaxList branch, so its pick goes to the helper
            // that can reach NewTaxListActivity.
            getBinding().twoFilterGroup.setOnPositionChangedListener { i ->
                returnTaxSortSelection(menuList, this, i)
            }
        }
    }

    /**
     * Builds the result from the option at index i plus the current direction, delivers it and
     * closes the sheet; i must be a valid index into mainList.
     */
    private fun returnSortSelection(mainList: ArrayList<SlidingMenuModel>, sheet: SortFilterSheet, i: Int) {
        val returnIntent = Intent()
        returnIntent.putExtra("preferenceName", mainList[i].preferenceKey)
        returnIntent.putExtra("defaultName", mainList[i].defaultName)
        if (sheet.ascending) {
            returnIntent.putExtra(
                "sortFilterOrder",
                AppConstants.SORT_ORDER_ASCENDING
            )
        } else {
            returnIntent.putExtra(
                "sortFilterOrder",
                AppConstants.SORT_ORDER_DESCENDING
            )
        }

        // Same target-fragment requirement as the grid callback: a missing target throws before
        // dismiss runs.
        targetFragment!!.onActivityResult(targetRequestCode, AppCompatActivity.RESULT_OK, returnIntent)
        dismiss()
    }

    private fun returnSortSelectionAlt(mainList: ArrayList<SlidingMenuModel>, sheet: SortFilterSheet, i: Int) {
        val returnIntent = Intent()
        returnIntent.putExtra("preferenceName", mainList[i].preferenceKey)
        returnIntent.putExtra("defaultName", mainList[i].defaultName)
        if (sheet.ascending) {
            returnIntent.putExtra("sortFilterOrder",
                AppConstants.SORT_ORDER_ASCENDING
            )
        } else {
            returnIntent.putExtra(
                "sortFilterOrder",
                AppConstants.SORT_ORDER_DESCENDING
            )
        }
        targetFragment!!.onActivityResult(targetRequestCode, AppCompatActivity.RESULT_OK, returnIntent)
        dismiss()
    }

    /**
     * Same Intent as the other helpers, but delivery depends on the host: NewTaxListActivity gets
     * it through forwardActivityResult, any other host through the target fragment.
     */
    private fun returnTaxSortSelection(mainList: ArrayList<SlidingMenuModel>, sheet: SortFilterSheet, i: Int) {
        val returnIntent = Intent()
        returnIntent.putExtra("preferenceName", mainList[i].preferenceKey)
        returnIntent.putExtra("defaultName", mainList[i].defaultName)
        if (sheet.ascending) {
            returnIntent.putExtra(
                "sortFilterOrder",
                AppConstants.SORT_ORDER_ASCENDING
            )
        } else {
            returnIntent.putExtra(
                "sortFilterOrder",
                AppConstants.SORT_ORDER_DESCENDING
            )
        }

        val activityInterface = activity
        // Checking that the fragment is attached first keeps requireActivity below from throwing;
        // if it is not attached, nothing is delivered but the sheet is still dismissed.
        if (activityInterface != null && isAdded) {
            if (activityInterface is NewTaxListActivity) {
                (requireActivity() as NewTaxListActivity).forwardActivityResult(1339, AppCompatActivity.RESULT_OK, returnIntent)
            } else {
                targetFragment!!.onActivityResult(
                    targetRequestCode,
                    AppCompatActivity.RESULT_OK,
                    returnIntent
                )
            }
        }
        // Runs on every path, so the sheet closes even when no result was delivered.
        dismiss()
    }

    /**
     * Copies the arguments into the state fields, sets the arrow and the sort title, adjusts
     * sortByFilter, and wires the direction row.
     */
    private fun readArguments() {

        // The sheet must be created with an arguments Bundle; without one the !! throws when the
        // view is created.
        val argument: Bundle = arguments!!

        // Each getter falls back to its default only when the key is missing, e.g. no "comingFrom"
        // gives "Invoice" and no "category" gives 1.
        sortByFilter = argument.getString("sortByFilter", "Date")
        ascending = argument.getBoolean("isAscending", false)
        category = argument.getInt("category", 1)
        comingFrom = argument.getString("comingFrom", "Invoice")
        getBinding().sortByText.text = getPreferences().getString("SortByKey", "Sort By")

        // The arrow is set up to match the starting direction, using the same scaleY convention as
        // onClick.
        if (ascending) {
            getBinding().upDownImage.setImageResource(R.drawable.ic_arrow_up_black)
            getBinding().upDownImage.scaleY = 1f
        } else {
            getBinding().upDownImage.setImageResource(R.drawable.ic_arrow_up_black)
            getBinding().upDownImage.scaleY = -1f
        }

        if (comingFrom == "Invoice") {
            // A sort key from the contact screen has no option in the document lists, so it
            // becomes vendor for categories 3 and 18 and customer otherwise; for example category
            // 18 with FILTER_FIRSTNAME becomes FILTER_VENDOR, which lets the preselection find a
            // match.
            if (sortByFilter == AppConstants.FILTER_CONTACT_NAME ||
                sortByFilter == AppConstants.FILTER_FIRSTNAME ||
                sortByFilter == AppConstants.FILTER_LASTNAME) {
                sortByFilter = if (category == 3
                    || category == 18) AppConstants.FILTER_VENDOR else AppConstants.FILTER_CUSTOMER
            }
        }

        // Wired last, so the direction can be toggled only after the arguments have set the
        // starting value.
        getBinding().firstLayout.setOnClickListener(this)
    }

    /**
     * Sets the shared preferences that hold the localized labels.
     */
    fun setPreferences(preferences: SharedPreferences) {
        this.preferences = preferences
    }

    /**
     * Returns the app-wide preferences instance.
     */
    fun getPreferences(): SharedPreferences {
        return preferences
    }

    /**
     * Compares the label with each preference string in order and returns the first match, so if
     * two preferences hold the same text, the earlier branch wins; a label matching none falls
     * back to FILTER_DATE.
     */
    private fun getFilterKey(title: String): String {

        return when (title) {
            getPreferences().getString("CustomerKey", "Customer") -> AppConstants.FILTER_CUSTOMER
            getPreferences().getString("VendorKey", "Vendor") -> AppConstants.FILTER_VENDOR
            // Expenses (category 11) sort by FILTER_EXPN_DATE; every other screen uses
            // FILTER_DATE.
            getPreferences().getString("DateKey", "Date") -> {
                if (category == 11) {
                    AppConstants.FILTER_EXPN_DATE
                } else {
                    AppConstants.FILTER_DATE
                }
            }
            getPreferences().getString("DueDateKey", "Due Date") -> AppConstants.FILTER_DUEDATE
            // Every document number label (invoice, bill, receipt, estimate, challan, P.O., credit
            // and debit note, proforma) maps to FILTER_INVOICE_ESTI_PO_NUMBER.
            getPreferences().getString("InvoiceKey", "Invoice #") -> AppConstants.FILTER_INVOICE_ESTI_PO_NUMBER
            getPreferences().getString("BillNoTitlekey", "Bill #") -> AppConstants.FILTER_INVOICE_ESTI_PO_NUMBER
            getPreferences().getString("SalesReceiptKeyIDKey", "Sales Receipt #") -> AppConstants.FILTER_INVOICE_ESTI_PO_NUMBER
            getPreferences().getString("StatusKey", "Status") -> {
                // Categories 2, 3, 13 and 16 use FILTER_STATUS_OTHER; every other category, for
                // example 1, 4, 17 and 18, uses FILTER_STATUS.
                when (category) {
                    2,
                    3,
                    13 -> AppConstants.FILTER_STATUS_OTHER
                    16 -> AppConstants.FILTER_STATUS_OTHER
                    else -> AppConstants.FILTER_STATUS
                }
            }
            getPreferences().getString("TotalKey", "Total") -> AppConstants.FILTER_TOTAL
            getPreferences().getString("EstimateKey", "Estimate #") -> AppConstants.FILTER_INVOICE_ESTI_PO_NUMBER
            getPreferences().getString("DCNoTitleKey", "Delivery Challan #") -> AppConstants.FILTER_INVOICE_ESTI_PO_NUMBER
            getPreferences().getString("POKey", "P.O. #") -> AppConstants.FILTER_INVOICE_ESTI_PO_NUMBER
            getPreferences().getString("DueKey", "Due") -> AppConstants.FILTER_DUE
            getPreferences().getString("PaidKey", "Paid") -> AppConstants.FILTER_PAID
            getPreferences().getString("CreditNoteKey", "Credit Note #") -> AppConstants.FILTER_INVOICE_ESTI_PO_NUMBER
            getPreferences().getString("DebiteNoteNoTitleKey", "Debit Note #") -> AppConstants.FILTER_INVOICE_ESTI_PO_NUMBER
            // Name depends on the screen: contacts get FILTER_CONTACT_NAME and anything else, such
            // as time logs, gets the rdo_name string.
            getPreferences().getString("NameKey", "Name") -> if (comingFrom == requireActivity().resources.getString(R.string.contact)) AppConstants.FILTER_CONTACT_NAME else requireActivity().resources.getString(R.string.rdo_name)
            getPreferences().getString("EnterFirstNameKey", "First Name") -> AppConstants.FILTER_FIRSTNAME
            getPreferences().getString("EnterLastNameKey", "Last Name") -> AppConstants.FILTER_LASTNAME
            getPreferences().getString("SalesKey", "Sales") -> AppConstants.FILTER_SALES
            getPreferences().getString("CategoryKey", "Category") -> AppConstants.FILTER_EXPN_CATEGORY
            getPreferences().getString("ExpenseKey", "Expense #") -> AppConstants.FILTER_EXPN_NUMBER
            getPreferences().getString("AmountKey", "Amount") -> AppConstants.FILTER_EXPN_AMOUNT
            getPreferences().getString("ProformaInvoiceIDKey", "Proforma Invoice #") -> AppConstants.FILTER_INVOICE_ESTI_PO_NUMBER
            else -> AppConstants.FILTER_DATE
        }
    }

    /**
     * Payment keys mix the literal "number" with localized resource strings; an unmatched label
     * falls back to the date string, like the Date case.
     */
    private fun getPaymentFieldLabel(title: String): String {
        return when (title) {
            getPreferences().getString("PaymentNumberKey", "Payment #") -> {
                "number"
            }
            getPreferences().getString("DateKey", "Date") -> {
                // activity!! throws if the fragment is detached; buildOptions calls this only from
                // the show listener, while attached.
                activity!!.resources.getString(R.string.date)
            }
            getPreferences().getString("AmountKey", "Amount") -> {
                activity!!.resources.getString(R.string.ammount)
            }
            getPreferences().getString("PaymentTypeKey", "Payment Type") -> {
                activity!!.resources.getString(R.string.payments_type)
            }
            else -> {
                activity!!.resources.getString(R.string.date)
            }
        }
    }

    /**
     * Throws if called before onCreateView has set binding.
     */
    private fun getBinding(): SortByBottomSheetBinding {
        return binding!!
    }
}
