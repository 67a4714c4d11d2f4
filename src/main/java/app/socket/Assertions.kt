package app.socket

internal object Assertions {
    /** Android's socket close can fail with an AssertionError "getsockname failed" wrapping the cause. */
    fun isAndroidGetsocknameError(e: AssertionError): Boolean =
        e.cause != null && e.message?.contains("getsockname failed") ?: false
}
