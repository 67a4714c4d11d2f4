// Stand-in for the card-reader SDK's timer message; the SDK is not served.
package com.stripe.proto.terminal.clientlogger.pub.message.health.metrictype

class Timer(val start_time_ms: Long = 0, val end_time_ms: Long = 0)
