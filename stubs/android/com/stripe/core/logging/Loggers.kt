// Stand-in for the card-reader SDK's logging types; the SDK is not served.
package com.stripe.core.logging

import com.squareup.wire.Message
import com.stripe.proto.terminal.clientlogger.pub.message.health.metrictype.Timer

interface BaseSearchIndicesProvider
interface HealthMetricListener
interface MetricLogger
interface TraceLogger
interface StructuredEventLogger

class HealthMetricListenersProvider(val listeners: Set<HealthMetricListener>)

enum class Outcome { Ok, GenericError }

/** A started timer: when it began, and what the event setter writes when it ends. */
class PendingTimer(val startMillis: Long, val tags: Map<String, String>, val setter: (Any) -> Unit)

interface HealthLogger<D : Message<D, DB>, DB : Message.Builder<D, DB>, S : Message<S, SB>, SB : Message.Builder<S, SB>> {
    fun startTimer(tags: Map<String, String> = emptyMap(), eventSetter: SB.(Timer) -> Unit): PendingTimer
    fun endTimer(timer: PendingTimer, outcome: Outcome, tags: Map<String, String> = emptyMap())
}
