package com.stripe.core.paymentcollection;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Every get() yields a new CollectionHandler, and the scope is read again from the held source
 * each time.
 */
public final class CollectionHandler_Factory implements d_2<CollectionHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  public CollectionHandler_Factory(a_2<l0_2> coroutineScopeProvider) {
    // There is no null check, so a null source surfaces only when get() is called.
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public CollectionHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static CollectionHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider) {
    return new CollectionHandler_Factory(coroutineScopeProvider);
  }

  public static CollectionHandler newInstance(l0_2 coroutineScope) {
    return new CollectionHandler(coroutineScope);
  }
}
