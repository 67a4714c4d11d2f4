package com.stripe.core.paymentcollection.manualentry;

import app.di.providers.Factory;
import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate;
import providers.BackupPromptDialog;

public final class PanEntryHandler_Factory implements Factory<PanEntryHandler> {
  private final BackupPromptDialog<PaymentCollectionEventDelegate> eventDelegateProvider;

  public PanEntryHandler_Factory(
      BackupPromptDialog<PaymentCollectionEventDelegate> eventDelegateProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
  }

  public static PanEntryHandler_Factory create(
      BackupPromptDialog<PaymentCollectionEventDelegate> eventDelegateProvider) {
    return new PanEntryHandler_Factory(eventDelegateProvider);
  }

  /**
   * Direct path for callers that already hold a delegate. The argument reaches the handler
   * constructor unchanged, with no null check here.
   */
  public static PanEntryHandler newInstance(PaymentCollectionEventDelegate eventDelegate) {
    return new PanEntryHandler(eventDelegate);
  }

  @Override
  public PanEntryHandler get() {
    return newInstance(eventDelegateProvider.get());
  }
}
