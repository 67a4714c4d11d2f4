// Stand-in for the card-reader SDK's device controller; the SDK is not served.
package com.stripe.core.bbpos.hardware.api

interface DeviceControllerWrapper {
    fun getDeviceInfo()
}
