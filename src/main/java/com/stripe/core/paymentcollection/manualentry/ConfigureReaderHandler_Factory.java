/*
 * Builds ConfigureReaderHandler objects for the manual-entry flow. The handler's only dependency
 * is a PaymentCollectionEventDelegate, held here as a provider; get() resolves the delegate at
 * call time and passes it to newInstance, which constructs the handler.
 */
package com.stripe.core.paymentcollection.manualentry;

import app.di.providers.Factory;
import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;
import javax.inject.Provider;

public final class ConfigureReaderHandler_Factory implements Factory<ConfigureReaderHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public ConfigureReaderHandler_Factory(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  public static ConfigureReaderHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new ConfigureReaderHandler_Factory(eventDelegateProvider);
  }

  /**
   * Callers that already hold a delegate can construct the handler here without a provider.
   */
  public static ConfigureReaderHandler newInstance(PaymentCollectionEventDelegate eventDelegate) {
    return new ConfigureReaderHandler(eventDelegate);
  }

  @Override
  public ConfigureReaderHandler get() {
    return newInstance(eventDelegateProvider.get());
  }
}
