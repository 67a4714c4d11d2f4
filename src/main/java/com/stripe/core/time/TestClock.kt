package com.stripe.core.time

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * Settable Clock for testing
 */
class TestClock(private var strategy: Strategy = ConstantStrategy(0)) : Clock {

    constructor(currentTimeMillis: Long) : this(ConstantStrategy(currentTimeMillis))

    /**
     * Sub-millisecond precision of the instant is dropped.
     */
    constructor(zdt: ZonedDateTime) : this(zdt.toInstant().toEpochMilli())

    /**
     * `currentTimeMillis` is just delegated to a [Strategy]
     */
    override fun currentTimeMillis() = strategy.currentTimeMillis()

    /**
     * `elapsedTimeMillis` is just delegated to a [Strategy]
     */
    override fun elapsedTimeMillis() = strategy.elapsedTimeMillis()

    /**
     * Sets the time to 01:01 UTC on the given date
     */
    fun setLocalDate(date: LocalDate) {
        val localTime = LocalTime.of(1, 1)
        val localDateTime = LocalDateTime.of(date, localTime)
        // Example: 1970-01-02 gives 86400000 + 3660000 = 90060000 ms.
        val instant = ZonedDateTime.of(localDateTime, ZoneOffset.UTC).toInstant()
        setTimeMillis(instant.toEpochMilli())
    }

    fun setTimeMillis(timeMillis: Long) {
        // Replaces any custom strategy, and the clock stays frozen at this value.
        strategy = ConstantStrategy(timeMillis)
    }

    /**
     * A strategy that always returns a constant time.
     */
    class ConstantStrategy(private val currentTimeMillis: Long) : Strategy {
        override fun currentTimeMillis() = currentTimeMillis
    }

    interface Strategy {
        fun currentTimeMillis(): Long
        /**
         * Defaults to wall time, so a ConstantStrategy reports the same fixed value for elapsed
         * time too.
         */
        fun elapsedTimeMillis(): Long = currentTimeMillis()
    }
}
