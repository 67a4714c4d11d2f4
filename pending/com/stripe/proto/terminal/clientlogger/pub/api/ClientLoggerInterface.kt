/*
 * Routes calls for the ClientLoggerService by method name to seven abstract suspend handlers that
 * a subclass implements. handleRequest casts the generic message to that method's request type and
 * lets every logger record the request. It then runs the matching handler synchronously through
 * runBlocking. Each logger then receives the response together with the data it returned before
 * the call. getMessage supplies an empty request for each of the same seven names, so both when
 * blocks must list identical names; unknown names yield a BAD_REQUEST error or null.
 */
package com.stripe.proto.terminal.clientlogger.pub.api

import com.squareup.wire.Message
import com.stripe.core.crpcserver.CrpcRequestContext
import com.stripe.core.crpcserver.CrpcResult
import com.stripe.core.crpcserver.CrpcService
import com.stripe.core.crpcserver.ServiceLogger
import com.stripe.proto.net.rpc.base.RpcEC
import kotlinx.coroutines.runBlocking

/**
 * Subclasses supply only the seven protected suspend methods, while dispatch, logging and the
 * blocking bridge stay in this class.
 */
abstract class ClientLoggerInterface : CrpcService {
  /**
   * Service name exposed through CrpcService; it differs from the "ClientLoggerApi" label passed
   * to the loggers below.
   */
  override val serviceName = "ClientLoggerService"

  override fun handleRequest(
    method: String,
    request: Message<*, *>,
    requestContext: CrpcRequestContext,
  ): CrpcResult<Message<*, *>> {
    // Every branch keeps the same order: cast, pre-call logging, handler, post-call logging,
    // return. A new method needs a branch here, a case in getMessage and a handle/abstract pair.
    when (method) {
      "reportLogEvents" -> {
        // The cast assumes the message has the type getMessage builds for this name; a message of
        // another type throws ClassCastException here rather than returning an RPC error.
        val internalRequest = request as ReportLogEventsRequest

        // Log request and save log data for response logger
        val requestLoggerData = loggers.map {
          // Each logger's pre-call result is keyed by the logger itself; if the same logger
          // instance occurs twice, toMap keeps only the later value.
          it to it.preCallAction("ClientLoggerApi", method, internalRequest, requestContext)
        }.toMap()

        // Blocks the calling thread until the subclass implementation returns its CrpcResult.
        val response = handleReportLogEvents(internalRequest, requestContext)

        // Log response
        loggers.forEach {
          // Runs only if the handler returned, since an exception from it skips this loop; each
          // logger gets back the data its own preCallAction produced.
          it.postCallAction("ClientLoggerApi", method, response, requestLoggerData[it])
        }
        return response
      }
      "reportHealthMetric" -> {
        val internalRequest = request as ReportHealthMetricRequest

        // Log request and save log data for response logger
        val requestLoggerData = loggers.map {
          it to it.preCallAction("ClientLoggerApi", method, internalRequest, requestContext)
        }.toMap()

        val response = handleReportHealthMetric(internalRequest, requestContext)

        // Log response
        loggers.forEach {
          it.postCallAction("ClientLoggerApi", method, response, requestLoggerData[it])
        }
        return response
      }
      "reportEvent" -> {
        val internalRequest = request as ReportEventRequest

        // Log request and save log data for response logger
        val requestLoggerData = loggers.map {
          it to it.preCallAction("ClientLoggerApi", method, internalRequest, requestContext)
        }.toMap()

        val response = handleReportEvent(internalRequest, requestContext)

        // Log response
        loggers.forEach {
          it.postCallAction("ClientLoggerApi", method, response, requestLoggerData[it])
        }
        return response
      }
      "reportTrace" -> {
        val internalRequest = request as ReportTraceRequest

        // Log request and save log data for response logger
        val requestLoggerData = loggers.map {
          it to it.preCallAction("ClientLoggerApi", method, internalRequest, requestContext)
        }.toMap()

        val response = handleReportTrace(internalRequest, requestContext)

        // Log response
        loggers.forEach {
          it.postCallAction("ClientLoggerApi", method, response, requestLoggerData[it])
        }
        return response
      }
      "reportObservabilityData" -> {
        val internalRequest = request as ReportObservabilityDataRequest

        // Log request and save log data for response logger
        val requestLoggerData = loggers.map {
          it to it.preCallAction("ClientLoggerApi", method, internalRequest, requestContext)
        }.toMap()

        val response = handleReportObservabilityData(internalRequest, requestContext)

        // Log response
        loggers.forEach {
          it.postCallAction("ClientLoggerApi", method, response, requestLoggerData[it])
        }
        return response
      }
      "completeUpload" -> {
        val internalRequest = request as CompleteUploadRequest

        // Log request and save log data for response logger
        val requestLoggerData = loggers.map {
          it to it.preCallAction("ClientLoggerApi", method, internalRequest, requestContext)
        }.toMap()

        val response = handleCompleteUpload(internalRequest, requestContext)

        // Log response
        loggers.forEach {
          it.postCallAction("ClientLoggerApi", method, response, requestLoggerData[it])
        }
        return response
      }
      "createUpload" -> {
        val internalRequest = request as CreateUploadRequest

        // Log request and save log data for response logger
        val requestLoggerData = loggers.map {
          it to it.preCallAction("ClientLoggerApi", method, internalRequest, requestContext)
        }.toMap()

        val response = handleCreateUpload(internalRequest, requestContext)

        // Log response
        loggers.forEach {
          it.postCallAction("ClientLoggerApi", method, response, requestLoggerData[it])
        }
        return response
      }
    }
    // Reached only when no branch matched, for example the method "reportMetrics"; no logger runs
    // for such a call.
    return CrpcResult.RpcError(
      RpcEC.BAD_REQUEST,
      "Unable to handle RPC request, method not found: $method",
      true,
    )
  }

  /**
   * Returns a fresh default-constructed request whose type matches the cast in the corresponding
   * handleRequest branch, or null for an unknown name.
   */
  override fun getMessage(method: String): Message<*, *>? =
    when (method) {
      "reportLogEvents" -> {
        ReportLogEventsRequest()
      }
      "reportHealthMetric" -> {
        ReportHealthMetricRequest()
      }
      "reportEvent" -> {
        ReportEventRequest()
      }
      "reportTrace" -> {
        ReportTraceRequest()
      }
      "reportObservabilityData" -> {
        ReportObservabilityDataRequest()
      }
      "completeUpload" -> {
        CompleteUploadRequest()
      }
      "createUpload" -> {
        CreateUploadRequest()
      }
      else -> null
    }


  /**
   * runBlocking turns the suspend call into a synchronous one because handleRequest is not a
   * suspend function; it holds the calling thread for the whole call.
   */
  private fun handleReportLogEvents(
    request: ReportLogEventsRequest,
    context: CrpcRequestContext,
  ): CrpcResult<ReportLogEventsResponse> = runBlocking {
    reportLogEvents(request, context)
  }

  /**
   * Implemented by the subclass; its result is returned to the caller unchanged after post-call
   * logging.
   */
  protected abstract suspend fun reportLogEvents(
    request: ReportLogEventsRequest,
    context: CrpcRequestContext,
  ): CrpcResult<ReportLogEventsResponse>

  private fun handleReportHealthMetric(
    request: ReportHealthMetricRequest,
    context: CrpcRequestContext,
  ): CrpcResult<ReportHealthMetricResponse> = runBlocking {
    reportHealthMetric(request, context)
  }

  /**
   * Same contract as reportLogEvents, for health metric requests.
   */
  protected abstract suspend fun reportHealthMetric(
    request: ReportHealthMetricRequest,
    context: CrpcRequestContext,
  ): CrpcResult<ReportHealthMetricResponse>

  private fun handleReportEvent(
    request: ReportEventRequest,
    context: CrpcRequestContext,
  ): CrpcResult<ReportEventResponse> = runBlocking {
    reportEvent(request, context)
  }

  /**
   * Same contract as reportLogEvents, for single event requests.
   */
  protected abstract suspend fun reportEvent(
    request: ReportEventRequest,
    context: CrpcRequestContext,
  ): CrpcResult<ReportEventResponse>

  private fun handleReportTrace(
    request: ReportTraceRequest,
    context: CrpcRequestContext,
  ): CrpcResult<ReportTraceResponse> = runBlocking {
    reportTrace(request, context)
  }

  /**
   * Same contract as reportLogEvents, for trace requests.
   */
  protected abstract suspend fun reportTrace(
    request: ReportTraceRequest,
    context: CrpcRequestContext,
  ): CrpcResult<ReportTraceResponse>

  private fun handleReportObservabilityData(
    request: ReportObservabilityDataRequest,
    context: CrpcRequestContext,
  ): CrpcResult<ReportObservabilityDataResponse> = runBlocking {
    reportObservabilityData(request, context)
  }

  /**
   * Same contract as reportLogEvents, for observability data requests.
   */
  protected abstract suspend fun reportObservabilityData(
    request: ReportObservabilityDataRequest,
    context: CrpcRequestContext,
  ): CrpcResult<ReportObservabilityDataResponse>

  private fun handleCompleteUpload(
    request: CompleteUploadRequest,
    context: CrpcRequestContext,
  ): CrpcResult<CompleteUploadResponse> = runBlocking {
    completeUpload(request, context)
  }

  /**
   * Same contract as reportLogEvents, for upload completion requests.
   */
  protected abstract suspend fun completeUpload(
    request: CompleteUploadRequest,
    context: CrpcRequestContext,
  ): CrpcResult<CompleteUploadResponse>

  private fun handleCreateUpload(
    request: CreateUploadRequest,
    context: CrpcRequestContext,
  ): CrpcResult<CreateUploadResponse> = runBlocking {
    createUpload(request, context)
  }

  /**
   * Same contract as reportLogEvents, for upload creation requests; it runs through
   * handleCreateUpload like the others.
   */
  protected abstract suspend fun createUpload(
    request: CreateUploadRequest,
    context: CrpcRequestContext,
  ): CrpcResult<CreateUploadResponse>
}
