/*
 * Payment screen names, held as companion values and read without an instance.
 */
package config

class ScreenNames {
    companion object { val paymentScreen = "payment"; val paymentUrlScreen = "payment_url"; val paymentDoneScreen = "payment_done" }
}
