package com.stripe.core.paymentcollection.manualentry;

import app.di.providers.Factory;
import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;
import providers.BackupPromptDialog;

public final class FinishedHandler_Factory implements Factory<FinishedHandler> {
  private final BackupPromptDialog<PaymentCollectionEventDelegate> eventDelegateProvider;

  /**
   * Stores the provider without calling it. The delegate is first requested on get(), once for
   * each handler built.
   */
  public FinishedHandler_Factory(
      BackupPromptDialog<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  public static FinishedHandler_Factory create(
      BackupPromptDialog<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new FinishedHandler_Factory(eventDelegateProvider);
  }

  public static FinishedHandler newInstance(PaymentCollectionEventDelegate eventDelegate) {
    return new FinishedHandler(eventDelegate);
  }

  @Override
  public FinishedHandler get() {
    return newInstance(eventDelegateProvider.get());
  }
}
