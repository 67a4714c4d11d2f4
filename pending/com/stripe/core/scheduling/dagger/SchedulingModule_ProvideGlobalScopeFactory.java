package com.stripe.core.scheduling.dagger;

import eb.l0_2;

import app.di.providers.d_2;
import app.di.providers.f_2;

/**
 * Dependency-free factory: create() always returns the one holder instance, while every get() asks
 * the module again for the scope.
 */
public final class SchedulingModule_ProvideGlobalScopeFactory implements d_2<l0_2> {
  @Override
  public l0_2 get() {
    return provideGlobalScope();
  }

  public static SchedulingModule_ProvideGlobalScopeFactory create() {
    return SchedulingModule_ProvideGlobalScopeFactory.InstanceHolder.INSTANCE;
  }

  public static l0_2 provideGlobalScope() {
    return f_2.d(SchedulingModule.INSTANCE.provideGlobalScope());
  }

  private static final class InstanceHolder {
    private static final SchedulingModule_ProvideGlobalScopeFactory INSTANCE = new SchedulingModule_ProvideGlobalScopeFactory();
  }
}
