package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.core.hardware.status.ReaderInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow that emits pairs of usb devices and reader info
 * This implementation is used to filter unsupported device types.
 */
private class DiscoverUsbReadersFilteredFlow(
    private val source: Flow<Pair<UsbDevice, ReaderInfo>>
) : Flow<Pair<UsbDevice, ReaderInfo>> {

    override suspend fun collect(
        collector: FlowCollector<Pair<UsbDevice, ReaderInfo>>
    ) {
        // Every collect wraps the caller's collector, so unsupported readers are dropped before
        // reaching it.
        source.collect(DiscoverUsbReadersFilter(collector))
    }
}
