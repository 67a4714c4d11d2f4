/*
 * Keeps separate started and ended flags in the private preferences file, so they persist between
 * launches.
 */
package app.document

import android.content.Context
import android.content.SharedPreferences

object ProcessStore {

    private fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("process_manager_pref", Context.MODE_PRIVATE)

    /**
     * Both flags read as false until they are first set.
     */
    fun isProcessStarted(context: Context): Boolean =
        getPrefs(context).getBoolean("process_started", false)

    fun isProcessEnded(context: Context): Boolean =
        getPrefs(context).getBoolean("process_ended", false)

    fun setProcessStarted(context: Context, value: Boolean) {
        // apply writes to disk asynchronously, but later reads see the new value at once.
        getPrefs(context).edit().putBoolean("process_started", value).apply()
    }

    fun setProcessEnded(context: Context, value: Boolean) {
        getPrefs(context).edit().putBoolean("process_ended", value).apply()
    }

}
