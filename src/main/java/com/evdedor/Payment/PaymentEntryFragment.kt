/*
 * Records one customer payment, new or edited. onViewCreated reads the arguments and fills the
 * customer and payment-type pickers. For an edit it first loads the stored entry, then calls
 * loadDocuments. loadDocuments builds `documents`, and distribute splits the typed amount over
 * them into `applied`, which both the list adapter and save read. The amount field's text watcher
 * re-runs distribute on each change. save reverses an edited entry's old rows and writes one
 * payment row per document holding a part. It then updates each invoice and the credit note and
 * returns the new keys joined by commas.
 */
package com.evdedor.Payment

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast
import android.text.Editable
import android.text.TextWatcher
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.NewEditPaymentFragmentBinding
import app.detail.AppUtils
import app.detail.PeopleDetail
import app.detail.PeopleDetailStore
import com.evdedor.Invoice.ListActivity
import com.evdedor.Models.PaymentInvoiceData
import com.evdedor.db.model.additional.TableInvoiceInfoPeople
import com.evdedor.timetracker.R
import constants.AppConstants
import database.ActivityConstants
import dashboard.ActivityResultHelper
import database.DatabaseHelper2
import java.util.Calendar
import java.util.UUID

/**
 * New or edited payment of one customer against one or several of their open documents
 * (NewEditPaymentActivity). The amount is applied to the documents oldest first, or only to the
 * documents handed in (paymentInvoiceData); an applied credit note (creditPK) is drawn on too.
 * Saving an edit first gives the old details back to their documents.
 */
class PaymentEntryFragment : Fragment() {
    private var _binding: NewEditPaymentFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; onDestroyView nulls _binding, so a later
     * access throws.
     */
    private val binding get() = _binding!!
    private lateinit var preferences: SharedPreferences
    /**
     * May hold several keys joined by commas, one per detail row of an entry; loadPayment,
     * loadDocuments and save each split it. Empty means a new entry.
     */
    private var paymentPk = ""
    private var peoplePk = ""
    private var creditPk = ""
    private var date = Calendar.getInstance().timeInMillis
    private var customers = ArrayList<PeopleDetail>()
    private var documents = ArrayList<TableInvoiceInfoPeople>()
    /**
     * Document pk to the part of the amount placed on it. distribute rebuilds it, and save writes
     * one row per entry. If it is empty, save is refused.
     */
    private val applied = HashMap<String, Double>()
    /**
     * Invoice pks handed in by the caller; an empty list means no restriction on the customer's
     * documents.
     */
    private var onlyDocuments: List<String> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = NewEditPaymentFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        preferences = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        val args = arguments ?: Bundle()
        paymentPk = args.getString("paymentPk", "")
        peoplePk = args.getString("peoplePk", "")
        creditPk = args.getString("creditPK", "")
        // A missing paymentInvoiceData extra gives an empty list, so loadDocuments shows all of
        // the customer's documents.
        onlyDocuments = (args.getSerializable("paymentInvoiceData") as ArrayList<PaymentInvoiceData>?)?.map { it.invoicePK } ?: emptyList()
        // With no peoplePk argument, the customer is taken from the first handed-in document.
        if (peoplePk.isEmpty()) peoplePk = (args.getSerializable("paymentInvoiceData") as ArrayList<PaymentInvoiceData>?)?.firstOrNull()?.peoplePk ?: ""

        customers = PeopleDetailStore().loadPeopleDetails(requireActivity(), "", "ALL", "")
        binding.autoCustomerName.setAdapter(ArrayAdapter(requireActivity(), android.R.layout.simple_dropdown_item_1line, customers.map { name(it) }))
        // Maps the shown label back through name; two customers with the same label resolve to the
        // first one. The document list is then reloaded for that customer.
        binding.autoCustomerName.setOnItemClickListener { parent, _, position, _ ->
            peoplePk = customers.firstOrNull { name(it) == parent.getItemAtPosition(position) }?.pk ?: ""
            loadDocuments()
        }
        binding.autoPaymentType.setAdapter(ArrayAdapter(requireActivity(), android.R.layout.simple_dropdown_item_1line,
            listOf("Cash", "Check", "Bank Transfer", "Credit Card", "PayPal", "Other")))
        binding.layoutDatePayment.setOnClickListener {
            val c = Calendar.getInstance().apply { timeInMillis = date }
            // set(y, m, d) on a fresh Calendar keeps the current time of day; m is zero-based, as
            // Calendar expects.
            DatePickerDialog(requireActivity(), { _, y, m, d -> date = Calendar.getInstance().apply { set(y, m, d) }.timeInMillis; showDate() },
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
        }
        binding.edtAmountValue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = distribute()
        })
        // A credit note number passed in labels the picker; otherwise it shows the stored "Apply
        // Credit Note" text.
        binding.tvCreditNote.text = args.getString("creditNumber", "").ifEmpty { preferences.getString("ApplyCreditNoteKey", "Apply Credit Note") }
        binding.tvCreditNote.setOnClickListener { pickCreditNote() }
        binding.recyclerViewPayment.layoutManager = LinearLayoutManager(activity)
        binding.layoutAttachment.visibility = View.GONE
        // Must run before the customer text and loadDocuments, because it overwrites peoplePk and
        // date from the stored rows.
        if (paymentPk.isNotEmpty()) loadPayment()
        binding.autoCustomerName.setText(customers.firstOrNull { it.pk == peoplePk }?.let { name(it) } ?: "", false)
        showDate()
        loadDocuments()
    }

    /** ListActivity's credit-note picker (category 4, comingFrom 7): the customer's notes; the pick comes back as creditPK / creditNumber. */
    private fun pickCreditNote() {
        val intent = Intent(requireActivity(), ListActivity::class.java).putExtra("category", 4).putExtra("comingFrom", 7).putExtra("peoplePk", peoplePk)
            .putExtra("selectedCurrency", "").putExtra("creditNotePk", creditPk).putExtra("dbCreditNotePk", creditPk)
        // The result is ignored unless it is RESULT_OK and carries a non-empty creditPK, so the
        // earlier choice is kept.
        ActivityResultHelper(requireActivity()).launch(113, intent) { resultCode, data ->
            if (resultCode != Activity.RESULT_OK || data?.getStringExtra("creditPK").isNullOrEmpty()) return@launch
            creditPk = data!!.getStringExtra("creditPK")!!
            binding.tvCreditNote.text = data.getStringExtra("creditNumber") ?: ""
        }
    }

    /**
     * A missing part leaves a blank that trim removes: firstName "Ann" with a null company gives
     * "Ann".
     */
    private fun name(p: PeopleDetail) = "${p.firstName ?: ""} ${p.company ?: ""}".trim()   // the last name is in the company slot

    private fun showDate() { binding.tvDate.text = AppUtils.formatDate(date) }

    /** An edit starts from the entry's details: customer, date, type, notes and their total. */
    private fun loadPayment() {
        val db = DatabaseHelper2(requireActivity())
        db.openDatabase()
        var total = 0.0
        // Amounts of all keys are summed; the other fields take the last row found. For example,
        // keys "A,B" paying 40 and 60 load as 100.
        for (pk in paymentPk.split(",")) {
            db.readableDatabase.rawQuery("SELECT ammount, people_id, date, paymentmode, notes, paymenttocreditnote FROM paymentinfo WHERE pk=? AND isdeleted=0",
                arrayOf(pk)).use { c ->
                if (c.moveToFirst()) {
                    total += c.getDouble(0)
                    peoplePk = c.getString(1) ?: peoplePk
                    // The date is stored as a millisecond string; an unparsable value keeps the
                    // current date.
                    date = c.getString(2)?.toLongOrNull() ?: date
                    binding.autoPaymentType.setText(c.getString(3) ?: "", false)
                    binding.edtNotesPayment.setText(c.getString(4) ?: "")
                    // A credit note passed in the arguments wins over the stored one.
                    if (creditPk.isEmpty()) creditPk = c.getString(5) ?: ""
                }
            }
        }
        db.closeDatabase()
        // This fires the text watcher. Since documents may still be empty here, distribute then
        // shows the whole amount as remaining until loadDocuments runs.
        binding.edtAmountValue.setText(total.toString())
    }

    /** The customer's open invoices, oldest first; in an edit, what this entry paid counts as still open. */
    private fun loadDocuments() {
        val db = DatabaseHelper2(requireActivity())
        db.openDatabase()
        // Only "active" invoices are kept, limited to onlyDocuments when given. They are sorted by
        // entryDate, with a missing date counting as 0 and so sorting first.
        documents = ArrayList(db.getPeopleInvoices(peoplePk, 0).filter { (onlyDocuments.isEmpty() || it.pk in onlyDocuments) && it.state == "active" }
            .sortedBy { it.entryDate ?: 0L })
        // Takes back what this entry paid, so its parts count as open again. For example, total
        // 100 and paid 70, of which this entry paid 50, gives paid 20 and open 80. save adds the
        // new part to this reduced figure.
        if (paymentPk.isNotEmpty()) for (pk in paymentPk.split(",")) {
            db.readableDatabase.rawQuery("SELECT paymenttoinvoice, ammount FROM paymentinfo WHERE pk=? AND isdeleted=0", arrayOf(pk)).use { c ->
                if (c.moveToFirst()) documents.firstOrNull { it.pk == c.getString(0) }?.let { it.ammountPaid = (it.ammountPaid ?: 0.0) - c.getDouble(1) }
            }
        }
        db.closeDatabase()
        // Drops documents with nothing open, after an edit's own share has been added back.
        documents.removeAll { open(it) <= 0 }
        // Reads documents and applied directly; distribute's notifyDataSetChanged refreshes the
        // rows.
        binding.recyclerViewPayment.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}
            override fun getItemCount() = documents.size
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val doc = documents[position]
                holder.itemView.findViewById<TextView>(android.R.id.text1)!!.text = "#${doc.number ?: ""}  ${AppUtils.formatAmount(open(doc))}"
                holder.itemView.findViewById<TextView>(android.R.id.text2)!!.text = AppUtils.formatAmount(applied[doc.pk] ?: 0.0)
            }
        }
        distribute()
    }

    /**
     * Missing total or paid counts as 0.
     */
    private fun open(doc: TableInvoiceInfoPeople) = (doc.total ?: 0.0) - (doc.ammountPaid ?: 0.0)

    /**
     * A blank field reads as "0".
     */
    private fun amount() = AppUtils.parseAmount(binding.edtAmountValue.text.toString().ifBlank { "0" })

    /** Applies the amount to the documents in order, each up to what is open on it; the rest is shown as remaining. */
    private fun distribute() {
        var rest = amount()
        applied.clear()
        for (doc in documents) {
            // With 150 over open balances 100 and 80: the first gets 100 and the second 50,
            // leaving 0. With 50, the first gets 50 and later parts are 0 and not recorded.
            val part = minOf(rest, open(doc))
            if (part > 0) applied[doc.pk ?: ""] = part
            // A negative amount gives negative parts, which are neither recorded nor subtracted,
            // so all of it stays as remaining.
            rest -= maxOf(part, 0.0)
        }
        // Whatever exceeds all open balances shows here as remaining.
        binding.tvRemainValue.text = AppUtils.formatAmount(rest)
        binding.recyclerViewPayment.adapter?.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Id 1 is the id onOptionsItemSelected checks.
        menu.add(0, 1, 0, preferences.getString("SaveKey", "Save")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != 1) return super.onOptionsItemSelected(item)
        // A zero amount or no open documents leaves applied empty, which blocks saving.
        if (peoplePk.isEmpty() || applied.isEmpty()) {
            Toast.makeText(activity, preferences.getString("EnterAmountMsg", "Please choose a customer and an amount."), Toast.LENGTH_SHORT).show()
        } else save()
        return true
    }

    private fun save() {
        val db = DatabaseHelper2(requireActivity())
        db.openDatabase()
        // Each old key of an edited entry goes through PaymentDetailFragment.reversePayment before
        // the new rows are written.
        if (paymentPk.isNotEmpty()) paymentPk.split(",").forEach { PaymentDetailFragment.reversePayment(requireActivity(), db, it) }
        val now = Calendar.getInstance().timeInMillis
        // One number is shared by all rows of this save, making them one entry.
        val number = db.getNextPaymentNumber()
        // A blank payment type is saved as "Cash".
        val mode = binding.autoPaymentType.text.toString().ifBlank { "Cash" }
        val user = preferences.getString("current_user_id", "")
        val saved = ArrayList<String>()
        for (doc in documents) {
            // Rows follow the documents' order; documents without a part are skipped.
            val part = applied[doc.pk] ?: continue
            val pk = "PAY-" + UUID.randomUUID()
            saved.add(pk)
            db.insertPayment(pk, 1, 1, date.toString(), part, binding.edtNotesPayment.text.toString(), mode, creditPk, user,
                AppConstants.deviceId, now, false, number, doc.pk, peoplePk, 0, 0)
            val paid = (doc.ammountPaid ?: 0.0) + part
            // Balance is clamped at 0. For example, total 100, paid 30 and part 50 give balance
            // 20, so the status is partial.
            val balance = maxOf((doc.total ?: 0.0) - paid, 0.0)
            db.updateInvoicePayment(doc.pk, balance, paid, getString(if (balance > 0) R.string.menu_partial else R.string.paid))
            db.insertActivityLog("ACT-" + UUID.randomUUID(), preferences.getString(AppConstants.USER_PK_KEY, "1"), pk,
                ActivityConstants.PAYMENT, ActivityConstants.ADD, number, peoplePk, doc.number, "", "", 0, 0, now, 0, false, 0)
        }
        val credit = if (creditPk.isEmpty()) null else db.getCreditNoteInfo(creditPk)
        if (credit != null) {
            // Usage grows by everything applied in this save, capped at the note's total. For
            // example, total 200, used 150 and 80 applied give used 200, left 0, status applied.
            val used = minOf((credit.ammountPaid ?: 0.0) + applied.values.sum(), credit.total ?: 0.0)
            db.updateCreditNote(creditPk, used, (credit.total ?: 0.0) - used,
                getString(if (used >= (credit.total ?: 0.0)) R.string.menu_applied else R.string.menu_partial))
        }
        db.closeDatabase()
        AppUtils.notifyDataChanged(requireActivity())
        // The entry's details now have new keys: the screen that opened the edit goes on with them.
        requireActivity().setResult(android.app.Activity.RESULT_OK, Intent().putExtra("paymentPk", saved.joinToString(",")))
        requireActivity().finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
