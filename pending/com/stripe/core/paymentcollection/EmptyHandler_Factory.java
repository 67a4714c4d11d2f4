package com.stripe.core.paymentcollection;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Every get() constructs a new EmptyHandler from the scope the held source returns on that call.
 */
public final class EmptyHandler_Factory implements d_2<EmptyHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  public EmptyHandler_Factory(a_2<l0_2> coroutineScopeProvider) {
    // Stored without a null check, so failure on a null source is deferred to get().
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public EmptyHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static EmptyHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider) {
    return new EmptyHandler_Factory(coroutineScopeProvider);
  }

  public static EmptyHandler newInstance(l0_2 coroutineScope) {
    return new EmptyHandler(coroutineScope);
  }
}
