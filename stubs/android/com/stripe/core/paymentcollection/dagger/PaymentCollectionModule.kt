// Stand-in for the card-reader SDK's payment collection module; the SDK is not served.
package com.stripe.core.paymentcollection.dagger

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

object PaymentCollectionModule {
    /** One thread, so collection steps run in order. */
    fun providePaymentCollectionDispatcher(): CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
}
