/*
 * Supplies time from the platform: wall-clock milliseconds from System.currentTimeMillis, time
 * since boot from SystemClock.elapsedRealtime, and Instant and epoch-second values that ClockTimes
 * derives from this same clock.
 */
package com.stripe.core.time;

import android.os.SystemClock;

import app.clock.ClockTimes;

import java.time.Instant;

public final class DefaultClock implements Clock {
    @Override // com.stripe.core.time.Clock
    public Instant currentInstant() {
        return ClockTimes.toInstant(this);
    }

    @Override // com.stripe.core.time.Clock
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override // com.stripe.core.time.Clock
    public long currentTimeSeconds() {
        return ClockTimes.toEpochSeconds(this);
    }

    @Override // com.stripe.core.time.Clock
    public long elapsedTimeMillis() {
        // Unlike the wall clock, this value does not jump when the system time is changed.
        return SystemClock.elapsedRealtime();
    }
}
