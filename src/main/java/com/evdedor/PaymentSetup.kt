/*
 * Builds its form in code. onCreate walks the company's payment methods and, for each gateway key
 * not yet shown, adds a title, an id field and a secret field, recording them in rows. save reads
 * rows back, writes the preferences and posts each key's parameters. logo is set only by the image
 * picker and is read by save for key 6.
 */
package com.evdedor

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import app.config.ApiRequester
import app.detail.AppUtils
import constants.AppConstants

/**
 * Online payment setup of a company (extra "companyPK"): for the online method "payment_type", or
 * every online one, the merchant id / key and secret are edited and saved as the preferences
 * "<company>_<type>" and "<company>_<type>_secret" (custom method 6 also takes a logo, "_6_IMG"),
 * the keys the payment lists read, and sent to the backend's payment setup. Save returns RESULT_OK.
 */
class PaymentSetup : StatusBarActivity() {

    private var companyPk = ""
    /**
     * Gateway key, id field and secret field; one entry per distinct key shown.
     */
    private val rows = ArrayList<Triple<Int, EditText, EditText>>()
    private var logo: String? = null
    /**
     * Registered as a field so it exists before the activity starts. An image that fails to decode
     * leaves logo unchanged.
     */
    private val pickLogo = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) contentResolver.openInputStream(uri)?.use { s ->
            BitmapFactory.decodeStream(s)?.let { logo = AppUtils.encodeBitmap(AppUtils.scaleBitmap(this, it), 0) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        companyPk = intent.getStringExtra("companyPK") ?: ""
        val type = intent.getStringExtra("payment_type")?.toIntOrNull()
        supportActionBar?.title = preferences.getString("SetupOnlinePaymentKey", "Online Payment Setup")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(40, 30, 40, 30) }
        val done = HashSet<Int>()
        for (m in AppUtils.getDefaultAndCustomPaymentMethods(this, companyPk, true)) {
            // Methods run through one gateway share its keys, as the payment method list reads them.
            val key = when (m.payment_type) { 17 -> 10; 3, 8, 9 -> 5; else -> m.payment_type }
            // Skips offline methods, type 2, methods other than a requested type, and keys already
            // shown. For example, 3 and 8 both map to 5, so only the first gets fields.
            if (m.is_online() != 1 || m.payment_type == 2 || (type != null && m.payment_type != type) || !done.add(key)) continue
            list.addView(TextView(this).apply { text = m.name; textSize = 17f; setPadding(0, 30, 0, 0) })
            // Fields start from the same preference keys that save writes.
            val id = field(list, "MerchantIdKey", "Merchant ID / Key", "${companyPk}_$key")
            val secret = field(list, "SecretKeyKey", "Secret key", "${companyPk}_${key}_secret")
            rows.add(Triple(key, id, secret))
            if (key == 6) list.addView(Button(this).apply { text = preferences.getString("ChooseLogoKey", "Choose logo"); setOnClickListener { pickLogo.launch("image/*") } })
        }
        list.addView(Button(this).apply { text = preferences.getString("SaveKey", "Save"); setOnClickListener { save() } })
        mainContent.addView(ScrollView(this).apply { addView(list) })
    }

    private fun field(parent: LinearLayout, hintKey: String, hint: String, pref: String) = EditText(this).apply {
        this.hint = preferences.getString(hintKey, hint)
        setText(preferences.getString(pref, ""))
        isSingleLine = true
        parent.addView(this)
    }

    private fun save() {
        val edit = preferences.edit()
        for ((key, id, secret) in rows) {
            val params = hashMapOf("company_id" to companyPk, "type" to key.toString(), "merchant_id" to id.text.toString().trim(),
                "client_secret" to secret.text.toString().trim(), "custom_image" to (if (key == 6) logo ?: preferences.getString("${companyPk}_6_IMG", "")!! else ""))
            edit.putString("${companyPk}_$key", params["merchant_id"]).putString("${companyPk}_${key}_secret", params["client_secret"])
            if (key == 6 && logo != null) edit.putString("${companyPk}_6_IMG", logo)
            // The reply is ignored; without a network nothing is sent, but the preferences below
            // are still saved.
            if (AppUtils.isNetworkAvailable(this)) ApiRequester(this, params, 1005, AppConstants.P, false, "POST") { _, _ -> }
        }
        // One apply after the loop commits every key's values together.
        edit.apply()
        setResult(RESULT_OK)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) { finish(); return true }
        return super.onOptionsItemSelected(item)
    }
}
