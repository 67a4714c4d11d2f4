// Stand-in for the card-reader SDK's offline request message; the SDK is not served.
package com.stripe.proto.model.offline_mode

class OfflinePaymentIntentRequest {
    enum class PaymentIntentRequestType { CREATE, CONFIRM }
}
