package com.stripe.core.scheduling.dagger;

import app.di.providers.d_2;
import app.di.providers.f_2;

import q9.e_2;

public final class SchedulingModule_ProvideIoSchedulerFactory implements d_2<e_2> {
  @Override
  public e_2 get() {
    return provideIoScheduler();
  }

  public static SchedulingModule_ProvideIoSchedulerFactory create() {
    return SchedulingModule_ProvideIoSchedulerFactory.InstanceHolder.INSTANCE;
  }

  public static e_2 provideIoScheduler() {
    return f_2.d(SchedulingModule.INSTANCE.provideIoScheduler());
  }

  /**
   * Loaded lazily on the first create(). Class initialization runs once per class loader, so every
   * caller shares this instance.
   */
  private static final class InstanceHolder {
    private static final SchedulingModule_ProvideIoSchedulerFactory INSTANCE = new SchedulingModule_ProvideIoSchedulerFactory();
  }
}
