/*
 * Supplies the computation CoroutineDispatcher from SchedulingModule.INSTANCE. get() and the
 * static provideComputationDispatcher share one path, so both return what the module returns after
 * Preconditions.checkNotNullFromProvides.
 */
package com.stripe.core.scheduling.dagger;

import kotlinx.coroutines.CoroutineDispatcher;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class SchedulingModule_ProvideComputationDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideComputationDispatcher();
  }

  public static SchedulingModule_ProvideComputationDispatcherFactory create() {
    // Returns the one shared factory, since it has no state and a single instance can serve every
    // caller.
    return SchedulingModule_ProvideComputationDispatcherFactory.InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher provideComputationDispatcher() {
    return Preconditions.checkNotNullFromProvides(SchedulingModule.INSTANCE.provideComputationDispatcher());
  }

  private static final class InstanceHolder {
    private static final SchedulingModule_ProvideComputationDispatcherFactory INSTANCE = new SchedulingModule_ProvideComputationDispatcherFactory();
  }
}
