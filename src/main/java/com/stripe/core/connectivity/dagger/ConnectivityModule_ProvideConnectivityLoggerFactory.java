/*
 * Adapts the connectivity module's logger provision to the Factory interface. The four providers
 * are stored at construction. Each get resolves them and hands the values to the static
 * provideConnectivityLogger. That method calls the shared ConnectivityModule.INSTANCE and returns
 * its result through Preconditions.checkNotNullFromProvides. Nothing is cached here, so every get
 * asks the providers again and calls the module again.
 */
package com.stripe.core.connectivity.dagger;

import com.stripe.core.connectivity.ConnectivityLogger;
import com.stripe.core.connectivity.ConnectivityRepository;
import com.stripe.core.connectivity.WifiConfigurationStore;
import com.stripe.core.logging.TraceLogger;

import kotlinx.coroutines.CoroutineDispatcher;

import javax.inject.Provider;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class ConnectivityModule_ProvideConnectivityLoggerFactory implements Factory<ConnectivityLogger> {
  private final Provider<ConnectivityRepository> connectivityRepositoryProvider;

  /**
   * Supplies the store passed as the module method's second argument, between the repository and
   * the trace logger.
   */
  private final Provider<WifiConfigurationStore> wifiConnectConfigurationStoreProvider;

  private final Provider<TraceLogger> traceLoggerProvider;

  private final Provider<CoroutineDispatcher> coroutineDispatcherProvider;

  public ConnectivityModule_ProvideConnectivityLoggerFactory(
      Provider<ConnectivityRepository> connectivityRepositoryProvider,
      Provider<WifiConfigurationStore> wifiConnectConfigurationStoreProvider,
      Provider<TraceLogger> traceLoggerProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    this.connectivityRepositoryProvider = connectivityRepositoryProvider;
    this.wifiConnectConfigurationStoreProvider = wifiConnectConfigurationStoreProvider;
    this.traceLoggerProvider = traceLoggerProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
  }

  public static ConnectivityModule_ProvideConnectivityLoggerFactory create(
      Provider<ConnectivityRepository> connectivityRepositoryProvider,
      Provider<WifiConfigurationStore> wifiConnectConfigurationStoreProvider,
      Provider<TraceLogger> traceLoggerProvider,
      Provider<CoroutineDispatcher> coroutineDispatcherProvider) {
    return new ConnectivityModule_ProvideConnectivityLoggerFactory(connectivityRepositoryProvider, wifiConnectConfigurationStoreProvider, traceLoggerProvider, coroutineDispatcherProvider);
  }

  public static ConnectivityLogger provideConnectivityLogger(
      ConnectivityRepository connectivityRepository,
      WifiConfigurationStore wifiConnectConfigurationStore, TraceLogger traceLogger,
      CoroutineDispatcher coroutineDispatcher) {
    // Static entry for callers that already hold the four dependencies; the arguments go to the
    // module in the same order as this method's parameters.
    return Preconditions.checkNotNullFromProvides(ConnectivityModule.INSTANCE.provideConnectivityLogger(connectivityRepository, wifiConnectConfigurationStore, traceLogger, coroutineDispatcher));
  }

  @Override
  public ConnectivityLogger get() {
    // Java evaluates arguments left to right, so the providers are asked in the order repository,
    // store, trace logger, dispatcher, once each per call.
    return provideConnectivityLogger(connectivityRepositoryProvider.get(), wifiConnectConfigurationStoreProvider.get(), traceLoggerProvider.get(), coroutineDispatcherProvider.get());
  }
}
