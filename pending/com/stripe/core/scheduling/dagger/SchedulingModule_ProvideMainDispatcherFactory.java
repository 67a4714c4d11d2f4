package com.stripe.core.scheduling.dagger;

import eb.h0_2;

import app.di.providers.d_2;
import app.di.providers.f_2;

public final class SchedulingModule_ProvideMainDispatcherFactory implements d_2<h0_2> {
  @Override
  public h0_2 get() {
    return provideMainDispatcher();
  }

  public static SchedulingModule_ProvideMainDispatcherFactory create() {
    return SchedulingModule_ProvideMainDispatcherFactory.InstanceHolder.INSTANCE;
  }

  /**
   * Each call goes back to the module. Any reuse of a single dispatcher is up to the module, not
   * this factory.
   */
  public static h0_2 provideMainDispatcher() {
    return f_2.d(SchedulingModule.INSTANCE.provideMainDispatcher());
  }

  private static final class InstanceHolder {
    private static final SchedulingModule_ProvideMainDispatcherFactory INSTANCE = new SchedulingModule_ProvideMainDispatcherFactory();
  }
}
