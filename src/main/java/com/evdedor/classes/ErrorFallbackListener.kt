/*
 * When a sync completes, whatever its code or message, restarts the download from the stored
 * "last_sync_date", using a fixed default date when none is stored.
 */
package com.evdedor.classes

import app.productlist.CompanyListLoader

class ErrorFallbackListener(
    private val sync: WorkerManagerSync
) : CompanyListLoader.SyncDownloadListener {
    override fun onSyncComplete(
        httpCode: Int,
        message: String
    ) {
        val stringDate = sync.preferences.getString(
            "last_sync_date",
            "1970-01-01 04:30:00"
        )

        WorkerManagerSync.createDownloadBridge(sync, 0, stringDate!!)
    }
}
