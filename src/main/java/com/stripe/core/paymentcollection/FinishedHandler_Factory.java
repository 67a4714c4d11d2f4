/*
 * Constructs FinishedHandler instances with a CoroutineScope. The factory's one field is the scope
 * provider, which get() resolves lazily and hands to newInstance(). Callers that already own a
 * scope can call newInstance() themselves and bypass the provider.
 */
package com.stripe.core.paymentcollection;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class FinishedHandler_Factory implements Factory<FinishedHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public FinishedHandler_Factory(Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public FinishedHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static FinishedHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new FinishedHandler_Factory(coroutineScopeProvider);
  }

  public static FinishedHandler newInstance(CoroutineScope coroutineScope) {
    return new FinishedHandler(coroutineScope);
  }
}
