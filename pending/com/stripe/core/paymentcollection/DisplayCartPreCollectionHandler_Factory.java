package com.stripe.core.paymentcollection;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Each get() builds a new DisplayCartPreCollectionHandler. Whether handlers share a scope depends
 * only on what the source returns.
 */
public final class DisplayCartPreCollectionHandler_Factory implements d_2<DisplayCartPreCollectionHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  public DisplayCartPreCollectionHandler_Factory(
      a_2<l0_2> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public DisplayCartPreCollectionHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static DisplayCartPreCollectionHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider) {
    return new DisplayCartPreCollectionHandler_Factory(coroutineScopeProvider);
  }

  /**
   * This static constructor path lets a caller supply the scope itself and bypass the held source.
   */
  public static DisplayCartPreCollectionHandler newInstance(l0_2 coroutineScope) {
    return new DisplayCartPreCollectionHandler(coroutineScope);
  }
}
