/*
 * Creates OnlineAuthorizationMagStripeHandler objects that need only a CoroutineScope. The factory
 * keeps the scope provider unresolved, and get() queries it and forwards the result to
 * newInstance(). Each call yields a separate handler, while the scope may or may not be shared,
 * depending on the provider's binding.
 */
package com.stripe.core.paymentcollection;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class OnlineAuthorizationMagStripeHandler_Factory implements Factory<OnlineAuthorizationMagStripeHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public OnlineAuthorizationMagStripeHandler_Factory(
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public OnlineAuthorizationMagStripeHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static OnlineAuthorizationMagStripeHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new OnlineAuthorizationMagStripeHandler_Factory(coroutineScopeProvider);
  }

  public static OnlineAuthorizationMagStripeHandler newInstance(CoroutineScope coroutineScope) {
    return new OnlineAuthorizationMagStripeHandler(coroutineScope);
  }
}
