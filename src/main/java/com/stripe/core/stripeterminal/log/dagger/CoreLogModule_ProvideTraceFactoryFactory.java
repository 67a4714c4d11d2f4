/*
 * Supplies a TraceFactory through CoreLogModule.INSTANCE.provideTraceFactory. It takes the same
 * Clock and TraceManager inputs as TraceFactory_Factory but leaves it to the module to decide how
 * they are combined. Both inputs come from providers and are read on every get().
 */
package com.stripe.core.stripeterminal.log.dagger;

import com.stripe.core.stripeterminal.log.TraceFactory;
import com.stripe.core.stripeterminal.log.TraceManager;
import com.stripe.core.time.Clock;

import javax.inject.Provider;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class CoreLogModule_ProvideTraceFactoryFactory implements Factory<TraceFactory> {
  private final Provider<Clock> clockProvider;

  private final Provider<TraceManager> traceManagerProvider;

  public CoreLogModule_ProvideTraceFactoryFactory(Provider<Clock> clockProvider,
      Provider<TraceManager> traceManagerProvider) {
    this.clockProvider = clockProvider;
    this.traceManagerProvider = traceManagerProvider;
  }

  @Override
  public TraceFactory get() {
    // Clock is fetched before TraceManager, following Java's left-to-right argument evaluation.
    return provideTraceFactory(clockProvider.get(), traceManagerProvider.get());
  }

  public static CoreLogModule_ProvideTraceFactoryFactory create(
      Provider<Clock> clockProvider,
      Provider<TraceManager> traceManagerProvider) {
    return new CoreLogModule_ProvideTraceFactoryFactory(clockProvider, traceManagerProvider);
  }

  public static TraceFactory provideTraceFactory(Clock clock, TraceManager traceManager) {
    // The module's result passes through Preconditions.checkNotNullFromProvides before it is
    // returned.
    return Preconditions.checkNotNullFromProvides(CoreLogModule.INSTANCE.provideTraceFactory(clock, traceManager));
  }
}
