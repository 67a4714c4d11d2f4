package com.stripe.core.aidlrpcserver.dagger;

import com.stripe.core.aidlrpcserver.AidlRpcRequestHandler;
import com.stripe.core.aidlrpcserver.ServiceHandlerMapper;
import com.stripe.core.stripeterminal.log.Log;

import ha.a_2;

import app.di.providers.d_2;
import app.di.providers.f_2;

/**
 * The provider fields are resolved only inside get(), once per call, with no caching in this
 * class.
 */
public final class AidlRpcServerModule_Base_ProvideAidlRpcRequestHandler$aidlrpcserver_releaseFactory implements d_2<AidlRpcRequestHandler> {
  private final a_2<ServiceHandlerMapper> handlerMapperProvider;

  private final a_2<Log> loggerProvider;

  public AidlRpcServerModule_Base_ProvideAidlRpcRequestHandler$aidlrpcserver_releaseFactory(
      a_2<ServiceHandlerMapper> handlerMapperProvider, a_2<Log> loggerProvider) {
    this.handlerMapperProvider = handlerMapperProvider;
    this.loggerProvider = loggerProvider;
  }

  public static AidlRpcServerModule_Base_ProvideAidlRpcRequestHandler$aidlrpcserver_releaseFactory create(
      a_2<ServiceHandlerMapper> handlerMapperProvider, a_2<Log> loggerProvider) {
    return new AidlRpcServerModule_Base_ProvideAidlRpcRequestHandler$aidlrpcserver_releaseFactory(handlerMapperProvider, loggerProvider);
  }

  /**
   * Mapper comes before logger, matching the module method. The value goes through f_2.d before it
   * is returned.
   */
  public static AidlRpcRequestHandler provideAidlRpcRequestHandler$aidlrpcserver_release(
      ServiceHandlerMapper handlerMapper, Log logger) {
    return f_2.d(AidlRpcServerModule.Base.INSTANCE.provideAidlRpcRequestHandler$aidlrpcserver_release(handlerMapper, logger));
  }

  @Override
  public AidlRpcRequestHandler get() {
    return provideAidlRpcRequestHandler$aidlrpcserver_release(handlerMapperProvider.get(), loggerProvider.get());
  }
}
