/*
 * Builds a CollectionHandler around the CoroutineScope returned by the injected provider. Each
 * get() asks the provider again and constructs a new handler through newInstance(). Whether
 * handlers end up sharing a scope depends on how that provider is bound.
 */
package com.stripe.core.paymentcollection;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class CollectionHandler_Factory implements Factory<CollectionHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public CollectionHandler_Factory(Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public CollectionHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static CollectionHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new CollectionHandler_Factory(coroutineScopeProvider);
  }

  public static CollectionHandler newInstance(CoroutineScope coroutineScope) {
    return new CollectionHandler(coroutineScope);
  }
}
