package com.stripe.core.scheduling.dagger;

import app.di.providers.d_2;
import app.di.providers.f_2;

import q9.e_2;

/**
 * Takes no dependencies, so create() always hands out one shared instance, while every get() calls
 * the module again.
 */
public final class SchedulingModule_ProvideComputationSchedulerFactory implements d_2<e_2> {
  @Override
  public e_2 get() {
    return provideComputationScheduler();
  }

  public static SchedulingModule_ProvideComputationSchedulerFactory create() {
    return SchedulingModule_ProvideComputationSchedulerFactory.InstanceHolder.INSTANCE;
  }

  public static e_2 provideComputationScheduler() {
    return f_2.d(SchedulingModule.INSTANCE.provideComputationScheduler());
  }

  private static final class InstanceHolder {
    private static final SchedulingModule_ProvideComputationSchedulerFactory INSTANCE = new SchedulingModule_ProvideComputationSchedulerFactory();
  }
}
