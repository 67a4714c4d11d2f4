/*
 * Builds PaymentCollectionContext objects that mix three caller-supplied values (a listener, an
 * amount and a transaction type) with a PaymentCollectionStateMachine taken from an injected
 * provider. It does not implement Factory, because its get() needs those three per-call arguments.
 * The Impl class wraps it to expose the coordinator's PaymentCollectionContext.Factory interface.
 */
package com.stripe.core.paymentcollection;

import com.stripe.core.currency.Amount;
import com.stripe.core.hardware.paymentcollection.TransactionType;

import javax.inject.Provider;

public final class PaymentCollectionCoordinator_PaymentCollectionContext_Factory {
  private final Provider<PaymentCollectionStateMachine> paymentCollectionStateMachineProvider;

  public PaymentCollectionCoordinator_PaymentCollectionContext_Factory(
      Provider<PaymentCollectionStateMachine> paymentCollectionStateMachineProvider) {
    this.paymentCollectionStateMachineProvider = paymentCollectionStateMachineProvider;
  }

  public PaymentCollectionCoordinator.PaymentCollectionContext get(
      PaymentCollectionListener callback, Amount amount, TransactionType transactionType) {
    // A state machine is requested from the provider on every call. Whether contexts share one
    // therefore depends on that provider's binding, while the listener, amount and transaction
    // type always come from the caller.
    return newInstance(callback, amount, transactionType, paymentCollectionStateMachineProvider.get());
  }

  public static PaymentCollectionCoordinator_PaymentCollectionContext_Factory create(
      Provider<PaymentCollectionStateMachine> paymentCollectionStateMachineProvider) {
    return new PaymentCollectionCoordinator_PaymentCollectionContext_Factory(paymentCollectionStateMachineProvider);
  }

  public static PaymentCollectionCoordinator.PaymentCollectionContext newInstance(
      PaymentCollectionListener callback, Amount amount, TransactionType transactionType,
      PaymentCollectionStateMachine paymentCollectionStateMachine) {
    return new PaymentCollectionCoordinator.PaymentCollectionContext(callback, amount, transactionType, paymentCollectionStateMachine);
  }
}
