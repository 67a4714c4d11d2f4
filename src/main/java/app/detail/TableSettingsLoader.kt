/*
 * Loads a country's table settings from the database and converts each row into an ItemTypeInfo,
 * returning them as a new list.
 */
package app.detail

import android.app.Activity
import database.DatabaseHelper2

class TableSettingsLoader {
    private var settingsList = ArrayList<ItemTypeInfo>()

    fun loadSettings(activity: Activity?, countryId: Int, countryCode: String?): ArrayList<ItemTypeInfo> {
        try {
            // The list is reset first, so any exception below returns an empty list rather than
            // the previous call's result.
            settingsList = ArrayList()

            val DB_Helper = DatabaseHelper2(activity)
            DB_Helper.open()
            // The finally block closes the helper even when the query throws, before the exception
            // reaches the outer catch.
            val settings = try {
                DB_Helper.getTableSettings(countryId, countryCode)
            } finally {
                DB_Helper.close()
            }

            // A null result makes !! throw, which ends in an empty list; a null type, userValue or
            // settingsFor becomes 0.
            val list = settings!!.map { item ->
                ItemTypeInfo(
                    item.settingKey,
                    item.type ?: 0,
                    item.userValue ?: 0,
                    item.settingsFor ?: 0,
                    item.settingsToCompany,
                    0,
                    0,
                    item.extra1
                )
            }

            // Assign the ArrayList to settingsList
            settingsList = ArrayList(list)
        } catch (e: Exception) {
            // Errors are ignored; the list is returned as it stands
        }
        return settingsList
    }
}
