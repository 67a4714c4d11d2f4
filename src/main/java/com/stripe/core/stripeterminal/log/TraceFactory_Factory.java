/*
 * Builds a new TraceFactory on each get() by resolving a Clock and a TraceManager from their
 * providers and passing them to the constructor through newInstance.
 */
package com.stripe.core.stripeterminal.log;

import com.stripe.core.time.Clock;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class TraceFactory_Factory implements Factory<TraceFactory> {
  private final Provider<Clock> clockProvider;

  private final Provider<TraceManager> traceManagerProvider;

  public TraceFactory_Factory(Provider<Clock> clockProvider,
      Provider<TraceManager> traceManagerProvider) {
    this.clockProvider = clockProvider;
    this.traceManagerProvider = traceManagerProvider;
  }

  @Override
  public TraceFactory get() {
    // Clock is resolved before TraceManager because Java evaluates arguments left to right;
    // nothing is cached, so any sharing of the TraceManager is up to its provider.
    return newInstance(clockProvider.get(), traceManagerProvider.get());
  }

  public static TraceFactory_Factory create(Provider<Clock> clockProvider,
      Provider<TraceManager> traceManagerProvider) {
    return new TraceFactory_Factory(clockProvider, traceManagerProvider);
  }

  public static TraceFactory newInstance(Clock clock, TraceManager traceManager) {
    return new TraceFactory(clock, traceManager);
  }
}
