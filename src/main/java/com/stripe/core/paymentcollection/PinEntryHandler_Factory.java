/*
 * Builds PinEntryHandler objects on demand from a stored CoroutineScope provider. Each get() call
 * asks that provider for a scope and passes it to newInstance, which calls the handler's
 * constructor, so every call yields a newly constructed handler.
 */
package com.stripe.core.paymentcollection;

import app.di.providers.Factory;
import kotlinx.coroutines.CoroutineScope;
import javax.inject.Provider;

public final class PinEntryHandler_Factory implements Factory<PinEntryHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public PinEntryHandler_Factory(Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  public static PinEntryHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new PinEntryHandler_Factory(coroutineScopeProvider);
  }

  /**
   * Lets code that already holds a scope build the handler without a provider; get() goes through
   * here as well.
   */
  public static PinEntryHandler newInstance(CoroutineScope coroutineScope) {
    return new PinEntryHandler(coroutineScope);
  }

  @Override
  public PinEntryHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }
}
