/*
 * Supplies ApplicationSelectionHandler objects, each given the CoroutineScope its provider returns
 * at the moment get() is called. The factory keeps only that provider, so building it through
 * create() resolves nothing, and newInstance() builds a handler straight from a scope already in
 * hand.
 */
package com.stripe.core.paymentcollection;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class ApplicationSelectionHandler_Factory implements Factory<ApplicationSelectionHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public ApplicationSelectionHandler_Factory(
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public ApplicationSelectionHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static ApplicationSelectionHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new ApplicationSelectionHandler_Factory(coroutineScopeProvider);
  }

  public static ApplicationSelectionHandler newInstance(CoroutineScope coroutineScope) {
    return new ApplicationSelectionHandler(coroutineScope);
  }
}
