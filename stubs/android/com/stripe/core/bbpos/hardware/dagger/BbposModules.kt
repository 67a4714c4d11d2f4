// Stand-in for the card-reader SDK's reader hardware modules; the SDK is not served.
package com.stripe.core.bbpos.hardware.dagger

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context
import android.hardware.usb.UsbManager
import com.stripe.core.bbpos.hardware.api.DeviceControllerWrapper
import com.stripe.core.bbpos.hardware.emv.BbposKernelController
import dagger.Lazy

object BbposDiscoveryModule {
    fun provideUsbManager(context: Context): UsbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    fun provideBluetoothLeScanner(adapter: BluetoothAdapter): BluetoothLeScanner? = adapter.bluetoothLeScanner
}

object BbposEmvModule {
    @JvmName("provideBbposKernelController\$bbpos_hardware_release")
    fun provideBbposKernelController(deviceController: Lazy<DeviceControllerWrapper>) = BbposKernelController(deviceController)
}
