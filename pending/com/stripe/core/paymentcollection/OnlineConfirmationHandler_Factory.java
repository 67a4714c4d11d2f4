package com.stripe.core.paymentcollection;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Each get() returns a new OnlineConfirmationHandler, built from whatever the held source returns
 * on that call.
 */
public final class OnlineConfirmationHandler_Factory implements d_2<OnlineConfirmationHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  public OnlineConfirmationHandler_Factory(
      a_2<l0_2> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public OnlineConfirmationHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static OnlineConfirmationHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider) {
    return new OnlineConfirmationHandler_Factory(coroutineScopeProvider);
  }

  /**
   * Callers that already hold a scope can construct the handler here without any source involved.
   */
  public static OnlineConfirmationHandler newInstance(l0_2 coroutineScope) {
    return new OnlineConfirmationHandler(coroutineScope);
  }
}
