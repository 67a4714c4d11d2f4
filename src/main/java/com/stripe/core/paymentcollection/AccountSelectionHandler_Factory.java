/*
 * Creates AccountSelectionHandler instances bound to a CoroutineScope. The scope is fetched from
 * the stored provider only when get() runs, not when create() or the constructor builds the
 * factory, and newInstance() skips the provider for callers that already hold a scope.
 */
package com.stripe.core.paymentcollection;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class AccountSelectionHandler_Factory implements Factory<AccountSelectionHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public AccountSelectionHandler_Factory(Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public AccountSelectionHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static AccountSelectionHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new AccountSelectionHandler_Factory(coroutineScopeProvider);
  }

  public static AccountSelectionHandler newInstance(CoroutineScope coroutineScope) {
    return new AccountSelectionHandler(coroutineScope);
  }
}
