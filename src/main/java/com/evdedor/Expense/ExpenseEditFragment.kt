/*
 * Creates or edits one expense. onViewCreated loads vendor, category and tax lists, then either
 * copies the stored row into the fields or gives a new expense the next number and the company
 * currency. A text watcher keeps the total label in step through total() and taxAmount(). The Save
 * item runs saveExpense: it validates, may add a category, writes the used-tax row and item line
 * for a picked tax, and inserts the expense row under its key. It then logs an activity and hands
 * control back according to the host. The recurring fields are set by openRecurring and read by
 * saveExpense.
 */
package com.evdedor.Expense

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.detail.AppUtils
import app.detail.CategoryLoader
import app.detail.CompanyDetailLoader
import app.detail.PeopleDetailStore
import app.template.settings.ScannerFragment
import com.evdedor.Activity.TabletActivity
import com.evdedor.Invoice.RecurringActivity
import com.evdedor.timetracker.R
import constants.AppConstants
import dashboard.ActivityResultHelper
import database.ActivityConstants
import database.DatabaseHelper
import databinding.ExpenseBinding
import com.evdedor.db.model.TableTaxInfo
import org.json.JSONArray
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Expense editor (new_edit_expense): vendor, number, date, category, currency, payment type,
 * amount, shipping, tax (one of the company's), recurring (RecurringActivity) and notes. Args PK
 * (empty = new) and peoplePK (preselected vendor). The category is stored by its key; a typed new
 * name adds a category row.
 */
class ExpenseEditFragment : ScannerFragment() {

    private var binding: ExpenseBinding? = null
    private var expensePk = ""
    private var dateMillis = System.currentTimeMillis()
    /**
     * vendorPks and vendorNames are parallel lists: the same index holds one vendor's key and its
     * shown text.
     */
    private val vendorPks = ArrayList<String>()
    private val vendorNames = ArrayList<String>()
    private var vendorPk = ""
    /**
     * categoryPks holds each category's itemName as its key, and categoryNames its itemExtra at
     * the same index.
     */
    private val categoryPks = ArrayList<String>()
    private val categoryNames = ArrayList<String>()
    /**
     * 0 means no end date has been picked yet. openRecurring reads a value above 0 as "already
     * recurring".
     */
    private var recurringEndDate = 0L
    private var recurringIntervalInDay = "0"
    private var recurringIntervalInString = "0"
    private var resultHelper: ActivityResultHelper? = null
    /**
     * The company's taxes, which the tax field offers by name and which pickedTax searches.
     */
    private var taxes: List<TableTaxInfo> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ExpenseBinding.inflate(inflater, container, false)
        setHasOptionsMenu(true)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        // When hosted by ExpenseActivity, these arguments are that activity's intent extras. An
        // empty PK means a new expense.
        expensePk = arguments?.getString("PK", "") ?: ""
        vendorPk = arguments?.getString("peoplePK", "") ?: ""
        (requireActivity() as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.title =
            if (expensePk.isEmpty()) preferences.getString("NewExpenseKey", "New Expense") else preferences.getString("EditExpenseKey", "Edit Expense")
        resultHelper = ActivityResultHelper(requireActivity() as androidx.appcompat.app.AppCompatActivity)
        for (v in listOf(b.layoutAttachment, b.layoutAttachmentHeader, b.layoutRoundedOff, b.tvNewVendor, b.imgCustomerSelection)) v.visibility = View.GONE
        // A null key or address becomes an empty string, so the two lists always stay the same
        // length.
        for (p in PeopleDetailStore().loadPeopleDetails(requireActivity(), "2", "ALL", "no")) { vendorPks.add(p.pk ?: ""); vendorNames.add(p.fullAddress ?: "") }
        b.autoVendorName.setAdapter(ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, vendorNames))
        // The chosen text is mapped back through indexOf, so with duplicate names the first vendor
        // wins. Text typed without picking an item leaves vendorPk as it was.
        b.autoVendorName.setOnItemClickListener { parent, _, position, _ -> vendorPk = vendorPks[vendorNames.indexOf(parent.getItemAtPosition(position).toString())] }
        for (c in CategoryLoader().loadCategories(requireActivity(), "ExpenseCatgory", "")) { categoryPks.add(c.itemName ?: ""); categoryNames.add(c.itemExtra ?: "") }
        b.autoCategory.setAdapter(ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, categoryNames))
        b.tvRecurringHeader.text = preferences.getString("RecurringKey", "Recurring")
        // Checking the box opens the recurring picker. Unchecking only clears the label; the
        // stored values stay, but saveExpense ignores them while the box is unchecked.
        b.checkBoxRecurring.setOnClickListener { if (b.checkBoxRecurring.isChecked) openRecurring() else showRecurring() }
        // Without focus, a tap runs the click listener instead of opening the keyboard.
        b.tvRecurringValue.isFocusable = false
        b.tvRecurringValue.setOnClickListener { openRecurring() }
        b.autoPaymentType.setAdapter(ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, resources.getStringArray(R.array.payment_array)))
        b.tvDateValue.isFocusable = false
        b.tvDateValue.setOnClickListener {
            val c = Calendar.getInstance().apply { timeInMillis = dateMillis }
            // DatePickerDialog months are 0-based like Calendar's. Setting only year, month and
            // day keeps the time of day already in dateMillis.
            DatePickerDialog(requireActivity(), { _, y, m, d -> c.set(y, m, d); dateMillis = c.timeInMillis; showDate() },
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
        }
        // One watcher serves amount, shipping and tax, so editing any of them recomputes the
        // total.
        val totalWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { b.tvTotalValue.text = AppUtils.formatAmount(total()) }
        }
        b.edtAmount.addTextChangedListener(totalWatcher)
        b.edtShippingCost.addTextChangedListener(totalWatcher)
        b.autoTaxValue.addTextChangedListener(totalWatcher)
        val db = DatabaseHelper(requireActivity())
        db.open()
        taxes = db.GetTaxDetailFromCompanyWithoutGroup(preferences.getString(AppConstants.companyIdKey, "1"))
        b.tvTax.hint = preferences.getString("TaxKey", "Tax")
        b.autoTaxValue.setAdapter(ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, taxes.map { it.name ?: "" }))
        // A PK that matches no row is handled like a new expense: it gets a fresh number here and
        // a fresh key on save.
        val row = if (expensePk.isEmpty()) null else db.GetSpecificExpenseDetail(expensePk).firstOrNull()
        if (row == null) {
            b.edtNum.setText(db.getNextExpenseNumber().toString())
            b.autoCurrencyValue.setText(CompanyDetailLoader().loadCompanyDetail(requireActivity(), preferences.getString(AppConstants.companyIdKey, "1"), "")
                .firstOrNull()?.selectedCurrency ?: "", false)
        } else {
            vendorPk = row.expenseToPeople ?: ""
            dateMillis = row.date ?: dateMillis
            // The stored category key is shown as its name. A key missing from the list is shown
            // as it is.
            b.edtNum.setText(row.expenseNumber); b.autoCategory.setText(categoryNames.getOrNull(categoryPks.indexOf(row.category)) ?: row.category); b.autoPaymentType.setText(row.paymentType)
            b.autoCurrencyValue.setText(row.selectedCurrency, false); b.edtDescription.setText(row.expenseNotes)
            b.edtAmount.setText((row.expenseCost ?: 0.0).toString())
            // The discount column holds the shipping cost (InvoiceTotalsCalculator adds it to the total).
            b.edtShippingCost.setText((row.discount ?: 0.0).takeIf { it > 0 }?.toString() ?: "")
            b.checkBoxRecurring.isChecked = row.isRecurring == 1
            // The end date is stored as text. Anything that is not a number becomes 0, meaning no
            // end date.
            recurringEndDate = row.recurringEndDate?.toLongOrNull() ?: 0L
            recurringIntervalInDay = (row.recurringIntervalInDay ?: 0).toString()
            recurringIntervalInString = row.recurringIntervalInString ?: "0"
            // The picked tax is the used-tax row the expense points at (expensetousedtax holds its key).
            val usedTax = db.GetUsedTaxDetail("usedtaxtoexpense", expensePk, "").firstOrNull { (row.expenseToUsedTax ?: "").contains(it.id ?: "-") }
            // The used tax's type is matched against a company tax key to find the name to show.
            // If nothing matches, the field stays blank and no tax is charged.
            b.autoTaxValue.setText(taxes.firstOrNull { it.pk == usedTax?.type }?.name ?: "", false)
        }
        db.close()
        // A vendor, stored or preselected, is shown only if its key is among the loaded vendors.
        vendorPks.indexOf(vendorPk).takeIf { it >= 0 }?.let { b.autoVendorName.setText(vendorNames[it], false) }
        showDate()
        showRecurring()
    }

    /** RecurringActivity picks the interval and end date; cancelling it leaves the expense one-off. */
    private fun openRecurring() {
        // With no end date yet, the picker starts its end date at the expense date.
        val intent = Intent(requireActivity(), RecurringActivity::class.java).putExtra("entryDate", dateMillis)
            .putExtra("recurringEndDate", if (recurringEndDate > 0) recurringEndDate else dateMillis)
            .putExtra("recurringIntervalInDay", recurringIntervalInDay).putExtra("recurringIntervalInString", recurringIntervalInString)
        // This value is captured before launching. Checking the box on a new expense and then
        // cancelling unchecks it again, while cancelling on an already-recurring expense keeps it
        // checked.
        val wasRecurring = recurringEndDate > 0
        resultHelper?.launch(113, intent) { code, data ->
            binding?.checkBoxRecurring?.isChecked = code == Activity.RESULT_OK || wasRecurring
            if (code == Activity.RESULT_OK && data != null) {
                // A missing end-date extra falls back to the expense date, not to 0.
                recurringEndDate = data.getLongExtra("recurringEndDate", dateMillis)
                recurringIntervalInDay = data.getStringExtra("recurringIntervalInDay") ?: "0"
                recurringIntervalInString = data.getStringExtra("recurringIntervalInString") ?: "0"
            }
            showRecurring()
        }
    }

    private fun showRecurring() {
        val b = binding!!
        // The label reads "interval name - end date" only while the box is checked.
        b.tvRecurringValue.text = if (b.checkBoxRecurring.isChecked) AppUtils.getIntervalName(recurringIntervalInString, recurringIntervalInDay) + " - " +
            SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Date(recurringEndDate)) else ""
    }

    private fun showDate() = binding!!.tvDateValue.setText(SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Date(dateMillis)))

    /**
     * Blank or unparsable fields count as 0. Amount 100, shipping 10 and a 5 percent tax give 100
     * + 10 + 5 = 115.
     */
    private fun total(): Double = (binding!!.edtAmount.text.toString().toDoubleOrNull() ?: 0.0) + (binding!!.edtShippingCost.text.toString().toDoubleOrNull() ?: 0.0) + taxAmount()

    /**
     * The tax is matched by exact name after trimming, so typed text that is not a listed name
     * means no tax.
     */
    private fun pickedTax(): TableTaxInfo? = taxes.firstOrNull { it.name == binding!!.autoTaxValue.text.toString().trim() }

    /** As InvoiceTotalsCalculator charges it: a percent ("P") of the amount, a flat value otherwise; an inclusive tax (type 2) adds nothing. */
    private fun taxAmount(): Double {
        // With no tax picked, nothing is added.
        val tax = pickedTax() ?: return 0.0
        if (tax.extra1 == "2") return 0.0
        val rate = tax.percentagedec ?: 0.0
        // Only the amount is taxed, never shipping. A rate of 5 on an amount of 200 adds 10 as a
        // percent, or adds 5 when the percentage field holds something other than "P".
        return if (!tax.percentage.isNullOrEmpty() && tax.percentage != "P") rate else rate * (binding!!.edtAmount.text.toString().toDoubleOrNull() ?: 0.0) / 100
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // This is the only item added here, and onOptionsItemSelected saves for any item it
        // receives.
        menu.add(preferences.getString("SaveKey", "Save")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        saveExpense()
        return true
    }

    private fun saveExpense() {
        val b = binding!!
        val category = b.autoCategory.text.toString().trim()
        val amount = b.edtAmount.text.toString().toDoubleOrNull()
        // Only the category and a numeric amount are required. A blank shipping cost saves as 0.
        if (category.isEmpty() || amount == null) {
            allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"),
                preferences.getString("ExpenseRequiredKey", "Please enter the category and the amount."), preferences.getString("OkeyKey", "OK"),
                "no", false, false, "no", { d, _ -> d.dismiss() }, null, null, false)
            return
        }
        val db = DatabaseHelper(requireActivity())
        db.open()
        // The stored row is read again so that an edit keeps its key, invoice link, status, sync
        // id and creation date.
        val old = if (expensePk.isEmpty()) null else db.GetSpecificExpenseDetail(expensePk).firstOrNull()
        val pk = if (old == null) "EXP-" + UUID.randomUUID() else expensePk
        val now = Calendar.getInstance().timeInMillis
        val companyPk = preferences.getString(AppConstants.companyIdKey, "1")
        // A name with no exact match in the loaded list becomes a new category under a fresh key,
        // holding the typed name.
        var categoryPk = categoryPks.getOrNull(categoryNames.indexOf(category)) ?: ""
        if (categoryPk.isEmpty()) {
            categoryPk = "CAT-" + UUID.randomUUID()
            db.insertCategory(categoryPk, 1, 1, db.getLastCategoryPosition(), 0, companyPk, category, "", "", 0,
                preferences.getString("current_user_id", "0"), false, 0L, 0L)
        }
        val recurring = b.checkBoxRecurring.isChecked
        // The tax goes where InvoiceTotalsCalculator reads it: a used-tax row of the expense (its key
        // in expensetousedtax, as ExpenseBatchHandler.addTaxEntries writes it) and the expense's
        // line (expensetoitemline) carrying the amount and the tax's key.
        val tax = pickedTax()
        // These values start from the stored row, so re-saving an expense reuses its item line and
        // used-tax keys.
        var usedTax = old?.expenseToUsedTax ?: ""
        var itemLinePk = old?.expenseToItemLine ?: ""
        if (tax != null) {
            // The first UTAX key already in the expense's used-tax text is reused. A new key is
            // made only when none is found.
            val usedTaxPk = Regex("UTAX-[0-9a-f-]+").find(usedTax)?.value ?: ("UTAX-" + UUID.randomUUID())
            db.insertUsedTax(usedTaxPk, "", companyPk, "", pk, "", "", tax.pk, tax.percentagedec ?: 0.0, tax.name, tax.percentage, tax.extra1 ?: "1", "",
                now.toString(), preferences.getString("current_user_id", "0"), now, 0L, 1, false, "", "")
            // The expense's used-tax link becomes a JSON array holding that single key.
            usedTax = JSONArray().put(usedTaxPk).toString()
            if (itemLinePk.isEmpty()) itemLinePk = "ITEM-" + UUID.randomUUID()
            // The item line carries the category as its text and the amount as its price, and
            // points back to the expense key.
            db.insertItemLine(itemLinePk, 1, 1, 1, "0", "", "", category, 0.0, 1.0, "", amount, "", "", "", preferences.getString("current_user_id", "0"), 0, now,
                false, "", pk, 0, now, 0.0, "")
            db.updateItemLineTax(itemLinePk, tax.pk, "")
        } else if (itemLinePk.isNotEmpty()) {
            // When a tax was removed, the existing line loses its tax and the expense drops its
            // used-tax link.
            db.updateItemLineTax(itemLinePk, "", "")
            usedTax = ""
        }
        // insertExpense serves both new and edited expenses, with an edit keeping its key. With
        // recurring off, the interval is written as 0, the end date as empty and the interval text
        // as "0". The total is computed again at save time.
        db.insertExpense(pk, 1, 1, if (recurring) 1 else 0, if (recurring) recurringIntervalInDay else 0, old?.expenseToInvoice ?: "", itemLinePk, vendorPk, "", dateMillis.toString(),
            if (recurring) recurringEndDate.toString() else "",
            b.edtShippingCost.text.toString().toDoubleOrNull() ?: 0.0, amount, total(), categoryPk, b.edtDescription.text.toString().trim(), b.edtNum.text.toString().trim(),
            old?.expenseStatus ?: resources.getString(R.string.draft), b.autoPaymentType.text.toString().trim(), if (recurring) recurringIntervalInString else "0", b.autoCurrencyValue.text.toString().trim(),
            old?.status ?: "active", old?.syncId ?: "", usedTax, preferences.getString("current_user_id", "0"), 0, old?.createdDate ?: now, false,
            now, 0L)
        // An activity entry is logged under the expense key, as an add for a new row or an edit
        // for an existing one.
        db.insertActivity("ACT-" + UUID.randomUUID(), companyPk, pk, ActivityConstants.expenseModule,
            if (old == null) ActivityConstants.addAction() else ActivityConstants.editAction(), b.edtNum.text.toString().trim(), "", "", "", "",
            0, 0, now, 0, false, 0)
        db.close()
        AppUtils.notifyDataChanged(requireActivity())
        val act = requireActivity()
        // An edit started from the detail screen returns to the detail, now showing the saved key.
        if (act is ExpenseActivity && act.intent.getBooleanExtra("isDetail", false)) {
            act.intent.putExtra("PK", pk)
            act.showFragment(true)
        } else if (act is TabletActivity && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // On a landscape tablet, the activity stays open and the target fragment is told of
            // the save directly.
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, act.intent)
        } else {
            // Any other host gets RESULT_OK with the saved key in PK, then closes.
            act.setResult(Activity.RESULT_OK, act.intent.putExtra("PK", pk))
            act.finish()
        }
    }
}
