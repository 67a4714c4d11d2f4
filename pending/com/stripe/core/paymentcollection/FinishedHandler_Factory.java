package com.stripe.core.paymentcollection;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Keeps no FinishedHandler. Each get() reads the scope again and wraps it in a new instance.
 */
public final class FinishedHandler_Factory implements d_2<FinishedHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  public FinishedHandler_Factory(a_2<l0_2> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public FinishedHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static FinishedHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider) {
    return new FinishedHandler_Factory(coroutineScopeProvider);
  }

  /**
   * This static route lets callers pass a scope directly instead of a source.
   */
  public static FinishedHandler newInstance(l0_2 coroutineScope) {
    return new FinishedHandler(coroutineScope);
  }
}
