package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.status.ReaderInfo
import kotlinx.coroutines.flow.FlowCollector

class DiscoverUsbReadersFilter<T>(
    private val downstream: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values must be Pair instances with a ReaderInfo second; anything else throws
        // ClassCastException.
        val (_, readerInfo) = value as Pair<*, *>
        // A null serial matches no prefix, so that reader is still emitted.
        val serialNumber = (readerInfo as ReaderInfo).serial
        // This checks if the device serial number matches any of the prefixes
        // defined for the unsupported device types, and only emits the value
        // if it does not match any.
        val isUnsupportedDevice =
            BbposUsbAdapterLegacy.UNSUPPORTED_USB_DEVICE_TYPE.any { deviceType ->
                deviceType.serialPrefixes.any { prefix ->
                    serialNumber?.startsWith(prefix) == true
                }
            }
        if (!isUnsupportedDevice) {
            downstream.emit(value)
        }
    }
}
