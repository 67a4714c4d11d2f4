/*
 * Sets up process-wide state in onCreate. It stores itself and the application context in
 * companion fields, builds the Room database, copies an older database file into it if one exists,
 * then starts Firebase, chat support and analytics and opens the "MI_Pref" preferences. Other code
 * reaches this through getInstance, getAppContext and the static logAnalyticsEvent. The two
 * getters return null before onCreate has run, and logAnalyticsEvent throws then.
 */
package com.evdedor.classes

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.multidex.MultiDex
import androidx.room.Room
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.evdedor.db.AppDatabase
import java.io.File
import migration.DatabaseMigrator
import migration.DatabaseVersion

class FabricCrashlytics : Application() {

    private val TAG = FabricCrashlytics::class.java.simpleName

    /**
     * Each lazy check compares the package name on first read and caches the result.
     */
    private val posAppCheck: Boolean by lazy { packageName == "com.evdedor.posandroid" }
    private val timeTrackerCheck: Boolean by lazy { packageName == "com.evdedor.timetracker" }

    lateinit var roomDatabase: AppDatabase

    lateinit var preferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor

    companion object {

        @JvmField
        var analytics: FirebaseAnalytics? = null

        private var appContext: Context? = null

        // Singleton instance
        private var instance: FabricCrashlytics? = null

        // Synchronized method to get the instance
        @Synchronized
        fun getInstance(): FabricCrashlytics? {
            return instance
        }

        fun getAppContext(): Context? {
            return appContext
        }

        @JvmStatic
        fun logAnalyticsEvent(event: String?, params: String?) {
            val firebaseParams = Bundle()
            firebaseParams.putString(event, params)

            // Any package other than the two named ones is labelled "TT Android".
            if(getAppContext()!!.packageName == "com.evdedor.miandroid") {
                firebaseParams.putString("App","MI Android")
            } else if(getAppContext()!!.packageName == "com.evdedor.posandroid") {
                firebaseParams.putString("App","POS Android")
            } else {
                firebaseParams.putString("App","TT Android")
            }

            analytics!!.logEvent(event!!, firebaseParams)
        }
    }

    val isPosApp: Boolean
        get() = posAppCheck

    val isTimeTracker: Boolean
        get() = timeTrackerCheck

    fun initRoomDatabase() {
        // fallbackToDestructiveMigration makes Room drop and recreate the tables when no migration
        // path exists. allowMainThreadQueries lets callers query from the UI thread.
        roomDatabase = Room.databaseBuilder(
            this,
            AppDatabase::class.java,
            "MoonBook2.db"
        ).allowMainThreadQueries().fallbackToDestructiveMigration().build()
    }


    /**
     * Runs only when the old file exists. It opens the file read-only and closes it through use
     * once migrate returns. It needs roomDatabase built first, which is why onCreate calls
     * initRoomDatabase before it.
     */
    fun migrateLegacyDatabase() {
        val oldDbFile = File("/data/data/$packageName/databases/MoonBook1.db")
        if (oldDbFile.exists()) {
            val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
            android.database.sqlite.SQLiteDatabase.openDatabase(oldDbFile.path, null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY)
                .use { DatabaseMigrator.create(executor, roomDatabase, this).migrate(it, DatabaseVersion.getLatestVersion()) }
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext so classes in secondary dex files can load before
        // onCreate.
        MultiDex.install(this)
    }
    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext

        initRoomDatabase()
        // A copy that fails is logged and the start goes on; a restore reports it (BackupListActivity).
        try { migrateLegacyDatabase() } catch (e: Exception) { android.util.Log.e(TAG, "migrateLegacyDatabase", e) }

        FirebaseApp.initializeApp(this)
        chat.ChatSupport.initialize(this)
        chat.ChatSupport.setWebsiteId("YOUR_APP_ID")
        analytics = FirebaseAnalytics.getInstance(this)
        analytics!!.setAnalyticsCollectionEnabled(true) // Enable analytics collection

        // Mode 0 is MODE_PRIVATE; preferences stays uninitialized until this point in onCreate.
        val pref = getSharedPreferences("MI_Pref", 0)
        preferences = pref
        editor = preferences.edit()
    }

}
