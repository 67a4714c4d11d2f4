// Stand-in for the card-reader SDK's reader adapters; the SDK is not served.
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.bbpos.hardware.*
import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper
import com.stripe.core.featureflag.FeatureFlagsRepository
import com.stripe.core.hardware.ReaderInfoController
import com.stripe.core.hardware.reactive.emv.ReactiveConfigurationListener
import com.stripe.core.hardware.reactive.status.ReactiveReaderStatusListener
import com.stripe.core.hardware.reactive.updates.ReactiveReaderUpdateListener
import com.stripe.core.hardware.updates.ReaderUpdateController
import com.stripe.core.readerconnection.ConnectionManager
import com.stripe.core.readerupdate.*
import com.stripe.core.stripeterminal.log.Log
import com.stripe.core.time.Clock
import com.stripe.core.transaction.*
import com.stripe.stripeterminal.internal.common.TerminalStatusManager
import com.stripe.stripeterminal.internal.common.api.ApiClient
import com.stripe.stripeterminal.internal.common.appinfo.ApplicationInformation
import com.stripe.stripeterminal.internal.common.connectandupdate.ConnectAndUpdateStateMachine
import com.stripe.stripeterminal.internal.common.resourcerepository.ProxyResourceRepository
import com.stripe.stripeterminal.internal.common.tokenrepositories.SessionTokenRepository
import com.stripe.stripeterminal.internal.common.usb.UsbPermissionReceiverManager
import io.reactivex.Scheduler
import kotlinx.coroutines.CoroutineDispatcher

interface SimulatorConfigurationRepository
interface PaymentCollectionCoordinatorWrapper

/** Base of the simulated readers; holds what they are given. */
internal open class SimulatedBbposAdapter(
    val clock: Clock, val dispatcher: CoroutineDispatcher, val simulatorConfigurationRepository: SimulatorConfigurationRepository,
    val statusManager: TerminalStatusManager, val apiClient: ApiClient, val applicationInformation: ApplicationInformation,
    val bbposReaderInfoFactory: BbposReaderInfoFactory, val logger: Log,
)

class BbposUsbAdapter(
    val updateClient: UpdateClient, val sessionTokenRepository: SessionTokenRepository, val scheduler: Scheduler,
    val dispatcher: CoroutineDispatcher, val connectionManager: ConnectionManager, val transactionManager: TransactionManager,
    val updateManager: UpdateManager, val configListener: ReactiveConfigurationListener, val readerStatusListener: ReactiveReaderStatusListener,
    val updateListener: ReactiveReaderUpdateListener, val updateInstaller: UpdateInstaller, val statusManager: TerminalStatusManager,
    val settingsRepository: SettingsRepository, val deviceController: DeviceControllerWrapper,
    val usbPermissionReceiver: UsbPermissionReceiverManager, val featureFlagsRepository: FeatureFlagsRepository,
    val readerUpdateController: ReaderUpdateController, val readerInfoController: ReaderInfoController,
    val applicationInformation: ApplicationInformation, val transactionRepository: TransactionRepository,
    val connectAndUpdateStateMachine: ConnectAndUpdateStateMachine, val paymentCollectionWrapper: PaymentCollectionCoordinatorWrapper,
    val resourceRepository: ProxyResourceRepository, val deviceListener: BbposPaymentCollectionListener,
    val deviceListenerRegistry: DeviceListenerRegistry,
)
