package com.stripe.core.aidlrpcserver.dagger;

import com.stripe.core.aidlrpcserver.RequestHandlerObserver;
import com.stripe.core.rpc.server.observability.RpcRequestObserver;
import com.stripe.core.stripeterminal.log.Log;

import ha.a_2;

import app.di.providers.d_2;
import app.di.providers.f_2;

/**
 * The prefix arrives as a plain String provider. Any other String binding of the same kind would
 * be picked up just as readily.
 */
public final class AidlRpcServerModule_Base_ProvideRequestHandlerObserver$aidlrpcserver_releaseFactory implements d_2<RequestHandlerObserver> {
  private final a_2<Log> loggerProvider;

  private final a_2<RpcRequestObserver> rpcRequestObserverProvider;

  private final a_2<String> prefixProvider;

  public AidlRpcServerModule_Base_ProvideRequestHandlerObserver$aidlrpcserver_releaseFactory(
      a_2<Log> loggerProvider, a_2<RpcRequestObserver> rpcRequestObserverProvider,
      a_2<String> prefixProvider) {
    this.loggerProvider = loggerProvider;
    this.rpcRequestObserverProvider = rpcRequestObserverProvider;
    this.prefixProvider = prefixProvider;
  }

  public static AidlRpcServerModule_Base_ProvideRequestHandlerObserver$aidlrpcserver_releaseFactory create(
      a_2<Log> loggerProvider, a_2<RpcRequestObserver> rpcRequestObserverProvider,
      a_2<String> prefixProvider) {
    return new AidlRpcServerModule_Base_ProvideRequestHandlerObserver$aidlrpcserver_releaseFactory(loggerProvider, rpcRequestObserverProvider, prefixProvider);
  }

  /**
   * Order is logger, observer, prefix, and it must match the module method. Only prefix is a
   * String, so a reorder is caught by the compiler.
   */
  public static RequestHandlerObserver provideRequestHandlerObserver$aidlrpcserver_release(
      Log logger, RpcRequestObserver rpcRequestObserver, String prefix) {
    return f_2.d(AidlRpcServerModule.Base.INSTANCE.provideRequestHandlerObserver$aidlrpcserver_release(logger, rpcRequestObserver, prefix));
  }

  @Override
  public RequestHandlerObserver get() {
    // All three providers are resolved again on every get().
    return provideRequestHandlerObserver$aidlrpcserver_release(loggerProvider.get(), rpcRequestObserverProvider.get(), prefixProvider.get());
  }
}
