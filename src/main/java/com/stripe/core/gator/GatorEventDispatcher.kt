/*
 * Sends a batch of proxy events to the gator API as a single ReportEventRequest on the IO
 * dispatcher, turning the call into a Dispatcher.Result.
 */
package com.stripe.core.gator

import com.stripe.core.batchdispatcher.Dispatcher
import com.stripe.core.dagger.IO
import com.stripe.core.dagger.IsNetworkAvailable
import com.stripe.proto.api.gator.GatorApi
import com.stripe.proto.api.gator.ProxyEventPb
import com.stripe.proto.api.gator.ReportEventRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import dagger.Lazy

class GatorEventDispatcher(
  @IO private val io: CoroutineDispatcher,
  private val gatorApi: Lazy<GatorApi>,
  @IsNetworkAvailable private val isNetworkAvailable: javax.inject.Provider<Boolean>
): Dispatcher<ProxyEventPb> {
  override suspend fun dispatch(items: List<ProxyEventPb>) = withContext(io) {
    // When the provider reports no network, Retry is returned before gatorApi.get(), so the lazy
    // API is not created for that call.
    if (!isNetworkAvailable.get()) {
      Dispatcher.Result.Retry
    } else {
      val request = ReportEventRequest(items)
      gatorApi.get()
        .reportEvent(request)
        .toResult()
    }
  }
}
