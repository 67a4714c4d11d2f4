/*
 * onCreate starts payment at once when the terminal already has a connected reader. Otherwise
 * findLocation registers the address on a background thread, discoverReaders scans, a tapped row
 * goes to connect, and a successful connection calls startPayment. The payment activity's result
 * code goes straight back to this activity's caller, and every setup failure goes through fail,
 * which ends with RESULT_CANCELED. locationId and readers are the shared state: the first is set
 * before discovery and used when connecting, the second is filled by the discovery listener and
 * read by the adapter.
 */
package payment.devices

import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.DeviceListBinding
import app.detail.LocationSettingsHelper
import app.payments.stripe.StripeService
import com.evdedor.StatusBarActivity
import com.evdedor.stripepayment.data.StripeInvoiceData
import com.evdedor.stripepayment.data.location.StripeAddress
import com.evdedor.timetracker.R
import com.google.gson.Gson
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.external.callable.*
import com.stripe.stripeterminal.external.models.*
import com.stripe.stripeterminal.log.LogLevel
import constants.AppConstants
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Connects a card reader, then runs the charge in StripePaymentActivity and hands its result back.
 * The terminal gets its connection tokens, and the reader its location (the company's billing
 * address), from the Stripe terminal API with the secret saved for the selected company.
 */
class PaymentDevicesActivity : StatusBarActivity() {

    /**
     * Intent extra keys the caller fills with the billing address and the invoice.
     */
    companion object {
        const val addressKey = "EXTRA_STRIPE_ADDRESS"
        const val invoiceKey = "EXTRA_STRIPE_INVOICE"
        private const val paymentRequest = 301
        /**
         * Read on each use; the system property stripe.url overrides the default.
         */
        val baseUrl: String get() = System.getProperty("stripe.url", "https://api.stripe.com/v1/terminal/")
    }

    private lateinit var binding: DeviceListBinding
    private lateinit var service: StripeService
    private var locationId: String? = null
    /**
     * Kept so onDestroy can cancel a scan still running.
     */
    private var discovery: Cancelable? = null
    private val readers = ArrayList<Reader>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.device_list)
        supportActionBar?.hide()
        binding.toolbarPayment.titleLabel.text = preferences.getString("DeviceTitleKey", "Device")
        binding.toolbarPayment.backButton.setOnClickListener { onBackPressed() }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = ReaderAdapter()

        val secret = LocationSettingsHelper.getSavedSecret(this)
        // Without a saved secret the activity ends before the terminal is touched.
        if (secret == null) return fail("Stripe is not set up")
        service = stripeService(secret)
        // The terminal is process-wide and set up once; when it is already initialised, the token
        // provider from that earlier call stays in use.
        if (!Terminal.isInitialized()) {
            Terminal.initTerminal(applicationContext, LogLevel.VERBOSE, TokenProvider(service), object : TerminalListener {
                override fun onUnexpectedReaderDisconnect(reader: Reader) {}
            })
        }
        // A reader still connected from before skips location lookup and discovery.
        if (Terminal.getInstance().connectedReader != null) startPayment() else findLocation()
    }

    private fun stripeService(secret: String): StripeService {
        // Every request carries the company secret as a bearer token.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $secret").build())
        }.build()
        return Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(GsonFactory()).build()
            .create(StripeService::class.java)
    }

    /** The reader is registered at the company's billing address; discovery starts once its location is known. */
    private fun findLocation() {
        val address = intent.getParcelableExtra<StripeAddress>(addressKey) ?: return fail("Please add billing address in company details")
        // Null parts are dropped: line1 A with city B gives "A, B", and a null city gives just
        // "A".
        val name = listOfNotNull(address.line1, address.city).joinToString(", ")
        Thread {
            // execute blocks, so the call runs off the UI thread; an exception or a missing body
            // both leave id null.
            val id = try { service.fetchLocations(address.toFields(name)).execute().body()?.id } catch (e: Exception) { null }
            runOnUiThread {
                if (id == null) return@runOnUiThread fail("Location could not be registered")
                locationId = id
                val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
                // Discovery needs location services on; otherwise the helper asks for them and
                // discovers afterwards, and onActivityResult also starts discovery when the
                // settings request comes back OK.
                if (locationManager.isLocationEnabled) discoverReaders()
                else LocationSettingsHelper.requestLocationSettings(this@PaymentDevicesActivity) { discoverReaders() }
            }
        }.start()
    }

    private fun discoverReaders() {
        // The scan is tied to the registered locationId, and its Cancelable is kept in discovery.
        discovery = Terminal.getInstance().discoverReaders(DiscoveryConfiguration(0, DiscoveryMethod.BLUETOOTH_SCAN, false, locationId),
            object : DiscoveryListener {
                override fun onUpdateDiscoveredReaders(readers: List<Reader>) {
                    runOnUiThread {
                        // Each update replaces the whole list, then the adapter redraws all rows.
                        this@PaymentDevicesActivity.readers.clear()
                        this@PaymentDevicesActivity.readers.addAll(readers)
                        binding.recyclerView.adapter?.notifyDataSetChanged()
                    }
                }
            }, object : Callback {
                override fun onSuccess() {}
                // A failed scan ends the activity as cancelled.
                override fun onFailure(e: TerminalException) { runOnUiThread { fail(e.errorMessage) } }
            })
    }

    private fun connect(reader: Reader) {
        // Rows exist only after discovery, which starts only once locationId is set.
        Terminal.getInstance().connectBluetoothReader(reader, ConnectionConfiguration.BluetoothConnectionConfiguration(locationId ?: ""),
            object : ReaderCallback {
                override fun onSuccess(reader: Reader) { runOnUiThread { startPayment() } }
                override fun onFailure(e: TerminalException) {
                    // A failed connection only shows the error, so another row can be tapped.
                    runOnUiThread { Toast.makeText(this@PaymentDevicesActivity, e.errorMessage, Toast.LENGTH_LONG).show() }
                }
            })
    }

    private fun startPayment() {
        val invoice = intent.getParcelableExtra<StripeInvoiceData>(invoiceKey) ?: return fail("Something went wrong")
        // Started for a result under paymentRequest, which onActivityResult matches.
        StripePaymentActivity.start(this, paymentRequest, invoice)
    }

    private fun fail(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == paymentRequest) {
            // Only the result code is passed on; the payment activity's data intent is not.
            setResult(resultCode)
            finish()
        } else if (requestCode == AppConstants.LOCATION_SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {
            discoverReaders()
        }
    }

    override fun onDestroy() {
        // Cancels only a scan still running; both outcomes of the cancel are ignored.
        discovery?.takeIf { !it.isCompleted }?.cancel(object : Callback {
            override fun onSuccess() {}
            override fun onFailure(e: TerminalException) {}
        })
        super.onDestroy()
    }

    /**
     * The terminal asks for tokens through fetchConnectionToken; the blocking request runs on a
     * new thread and answers through the callback with the token secret or a
     * ConnectionTokenException.
     */
    private class TokenProvider(private val service: StripeService) : ConnectionTokenProvider {
        override fun fetchConnectionToken(callback: ConnectionTokenCallback) {
            Thread {
                try {
                    val secret = service.createConnectionToken().execute().body()?.secret
                    if (secret != null) callback.onSuccess(secret) else callback.onFailure(ConnectionTokenException("No connection token"))
                } catch (e: Exception) {
                    callback.onFailure(ConnectionTokenException("Connection token request failed", e))
                }
            }.start()
        }
    }

    /**
     * Every response body is parsed by Gson into the type the service method declares, and closed
     * after reading.
     */
    private class GsonFactory : Converter.Factory() {
        override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit) =
            Converter<ResponseBody, Any?> { body -> body.use { Gson().fromJson<Any?>(it.charStream(), type) } }
    }

    /**
     * Inner so rows can read readers and call connect.
     */
    private inner class ReaderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object :
            RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.device_name, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val reader = readers[position]
            // Shows device type and serial number, the serial blank when null.
            holder.itemView.findViewById<TextView>(R.id.deviceName)!!.text = "${reader.deviceType} ${reader.serialNumber ?: ""}"
            // The edit and delete controls of the row layout are hidden here.
            holder.itemView.findViewById<View>(R.id.deleteDevice)!!.visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.editDevice)!!.visibility = View.GONE
            holder.itemView.setOnClickListener { connect(reader) }
        }

        override fun getItemCount() = readers.size
    }
}
