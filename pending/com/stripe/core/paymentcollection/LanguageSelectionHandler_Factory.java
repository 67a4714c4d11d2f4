package com.stripe.core.paymentcollection;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Each get() reads the held source once more and returns a new LanguageSelectionHandler. No
 * instance survives between calls.
 */
public final class LanguageSelectionHandler_Factory implements d_2<LanguageSelectionHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  public LanguageSelectionHandler_Factory(
      a_2<l0_2> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public LanguageSelectionHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static LanguageSelectionHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider) {
    return new LanguageSelectionHandler_Factory(coroutineScopeProvider);
  }

  /**
   * Callers holding a scope can construct the handler here directly, skipping the source.
   */
  public static LanguageSelectionHandler newInstance(l0_2 coroutineScope) {
    return new LanguageSelectionHandler(coroutineScope);
  }
}
