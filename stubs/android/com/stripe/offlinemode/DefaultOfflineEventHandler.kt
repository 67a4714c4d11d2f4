// Stand-in for the card-reader SDK's offline event handler; the SDK is not served.
package com.stripe.offlinemode

import com.stripe.core.device.ActiveReaderConfigListener
import com.stripe.core.logging.HealthLogger
import com.stripe.core.time.Clock
import com.stripe.offlinemode.forwarding.OfflineForwardingManager
import com.stripe.offlinemode.helpers.OfflineApiLevelChecker
import com.stripe.offlinemode.helpers.OfflineConfigHelper
import com.stripe.offlinemode.storage.OfflineRepository
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.offline.DiscreteScope
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.offline.OfflineDomain
import com.stripe.stripeterminal.external.models.NetworkStatus
import com.stripe.stripeterminal.internal.common.api.PosInfoFactory
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow

class DefaultOfflineEventHandler(
    val clock: Clock, val offlineRepository: OfflineRepository, val offlineIdGenerator: OfflineIdGenerator,
    val coroutineDispatcher: CoroutineDispatcher, val activeReaderConfigListener: ActiveReaderConfigListener,
    val offlineApiLevelChecker: OfflineApiLevelChecker, val posInfoFactory: PosInfoFactory,
    val offlineForwardingManager: OfflineForwardingManager, val offlineConfigHelper: OfflineConfigHelper,
    val networkStatus: Flow<NetworkStatus>,
    val offlineDiscreteLogger: HealthLogger<OfflineDomain, OfflineDomain.Builder, DiscreteScope, DiscreteScope.Builder>,
)
