// Stand-in for the card-reader SDK's AIDL RPC server types; the SDK is not served.
package com.stripe.core.aidlrpcserver

interface AidlRpcRequestHandler
interface RequestHandlerObserver
interface SerializationHandlerMapper
interface ServiceHandlerMapper
interface AidlRpcRawMessageHandler

/** Serializes replies for one named handler. */
class AidlRpcCallbackHandler(val handlerName: String, val serialize: (ByteArray) -> ByteArray)
