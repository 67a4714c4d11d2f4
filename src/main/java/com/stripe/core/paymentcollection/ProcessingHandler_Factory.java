/*
 * Creates ProcessingHandler objects whose only dependency is a CoroutineScope. The scope is taken
 * from the provider inside get(), not when the factory is built, so creating the factory needs no
 * scope to exist yet.
 */
package com.stripe.core.paymentcollection;

import app.di.providers.Factory;
import kotlinx.coroutines.CoroutineScope;
import javax.inject.Provider;

public final class ProcessingHandler_Factory implements Factory<ProcessingHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  public ProcessingHandler_Factory(Provider<CoroutineScope> coroutineScopeProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  public static ProcessingHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new ProcessingHandler_Factory(coroutineScopeProvider);
  }

  public static ProcessingHandler newInstance(CoroutineScope coroutineScope) {
    return new ProcessingHandler(coroutineScope);
  }

  @Override
  public ProcessingHandler get() {
    // Every call resolves the provider and constructs a new handler through newInstance.
    return newInstance(coroutineScopeProvider.get());
  }
}
