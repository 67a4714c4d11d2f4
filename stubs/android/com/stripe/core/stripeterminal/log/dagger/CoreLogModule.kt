// Stand-in for the card-reader SDK's log module; the SDK is not served.
package com.stripe.core.stripeterminal.log.dagger

import com.stripe.core.stripeterminal.log.*
import com.stripe.core.stripeterminal.log.writer.LogWriter
import com.stripe.core.time.Clock

object CoreLogModule {
    fun provideLogFlusher(delayMs: Long, logUploader: LogUploader) = LogFlusher(delayMs, logUploader)
    fun provideLogWriter(): LogWriter = object : LogWriter {}
    fun provideTraceFactory(clock: Clock, traceManager: TraceManager) = TraceFactory(clock, traceManager)
    fun provideTraceManager(): TraceManager = object : TraceManager {}
}
