/*
 * A WorkManager Worker that runs one sync pass per enqueued request, chosen by its "type" input.
 * An upload serialises every table in DatabaseHelper.SCHEMA to JSON and posts it, a delete posts a
 * delete request, and a download starts a CompanyListLoader. Upload and delete block this thread
 * in send() and pass the decrypted reply to onResponse, while downloaded rows are written by
 * SyncCallback.execute. Both paths end in finishSync, which clears AppConstants flags and sends UI
 * broadcasts restricted to this app's package. Nothing runs unless the "sync_status" preference is
 * true.
 */
package com.evdedor.classes

import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.view.View
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.config.ApiRequester
import app.config.CryptoUtils
import app.config.DiscountState
import app.config.ResponseListener
import app.detail.AppUtils
import app.productlist.CompanyListLoader
import constants.AppConstants
import database.DatabaseHelper
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * The cloud sync ("MoonSync"), run by WorkManager for each SYNC_REQUEST (type UPLOAD, DOWNLOAD or
 * DELETE). Upload sends every table of the app's database to the backend's send_data endpoint;
 * download refreshes the company list, then fetches the stored tables and writes their rows back
 * by primary key; delete removes the account's cloud copy.
 */
class WorkerManagerSync(appContext: Context, params: WorkerParameters) : Worker(appContext, params), ResponseListener {
    /**
     * Nullable so broadcasts go through it only while it is set; finishSync and
     * updateProgressBridge skip them when it is null.
     */
    @JvmField var context: Context? = appContext
    @JvmField val preferences: SharedPreferences = appContext.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    /**
     * Must be assigned before it is read, or lateinit throws.
     */
    lateinit var dataFromServer: SyncCallback

    override fun doWork(): Result {
        // Sync switched off: reports success so WorkManager doesn't retry, and sends no
        // broadcasts.
        if (!preferences.getBoolean("sync_status", false)) return Result.success()
        // A missing type, like any unknown one, falls to the upload branch.
        when (inputData.getString("type") ?: "UPLOAD") {
            "DOWNLOAD" -> CompanyListLoader(applicationContext, false, ErrorFallbackListener(this))
            "DELETE" -> onResponse(send(JSONObject().put("type", "delete")), 1003)
            else -> {
                updateProgressBridge(this, View.VISIBLE)
                val db = DatabaseHelper(applicationContext).open()
                val data = JSONObject()
                // The database is closed even when reading a table throws; the exception then
                // leaves doWork and onResponse is never reached.
                try { DatabaseHelper.SCHEMA.keys.forEach { data.put(it, rows(db.sqliteDb!!, it)) } } finally { db.close() }
                // All tables go as one JSON string under "data", inside the request that send()
                // encrypts as a whole.
                onResponse(send(JSONObject().put("type", "upload").put("data", data.toString())), 1001)
            }
        }
        // Success whatever the reply; failure reaches the app through onSyncFailed, not through
        // WorkManager.
        return Result.success()
    }

    /** Posts one encrypted send_data request on this thread; the decrypted reply, or "error". */
    private fun send(request: JSONObject): String = try {
        // Falls back to "0" when no user id is stored.
        request.put("user_id", preferences.getString(AppConstants.userIdKey, "0"))
        val service = DiscountState.getService(AppUtils.getHeaders(applicationContext), DiscountState.baseUrl)
        val params = hashMapOf("request" to CryptoUtils.encrypt(KEY, request.toString()))
        // runBlocking waits for the suspending call on this worker thread, so the reply is in hand
        // before onResponse runs.
        val body = runBlocking { SendDataCall(service, params)() }.body()?.string()
        // A null body, a reply without "response", or a failed decrypt throws and is turned into
        // "error".
        CryptoUtils.decrypt(KEY, JSONObject(body!!).getString("response"))
    } catch (e: Exception) {
        e.printStackTrace()
        "error"
    }

    /** Upload (1001) and delete (1003) replies. */
    override fun onResponse(json: String, reqCode: Int) {
        // Cleared on every upload or delete reply, success or not.
        AppConstants.isSyncing = false
        // "error" or a reply that isn't JSON gives status 0, which counts as failure.
        val reply = if (json == "error") null else runCatching { JSONObject(json) }.getOrNull()
        val status = reply?.optInt("status") ?: 0
        // A 401 asks the app to log in again with the server's message and email, and also falls
        // through to onSyncFailed since it isn't 200.
        if (status == 401) applicationContext.sendBroadcast(Intent("FORCE_LOGIN_BROADCAST").setPackage(applicationContext.packageName)
            .putExtra("errorMsg", reply!!.optString("msg")).putExtra("errorEmail", reply.optString("email")))
        if (status == 200) {
            AppUtils.updateLastSyncTime(applicationContext)
            AppConstants.syncProgress = 100
        } else AppUtils.onSyncFailed(applicationContext)
        finishSync(this)
    }

    /** Writes a download reply's tables into the database. */
    inner class SyncCallback {
        fun execute(response: String) {
            // A reply that isn't JSON throws here, so neither the flags below are cleared nor
            // finishSync called.
            val reply = JSONObject(response)
            val data = reply.optJSONObject("data")
            if (reply.optInt("status") == 200 && data != null) {
                val db = DatabaseHelper(applicationContext).open()
                val sql = db.sqliteDb!!
                // One transaction for all tables: either every row is written or none is.
                sql.beginTransaction()
                try {
                    for (table in DatabaseHelper.SCHEMA.keys) {
                        // Tables missing from the reply are left as they are.
                        val rows = data.optJSONArray(table) ?: continue
                        val columns = HashSet<String>()
                        // Column 1 of table_info is the column name; keys that aren't columns are
                        // dropped so an unknown field can't fail the insert.
                        sql.rawQuery("PRAGMA table_info($table)", null).use { c -> while (c.moveToNext()) columns.add(c.getString(1)) }
                        for (i in 0 until rows.length()) {
                            val row = rows.optJSONObject(i) ?: continue
                            val values = ContentValues()
                            row.keys().forEach { k ->
                                if (k in columns) when (val v = row.get(k)) {
                                    JSONObject.NULL -> values.putNull(k)
                                    is Int, is Long -> values.put(k, (v as Number).toLong())
                                    is Number -> values.put(k, v.toDouble())
                                    else -> values.put(k, v.toString())
                                }
                            }
                            // CONFLICT_REPLACE overwrites a row whose key already exists; a row
                            // with no known column is skipped.
                            if (values.size() > 0) sql.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
                        }
                    }
                    sql.setTransactionSuccessful()
                } finally {
                    sql.endTransaction()
                    db.close()
                }
                AppUtils.updateLastSyncTime(applicationContext)
                AppConstants.syncProgress = 100
                applicationContext.sendBroadcast(Intent("UPDATE_DATA").setPackage(applicationContext.packageName))
            } else AppUtils.onSyncFailed(applicationContext)
            AppConstants.isDownloadRunning = false
            finishSync(this@WorkerManagerSync)
        }
    }

    /** Enqueues the worker for each SYNC_REQUEST broadcast (AppUtils.startSync). */
    class Starter : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // requestCode defaults to 101; a null type reaches doWork as a missing one.
            val input = Data.Builder().putString("type", intent.getStringExtra("type")).putInt("requestCode", intent.getIntExtra("requestCode", 101)).build()
            // Each broadcast enqueues a separate request; two broadcasts give two sync passes.
            WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.Builder(WorkerManagerSync::class.java).setInputData(input).build())
        }
    }

    companion object {
        private const val KEY = "YOUR_ENCRYPTION_KEY"

        /** Asks the backend for the account's stored tables; SyncResponseListener hands the reply to SyncCallback. */
        @JvmStatic
        fun createDownloadBridge(sync: WorkerManagerSync, page: Int, lastSyncDate: String) {
            updateProgressBridge(sync, View.VISIBLE)
            // Sent as plain string params through ApiRequester under request code 1002, not
            // through send().
            val params = hashMapOf("type" to "download", "page" to page.toString(), "last_sync_date" to lastSyncDate,
                "user_id" to (sync.preferences.getString(AppConstants.userIdKey, "0") ?: "0"))
            ApiRequester(sync.applicationContext, SyncResponseListener(Ref.BooleanRef(), sync), true)
                .request(params, 1002, AppConstants.SEND_DATA_URL, false, "POST")
        }

        /** Shows (View.VISIBLE) or hides (View.GONE) the sync progress bar. */
        @JvmStatic
        fun updateProgressBridge(sync: WorkerManagerSync, visibility: Int) {
            sync.context?.sendBroadcast(Intent("UPDATE_PROGRESS").setPackage(sync.applicationContext.packageName).putExtra("updateProgress", visibility))
        }

        /**
         * Ends every upload, delete and download pass: hides the bar and tells screens to stop
         * their sync animation.
         */
        private fun finishSync(sync: WorkerManagerSync) {
            AppConstants.manualSyncStarted = false
            updateProgressBridge(sync, View.GONE)
            sync.context?.sendBroadcast(Intent("SHOW_PROGRESS").setPackage(sync.applicationContext.packageName).putExtra("syncStatus", false))
            sync.context?.sendBroadcast(Intent("REFRESH_DATA").setPackage(sync.applicationContext.packageName).putExtra("Animation", "stop"))
        }

        /**
         * Reads every column of every row and picks the JSON type from SQLite's storage type: NULL
         * stays as JSONObject.NULL so the key is kept, integers become Long, reals Double, and
         * blobs Base64 without line breaks.
         */
        private fun rows(db: SQLiteDatabase, table: String): JSONArray = db.rawQuery("SELECT * FROM $table", null).use { c ->
            val out = JSONArray()
            while (c.moveToNext()) {
                val row = JSONObject()
                for (i in 0 until c.columnCount) row.put(c.getColumnName(i), when (c.getType(i)) {
                    Cursor.FIELD_TYPE_NULL -> JSONObject.NULL
                    Cursor.FIELD_TYPE_INTEGER -> c.getLong(i)
                    Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
                    Cursor.FIELD_TYPE_BLOB -> Base64.encodeToString(c.getBlob(i), Base64.NO_WRAP)
                    else -> c.getString(i)
                })
                out.put(row)
            }
            out
        }
    }
}
