/*
 * Tracks Wi-Fi scanning and connection attempts on top of WifiManager and publishes their state as
 * flows. Each connect call builds a WifiConfiguration, records it as the in-process attempt, then
 * sets processing to true and resets the authentication result before asking WifiManager to
 * connect. A supplicant-state broadcast receiver then writes both flows, and collectors started in
 * init react: they save the configuration on success, log finished attempts that came from a scan
 * and clear the attempt once processing stops. Scanning runs in a single replaceable job, and
 * refreshWifiScanResults publishes WifiManager's latest results after deduplicating and ordering
 * them.
 */
package com.stripe.core.connectivity

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager

import com.stripe.core.strings.surroundInDoubleQuotes
import com.stripe.core.stripeterminal.log.Log

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import java.util.concurrent.atomic.AtomicReference

internal class DefaultWifiConnectionRepository(
    context: Context,
    private val wifiManager: WifiManager,
    private val wifiConfigurationStore: WifiConfigurationStore,
    private val coroutineDispatcher: CoroutineDispatcher,
    private val signalConvertor: (Int) -> SignalStrength,
    private val logger: Log,
    private val connectivityLogger: ConnectivityLogger,
) : WifiConnectionRepository {
    companion object {
        /**
         * Together with MAX_WIFI_SCAN_RETRIES, this bounds a scan job to at most 5 startScan
         * calls, each followed by this delay, so about five seconds in the worst case.
         */
        private const val WIFI_SCAN_RETRY_SLEEP_TIME_IN_MS = 1000L
        private const val MAX_WIFI_SCAN_RETRIES = 5
    }

    /**
     * wifiScanResult stays null for connections built from a bare SSID, and such attempts are then
     * saved on success but never logged.
     */
    data class WifiConnectionAttemptMetadata(
        val inProcessWifiConfig: WifiConfiguration,
        val wifiScanResult: WifiScanResult? = null,
    )

    /**
     * Written by the connect methods before the connect request, and read and cleared by the init
     * collectors, all on coroutineDispatcher.
     */
    private var _inProcessWifiConnectionAttempt: WifiConnectionAttemptMetadata? = null
    /**
     * Holds the currently running scan job so that a new scan can cancel it; the job clears this
     * reference itself when it finishes.
     */
    private var _scanJob = AtomicReference<Job?>(null)

    // region WifiScan flows
    private val _wifiScanResultsFlow = MutableStateFlow<List<WifiScanResult>>(emptyList())
    override val wifiScanResultsFlow: Flow<List<WifiScanResult>> = _wifiScanResultsFlow
    // endregion

    // region WifiConnection flows
    private val _isWifiConnectionProcessing = MutableStateFlow(false)
    override val isWifiConnectionProcessing = _isWifiConnectionProcessing.asStateFlow()

    private val _wifiAuthenticationResult = MutableStateFlow<WifiAuthenticationResult>(WifiAuthenticationResult.None)
    override val wifiAuthenticationResult = _wifiAuthenticationResult.asStateFlow()
    // endregion

    override val savedWifiConfigsFlow = wifiConfigurationStore.getConfiguredNetworksFlow()

    /**
     * The receiver gets the mutable flows themselves, so supplicant broadcasts update processing
     * and authentication state directly.
     */
    internal val wifiStateBroadcastReceiver = WifiStateBroadcastReceiver(
        _isWifiConnectionProcessing,
        _wifiAuthenticationResult,
        logger,
    )

    init {
        // Because StateFlow only emits changed values, a repeated Success does not save twice; the
        // None reset at the start of each attempt makes the next Success a new emission.
        wifiAuthenticationResult
            .onEach {
                _inProcessWifiConnectionAttempt?.apply {
                    if (it == WifiAuthenticationResult.Success) {
                        this@DefaultWifiConnectionRepository.wifiConfigurationStore.saveWifiConfiguration(
                            inProcessWifiConfig,
                        )
                    }
                    // None is skipped because it is the value each attempt starts from, not an
                    // outcome.
                    if (it != WifiAuthenticationResult.None) {
                        wifiScanResult?.let { scanResult ->
                            this@DefaultWifiConnectionRepository.connectivityLogger.logWifiConnectionEventAttempt(
                                scanResult = scanResult.originalScanResult,
                                result = it,
                            )
                        }
                    }
                }
            }
            .launchIn(CoroutineScope(coroutineDispatcher))

        isWifiConnectionProcessing
            .onEach {
                // Clearing the attempt only when processing turns false keeps it available while
                // results for the current attempt are still arriving.
                if (!it) {
                    _inProcessWifiConnectionAttempt = null
                }
            }
            .launchIn(CoroutineScope(coroutineDispatcher))

        context.registerReceiver(wifiStateBroadcastReceiver, IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
    }

    /**
     * Swaps in the new job atomically and cancels the one it replaces; passing null just stops any
     * running scan.
     */
    private fun updateScanJob(value: Job? = null) {
        val previousJob = _scanJob.getAndSet(value)
        previousJob?.cancel()?.also {
            logger.d("Existing WiFi scan cancelled.")
        }
    }

    override suspend fun connectToWifiNetwork(
        wifiScanResult: WifiScanResult,
        password: String,
    ) = withContext(coroutineDispatcher) {
        // Networks with unsupported security are ignored without touching the flows, so the caller
        // sees no processing or result change.
        if (wifiScanResult.security != WifiSecurity.UNSUPPORTED) {
            connectToSupportedWifiNetwork(wifiScanResult, password)
        }
    }

    private suspend fun connectToSupportedWifiNetwork(
        selectedNetwork: WifiScanResult,
        password: String,
    ) {
        val wifiConfig = WifiConfigurationUtilities.wifiConfigFromWifiScanResult(selectedNetwork, password)
        _inProcessWifiConnectionAttempt = WifiConnectionAttemptMetadata(wifiConfig, selectedNetwork)
        connectToWifiNetwork(wifiConfig)
    }

    override suspend fun connectToWifiNetworkWithWPASecurity(
        networkName: String,
        password: String,
        isHidden: Boolean,
    ) = withContext(coroutineDispatcher) {
        val wifiConfig = WifiConfigurationUtilities.wifiConfigFromSSIDAndPassword(networkName, password, isHidden)
        _inProcessWifiConnectionAttempt = WifiConnectionAttemptMetadata(wifiConfig)
        connectToWifiNetwork(wifiConfig)
    }

    override suspend fun connectToWifiNetwork(
        wifiConfiguration: WifiConfiguration,
    ) = withContext(coroutineDispatcher) {
        // Both values are set before the connect request so that the receiver's later updates
        // arrive as fresh emissions for this attempt.
        _isWifiConnectionProcessing.value = true
        _wifiAuthenticationResult.value = WifiAuthenticationResult.None

        WifiConfigurationUtilities.connectToNetwork(wifiManager, wifiConfiguration)
    }

    override suspend fun forgetWifiConfiguration(wifiConfiguration: WifiConfiguration) =
        withContext(coroutineDispatcher) {
            WifiConfigurationUtilities.forgetWifiConfiguration(wifiManager, wifiConfiguration)
            // The configuration is removed both from the system and from the local store that
            // savedWifiConfigsFlow reads.
            wifiConfigurationStore.forgetWifiConfiguration(wifiConfiguration)
        }

    override fun updateWifiConfiguration(wifiConfiguration: WifiConfiguration) {
        wifiConfigurationStore.saveWifiConfiguration(wifiConfiguration)
    }

    override fun getWifiConfiguration(wifiSSID: WifiSSID): WifiConfiguration? {
        return wifiConfigurationStore.getWifiConfiguration(wifiSSID)
    }

    @SuppressLint("MissingPermission")
    override suspend fun refreshWifiScanResults() {
        withContext(coroutineDispatcher) {
            // This only reads the results of the last completed system scan; scanForWifiNetworks
            // starts a scan but never publishes anything itself.
            val scanResults = wifiManager.scanResults
            _wifiScanResultsFlow.value = transformScanResults(scanResults)
        }
    }

    override suspend fun scanForWifiNetworks() {
        // Stops any earlier scan before logging and launching a new one.
        updateScanJob(null)
        logger.d("Initiating WiFi network scan")

        // Scan for wifi networks in a separate coroutine
        updateScanJob(
            CoroutineScope(coroutineDispatcher).launch {
                // Make up to MAX_WIFI_SCAN_RETRIES attempts to start a WiFi scan with a one second sleep after each try
                var attemptCounter = 0
                var scanStarted = false
                // If every startScan returns false, attemptCounter ends at 6 and the abort message
                // reports 5 failures; success on the second try leaves it at 2. The delay also
                // runs after a successful call.
                while (!scanStarted && ++attemptCounter <= MAX_WIFI_SCAN_RETRIES) {
                    scanStarted = wifiManager.startScan().also {
                        delay(WIFI_SCAN_RETRY_SLEEP_TIME_IN_MS)
                    }
                }

                when (scanStarted) {
                    true -> logger.d("Successfully started WiFi scan after $attemptCounter attempt(s)")
                    false -> logger.d("Aborted WiFi scan after ${attemptCounter - 1} failed attempts")
                }

                // Drops the reference to this finished job so a later updateScanJob has nothing to
                // cancel.
                _scanJob.set(null)
            },
        )
    }

    /**
     * The process is:
     * 1. Remove any entry without valid SSID from the list of scan results.
     * 2. Transform list of ScanResult objects to a list of WifiScanResult objects.
     *
     * If there are multiple BSSIDs within the same network, only pick the one with the highest signal strength.
     */
    override fun transformScanResults(scanResults: List<ScanResult>): List<WifiScanResult> {
        // Sorting ascending before associateBy makes the last, strongest entry per SSID win: Cafe
        // at levels 1 and 3 plus Home at 3 leaves Cafe(3) and Home(3). The map keys are the quoted
        // SSIDs.
        return scanResults
            .filter { it.SSID.isNotBlank() }
            .map {
                WifiScanResult(
                    ssid = WifiSSID(it.SSID.surroundInDoubleQuotes()),
                    security = WifiSecurity.fromCapabilities(it.capabilities),
                    signalStrength = signalConvertor(it.level),
                    originalScanResult = it,
                )
            }
            .sortedBy { it.signalStrength.level }
            .associateBy { it.ssid.value }
            .values
            // sort results based on desc signal strength
            .groupBy { it.signalStrength.level }
            .run {
                // Levels are emitted strongest first, and networks sharing a level are ordered by
                // SSID, so the example yields Cafe then Home.
                keys.sortedDescending().flatMap { key ->
                    get(key)?.sortedBy { it.ssid.value } ?: emptyList()
                }
            }
    }
}
