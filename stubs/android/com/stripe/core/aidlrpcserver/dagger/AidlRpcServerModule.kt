// Stand-in for the card-reader SDK's AIDL RPC server module; the SDK is not served.
package com.stripe.core.aidlrpcserver.dagger

import com.stripe.core.aidlrpcserver.*
import com.stripe.core.rpc.server.observability.RpcRequestObserver
import com.stripe.core.stripeterminal.log.Log

abstract class AidlRpcServerModule {
    object Base {
        @JvmName("provideAidlRpcMessageHandlerListenerFactory\$aidlrpcserver_release")
        fun provideAidlRpcMessageHandlerListenerFactory(serializationHandlerMapper: SerializationHandlerMapper) =
            AidlRpcCallbackHandlerFactory { handlerName, serialize -> AidlRpcCallbackHandler(handlerName) { serialize.invoke(it) } }

        @JvmName("provideAidlRpcRawMessageHandler\$aidlrpcserver_release")
        fun provideAidlRpcRawMessageHandler(requestHandler: AidlRpcRequestHandler, callbackHandlerFactory: AidlRpcCallbackHandlerFactory,
            requestHandlerObserver: RequestHandlerObserver, logger: Log): AidlRpcRawMessageHandler = object : AidlRpcRawMessageHandler {}

        @JvmName("provideAidlRpcRequestHandler\$aidlrpcserver_release")
        fun provideAidlRpcRequestHandler(handlerMapper: ServiceHandlerMapper, logger: Log): AidlRpcRequestHandler = object : AidlRpcRequestHandler {}

        @JvmName("provideRequestHandlerObserver\$aidlrpcserver_release")
        fun provideRequestHandlerObserver(logger: Log, rpcRequestObserver: RpcRequestObserver, prefix: String): RequestHandlerObserver =
            object : RequestHandlerObserver {}
    }

    object Default {
        fun provideSerializationHandlerMapper(): SerializationHandlerMapper = object : SerializationHandlerMapper {}
    }
}
