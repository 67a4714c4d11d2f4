// Stand-in for the card-reader SDK's logger and log pipeline types; the SDK is not served.
package com.stripe.core.stripeterminal.log

import com.stripe.core.time.Clock
import com.stripe.proto.terminal.clientlogger.pub.api.ClientLoggerApi

/** Writes to android.util.Log under the tag of the class it was made for. */
class Log private constructor(private val tag: String) {
    fun d(message: String) { android.util.Log.d(tag, message) }
    fun i(message: String) { android.util.Log.i(tag, message) }
    fun w(e: Throwable, message: String) { android.util.Log.w(tag, message, e) }

    companion object {
        @JvmStatic fun getLogger(type: Class<*>) = Log(type.simpleName)
    }
}

interface LogUploader
interface TraceManager
class TraceFactory(val clock: Clock, val traceManager: TraceManager)
class EventFactory(val clock: Clock)
class LogFlusher(val delayMs: Long, val logUploader: LogUploader)
class DeviceRoleLogUploader(val deviceUuid: String, val role: String, val clientLoggerApi: ClientLoggerApi) : LogUploader
