/*
 * Sends a batch of spans to the gator API as a single ReportTraceRequest on the IO dispatcher,
 * turning the response into a Dispatcher.Result, with the same network check as the event
 * dispatcher.
 */
package com.stripe.core.gator

import com.stripe.core.batchdispatcher.Dispatcher
import com.stripe.core.dagger.IO
import com.stripe.core.dagger.IsNetworkAvailable
import com.stripe.proto.api.gator.GatorApi
import com.stripe.proto.api.gator.ProxySpanPb
import com.stripe.proto.api.gator.ReportTraceRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import dagger.Lazy

class GatorTraceDispatcher(
  @IO private val io: CoroutineDispatcher,
  private val gatorApi: Lazy<GatorApi>,
  @IsNetworkAvailable private val isNetworkAvailable: javax.inject.Provider<Boolean>
): Dispatcher<ProxySpanPb> {
  override suspend fun dispatch(items: List<ProxySpanPb>) = withContext(io) {
    // The network check runs on every call, before any span copying or API creation, and returns
    // Retry when offline.
    if (!isNetworkAvailable.get()) {
      Dispatcher.Result.Retry
    } else {
      // Only the trace of each span is sent on
      val spans = items.map { spanPb -> ProxySpanPb(trace = spanPb.trace) }
      // Every other field of each copied ProxySpanPb keeps its constructor default in the request.
      val request = ReportTraceRequest(spans)
      gatorApi.get()
        .reportTrace(request)
        .toResult()
    }
  }
}
