package com.stripe.core.paymentcollection;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Holds only the source. Each get() constructs a separate CollectionCompleteHandler from the scope
 * read at that call.
 */
public final class CollectionCompleteHandler_Factory implements d_2<CollectionCompleteHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  public CollectionCompleteHandler_Factory(
      a_2<l0_2> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public CollectionCompleteHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static CollectionCompleteHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider) {
    return new CollectionCompleteHandler_Factory(coroutineScopeProvider);
  }

  /**
   * Callers that already hold a scope can build a handler here without going through any source.
   */
  public static CollectionCompleteHandler newInstance(l0_2 coroutineScope) {
    return new CollectionCompleteHandler(coroutineScope);
  }
}
