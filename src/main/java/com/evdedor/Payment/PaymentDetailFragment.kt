/*
 * Loads each payment detail named in the comma-separated paymentPK argument from paymentinfo,
 * joined with its invoice's number. The results go into lines, which feeds the header, the notes
 * and a two-line list. The options menu drives edit, delete and receipt actions over those lines;
 * it is shown through the host's menu or, inside PaymentActivity, through the popup that
 * showToolbar builds. Deleting runs reversePayment for each line, which removes the detail and
 * rolls back the invoice and credit-note totals, and then logs an activity entry. Results come
 * back from the editor under request code 224 and are passed on as 223.
 */
package com.evdedor.Payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.FragmentPaymentDetailBinding
import app.detail.AppUtils
import com.evdedor.timetracker.R
import constants.AppConstants
import database.ActivityConstants
import database.DatabaseHelper2
import payment.pdf.PaymentReceiptGenerator
import java.util.Calendar
import java.util.UUID

/**
 * One payment entry (paymentPK, possibly several detail pks joined by commas): the documents it
 * paid with their amounts, and its notes. Edit opens NewEditPaymentActivity; delete removes the
 * details and gives each document its amount back (paid, balance and status); receipts go by
 * e-mail, WhatsApp or the printer through PaymentReceiptGenerator.
 */
class PaymentDetailFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(paymentPk: String, mainPk: String, comingFrom: String) = PaymentDetailFragment().apply {
            arguments = Bundle().apply {
                putString("paymentPK", paymentPk); putString("mainPK", mainPk); putString("comingFrom", comingFrom)
            }
        }

        /** Deletes one payment detail and gives its amount back to the invoice and the credit note it was drawn from. */
        @JvmStatic
        fun reversePayment(context: Context, db: DatabaseHelper2, pk: String) {
            // If a column is null, these defaults hold: the invoice and credit keys become empty
            // strings.
            var amount = 0.0; var invoicePk = ""; var creditPk = ""
            // Only a live row (isdeleted=0) is reversed. A missing or already deleted pk returns
            // before anything changes, so a second call for the same pk does nothing.
            db.readableDatabase.rawQuery("SELECT ammount, paymenttoinvoice, paymenttocreditnote FROM paymentinfo WHERE pk=? AND isdeleted=0", arrayOf(pk)).use { c ->
                if (!c.moveToFirst()) return
                amount = c.getDouble(0); invoicePk = c.getString(1) ?: ""; creditPk = c.getString(2) ?: ""
            }
            // The detail is deleted first. The invoice and the credit note are then updated from
            // their own stored totals.
            db.deletePayment(pk)
            val invoice = db.getInvoiceInfo(invoicePk)
            if (invoice != null) {
                // The paid amount falls by this detail's amount but never below zero. For example,
                // paid 100 and amount 40 gives 60, while amount 150 gives 0.
                val paid = maxOf((invoice.ammountPaid ?: 0.0) - amount, 0.0)
                // Passes total minus the new paid amount, the new paid amount, and a status. For
                // example, total 200 and paid 60 pass 140 and 60 with the menu_partial text; a
                // paid amount of 0 picks the menu_sent text.
                db.updateInvoicePayment(invoicePk, (invoice.total ?: 0.0) - paid, paid,
                    context.getString(if (paid > 0) R.string.menu_partial else R.string.menu_sent))
            }
            // A detail not drawn from a credit note has an empty key and skips the credit update.
            val credit = if (creditPk.isEmpty()) null else db.getCreditNoteInfo(creditPk)
            if (credit != null) {
                // The credit note follows the same rule: its used amount is reduced and floored at
                // zero. The remaining credit is total minus used, and the status is menu_partial
                // while some credit is used, otherwise menu_unused.
                val used = maxOf((credit.ammountPaid ?: 0.0) - amount, 0.0)
                db.updateCreditNote(creditPk, used, (credit.total ?: 0.0) - used,
                    context.getString(if (used > 0) R.string.menu_partial else R.string.menu_unused))
            }
        }
    }

    /** One detail of the entry: paymentinfo joined with the document it paid. */
    private class Line(val pk: String, val amount: Double, val mode: String, val notes: String, val number: String,
                       val documentPk: String, val creditNotePk: String, val peoplePk: String, val documentNumber: String)

    private var _binding: FragmentPaymentDetailBinding? = null
    /**
     * The binding is valid only between onCreateView and onDestroyView; reading it outside that
     * window throws.
     */
    private val binding get() = _binding!!
    private lateinit var preferences: SharedPreferences
    /**
     * Comma-separated detail keys, which are replaced after a saved edit.
     */
    private var paymentPk = ""
    private var comingFrom = ""
    /**
     * Filled by load; the menu actions and delete all work on this snapshot.
     */
    private val lines = ArrayList<Line>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPaymentDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets the host's options menu call onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true)
        preferences = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        paymentPk = arguments?.getString("paymentPK") ?: ""
        comingFrom = arguments?.getString("comingFrom") ?: ""
        binding.recyclerViewPaymentView.layoutManager = LinearLayoutManager(activity)
        if (activity is PaymentActivity) showToolbar()
        load()
    }

    /** PaymentActivity hides its action bar: the entry's own toolbar goes back and opens the menu of onCreateOptionsMenu. */
    private fun showToolbar() {
        // The toolbar is inflated against the container without attaching, so it gets the
        // container's layout params, and is then added by hand.
        val bar = layoutInflater.inflate(R.layout.detail_toolbar_layout, binding.toolBarLayoutTablet, false)
        binding.toolBarLayoutTablet.addView(bar)
        bar.findViewById<View>(R.id.imgBack).setOnClickListener { requireActivity().finish() }
        bar.findViewById<View>(R.id.layoutMore).setOnClickListener { v ->
            val menu = PopupMenu(requireActivity(), v)
            // Reuses the fragment's own menu building and handling, so the popup offers the same
            // items with the same ids.
            onCreateOptionsMenu(menu.menu, menu.menuInflater)
            menu.setOnMenuItemClickListener { onOptionsItemSelected(it) }
            menu.show()
        }
    }

    private fun load() {
        lines.clear()
        // A fresh helper is opened for each load and closed after all keys have been queried, one
        // query per key.
        val db = DatabaseHelper2(requireActivity())
        db.openDatabase()
        // Blank pieces from stray commas, such as in "a,,b" or a trailing comma, are skipped. An
        // empty paymentPK gives no lines.
        for (pk in paymentPk.split(",").filter { it.isNotBlank() }) {
            // The LEFT JOIN keeps a detail whose invoice row is missing, and its document number
            // then reads as empty. A deleted or unknown key adds no line, so lines can be shorter
            // than the key list.
            db.readableDatabase.rawQuery("SELECT p.pk, p.ammount, p.paymentmode, p.notes, p.paymentnumber, p.paymenttoinvoice, p.paymenttocreditnote, " +
                    "p.people_id, i.number FROM paymentinfo p LEFT JOIN invoiceinfo i ON i.pk=p.paymenttoinvoice WHERE p.pk=? AND p.isdeleted=0", arrayOf(pk)).use { c ->
                if (c.moveToFirst()) lines.add(Line(c.getString(0), c.getDouble(1), c.getString(2) ?: "", c.getString(3) ?: "", c.getString(4) ?: "",
                    c.getString(5) ?: "", c.getString(6) ?: "", c.getString(7) ?: "", c.getString(8) ?: ""))
            }
        }
        db.closeDatabase()
        val first = lines.firstOrNull()
        // The mode comes from the first line only, while the amount is the sum over all lines.
        // With no lines, the header shows the label followed by the formatted sum of nothing.
        binding.tvInvoiceHeader.text = "${preferences.getString("PaymentKey", "Payment")} ${first?.mode ?: ""}  ${AppUtils.formatAmount(lines.sumOf { it.amount })}"
        binding.tvNotes.text = first?.notes ?: ""
        // The notes section is hidden when the first line's notes are blank or when there are no
        // lines.
        binding.layoutNotes.visibility = if (first?.notes.isNullOrBlank()) View.GONE else View.VISIBLE
        binding.layoutAttachment.visibility = View.GONE
        // A new adapter is set on each load, so a reload after an edit rebuilds the list from the
        // fresh lines.
        binding.recyclerViewPaymentView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}
            override fun getItemCount() = lines.size
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Each row shows the invoice number in the platform's two-line item layout, with
                // that detail's amount below it.
                holder.itemView.findViewById<TextView>(android.R.id.text1)!!.text = "#" + lines[position].documentNumber
                holder.itemView.findViewById<TextView>(android.R.id.text2)!!.text = AppUtils.formatAmount(lines[position].amount)
            }
        }
    }

    /**
     * Ids 1 to 5 here must match the branches of the when in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.add(0, 1, 0, preferences.getString("EditKey", "Edit"))
        menu.add(0, 2, 0, preferences.getString("DeleteKey", "Delete"))
        menu.add(0, 3, 0, preferences.getString("EmailKey", "Email"))
        menu.add(0, 4, 0, "WhatsApp")
        menu.add(0, 5, 0, preferences.getString("PrintKey", "Print"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The editor gets the whole comma-separated key list and the first line's people key.
            // Its result comes back under request code 224.
            1 -> startActivityForResult(Intent(activity, NewEditPaymentActivity::class.java).putExtra("paymentPk", paymentPk)
                .putExtra("peoplePk", lines.firstOrNull()?.peoplePk ?: "").putExtra("comingFrom", comingFrom), 224)
            // delete runs from the callback handed to the alert, not directly from the menu.
            2 -> AppUtils(requireActivity()).showAlert(requireActivity(), preferences.getString("AlertKey", "Alert"),
                preferences.getString("DeletePaymentEntryMsg", "Are you sure you want to delete payment entry?"),
                preferences.getString("YesKey", "Yes"), preferences.getString("NoKey", "No"), false, true, "no") { _, _ -> delete() }
            // Each receipt item passes every loaded line's pk together with an integer that the
            // item chooses. Keys that loaded no line are not included.
            3 -> PaymentReceiptGenerator(requireActivity(), ArrayList(lines.map { it.pk }), 1, comingFrom, "")
            4 -> PaymentReceiptGenerator(requireActivity(), ArrayList(lines.map { it.pk }), 4, comingFrom, "")
            5 -> PaymentReceiptGenerator(requireActivity(), ArrayList(lines.map { it.pk }), 3, comingFrom, "")
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled items return true so the event goes no further.
        return true
    }

    /** Each detail's amount goes back to its document: paid falls by it, the balance rises, and the status follows. */
    fun delete() {
        // Every line shares one open helper, which is closed only after all lines have been
        // reversed and logged.
        val db = DatabaseHelper2(requireActivity())
        db.openDatabase()
        for (line in lines) {
            // reversePayment re-reads the row, so a line that was already deleted elsewhere leaves
            // the totals unchanged.
            reversePayment(requireActivity(), db, line.pk)
            // The log key is a fresh random UUID for each line. The user falls back to "1" when no
            // user key is stored.
            db.insertActivityLog("ACT-" + UUID.randomUUID(), preferences.getString(AppConstants.USER_PK_KEY, "1"), line.pk,
                ActivityConstants.PAYMENT, ActivityConstants.DELETE, line.number,
                line.peoplePk, "", "", "", 0, 0, Calendar.getInstance().timeInMillis, 0, false, 0)
        }
        db.closeDatabase()
        AppUtils.notifyDataChanged(requireActivity())
        // With a target fragment, the result goes to it as request 223 and the host stays open.
        // Without one, the activity gets RESULT_OK and finishes.
        val target = targetFragment
        if (target != null) target.onActivityResult(223, Activity.RESULT_OK, null)
        else { requireActivity().setResult(Activity.RESULT_OK); requireActivity().finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 224) {
            // A saved edit replaces the entry's details and hands back their new keys.
            data?.getStringExtra("paymentPk")?.let { paymentPk = it; arguments?.putString("paymentPK", it) }
            // Runs whenever request 224 returns, whatever the result code, and reads the current
            // keys so the header and list match the database.
            load()
            // The target is told of the change with the same 223 code that delete uses.
            targetFragment?.onActivityResult(223, Activity.RESULT_OK, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding reference, since the fragment can outlive its view.
        _binding = null
    }
}
