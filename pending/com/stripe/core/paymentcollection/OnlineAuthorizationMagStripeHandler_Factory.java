package com.stripe.core.paymentcollection;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Holds only the scope source. Each get() constructs a separate
 * OnlineAuthorizationMagStripeHandler from the value read at that moment.
 */
public final class OnlineAuthorizationMagStripeHandler_Factory implements d_2<OnlineAuthorizationMagStripeHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  public OnlineAuthorizationMagStripeHandler_Factory(
      a_2<l0_2> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public OnlineAuthorizationMagStripeHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static OnlineAuthorizationMagStripeHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider) {
    return new OnlineAuthorizationMagStripeHandler_Factory(coroutineScopeProvider);
  }

  /**
   * This static entry lets callers hand over a scope directly and bypass the held source entirely.
   */
  public static OnlineAuthorizationMagStripeHandler newInstance(l0_2 coroutineScope) {
    return new OnlineAuthorizationMagStripeHandler(coroutineScope);
  }
}
