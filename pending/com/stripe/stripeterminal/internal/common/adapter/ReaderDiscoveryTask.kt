/*
 * Builds public Reader models for the attached USB readers and hands them to notifyReaders. Each
 * USB device is streamed through the legacy adapter's device-info lookup and mapping, readers
 * without a serial are dropped, and one location lookup covers all remaining serials. A
 * TerminalException goes to legacy.onFailure and any other exception to onUnexpectedFailure; both
 * return without notifying. Cancellation is logged and rethrown.
 */
package com.stripe.stripeterminal.internal.common.adapter

import com.stripe.core.hardware.Reader
import com.stripe.stripeterminal.external.models.LocationStatus
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.internal.common.makers.DeviceTypeMaker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

private class ReaderDiscoveryTask(
    private val usbReaders: List<Reader.UsbReader>,
    private val operation: BbposUsbAdapterLegacy.DiscoverUsbReadersOperation,
    private val scope: CoroutineScope,
    private val legacy: BbposUsbAdapterLegacy
    ) {

        suspend fun run() {
            val readers = if (usbReaders.isEmpty()) {
                // No USB readers attached: report an empty result
                emptyList()
            } else {
                try {
                    val discoveredReadersWithInfo = usbReaders
                        .asFlow()
                        .cancellable()
                        .mapNotNull {
                            it.usbDevice
                        }
                        .flatMapConcat {
                            legacy.usbDevicesWithDeviceInfo(operation, scope, it)
                        }
                        .map {
                            legacy.mapDeviceInfo(it, operation)
                        }
                        .map {
                            legacy.toReaderInfo(it, operation)
                        }
                        .filter {
                            it.second.serial != null
                        }

                    // toList suspends until every device has been processed; any exception thrown
                    // inside the flow surfaces here and reaches the catch blocks below.
                    val readersWithDeviceInfo = discoveredReadersWithInfo.toList()
                    if (readersWithDeviceInfo.isEmpty()) {
                        emptyList()
                    } else {
                        BbposUsbAdapterLegacy.LOGGER.d("readersWithDeviceInfo = $readersWithDeviceInfo")

                        // A single lookup is made for all serials; the map it returns is keyed by
                        // serial.
                        val readersWithLocations =
                            legacy.getLocationsForDiscovery(readersWithDeviceInfo.mapNotNull { it.second.serial })

                        val readers = readersWithDeviceInfo.map { (usbDevice, bbposDeviceInfo) ->
                            val location = readersWithLocations[bbposDeviceInfo.serial]

                            com.stripe.stripeterminal.external.models.Reader(
                                deviceType = DeviceTypeMaker.fromSerial(bbposDeviceInfo.serial!!),
                                location = location,
                                locationStatus = if (location == null) {
                                    LocationStatus.NOT_SET
                                } else {
                                    LocationStatus.SET
                                },
                                readerInfo = bbposDeviceInfo,
                                usbReader = usbDevice
                            )
                        }
                        readers
                    }
                } catch (e: TerminalException) {
                    legacy.onFailure(e)
                    return
                } catch (e: CancellationException) {
                    legacy.logger.w(e, "DiscoverReaders was canceled by the user")
                    throw e
                } catch (e: Exception) {
                    legacy.onUnexpectedFailure(e)
                    return
                }
            }

            // An empty list, whether no readers were attached or none survived the filters, is
            // still delivered unless the operation was cancelled meanwhile.
            if (!operation.isCancelled) {
                scope.launch {
                    notifyReaders(operation, readers, legacy)
                }
            }
        }
    }
