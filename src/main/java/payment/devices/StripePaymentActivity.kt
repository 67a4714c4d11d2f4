/*
 * Runs one card-present payment on the connected Stripe Terminal reader for the invoice passed in
 * the launching intent, and reports the outcome to the caller through the activity result.
 * onCreate binds the layout, fills the invoice and reader labels, starts observing state, and then
 * calls startPayment. startPayment chains createPaymentIntent, collectPaymentMethod and
 * processPayment through SDK callbacks, and each step posts a PaymentState into the LiveData on
 * the main thread. The observer turns each state into the button look, the success reveal and
 * animation, or a toast with RESULT_CANCELED. For non-POS invoices a success also writes a payment
 * row, links the intent id and recalculates the invoice balance in the local database before
 * RESULT_OK. The processing flag and the stored Cancelable decide whether back press is refused,
 * cancels collection, or simply finishes.
 */
package payment.devices

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import constants.AppConstants
import app.config.AppConstants2
import app.databinding.AbstractPaymentBinding
import database.ActivityConstants
import database.DatabaseHelper
import database.DatabaseHelper2
import app.detail.AppUtils
import app.detail.InvoiceDetailStore
import app.detail.PaymentDetails
import com.evdedor.StatusBarActivity
import com.evdedor.stripepayment.data.StripeInvoiceData
import com.evdedor.timetracker.R
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback
import com.stripe.stripeterminal.external.callable.TerminalListener
import com.stripe.stripeterminal.external.models.CaptureMethod
import com.stripe.stripeterminal.external.models.CardPresentParameters
import com.stripe.stripeterminal.external.models.ConnectionStatus
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentIntentParameters
import com.stripe.stripeterminal.external.models.PaymentMethodOptionsParameters
import com.stripe.stripeterminal.external.models.PaymentStatus
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TerminalException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.DecimalFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import kotlin.math.max

/**
 * Expects a reader to be connected before launch, because setupViews reads
 * Terminal.getInstance().connectedReader with !! during onCreate.
 */
class StripePaymentActivity : StatusBarActivity() {

    private lateinit var binding: AbstractPaymentBinding
    /**
     * Handle returned by collectPaymentMethod. It stays null until createPaymentIntent succeeds,
     * and onBackPressed uses its presence to choose between cancelling collection and finishing.
     */
    private var cancelable: Cancelable? = null

    /**
     * Set only by setDecimalFormat, so that method must run before any format call; preference
     * values other than "0" to "4" leave it unset.
     */
    private lateinit var decimalFormat: DecimalFormat

    /**
     * Becomes true once the SDK reports PaymentStatus.PROCESSING, and from then on onBackPressed
     * refuses to leave; within this class only setProcessing(true) is ever called.
     */
    private var processing = false

    /**
     * States the observer renders. Success carries the processed intent so its id can be saved,
     * and Failure carries the SDK message, which may be null and then falls back to a default
     * toast text.
     */
    sealed class PaymentState {
        object Waiting : PaymentState()
        object Ready : PaymentState()
        data class Success(val paymentIntent: PaymentIntent) : PaymentState()
        data class Failure(val reason: String?) : PaymentState()
    }

    companion object {
        /**
         * Uses startActivityForResult so the caller gets RESULT_OK after the success animation or
         * RESULT_CANCELED on failure; the key must match the one readInvoiceExtra reads.
         */
        fun start(context: FragmentActivity, requestCode: Int, stripeInvoiceData: StripeInvoiceData) {
            val intent = Intent(context, StripePaymentActivity::class.java)
            intent.putExtra("EXTRA_STRIPE_INVOICE", stripeInvoiceData)
            context.startActivityForResult(intent,requestCode)
        }
    }

    /**
     * Starts at Waiting so the spinner shows as soon as the observer becomes active; values are
     * only assigned on the main thread through updatePaymentStatus.
     */
    private val state = MutableLiveData<PaymentState>(PaymentState.Waiting)

    /**
     * Maps the DECIMAL_BTN preference to a pattern with that many fraction digits, falling back to
     * "2" when the key is absent; for example "2" gives #0.00, so 12.5 formats as 12.50.
     */
    private fun setDecimalFormat() {
        val pref = preferences.getString("DECIMAL_BTN", "2")
        when (pref) {
            "0" -> decimalFormat = DecimalFormat("#0")
            "1" -> decimalFormat = DecimalFormat("#0.0")
            "2" -> decimalFormat = DecimalFormat("#0.00")
            "3" -> decimalFormat = DecimalFormat("#0.000")
            "4" -> decimalFormat = DecimalFormat("#0.0000")
        }
    }

    /**
     * Reads the parcelable extra again on every call instead of caching it; the !! makes a missing
     * extra throw.
     */
    private fun readInvoiceExtra() = (intent.getParcelableExtra("EXTRA_STRIPE_INVOICE") as StripeInvoiceData?)!!

    private fun initDefaults() {
    }

    /**
     * Renders each state and installs the Terminal listener. Must run after binding is assigned,
     * since LiveData delivers the current Waiting value to this observer once the activity is
     * started.
     */
    private fun observeState() {
        state.observe(this) {
            when (it) {
                is PaymentState.Waiting -> {
                    // While waiting, the area cannot be tapped and the spinner is visible.
                    binding.paymentStateLayout.isClickable = false
                    binding.paymentStateLayout.setBackgroundResource(R.drawable.bg_payment_button)
                    binding.startPaymentText.text =
                        preferences.getString("WaitingForPaymentTitleKey", "Waiting for Payment")
                    binding.paymentProgressBar.visibility = View.VISIBLE
                }

                is PaymentState.Ready -> {
                    // Ready makes the area clickable and hides the spinner but keeps the waiting
                    // title.
                    binding.paymentStateLayout.isClickable = true
                    binding.paymentStateLayout.setBackgroundResource(R.drawable.bg_payment_button_success)
                    binding.startPaymentText.text =
                        preferences.getString("WaitingForPaymentTitleKey", "Waiting for Payment")
                    binding.paymentProgressBar.visibility = View.GONE
                }

                is PaymentState.Success -> {
                    binding.startPaymentText.text = ""
                    binding.paymentProgressBar.visibility = View.GONE
                    // The title change and the save wait for the reveal to end or be cancelled,
                    // since the callback fires from the animator listener.
                    revealCircular(binding.clPaymentSuccess) { _ ->
                        lifecycleScope.launch(Dispatchers.Main) {
                            binding.paymentStateLayout.setBackgroundResource(R.drawable.bg_payment_button_success)
                            binding.startPaymentText.text =
                                preferences.getString("PaymentReceivedTitleKey", "Payment Received")
                        }

                        lifecycleScope.launch {
                            // POS orders skip the local payment record; other invoices are saved
                            // first, and then the animation's end finishes the activity with
                            // RESULT_OK.
                            if (readInvoiceExtra().isPOS == true) {
                                showSuccessAnimation()
                            } else {
                                savePaymentIntent(it.paymentIntent)
                                showSuccessAnimation()
                            }
                        }
                    }
                }

                is PaymentState.Failure -> {
                    Toast.makeText(
                        this@StripePaymentActivity,
                        it.reason ?: "Failed payment", Toast.LENGTH_LONG
                    ).show()
                    // Any failure, whichever SDK step raised it, closes the screen with
                    // RESULT_CANCELED right after the toast.
                    this@StripePaymentActivity.setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        }

        // Replaces the listener on the shared Terminal instance; onDestroy swaps in an empty one
        // so that this listener, which refers to the activity, is dropped.
        Terminal.getInstance().setTerminalListener(object : TerminalListener {
            override fun onUnexpectedReaderDisconnect(reader: Reader) {

            }

            override fun onConnectionStatusChange(status: ConnectionStatus) {
                super.onConnectionStatusChange(status)
            }

            override fun onPaymentStatusChange(status: PaymentStatus) {
                super.onPaymentStatusChange(status)
                // Only PROCESSING is acted on, and it locks back navigation for the rest of this
                // activity's life.
                if (status == PaymentStatus.PROCESSING) {
                    setProcessing(true)
                }
                Log.e("PaymnetStatusChange", "" + "CHangeStatus=" + status)
            }
        })
    }

    private fun setupViews() {
        // The action bar is hidden, and the bound toolbar's back button goes through onBackPressed
        // so that the same processing and cancel rules apply.
        supportActionBar!!.hide()
        with(binding) {
            toolbarPayment.backButton.setOnClickListener {
                onBackPressed()
            }

            // Label texts come from stored preference strings, with English defaults.
            lblInvoiceDetail.text = preferences.getString("InvoiceDetailsKey", "Invoice Details")
            lblName.text = preferences.getString("NameKey", "Name")
            lblInvoiceNumber.text = preferences.getString("InvoiceKey", "Invoice #")
            lblInvoiceDate.text = preferences.getString("DateKey", "Date")
            lblPaymentDetail.text =
                preferences.getString("PaymentDetailsTitleKey", "Payment Details")
            lblStripeName.text = preferences.getString("DeviceTitleKey", "Device")
            lblPaymentNumber.text =
                preferences.getString("TotalAmountKey", "Total Amount")

            toolbarPayment.titleLabel.text = preferences.getString("PaymentKey", "Payment")

            // A dark theme gets black toolbar text and icons; any other stored value gets white.
            if (preferences.getString("themeSelectedColor", "").equals(AppUtils.DARK_THEME)) {
                toolbarPayment.titleLabel.setTextColor(ContextCompat.getColor(this@StripePaymentActivity, R.color.black))
                toolbarPayment.backButton.setColorFilter(ContextCompat.getColor(this@StripePaymentActivity, R.color.black))
                toolbarPayment.backIcon.setColorFilter(ContextCompat.getColor(this@StripePaymentActivity, R.color.black))
            } else {
                toolbarPayment.titleLabel.setTextColor(ContextCompat.getColor(this@StripePaymentActivity, R.color.white))
                toolbarPayment.backButton.setColorFilter(ContextCompat.getColor(this@StripePaymentActivity, R.color.white))
                toolbarPayment.backIcon.setColorFilter(ContextCompat.getColor(this@StripePaymentActivity, R.color.white))
            }
        }

        val invoiceData = readInvoiceExtra()
        binding.tvName.text = invoiceData.invoiceName

        // A null reader throws here during onCreate, before any payment starts.
        val connectedReader = Terminal.getInstance().connectedReader!!
        binding.tvStripeDeviceName.text = connectedReader.deviceType.toString()

        // The price string is shown exactly as stored, after the currency symbol, without
        // decimalFormat.
        binding.tvPaymentNumber.text = invoiceData.currencySymbol + invoiceData.price

        // POS orders relabel the section as an order, hide the customer name, and fill in the
        // number and date; the return below then skips the invoice branch.
        if (readInvoiceExtra().isPOS == true) {
            binding.lblInvoiceDetail.text = "Order Details"
            binding.lblName.visibility = View.GONE
            binding.tvName.visibility = View.GONE
            binding.lblInvoiceNumber.text = "Order#"
            binding.tvInvoiceNumber.text = invoiceData.invoiceNumber
            // dueDate is parsed with toLong, so a null or non-numeric value throws.
            binding.tvInvoiceDate.text = AppUtils.formatDate(
                invoiceData.dueDate!!.toLong(), 2,
                1, 3, false, thirdConfig, secondConfig
            )
        }

        if (invoiceData.isPOS == true) {
            return
        }

        // Non-POS invoices reach this point and fill in the invoice number and due date.
        binding.tvInvoiceNumber.text = invoiceData.invoiceNumber
        binding.tvInvoiceDate.text = AppUtils.formatDate(
            invoiceData.dueDate!!.toLong(), 2,
            1, 3, false, thirdConfig, secondConfig
        )
    }

    /**
     * Grows the view from its centre up to half its larger side; for example, a 400x300 view
     * reveals from (200,150) out to radius 200. onEnd receives true on both end and cancel, so
     * callers continue either way.
     */
    private fun revealCircular(view: View, onEnd: (Boolean) -> Unit) {
        val cx = view.measuredWidth / 2
        val cy = view.measuredHeight / 2

        val finalRadius = (max(view.width, view.height) / 2)
        val animator =
            ViewAnimationUtils.createCircularReveal(view, cx, cy, 0f, finalRadius.toFloat())
        view.visibility = View.VISIBLE
        // The listener is attached just after start, which still catches end and cancel because
        // those events fire later.
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
                onEnd(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                onEnd(true)
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }

    /**
     * Plays the success animation; when it ends, the overlay is hidden and the activity finishes
     * with RESULT_OK. onAnimationCancel does nothing, so only a normal end closes the screen.
     */
    private fun showSuccessAnimation() {
        binding.successAnimation.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                Log.e("AnimationUpdate", "" + "End")
                lifecycleScope.launch(Dispatchers.Main) {
                    binding.clPaymentSuccess.visibility = View.GONE
                    binding.successAnimation.visibility = View.GONE
                    setResult(RESULT_OK)
                    finish()
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
        binding.successAnimation.addAnimatorUpdateListener(AnimationLogger())
        binding.successAnimation.playAnimation()
    }

    /**
     * Logs value, fraction and play time for every frame of the success animation.
     */
    class AnimationLogger : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            Log.e("AnimationUpdate", "" + "Update=" + animation.animatedValue)
            Log.e("AnimationUpdate", "" + "Update=" + animation.animatedFraction)
            Log.e("AnimationUpdate", "" + "Update=" + animation.currentPlayTime)
            Log.e("AnimationUpdate", "" + "Update===============================")
        }
    }

    private fun logStatus(status: String) {
        runOnUiThread {
        }
    }

    /**
     * Logs the message together with the exception under the StripeLogs tag, posted through
     * runOnUiThread.
     */
    private fun logError(message: String, e: TerminalException) {
        runOnUiThread {
            Log.e("StripeLogs", "" + message + "==" + e)
        }
    }

    /**
     * SDK callbacks are not guaranteed to arrive on the main thread, and LiveData.value may only
     * be set there, so the assignment goes through a coroutine on the main dispatcher.
     */
    private fun updatePaymentStatus(c: PaymentState) {
        lifecycleScope.launch(Dispatchers.Main) {
            state.value = c
        }
    }

    /**
     * Records the payment locally at most once per intent id, using getPaymentCountByIntentId as
     * the guard. When no row exists, it inserts the payment with the invoice price as the amount,
     * links the intent id, recalculates the invoice through updateInvoiceToDB3, and logs an
     * activity entry. It then opens the next screen whether or not anything was inserted.
     */
    private fun savePaymentIntent(paymentIntent: PaymentIntent) {

        val dbHelper = DatabaseHelper2(applicationContext)
        dbHelper.open()

        // Current epoch milliseconds, stored both as a string field and as a long field of the
        // payment row.
        val cc = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        val currentTime = cc.timeInMillis

        val syncCode = dbHelper.userId
        val paymentIntent = paymentIntent.id
        val payment_method = AppUtils.getPaymentType("1")
        val paymentCount = dbHelper.getPaymentCountByIntentId(paymentIntent)
        val invoiceData = readInvoiceExtra()
        // A null or non-numeric price throws at this point.
        val amountPaidDouble = invoiceData.price!!.toDouble()
        val invoiceUniqueId = invoiceData.invoiceUniqueId

        if (paymentCount == 0) {
            // oldAmountPaid is read before the insert and passed to updateInvoiceToDB3 as get_amt;
            // a missing invoice throws at the !!.
            val get_invoices = dbHelper.getInvoice(invoiceUniqueId)
            val oldAmountPaid = get_invoices!!.ammountPaid
            val invoice_detail: ArrayList<PaymentDetails> =
                InvoiceDetailStore().loadInvoiceDetails(
                    applicationContext, invoiceUniqueId, "ONE", "", "no",
                    "", "", 1
                )
            // The PAY- and ACT- prefixes plus random UUIDs form the keys of the payment and
            // activity rows, and the activity row references the payment's uuid.
            val uuid = "PAY-" + UUID.randomUUID()
            dbHelper.insertPayment(
                uuid,
                1,
                1,
                currentTime.toString(),
                amountPaidDouble,
                "",
                payment_method,
                "",
                preferences.getString("current_user_id", "0"),
                0,
                currentTime,
                false,
                syncCode,
                invoiceUniqueId,
                invoice_detail[0].fax,
                0L,
                0L
            )
            dbHelper.linkPaymentIntent(uuid, paymentIntent)

            updateInvoiceToDB3(invoiceUniqueId, oldAmountPaid.toString())
            val uuid1 = "ACT-" + UUID.randomUUID()
            val employee = preferences.getString(AppConstants2.EMPLOYEE_KEY, "1")
            val enumActivity = ActivityConstants.accessRights
            dbHelper.insertActivity(
                uuid1,
                employee,
                uuid,
                enumActivity.type,
                enumActivity.rights,
                syncCode,
                invoice_detail[0].amount,
                invoice_detail[0].priority,
                "",
                "",
                0,
                0,
                Calendar.getInstance().timeInMillis,
                0,
                false,
                0
            )
        }

        dbHelper.close()

        // Runs after the helper is closed, on every path, including when the payment already
        // existed.
        AppUtils.openNextScreen(this, AppConstants.EXTRA_CUSTOMER)

    }

    /**
     * Public setter that the Terminal listener calls from observeState.
     */
    fun setProcessing(b: Boolean) {
        this.processing = b
    }

    /**
     * Handles the result of cancelling collection. On success it shows a toast, dismisses the wait
     * dialog and finishes without setResult, so the caller sees RESULT_CANCELED. On failure it
     * only dismisses and shows a toast, leaving the activity open for another back press.
     */
    private class CancelCallback(
        private val dialog: ProgressDialog,
        private val activity: StripePaymentActivity
    ) : Callback {
        override fun onSuccess() {
            activity.runOnUiThread {
                Toast.makeText(
                    activity,
                    activity.preferences.getString(
                        "MSGPaymentCancelledKey",
                        "Payment has been cancelled."
                    ),
                    Toast.LENGTH_LONG
                ).show()
                dialog.dismiss()
                activity.finish()
            }
        }

        override fun onFailure(e: TerminalException) {
            activity.runOnUiThread {
                dialog.dismiss()
                Toast.makeText(activity, "Failed to cancel proccess", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Second step, which waits for the card on the reader. The returned Cancelable is stored so
     * that a back press during collection cancels it, and success hands the updated intent to
     * processPayment2.
     */
    fun collectPayment(paymentIntent: PaymentIntent) {
        logStatus("Starting Collection payment method...")
        cancelable = Terminal.getInstance().collectPaymentMethod(paymentIntent, object :
            PaymentIntentCallback {
            override fun onSuccess(paymentIntent: PaymentIntent) {
                logStatus("Collection payment method completed successfully")
                processPayment2(paymentIntent)
            }

            override fun onFailure(e: TerminalException) {
                logError("Collection payment error ", e)
                updatePaymentStatus(PaymentState.Failure(e.message))
            }
        })
    }

    /**
     * First step of the chain. Requests extended authorization for card-present payments and uses
     * automatic capture.
     */
    fun startPayment() {
        logStatus("Starting payment...")
        val cardOption = CardPresentParameters.Builder().setRequestExtendedAuthorization(true)
        val invoiceData = readInvoiceExtra()
        val invoiceCurrencyCode = invoiceData.currencyCode!!
        // Amount is sent in cents
        val params = PaymentIntentParameters.Builder()
            .setAmount(Math.round(invoiceData.price!!.toDouble() * 100))
            .setCurrency(invoiceCurrencyCode)
            .setCaptureMethod(CaptureMethod.Automatic)
            .setPaymentMethodOptionsParameters(PaymentMethodOptionsParameters.Builder().setCardPresentParameters(cardOption.build()).build())
            .build()
        // On success it moves to collection; on failure it ends the screen through the Failure
        // state.
        Terminal.getInstance().createPaymentIntent(params, object : PaymentIntentCallback {
            override fun onSuccess(paymentIntent: PaymentIntent) {
                logStatus("Create payment intent successfully")
                collectPayment(paymentIntent)
            }

            override fun onFailure(e: TerminalException) {
                Log.e("Eerrpr",""+"er"+e)
                logError("Create payment intent failed", e)
                updatePaymentStatus(PaymentState.Failure(e.message))
            }
        })
    }

    /**
     * Final step, which confirms the collected intent. Success carries the returned intent into
     * the Success state so its id can be saved.
     */
    fun processPayment2(paymentIntent: PaymentIntent) {
        logStatus("Starting Processing payment...")
        Terminal.getInstance().processPayment(paymentIntent, object : PaymentIntentCallback {
            override fun onSuccess(paymentIntent: PaymentIntent) {
                updatePaymentStatus(PaymentState.Success(paymentIntent))
                logStatus("Process payment completed successfully...PaymentId==" + paymentIntent.id)
            }

            override fun onFailure(e: TerminalException) {
                logError("Process payment Failure ", e)
                updatePaymentStatus(PaymentState.Failure(e.message))
            }

        })
    }

    /**
     * Recomputes the invoice's paid balance and status after a payment. It loads the invoice
     * details, applies any isroundoff flag from extraJson, formats the amounts with the user's
     * decimal setting, and writes balance, payable and status. Any exception, such as unparsable
     * JSON or numbers or an empty detail list, is logged and swallowed, and the helper is closed
     * in finally.
     */
    fun updateInvoiceToDB3(invoice_unique_id: String?, get_amt: String) {
        val dbHelper = DatabaseHelper(this)
        try {
            dbHelper.open()

            val invoice_detail: ArrayList<PaymentDetails> =
                InvoiceDetailStore().loadInvoiceDetails(
                    this, invoice_unique_id,
                    "", "", "multiple", "", "", 0
                )

            val isroundoff = invoice_detail[0].extraJson

            // extraJson may be null or empty; only its isroundoff key is read.
            if (isroundoff != null && !isroundoff.equals("", ignoreCase = true)) {
                val extra = JSONObject(isroundoff)

                if (extra.has("isroundoff")) {
                    AppUtils.saveRoundOff(extra.getString("isroundoff"))
                }
            }

            setDecimalFormat()

            val get_amt = get_amt.replace(",", ".")
            var get_amt_paid =
                decimalFormat.format(AppUtils.stringToDouble(invoice_detail[0].timezone).toDouble())

            // Formatted as paid minus (code + get_amt); for example, 100, 20 and 30 with two
            // decimals give "50.00".
            var get_amt_tbd = decimalFormat.format(
                get_amt_paid.replace(",", ".").toDouble() - (invoice_detail[0].code!!.toDouble() + get_amt.toDouble())
            )

            val payableValue = readInvoiceExtra().price!!

            var payable = decimalFormat.format(payableValue.toDouble())
            run {

                get_amt_tbd = get_amt_tbd.replace(",", ".")
                get_amt_paid = get_amt_paid.replace(",", ".")
                payable = payable.replace(",", ".")
                // The status follows the sign of paid minus payable: 80.00 - 50.00 = 30.0 gives
                // menu_partial, equal values give menu_paid, and a negative result gives
                // menu_draft. The exact 0.0 test works because both sides were rounded by the same
                // format before parsing.
                val balance = get_amt_paid.toDouble() - payable.toDouble()
                val pStatus: String
                pStatus = if (balance > 0) {
                    resources.getString(R.string.menu_partial)
                } else if (balance == 0.0) {
                    resources.getString(R.string.menu_paid)
                } else {
                    resources.getString(R.string.menu_draft)
                }
                dbHelper.updateInvoiceStatus(
                    invoice_detail[0].accountId,
                    balance,
                    payable.toDouble(),
                    pStatus
                )
            }
        } catch (e: Exception) {
            Log.e("Newpayment", "updateInvoiceToDB()->$e")
        } finally {
            dbHelper.close()
        }
    }

    /**
     * Three outcomes. Once processing has started, leaving is blocked with a toast. While a
     * collection handle exists, a non-dismissable wait dialog is shown and collection is cancelled
     * through CancelCallback. Otherwise, such as before the intent is created, the activity
     * finishes at once.
     */
    override fun onBackPressed() {
        if (processing) {
            Toast.makeText(
                this,
                "Payment under process, Please wait while finish the transaction.",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        if (cancelable != null) {
            val dialog = ProgressDialog(this)
            dialog.setMessage(
                preferences.getString(
                    "PleaseWaitMsg",
                    "Please Wait..."
                )
            )
            dialog.isIndeterminate = false
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

            cancelable?.cancel(CancelCallback(dialog, this))
        } else {
            finish()
        }
    }

    /**
     * Order matters: binding must exist before setupViews and observeState touch views, and the
     * listener is installed before startPayment so this payment's PROCESSING status is seen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (AppUtils.shouldLockOrientation(this)) {
            AppUtils.applyOrientationLock(this)
        }


        binding = DataBindingUtil.setContentView(this, R.layout.activity_strip_terminal_payment)
        setupViews()
        initDefaults()
        observeState()
        startPayment()
    }

    override fun onDestroy() {
        // Replaces the listener with an empty one so the shared Terminal instance no longer holds
        // the one that refers to this activity.
        Terminal.getInstance().setTerminalListener(object : TerminalListener {
            override fun onUnexpectedReaderDisconnect(reader: Reader) {
            }
        })
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home item goes through onBackPressed, and the method still returns the superclass
        // result.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
