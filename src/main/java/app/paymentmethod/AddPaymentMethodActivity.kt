/*
 * Collects a payment method's title, notes and icon and hands the result back to the caller
 * without storing it. onCreate fills the form from PAYMENT_METHOD_MODEL when one is passed, and a
 * tap on the icon opens the icon picker, whose URL pickIcon keeps and previews with Glide. Done
 * runs save, which checks the title, builds a new model or updates the one given, and finishes
 * with RESULT_OK. Home finishes without setting a result.
 */
package app.paymentmethod

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.databinding.NewEditPaymentMethodBinding
import com.bumptech.glide.Glide
import com.evdedor.Payment.AcceptedPaymentActivity
import com.evdedor.Models.PaymentMethodModel
import com.evdedor.timetracker.R
import constants.AppConstants
import java.util.UUID

/**
 * Adds (IS_FROM 1) or edits (IS_FROM 2: PAYMENT_METHOD_MODEL at PAYMENT_METHOD_POSITION) an offline
 * payment method: a title, unique within selectedPaymentMethodList, notes or bank details, and an icon
 * picked from the icon library (PaymentMethodIconFragment; its PAYMENT_METHOD_IMAGE_URL becomes the image
 * name). Done returns the model, and the position when editing; the caller keeps it.
 */
class AddPaymentMethodActivity : AppCompatActivity() {
    private lateinit var binding: NewEditPaymentMethodBinding
    private lateinit var prefs: SharedPreferences
    private var model: PaymentMethodModel? = null
    private var iconUrl: String? = null
    /**
     * Registered as a field initializer, so the launcher exists before the activity starts, as the
     * Activity Result API requires.
     */
    private val pickIcon = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            iconUrl = result.data?.getStringExtra("PAYMENT_METHOD_IMAGE_URL") ?: ""
            // The preview loads only for a non-empty URL.
            if (iconUrl!!.isNotEmpty()) Glide.with(this).load(iconUrl).into(binding.paymentIconView)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = NewEditPaymentMethodBinding.inflate(layoutInflater, null, false)
        setContentView(binding.root)
        prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A null model means adding; it also selects the add or edit title.
        model = intent.getSerializableExtra("PAYMENT_METHOD_MODEL") as PaymentMethodModel?
        title = if (model == null) prefs.getString("AddPaymentMethodKey", "Add Payment Method") else prefs.getString("EditPaymentMethodKey", "Edit Payment Method")
        binding.titleLayout.hint = prefs.getString("TitleKey", "Title")
        binding.noteOrBankDetailLayout.hint = prefs.getString("NoteOrBankDetailKey", "Notes or bank details")
        model?.let { binding.titleInput.setText(it.name); binding.noteOrBankDetailInput.setText(it.notes) }
        binding.paymentIconView.setOnClickListener {
            // The picker is opened in icon mode with an empty list of already chosen methods.
            pickIcon.launch(Intent(this, AcceptedPaymentActivity::class.java).putExtra("isComingFrom", "icon")
                .putExtra("selectedPaymentMethodList", ArrayList<PaymentMethodModel>()))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, R.id.action_done, 0, prefs.getString("DoneKey", "Done")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Leaving by home sets no result, so the caller receives RESULT_CANCELED.
            android.R.id.home -> finish()
            R.id.action_done -> save()
        }
        return true
    }

    @Suppress("UNCHECKED_CAST")
    private fun save() {
        val name = binding.titleInput.text.toString().trim()
        // The list of existing methods may be absent from the intent.
        val others = intent.getSerializableExtra("selectedPaymentMethodList") as ArrayList<PaymentMethodModel>?
        if (name.isEmpty()) {
            binding.titleLayout.error = prefs.getString("PleaseEnterNameKey", "Please Enter Name"); return
        }
        // Names are compared ignoring case, so "Cash" clashes with "cash"; with no list passed,
        // any non-empty name is accepted.
        if (others?.any { it !== model && it.name.equals(name, true) } == true) {
            binding.titleLayout.error = prefs.getString("NameAlreadyExistKey", "Name already exists"); return
        }
        // A missing or non-numeric user id becomes 0.
        val userId = prefs.getString("current_user_id", "0")?.toIntOrNull() ?: 0
        // A new method gets a "PM-" plus random UUID key and a creation time of now in millis.
        val result = model ?: PaymentMethodModel("PM-" + UUID.randomUUID(), name, "", prefs.getString(AppConstants.companyIdKey, "1"),
            "", "", "", "", userId, userId, "", System.currentTimeMillis().toString(), 0, AppConstants.showHideVisible, 0, 1, 0, "", false)
        // When editing, the passed model itself is updated and returned.
        result.name = name
        result.notes = binding.noteOrBankDetailInput.text.toString().trim()
        // With no icon picked, iconUrl stays null and the model keeps its previous image.
        iconUrl?.let { result.image_name = it }
        val data = Intent().putExtra("PAYMENT_METHOD_MODEL", result)
        // The position is returned only when it was passed in, so the caller can tell an edit from
        // an add.
        if (intent.hasExtra("PAYMENT_METHOD_POSITION")) data.putExtra("PAYMENT_METHOD_POSITION", intent.getIntExtra("PAYMENT_METHOD_POSITION", 0))
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
