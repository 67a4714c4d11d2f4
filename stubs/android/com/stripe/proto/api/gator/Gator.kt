// Stand-in for the card-reader SDK's telemetry messages and API; the SDK is not served.
package com.stripe.proto.api.gator

data class ProxyEventPb(val event: String? = null)
data class ProxySpanPb(val trace: String? = null)
data class ReportEventRequest(val events: List<ProxyEventPb> = emptyList())
data class ReportTraceRequest(val spans: List<ProxySpanPb> = emptyList())

/** The HTTP status of one telemetry call. */
class GatorResponse(val code: Int)

interface GatorApi {
    fun reportEvent(request: ReportEventRequest): GatorResponse
    fun reportTrace(request: ReportTraceRequest): GatorResponse
}
