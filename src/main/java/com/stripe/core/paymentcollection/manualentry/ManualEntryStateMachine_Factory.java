/*
 * Assembles a ManualEntryStateMachine from eight handlers and a logger. The factory keeps one
 * provider per dependency and resolves them only when get() runs, so the dependencies need not
 * exist when the factory is built. Each get() asks all nine providers once, in the same order as
 * the constructor's parameters, and passes the results to newInstance, which calls the state
 * machine's constructor.
 */
package com.stripe.core.paymentcollection.manualentry;

import app.di.providers.Factory;
import javax.inject.Provider;

public final class ManualEntryStateMachine_Factory implements Factory<ManualEntryStateMachine> {
  /**
   * Each field is the unresolved source of one constructor argument, set once in the constructor
   * and read only in get().
   */
  private final Provider<EmptyHandler> emptyHandlerProvider;

  private final Provider<ConfigureReaderHandler> configureReaderHandlerProvider;

  private final Provider<ZipCodeHandler> zipCodeHandlerProvider;

  private final Provider<ConfirmDetailsHandler> confirmDetailsHandlerProvider;

  private final Provider<PanEntryHandler> panEntryHandlerProvider;

  private final Provider<ExpiryDateEntryHandler> expiryDateEntryHandlerProvider;

  private final Provider<CvvEntryHandler> cvvEntryHandlerProvider;

  private final Provider<FinishedHandler> finishedHandlerProvider;

  private final Provider<ManualEntryLoggerInterface> manualEntryLoggerProvider;

  /**
   * Only stores the providers and resolves none of them, so this constructor does no work on the
   * handlers themselves.
   */
  public ManualEntryStateMachine_Factory(
      Provider<EmptyHandler> emptyHandlerProvider,
      Provider<ConfigureReaderHandler> configureReaderHandlerProvider,
      Provider<ZipCodeHandler> zipCodeHandlerProvider,
      Provider<ConfirmDetailsHandler> confirmDetailsHandlerProvider,
      Provider<PanEntryHandler> panEntryHandlerProvider,
      Provider<ExpiryDateEntryHandler> expiryDateEntryHandlerProvider,
      Provider<CvvEntryHandler> cvvEntryHandlerProvider,
      Provider<FinishedHandler> finishedHandlerProvider,
      Provider<ManualEntryLoggerInterface> manualEntryLoggerProvider) {
    this.emptyHandlerProvider = emptyHandlerProvider;
    this.configureReaderHandlerProvider = configureReaderHandlerProvider;
    this.zipCodeHandlerProvider = zipCodeHandlerProvider;
    this.confirmDetailsHandlerProvider = confirmDetailsHandlerProvider;
    this.panEntryHandlerProvider = panEntryHandlerProvider;
    this.expiryDateEntryHandlerProvider = expiryDateEntryHandlerProvider;
    this.cvvEntryHandlerProvider = cvvEntryHandlerProvider;
    this.finishedHandlerProvider = finishedHandlerProvider;
    this.manualEntryLoggerProvider = manualEntryLoggerProvider;
  }

  /**
   * Static entry point for the injection wiring. The argument order must match the constructor,
   * but every parameter has a different type, so a swapped pair fails to compile instead of wiring
   * the wrong handler.
   */
  public static ManualEntryStateMachine_Factory create(
      Provider<EmptyHandler> emptyHandlerProvider,
      Provider<ConfigureReaderHandler> configureReaderHandlerProvider,
      Provider<ZipCodeHandler> zipCodeHandlerProvider,
      Provider<ConfirmDetailsHandler> confirmDetailsHandlerProvider,
      Provider<PanEntryHandler> panEntryHandlerProvider,
      Provider<ExpiryDateEntryHandler> expiryDateEntryHandlerProvider,
      Provider<CvvEntryHandler> cvvEntryHandlerProvider,
      Provider<FinishedHandler> finishedHandlerProvider,
      Provider<ManualEntryLoggerInterface> manualEntryLoggerProvider) {
    return new ManualEntryStateMachine_Factory(emptyHandlerProvider, configureReaderHandlerProvider, zipCodeHandlerProvider, confirmDetailsHandlerProvider, panEntryHandlerProvider, expiryDateEntryHandlerProvider, cvvEntryHandlerProvider, finishedHandlerProvider, manualEntryLoggerProvider);
  }

  /**
   * Callers that already hold all nine dependencies can build the state machine here without any
   * providers; get() also builds through this method.
   */
  public static ManualEntryStateMachine newInstance(EmptyHandler emptyHandler,
      ConfigureReaderHandler configureReaderHandler, ZipCodeHandler zipCodeHandler,
      ConfirmDetailsHandler confirmDetailsHandler, PanEntryHandler panEntryHandler,
      ExpiryDateEntryHandler expiryDateEntryHandler, CvvEntryHandler cvvEntryHandler,
      FinishedHandler finishedHandler, ManualEntryLoggerInterface manualEntryLogger) {
    return new ManualEntryStateMachine(emptyHandler, configureReaderHandler, zipCodeHandler, confirmDetailsHandler, panEntryHandler, expiryDateEntryHandler, cvvEntryHandler, finishedHandler, manualEntryLogger);
  }

  @Override
  public ManualEntryStateMachine get() {
    // Every call resolves all nine providers, so each state machine receives whatever each
    // provider returns at that moment. Any failure from one provider propagates before the
    // constructor runs.
    return newInstance(emptyHandlerProvider.get(), configureReaderHandlerProvider.get(), zipCodeHandlerProvider.get(), confirmDetailsHandlerProvider.get(), panEntryHandlerProvider.get(), expiryDateEntryHandlerProvider.get(), cvvEntryHandlerProvider.get(), finishedHandlerProvider.get(), manualEntryLoggerProvider.get());
  }
}
