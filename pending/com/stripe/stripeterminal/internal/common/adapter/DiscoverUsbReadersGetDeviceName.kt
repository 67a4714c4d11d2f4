package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.core.hardware.status.ReaderInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

private suspend fun getDeviceNameBlock(
    coroutineScope: CoroutineScope,
    deviceInfoOperation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
    it: UsbDevice,
    bbposUsbAdapterLegacy: BbposUsbAdapterLegacy
): Pair<UsbDevice, ReaderInfo> {
    // The connection must finish before device info is requested.
    try {
        deviceInfoOperation.connect(it).collect()
        // first() takes one pair and cancels the rest; an empty flow throws
        // NoSuchElementException.
        return deviceInfoOperation.getDeviceInfo(it).first()
    } finally {
        // on success as well as on failure we still need to disconnect
        if (coroutineScope.isActive) {
            // this job is still active, so disconnect without being affected by cancellation
            withContext(NonCancellable) {
                // NonCancellable lets the disconnect run to completion even if cancellation
                // arrives meanwhile.
                deviceInfoOperation.disconnect().collect()
            }
        } else {
            // this job is no longer active, so disconnect directly
            bbposUsbAdapterLegacy.logger.i("disconnectUnsafe()")
            // The scope is already cancelled, so the non-suspending disconnect is used.
            deviceInfoOperation.disconnectUnsafe()
        }
    }
}
