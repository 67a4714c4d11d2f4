/*
 * Builds PanEntryHandler objects from a PaymentCollectionEventDelegate provider. The provider is
 * read only inside get(), and the delegate it returns is passed to newInstance, which constructs
 * the handler.
 */
package com.stripe.core.paymentcollection.manualentry;

import app.di.providers.Factory;
import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;
import javax.inject.Provider;

public final class PanEntryHandler_Factory implements Factory<PanEntryHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public PanEntryHandler_Factory(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  public static PanEntryHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new PanEntryHandler_Factory(eventDelegateProvider);
  }

  /**
   * Lets a caller that already holds a delegate skip the provider.
   */
  public static PanEntryHandler newInstance(PaymentCollectionEventDelegate eventDelegate) {
    return new PanEntryHandler(eventDelegate);
  }

  @Override
  public PanEntryHandler get() {
    return newInstance(eventDelegateProvider.get());
  }
}
