/*
 * Supplies an RxJava Scheduler for computation work by delegating to
 * SchedulingModule.INSTANCE.provideComputationScheduler and passing the result through
 * Preconditions.checkNotNullFromProvides.
 */
package com.stripe.core.scheduling.dagger;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

import io.reactivex.Scheduler;

public final class SchedulingModule_ProvideComputationSchedulerFactory implements Factory<Scheduler> {
  @Override
  public Scheduler get() {
    return provideComputationScheduler();
  }

  public static SchedulingModule_ProvideComputationSchedulerFactory create() {
    return SchedulingModule_ProvideComputationSchedulerFactory.InstanceHolder.INSTANCE;
  }

  public static Scheduler provideComputationScheduler() {
    return Preconditions.checkNotNullFromProvides(SchedulingModule.INSTANCE.provideComputationScheduler());
  }

  /**
   * Holder class: the JVM initialises INSTANCE once, the first time create() touches it, so no
   * factory is built until one is asked for.
   */
  private static final class InstanceHolder {
    private static final SchedulingModule_ProvideComputationSchedulerFactory INSTANCE = new SchedulingModule_ProvideComputationSchedulerFactory();
  }
}
