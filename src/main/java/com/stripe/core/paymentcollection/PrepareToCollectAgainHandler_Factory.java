/*
 * Supplies PrepareToCollectAgainHandler instances by pairing a stored CoroutineScope provider with
 * the handler's one-argument constructor. create() and the public constructor only wrap the
 * provider, and get() resolves the scope again on every call before delegating to newInstance.
 */
package com.stripe.core.paymentcollection;

import app.di.providers.Factory;
import kotlinx.coroutines.CoroutineScope;
import javax.inject.Provider;

public final class PrepareToCollectAgainHandler_Factory implements Factory<PrepareToCollectAgainHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public PrepareToCollectAgainHandler_Factory(
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  public static PrepareToCollectAgainHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new PrepareToCollectAgainHandler_Factory(coroutineScopeProvider);
  }

  public static PrepareToCollectAgainHandler newInstance(CoroutineScope coroutineScope) {
    return new PrepareToCollectAgainHandler(coroutineScope);
  }

  @Override
  public PrepareToCollectAgainHandler get() {
    // Nothing is cached, so each call constructs a separate handler.
    return newInstance(coroutineScopeProvider.get());
  }
}
