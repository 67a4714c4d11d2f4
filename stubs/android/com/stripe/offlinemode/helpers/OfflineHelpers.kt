// Stand-in for the card-reader SDK's offline helpers; the SDK is not served.
package com.stripe.offlinemode.helpers

import android.os.Build
import com.stripe.core.transaction.SettingsRepository
import com.stripe.offlinemode.storage.OfflineRepository
import com.stripe.stripeterminal.internal.common.callable.ProxyOfflineListener

interface OfflineApiLevelChecker {
    fun isOfflineModeSupported(): Boolean
}
interface OfflineConfigHelper
interface OfflineRequestHelper

/** Offline mode needs Android 8 (API 26) or later. */
class DefaultOfflineApiLevelChecker : OfflineApiLevelChecker {
    override fun isOfflineModeSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}

class DefaultOfflineConfigHelper(val settingsRepository: SettingsRepository, val offlineRepository: OfflineRepository,
    val proxyOfflineListener: ProxyOfflineListener) : OfflineConfigHelper
