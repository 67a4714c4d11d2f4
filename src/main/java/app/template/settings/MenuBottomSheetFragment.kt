/*
 * Builds a full-width bottom-sheet menu whose sections depend on the host package name, the
 * access-right values in AppConstants, the module flags from AppUtils and the labels stored in the
 * MI_Pref shared preferences. onCreateView inflates the binding, adjusts the dialog window and
 * reads the isFromContact and selectedContactType arguments. onViewCreated expands the sheet,
 * closes it when it is dragged down or hidden, and then calls setupListeners, which in turn calls
 * setupRecyclerView. That method assembles DashboardMenuData sections and shows them through a
 * DashboardMenuAdapter in a grid. A tapped entry is returned to the target fragment through
 * onActivityResult with RESULT_OK.
 */
package app.template.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import database.ActivityConstants
import app.adapter.DashboardMenuAdapter
import constants.AppConstants
import app.databinding.DashBoardFloatingLayoutTopBinding
import app.detail.AppUtils
import org.apache.commons.lang3.StringUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evdedor.Models.DashboardMenuData
import com.evdedor.Models.SlidingMenuModel
import com.evdedor.timetracker.R

/**
 * Callers must set an arguments Bundle before showing this fragment, because requireArguments
 * throws without one. They must also set a target fragment, because the item click handler
 * dereferences targetFragment with !!.
 */
class MenuBottomSheetFragment(private val mainLayout: RelativeLayout) : BottomSheetDialogFragment() {

    companion object

    /**
     * Assigned in onCreateView. Reading it earlier throws, so setupListeners and setupRecyclerView
     * run only after the view has been inflated.
     */
    private lateinit var binding : DashBoardFloatingLayoutTopBinding
    /**
     * When true, the Customer and Vendor entries are left out, and so are the items and others
     * sections. Which of the sales-side and purchase-side sections appear is then decided by
     * selectedContactType.
     */
    private var isFromContact : Boolean = false
    /**
     * Only 0, 1 and 3 are tested. With 0 or 3 the sales-side sections are kept, and with 1 or 3
     * the purchase-side ones are kept. In contact mode, any other value drops both groups.
     */
    private var selectedContactType = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DashBoardFloatingLayoutTopBinding.inflate(layoutInflater, container, false)
        // DialogFragment has already created its dialog at this point, so the gravity and width
        // changes reach the window before the view is attached.
        configureWindow()
        // Missing keys fall back to false and 0 through the Bundle getters, so without the keys
        // the sheet opens in the non-contact layout.
        isFromContact = requireArguments().getBoolean("isFromContact")
        selectedContactType = requireArguments().getInt("selectedContactType")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (dialog!!.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout).apply {
            background = ContextCompat.getDrawable(requireActivity(), R.drawable.summary_dialog_floating)
            BottomSheetBehavior.from(this).apply {
                // The sheet opens fully expanded. peekHeight is given in pixels and sets the
                // collapsed position that the slide callback below reacts to.
                state = BottomSheetBehavior.STATE_EXPANDED
                peekHeight = 200
                addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        // An offset of exactly 0 means the sheet has reached its collapsed
                        // position. Dismissing 50 ms later closes the dialog instead of leaving it
                        // resting at the peek height. Handler() uses the looper of the calling
                        // thread, and this callback runs on the UI thread.
                        if (slideOffset == 0.0f) {
                            val handler = Handler()
                            handler.postDelayed({
                                dismiss()
                            },50)
                        }
                    }

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Dismissing on STATE_HIDDEN removes the dialog and its dimmed background
                        // once the user has swiped the sheet away.
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dismiss()
                        }
                    }
                })
            }
        }

        setupListeners()
    }

    private fun setupListeners() {
        if (requireActivity().packageName == "com.evdedor.miandroid") {
            if(!AppUtils.isTablet(requireActivity())) {
                when(requireActivity().resources.configuration.orientation) {
                    2 -> {

                    }

                    else -> {

                    }
                }
            }
        }

        // Closing through the icon dismisses the sheet without calling the target fragment, so no
        // result is delivered.
        binding.ivCloseDashboardFloatingLayout.setOnClickListener {
            this@MenuBottomSheetFragment.dismiss()
        }

        setupRecyclerView()

    }

    /**
     * Builds the sections in a fixed order: sales, an untitled document group, purchases, an
     * untitled expense group, items and others. Most entries need an access-right value equal to
     * neither ActivityConstants sentinel, and most also need AppUtils.isModuleEnabled to be true
     * for a given number. Labels come from preferences, with English defaults.
     */
    private fun setupRecyclerView() {

        // These two flags use exact package matches. The other package tests use
        // StringUtils.contains, which returns false for a null packageName.
        val isMiAndroid = (requireActivity().packageName == "com.evdedor.miandroid")
        val isPosAndroid = (requireActivity().packageName == "com.evdedor.posandroid")
        val categories = mutableListOf<SlidingMenuModel>()
        val list = ArrayList<DashboardMenuData>()
        // getString returns the given default when a key was never stored, so a fresh install
        // shows the default English labels.
        val sharedpreference = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        var salesItems = sharedpreference.getString("SalesKey", "Sales")

        // The customer entry appears only outside contact mode, because in contact mode a contact
        // is already chosen.
        if (!isFromContact) {
            categories.add(SlidingMenuModel(title = sharedpreference.getString("CustomersKey","Customers")!!, R.drawable.ic_contact_menu, showDetails = resources.getString(R.string.customer)))
        }


        if (!StringUtils.contains(context?.packageName, "com.evdedor.timetracker")) {
            if (isMiAndroid && AppConstants.accessRights.invoice != ActivityConstants.unusedValue() && AppConstants.accessRights.invoice != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(
                    1
                )
            ) {
                categories.add(SlidingMenuModel(title = sharedpreference.getString("InvoiceStrKey","Invoice")!!, R.drawable.ic_invoice_menu, showDetails = resources.getString(R.string.invoices)))
            }
            if(isMiAndroid || isPosAndroid){
                if(AppConstants.accessRights.sales != ActivityConstants.unusedValue() && AppConstants.accessRights.sales != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(
                        14) ){
                    // Sales Receipt is the one sales entry shared by both flagged builds.
                    categories.add(SlidingMenuModel(title = sharedpreference.getString("SalesReceiptKey","Sales Receipt")!!, R.drawable.ic_sales_receipt, showDetails = resources.getString(R.string.sales_receipts)))
                }
            }
            if (isPosAndroid  &&  AppConstants.accessRights.creditNote != ActivityConstants.unusedValue() && AppConstants.accessRights.creditNote != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(4)){
                categories.add(SlidingMenuModel(title = sharedpreference.getString("CreditNoteLabelKey","Credit Note")!!, R.drawable.ic_creditnote_menu, showDetails = resources.getString(R.string.nav_creditnote)))
            }
            if (isMiAndroid && AppConstants.accessRights.proforma != ActivityConstants.unusedValue() && AppConstants.accessRights.proforma != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(
                    13
                )
            ) {
                categories.add(SlidingMenuModel(title = sharedpreference.getString("ProformaInvoicesKey","Proforma Invoices")!!, R.drawable.ic_proforma_invoice_black, showDetails = resources.getString(R.string.proforma_invoice)))
            }
            // Inside the sales section, Estimate appears only in contact mode. Outside contact
            // mode it is added to the second section instead, so it never appears twice.
            if (isFromContact && isMiAndroid && AppConstants.accessRights.estimate != ActivityConstants.unusedValue() && AppConstants.accessRights.estimate != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(
                    2
                )
            ) {
                categories.add(SlidingMenuModel(title = sharedpreference.getString("HeaderEstimateKey","Estimate")!!, R.drawable.ic_estimate_menu, showDetails = resources.getString(R.string.estimates)))
            }
        }

        // Example: isFromContact true with type 3 adds the section, while type 1 skips it. With
        // isFromContact false, the section is always added.
        if (isFromContact && (selectedContactType == 0 || selectedContactType == 3)) {
            list.add(DashboardMenuData(salesItems!!, categories))
        }else{
            if (!isFromContact)
                list.add(DashboardMenuData(salesItems!!, categories))
        }

        // Document entries placed in a section with an empty title, shown after the sales section.
        val invoice = mutableListOf<SlidingMenuModel>()

        if (!isFromContact) {
            if (isMiAndroid && AppConstants.accessRights.estimate != ActivityConstants.unusedValue() && AppConstants.accessRights.estimate != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(
                    2
                )
            ) {
                invoice.add(SlidingMenuModel(sharedpreference.getString("HeaderEstimateKey","Estimate")!!, R.drawable.ic_estimate_menu, resources.getString(R.string.estimates)))
            }
        }
        if (isMiAndroid) {
            if (AppConstants.accessRights.deliverychallan != ActivityConstants.unusedValue() && AppConstants.accessRights.deliverychallan != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(
                    16
                )
            ) {
                invoice.add(SlidingMenuModel(sharedpreference.getString("DCTitleKey","Delivery Challan")!!, R.drawable.ic_delivery_challan_menu, resources.getString(R.string.delivery_challans)))
            }
        }

        // Credit Note sits in the sales section for isPosAndroid and here for isMiAndroid, so each
        // build shows it at most once.
        if (!isPosAndroid) {
            if (isMiAndroid  &&  AppConstants.accessRights.creditNote != ActivityConstants.unusedValue() && AppConstants.accessRights.creditNote != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(
                    4
                )
            ) {
                invoice.add(SlidingMenuModel(sharedpreference.getString("CreditNoteLabelKey","Credit Note")!!, R.drawable.ic_creditnote_menu, resources.getString(R.string.nav_creditnote)))
            }
        }

        if (!StringUtils.contains(context?.packageName, "com.evdedor.timetracker")) {
            // Payment Received checks only the invoice access right and no module flag, so it
            // appears whenever that right is set in any build that passes the package test.
            if (AppConstants.accessRights.invoice != ActivityConstants.blankValue() && AppConstants.accessRights.invoice != ActivityConstants.unusedValue()) {
                invoice.add(SlidingMenuModel(sharedpreference.getString("PaymentReceivedTitleKey","Payment Received")!!, R.drawable.ic_menu_payment_received_blue, resources.getString(R.string.payment)))
            }
        }

        // For isPosAndroid, the invoice entry is added here outside contact mode, with the order
        // icon chosen by the inline condition.
        if (!isFromContact && isPosAndroid) {
            if (AppConstants.accessRights.invoice != ActivityConstants.unusedValue() && AppConstants.accessRights.invoice != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(1)) {
                invoice.add(
                    SlidingMenuModel(
                        sharedpreference.getString("InvoiceStrKey", "Invoice")!!,
                        if (isPosAndroid) R.drawable.ic_order_menu else R.drawable.ic_invoice_menu,
                        resources.getString(R.string.invoices)
                    )
                )
            }
        }

        if (isFromContact && (selectedContactType == 0 || selectedContactType == 3) ){
            list.add(DashboardMenuData("", invoice))
        }else{
            if(!isFromContact)
                list.add(DashboardMenuData("", invoice))
        }

        val purchases = sharedpreference.getString("PurchasesKey", "Purchases")!!
        val purchaseslist = java.util.ArrayList<SlidingMenuModel>()

        // As with Customer above, Vendor is omitted in contact mode.
        if (!isFromContact) {
            purchaseslist.add(SlidingMenuModel(sharedpreference.getString("VendorKey","Vendor")!!, R.drawable.ic_contact_menu, resources.getString(R.string.vendor)))
        }
        if(AppConstants.accessRights.po != ActivityConstants.unusedValue() && AppConstants.accessRights.po != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(3)){
            purchaseslist.add(SlidingMenuModel(sharedpreference.getString("PurchaseOderTitleKey","Purchase Order")!!, R.drawable.ic_purchaseorder_menu, resources.getString(R.string.po)))
        }
        // Builds that do not match this package get expense, bill, debit note and payment made in
        // the purchases section. The last three are all gated by the bill access right, each with
        // its own module number.
        if(!StringUtils.contains(context?.packageName,"com.evdedor.posandroid")){
        if (AppConstants.accessRights.expense != ActivityConstants.unusedValue() && AppConstants.accessRights.expense != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(11)) {
            purchaseslist.add(SlidingMenuModel(sharedpreference.getString("ExpenseLabelKey","Expense")!!, R.drawable.ic_expense_menu, resources.getString(R.string.expense)))
        }
        if (AppConstants.accessRights.bill != ActivityConstants.unusedValue() && AppConstants.accessRights.bill != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(17)) {
            purchaseslist.add(SlidingMenuModel(sharedpreference.getString("BillTitleKey","Bill")!!, R.drawable.ic_bill_menu, resources.getString(R.string.bill)))
        }
        if (AppConstants.accessRights.bill != ActivityConstants.unusedValue() && AppConstants.accessRights.bill != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(18)) {
            purchaseslist.add(SlidingMenuModel(sharedpreference.getString("DebitNoteTitleKey","Debit Note")!!, R.drawable.ic_debitnote_menu, resources.getString(R.string.debitnote_one)))
        }
        if (AppConstants.accessRights.bill != ActivityConstants.unusedValue() && AppConstants.accessRights.bill != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(19)) {
            purchaseslist.add(SlidingMenuModel(sharedpreference.getString("PaymentMadeTitleKey", "Payment Made")!!, R.drawable.ic_payment_made_menu, resources.getString(R.string.payment_made)))
        }
    }


        if (!StringUtils.contains(context?.packageName, "com.evdedor.timetracker")) {
            // The purchase side is kept for contact types 1 and 3, which mirrors the 0 and 3 rule
            // used for the sales side.
            if (isFromContact && (selectedContactType == 1 || selectedContactType == 3)){
                list.add(DashboardMenuData(purchases, purchaseslist))
            }    else{
                if (!isFromContact)
                    list.add(DashboardMenuData(purchases, purchaseslist))
            }
        }

        val expense = mutableListOf<SlidingMenuModel>()


        // In the matching build, expense entries are collected only when the expense right and
        // module are enabled, and the bill-gated entries are nested inside that same condition.
        if(StringUtils.contains(context?.packageName,"com.evdedor.posandroid")){
            if(AppConstants.accessRights.expense != ActivityConstants.unusedValue() && AppConstants.accessRights.expense != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(11)){
                expense.add(SlidingMenuModel(sharedpreference.getString("ExpenseLabelKey","Expense")!!, R.drawable.ic_expense_menu, resources.getString(R.string.expense)))

                if (AppConstants.accessRights.bill != ActivityConstants.unusedValue() && AppConstants.accessRights.bill != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(17)) {
                    purchaseslist.add(SlidingMenuModel(sharedpreference.getString("BillTitleKey","Bill")!!, R.drawable.ic_bill_menu, resources.getString(R.string.bill)))
                }
                if (AppConstants.accessRights.bill != ActivityConstants.unusedValue() && AppConstants.accessRights.bill != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(18)) {
                    expense.add(SlidingMenuModel(sharedpreference.getString("DebitNoteTitleKey","Debit Note")!!, R.drawable.ic_debitnote_menu, resources.getString(R.string.debitnote_one)))
                }
                if (AppConstants.accessRights.bill != ActivityConstants.unusedValue() && AppConstants.accessRights.bill != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(19)) {
                    purchaseslist.add(SlidingMenuModel(sharedpreference.getString("PaymentMadeTitleKey", "Payment Made")!!, R.drawable.ic_payment_made_menu, resources.getString(R.string.payment_made)))
                }
            }
        }

        // isMiAndroid never gets this untitled section, so its expense entries appear only under
        // purchases.
        if (!StringUtils.contains(context?.packageName, "com.evdedor.timetracker") && !isMiAndroid) {
            if (isFromContact && (selectedContactType == 1 || selectedContactType == 3) ){
                list.add( DashboardMenuData("", expense))
            } else{
                if (!isFromContact)
                    list.add(DashboardMenuData("", expense))
            }
        }

        val items = sharedpreference.getString("ItemsKey", "Items")!!
        val itemlist = java.util.ArrayList<SlidingMenuModel>()
        // Product checks only its access right. Services is added for every isMiAndroid launch
        // without any access or module check.
        if(AppConstants.accessRights.product != ActivityConstants.blankValue() && AppConstants.accessRights.product != ActivityConstants.unusedValue())
            itemlist.add(SlidingMenuModel(sharedpreference.getString("ProductKey","Product")!!, R.drawable.ic_product_menu, resources.getString(R.string.menu_prdoducts)))
        if(isMiAndroid)
            itemlist.add(SlidingMenuModel(sharedpreference.getString("ServicesTitleKey","Services")!!, R.drawable.ic_tasks_menu, resources.getString(R.string.nav_services)))

        // Items are never shown in contact mode.
        if (!StringUtils.contains(context?.packageName, "com.evdedor.timetracker") && !isFromContact) {
            list.add(DashboardMenuData(items, itemlist))
        }

        val others = sharedpreference.getString("OthersKey", "Others")!!
        var otherslist = java.util.ArrayList<SlidingMenuModel>()

        if (!StringUtils.contains(context?.packageName, "com.evdedor.timetracker")) {
            if (isMiAndroid) {
                if (AppConstants.accessRights.project_task != ActivityConstants.blankValue() && AppConstants.accessRights.project_task != ActivityConstants.unusedValue() && AppUtils.isModuleEnabled(
                        27
                    )
                ) {
                    otherslist.add(SlidingMenuModel(sharedpreference.getString("ProjectKey", "Project")!!, R.drawable.ic_project_menu, resources.getString(R.string.projects)))
                }
            }
        }

        // && binds tighter than ||, so Time Log is added either when all the isMiAndroid
        // conditions hold, or when the package contains the third package string tested in this
        // method, regardless of access rights.
        if (isMiAndroid && AppConstants.accessRights.timeLog != ActivityConstants.unusedValue() && AppConstants.accessRights.timeLog != ActivityConstants.blankValue() && AppUtils.isModuleEnabled(
                6
            ) || StringUtils.contains(context?.packageName,"com.evdedor.timetracker")){
            otherslist.add(SlidingMenuModel(sharedpreference.getString("TimeLogtitleKey","Time Log")!!, R.drawable.ic_timelog_menu, resources.getString(R.string.nav_timelog)))
        }

        // The others section is skipped for the package tested here and in contact mode, even when
        // otherslist has entries.
        if (!StringUtils.contains(context?.packageName, "com.evdedor.posandroid") && !isFromContact){
            list.add(DashboardMenuData(others, otherslist))
        }

         // The adapter reports the chosen entry's value string. It is placed in an Intent under
         // "category", and the sheet is dismissed before the result is handed to the target
         // fragment.
         val adapter = DashboardMenuAdapter(requireContext(), list, object : DashboardMenuAdapter.MenuItemClickListener {
            override fun onItemSelected(defaultValue: String) {
                val intent = Intent().apply { putExtra("category",defaultValue) }
                dismiss()
                // onActivityResult is called directly on the target fragment with the request code
                // the caller registered, so the result arrives synchronously, after dismiss has
                // been requested.
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            }
        })

        // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. For isMiAndroid, a tablet in
        // either orientation or a phone in landscape gets 5 columns, and a phone in portrait gets
        // 2. Every other build gets 2.
        val width: Int = if (isMiAndroid) {
            if (AppUtils.isTablet(requireActivity())) {
                when (requireActivity().resources.configuration.orientation) {
                    2 -> {
                        5
                    }

                    else -> {
                        5
                    }
                }
            } else {
                when (requireActivity().resources.configuration.orientation) {
                    2 -> {
                        5
                    }

                    else -> {
                        2
                    }
                }
            }
        } else {
            2
        }

        // The computed width is used as the grid span count, so each row of the adapter's content
        // is laid out across that many columns.
        binding.rvDashboardMenu.layoutManager = GridLayoutManager(requireContext(), width)
        binding.rvDashboardMenu.adapter = adapter


    }

    /**
     * Declared as a member extension, so it can only be called from inside this class. It does
     * nothing while the dialog or its window is null.
     */
    fun AppCompatDialogFragment.configureWindow() {
        dialog?.window?.let { window ->
            // Ensure the bottom sheet appears at the bottom center of the screen
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)

            // Get the decor view and set its background color to 0 to make it transparent
            val decorView: View = window.decorView
            // The display metrics are filled from the window's default display through the
            // deprecated getMetrics call.
            val displayMetrics = DisplayMetrics()
            window.windowManager.defaultDisplay.getMetrics(displayMetrics)
            decorView.setBackgroundColor((0))

            // Get the window attributes and make the sheet full width
            val layoutParams: WindowManager.LayoutParams = dialog!!.window!!.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT // Set the width to match the parent
            // Clearing the decor view's padding lets the sheet's own background reach the screen
            // edges together with the full-width attribute.
            decorView.setPadding(0, 0, 0, 0) // Remove any padding
            decorView.invalidate() // Invalidate the view to apply changes
        }
    }


}
