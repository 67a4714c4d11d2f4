/*
 * Produces TimeoutHandler objects from a stored CoroutineScope provider. The provider is read only
 * in get(), and each call passes the scope it returns to newInstance, which builds a new handler.
 */
package com.stripe.core.paymentcollection;

import app.di.providers.Factory;
import kotlinx.coroutines.CoroutineScope;
import javax.inject.Provider;

public final class TimeoutHandler_Factory implements Factory<TimeoutHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public TimeoutHandler_Factory(Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  public static TimeoutHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new TimeoutHandler_Factory(coroutineScopeProvider);
  }

  /**
   * Both get() and outside callers build through this method, so the handler's constructor
   * arguments are fixed in one place.
   */
  public static TimeoutHandler newInstance(CoroutineScope coroutineScope) {
    return new TimeoutHandler(coroutineScope);
  }

  @Override
  public TimeoutHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }
}
