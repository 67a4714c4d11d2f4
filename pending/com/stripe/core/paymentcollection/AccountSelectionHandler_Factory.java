package com.stripe.core.paymentcollection;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Keeps no handler. Every get() reads coroutineScope from the held source again and builds a new
 * AccountSelectionHandler.
 */
public final class AccountSelectionHandler_Factory implements d_2<AccountSelectionHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  public AccountSelectionHandler_Factory(a_2<l0_2> coroutineScopeProvider) {
    // There is no null check, so a null source fails only when get() runs.
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public AccountSelectionHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static AccountSelectionHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider) {
    return new AccountSelectionHandler_Factory(coroutineScopeProvider);
  }

  public static AccountSelectionHandler newInstance(l0_2 coroutineScope) {
    return new AccountSelectionHandler(coroutineScope);
  }
}
