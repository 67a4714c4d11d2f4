// Stand-in for the card-reader SDK's Wi-Fi types; the SDK is not served.
package com.stripe.core.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.stripe.core.logging.TraceLogger
import com.stripe.core.strings.surroundInDoubleQuotes
import com.stripe.core.stripeterminal.log.Log
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

interface ConnectivityRepository

@JvmInline value class WifiSSID(val value: String)

data class SignalStrength(val level: Int) {
    companion object {
        /** Maps an RSSI in dBm to one of 5 bars. */
        fun fromLevel(rssi: Int) = SignalStrength(WifiManager.calculateSignalLevel(rssi, 5))
    }
}

enum class WifiSecurity {
    OPEN, WPA, UNSUPPORTED;

    companion object {
        /** From ScanResult.capabilities such as "[WPA2-PSK-CCMP][ESS]": PSK networks are WPA, WEP and EAP are not supported. */
        fun fromCapabilities(capabilities: String) = when {
            "WEP" in capabilities || "EAP" in capabilities -> UNSUPPORTED
            "PSK" in capabilities || "SAE" in capabilities -> WPA
            else -> OPEN
        }
    }
}

data class WifiScanResult(val ssid: WifiSSID, val security: WifiSecurity, val signalStrength: SignalStrength, val originalScanResult: ScanResult)

sealed class WifiAuthenticationResult {
    object None : WifiAuthenticationResult()
    object Success : WifiAuthenticationResult()
    object Failure : WifiAuthenticationResult()
}

class ConnectivityLogger(private val traceLogger: TraceLogger) {
    fun logWifiConnectionEventAttempt(scanResult: ScanResult, result: WifiAuthenticationResult) {
        android.util.Log.d("ConnectivityLogger", "wifi ${scanResult.SSID}: ${result::class.simpleName}")
    }
}

/** Saved networks by SSID, in memory. */
class WifiConfigurationStore(private val context: Context) {
    private val saved = MutableStateFlow<List<WifiConfiguration>>(emptyList())
    fun getConfiguredNetworksFlow(): Flow<List<WifiConfiguration>> = saved
    fun saveWifiConfiguration(config: WifiConfiguration) { saved.value = saved.value.filter { it.SSID != config.SSID } + config }
    fun forgetWifiConfiguration(config: WifiConfiguration) { saved.value = saved.value.filter { it.SSID != config.SSID } }
    fun getWifiConfiguration(ssid: WifiSSID) = saved.value.firstOrNull { it.SSID == ssid.value }
}

/** Turns supplicant state broadcasts into the processing flag and the authentication result. */
class WifiStateBroadcastReceiver(
    private val isProcessing: MutableStateFlow<Boolean>,
    private val result: MutableStateFlow<WifiAuthenticationResult>,
    private val logger: Log,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        val state = intent.getParcelableExtra<SupplicantState>(WifiManager.EXTRA_NEW_STATE)
        if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
            result.value = WifiAuthenticationResult.Failure; isProcessing.value = false
        } else if (state == SupplicantState.COMPLETED && isProcessing.value) {
            result.value = WifiAuthenticationResult.Success; isProcessing.value = false
        }
        logger.d("Supplicant state: $state")
    }
}

@Suppress("DEPRECATION")
object WifiConfigurationUtilities {
    fun wifiConfigFromSSIDAndPassword(ssid: String, password: String, isHidden: Boolean) = WifiConfiguration().apply {
        SSID = ssid.surroundInDoubleQuotes(); preSharedKey = password.surroundInDoubleQuotes(); hiddenSSID = isHidden
    }

    fun wifiConfigFromWifiScanResult(scanResult: WifiScanResult, password: String) = WifiConfiguration().apply {
        SSID = scanResult.ssid.value
        if (scanResult.security == WifiSecurity.OPEN) allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        else preSharedKey = password.surroundInDoubleQuotes()
    }

    fun connectToNetwork(wifiManager: WifiManager, config: WifiConfiguration) {
        val id = wifiManager.addNetwork(config)
        if (id != -1) wifiManager.enableNetwork(id, true)
    }

    fun forgetWifiConfiguration(wifiManager: WifiManager, config: WifiConfiguration) {
        if (config.networkId != -1) wifiManager.removeNetwork(config.networkId)
    }
}
