/*
 * Supplies the IO CoroutineDispatcher by delegating to
 * SchedulingModule.INSTANCE.provideIoDispatcher, with the result passed through
 * Preconditions.checkNotNullFromProvides.
 */
package com.stripe.core.scheduling.dagger;

import kotlinx.coroutines.CoroutineDispatcher;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class SchedulingModule_ProvideIoDispatcherFactory implements Factory<CoroutineDispatcher> {
  @Override
  public CoroutineDispatcher get() {
    return provideIoDispatcher();
  }

  public static SchedulingModule_ProvideIoDispatcherFactory create() {
    return SchedulingModule_ProvideIoDispatcherFactory.InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher provideIoDispatcher() {
    // Static entry point that needs no factory object; get() forwards here, so both routes share
    // one code path and the same check.
    return Preconditions.checkNotNullFromProvides(SchedulingModule.INSTANCE.provideIoDispatcher());
  }

  private static final class InstanceHolder {
    private static final SchedulingModule_ProvideIoDispatcherFactory INSTANCE = new SchedulingModule_ProvideIoDispatcherFactory();
  }
}
