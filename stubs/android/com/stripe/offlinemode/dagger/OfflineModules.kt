// Stand-in for the card-reader SDK's offline modules; the SDK is not served.
package com.stripe.offlinemode.dagger

import android.content.Context
import com.stripe.core.stripeterminal.log.writer.LogWriter
import com.stripe.core.stripeterminal.log.writer.TerminalLogWriter
import com.stripe.loggingmodels.LogLevel
import com.stripe.offlinemode.cipher.OfflineAesKeyProvider
import com.stripe.offlinemode.cipher.OfflineCipherProvider
import com.stripe.offlinemode.storage.OfflineDatabase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object OfflineLogModule {
    fun provideTerminalLogWriter(logLevel: LogLevel, logWriter: LogWriter) = TerminalLogWriter(logLevel, logWriter)
}

abstract class OfflineStorageModule {
    companion object {
        /**
         * Always throws in this stub, whereas the SDK's module builds the offline database from
         * the given context.
         */
        fun provideOfflineDatabase(context: Context): OfflineDatabase = throw UnsupportedOperationException("offline storage needs the reader SDK")
        fun provideOfflineReaderDao(offlineDatabase: OfflineDatabase) = offlineDatabase.offlineReaderDao()
        fun provideOfflineConnectionDao(offlineDatabase: OfflineDatabase) = offlineDatabase.offlineConnectionDao()
        fun offlinePaymentIntentRequestDao(offlineDatabase: OfflineDatabase) = offlineDatabase.offlinePaymentIntentRequestDao()
        fun provideCoroutineDispatcher(): CoroutineDispatcher = Dispatchers.IO
        fun provideOfflineDbCipher(offlineCipherProvider: OfflineCipherProvider) = offlineCipherProvider.getCipher()
        fun providesOfflineDbKey(offlineAesKeyProvider: OfflineAesKeyProvider) = offlineAesKeyProvider.getKey()
    }
}
