/*
 * Adapts the context-building delegate to
 * PaymentCollectionCoordinator.PaymentCollectionContext.Factory, so code holding that interface
 * can create contexts without seeing the provider-backed delegate. The static create() packages
 * one adapter as a Provider, the form PaymentCollectionCoordinator_Factory takes.
 */
package com.stripe.core.paymentcollection;

import com.stripe.core.currency.Amount;
import com.stripe.core.hardware.paymentcollection.TransactionType;

import javax.inject.Provider;

import app.di.providers.InstanceFactory;

public final class PaymentCollectionCoordinator_PaymentCollectionContext_Factory_Impl implements PaymentCollectionCoordinator.PaymentCollectionContext.Factory {
  private final PaymentCollectionCoordinator_PaymentCollectionContext_Factory delegateFactory;

  /**
   * Package-private, so code outside this package obtains the adapter only through the static
   * create().
   */
  PaymentCollectionCoordinator_PaymentCollectionContext_Factory_Impl(
      PaymentCollectionCoordinator_PaymentCollectionContext_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public PaymentCollectionCoordinator.PaymentCollectionContext create(
      PaymentCollectionListener callback, Amount amount, TransactionType transactionType) {
    // Forwards all three arguments unchanged. The delegate adds the state machine from its own
    // provider.
    return delegateFactory.get(callback, amount, transactionType);
  }

  /**
   * Wraps a single new adapter with InstanceFactory.create and returns it typed as a Provider of
   * the factory interface.
   */
  public static Provider<PaymentCollectionCoordinator.PaymentCollectionContext.Factory> create(
      PaymentCollectionCoordinator_PaymentCollectionContext_Factory delegateFactory) {
    return InstanceFactory.create(new PaymentCollectionCoordinator_PaymentCollectionContext_Factory_Impl(delegateFactory));
  }
}
