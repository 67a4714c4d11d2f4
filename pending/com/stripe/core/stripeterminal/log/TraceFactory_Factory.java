package com.stripe.core.stripeterminal.log;

import com.stripe.core.time.Clock;

import ha.a_2;

import app.di.providers.d_2;

public final class TraceFactory_Factory implements d_2<TraceFactory> {
  private final a_2<Clock> clockProvider;

  private final a_2<TraceManager> traceManagerProvider;

  public TraceFactory_Factory(a_2<Clock> clockProvider,
      a_2<TraceManager> traceManagerProvider) {
    this.clockProvider = clockProvider;
    this.traceManagerProvider = traceManagerProvider;
  }

  @Override
  public TraceFactory get() {
    // The clock goes first and the trace manager second, matching the TraceFactory constructor.
    // Each get() creates a new factory from the providers' current values.
    return newInstance(clockProvider.get(), traceManagerProvider.get());
  }

  public static TraceFactory_Factory create(a_2<Clock> clockProvider,
      a_2<TraceManager> traceManagerProvider) {
    return new TraceFactory_Factory(clockProvider, traceManagerProvider);
  }

  public static TraceFactory newInstance(Clock clock, TraceManager traceManager) {
    return new TraceFactory(clock, traceManager);
  }
}
