package com.stripe.core.paymentcollection;

import com.stripe.core.currency.Amount;
import com.stripe.core.hardware.paymentcollection.TransactionType;

import ha.a_2;

import app.di.providers.e_2;

/**
 * Adapts the three-argument delegate to PaymentCollectionContext.Factory. create() forwards its
 * arguments unchanged and adds no checks.
 */
public final class PaymentCollectionCoordinator_PaymentCollectionContext_Factory_Impl implements PaymentCollectionCoordinator.PaymentCollectionContext.Factory {
  private final PaymentCollectionCoordinator_PaymentCollectionContext_Factory delegateFactory;

  /**
   * The constructor is package-private, so code outside this package reaches an instance only
   * through the static create().
   */
  PaymentCollectionCoordinator_PaymentCollectionContext_Factory_Impl(
      PaymentCollectionCoordinator_PaymentCollectionContext_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public PaymentCollectionCoordinator.PaymentCollectionContext create(
      PaymentCollectionListener callback, Amount amount, TransactionType transactionType) {
    return delegateFactory.get(callback, amount, transactionType);
  }

  /**
   * This static create takes one delegate, while the instance create takes three values. Java
   * tells the two apart by argument count.
   */
  public static a_2<PaymentCollectionCoordinator.PaymentCollectionContext.Factory> create(
      PaymentCollectionCoordinator_PaymentCollectionContext_Factory delegateFactory) {
    return e_2.a(new PaymentCollectionCoordinator_PaymentCollectionContext_Factory_Impl(delegateFactory));
  }
}
