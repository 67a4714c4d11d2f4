/*
 * Supplies LanguageSelectionHandler objects, giving each the CoroutineScope its provider returns.
 * The provider is queried in get() rather than in the constructor, so create() only stores it.
 * newInstance() is the direct path for a scope that is already resolved.
 */
package com.stripe.core.paymentcollection;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class LanguageSelectionHandler_Factory implements Factory<LanguageSelectionHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public LanguageSelectionHandler_Factory(
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public LanguageSelectionHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static LanguageSelectionHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new LanguageSelectionHandler_Factory(coroutineScopeProvider);
  }

  public static LanguageSelectionHandler newInstance(CoroutineScope coroutineScope) {
    return new LanguageSelectionHandler(coroutineScope);
  }
}
