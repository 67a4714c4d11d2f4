// Stand-in for the card-reader SDK's reader tone type; the SDK is not served.
package com.stripe.core.hardware.status

enum class AudioAlertType { SUCCESS, FAILURE }
