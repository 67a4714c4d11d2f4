/*
 * Exposes the CoroutineDispatcher returned by PaymentCollectionModule through the Factory
 * interface. With no dependencies to hold, one shared factory object serves every create() call,
 * and each get() asks the module singleton again and passes its result through Preconditions.
 */
package com.stripe.core.paymentcollection.dagger;

import app.di.providers.Factory;
import app.di.providers.Preconditions;
import kotlinx.coroutines.CoroutineDispatcher;

public final class PaymentCollectionModule_ProvidePaymentCollectionDispatcherFactory implements Factory<CoroutineDispatcher> {
  public static PaymentCollectionModule_ProvidePaymentCollectionDispatcherFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineDispatcher providePaymentCollectionDispatcher() {
    return Preconditions.checkNotNullFromProvides(PaymentCollectionModule.INSTANCE.providePaymentCollectionDispatcher());
  }

  @Override
  public CoroutineDispatcher get() {
    return providePaymentCollectionDispatcher();
  }

  /**
   * Holder class: the JVM initializes it, and so builds INSTANCE, when create() first reads it,
   * and does this at most once per class loader.
   */
  private static final class InstanceHolder {
    private static final PaymentCollectionModule_ProvidePaymentCollectionDispatcherFactory INSTANCE = new PaymentCollectionModule_ProvidePaymentCollectionDispatcherFactory();
  }
}
