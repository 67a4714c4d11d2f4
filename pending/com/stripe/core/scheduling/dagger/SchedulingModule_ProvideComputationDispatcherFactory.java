package com.stripe.core.scheduling.dagger;

import eb.h0_2;

import app.di.providers.d_2;
import app.di.providers.f_2;

public final class SchedulingModule_ProvideComputationDispatcherFactory implements d_2<h0_2> {
  @Override
  public h0_2 get() {
    return provideComputationDispatcher();
  }

  public static SchedulingModule_ProvideComputationDispatcherFactory create() {
    return SchedulingModule_ProvideComputationDispatcherFactory.InstanceHolder.INSTANCE;
  }

  public static h0_2 provideComputationDispatcher() {
    return f_2.d(SchedulingModule.INSTANCE.provideComputationDispatcher());
  }

  /**
   * Holder idiom: the JVM initializes this nested class only on the first create() call, so one
   * shared stateless instance exists without explicit locking.
   */
  private static final class InstanceHolder {
    private static final SchedulingModule_ProvideComputationDispatcherFactory INSTANCE = new SchedulingModule_ProvideComputationDispatcherFactory();
  }
}
