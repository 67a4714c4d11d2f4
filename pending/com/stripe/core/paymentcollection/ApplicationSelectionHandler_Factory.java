package com.stripe.core.paymentcollection;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Builds a new ApplicationSelectionHandler on every get(). The scope comes from whatever the held
 * source returns at that moment.
 */
public final class ApplicationSelectionHandler_Factory implements d_2<ApplicationSelectionHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  public ApplicationSelectionHandler_Factory(
      a_2<l0_2> coroutineScopeProvider) {
    // Stored without a null check, so a null source fails at get() and not here.
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public ApplicationSelectionHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static ApplicationSelectionHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider) {
    return new ApplicationSelectionHandler_Factory(coroutineScopeProvider);
  }

  public static ApplicationSelectionHandler newInstance(l0_2 coroutineScope) {
    return new ApplicationSelectionHandler(coroutineScope);
  }
}
