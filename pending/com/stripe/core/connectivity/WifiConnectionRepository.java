package com.stripe.core.connectivity;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import flow.Flow;

import kotlin.Unit;

import java.util.List;

import continuation.Continuation;

/**
 * Methods taking a Continuation are suspending calls seen from Java: they return Object so a call
 * can either finish or report that it suspended and resume later through the continuation.
 */
public interface WifiConnectionRepository {
  Object scanForWifiNetworks(Continuation<? super Unit> continuation);

  Object refreshWifiScanResults(Continuation<? super Unit> continuation);

  Flow<List<WifiScanResult>> getWifiScanResultsFlow();

  WifiConfiguration getWifiConfiguration(WifiSSID ssid);

  void updateWifiConfiguration(WifiConfiguration wifiConfig);

  Object connectToWifiNetwork(WifiConfiguration wifiConfig,
      Continuation<? super Unit> continuation);

  /**
   * Unlike the overload above, this takes a scan result and password rather than a prepared
   * WifiConfiguration.
   */
  Object connectToWifiNetwork(WifiScanResult network, String password,
      Continuation<? super Unit> continuation);

  Object connectToWifiNetworkWithWPASecurity(String ssid, String password, boolean isHiddenSsid,
      Continuation<? super Unit> continuation);

  Object forgetWifiConfiguration(WifiConfiguration config, Continuation<? super Unit> continuation);

  Flow<List<WifiConfiguration>> getSavedWifiConfigsFlow();

  List<WifiScanResult> transformScanResults(List<ScanResult> scanResults);

  Flow<Boolean> isWifiConnectionProcessing();

  Flow<WifiAuthenticationResult> getWifiAuthenticationResult();
}
