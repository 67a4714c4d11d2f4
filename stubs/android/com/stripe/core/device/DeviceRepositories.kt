// Stand-in for the card-reader SDK's device repositories; the SDK is not served.
package com.stripe.core.device

import com.stripe.proto.terminal.terminal.pub.message.config.OfflineConfigPb
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

interface PlatformDeviceInfo
class DeviceInfoRepository(val platformDeviceInfo: PlatformDeviceInfo)

/** Holds the latest offline config per reader serial. */
class ActiveReaderConfigRepository : ActiveReaderConfigListener {
    private val flow = MutableSharedFlow<Pair<String, OfflineConfigPb.ReaderOfflineConfigPb>>(replay = 1)
    override fun getReaderConfigFlow(): Flow<Pair<String, OfflineConfigPb.ReaderOfflineConfigPb>> = flow
    override fun setReaderOfflineConfig(serialNum: String, readerOfflineConfig: OfflineConfigPb.ReaderOfflineConfigPb) {
        flow.tryEmit(serialNum to readerOfflineConfig)
    }
}
