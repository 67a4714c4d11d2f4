// Stand-in for the card-reader SDK's payment collection handlers and coordinator; the SDK is not served.
package com.stripe.core.paymentcollection

import com.stripe.core.currency.Amount
import com.stripe.core.device.PlatformDeviceInfo
import com.stripe.core.hardware.paymentcollection.PaymentCollector
import com.stripe.core.hardware.paymentcollection.TransactionType
import com.stripe.core.paymentcollection.manualentry.ManualEntryStateMachine
import com.stripe.core.paymentcollection.metrics.EventLoggers
import com.stripe.core.transaction.SettingsRepository
import com.stripe.core.transaction.TransactionRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

interface PaymentCollectionEventDelegate
interface PaymentCollectionListener

abstract class CoroutineHandler(val coroutineScope: CoroutineScope)
class AccountSelectionHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class ApplicationSelectionHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class CancelHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class CollectionCompleteHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class CollectionHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class DisplayCartPostCollectionHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class DisplayCartPreCollectionHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class EmptyHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class FinishedHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class LanguageSelectionHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class OnlineAuthorizationHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class OnlineAuthorizationMagStripeHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class OnlineConfirmationHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class PinEntryHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class PrepareToCollectAgainHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class ProcessingHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class RemoveCardHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class TimeoutHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class TippingHandler(coroutineScope: CoroutineScope) : CoroutineHandler(coroutineScope)
class ManualEntryHandler(coroutineScope: CoroutineScope, val manualEntryStateMachine: ManualEntryStateMachine) : CoroutineHandler(coroutineScope)

class PaymentCollectionStateMachine(
    val eventDelegate: PaymentCollectionEventDelegate, val eventLoggers: EventLoggers, val coroutineDispatcher: CoroutineDispatcher,
    val motoTransactionsEnabled: Boolean, val manualEntryStateMachine: ManualEntryStateMachine,
)

class PaymentCollectionCoordinator(
    val paymentCollector: PaymentCollector, val coroutineDispatcher: CoroutineDispatcher, val settingsRepository: SettingsRepository,
    val supportedLanguages: List<String>, val eventLoggers: EventLoggers, val transactionRepository: TransactionRepository,
    val paymentCollectionContextFactory: PaymentCollectionContext.Factory, val platformDeviceInfo: PlatformDeviceInfo,
) {
    class PaymentCollectionContext(
        val callback: PaymentCollectionListener, val amount: Amount, val transactionType: TransactionType,
        val paymentCollectionStateMachine: PaymentCollectionStateMachine,
    ) {
        interface Factory {
            fun create(callback: PaymentCollectionListener, amount: Amount, transactionType: TransactionType): PaymentCollectionContext
        }
    }
}
