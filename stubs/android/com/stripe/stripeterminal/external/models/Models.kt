// Stand-in for the card-reader SDK's public API: not served; a reader is a device.
package com.stripe.stripeterminal.external.models

enum class CaptureMethod { Automatic, Manual }
enum class ConnectionStatus { NOT_CONNECTED, CONNECTING, CONNECTED }
enum class PaymentStatus { NOT_READY, READY, WAITING_FOR_INPUT, PROCESSING }
enum class PaymentIntentStatus { REQUIRES_PAYMENT_METHOD, REQUIRES_CONFIRMATION, REQUIRES_CAPTURE, SUCCEEDED, CANCELED }
/**
 * The library's DeviceType lists more reader models than these four, so this stub can name only
 * these and UNKNOWN.
 */
enum class DeviceType { CHIPPER_2X, STRIPE_M2, WISEPAD_3, UNKNOWN }
enum class DiscoveryMethod { BLUETOOTH_SCAN, INTERNET, USB }
enum class LocationStatus { UNKNOWN, SET, NOT_SET }
/**
 * The library's TerminalErrorCode has many more codes than these six, so most failures it would
 * report under their own code have none here.
 */
enum class TerminalErrorCode { CANCELED, NOT_CONNECTED_TO_READER, ALREADY_CONNECTED_TO_READER, INVALID_REQUIRED_PARAMETER, CONNECTION_TOKEN_PROVIDER_ERROR, UNEXPECTED_SDK_ERROR }

open class TerminalException(val errorCode: TerminalErrorCode, val errorMessage: String) : Exception(errorMessage)
class ConnectionTokenException(message: String, cause: Throwable? = null) : Exception(message, cause)

data class Location(val id: String?, val displayName: String? = null)

/**
 * The library's Reader also carries fields such as battery level and software version, which this
 * stub does not have.
 */
data class Reader(
    val deviceType: DeviceType,
    val serialNumber: String? = null,
    val location: Location? = null,
    val locationStatus: LocationStatus = LocationStatus.UNKNOWN,
    val isSimulated: Boolean = false
)

data class DiscoveryConfiguration(
    val timeout: Int = 0,
    val discoveryMethod: DiscoveryMethod = DiscoveryMethod.BLUETOOTH_SCAN,
    val isSimulated: Boolean = false,
    val location: String? = null
)

sealed class ConnectionConfiguration {
    data class BluetoothConnectionConfiguration(val locationId: String) : ConnectionConfiguration()
}

/** The amount is in the currency's smallest unit (1999 = 19.99). */
data class PaymentIntent(
    val id: String,
    val amount: Long,
    val currency: String,
    val captureMethod: CaptureMethod,
    val status: PaymentIntentStatus,
    val paymentMethodOptions: PaymentMethodOptionsParameters? = null
)

class CardPresentParameters private constructor(val requestExtendedAuthorization: Boolean) {
    class Builder {
        private var extended = false
        fun setRequestExtendedAuthorization(value: Boolean) = apply { extended = value }
        fun build() = CardPresentParameters(extended)
    }
}

class PaymentMethodOptionsParameters private constructor(val cardPresentParameters: CardPresentParameters?) {
    class Builder {
        private var cardPresent: CardPresentParameters? = null
        fun setCardPresentParameters(value: CardPresentParameters) = apply { cardPresent = value }
        fun build() = PaymentMethodOptionsParameters(cardPresent)
    }
}

class PaymentIntentParameters private constructor(
    val amount: Long, val currency: String, val captureMethod: CaptureMethod,
    val paymentMethodOptionsParameters: PaymentMethodOptionsParameters?
) {
    class Builder {
        private var amount = 0L
        private var currency = "usd"
        private var captureMethod = CaptureMethod.Automatic
        private var options: PaymentMethodOptionsParameters? = null
        fun setAmount(value: Long) = apply { amount = value }
        fun setCurrency(value: String) = apply { currency = value.lowercase() }
        fun setCaptureMethod(value: CaptureMethod) = apply { captureMethod = value }
        fun setPaymentMethodOptionsParameters(value: PaymentMethodOptionsParameters) = apply { options = value }
        fun build() = PaymentIntentParameters(amount, currency, captureMethod, options)
    }
}
