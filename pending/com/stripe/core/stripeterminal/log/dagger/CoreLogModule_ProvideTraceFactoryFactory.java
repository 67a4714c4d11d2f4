package com.stripe.core.stripeterminal.log.dagger;

import com.stripe.core.stripeterminal.log.TraceFactory;
import com.stripe.core.stripeterminal.log.TraceManager;
import com.stripe.core.time.Clock;

import ha.a_2;

import app.di.providers.d_2;
import app.di.providers.f_2;

/**
 * Mirrors TraceFactory_Factory but builds through CoreLogModule. Both dependencies are fetched
 * again from their providers on every get().
 */
public final class CoreLogModule_ProvideTraceFactoryFactory implements d_2<TraceFactory> {
  private final a_2<Clock> clockProvider;

  private final a_2<TraceManager> traceManagerProvider;

  public CoreLogModule_ProvideTraceFactoryFactory(a_2<Clock> clockProvider,
      a_2<TraceManager> traceManagerProvider) {
    this.clockProvider = clockProvider;
    this.traceManagerProvider = traceManagerProvider;
  }

  @Override
  public TraceFactory get() {
    return provideTraceFactory(clockProvider.get(), traceManagerProvider.get());
  }

  public static CoreLogModule_ProvideTraceFactoryFactory create(
      a_2<Clock> clockProvider,
      a_2<TraceManager> traceManagerProvider) {
    return new CoreLogModule_ProvideTraceFactoryFactory(clockProvider, traceManagerProvider);
  }

  /**
   * The two arguments have distinct types, so a swapped order fails to compile instead of silently
   * mixing up the values.
   */
  public static TraceFactory provideTraceFactory(Clock clock, TraceManager traceManager) {
    return f_2.d(CoreLogModule.INSTANCE.provideTraceFactory(clock, traceManager));
  }
}
