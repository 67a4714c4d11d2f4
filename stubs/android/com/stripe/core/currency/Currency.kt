// Stand-in for the card-reader SDK's currency types; the SDK is not served.
package com.stripe.core.currency

enum class CurrencyCode { USD }

/** An amount in the currency's smallest unit, e.g. 5001 USD cents. */
data class Amount(val value: Long, val currency: CurrencyCode)
