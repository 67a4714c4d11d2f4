/*
 * Supplies a CoroutineScope from SchedulingModule.INSTANCE.provideGlobalScope. It needs no
 * dependencies, so one stateless factory instance is shared through a lazily initialised holder.
 */
package com.stripe.core.scheduling.dagger;

import kotlinx.coroutines.CoroutineScope;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class SchedulingModule_ProvideGlobalScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    // Each call goes back to the module and nothing is cached here, so any reuse of the scope
    // depends on what the module returns.
    return provideGlobalScope();
  }

  public static SchedulingModule_ProvideGlobalScopeFactory create() {
    return SchedulingModule_ProvideGlobalScopeFactory.InstanceHolder.INSTANCE;
  }

  public static CoroutineScope provideGlobalScope() {
    return Preconditions.checkNotNullFromProvides(SchedulingModule.INSTANCE.provideGlobalScope());
  }

  private static final class InstanceHolder {
    private static final SchedulingModule_ProvideGlobalScopeFactory INSTANCE = new SchedulingModule_ProvideGlobalScopeFactory();
  }
}
