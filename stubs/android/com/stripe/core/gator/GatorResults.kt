// Stand-in for the card-reader SDK's telemetry result mapping; the SDK is not served.
package com.stripe.core.gator

import com.stripe.core.batchdispatcher.Dispatcher
import com.stripe.proto.api.gator.GatorResponse

/** 2xx is sent, 5xx and 429 are worth another try, anything else is dropped. */
fun GatorResponse.toResult(): Dispatcher.Result = when {
    code in 200..299 -> Dispatcher.Result.Success
    code >= 500 || code == 429 -> Dispatcher.Result.Retry
    else -> Dispatcher.Result.Failure
}
