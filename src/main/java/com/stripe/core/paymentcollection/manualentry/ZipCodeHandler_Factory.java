/*
 * Builds ZipCodeHandler objects for the manual-entry state machine. The factory stores a
 * PaymentCollectionEventDelegate provider, and each get() call resolves it and hands the delegate
 * to newInstance for construction.
 */
package com.stripe.core.paymentcollection.manualentry;

import app.di.providers.Factory;
import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;
import javax.inject.Provider;

public final class ZipCodeHandler_Factory implements Factory<ZipCodeHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public ZipCodeHandler_Factory(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  public static ZipCodeHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new ZipCodeHandler_Factory(eventDelegateProvider);
  }

  /**
   * Both get() and outside callers build through this method, keeping the constructor call in one
   * place.
   */
  public static ZipCodeHandler newInstance(PaymentCollectionEventDelegate eventDelegate) {
    return new ZipCodeHandler(eventDelegate);
  }

  @Override
  public ZipCodeHandler get() {
    return newInstance(eventDelegateProvider.get());
  }
}
