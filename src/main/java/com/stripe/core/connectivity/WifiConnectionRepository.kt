/*
 * Declares a Wi-Fi contract with no implementation here: suspend calls start scans, connections
 * and the forgetting of a network, while flows let callers observe scan results, saved
 * configurations, whether a connection is in progress and the authentication outcome.
 */
package com.stripe.core.connectivity

import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration

import kotlinx.coroutines.flow.Flow

interface WifiConnectionRepository {
  suspend fun scanForWifiNetworks()

  suspend fun refreshWifiScanResults()

  val wifiScanResultsFlow: Flow<List<WifiScanResult>>

  fun getWifiConfiguration(wifiSSID: WifiSSID): WifiConfiguration?

  fun updateWifiConfiguration(wifiConfiguration: WifiConfiguration)

  suspend fun connectToWifiNetwork(wifiConfiguration: WifiConfiguration)

  suspend fun connectToWifiNetwork(wifiScanResult: WifiScanResult, password: String)

  suspend fun connectToWifiNetworkWithWPASecurity(networkName: String, password: String, isHidden: Boolean)

  suspend fun forgetWifiConfiguration(wifiConfiguration: WifiConfiguration)

  val savedWifiConfigsFlow: Flow<List<WifiConfiguration>>

  /**
   * Plain, non-suspending conversion from platform scan results to the type the scan flow emits.
   */
  fun transformScanResults(scanResults: List<ScanResult>): List<WifiScanResult>

  val isWifiConnectionProcessing: Flow<Boolean>

  val wifiAuthenticationResult: Flow<WifiAuthenticationResult>
}
