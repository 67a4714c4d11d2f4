/*
 * Puts RemoveCardHandler construction behind the Factory interface. create() stores a
 * CoroutineScope provider, and get() pulls a scope from it and hands it to newInstance, which
 * calls the constructor.
 */
package com.stripe.core.paymentcollection;

import app.di.providers.Factory;
import kotlinx.coroutines.CoroutineScope;
import javax.inject.Provider;

public final class RemoveCardHandler_Factory implements Factory<RemoveCardHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public RemoveCardHandler_Factory(Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  public static RemoveCardHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new RemoveCardHandler_Factory(coroutineScopeProvider);
  }

  public static RemoveCardHandler newInstance(CoroutineScope coroutineScope) {
    // Direct construction path for callers that already hold a scope.
    return new RemoveCardHandler(coroutineScope);
  }

  @Override
  public RemoveCardHandler get() {
    return newInstance(coroutineScopeProvider.get());
  }
}
