/*
 * Wraps suspend calls and flows in HealthLogger timers. Each helper starts a timer through
 * logger.startTimer, runs or collects the work, then calls endTimer with an outcome. That outcome
 * either comes from a caller lambda applied to the result, or is Ok or GenericError depending on
 * whether the work threw. The logger is the only shared state, and every start gets its own timer.
 */
package com.stripe.core.logging

import com.squareup.wire.Message
import com.stripe.proto.terminal.clientlogger.pub.message.health.metrictype.Timer
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/**
 * Used to track a timer using HealthLogger.
 */
class ExecutionTimeLogger<D : Message<D, DB>, DB : Message.Builder<D, DB>,
 S : Message<S, SB>, SB : Message.Builder<S, SB>>(
    @PublishedApi internal val logger: HealthLogger<D, DB, S, SB>
) {
    suspend inline fun <R> reportExecution(
        noinline eventSetter: SB.(Timer) -> Unit,
        crossinline runnable: suspend () -> R,
        crossinline outcomeAndTags: (R) -> Pair<Outcome, Map<String, String>>
    ): R {
        return coroutineScope {
            val timer = logger.startTimer(eventSetter = eventSetter)
            val result = async { runnable() }.await()
            val (outcome, tags) = outcomeAndTags(result)
            logger.endTimer(timer, outcome, tags)
            result
        }
    }

    suspend inline fun <R> reportExecutionWithException(
        tags: Map<String, String> = emptyMap(),
        noinline eventSetter: SB.(Timer) -> Unit,
        crossinline runnable: suspend () -> R
    ): R {
        val timer = logger.startTimer(tags, eventSetter)
        return try {
            // The work runs as an async child inside coroutineScope, so its failure is rethrown by
            // await and caught below.
            val success = coroutineScope { async { runnable() }.await() }
            logger.endTimer(timer, Outcome.Ok)
            success
        } catch (error: Throwable) {
            logger.endTimer(timer, Outcome.GenericError)
            // The error is rethrown after it is recorded, so callers still see it; cancellation is
            // a Throwable too, so it is logged as GenericError.
            throw error
        }
    }

    fun <R> reportFlowExecution(
        runnable: () -> Flow<R>,
        shouldTimerEnd: (R) -> Boolean,
        getOutcomeAndTags: (R) -> Pair<Outcome, Map<String, String>>,
        eventSetter: SB.(Timer) -> Unit
    ): Flow<R> {
        // The timer starts when this method is called, before the flow is collected. endTimer runs
        // once for every element that passes shouldTimerEnd.
        val timer = logger.startTimer(eventSetter = eventSetter)
        return runnable().onEach { result ->
            if (shouldTimerEnd(result)) {
                val (outcome, tags) = getOutcomeAndTags(result)
                logger.endTimer(timer, outcome, tags)
            }
        }
    }

    fun <R> Flow<R>.reportFlowExecutionWithException(
        tags: Map<String, String> = emptyMap(),
        eventSetter: SB.(Timer) -> Unit
    ): Flow<R> {
        // onStart sets this timer when collection begins, so the measured time spans the
        // collection rather than the flow's construction.
        var timer: PendingTimer? = null
        return this
            .onStart { timer = logger.startTimer(tags, eventSetter) }
            .onCompletion { error ->
                timer?.let {
                    if (error == null) {
                        logger.endTimer(it, Outcome.Ok)
                    } else {
                        logger.endTimer(it, Outcome.GenericError)
                    }
                }
            }
    }
}
