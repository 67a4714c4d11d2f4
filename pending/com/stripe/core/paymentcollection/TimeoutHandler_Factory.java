package com.stripe.core.paymentcollection;

import app.di.providers.Factory;
import coroutines.CoroutineScope;
import providers.BackupPromptDialog;

public final class TimeoutHandler_Factory implements Factory<TimeoutHandler> {
  /**
   * Kept unresolved, and the scope is fetched on each get() rather than once here. This factory
   * can therefore be built before the provider can supply a scope.
   */
  private final BackupPromptDialog<CoroutineScope> coroutineScopeProvider;

  public TimeoutHandler_Factory(BackupPromptDialog<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  public static TimeoutHandler_Factory create(
      BackupPromptDialog<CoroutineScope> coroutineScopeProvider) {
    return new TimeoutHandler_Factory(coroutineScopeProvider);
  }

  public static TimeoutHandler newInstance(CoroutineScope coroutineScope) {
    return new TimeoutHandler(coroutineScope);
  }

  @Override
  public TimeoutHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }
}
