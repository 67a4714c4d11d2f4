package com.evdedor.Expense

import android.app.Activity
import android.app.DatePickerDialog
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
import com.evdedor.timetracker.R
import constants.AppConstants
import database.ActivityConstants
import database.DatabaseHelper
import databinding.ExpenseBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Expense editor (new_edit_expense): vendor, number, date, category, currency, payment type,
 * amount, shipping and notes. Args PK (empty = new) and peoplePK (preselected vendor).
 */
class ExpenseEditFragment : ScannerFragment() {

    private var binding: ExpenseBinding? = null
    private var expensePk = ""
    private var dateMillis = System.currentTimeMillis()
    private val vendorPks = ArrayList<String>()
    private val vendorNames = ArrayList<String>()
    private var vendorPk = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ExpenseBinding.inflate(inflater, container, false)
        setHasOptionsMenu(true)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        expensePk = arguments?.getString("PK", "") ?: ""
        vendorPk = arguments?.getString("peoplePK", "") ?: ""
        (requireActivity() as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.title =
            if (expensePk.isEmpty()) preferences.getString("NewExpenseKey", "New Expense") else preferences.getString("EditExpenseKey", "Edit Expense")
        for (v in listOf(b.layoutTax, b.layoutRecurring, b.layoutAttachment, b.layoutAttachmentHeader, b.layoutRoundedOff, b.tvNewVendor, b.imgCustomerSelection)) v.visibility = View.GONE
        for (p in PeopleDetailStore().loadPeopleDetails(requireActivity(), "2", "ALL", "no")) { vendorPks.add(p.pk ?: ""); vendorNames.add(p.fullAddress ?: "") }
        b.autoVendorName.setAdapter(ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, vendorNames))
        b.autoVendorName.setOnItemClickListener { parent, _, position, _ -> vendorPk = vendorPks[vendorNames.indexOf(parent.getItemAtPosition(position).toString())] }
        val categories = CategoryLoader().loadCategories(requireActivity(), "ExpenseCatgory", "").map { it.itemExtra ?: "" }
        b.autoCategory.setAdapter(ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, categories))
        b.autoPaymentType.setAdapter(ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, resources.getStringArray(R.array.payment_array)))
        b.tvDateValue.isFocusable = false
        b.tvDateValue.setOnClickListener {
            val c = Calendar.getInstance().apply { timeInMillis = dateMillis }
            DatePickerDialog(requireActivity(), { _, y, m, d -> c.set(y, m, d); dateMillis = c.timeInMillis; showDate() },
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
        }
        val totalWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { b.tvTotalValue.text = AppUtils.formatAmount(total()) }
        }
        b.edtAmount.addTextChangedListener(totalWatcher)
        b.edtShippingCost.addTextChangedListener(totalWatcher)
        val db = DatabaseHelper(requireActivity())
        db.open()
        val row = if (expensePk.isEmpty()) null else db.GetSpecificExpenseDetail(expensePk).firstOrNull()
        if (row == null) {
            b.edtNum.setText(db.getNextExpenseNumber().toString())
            b.autoCurrencyValue.setText(CompanyDetailLoader().loadCompanyDetail(requireActivity(), preferences.getString(AppConstants.companyIdKey, "1"), "")
                .firstOrNull()?.selectedCurrency ?: "", false)
        } else {
            vendorPk = row.expenseToPeople ?: ""
            dateMillis = row.date ?: dateMillis
            b.edtNum.setText(row.expenseNumber); b.autoCategory.setText(row.category); b.autoPaymentType.setText(row.paymentType)
            b.autoCurrencyValue.setText(row.selectedCurrency, false); b.edtDescription.setText(row.expenseNotes)
            b.edtAmount.setText((row.expenseCost ?: 0.0).toString())
            // The discount column holds the shipping cost (InvoiceTotalsCalculator adds it to the total).
            b.edtShippingCost.setText((row.discount ?: 0.0).takeIf { it > 0 }?.toString() ?: "")
        }
        db.close()
        vendorPks.indexOf(vendorPk).takeIf { it >= 0 }?.let { b.autoVendorName.setText(vendorNames[it], false) }
        showDate()
    }

    private fun showDate() = binding!!.tvDateValue.setText(SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(Date(dateMillis)))

    private fun total(): Double = (binding!!.edtAmount.text.toString().toDoubleOrNull() ?: 0.0) + (binding!!.edtShippingCost.text.toString().toDoubleOrNull() ?: 0.0)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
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
        if (category.isEmpty() || amount == null) {
            allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"),
                preferences.getString("ExpenseRequiredKey", "Please enter the category and the amount."), preferences.getString("OkeyKey", "OK"),
                "no", false, false, "no", { d, _ -> d.dismiss() }, null, null, false)
            return
        }
        val db = DatabaseHelper(requireActivity())
        db.open()
        val old = if (expensePk.isEmpty()) null else db.GetSpecificExpenseDetail(expensePk).firstOrNull()
        val pk = if (old == null) "EXP-" + UUID.randomUUID() else expensePk
        val now = Calendar.getInstance().timeInMillis
        val companyPk = preferences.getString(AppConstants.companyIdKey, "1")
        db.insertExpense(pk, 1, 1, 0, 0, old?.expenseToInvoice ?: "", old?.expenseToItemLine ?: "", vendorPk, "", dateMillis.toString(), "",
            b.edtShippingCost.text.toString().toDoubleOrNull() ?: 0.0, amount, total(), category, b.edtDescription.text.toString().trim(), b.edtNum.text.toString().trim(),
            old?.expenseStatus ?: resources.getString(R.string.draft), b.autoPaymentType.text.toString().trim(), "0", b.autoCurrencyValue.text.toString().trim(),
            old?.status ?: "active", old?.syncId ?: "", old?.expenseToUsedTax ?: "", preferences.getString("current_user_id", "0"), 0, old?.createdDate ?: now, false,
            now, 0L)
        db.insertActivity("ACT-" + UUID.randomUUID(), companyPk, pk, ActivityConstants.expenseModule,
            if (old == null) ActivityConstants.addAction() else ActivityConstants.editAction(), b.edtNum.text.toString().trim(), "", "", "", "",
            0, 0, now, 0, false, 0)
        db.close()
        AppUtils.notifyDataChanged(requireActivity())
        val act = requireActivity()
        if (act is ExpenseActivity && act.intent.getBooleanExtra("isDetail", false)) {
            act.intent.putExtra("PK", pk)
            act.showFragment(true)
        } else if (act is TabletActivity && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, act.intent)
        } else {
            act.setResult(Activity.RESULT_OK, act.intent.putExtra("PK", pk))
            act.finish()
        }
    }
}
