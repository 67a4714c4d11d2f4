// Stand-in for the card-reader SDK's public API: not served; a reader is a device.
package com.stripe.stripeterminal

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.stripe.stripeterminal.external.callable.*
import com.stripe.stripeterminal.external.models.*
import com.stripe.stripeterminal.log.LogLevel
import java.util.UUID

/**
 * One shared terminal. Discovery offers the simulated reader; connecting asks the token provider for a
 * connection token; the connected reader creates, collects (a simulated card) and processes payment
 * intents for the amount given. Callbacks arrive on the main looper, as posted work.
 */
class Terminal private constructor(private val tokenProvider: ConnectionTokenProvider, private var listener: TerminalListener) {
    private val main = Handler(Looper.getMainLooper())

    var connectedReader: Reader? = null
        private set
    var connectionStatus = ConnectionStatus.NOT_CONNECTED
        private set
    var paymentStatus = PaymentStatus.NOT_READY
        private set

    fun setTerminalListener(listener: TerminalListener) { this.listener = listener }

    private fun connection(status: ConnectionStatus) { connectionStatus = status; listener.onConnectionStatusChange(status) }
    private fun payment(status: PaymentStatus) { paymentStatus = status; listener.onPaymentStatusChange(status) }

    private inner class Task(private val onCancel: () -> Unit) : Cancelable {
        override var isCompleted = false
        override fun cancel(callback: Callback) {
            main.post {
                if (isCompleted) callback.onFailure(TerminalException(TerminalErrorCode.CANCELED, "Operation already completed"))
                else { isCompleted = true; onCancel(); callback.onSuccess() }
            }
        }
    }

    fun discoverReaders(config: DiscoveryConfiguration, discoveryListener: DiscoveryListener, callback: Callback): Cancelable {
        val task = Task {}
        main.post {
            if (task.isCompleted) return@post
            val location = config.location?.let { Location(it) }
            // The same simulated reader is offered whatever the timeout, discovery method or
            // isSimulated flag, while the SDK scans for real readers unless isSimulated is set.
            discoveryListener.onUpdateDiscoveredReaders(listOf(Reader(DeviceType.CHIPPER_2X, "CHB20SIMULATED0", location,
                if (location == null) LocationStatus.NOT_SET else LocationStatus.SET, true)))
            task.isCompleted = true
            callback.onSuccess()
        }
        return task
    }

    fun connectBluetoothReader(reader: Reader, config: ConnectionConfiguration.BluetoothConnectionConfiguration, callback: ReaderCallback) {
        if (connectedReader != null) {
            main.post { callback.onFailure(TerminalException(TerminalErrorCode.ALREADY_CONNECTED_TO_READER, "Already connected to a reader")) }
            return
        }
        connection(ConnectionStatus.CONNECTING)
        // No Bluetooth link is opened and the fetched token is never used in this stub, whereas
        // the SDK uses the token to authenticate its connection.
        tokenProvider.fetchConnectionToken(object : ConnectionTokenCallback {
            override fun onSuccess(token: String) = main.post {
                val connected = reader.copy(location = Location(config.locationId), locationStatus = LocationStatus.SET)
                connectedReader = connected
                connection(ConnectionStatus.CONNECTED)
                payment(PaymentStatus.READY)
                callback.onSuccess(connected)
            }.let {}

            override fun onFailure(e: ConnectionTokenException) = main.post {
                connection(ConnectionStatus.NOT_CONNECTED)
                callback.onFailure(TerminalException(TerminalErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR, e.message ?: "No connection token"))
            }.let {}
        })
    }

    fun disconnectReader(callback: Callback) = main.post {
        connectedReader = null
        connection(ConnectionStatus.NOT_CONNECTED)
        payment(PaymentStatus.NOT_READY)
        callback.onSuccess()
    }.let {}

    private fun fail(callback: PaymentIntentCallback, code: TerminalErrorCode, message: String) =
        main.post { callback.onFailure(TerminalException(code, message)) }.let {}

    fun createPaymentIntent(params: PaymentIntentParameters, callback: PaymentIntentCallback) {
        if (params.amount <= 0 || params.currency.isBlank()) return fail(callback, TerminalErrorCode.INVALID_REQUIRED_PARAMETER, "Amount and currency are required")
        // The id is made locally and no request is sent, unlike the SDK, which creates the intent
        // through the Stripe API.
        val intent = PaymentIntent("pi_" + UUID.randomUUID().toString().replace("-", ""), params.amount, params.currency,
            params.captureMethod, PaymentIntentStatus.REQUIRES_PAYMENT_METHOD, params.paymentMethodOptionsParameters)
        main.post { callback.onSuccess(intent) }
    }

    fun collectPaymentMethod(paymentIntent: PaymentIntent, callback: PaymentIntentCallback): Cancelable {
        var canceled = false
        val task = Task { canceled = true; payment(PaymentStatus.READY); callback.onFailure(TerminalException(TerminalErrorCode.CANCELED, "Collecting was canceled")) }
        if (connectedReader == null) {
            task.isCompleted = true
            fail(callback, TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected")
            return task
        }
        payment(PaymentStatus.WAITING_FOR_INPUT)
        // The simulated reader reads its card on the next turn of the looper, so a cancel made before then wins.
        main.post {
            if (canceled || task.isCompleted) return@post
            task.isCompleted = true
            payment(PaymentStatus.READY)
            // No card is read here: success comes on the next looper turn, while the SDK waits for
            // a card to be presented on the reader.
            callback.onSuccess(paymentIntent.copy(status = PaymentIntentStatus.REQUIRES_CONFIRMATION))
        }
        return task
    }

    fun processPayment(paymentIntent: PaymentIntent, callback: PaymentIntentCallback) {
        if (connectedReader == null) return fail(callback, TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected")
        if (paymentIntent.status != PaymentIntentStatus.REQUIRES_CONFIRMATION) return fail(callback, TerminalErrorCode.INVALID_REQUIRED_PARAMETER, "No payment method collected")
        payment(PaymentStatus.PROCESSING)
        main.post {
            payment(PaymentStatus.READY)
            // The result comes from the capture method alone, with no request to Stripe, so a
            // payment is never declined in this stub, unlike in the SDK.
            callback.onSuccess(paymentIntent.copy(status =
                if (paymentIntent.captureMethod == CaptureMethod.Automatic) PaymentIntentStatus.SUCCEEDED else PaymentIntentStatus.REQUIRES_CAPTURE))
        }
    }

    companion object {
        private var instance: Terminal? = null

        @JvmStatic fun isInitialized() = instance != null

        /**
         * The context and log level are ignored in this stub, while the SDK uses them for its
         * setup and logging.
         */
        @JvmStatic fun initTerminal(context: Context, logLevel: LogLevel, tokenProvider: ConnectionTokenProvider, listener: TerminalListener) {
            if (instance == null) instance = Terminal(tokenProvider, listener)
        }

        @JvmStatic fun getInstance(): Terminal = instance ?: throw IllegalStateException("initTerminal must be called first")
    }
}
