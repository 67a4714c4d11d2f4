/*
 * Extensions that turn a Clock's current millisecond reading into an Instant or into epoch
 * seconds; JvmName makes them static methods of ClockTimes for Java callers.
 */
@file:JvmName("ClockTimes")

package app.clock

import com.stripe.core.time.Clock
import java.time.Instant
import java.util.concurrent.TimeUnit

fun Clock.toInstant(): Instant {
    return Instant.ofEpochMilli(this.currentTimeMillis())
}

// Returns seconds
fun Clock.toEpochSeconds(): Long {
    // The conversion truncates, so 1999 ms gives 1 s.
    return TimeUnit.MILLISECONDS.toSeconds(this.currentTimeMillis())
}
