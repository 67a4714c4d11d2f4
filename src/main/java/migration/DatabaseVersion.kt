package migration

import android.database.sqlite.SQLiteDatabase
import app.detail.AppUtils
import database.DatabaseHelper

/** Schema versions of the app's database (SQLite user_version). */
object DatabaseVersion {
    /** The version this build writes. */
    @JvmStatic fun getLatestVersion(): Int = DatabaseHelper.DB_VERSION

    /** The version of the database file now on the device; the latest when there is none yet. */
    @JvmStatic fun getCurrentVersion(): Int {
        val file = AppUtils.appContext?.getDatabasePath(DatabaseHelper.DB_NAME)
        if (file == null || !file.exists()) return getLatestVersion()
        return try {
            SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { it.version }
        } catch (e: Exception) { getLatestVersion() }
    }
}
