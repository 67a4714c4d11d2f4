/*
 * Supplies a CoroutineScope by pulling a dispatcher from the injected provider and handing it to
 * SchedulingModule.INSTANCE.provideAppScope, with the result passed through
 * Preconditions.checkNotNullFromProvides.
 */
package com.stripe.core.scheduling.dagger;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;
import app.di.providers.Preconditions;

public final class SchedulingModule_ProvideAppScopeFactory implements Factory<CoroutineScope> {
  /**
   * Kept as a provider, not a value, and queried only inside get(), so the dispatcher is looked up
   * again on every call.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  public SchedulingModule_ProvideAppScopeFactory(
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    return provideAppScope(ioDispatcherProvider.get());
  }

  public static SchedulingModule_ProvideAppScopeFactory create(
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new SchedulingModule_ProvideAppScopeFactory(ioDispatcherProvider);
  }

  public static CoroutineScope provideAppScope(CoroutineDispatcher ioDispatcher) {
    // Static so a caller that already holds a dispatcher can build the scope without a factory
    // instance.
    return Preconditions.checkNotNullFromProvides(SchedulingModule.INSTANCE.provideAppScope(ioDispatcher));
  }
}
