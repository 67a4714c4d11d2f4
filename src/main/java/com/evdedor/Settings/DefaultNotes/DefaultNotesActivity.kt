/*
 * Shows one text field per document type, keyed by the get_* names in fields. onCreate fills them
 * from the VAL JSON, and Done returns each trimmed text under the same key.
 */
package com.evdedor.Settings.DefaultNotes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import app.databinding.ActivityDefaultNotesBinding
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import org.json.JSONObject

/** Default notes or terms per document type: extras NAME (title) and VAL (JSON of get_* keys); the result carries the same keys. */
class DefaultNotesActivity : StatusBarActivity() {

    private lateinit var binding: ActivityDefaultNotesBinding
    /**
     * Lazy because binding is only set in onCreate; the first access must come after inflate. The
     * linked map keeps the declared order.
     */
    private val fields by lazy {
        linkedMapOf("get_invoice" to binding.etInvoice, "get_bill" to binding.etBill, "get_proforma" to binding.etProforma, "get_sales" to binding.etSales,
            "get_estimate" to binding.etEstimate, "get_dc" to binding.etDC, "get_po" to binding.etPO, "get_credit_notes" to binding.etCN, "get_dn" to binding.etDN)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDefaultNotesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        preferences = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        supportActionBar?.title = intent.getStringExtra("NAME")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing or malformed VAL gives an empty object, and optString of an absent key gives
        // "", so all fields start empty.
        val values = runCatching { JSONObject(intent.getStringExtra("VAL") ?: "") }.getOrElse { JSONObject() }
        for ((key, field) in fields) field.setText(values.optString(key))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        menu.findItem(R.id.action_done)?.isVisible = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_done -> {
                val data = Intent()
                for ((key, field) in fields) data.putExtra(key, (field as EditText).text.toString().trim())
                setResult(RESULT_OK, data)
                finish()
            }
            // Leaves without setting a result, so the caller receives RESULT_CANCELED.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
