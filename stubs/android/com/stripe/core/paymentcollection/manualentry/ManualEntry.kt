// Stand-in for the card-reader SDK's manual entry handlers and state machine; the SDK is not served.
package com.stripe.core.paymentcollection.manualentry

import com.stripe.core.paymentcollection.PaymentCollectionEventDelegate

interface ManualEntryLoggerInterface

abstract class ManualEntryStep(val eventDelegate: PaymentCollectionEventDelegate)
class EmptyHandler(eventDelegate: PaymentCollectionEventDelegate) : ManualEntryStep(eventDelegate)
class ConfigureReaderHandler(eventDelegate: PaymentCollectionEventDelegate) : ManualEntryStep(eventDelegate)
class ZipCodeHandler(eventDelegate: PaymentCollectionEventDelegate) : ManualEntryStep(eventDelegate)
class ConfirmDetailsHandler(eventDelegate: PaymentCollectionEventDelegate) : ManualEntryStep(eventDelegate)
class PanEntryHandler(eventDelegate: PaymentCollectionEventDelegate) : ManualEntryStep(eventDelegate)
class ExpiryDateEntryHandler(eventDelegate: PaymentCollectionEventDelegate) : ManualEntryStep(eventDelegate)
class CvvEntryHandler(eventDelegate: PaymentCollectionEventDelegate) : ManualEntryStep(eventDelegate)
class FinishedHandler(eventDelegate: PaymentCollectionEventDelegate) : ManualEntryStep(eventDelegate)

/** The steps in entry order: empty, configure, zip, confirm, PAN, expiry, CVV, finished. */
class ManualEntryStateMachine(
    emptyHandler: EmptyHandler, configureReaderHandler: ConfigureReaderHandler, zipCodeHandler: ZipCodeHandler,
    confirmDetailsHandler: ConfirmDetailsHandler, panEntryHandler: PanEntryHandler, expiryDateEntryHandler: ExpiryDateEntryHandler,
    cvvEntryHandler: CvvEntryHandler, finishedHandler: FinishedHandler, val manualEntryLogger: ManualEntryLoggerInterface,
) {
    val steps: List<ManualEntryStep> = listOf(emptyHandler, configureReaderHandler, zipCodeHandler, confirmDetailsHandler,
        panEntryHandler, expiryDateEntryHandler, cvvEntryHandler, finishedHandler)
}
