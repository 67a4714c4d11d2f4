package com.stripe.core.paymentcollection;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Each get() builds a new DisplayCartPostCollectionHandler. Whether handlers share a scope depends
 * only on what the source returns.
 */
public final class DisplayCartPostCollectionHandler_Factory implements d_2<DisplayCartPostCollectionHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  public DisplayCartPostCollectionHandler_Factory(
      a_2<l0_2> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public DisplayCartPostCollectionHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static DisplayCartPostCollectionHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider) {
    return new DisplayCartPostCollectionHandler_Factory(coroutineScopeProvider);
  }

  /**
   * This static constructor path lets a caller supply the scope itself and bypass the held source.
   */
  public static DisplayCartPostCollectionHandler newInstance(l0_2 coroutineScope) {
    return new DisplayCartPostCollectionHandler(coroutineScope);
  }
}
