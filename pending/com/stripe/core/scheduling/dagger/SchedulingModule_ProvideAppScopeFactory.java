package com.stripe.core.scheduling.dagger;

import eb.h0_2;
import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;
import app.di.providers.f_2;

/**
 * Builds the app scope from the IO dispatcher. The dispatcher is fetched from its provider on
 * every get(), and nothing here caches the scope.
 */
public final class SchedulingModule_ProvideAppScopeFactory implements d_2<l0_2> {
  private final a_2<h0_2> ioDispatcherProvider;

  public SchedulingModule_ProvideAppScopeFactory(
      a_2<h0_2> ioDispatcherProvider) {
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public l0_2 get() {
    return provideAppScope(ioDispatcherProvider.get());
  }

  public static SchedulingModule_ProvideAppScopeFactory create(
      a_2<h0_2> ioDispatcherProvider) {
    return new SchedulingModule_ProvideAppScopeFactory(ioDispatcherProvider);
  }

  public static l0_2 provideAppScope(h0_2 ioDispatcher) {
    return f_2.d(SchedulingModule.INSTANCE.provideAppScope(ioDispatcher));
  }
}
