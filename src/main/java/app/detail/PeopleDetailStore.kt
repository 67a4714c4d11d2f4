/*
 * Loads per-person due amounts and converts them to PeopleDetail items. The dao query is chosen
 * from filter, flag and val1, and the currency is read from shared preferences where a query needs
 * it. The helper is closed in finally after the conversion, on success and failure alike, and any
 * exception gives an empty list.
 */
package app.detail

import android.app.Activity
import android.content.SharedPreferences
import android.util.Log
import com.evdedor.db.model.additional.PeopleDue
import constants.AppConstants
import database.DatabaseHelper

class PeopleDetailStore {
    lateinit var preferences: SharedPreferences

    fun loadPeopleDetails(
        activity: Activity,
        val1: String,
        flag: String,
        filter: String
    ): ArrayList<PeopleDetail> {
        var dbHelper: DatabaseHelper? = null
        return try {
            preferences = activity.getSharedPreferences("MI_Pref", 0)
            dbHelper = DatabaseHelper(activity)
            dbHelper.openDatabase()
            val dueList: List<PeopleDue> = when {
                filter.trim() == "yes" -> {
                    dbHelper.dao.getPeopleDue(val1, flag, filter)
                }
                else -> {
                    val result = if (flag == "ALL") {
                        dbHelper.dao.getPeopleDue(val1, flag, filter)
                    } else {
                        val selectedCurrency = preferences.getString(AppConstants.PEOPLE_PREF_KEY, "1")!!
                        dbHelper.dao.getSpecificPeopleDue(val1, selectedCurrency)
                    }
                    // A val1 of "both", in any letter case, replaces the result with
                    // getAllPeopleDue for the stored currency, after the query above has already
                    // run. The currency key falls back to "1" when nothing is stored.
                    if (val1.equals("both", ignoreCase = true)) {
                        dbHelper.dao.getAllPeopleDue(preferences.getString(AppConstants.PEOPLE_PREF_KEY, "1")!!)
                    } else {
                        result
                    }
                }
            }
            dbHelper.dao.toPeopleDetails(activity, dueList)
        } catch (e: Exception) {
            Log.e("PeopleDetailStore", "Add_Detail $e")
            ArrayList()
        } finally {
            dbHelper?.closeDatabase()
        }
    }
}
