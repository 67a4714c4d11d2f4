// Stand-in for the card-reader SDK's batch dispatching types; the SDK is not served.
package com.stripe.core.batchdispatcher


interface Dispatcher<T> {
    suspend fun dispatch(items: List<T>): Result

    sealed class Result {
        object Success : Result()
        object Retry : Result()
        object Failure : Result()
    }
}

class BatchDispatcher<T>(val collector: Collector<T>, val dispatcher: Dispatcher<T>)
