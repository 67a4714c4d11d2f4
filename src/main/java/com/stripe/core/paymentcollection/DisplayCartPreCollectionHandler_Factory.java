/*
 * Produces DisplayCartPreCollectionHandler objects that depend on a single CoroutineScope. The
 * constructor and create() just keep the provider, and each get() pulls a scope from it and passes
 * the scope to newInstance(). newInstance() constructs a new handler on every call, whether
 * reached through get() or called directly.
 */
package com.stripe.core.paymentcollection;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class DisplayCartPreCollectionHandler_Factory implements Factory<DisplayCartPreCollectionHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public DisplayCartPreCollectionHandler_Factory(
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public DisplayCartPreCollectionHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static DisplayCartPreCollectionHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new DisplayCartPreCollectionHandler_Factory(coroutineScopeProvider);
  }

  public static DisplayCartPreCollectionHandler newInstance(CoroutineScope coroutineScope) {
    return new DisplayCartPreCollectionHandler(coroutineScope);
  }
}
