// Stand-in for the card-reader SDK's logging modules; the SDK is not served.
package com.stripe.core.logging.dagger

import android.content.Context
import com.stripe.core.batchdispatcher.BatchDispatcher
import com.stripe.core.batchdispatcher.Collector
import com.stripe.core.batchdispatcher.MemoryCollector
import com.stripe.core.logging.*
import com.stripe.core.time.Clock
import com.stripe.proto.api.gator.ProxyEventPb
import com.stripe.proto.api.gator.ProxySpanPb
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.ObservabilityData

object HealthMetricListenersModule {
    fun provideHealthMetricListenersProvider(healthMetricListeners: Set<HealthMetricListener>) = HealthMetricListenersProvider(healthMetricListeners)
}

class MetricLoggerCollectorModule {
    fun provideCollector(context: Context): Collector<ProxyEventPb> = MemoryCollector()
}

class TraceLoggerCollectorModule {
    fun provideCollector(context: Context): Collector<ProxySpanPb> = MemoryCollector()
}

class StructuredEventLoggerModule {
    fun provideStructuredEventLogger(observabilityDataBatchDispatcher: BatchDispatcher<ObservabilityData>, clock: Clock,
        baseSearchIndicesProvider: BaseSearchIndicesProvider): StructuredEventLogger = object : StructuredEventLogger {}
}
