package com.stripe.stripeterminal.internal.common.adapter

import android.hardware.usb.UsbDevice
import com.stripe.core.hardware.status.ReaderInfo
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Helper function to modularize creating a callback and emitting
 * the device info after requesting the device info from the device.
 */
private suspend fun BbposUsbAdapterLegacy.getDeviceInfoBlock(
    usbDevice: UsbDevice,
    producerScope: ProducerScope<Pair<UsbDevice, ReaderInfo>>
) {
    val readerInfoObservable =
        readerStatusListener.getReaderInfoObservable()
    // trySend never suspends, so if the channel is full or already closed the pair is dropped
    // instead of blocking the caller.
    val listener: (ReaderInfo) -> Unit = { readerInfo ->
        producerScope.trySend(usbDevice to readerInfo)
    }
    val readerInfoDisposable = readerInfoObservable.A {
        listener.invoke(it)
    }
    deviceController.getDeviceInfo()
    // Suspends until the channel closes, then disposes so later ReaderInfo is no longer forwarded
    // to the closed producer.
    producerScope.awaitClose {
        readerInfoDisposable.dispose()
    }
}
