package app.payments.stripe

import android.util.Log

/** Debug log of the payment setup. */
object Logger {
    @JvmStatic
    fun log(message: String) {
        Log.d("Logger", message)
    }
}
