package com.stripe.core.paymentcollection;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Every get() builds a new CancelHandler around a freshly read coroutineScope, and nothing is kept
 * between calls.
 */
public final class CancelHandler_Factory implements d_2<CancelHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  public CancelHandler_Factory(a_2<l0_2> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public CancelHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static CancelHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider) {
    return new CancelHandler_Factory(coroutineScopeProvider);
  }

  public static CancelHandler newInstance(l0_2 coroutineScope) {
    // This static entry skips the source so callers can pass a scope directly.
    return new CancelHandler(coroutineScope);
  }
}
