package com.stripe.core.stripeterminal.log;

import com.stripe.core.time.Clock;

import ha.a_2;

import app.di.providers.d_2;

public final class EventFactory_Factory implements d_2<EventFactory> {
  private final a_2<Clock> clockProvider;

  public EventFactory_Factory(a_2<Clock> clockProvider) {
    this.clockProvider = clockProvider;
  }

  /**
   * Every get() constructs a new EventFactory around whatever clock the provider returns at that
   * moment.
   */
  @Override
  public EventFactory get() {
    return newInstance(clockProvider.get());
  }

  public static EventFactory_Factory create(a_2<Clock> clockProvider) {
    return new EventFactory_Factory(clockProvider);
  }

  public static EventFactory newInstance(Clock clock) {
    return new EventFactory(clock);
  }
}
