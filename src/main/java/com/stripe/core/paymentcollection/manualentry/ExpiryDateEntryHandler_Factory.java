/*
 * Creates ExpiryDateEntryHandler objects whose single dependency is a
 * PaymentCollectionEventDelegate. The provider is kept unresolved until get(), which reads it and
 * passes the result to newInstance for construction.
 */
package com.stripe.core.paymentcollection.manualentry;

import app.di.providers.Factory;
import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;
import javax.inject.Provider;

public final class ExpiryDateEntryHandler_Factory implements Factory<ExpiryDateEntryHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public ExpiryDateEntryHandler_Factory(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  public static ExpiryDateEntryHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new ExpiryDateEntryHandler_Factory(eventDelegateProvider);
  }

  /**
   * Static path for callers that hold a delegate; get() uses it too, so the constructor is called
   * in only this one place.
   */
  public static ExpiryDateEntryHandler newInstance(PaymentCollectionEventDelegate eventDelegate) {
    return new ExpiryDateEntryHandler(eventDelegate);
  }

  @Override
  public ExpiryDateEntryHandler get() {
    return newInstance(eventDelegateProvider.get());
  }
}
