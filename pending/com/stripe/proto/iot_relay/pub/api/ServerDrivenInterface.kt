/*
 * Turns RPC updates from an AIDL channel into calls on seven abstract suspend handlers, then
 * returns each result as an encoded RpcResponse. onUpdate decodes an RpcRequest and unwraps a
 * notification or command envelope to get a service-method name and a payload. It then routes to a
 * private handle function, which decodes the typed request, runs the matching handler with
 * runBlocking and wraps the encoded result. Decoding failures at any stage become a
 * BAD_REQUEST/INVALID_REQUEST response instead of an exception. No updates are routed here until
 * bindToServiceAndStartListening has registered this object as a listener.
 */
package com.stripe.proto.iot_relay.pub.api

import com.stripe.core.aidlrpc.AidlRpcUpdateListener
import com.stripe.proto.iot_relay.pub.message.IotCommandRequest
import com.stripe.proto.iot_relay.pub.message.IotNotification
import com.stripe.proto.net.rpc.base.ApplicationEC
import com.stripe.proto.net.rpc.base.RpcEC
import com.stripe.proto.net.rpc.base.RpcRequest
import com.stripe.proto.net.rpc.base.RpcResponse
import com.stripe.wirecrpc.AidlWireClient
import kotlinx.coroutines.runBlocking
import okio.ByteString
import java.io.IOException

/**
 * Subclasses supply the seven abstract operations; client is used only to bind and register this
 * listener.
 */
abstract class ServerDrivenInterface(val client: AidlWireClient) :
    AidlRpcUpdateListener.Stub() {
    /**
     * Each operation is called from onUpdate's thread inside runBlocking, so that thread waits
     * until it returns; exceptions other than IOException and IllegalArgumentException propagate
     * out of onUpdate.
     */
    abstract suspend fun cancelAction(request: CancelActionRequest): CancelActionResponse
    abstract suspend fun collectInputs(request: CollectInputsRequest): CollectInputsResponse
    abstract suspend fun processPaymentIntent(
        request: ProcessPaymentIntentRequest
    ): ProcessPaymentIntentResponse
    abstract suspend fun processSetupIntent(request: ProcessSetupIntentRequest):
        ProcessSetupIntentResponse
    abstract suspend fun refundPayment(request: RefundPaymentRequest): RefundPaymentResponse
    abstract suspend fun setReaderDisplay(request: SetReaderDisplayRequest): SetReaderDisplayResponse
    abstract suspend fun updateReaderAction(request: UpdateReaderActionRequest):
        UpdateReaderActionResponse

    /**
     * Template for all seven handlers: decode the payload, run the operation, and wrap the encoded
     * result with RPC_OK/OK.
     */
    private fun handleProcessSetupIntent(source: ByteString): RpcResponse {
        try {
            val request = ProcessSetupIntentRequest.ADAPTER.decode(source)
            // runBlocking bridges the synchronous binder callback to the suspend API.
            val result = runBlocking { processSetupIntent(request) }
            return RpcResponse(
                result = RpcEC.RPC_OK,
                error_code = ApplicationEC.OK,
                response = result.encodeByteString(),
            )
        } catch (e: IOException) {
            // The try covers the operation call too, so an IOException thrown by
            // processSetupIntent also maps to BAD_REQUEST, not only a malformed payload.
            return RpcResponse(
                result = RpcEC.BAD_REQUEST,
                error_code = ApplicationEC.INVALID_REQUEST,
            )
        }
    }

    private fun handleProcessPaymentIntent(source: ByteString): RpcResponse {
        try {
            val request = ProcessPaymentIntentRequest.ADAPTER.decode(source)
            val result = runBlocking { processPaymentIntent(request) }
            return RpcResponse(
                result = RpcEC.RPC_OK,
                error_code = ApplicationEC.OK,
                response = result.encodeByteString(),
            )
        } catch (e: IOException) {
            return RpcResponse(
                result = RpcEC.BAD_REQUEST,
                error_code = ApplicationEC.INVALID_REQUEST,
            )
        }
    }

    /**
     * Same decode, run and wrap sequence as handleProcessSetupIntent, for setReaderDisplay.
     */
    private fun handleSetReaderDisplay(source: ByteString): RpcResponse {
        try {
            val request = SetReaderDisplayRequest.ADAPTER.decode(source)
            val result = runBlocking { setReaderDisplay(request) }
            return RpcResponse(
                result = RpcEC.RPC_OK,
                error_code = ApplicationEC.OK,
                response = result.encodeByteString(),
            )
        } catch (e: IOException) {
            return RpcResponse(
                result = RpcEC.BAD_REQUEST,
                error_code = ApplicationEC.INVALID_REQUEST,
            )
        }
    }

    private fun handleCollectInputs(source: ByteString): RpcResponse {
        try {
            val request = CollectInputsRequest.ADAPTER.decode(source)
            val result = runBlocking { collectInputs(request) }
            return RpcResponse(
                result = RpcEC.RPC_OK,
                error_code = ApplicationEC.OK,
                response = result.encodeByteString(),
            )
        } catch (e: IOException) {
            return RpcResponse(
                result = RpcEC.BAD_REQUEST,
                error_code = ApplicationEC.INVALID_REQUEST,
            )
        }
    }

    private fun handleUpdateReaderAction(source: ByteString): RpcResponse {
        try {
            val request = UpdateReaderActionRequest.ADAPTER.decode(source)
            val result = runBlocking { updateReaderAction(request) }
            return RpcResponse(
                result = RpcEC.RPC_OK,
                error_code = ApplicationEC.OK,
                response = result.encodeByteString(),
            )
        } catch (e: IOException) {
            return RpcResponse(
                result = RpcEC.BAD_REQUEST,
                error_code = ApplicationEC.INVALID_REQUEST,
            )
        }
    }

    /**
     * Same sequence for refundPayment; a payload that fails to decode yields BAD_REQUEST without
     * calling refundPayment.
     */
    private fun handleRefundPayment(source: ByteString): RpcResponse {
        try {
            val request = RefundPaymentRequest.ADAPTER.decode(source)
            val result = runBlocking { refundPayment(request) }
            return RpcResponse(
                result = RpcEC.RPC_OK,
                error_code = ApplicationEC.OK,
                response = result.encodeByteString(),
            )
        } catch (e: IOException) {
            return RpcResponse(
                result = RpcEC.BAD_REQUEST,
                error_code = ApplicationEC.INVALID_REQUEST,
            )
        }
    }

    private fun handleCancelAction(source: ByteString): RpcResponse {
        try {
            val request = CancelActionRequest.ADAPTER.decode(source)
            val result = runBlocking { cancelAction(request) }
            return RpcResponse(
                result = RpcEC.RPC_OK,
                error_code = ApplicationEC.OK,
                response = result.encodeByteString(),
            )
        } catch (e: IOException) {
            return RpcResponse(
                result = RpcEC.BAD_REQUEST,
                error_code = ApplicationEC.INVALID_REQUEST,
            )
        }
    }

    /**
     * Null bytes make requireNotNull throw IllegalArgumentException, which the last catch turns
     * into BAD_REQUEST.
     */
    override fun onUpdate(bytes: ByteArray?): ByteArray {
        return try {
            val rpcRequest: RpcRequest = RpcRequest.ADAPTER.decode(requireNotNull(bytes))
            // If method is neither "notif" nor "command", service_method stays null and the elvis
            // fallback below returns BAD_REQUEST.
            var content: ByteString = ByteString.EMPTY
            var service_method: String? = null
            if (rpcRequest.method == "notif") {
                val notification = IotNotification.ADAPTER.decode(rpcRequest.content)
                // A missing common_metadata leaves service_method null, which takes the same
                // fallback.
                service_method = notification.common_metadata?.service_method
                content = notification.payload
            } else if(rpcRequest.method == "command") {
                val commandRequest = IotCommandRequest.ADAPTER.decode(rpcRequest.content)
                service_method = commandRequest.common_metadata?.service_method
                content = commandRequest.payload
            }
            (service_method?.let {
                // Names are matched exactly and case-sensitively. For example, method "command"
                // with service_method "RefundPayment" routes the command payload to
                // handleRefundPayment, while "refundPayment" falls to else and gets BAD_REQUEST.
                when (service_method) {
                    "ProcessSetupIntent" -> handleProcessSetupIntent(content)
                    "ProcessPaymentIntent" -> handleProcessPaymentIntent(content)
                    "SetReaderDisplay" -> handleSetReaderDisplay(content)
                    "CollectInputs" -> handleCollectInputs(content)
                    "UpdateReaderAction" -> handleUpdateReaderAction(content)
                    "RefundPayment" -> handleRefundPayment(content)
                    "CancelAction" -> handleCancelAction(content)
                    else -> RpcResponse(
                        result = RpcEC.BAD_REQUEST,
                        error_code = ApplicationEC.INVALID_REQUEST,
                    )
                }
            } ?: RpcResponse(
                result = RpcEC.BAD_REQUEST,
                error_code = ApplicationEC.INVALID_REQUEST,
            )
                )
                .encode()
        } catch (e: IOException) {
            // Covers IOException from decoding the outer RpcRequest or either envelope;
            // handler-level decode errors are already caught inside each handle function.
            RpcResponse(
                result = RpcEC.BAD_REQUEST,
                error_code = ApplicationEC.INVALID_REQUEST,
            )
                .encode()
        } catch (e: IllegalArgumentException) {
            // Reached for null input via requireNotNull.
            RpcResponse(
                result = RpcEC.BAD_REQUEST,
                error_code = ApplicationEC.INVALID_REQUEST,
            )
                .encode()
        }
    }

    /**
     * Binds the client to the given action, package and service class first, then registers this
     * object as the update listener under SERVICE_NAME.
     */
    suspend fun bindToServiceAndStartListening() {
        client.bindToService(
            "com.stripe.reader.application.RPC_REQUEST",
            "com.stripe.updater",
            "com.stripe.updater.services.IotChannelService",
        )
        client.setUpdateListener(serviceName = SERVICE_NAME, listener = this)
    }

    companion object {
        /**
         * Key used when registering this object as the update listener.
         */
        const val SERVICE_NAME = "ServerDrivenService"
    }
}
