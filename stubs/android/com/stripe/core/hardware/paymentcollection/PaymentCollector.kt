// Stand-in for the card-reader SDK's payment collection types; the SDK is not served.
package com.stripe.core.hardware.paymentcollection

interface PaymentCollector

enum class TransactionType { PAYMENT, REFUND }
