// Stand-in for the card-reader SDK's scheduling module; the SDK is not served.
package com.stripe.core.scheduling.dagger

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.*

object SchedulingModule {
    fun provideIoDispatcher(): CoroutineDispatcher = Dispatchers.IO
    fun provideMainDispatcher(): CoroutineDispatcher = Dispatchers.Main
    fun provideComputationDispatcher(): CoroutineDispatcher = Dispatchers.Default
    fun provideAppScope(ioDispatcher: CoroutineDispatcher) = CoroutineScope(SupervisorJob() + ioDispatcher)
    @OptIn(DelicateCoroutinesApi::class) fun provideGlobalScope(): CoroutineScope = GlobalScope
    fun provideIoScheduler(): Scheduler = Schedulers.io()
    fun provideComputationScheduler(): Scheduler = Schedulers.computation()
}
