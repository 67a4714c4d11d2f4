// Stand-in for the card-reader SDK's REST trace interceptor; the SDK is not served.
package com.stripe.core.logginginterceptors

import com.stripe.core.logging.MetricLogger
import com.stripe.core.logging.TraceLogger

class TraceLoggingRestClientInterceptor(val metricLogger: MetricLogger, val traceLogger: TraceLogger)
