package com.stripe.core.paymentcollection;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Every get() builds a new OnlineAuthorizationHandler around the scope read from the held source
 * at that call.
 */
public final class OnlineAuthorizationHandler_Factory implements d_2<OnlineAuthorizationHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  public OnlineAuthorizationHandler_Factory(
      a_2<l0_2> coroutineScopeProvider) {
    // There is no null check, so a null source fails only once get() runs.
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public OnlineAuthorizationHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static OnlineAuthorizationHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider) {
    return new OnlineAuthorizationHandler_Factory(coroutineScopeProvider);
  }

  public static OnlineAuthorizationHandler newInstance(l0_2 coroutineScope) {
    return new OnlineAuthorizationHandler(coroutineScope);
  }
}
