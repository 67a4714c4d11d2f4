/*
 * Produces TippingHandler objects from a stored CoroutineScope provider. get() resolves the
 * provider on every call and passes the scope to newInstance, which calls the handler's
 * constructor.
 */
package com.stripe.core.paymentcollection;

import app.di.providers.Factory;
import kotlinx.coroutines.CoroutineScope;
import javax.inject.Provider;

public final class TippingHandler_Factory implements Factory<TippingHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public TippingHandler_Factory(Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  public static TippingHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new TippingHandler_Factory(coroutineScopeProvider);
  }

  /**
   * Skips the provider for callers that already have a scope in hand.
   */
  public static TippingHandler newInstance(CoroutineScope coroutineScope) {
    return new TippingHandler(coroutineScope);
  }

  @Override
  public TippingHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }
}
