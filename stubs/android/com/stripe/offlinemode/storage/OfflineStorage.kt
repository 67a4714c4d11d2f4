// Stand-in for the card-reader SDK's offline storage types; the SDK is not served.
package com.stripe.offlinemode.storage

import com.stripe.core.logging.HealthLogger
import com.stripe.core.storage.SharedPrefs
import com.stripe.core.time.Clock
import com.stripe.offlinemode.cipher.*
import com.stripe.offlinemode.helpers.OfflineApiLevelChecker
import com.stripe.offlinemode.helpers.OfflineRequestHelper
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.offline.DiscreteScope
import com.stripe.proto.terminal.clientlogger.pub.message.health.domains.offline.OfflineDomain
import javax.inject.Provider
import kotlinx.coroutines.CoroutineDispatcher

interface OfflineRepository
interface OfflineConnectionDao
interface OfflineReaderDao
interface OfflineDatabase {
    fun offlineReaderDao(): OfflineReaderDao
    fun offlineConnectionDao(): OfflineConnectionDao
    fun offlinePaymentIntentRequestDao(): OfflinePaymentIntentRequestDao
}
class OfflinePaymentIntentRequestEntity
class UnsupportedOfflineRepository : OfflineRepository

class DefaultOfflineKeyValueStore(val sharedPrefs: SharedPrefs)

class DefaultOfflineRepository(
    val offlineReaderDao: OfflineReaderDao, val offlineConnectionDao: OfflineConnectionDao,
    val offlinePaymentIntentRequestDao: OfflinePaymentIntentRequestDao, val offlineReaderCipher: OfflineReaderCipher,
    val offlineConnectionCipher: OfflineConnectionCipher, val offlinePaymentIntentRequestCipher: OfflinePaymentIntentRequestCipher,
    val offlineRequestHelper: OfflineRequestHelper, val dispatcher: CoroutineDispatcher, val offlineKeyValueStore: OfflineKeyValueStore,
    val clock: Clock, val discreteLogger: HealthLogger<OfflineDomain, OfflineDomain.Builder, DiscreteScope, DiscreteScope.Builder>,
) : OfflineRepository

/** The real repository where the API level allows offline mode, else the unsupported one. */
class ProxyOfflineRepository(
    offlineApiLevelChecker: OfflineApiLevelChecker, unsupportedOfflineRepository: UnsupportedOfflineRepository,
    defaultOfflineRepository: Provider<DefaultOfflineRepository>,
) : OfflineRepository {
    val delegate: OfflineRepository =
        if (offlineApiLevelChecker.isOfflineModeSupported()) defaultOfflineRepository.get() else unsupportedOfflineRepository
}
