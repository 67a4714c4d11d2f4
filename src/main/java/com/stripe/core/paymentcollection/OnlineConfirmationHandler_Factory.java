/*
 * Produces OnlineConfirmationHandler instances from a CoroutineScope obtained through the injected
 * provider. Building the factory via create() only stores the provider, and each get() resolves it
 * and calls newInstance(). newInstance() is also the entry point for building a handler from a
 * scope the caller already has.
 */
package com.stripe.core.paymentcollection;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class OnlineConfirmationHandler_Factory implements Factory<OnlineConfirmationHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public OnlineConfirmationHandler_Factory(
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public OnlineConfirmationHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }

  public static OnlineConfirmationHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new OnlineConfirmationHandler_Factory(coroutineScopeProvider);
  }

  public static OnlineConfirmationHandler newInstance(CoroutineScope coroutineScope) {
    return new OnlineConfirmationHandler(coroutineScope);
  }
}
