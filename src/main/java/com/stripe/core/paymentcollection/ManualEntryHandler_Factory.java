/*
 * Builds ManualEntryHandler instances from two injected dependencies, a CoroutineScope and a
 * ManualEntryStateMachine. Each is held as a provider and resolved only when get() runs. create()
 * and the constructor just store the providers, and newInstance() takes the resolved objects in
 * the same order.
 */
package com.stripe.core.paymentcollection;

import com.stripe.core.paymentcollection.manualentry.ManualEntryStateMachine;

import kotlinx.coroutines.CoroutineScope;

import javax.inject.Provider;

import app.di.providers.Factory;

public final class ManualEntryHandler_Factory implements Factory<ManualEntryHandler> {
  private final Provider<CoroutineScope> coroutineScopeProvider;

  /**
   * PaymentCollectionStateMachine_Factory also takes a provider of ManualEntryStateMachine.
   * Whether this handler and the payment collection state machine share one instance depends on
   * how each provider is bound.
   */
  private final Provider<ManualEntryStateMachine> manualEntryStateMachineProvider;

  public ManualEntryHandler_Factory(Provider<CoroutineScope> coroutineScopeProvider,
      Provider<ManualEntryStateMachine> manualEntryStateMachineProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
    this.manualEntryStateMachineProvider = manualEntryStateMachineProvider;
  }

  @Override
  public ManualEntryHandler get() {
    // The scope is resolved before the state machine, matching the handler constructor's parameter
    // order.
    return newInstance(coroutineScopeProvider.get(), manualEntryStateMachineProvider.get());
  }

  public static ManualEntryHandler_Factory create(
      Provider<CoroutineScope> coroutineScopeProvider,
      Provider<ManualEntryStateMachine> manualEntryStateMachineProvider) {
    return new ManualEntryHandler_Factory(coroutineScopeProvider, manualEntryStateMachineProvider);
  }

  public static ManualEntryHandler newInstance(CoroutineScope coroutineScope,
      ManualEntryStateMachine manualEntryStateMachine) {
    return new ManualEntryHandler(coroutineScope, manualEntryStateMachine);
  }
}
