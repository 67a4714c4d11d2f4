package com.stripe.core.paymentcollection;

import com.stripe.core.paymentcollection.manualentry.ManualEntryStateMachine;

import eb.l0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Each get() reads both sources again and wraps them in a new ManualEntryHandler. Whether handlers
 * share one state machine depends only on what its source returns.
 */
public final class ManualEntryHandler_Factory implements d_2<ManualEntryHandler> {
  private final a_2<l0_2> coroutineScopeProvider;

  private final a_2<ManualEntryStateMachine> manualEntryStateMachineProvider;

  public ManualEntryHandler_Factory(a_2<l0_2> coroutineScopeProvider,
      a_2<ManualEntryStateMachine> manualEntryStateMachineProvider) {
    this.coroutineScopeProvider = coroutineScopeProvider;
    this.manualEntryStateMachineProvider = manualEntryStateMachineProvider;
  }

  @Override
  public ManualEntryHandler get() {
    // The scope comes first and the state machine second. This matches the constructor and must
    // stay aligned with newInstance().
    return newInstance(coroutineScopeProvider.get(), manualEntryStateMachineProvider.get());
  }

  public static ManualEntryHandler_Factory create(
      a_2<l0_2> coroutineScopeProvider,
      a_2<ManualEntryStateMachine> manualEntryStateMachineProvider) {
    return new ManualEntryHandler_Factory(coroutineScopeProvider, manualEntryStateMachineProvider);
  }

  public static ManualEntryHandler newInstance(l0_2 coroutineScope,
      ManualEntryStateMachine manualEntryStateMachine) {
    return new ManualEntryHandler(coroutineScope, manualEntryStateMachine);
  }
}
