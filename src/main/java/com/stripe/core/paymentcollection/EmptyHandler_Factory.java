/*
 * Returns a new EmptyHandler on every get(), built from whatever CoroutineScope the stored
 * provider yields at that moment. create() wraps a provider in a factory, and newInstance() builds
 * a handler without any provider.
 */
package com.stripe.core.paymentcollection;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class EmptyHandler_Factory implements Factory<EmptyHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public EmptyHandler_Factory(Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public EmptyHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static EmptyHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new EmptyHandler_Factory(coroutineScopeProvider);
  }

  public static EmptyHandler newInstance(CoroutineScope coroutineScope) {
    return new EmptyHandler(coroutineScope);
  }
}
