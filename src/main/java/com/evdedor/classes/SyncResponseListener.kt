/*
 * Handles a sync reply from the server: it clears the global syncing flag, then either reports a
 * failure for the literal reply "error" or passes any other reply to a new SyncCallback.
 */
package com.evdedor.classes

import android.content.Intent
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.config.ResponseListener
import app.detail.AppUtils
import kotlin.jvm.internal.Ref
import org.json.JSONException
import constants.AppConstants
import java.security.GeneralSecurityException

class SyncResponseListener(
    private val loadingController: Ref.BooleanRef,
    private val sync: WorkerManagerSync
) : ResponseListener {

    override fun onResponse(response: String, errorCode: Int) {
        AppConstants.isSyncing = false

        if (response == "error") {
            loadingController.element = true
            AppUtils.onSyncFailed(sync.applicationContext)

            FirebaseCrashlytics.getInstance().log("Sync Fail")
            FirebaseCrashlytics.getInstance().recordException(Throwable("Sync Fail"))

            // setPackage limits the "stop" animation broadcast to receivers in this app.
            sync.context!!.sendBroadcast(
                Intent("REFRESH_DATA").apply {
                    setPackage(sync.applicationContext.packageName)
                    putExtra("Animation", "stop")
                }
            )

            // The progress value 8 is passed on unchanged to the sync worker's
            // updateProgressBridge.
            WorkerManagerSync.updateProgressBridge(sync, 8)

        } else {
            // Only GeneralSecurityException and JSONException are caught and printed; any other
            // exception thrown by the callback propagates to the caller.
            try {
                loadingController.element = true
                Log.e("DownloadResponse", response)
                sync.dataFromServer = sync.SyncCallback()
                sync.dataFromServer.execute(response)
            } catch (e: GeneralSecurityException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

}
