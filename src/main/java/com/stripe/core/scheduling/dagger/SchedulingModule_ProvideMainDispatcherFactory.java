/*
 * Supplies a CoroutineDispatcher from SchedulingModule.INSTANCE.provideMainDispatcher. create()
 * hands out one shared stateless factory, and get() forwards to the static provideMainDispatcher.
 */
package com.stripe.core.scheduling.dagger;

import kotlinx.coroutines.CoroutineDispatcher;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class SchedulingModule_ProvideMainDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideMainDispatcher();
  }

  public static SchedulingModule_ProvideMainDispatcherFactory create() {
    return SchedulingModule_ProvideMainDispatcherFactory.InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to the module on every call and passes its result through
   * Preconditions.checkNotNullFromProvides before returning it.
   */
  public static CoroutineDispatcher provideMainDispatcher() {
    return Preconditions.checkNotNullFromProvides(SchedulingModule.INSTANCE.provideMainDispatcher());
  }

  private static final class InstanceHolder {
    private static final SchedulingModule_ProvideMainDispatcherFactory INSTANCE = new SchedulingModule_ProvideMainDispatcherFactory();
  }
}
