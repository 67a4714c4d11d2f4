/*
 * Bluetooth variant of the simulated BBPOS adapter. It adds no behavior of its own and forwards
 * every injected dependency unchanged to SimulatedBbposAdapter.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.bbpos.hardware.BbposReaderInfoFactory
import com.stripe.core.dagger.IO
import com.stripe.core.stripeterminal.log.Log
import com.stripe.core.time.Clock
import com.stripe.stripeterminal.internal.common.TerminalStatusManager
import com.stripe.stripeterminal.internal.common.api.ApiClient
import com.stripe.stripeterminal.internal.common.appinfo.ApplicationInformation
import kotlinx.coroutines.CoroutineDispatcher

/**
 * The dispatcher is the IO-qualified one. The logger is created for this class, so simulated
 * Bluetooth output is tagged separately from the USB variant.
 */
internal class SimulatedBluetoothAdapter internal constructor(
    clock: Clock,
    @IO dispatcher: CoroutineDispatcher,
    simulatorConfigurationRepository: SimulatorConfigurationRepository,
    statusManager: TerminalStatusManager,
    apiClient: ApiClient,
    applicationInformation: ApplicationInformation,
    bbposReaderInfoFactory: BbposReaderInfoFactory
) : SimulatedBbposAdapter(
    clock,
    dispatcher,
    simulatorConfigurationRepository,
    statusManager,
    apiClient,
    applicationInformation,
    bbposReaderInfoFactory,
    Log.getLogger(SimulatedBluetoothAdapter::class.java)
)
