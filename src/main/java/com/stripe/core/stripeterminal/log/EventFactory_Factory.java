/*
 * Builds a new EventFactory on each get() from a Clock resolved through its provider; newInstance
 * exposes the bare constructor call for use without providers.
 */
package com.stripe.core.stripeterminal.log;

import com.stripe.core.time.Clock;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class EventFactory_Factory implements Factory<EventFactory> {
  private final Provider<Clock> clockProvider;

  public EventFactory_Factory(Provider<Clock> clockProvider) {
    this.clockProvider = clockProvider;
  }

  @Override
  public EventFactory get() {
    // The clock is fetched anew on every call, so each EventFactory gets whatever Clock the
    // provider returns at that moment.
    return newInstance(clockProvider.get());
  }

  public static EventFactory_Factory create(Provider<Clock> clockProvider) {
    return new EventFactory_Factory(clockProvider);
  }

  public static EventFactory newInstance(Clock clock) {
    return new EventFactory(clock);
  }
}
