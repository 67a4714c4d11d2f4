/*
 * Builds its form in code: a module spinner above shared subject, body, cc, bcc and file-name
 * fields, then fixed default cc/bcc and font fields. Each Module object holds that module's
 * working values. show copies them into the shared fields, and keep copies the fields back.
 * Switching modules calls keep before show, and Done calls keep before writing every module into
 * the result.
 */
package com.evdedor.Settings.EmailTemplates

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

/**
 * Per-document e-mail templates: subject, body, cc/bcc lists and file name for each module, plus the
 * default cc/bcc and e-mail font. Reads the extras CompanySettingsFragment2 sends and returns them under the
 * keys its result handler reads.
 */
class EmailTemplatesActivity : StatusBarActivity() {

    /** Module: label key, body in/out, subject in/out, cc, bcc, file name (null = none). */
    private class Module(val label: String, val bodyIn: String, val bodyOut: String, val subIn: String, val subOut: String, val cc: String, val bcc: String, val fn: String?) {
        /**
         * Working copies; the cc and bcc lists are held as comma-joined text for editing.
         */
        var body = ""; var sub = ""; var ccList = ""; var bccList = ""; var fileName = ""
    }

    /**
     * List order is the spinner order, so a spinner position indexes this list. Body and subject
     * use different keys in and out; cc, bcc and file name use the same key both ways.
     */
    private val modules = listOf(
        Module("Invoice", "bodyinvoices", "invoicebody", "subinvoices", "invoicesub", "ccInvoice", "bccInvoice", "invoiceFn"),
        Module("Bill", "bodybills", "billbody", "subbills", "billsub", "ccBill", "bccBill", "billFn"),
        Module("PaymentMade", "bodypaymentmades", "paymentmadebody", "subpaymentmades", "paymentmadesub", "ccPaymentMade", "bccPaymentMade", "paymentmadeFn"),
        Module("SalesReceipt", "bodysales", "salesbody", "subsales", "salessub", "ccSR", "bccSR", "srFn"),
        Module("ProformaInvoice", "bodyproforma", "proformabody", "subproforma", "proformasub", "ccProforma", "bccProforma", "proformaFn"),
        Module("Estimate", "bodyestimates", "estimatebody", "subestimates", "estimatesub", "ccEstimate", "bccEstimate", "estimateFn"),
        Module("DeliveryChallan", "bodydeliverychallan", "deliverychallanbody", "subdeliverychallan", "deliverychallansub", "ccDC", "bccDC", "dcFn"),
        Module("CreditNote", "bodycredit", "creditbody", "subcredit", "creditsub", "ccCredit", "bccCredit", "creditFn"),
        Module("DebitNote", "bodydebit", "debitbody", "subdebit", "debitsub", "ccDebit", "bccDebit", "debitFn"),
        Module("PurchaseOrder", "bodyPO", "PObody", "subPO", "POsub", "ccPO", "bccPO", "poFn"),
        Module("Statement", "bodystatements", "statementbody", "substatements", "statementsub", "ccStatement", "bccStatement", "statementFn"),
        Module("PaymentReceipt", "bodypayments", "paymentbody", "subpayments", "paymentsub", "ccPayment", "bccPayment", "paymentFn"),
        Module("PaymentReminder", "bodypaymentReminder", "paymentReminderBody", "subpaymentReminderSub", "paymentReminderSub", "ccPR", "bccPR", null),
        Module("SignatureRequest", "bodySignatureReminder", "signatureReminderBody", "subSignatureReminderSub", "signatureReminderSub", "ccSignature", "bccSignature", null))

    /**
     * Index of the module whose values the shared fields show; keep writes back into it.
     */
    private var current = 0
    private lateinit var etSub: EditText; private lateinit var etBody: EditText; private lateinit var etCc: EditText
    private lateinit var etBcc: EditText; private lateinit var etFn: EditText; private lateinit var etDefaultCc: EditText
    private lateinit var etDefaultBcc: EditText; private lateinit var etFontSize: EditText; private lateinit var etFontStyle: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        supportActionBar?.title = preferences.getString("EmailTemplatesKey", "Email Templates")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        for (m in modules) {
            m.body = intent.getStringExtra(m.bodyIn) ?: ""; m.sub = intent.getStringExtra(m.subIn) ?: ""
            // A list such as [a@x, b@y] becomes "a@x,b@y"; a missing extra gives "".
            m.ccList = intent.getStringArrayListExtra(m.cc)?.joinToString(",") ?: ""; m.bccList = intent.getStringArrayListExtra(m.bcc)?.joinToString(",") ?: ""
            m.fileName = m.fn?.let { intent.getStringExtra(it) } ?: ""
        }
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        // Adds each field to root as it is created, so the call order below is the layout order.
        fun field(hintKey: String, hint: String, value: String = "", lines: Int = 1) = EditText(this).also {
            it.hint = preferences.getString(hintKey, hint); it.setText(value); it.minLines = lines; root.addView(it)
        }
        val spinner = Spinner(this).apply { adapter = ArrayAdapter(this@EmailTemplatesActivity, android.R.layout.simple_spinner_dropdown_item,
            modules.map { preferences.getString(it.label + "Key", it.label) }) }
        root.addView(spinner)
        etSub = field("SubjectKey", "Subject"); etBody = field("BodyKey", "Body", lines = 5); etCc = field("CCKey", "CC")
        etBcc = field("BCCKey", "BCC"); etFn = field("FileNameKey", "File name")
        // The default CC and BCC fields reuse the per-module hints.
        etDefaultCc = field("CCKey", "CC", intent.getStringExtra("emailcc") ?: ""); etDefaultBcc = field("BCCKey", "BCC", intent.getStringExtra("emailbcc") ?: "")
        etFontSize = field("FontSizeKey", "Font size", intent.getStringExtra("font_size") ?: ""); etFontStyle = field("FontKey", "Font", intent.getStringExtra("font_style") ?: "")
        // Runs before the listener is set. If the spinner later reports the initial selection,
        // keep stores module 0's shown values back unchanged.
        show(0)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // keep must come first; otherwise show would overwrite the previous module's edits.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) { keep(); show(position) }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        setContentView(ScrollView(this).apply { addView(root) })
    }

    private fun show(i: Int) {
        current = i; val m = modules[i]
        etSub.setText(m.sub); etBody.setText(m.body); etCc.setText(m.ccList); etBcc.setText(m.bccList); etFn.setText(m.fileName)
        // The file-name field is hidden for modules without a key. Their text is never returned,
        // since fn is null.
        etFn.visibility = if (m.fn == null) View.GONE else View.VISIBLE
    }

    private fun keep() {
        val m = modules[current]
        m.sub = etSub.text.toString(); m.body = etBody.text.toString(); m.ccList = etCc.text.toString(); m.bccList = etBcc.text.toString(); m.fileName = etFn.text.toString()
    }

    /**
     * Splits, trims and drops empty entries: " a@x, ,b@y " gives [a@x, b@y].
     */
    private fun emails(s: String) = ArrayList(s.split(",").map { it.trim() }.filter { it.isNotEmpty() })

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        menu.findItem(R.id.action_done)?.isVisible = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> {
                // Stores the visible module's edits, which would otherwise be missing from the
                // result.
                keep()
                val data = Intent()
                for (m in modules) {
                    data.putExtra(m.bodyOut, m.body); data.putExtra(m.subOut, m.sub)
                    data.putStringArrayListExtra(m.cc, emails(m.ccList)); data.putStringArrayListExtra(m.bcc, emails(m.bccList))
                    m.fn?.let { data.putExtra(it, m.fileName) }
                }
                // The output keys are spelled differently from the input ones: font_size becomes
                // fontsize and emailcc becomes emailCc.
                data.putExtra("fontsize", etFontSize.text.toString()); data.putExtra("fontstyle", etFontStyle.text.toString())
                data.putExtra("emailBcc", etDefaultBcc.text.toString()); data.putExtra("emailCc", etDefaultCc.text.toString())
                setResult(RESULT_OK, data)
                finish()
            }
            // Leaves without setting a result, so the caller receives RESULT_CANCELED.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
