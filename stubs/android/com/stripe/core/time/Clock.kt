// Stand-in for the card-reader SDK's Clock type; the SDK is not served.
package com.stripe.core.time

import app.clock.toEpochSeconds
import app.clock.toInstant
import java.time.Instant

interface Clock {
    fun currentTimeMillis(): Long
    fun elapsedTimeMillis(): Long
    fun currentInstant(): Instant = toInstant()
    fun currentTimeSeconds(): Long = toEpochSeconds()
}
