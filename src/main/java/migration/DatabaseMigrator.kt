/*
 * migrate hands copyAll to the executor and blocks until it ends, then shuts the executor down
 * whether or not the copy succeeded, so the executor passed to create takes no later work. copyAll
 * reads column names through columns and copies each shared table row by row inside one
 * transaction on the Room database.
 */
package migration

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.evdedor.db.AppDatabase
import database.DatabaseHelper
import java.util.concurrent.ExecutorService

/**
 * Copies the rows of a backup made by an older schema into the current database: for every table
 * of the current schema found in the backup, the columns both have in common.
 */
class DatabaseMigrator private constructor(
    private val executor: ExecutorService,
    private val roomDatabase: AppDatabase,
    private val context: Context
) {
    companion object INSTANCE {
        fun create(executor: ExecutorService, roomDatabase: AppDatabase, context: Context) =
            DatabaseMigrator(executor, roomDatabase, context)
    }

    /** Runs on the executor and returns when the copy is done; the target keeps [toVersion]. */
    fun migrate(source: SQLiteDatabase, toVersion: Int) {
        try {
            // get rethrows a failure inside copyAll wrapped in an ExecutionException.
            executor.submit { copyAll(source, toVersion) }.get()
        } finally {
            executor.shutdown()
        }
    }

    private fun columns(query: (String) -> android.database.Cursor, table: String): Set<String> {
        val out = HashSet<String>()
        query("PRAGMA table_info($table)").use { c -> while (c.moveToNext()) out.add(c.getString(1).lowercase()) }
        return out
    }

    private fun copyAll(source: SQLiteDatabase, toVersion: Int) {
        val target = roomDatabase.openHelper.writableDatabase
        target.beginTransaction()
        try {
            for (table in DatabaseHelper.SCHEMA.keys) {
                val from = columns({ source.rawQuery(it, null) }, table)
                if (from.isEmpty()) continue
                // Column order follows the target, keeping only names the backup also has.
                val common = columns({ target.query(it) }, table).filter { it in from }
                if (common.isEmpty()) continue
                source.query(table, common.toTypedArray(), null, null, null, null, null).use { c ->
                    while (c.moveToNext()) {
                        val row = ContentValues()
                        for (i in common.indices) {
                            // Values that are neither null nor blob are read as text and left to
                            // the target column's type affinity.
                            when (c.getType(i)) {
                                android.database.Cursor.FIELD_TYPE_NULL -> row.putNull(common[i])
                                android.database.Cursor.FIELD_TYPE_BLOB -> row.put(common[i], c.getBlob(i))
                                else -> row.put(common[i], c.getString(i))
                            }
                        }
                        // A row whose key already exists in the target replaces it.
                        target.insert(table, SQLiteDatabase.CONFLICT_REPLACE, row)
                    }
                }
            }
            // Set inside the transaction, so it commits only together with the copied rows.
            target.version = toVersion
            target.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("DatabaseMigrator", "migrate", e)
            // endTransaction below then runs without setTransactionSuccessful, rolling back every
            // insert and the version.
            throw e
        } finally {
            target.endTransaction()
        }
    }
}
