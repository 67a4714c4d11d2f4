/*
 * USB variant of the simulated BBPOS adapter. It adds no behavior and forwards every injected
 * dependency unchanged to SimulatedBbposAdapter.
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
 * The constructor carries no modifier, but the internal class limits who can call it. The logger
 * is created for this class, so USB simulation logs are tagged apart from Bluetooth.
 */
internal class SimulatedUsbAdapter constructor(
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
    Log.getLogger(SimulatedUsbAdapter::class.java)
)
