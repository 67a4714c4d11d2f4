/*
 * Supplies EmptyHandler instances built around a PaymentCollectionEventDelegate. create() stores
 * the delegate's provider; get() resolves it on every call and builds the handler through
 * newInstance.
 */
package com.stripe.core.paymentcollection.manualentry;

import app.di.providers.Factory;
import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;
import javax.inject.Provider;

public final class EmptyHandler_Factory implements Factory<EmptyHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public EmptyHandler_Factory(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  public static EmptyHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new EmptyHandler_Factory(eventDelegateProvider);
  }

  /**
   * Skips the provider when the caller already has the delegate.
   */
  public static EmptyHandler newInstance(PaymentCollectionEventDelegate eventDelegate) {
    return new EmptyHandler(eventDelegate);
  }

  @Override
  public EmptyHandler get() {
    return newInstance(eventDelegateProvider.get());
  }
}
