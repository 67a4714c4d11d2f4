/*
 * Yields CollectionCompleteHandler objects whose only dependency is a CoroutineScope. create() and
 * the constructor store the scope provider unresolved, and each get() call queries it once. The
 * result goes to newInstance(), which simply invokes the handler's constructor.
 */
package com.stripe.core.paymentcollection;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class CollectionCompleteHandler_Factory implements Factory<CollectionCompleteHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public CollectionCompleteHandler_Factory(
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public CollectionCompleteHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static CollectionCompleteHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new CollectionCompleteHandler_Factory(coroutineScopeProvider);
  }

  public static CollectionCompleteHandler newInstance(CoroutineScope coroutineScope) {
    return new CollectionCompleteHandler(coroutineScope);
  }
}
