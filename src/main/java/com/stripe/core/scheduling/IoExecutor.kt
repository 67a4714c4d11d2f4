package com.stripe.core.scheduling

import android.util.Log
import java.io.IOException
import kotlinx.coroutines.delay

/**
 * This class provides utility methods for performing I/O work during which
 * errors may occur.
 */
object IoExecutor {
    enum class RetryScheme {
        /**
         * In the Constant retry scheme, the next delay after each retry
         * remains the same.
         */
        CONSTANT,
        /**
         * In the Linear retry scheme, the next delay after each retry increases by
         * a fixed amount until the maximum delay is reached.
         */
        LINEAR,
        /**
         * In the Exponential retry scheme, the next delay after each retry
         * increases in a non linear fashion based on the current delay and the
         * multiplier until the maximum delay is reached.
         */
        EXPONENTIAL,
    }

    private const val TAG = "IoExecutor"

    fun calculateNextRetryDelay(
        retryScheme: RetryScheme,
        maxDelay: Long,
        currentDelay: Long,
        factor: Long,
    ) = when (retryScheme) {
        RetryScheme.CONSTANT -> {
            // This ignores factor and maxDelay.
            currentDelay
        }
        RetryScheme.LINEAR -> {
            currentDelay.plus(factor).coerceAtMost(maxDelay)
        }
        RetryScheme.EXPONENTIAL -> {
            // With the default factor 2, a delay of 250 becomes 500, 1000, 2000, capped at
            // maxDelay.
            currentDelay.times(factor).coerceAtMost(maxDelay)
        }
    }

    /**
     * This function attempts to perform an operation for a given number
     * of times with a configurable delay between each attempt while applying
     * the given transform to the result and validating that the result is
     * not null.
     *
     * If all attempts fail, perform the function one last time without the
     * transform or validation, letting any exception propagate.
     *
     * Each failed attempt is followed by a delay, which then grows according
     * to the retry scheme.
     */
    suspend fun <T : Any?> tryWithBackoff(
        scheme: RetryScheme = RetryScheme.CONSTANT,
        maxAttempts: Int = 10,
        initialDelay: Long = 250,
        maxDelay: Long = Long.MAX_VALUE,
        factor: Long = when (scheme) {
            RetryScheme.CONSTANT -> 0
            RetryScheme.LINEAR -> 250
            RetryScheme.EXPONENTIAL -> 2
        },
        transform: (T) -> T = { it },
        block: () -> T,
    ) = run {
        var currentDelay = initialDelay

        // Runs maxAttempts - 1 guarded attempts, and the final call below makes maxAttempts in
        // total. With maxAttempts of 1 or less, block runs once, unguarded.
        for (i in 0 until maxAttempts - 1) {
            try {
                // A null from transform counts as a failure and is retried like a thrown
                // exception.
                return@run transform(block())
                    ?: throw IOException("Result validation failed")
            } catch (e: Exception) {
                Log.w(TAG, e)
            }
            // This wait also comes before the final unguarded call.
            delay(currentDelay)
            currentDelay = calculateNextRetryDelay(
                scheme,
                maxDelay,
                currentDelay,
                factor,
            )
        }
        // The last attempt skips the transform and the null check, so it may return null, and any
        // exception reaches the caller.
        block()
    }
}
