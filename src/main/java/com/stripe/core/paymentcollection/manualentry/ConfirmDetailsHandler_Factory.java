/*
 * Builds ConfirmDetailsHandler objects from a PaymentCollectionEventDelegate provider. The
 * delegate is fetched only when get() runs, not when the factory is created, and is then passed to
 * the handler's constructor through newInstance.
 */
package com.stripe.core.paymentcollection.manualentry;

import app.di.providers.Factory;
import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;
import javax.inject.Provider;

public final class ConfirmDetailsHandler_Factory implements Factory<ConfirmDetailsHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public ConfirmDetailsHandler_Factory(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  public static ConfirmDetailsHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new ConfirmDetailsHandler_Factory(eventDelegateProvider);
  }

  public static ConfirmDetailsHandler newInstance(PaymentCollectionEventDelegate eventDelegate) {
    return new ConfirmDetailsHandler(eventDelegate);
  }

  @Override
  public ConfirmDetailsHandler get() {
    // Each call constructs a new handler around whatever delegate the provider returns at that
    // moment.
    return newInstance(eventDelegateProvider.get());
  }
}
