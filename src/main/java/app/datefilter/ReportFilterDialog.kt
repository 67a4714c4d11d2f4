/*
 * A report filter dialog that reads the current summary settings, date range and chosen contacts
 * from its arguments, shows them as checkboxes and labels, and hands an edited copy back to its
 * target fragment through onActivityResult. Two nested pickers report back to this fragment's own
 * onActivityResult: a date filter dialog under request code 122 and a contact picker under 1222.
 * Their results update fromDate, toDate, dateFilter and selectedContacts and refresh the matching
 * labels. The done icon turns checkbox state into the outgoing key list through
 * collectSelectedSettings, while the back icon returns the incoming settingList untouched.
 * onCreateDialog must run before the view setup, because updateDateFilterText reads myDialog.
 */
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
 * Listens to every summary and timer checkbox itself, and onCheckedChanged tells them apart by
 * view id.
 */
class ReportFilterDialog : BaseFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Created in onCreateDialog. updateDateFilterText reads it, so it must be assigned before
     * loadArguments runs, or the lateinit access throws.
     */
    private lateinit var myDialog: Dialog
    /**
     * The setting keys passed in under "settingList". They pre-check the boxes and are sent back
     * unchanged by the back icon.
     */
    private var settingList = ArrayList<String>()
    /**
     * Keys derived from checkbox state. It starts empty, is edited by user taps in
     * onCheckedChanged, and is rebuilt from scratch by collectSelectedSettings before it is sent.
     */
    private var selectedSettings = ArrayList<String>()
    /**
     * Replaced wholesale when the contact picker returns. An empty list is shown with the "All"
     * label.
     */
    private var selectedContacts = ArrayList<PeopleDetail>()

    private var _binding: DashboardFilterBinding? = null
    /**
     * Non-null view of _binding; it throws if read while _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Epoch-millisecond bounds of the date range. They stay 0 until loadArguments fills them, and
     * a missing argument or result extra falls back to the current time.
     */
    private var toDate:Long = 0
    private var fromDate:Long = 0
    /**
     * Holds one of the R.string.menu_* texts, which updateDateFilterText matches against those
     * resources to pick the label.
     */
    private var dateFilter:String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the returned root is attached by the framework, not
        // here.
        _binding = DashboardFilterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // All setup, including every click listener, lives in loadArguments, so the screen does
        // nothing until it has run.
        loadArguments()
    }

    private fun loadArguments() {
        // Every argument read with !! is required, so a missing "settingList", "dateFilter" or
        // "selectedContactList" throws here. Only FROM and TO have a default, the current time.
        arguments!!.apply {
            // The argument list itself becomes settingList, so pre-checking reads exactly what the
            // caller passed.
            settingList = getStringArrayList("settingList")!!
            fromDate = getLong("FROM", Calendar.getInstance().timeInMillis)
            toDate = getLong("TO", Calendar.getInstance().timeInMillis)
            dateFilter = getString("dateFilter")!!
            // The same list is later forwarded to the contact picker and to the target, unless the
            // picker replaces it.
            selectedContacts = getParcelableArrayList("selectedContactList")!!

            binding.layoutDateFilter.visibility = View.VISIBLE

            // Header and checkbox texts come from preferences by label key, with the English
            // default used when a key is absent.
            binding.tvDateFilterHeader.text = preferences.getString("DateFilterKey", "Date Filter")
            binding.tvHeader.text = preferences.getString("FilterKey", "Filter")
            binding.tvContactHeader.text = preferences.getString("PeoplesKey", "Contacts")
            binding.tvSettingHeader.text = preferences.getString("SummaryTitleKey", "Summary")

            // Labels do not always match the keys stored in settingList. checkBoxInvoices shows
            // the "SalesKey" text but stores "Invoices", and checkBoxSales shows "Charts" but
            // stores "Sales". checkBoxCredit stores "Credit", and checkBoxAll stores "All
            // Timelog". Changing a label must not change its key.
            binding.checkBoxOutStanding.text = preferences.getString("OutStandingSimpleKey", "Outstanding")
            binding.checkBoxNetProfit.text = preferences.getString("NetProfitKey", "Net Profit")
            binding.checkBoxInvoices.text = preferences.getString("SalesKey", "Sales")
            binding.checkBoxProformaInvoices.text = preferences.getString("ProformaInvoicesKey", "Proforma Invoices")
            binding.checkBoxPayments.text = preferences.getString("PaymentReceivedTitleKey", "Payment Received")
            binding.checkBoxEstimates.text = preferences.getString("EstimatesKey", "Estimates")
            binding.checkBoxExpenses.text = preferences.getString("ExpensesKey", "Expenses")
            binding.checkBoxPurchaseOrder.text = preferences.getString("PurchaseKey", "Purchase Orders")
            binding.checkBoxBill.text = preferences.getString("BillsTitleKey", "Bills")
            binding.checkBoxPaymentMade.text = preferences.getString("PaymentMadeTitleKey", "Payment Made")
            binding.checkBoxDebitNote.text = preferences.getString("DebitNoteTitleKey", "Debit Note")
            binding.checkBoxOverdue.text = preferences.getString("OverdueKey", "Overdue")
            binding.checkBoxCredit.text = preferences.getString("CreditNotesKey", "Credit Notes")
            binding.checkBoxDraft.text = preferences.getString("DraftInvoiceKey", "Draft Invoices")
            binding.checkBoxTimeLog.text = preferences.getString("TimeLogsKey", "Time Logs")
            binding.checkBoxSales.text = preferences.getString("ChartsTitleKey", "Charts")
            binding.checkBoxTopCustomers.text = preferences.getString("TopCustomer", "Top Customers")
            binding.checkBoxRecentActivity.text = preferences.getString("RecentActivitesKey", "Recent Activities")

            binding.checkBoxTimer.text = preferences.getString("TimerLableKey", "Timer")
            binding.checkBoxToday.text = preferences.getString("TodayKey", "Today")
            binding.checkBoxThisWeek.text = preferences.getString("FilterThisWeek", "This Week")
            binding.checkBoxThisMonth.text = preferences.getString("FilterThisMonth", "This Month")
            binding.checkBoxAll.text = preferences.getString("AllKey", "All")

            // Listeners are attached before the boxes are pre-checked below. The programmatic
            // isChecked changes still call onCheckedChanged, which ignores them because the view
            // is not pressed, so selectedSettings is still empty after setup.
            binding.checkBoxOutStanding.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxNetProfit.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxInvoices.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxProformaInvoices.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxPayments.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxEstimates.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxExpenses.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxPurchaseOrder.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxBill.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxPaymentMade.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxDebitNote.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxOverdue.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxCredit.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxDraft.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxTimeLog.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxSales.setOnCheckedChangeListener(this@ReportFilterDialog)

            binding.checkBoxTopCustomers.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxRecentActivity.setOnCheckedChangeListener(this@ReportFilterDialog)

            // The timer and period boxes use the same listener and the same key scheme as the
            // summary boxes.
            binding.checkBoxTimer.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxToday.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxThisWeek.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxThisMonth.setOnCheckedChangeListener(this@ReportFilterDialog)
            binding.checkBoxAll.setOnCheckedChangeListener(this@ReportFilterDialog)

            // Each key present in settingList checks its box, and absent keys leave the box at its
            // layout state. For example, settingList ["Invoices", "Timer"] checks only
            // checkBoxInvoices and checkBoxTimer, and any unknown key is ignored.
            if (settingList.contains("Invoices")) {
                binding.checkBoxInvoices.isChecked = true
            }

            if (settingList.contains("Proforma Invoices")) {
                binding.checkBoxProformaInvoices.isChecked = true
            }

            if (settingList.contains("Outstanding")) {
                binding.checkBoxOutStanding.isChecked = true
            }

            if (settingList.contains("NetProfit")) {
                binding.checkBoxNetProfit.isChecked = true
            }

            if (settingList.contains("Payments")) {
                binding.checkBoxPayments.isChecked = true
            }

            if (settingList.contains("Estimates")) {
                binding.checkBoxEstimates.isChecked = true
            }

            if (settingList.contains("Expenses")) {
                binding.checkBoxExpenses.isChecked = true
            }

            if (settingList.contains("Purchase Orders")) {
                binding.checkBoxPurchaseOrder.isChecked = true
            }

            if (settingList.contains("Bills")) {
                binding.checkBoxBill.isChecked = true
            }

            if (settingList.contains("Payment Made")) {
                binding.checkBoxPaymentMade.isChecked = true
            }

            if (settingList.contains("Debit Note")) {
                binding.checkBoxDebitNote.isChecked = true
            }

            if (settingList.contains("Overdue")) {
                binding.checkBoxOverdue.isChecked = true
            }

            if (settingList.contains("Credit")) {
                binding.checkBoxCredit.isChecked = true
            }

            if (settingList.contains("Draft Invoices")) {
                binding.checkBoxDraft.isChecked = true
            }

            if (settingList.contains("Time Logs")) {
                binding.checkBoxTimeLog.isChecked = true
            }

            if (settingList.contains("Sales")) {
                binding.checkBoxSales.isChecked = true
            }

            if (settingList.contains("Top Customers")) {
                binding.checkBoxTopCustomers.isChecked = true
            }

            if (settingList.contains("RecentActivity")) {
                binding.checkBoxRecentActivity.isChecked = true
            }

            if (settingList.contains("Timer")) {
                binding.checkBoxTimer.isChecked = true
            }

            if (settingList.contains("Today")) {
                binding.checkBoxToday.isChecked = true
            }

            if (settingList.contains("This Week")) {
                binding.checkBoxThisWeek.isChecked = true
            }

            if (settingList.contains("This Month")) {
                binding.checkBoxThisMonth.isChecked = true
            }

            // The "All" timer box uses the key "All Timelog", not "All".
            if (settingList.contains("All Timelog")) {
                binding.checkBoxAll.isChecked = true
            }


            // Each app flavour shows its own set of summary options
            if (activity!!.packageName == "com.evdedor.timetracker")  {
                // Three outcomes by package. The timetracker package shows linearTT and hides
                // linearMiPOS. The posandroid package shows linearMiPOS and additionally hides the
                // estimate, time log, proforma, draft and timer rows with their dividers. Any
                // other package shows linearMiPOS without those extra hidings.
                binding.linearTT.visibility = View.VISIBLE
                binding.linearMiPOS.visibility = View.GONE
            } else {
                binding.linearTT.visibility = View.GONE
                binding.linearMiPOS.visibility = View.VISIBLE
            }

            if (activity!!.packageName == "com.evdedor.posandroid") {
                binding.checkBoxEstimates.visibility = View.GONE
                binding.viewEstimate.visibility = View.GONE
                binding.checkBoxTimeLog.visibility = View.GONE
                binding.viewTimelog.visibility = View.GONE
                binding.checkBoxProformaInvoices.visibility = View.GONE
                binding.viewProformaInvoice.visibility = View.GONE
                binding.checkBoxDraft.visibility = View.GONE
                binding.viewDraftInvoice.visibility = View.GONE
                binding.llTimer.visibility = View.GONE
                binding.viewTimer.visibility = View.GONE
            }

            // Builds a comma-separated summary of the contacts. A contact whose street is ""
            // appears as firstName, a space and company; any other contact appears as its street
            // alone. For two contacts, one with street "", firstName "F" and company "C" and one
            // with street "S", the text is "F C, S". The same loop is repeated in
            // onActivityResult, so both copies must change together.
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
                            i.street!!
                        } else {
                            "$contactList, " + i.street
                        }
                    }
                }

                binding.contactValueText.text = contactList
            } else {
                // With no contacts selected, the label shows the "All" text.
                binding.contactValueText.text = preferences.getString("AllKey", "All")
            }
        }

        // Does nothing while myDialog is not showing. onDialogShown calls it again once the dialog
        // appears.
        updateDateFilterText()

        // The back icon sends a result carrying the original settingList.
        binding.imgBack.setOnClickListener {
            confirmSelection(it)
        }

        // The done icon sends the checkbox-derived settings.
        binding.imgDone.setOnClickListener { applySelection(it) }

        binding.layoutDateFilter.setOnClickListener {
            openDateFilter(it)
        }

        // Only the black theme value changes the tint. Any other value, or a missing one, keeps
        // the layout colours.
        if (preferences.getString("themeSelectedColor","") == AppUtils.themeColorBlack) {
            binding.imgDone.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
            binding.imgBack.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
            binding.tvHeader.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
        }

        binding.layoutContact.setOnClickListener {
            openContactFilter(it)
        }

    }

    /**
     * Back path: it reports fromDate, toDate, dateFilter and selectedContacts as they now stand,
     * so date and contact picker changes are kept. settingList is the incoming list, so checkbox
     * edits are dropped. With no target fragment, it only dismisses.
     */
    private fun confirmSelection(view: View) {
        if (targetFragment != null) {
            val intent = Intent()
            intent.putExtra("FROM",fromDate)
            intent.putExtra("TO",toDate)
            intent.putExtra("settingList",settingList)
            intent.putExtra("dateFilter",dateFilter)
            intent.putExtra("selectedContactList",selectedContacts)
            // Calls the target directly with its stored request code; the target decides what
            // RESULT_OK with these extras means.
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            dismiss()
        }
        // Reached in both cases, so the dialog closes even without a target.
        dismiss()
    }

    /**
     * Done path: it rebuilds selectedSettings from the checkboxes and returns it under the same
     * "settingList" extra. Without a target fragment nothing happens, and the dialog stays open.
     */
    private fun applySelection(view: View) {

        if (targetFragment != null) {
            val intent = Intent()
            intent.putExtra("FROM",fromDate)
            intent.putExtra("TO",toDate)
            // Rebuilding here makes the extra reflect final checkbox state rather than only the
            // taps recorded in onCheckedChanged.
            collectSelectedSettings()
            intent.putExtra("settingList",selectedSettings)
            intent.putExtra("dateFilter",dateFilter)
            intent.putExtra("selectedContactList",selectedContacts)
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
            // Closes only after the target has received the result.
            dismiss()
        }

    }

    /**
     * Opens the date picker as a tagged fragment with no container view, seeded with the current
     * range and filter.
     */
    private fun openDateFilter(view: View) {
        val fragment: Fragment = DateFilterDialog()

        val transaction = activity!!.supportFragmentManager.beginTransaction()
        // Setting this fragment as target routes the picker's answer to onActivityResult below,
        // where 122 is matched.
        fragment.setTargetFragment(this@ReportFilterDialog, 122)
        val bundle = Bundle()
        bundle.putLong("FROM", fromDate)
        bundle.putLong("TO", toDate)
        bundle.putString("dateFilter", dateFilter)

        fragment.arguments = bundle

        transaction.add(fragment, "date filter Dialog")
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, but the added picker can then be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Same pattern for contacts, seeded with the current selection. The answer arrives in
     * onActivityResult under request code 1222.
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
     * Show listener registered in onCreateDialog. It fills the date label, which could not be set
     * before the dialog was showing.
     */
    private fun onDialogShown(di: DialogInterface?) {
        updateDateFilterText()
    }

    @SuppressLint("SetTextI18n")
    private fun updateDateFilterText() {
        // While the dialog is hidden, the label keeps its previous text.
        if (myDialog.isShowing) {
            // Compares dateFilter with each menu resource string in turn, and the first match
            // picks the label text from preferences. A date range shows both ends joined by the
            // "EmailToKey" word, as in "<from> To <to>". A value matching none of the resources
            // shows "All".
            binding.tvDateFilterValue.text = if (dateFilter == resources.getString(R.string.menu_daterange)) { /*Date Range*/
                AppUtils.formatDateTime(fromDate,2,1,0,false,thirdValue,secondValue) + " " + preferences.getString("EmailToKey","To") + " " + AppUtils.formatDateTime(toDate,2,1,0,false,thirdValue,secondValue)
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
     * Rebuilds selectedSettings from current checkbox state. It clears the list, then appends one
     * key per checked box in a fixed order starting Invoices, Proforma Invoices, Outstanding.
     * isChecked does not depend on visibility, so a box hidden for a package but pre-checked from
     * settingList is still included.
     */
    fun collectSelectedSettings(){
        selectedSettings.clear()
        if (binding.checkBoxInvoices.isChecked) {
            selectedSettings.add("Invoices")
        } else {
            selectedSettings.remove("Invoices")
        }

        if (binding.checkBoxProformaInvoices.isChecked) {
            selectedSettings.add("Proforma Invoices")
        } else {
            selectedSettings.remove("Proforma Invoices")
        }

        if (binding.checkBoxOutStanding.isChecked) {
            selectedSettings.add("Outstanding")
        } else {
            selectedSettings.remove("Outstanding")
        }

        if (binding.checkBoxNetProfit.isChecked) {
            selectedSettings.add("NetProfit")
        } else {
            selectedSettings.remove("NetProfit")
        }

        if(binding.checkBoxPayments.isChecked){
            selectedSettings.add("Payments")
        } else {
            selectedSettings.remove("Payments")
        }

        if (binding.checkBoxEstimates.isChecked) {
            selectedSettings.add("Estimates")
        } else {
            selectedSettings.remove("Estimates")
        }

        if(binding.checkBoxExpenses.isChecked) {
            selectedSettings.add("Expenses")
        }else{
            selectedSettings.remove("Expenses")
        }

        if(binding.checkBoxPurchaseOrder.isChecked) {
            selectedSettings.add("Purchase Orders")
        }else{
            selectedSettings.remove("Purchase Orders")
        }

        if(binding.checkBoxBill.isChecked) {
            selectedSettings.add("Bills")
        }else{
            selectedSettings.remove("Bills")
        }

        if(binding.checkBoxPaymentMade.isChecked) {
            selectedSettings.add("Payment Made")
        }else{
            selectedSettings.remove("Payment Made")
        }

        if(binding.checkBoxDebitNote.isChecked) {
            selectedSettings.add("Debit Note")
        }else{
            selectedSettings.remove("Debit Note")
        }

        if(binding.checkBoxOverdue.isChecked) {
            selectedSettings.add("Overdue")
        }else{
            selectedSettings.remove("Overdue")
        }

        if (binding.checkBoxCredit.isChecked) {
            selectedSettings.add("Credit")
        }else{
            selectedSettings.remove("Credit")
        }

        if (binding.checkBoxDraft.isChecked) {
            selectedSettings.add("Draft Invoices")
        }else{
            selectedSettings.remove("Draft Invoices")
        }

        if(binding.checkBoxTimeLog.isChecked) {
            selectedSettings.add("Time Logs")
        }else{
            selectedSettings.remove("Time Logs")
        }

        if (binding.checkBoxSales.isChecked) {
            selectedSettings.add("Sales")
        }else{
            selectedSettings.remove("Sales")
        }

        if (binding.checkBoxTopCustomers.isChecked) {
            selectedSettings.add("Top Customers")
        }else{
            selectedSettings.remove("Top Customers")
        }

        if(binding.checkBoxRecentActivity.isChecked) {
            selectedSettings.add("RecentActivity")
        }else{
            selectedSettings.remove("RecentActivity")
        }

        if (binding.checkBoxTimer.isChecked) {
            selectedSettings.add("Timer")
        }else{
            selectedSettings.remove("Timer")
        }

        if (binding.checkBoxToday.isChecked) {
            selectedSettings.add("Today")
        }else{
            selectedSettings.remove("Today")
        }

        if (binding.checkBoxThisWeek.isChecked) {
            selectedSettings.add("This Week")
        }else{
            selectedSettings.remove("This Week")
        }

        if (binding.checkBoxThisMonth.isChecked) {
            selectedSettings.add("This Month")
        }else{
            selectedSettings.remove("This Month")
        }

        if (binding.checkBoxAll.isChecked) {
            selectedSettings.add("All Timelog")
        }else{
            selectedSettings.remove("All Timelog")
        }
    }

    /**
     * Receives results from the two nested pickers. Any result other than RESULT_OK, or an unknown
     * request code, leaves the current values unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                122 -> {
                    // A date result must carry "dateFilter" or this throws, while a missing FROM
                    // or TO falls back to the current time.
                    dateFilter = data!!.getStringExtra("dateFilter")!!
                    fromDate = data.getLongExtra("FROM",Calendar.getInstance().timeInMillis)
                    toDate = data.getLongExtra("TO",Calendar.getInstance().timeInMillis)
                    // Same guarded refresh: the label changes only while myDialog is showing.
                    updateDateFilterText()
                }
                1222 -> {
                    // The returned list replaces the current one, so the picker must return the
                    // full selection, not just changes. A missing extra throws.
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
                                    i.street!!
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
     * Keeps selectedSettings in step with taps: checking adds the box's key and unchecking removes
     * it. collectSelectedSettings clears and rebuilds the list before the done icon sends it, so
     * the sent list depends only on final checkbox state.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

            // Only react to user taps, not to programmatic isChecked changes
            if (buttonView!!.isPressed) {

                // Keys here must match those used in loadArguments and collectSelectedSettings. A
                // pressed button whose id is not listed has no effect.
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
     * On tablets the dialog is dismissed and shown again under the same tag, so onCreateDialog
     * recomputes its size for the new screen metrics. Phones use MATCH_PARENT and are left alone.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppUtils.isTablet(requireActivity())) {
            dismiss()
            show(requireFragmentManager(), tag)
        }
    }

    /**
     * Builds a title-less dialog with an empty RelativeLayout as content and sizes its window from
     * the current display.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = RelativeLayout(activity)
        val dm = DisplayMetrics()
        // Pixel width and height of the default display, which set the first, full-screen size of
        // the root.
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        root.layoutParams = ViewGroup.LayoutParams(screenWidth, screenHeight)
        val popupParams = root.layoutParams
        // A tablet window is 4/5 of the screen width and 5/6 of the height, using integer
        // division. A 1600 x 2560 screen gives 1600 - 320 = 1280 wide and 2560 - 426 = 2134 high.
        if (AppUtils.isTablet(activity)) {
            popupParams.width = screenWidth - screenWidth / 5
            popupParams.height = screenHeight - screenHeight / 6
        } else {
            // MATCH_PARENT lets the phone dialog fill the screen once setLayout applies it below.
            popupParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            popupParams.height = LinearLayout.LayoutParams.MATCH_PARENT
        }
        // The earlier layoutParams only served as a mutable holder; this sets the final size on
        // the root.
        root.layoutParams = ViewGroup.LayoutParams(popupParams.width, popupParams.height)
        // Stored in myDialog, which updateDateFilterText reads for isShowing.
        myDialog = Dialog(context!!)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(root)
        // Not cancelable by the back key or by touches outside, so the back and done icons are the
        // only ways to close it.
        myDialog.setCancelable(false)
        myDialog.setCanceledOnTouchOutside(false)
        // The transparent window background removes the default dialog backdrop, leaving only the
        // content visible.
        myDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window!!.setLayout(popupParams.width, popupParams.height)
        // The enter and exit animations come from the DialogFragmentAnimation style.
        myDialog.window!!.attributes.windowAnimations = R.style.DialogFragmentAnimation
        // Fills the date label once the dialog is visible, through onDialogShown.
        myDialog.setOnShowListener { onDialogShown(it) }
        return myDialog
    }

}
