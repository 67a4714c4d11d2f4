/*
 * Produces a StructuredEventLogger for dependency injection from three injected dependencies: a
 * BatchDispatcher of ObservabilityData, a Clock and a BaseSearchIndicesProvider. The factory
 * stores the StructuredEventLoggerModule and one Provider per dependency. On every call, get()
 * resolves all three providers and hands the values to the module's provider method. The result
 * passes through checkNotNull before it is returned. No instance is cached here, so repeated get()
 * calls build the logger again through the module.
 */
package com.stripe.core.logging.dagger;

import com.stripe.core.batchdispatcher.BatchDispatcher;
import com.stripe.core.logging.BaseSearchIndicesProvider;
import com.stripe.core.logging.StructuredEventLogger;
import com.stripe.core.time.Clock;
import com.stripe.proto.terminal.clientlogger.pub.message.observability_schema.ObservabilityData;

import javax.inject.Provider;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class StructuredEventLoggerModule_ProvideStructuredEventLoggerFactory implements Factory<StructuredEventLogger> {
  private final StructuredEventLoggerModule module;

  private final
      Provider<BatchDispatcher<ObservabilityData>> observabilityDataBatchDispatcherProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<BaseSearchIndicesProvider> baseSearchIndicesProvider;

  public StructuredEventLoggerModule_ProvideStructuredEventLoggerFactory(
      StructuredEventLoggerModule module,
      Provider<BatchDispatcher<ObservabilityData>> observabilityDataBatchDispatcherProvider,
      Provider<Clock> clockProvider,
      Provider<BaseSearchIndicesProvider> baseSearchIndicesProvider) {
    this.module = module;
    this.observabilityDataBatchDispatcherProvider = observabilityDataBatchDispatcherProvider;
    this.clockProvider = clockProvider;
    this.baseSearchIndicesProvider = baseSearchIndicesProvider;
  }

  @Override
  public StructuredEventLogger get() {
    // The providers are resolved in argument order, first the dispatcher, then the clock, then the
    // search indices, each once per call.
    return provideStructuredEventLogger(module, observabilityDataBatchDispatcherProvider.get(), clockProvider.get(), baseSearchIndicesProvider.get());
  }

  public static StructuredEventLoggerModule_ProvideStructuredEventLoggerFactory create(
      StructuredEventLoggerModule module,
      Provider<BatchDispatcher<ObservabilityData>> observabilityDataBatchDispatcherProvider,
      Provider<Clock> clockProvider,
      Provider<BaseSearchIndicesProvider> baseSearchIndicesProvider) {
    return new StructuredEventLoggerModule_ProvideStructuredEventLoggerFactory(module, observabilityDataBatchDispatcherProvider, clockProvider, baseSearchIndicesProvider);
  }

  /**
   * Takes values that are already resolved, so the same module call can be made without any
   * Provider wrapping; get() is a thin wrapper over this method.
   */
  public static StructuredEventLogger provideStructuredEventLogger(
      StructuredEventLoggerModule instance,
      BatchDispatcher<ObservabilityData> observabilityDataBatchDispatcher, Clock clock,
      BaseSearchIndicesProvider baseSearchIndicesProvider) {
    return Preconditions.checkNotNull(instance.provideStructuredEventLogger(observabilityDataBatchDispatcher, clock, baseSearchIndicesProvider));
  }
}
