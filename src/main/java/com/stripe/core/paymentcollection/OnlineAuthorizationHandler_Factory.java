/*
 * Makes OnlineAuthorizationHandler instances, each built from the CoroutineScope supplied by the
 * stored provider. The scope is looked up on every get() call rather than once at construction,
 * then passed to newInstance(). Callers that already hold a scope can use newInstance() directly
 * without a provider.
 */
package com.stripe.core.paymentcollection;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class OnlineAuthorizationHandler_Factory implements Factory<OnlineAuthorizationHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public OnlineAuthorizationHandler_Factory(
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public OnlineAuthorizationHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static OnlineAuthorizationHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new OnlineAuthorizationHandler_Factory(coroutineScopeProvider);
  }

  public static OnlineAuthorizationHandler newInstance(CoroutineScope coroutineScope) {
    return new OnlineAuthorizationHandler(coroutineScope);
  }
}
