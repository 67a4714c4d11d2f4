/*
 * Fetches used-tax summaries for a sync id, currency and status. On success it returns the
 * helper's list directly. On any exception it returns usedTaxes, which was reset to an empty list
 * at the start of the call.
 */
package app.detail

import android.app.Activity
import database.DatabaseHelper

class UsedTaxStore {
    private var usedTaxes: ArrayList<TaxSummary> = ArrayList()

    fun loadUsedTaxes(
        activity: Activity,
        selectedCurrency: String?,
        syncId: String?,
        status: String?
    ): ArrayList<TaxSummary> {
        return try {
            usedTaxes = ArrayList()
            val dbHelper = DatabaseHelper(activity)
            dbHelper.openDatabase()
            dbHelper.GetUsedTaxDetail(syncId, selectedCurrency, status).also { dbHelper.closeDatabase() }
        } catch (_: Exception) {
            usedTaxes
        }
    }
}
