/*
 * Supplies CvvEntryHandler instances to the manual-entry state machine's provider list. The
 * factory stores a PaymentCollectionEventDelegate provider, and get() resolves it and forwards the
 * delegate to newInstance.
 */
package com.stripe.core.paymentcollection.manualentry;

import app.di.providers.Factory;
import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;
import javax.inject.Provider;

public final class CvvEntryHandler_Factory implements Factory<CvvEntryHandler> {
  private final Provider<PaymentCollectionEventDelegate> eventDelegateProvider;

  public CvvEntryHandler_Factory(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  public static CvvEntryHandler_Factory create(
      Provider<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new CvvEntryHandler_Factory(eventDelegateProvider);
  }

  /**
   * Single construction point used both by get() and by callers holding a delegate.
   */
  public static CvvEntryHandler newInstance(PaymentCollectionEventDelegate eventDelegate) {
    return new CvvEntryHandler(eventDelegate);
  }

  @Override
  public CvvEntryHandler get() {
    return newInstance(eventDelegateProvider.get());
  }
}
