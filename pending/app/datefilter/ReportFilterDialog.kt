package app.datefilter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evdedor.timetracker.R
import app.databinding.DashboardFilterBinding
import app.detail.AppUtils
import app.detail.PeopleDetail
import app.template.settings.BaseFragment
import java.util.Calendar

/**
 * Full-screen filter dialog for the report summary: which summary options are shown, the date
 * range and the contact filter. Results go back to the target fragment through onActivityResult
 * with RESULT_OK. The strings in settingList and selectedSettings are fixed keys, separate from
 * the translated labels on the checkboxes. The same key must appear in the restore block in
 * loadArguments, in collectSelectedSettings and in onCheckedChanged, or an option will not
 * round-trip.
 */
class ReportFilterDialog : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    private lateinit var myDialog: Dialog
    private var settingList = ArrayList<String>()
    /**
     * Starts empty and is not filled from settingList. Programmatic checks are ignored by
     * onCheckedChanged, so collectSelectedSettings rebuilds this list from the checkbox states on
     * Done.
     */
    private var selectedSettings = ArrayList<String>()
    private var selectedContacts = ArrayList<PeopleDetail>()

    private var _binding: DashboardFilterBinding? = null
    /**
     * Throws if read while _binding is null, that is before onCreateView.
     */
    private val binding get() = _binding!!

    private var toDate:Long = 0
    private var fromDate:Long = 0
    private var dateFilter:String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = DashboardFilterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loadArguments()
    }

    /**
     * Reads the incoming state and sets up every label, listener and initial check. Missing
     * arguments, or a missing "settingList", "dateFilter" or "selectedContactList", throws through
     * the !! operators. A missing "FROM" or "TO" falls back to the current time.
     */
    private fun loadArguments() {
        arguments!!.apply {
            settingList = getStringArrayList("settingList")!!
            fromDate = getLong("FROM", Calendar.getInstance().timeInMillis)
            toDate = getLong("TO", Calendar.getInstance().timeInMillis)
            dateFilter = getString("dateFilter")!!
            selectedContacts = getParcelableArrayList("selectedContactList")!!

            binding.dateFilterLayout.visibility = View.VISIBLE

            // Labels come from preferences under fixed keys, with the English text as fallback
            // when a key is absent.
            binding.dateFilterHeaderText.text = preferences.getString("DateFilterKey", "Date Filter")
            binding.headerText.text = preferences.getString("FilterKey", "Filter")
            binding.contactHeaderText.text = preferences.getString("PeoplesKey", "Contacts")
            binding.settingHeaderText.text = preferences.getString("SummaryTitleKey", "Summary")

            binding.outStandingCheckBox.text = preferences.getString("OutStandingSimpleKey", "Outstanding")
            binding.netProfitCheckBox.text = preferences.getString("NetProfitKey", "Net Profit")
            // This box is labelled with "SalesKey" but carries the "Invoices" key. salesCheckBox
            // below is labelled "Charts" but carries "Sales". Label and key are matched per
            // checkbox, not by text.
            binding.invoicesCheckBox.text = preferences.getString("SalesKey", "Sales")
            binding.proformaInvoicesCheckBox.text = preferences.getString("ProformaInvoicesKey", "Proforma Invoices")
            binding.paymentsCheckBox.text = preferences.getString("PaymentReceivedTitleKey", "Payment Received")
            binding.estimatesCheckBox.text = preferences.getString("EstimatesKey", "Estimates")
            binding.expensesCheckBox.text = preferences.getString("ExpensesKey", "Expenses")
            binding.purchaseOrderCheckBox.text = preferences.getString("PurchaseKey", "Purchase Orders")
            binding.billCheckBox.text = preferences.getString("BillsTitleKey", "Bills")
            binding.paymentMadeCheckBox.text = preferences.getString("PaymentMadeTitleKey", "Payment Made")
            binding.debitNoteCheckBox.text = preferences.getString("DebitNoteTitleKey", "Debit Note")
            binding.overdueCheckBox.text = preferences.getString("OverdueKey", "Overdue")
            binding.creditCheckBox.text = preferences.getString("CreditNotesKey", "Credit Notes")
            binding.draftCheckBox.text = preferences.getString("DraftInvoiceKey", "Draft Invoices")
            binding.timeLogCheckBox.text = preferences.getString("TimeLogsKey", "Time Logs")
            binding.salesCheckBox.text = preferences.getString("ChartsTitleKey", "Charts")
            binding.topCustomersCheckBox.text = preferences.getString("TopCustomer", "Top Customers")
            binding.recentActivityCheckBox.text = preferences.getString("RecentActivitesKey", "Recent Activities")

            binding.timerCheckBox.text = preferences.getString("TimerLableKey", "Timer")
            binding.todayCheckBox.text = preferences.getString("TodayKey", "Today")
            binding.thisWeekCheckBox.text = preferences.getString("FilterThisWeek", "This Week")
            binding.thisMonthCheckBox.text = preferences.getString("FilterThisMonth", "This Month")
            binding.allCheckBox.text = preferences.getString("AllKey", "All")

            // Listeners are attached before the restore block below. Those isChecked assignments
            // still fire onCheckedChanged, which ignores them because the view is not pressed.
            binding.outStandingCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.netProfitCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.invoicesCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.proformaInvoicesCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.paymentsCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.estimatesCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.expensesCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.purchaseOrderCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.billCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.paymentMadeCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.debitNoteCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.overdueCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.creditCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.draftCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.timeLogCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.salesCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)

            binding.topCustomersCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.recentActivityCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)

            binding.timerCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.todayCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.thisWeekCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.thisMonthCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.allCheckBox.setOnCheckedChangeListener(this@ReportFilterDialog)

            // Restores the earlier choice. Keys are compared exactly, so "NetProfit", "Credit",
            // "RecentActivity" and "All Timelog" must match what the caller stored.
            if (settingList.contains("Invoices")) {
                binding.invoicesCheckBox.isChecked = true
            }

            if (settingList.contains("Proforma Invoices")) {
                binding.proformaInvoicesCheckBox.isChecked = true
            }

            if (settingList.contains("Outstanding")) {
                binding.outStandingCheckBox.isChecked = true
            }

            if (settingList.contains("NetProfit")) {
                binding.netProfitCheckBox.isChecked = true
            }

            if (settingList.contains("Payments")) {
                binding.paymentsCheckBox.isChecked = true
            }

            if (settingList.contains("Estimates")) {
                binding.estimatesCheckBox.isChecked = true
            }

            if (settingList.contains("Expenses")) {
                binding.expensesCheckBox.isChecked = true
            }

            if (settingList.contains("Purchase Orders")) {
                binding.purchaseOrderCheckBox.isChecked = true
            }

            if (settingList.contains("Bills")) {
                binding.billCheckBox.isChecked = true
            }

            if (settingList.contains("Payment Made")) {
                binding.paymentMadeCheckBox.isChecked = true
            }

            if (settingList.contains("Debit Note")) {
                binding.debitNoteCheckBox.isChecked = true
            }

            if (settingList.contains("Overdue")) {
                binding.overdueCheckBox.isChecked = true
            }

            if (settingList.contains("Credit")) {
                binding.creditCheckBox.isChecked = true
            }

            if (settingList.contains("Draft Invoices")) {
                binding.draftCheckBox.isChecked = true
            }

            if (settingList.contains("Time Logs")) {
                binding.timeLogCheckBox.isChecked = true
            }

            if (settingList.contains("Sales")) {
                binding.salesCheckBox.isChecked = true
            }

            if (settingList.contains("Top Customers")) {
                binding.topCustomersCheckBox.isChecked = true
            }

            if (settingList.contains("RecentActivity")) {
                binding.recentActivityCheckBox.isChecked = true
            }

            if (settingList.contains("Timer")) {
                binding.timerCheckBox.isChecked = true
            }

            if (settingList.contains("Today")) {
                binding.todayCheckBox.isChecked = true
            }

            if (settingList.contains("This Week")) {
                binding.thisWeekCheckBox.isChecked = true
            }

            if (settingList.contains("This Month")) {
                binding.thisMonthCheckBox.isChecked = true
            }

            if (settingList.contains("All Timelog")) {
                binding.allCheckBox.isChecked = true
            }


            // Each app flavour shows its own set of summary options
            if (activity!!.packageName == "com.evdedor.timetracker")  {
                binding.ttLayout.visibility = View.VISIBLE
                binding.miPosLayout.visibility = View.GONE
            } else {
                binding.ttLayout.visibility = View.GONE
                binding.miPosLayout.visibility = View.VISIBLE
            }

            // This package hides options that do not apply to it, together with the separator
            // views next to them. It shows the same layout as every other package other than the
            // first one checked above.
            if (activity!!.packageName == "com.evdedor.posandroid") {
                binding.estimatesCheckBox.visibility = View.GONE
                binding.estimateView.visibility = View.GONE
                binding.timeLogCheckBox.visibility = View.GONE
                binding.timelogView.visibility = View.GONE
                binding.proformaInvoicesCheckBox.visibility = View.GONE
                binding.proformaInvoiceView.visibility = View.GONE
                binding.draftCheckBox.visibility = View.GONE
                binding.draftInvoiceView.visibility = View.GONE
                binding.timerLayout.visibility = View.GONE
                binding.timerView.visibility = View.GONE
            }

            // Builds a comma-joined label. A contact with a non-empty street shows only the
            // street; otherwise it shows firstName and company joined by a space. Example: (street
            // "", firstName "F", company "Co") then (street "St") gives "F Co, St". An empty list
            // shows the "All" label. The same logic is repeated in onActivityResult for request
            // 1222, so keep the two in step.
            if (selectedContacts.isNotEmpty()) {
                var contactList = ""
                for (i in selectedContacts) {
                    contactList = if (i.street == "") {
                        if (contactList == "") {
                            i.firstName + " " + i.company
                        } else {
                            "$contactList, " + i.firstName + " " + i.company
                        }
                    } else {
                        if (contactList == "") {
                            i.street
                        } else {
                            "$contactList, " + i.street
                        }
                    }
                }

                binding.contactValueText.text = contactList
            } else {
                binding.contactValueText.text = preferences.getString("AllKey", "All")
            }
        }

        // Does nothing here unless the dialog is already showing. The show listener set in
        // onCreateDialog calls it again once the dialog is visible.
        updateDateFilterText()

        // The back image returns the incoming settingList unchanged, so checkbox edits are
        // dropped. Date and contact changes made through the sub-dialogs are still returned,
        // because those fields have already been updated.
        binding.backImage.setOnClickListener {
            confirmSelection(it)
        }

        binding.doneImage.setOnClickListener { applySelection(it) }

        binding.dateFilterLayout.setOnClickListener {
            openDateFilter(it)
        }

        // With the black theme colour, the header icons and title are tinted black.
        if (preferences.getString("themeSelectedColor","") == AppUtils.themeColorBlack) {
            binding.doneImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
            binding.backImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
            binding.headerText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
        }

        binding.contactLayout.setOnClickListener {
            openContactFilter(it)
        }

    }

    /**
     * Without a target fragment this only dismisses, with no result.
     */
    private fun confirmSelection(view: View) {
        if (targetFragment != null) {
            val intent = Intent()
            intent.putExtra("FROM",fromDate)
            intent.putExtra("TO",toDate)
            intent.putExtra("settingList",settingList)
            intent.putExtra("dateFilter",dateFilter)
            intent.putExtra("selectedContactList",selectedContacts)
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            dismiss()
        }
        dismiss()
    }

    /**
     * Sends the current checkbox selection. Without a target fragment nothing happens and the
     * dialog stays open. The dialog is not cancelable, so back and Done are the only ways to close
     * it.
     */
    private fun applySelection(view: View) {

        if (targetFragment != null) {
            val intent = Intent()
            intent.putExtra("FROM",fromDate)
            intent.putExtra("TO",toDate)
            // Must run before selectedSettings is put into the intent, so that the intent carries
            // the final checkbox states.
            collectSelectedSettings()
            intent.putExtra("settingList",selectedSettings)
            intent.putExtra("dateFilter",dateFilter)
            intent.putExtra("selectedContactList",selectedContacts)
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            dismiss()
        }

    }

    /**
     * Opens the date picker with the current range and filter. Its answer arrives in
     * onActivityResult under request code 122.
     */
    private fun openDateFilter(view: View) {
        val fragment: Fragment = DateFilterDialog()

        val transaction = activity!!.supportFragmentManager.beginTransaction()
        // This code must match the 122 branch in onActivityResult.
        fragment.setTargetFragment(this@ReportFilterDialog, 122)
        val bundle = Bundle()
        bundle.putLong("FROM", fromDate)
        bundle.putLong("TO", toDate)
        bundle.putString("dateFilter", dateFilter)

        fragment.arguments = bundle

        transaction.add(fragment, "date filter Dialog")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Opens the contact picker with the current selection. Its answer arrives in onActivityResult
     * under request code 1222.
     */
    private fun openContactFilter(view: View) {
        val fragment: Fragment = ContactPickerDialog()

        val transaction = activity!!.supportFragmentManager.beginTransaction()
        fragment.setTargetFragment(this@ReportFilterDialog, 1222)
        val bundle = Bundle()
        bundle.putParcelableArrayList("selectedContactList", selectedContacts)

        fragment.arguments = bundle

        transaction.add(fragment, "contact filter Dialog")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Runs when the dialog becomes visible. This is the first point at which updateDateFilterText
     * can fill in the date label.
     */
    private fun onDialogShown(di: DialogInterface?) {
        updateDateFilterText()
    }

    /**
     * Writes the date label only while the dialog is showing. myDialog is lateinit and is set in
     * onCreateDialog, so calling this before that throws. dateFilter is compared with the menu_*
     * string resources, so it must hold one of those exact texts. Anything else, including an
     * empty string, shows the "All" label.
     */
    @SuppressLint("SetTextI18n")
    private fun updateDateFilterText() {
        if (myDialog.isShowing) {
            binding.dateFilterValueText.text = if (dateFilter == resources.getString(R.string.menu_daterange)) { /*Date Range*/
                // For a date range the label reads "<from> To <to>", with the word "To" taken from
                // preferences.
                AppUtils.formatDateTime(fromDate,2,1,0,false,thirdPartyLib,secondPartyLib) + " " + preferences.getString("EmailToKey","To") + " " + AppUtils.formatDateTime(toDate,2,1,0,false,thirdPartyLib,secondPartyLib)
            } else if (dateFilter == resources.getString(R.string.menu_today)) { /*Today*/
                preferences.getString("TodayKey","Today")
            } else if (dateFilter == resources.getString(R.string.menu_thisweek)) { /*This Week*/
                preferences.getString("FilterThisWeek","This Week")
            } else if (dateFilter == resources.getString(R.string.menu_lastweek)) { /*Last Week*/
                preferences.getString("FilterLastWeekKey","Last Week")
            } else if (dateFilter == resources.getString(R.string.menu_thismonth)) { /*This Month*/
                preferences.getString("FilterThisMonth","This Month")
            } else if (dateFilter == resources.getString(R.string.menu_lastmonth)) { /*Last Month*/
                preferences.getString("FilterLastMonthKey","Last Month")
            } else if (dateFilter == resources.getString(R.string.menu_thisquarter)) { /*This Quarter*/
                preferences.getString("FilterThisQuarter","This Quarter")
            } else if (dateFilter == resources.getString(R.string.menu_lastquarter)) { /*Last Quarter*/
                preferences.getString("FilterLastQuarter","Last Quarter")
            } else if (dateFilter == resources.getString(R.string.menu_pastsizmonths)) { /*Past 6 Months*/
                preferences.getString("FilterPastMonths","Past 6 Months")
            } else if (dateFilter == resources.getString(R.string.menu_thisyear)) { /*This Year*/
                preferences.getString("FilterYear","This Year")
            } else if (dateFilter == resources.getString(R.string.menu_lastyear)) { /*Last Year*/
                preferences.getString("FilterLastYearKey","Last Year")
            } else if (dateFilter == resources.getString(R.string.menu_thisfinancialyear)) { /*This Financial Year*/
                preferences.getString("FilterFinancialYear","This Financial Year")
            } else if (dateFilter == resources.getString(R.string.menu_lastfinancialyear)) { /*Last Financial Year*/
                preferences.getString("FilterLastFinancialYearKey","Last Financial Year")
            } else { /*All*/
                preferences.getString("AllKey","All")
            }
        }

    }

    /**
     * Syncs selectedSettings with every checkbox: a checked box adds its key and an unchecked box
     * removes it. Keys are added in the fixed order below.
     */
    fun collectSelectedSettings(){
        if (binding.invoicesCheckBox.isChecked) {
            selectedSettings.add("Invoices")
        } else {
            selectedSettings.remove("Invoices")
        }

        if (binding.proformaInvoicesCheckBox.isChecked) {
            selectedSettings.add("Proforma Invoices")
        } else {
            selectedSettings.remove("Proforma Invoices")
        }

        if (binding.outStandingCheckBox.isChecked) {
            selectedSettings.add("Outstanding")
        } else {
            selectedSettings.remove("Outstanding")
        }

        if (binding.netProfitCheckBox.isChecked) {
            selectedSettings.add("NetProfit")
        } else {
            selectedSettings.remove("NetProfit")
        }

        if(binding.paymentsCheckBox.isChecked){
            selectedSettings.add("Payments")
        } else {
            selectedSettings.remove("Payments")
        }

        if (binding.estimatesCheckBox.isChecked) {
            selectedSettings.add("Estimates")
        } else {
            selectedSettings.remove("Estimates")
        }

        if(binding.expensesCheckBox.isChecked) {
            selectedSettings.add("Expenses")
        }else{
            selectedSettings.remove("Expenses")
        }

        if(binding.purchaseOrderCheckBox.isChecked) {
            selectedSettings.add("Purchase Orders")
        }else{
            selectedSettings.remove("Purchase Orders")
        }

        if(binding.billCheckBox.isChecked) {
            selectedSettings.add("Bills")
        }else{
            selectedSettings.remove("Bills")
        }

        if(binding.paymentMadeCheckBox.isChecked) {
            selectedSettings.add("Payment Made")
        }else{
            selectedSettings.remove("Payment Made")
        }

        if(binding.debitNoteCheckBox.isChecked) {
            selectedSettings.add("Debit Note")
        }else{
            selectedSettings.remove("Debit Note")
        }

        if(binding.overdueCheckBox.isChecked) {
            selectedSettings.add("Overdue")
        }else{
            selectedSettings.remove("Overdue")
        }

        if (binding.creditCheckBox.isChecked) {
            selectedSettings.add("Credit")
        }else{
            selectedSettings.remove("Credit")
        }

        if (binding.draftCheckBox.isChecked) {
            selectedSettings.add("Draft Invoices")
        }else{
            selectedSettings.remove("Draft Invoices")
        }

        if(binding.timeLogCheckBox.isChecked) {
            selectedSettings.add("Time Logs")
        }else{
            selectedSettings.remove("Time Logs")
        }

        if (binding.salesCheckBox.isChecked) {
            selectedSettings.add("Sales")
        }else{
            selectedSettings.remove("Sales")
        }

        if (binding.topCustomersCheckBox.isChecked) {
            selectedSettings.add("Top Customers")
        }else{
            selectedSettings.remove("Top Customers")
        }

        if(binding.recentActivityCheckBox.isChecked) {
            selectedSettings.add("RecentActivity")
        }else{
            selectedSettings.remove("RecentActivity")
        }

        if (binding.timerCheckBox.isChecked) {
            selectedSettings.add("Timer")
        }else{
            selectedSettings.remove("Timer")
        }

        if (binding.todayCheckBox.isChecked) {
            selectedSettings.add("Today")
        }else{
            selectedSettings.remove("Today")
        }

        if (binding.thisWeekCheckBox.isChecked) {
            selectedSettings.add("This Week")
        }else{
            selectedSettings.remove("This Week")
        }

        if (binding.thisMonthCheckBox.isChecked) {
            selectedSettings.add("This Month")
        }else{
            selectedSettings.remove("This Month")
        }

        if (binding.allCheckBox.isChecked) {
            selectedSettings.add("All Timelog")
        }else{
            selectedSettings.remove("All Timelog")
        }
    }

    /**
     * Only RESULT_OK is handled; any other result leaves the current state untouched. For 122, a
     * missing data intent or "dateFilter" extra throws, and a missing "FROM" or "TO" falls back to
     * the current time.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                122 -> {
                    dateFilter = data!!.getStringExtra("dateFilter")!!
                    fromDate = data.getLongExtra("FROM",Calendar.getInstance().timeInMillis)
                    toDate = data.getLongExtra("TO",Calendar.getInstance().timeInMillis)
                    // Updates the label straight away, because the dialog is already showing at
                    // this point.
                    updateDateFilterText()
                }
                1222 -> {
                    // Throws if the picker returns no "selectedContactList". An empty list resets
                    // the label to "All".
                    selectedContacts = data!!.getParcelableArrayListExtra("selectedContactList")!!

                    if (selectedContacts.isNotEmpty()) {
                        var contactList = ""
                        for (i in selectedContacts) {
                            contactList = if (i.street == "") {
                                if (contactList == "") {
                                    i.firstName + " " + i.company
                                } else {
                                    "$contactList, " + i.firstName + " " + i.company
                                }
                            } else {
                                if (contactList == "") {
                                    i.street
                                } else {
                                    "$contactList, " + i.street
                                }
                            }
                        }

                        binding.contactValueText.text = contactList
                    } else {
                        binding.contactValueText.text = preferences.getString("AllKey", "All")
                    }
                }
            }
        }

    }

    /**
     * Keeps selectedSettings in step as the user toggles boxes. Each branch uses the same key as
     * the restore block and collectSelectedSettings. A view id without a branch is ignored.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

            // Only react to user taps, not to programmatic isChecked changes
            if (buttonView!!.isPressed) {

                when (buttonView.id) {

                     R.id.checkBoxInvoices -> {
                         if (isChecked) {
                             selectedSettings.add("Invoices")
                         } else {
                             selectedSettings.remove("Invoices")
                         }
                     }

                    R.id.checkBoxProformaInvoices -> {
                        if (isChecked) {
                            selectedSettings.add("Proforma Invoices")
                        } else {
                            selectedSettings.remove("Proforma Invoices")
                        }
                    }

                    R.id.checkBoxOutStanding -> {
                        if (isChecked) {
                            selectedSettings.add("Outstanding")
                        } else {
                            selectedSettings.remove("Outstanding")
                        }
                    }

                    R.id.checkBoxNetProfit -> {
                        if (isChecked) {
                            selectedSettings.add("NetProfit")
                        } else {
                            selectedSettings.remove("NetProfit")
                        }
                    }

                    R.id.checkBoxPayments -> {
                       if (isChecked) {
                                selectedSettings.add("Payments")
                        } else {
                                selectedSettings.remove("Payments")
                        }
                    }

                    R.id.checkBoxEstimates -> {
                        if (isChecked) {
                            selectedSettings.add("Estimates")
                        } else {
                            selectedSettings.remove("Estimates")
                        }
                    }

                    R.id.checkBoxExpenses -> {
                        if (isChecked) {
                            selectedSettings.add("Expenses")
                        } else {
                            selectedSettings.remove("Expenses")
                        }
                    }

                    R.id.checkBoxPurchaseOrder -> {
                        if (isChecked) {
                            selectedSettings.add("Purchase Orders")
                        } else {
                            selectedSettings.remove("Purchase Orders")
                        }
                    }
                    R.id.checkBoxBill -> {
                        if (isChecked) {
                            selectedSettings.add("Bills")
                        } else {
                            selectedSettings.remove("Bills")
                        }
                    }
                    R.id.checkBoxPaymentMade -> {
                        if (isChecked) {
                            selectedSettings.add("Payment Made")
                        } else {
                            selectedSettings.remove("Payment Made")
                        }
                    }
                    R.id.checkBoxDebitNote -> {
                        if (isChecked) {
                            selectedSettings.add("Debit Note")
                        } else {
                            selectedSettings.remove("Debit Note")
                        }
                    }

                        R.id.checkBoxOverdue -> {
                            if (isChecked) {
                                selectedSettings.add("Overdue")
                            } else {
                                selectedSettings.remove("Overdue")
                            }
                        }

                        R.id.checkBoxCredit -> {
                            if (isChecked) {
                                selectedSettings.add("Credit")
                            } else {
                                selectedSettings.remove("Credit")
                            }
                        }
                        R.id.checkBoxDraft -> {
                            if (isChecked) {
                                selectedSettings.add("Draft Invoices")
                            } else {
                                selectedSettings.remove("Draft Invoices")
                            }
                        }
                        R.id.checkBoxTimeLog -> {
                            if (isChecked) {
                                selectedSettings.add("Time Logs")
                            } else {
                                selectedSettings.remove("Time Logs")
                            }
                        }
                        R.id.checkBoxSales -> {
                            if (isChecked) {
                                selectedSettings.add("Sales")
                            } else {
                                selectedSettings.remove("Sales")
                            }
                        }
                        R.id.checkBoxTopCustomers -> {
                            if (isChecked) {
                                selectedSettings.add("Top Customers")
                            } else {
                                selectedSettings.remove("Top Customers")
                            }
                        }
                        R.id.checkBoxRecentActivity -> {
                            if (isChecked) {
                                selectedSettings.add("RecentActivity")
                            } else {
                                selectedSettings.remove("RecentActivity")
                            }
                        }
                        R.id.checkBoxTimer -> {
                            if (isChecked) {
                                selectedSettings.add("Timer")
                            } else {
                                selectedSettings.remove("Timer")
                            }
                        }
                        R.id.checkBoxToday -> {
                            if (isChecked) {
                                selectedSettings.add("Today")
                            } else {
                                selectedSettings.remove("Today")
                            }
                        }
                        R.id.checkBoxThisWeek -> {
                            if (isChecked) {
                                selectedSettings.add("This Week")
                            } else {
                                selectedSettings.remove("This Week")
                            }
                        }
                        R.id.checkBoxThisMonth -> {
                            if (isChecked) {
                                selectedSettings.add("This Month")
                            } else {
                                selectedSettings.remove("This Month")
                            }
                        }
                        R.id.checkBoxAll -> {
                            if (isChecked) {
                                selectedSettings.add("All Timelog")
                            } else {
                                selectedSettings.remove("All Timelog")
                            }
                        }
                    }


            }

    }

    /**
     * On tablets the dialog size is fixed in pixels from the display metrics. It is therefore
     * dismissed and shown again under the same tag, so that onCreateDialog recomputes the size. On
     * phones the size is MATCH_PARENT and follows the new configuration without this.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppUtils.isTablet(requireActivity())) {
            dismiss()
            show(requireFragmentManager(), tag)
        }
    }

    /**
     * Builds a bare, untitled, transparent window. On tablets it is 4/5 of the screen width and
     * 5/6 of the height, using integer division. Example: 1600x1200 pixels gives 1600 - 320 = 1280
     * by 1200 - 200 = 1000. On phones it fills the screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = RelativeLayout(activity)
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        val x = dm.widthPixels
        val y = dm.heightPixels
        root.layoutParams = ViewGroup.LayoutParams(x, y)
        val popupParams = root.layoutParams
        if (AppUtils.isTablet(activity)) {
            popupParams.width = x - x / 5
            popupParams.height = y - y / 6
        } else {
            popupParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            popupParams.height = LinearLayout.LayoutParams.MATCH_PARENT
        }
        root.layoutParams = ViewGroup.LayoutParams(popupParams.width, popupParams.height)
        myDialog = Dialog(context!!)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(root)
        // Neither the back key nor an outside touch closes the dialog; only the back and Done
        // images do.
        myDialog.setCancelable(false)
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Window size is set after setContentView so that it applies to the window actually shown;
        // the root layout params alone do not size the window.
        myDialog.window!!.setLayout(popupParams.width, popupParams.height)
        myDialog.window!!.attributes.windowAnimations = R.style.DialogFragmentAnimation
        // The show listener fills in the date label. Calls to updateDateFilterText made before the
        // dialog is visible do nothing.
        myDialog.setOnShowListener { onDialogShown(it) }
        return myDialog
    }

}
