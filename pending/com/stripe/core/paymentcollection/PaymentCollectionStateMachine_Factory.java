package com.stripe.core.paymentcollection;

import com.stripe.core.paymentcollection.manualentry.ManualEntryStateMachine;
import com.stripe.core.paymentcollection.metrics.EventLoggers;

import eb.h0_2;

import ha.a_2;

import app.di.providers.d_2;

/**
 * Each get() builds a new PaymentCollectionStateMachine from five freshly read dependencies.
 * Nothing is cached between calls.
 */
public final class PaymentCollectionStateMachine_Factory implements d_2<PaymentCollectionStateMachine> {
  private final a_2<PaymentCollectionEventDelegate> eventDelegateProvider;

  private final a_2<EventLoggers> eventLoggersProvider;

  private final a_2<h0_2> coroutineDispatcherProvider;

  /**
   * Unboxed into newInstance's boolean parameter. A null from this source throws
   * NullPointerException inside get() before any state machine is built.
   */
  private final a_2<Boolean> motoTransactionsEnabledProvider;

  private final a_2<ManualEntryStateMachine> manualEntryStateMachineProvider;

  public PaymentCollectionStateMachine_Factory(
      a_2<PaymentCollectionEventDelegate> eventDelegateProvider,
      a_2<EventLoggers> eventLoggersProvider,
      a_2<h0_2> coroutineDispatcherProvider,
      a_2<Boolean> motoTransactionsEnabledProvider,
      a_2<ManualEntryStateMachine> manualEntryStateMachineProvider) {
    this.eventDelegateProvider = eventDelegateProvider;
    this.eventLoggersProvider = eventLoggersProvider;
    this.coroutineDispatcherProvider = coroutineDispatcherProvider;
    this.motoTransactionsEnabledProvider = motoTransactionsEnabledProvider;
    this.manualEntryStateMachineProvider = manualEntryStateMachineProvider;
  }

  @Override
  public PaymentCollectionStateMachine get() {
    // Argument order must match newInstance() and the constructor. Changing one without the others
    // either fails to compile or miswires same-kind values.
    return newInstance(eventDelegateProvider.get(), eventLoggersProvider.get(), coroutineDispatcherProvider.get(), motoTransactionsEnabledProvider.get(), manualEntryStateMachineProvider.get());
  }

  public static PaymentCollectionStateMachine_Factory create(
      a_2<PaymentCollectionEventDelegate> eventDelegateProvider,
      a_2<EventLoggers> eventLoggersProvider,
      a_2<h0_2> coroutineDispatcherProvider,
      a_2<Boolean> motoTransactionsEnabledProvider,
      a_2<ManualEntryStateMachine> manualEntryStateMachineProvider) {
    return new PaymentCollectionStateMachine_Factory(eventDelegateProvider, eventLoggersProvider, coroutineDispatcherProvider, motoTransactionsEnabledProvider, manualEntryStateMachineProvider);
  }

  /**
   * The primitive boolean means direct callers cannot pass null for motoTransactionsEnabled.
   */
  public static PaymentCollectionStateMachine newInstance(
      PaymentCollectionEventDelegate eventDelegate, EventLoggers eventLoggers,
      h0_2 coroutineDispatcher, boolean motoTransactionsEnabled,
      ManualEntryStateMachine manualEntryStateMachine) {
    return new PaymentCollectionStateMachine(eventDelegate, eventLoggers, coroutineDispatcher, motoTransactionsEnabled, manualEntryStateMachine);
  }
}
