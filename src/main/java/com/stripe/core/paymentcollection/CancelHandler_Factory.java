/*
 * Makes CancelHandler instances from a CoroutineScope. get() resolves the scope provider on each
 * call and forwards the scope to newInstance(), which can also be called directly when a scope is
 * already available. The factory holds no other state.
 */
package com.stripe.core.paymentcollection;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class CancelHandler_Factory implements Factory<CancelHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public CancelHandler_Factory(Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public CancelHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static CancelHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new CancelHandler_Factory(coroutineScopeProvider);
  }

  public static CancelHandler newInstance(CoroutineScope coroutineScope) {
    return new CancelHandler(coroutineScope);
  }
}
