// Stand-in for the card-reader SDK's connectivity module; the SDK is not served.
package com.stripe.core.connectivity.dagger

import android.content.Context
import android.net.wifi.WifiManager
import com.stripe.core.connectivity.*
import com.stripe.core.logging.TraceLogger
import com.stripe.core.stripeterminal.log.Log
import kotlinx.coroutines.CoroutineDispatcher

object ConnectivityModule {
    fun provideConnectivityLogger(connectivityRepository: ConnectivityRepository, wifiConnectConfigurationStore: WifiConfigurationStore,
        traceLogger: TraceLogger, coroutineDispatcher: CoroutineDispatcher): ConnectivityLogger = ConnectivityLogger(traceLogger)

    @JvmName("providesWifiConnectionRepository\$connectivity_release")
    fun providesWifiConnectionRepository(context: Context, wifiManager: WifiManager, wifiConfigurationStore: WifiConfigurationStore,
        coroutineDispatcher: CoroutineDispatcher, connectivityLogger: ConnectivityLogger): WifiConnectionRepository =
        DefaultWifiConnectionRepository(context, wifiManager, wifiConfigurationStore, coroutineDispatcher, SignalStrength::fromLevel,
            Log.getLogger(WifiConnectionRepository::class.java), connectivityLogger)
}
