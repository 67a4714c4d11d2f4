/*
 * Supplies the RxJava Scheduler for IO work from SchedulingModule.INSTANCE.provideIoScheduler,
 * exposing it both through get() and through the static provideIoScheduler.
 */
package com.stripe.core.scheduling.dagger;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

import io.reactivex.Scheduler;

public final class SchedulingModule_ProvideIoSchedulerFactory implements Factory<Scheduler> {
  @Override
  public Scheduler get() {
    return provideIoScheduler();
  }

  public static SchedulingModule_ProvideIoSchedulerFactory create() {
    return SchedulingModule_ProvideIoSchedulerFactory.InstanceHolder.INSTANCE;
  }

  public static Scheduler provideIoScheduler() {
    return Preconditions.checkNotNullFromProvides(SchedulingModule.INSTANCE.provideIoScheduler());
  }

  private static final class InstanceHolder {
    /**
     * Built once, on first access to InstanceHolder; the factory has no fields, so sharing it
     * changes nothing about what get() returns.
     */
    private static final SchedulingModule_ProvideIoSchedulerFactory INSTANCE = new SchedulingModule_ProvideIoSchedulerFactory();
  }
}
