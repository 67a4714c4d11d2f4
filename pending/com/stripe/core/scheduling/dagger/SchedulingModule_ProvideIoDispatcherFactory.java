package com.stripe.core.scheduling.dagger;

import eb.h0_2;

import app.di.providers.d_2;
import app.di.providers.f_2;

public final class SchedulingModule_ProvideIoDispatcherFactory implements d_2<h0_2> {
  @Override
  public h0_2 get() {
    return provideIoDispatcher();
  }

  public static SchedulingModule_ProvideIoDispatcherFactory create() {
    return SchedulingModule_ProvideIoDispatcherFactory.InstanceHolder.INSTANCE;
  }

  /**
   * Static, so callers can get the dispatcher straight from the module without a factory instance
   * or a provider.
   */
  public static h0_2 provideIoDispatcher() {
    return f_2.d(SchedulingModule.INSTANCE.provideIoDispatcher());
  }

  private static final class InstanceHolder {
    private static final SchedulingModule_ProvideIoDispatcherFactory INSTANCE = new SchedulingModule_ProvideIoDispatcherFactory();
  }
}
