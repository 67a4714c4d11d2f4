/*
 * Reads settings through DatabaseHelper2 and maps each row to ItemTypeInfo, turning null numeric
 * fields into 0. When a section type is given, it overlays the user's own values onto entries with
 * the same name. The helper is closed in finally. Any exception is dropped, and whatever list has
 * been built so far is returned, empty if the base query failed.
 */
package app.detail

import android.app.Activity
import database.DatabaseHelper2

class SettingsLoader {

    private var settings: ArrayList<ItemTypeInfo> = ArrayList()

    fun loadSettings(
        activity: Activity,
        settingsType: IntArray,
        settingsFor: Int,
        sectionType: String
    ): ArrayList<ItemTypeInfo> {

        var dbHelper2: DatabaseHelper2? = null
        try {
            settings = ArrayList()
            dbHelper2 = DatabaseHelper2(activity)
            dbHelper2.open()
            val allData = dbHelper2.getSettings(settingsType, settingsFor, sectionType)
            // Per-user rows are fetched only for a non-empty sectionType.
            val customData = if (sectionType != "") {
                dbHelper2.getUserSettings(settingsType, settingsFor, sectionType)
            } else {
                null
            }

            // With no base rows the result is empty, and any user rows are ignored.
            if (allData.isNotEmpty()) {

                settings = ArrayList(allData.map {
                    ItemTypeInfo(
                        it.settingKey,
                        it.type ?: 0,
                        it.userValue ?: 0,
                        it.settingsFor ?: 0,
                        it.settingsToCompany,
                        it.count,
                        it.totalcount,
                        it.extra1
                    )
                })

                if (sectionType != "") {
                    if (customData != null && customData.isNotEmpty()) {
                        customData.forEach {
                            // Only the first entry with a matching name is updated, taking code
                            // from extra1 ("" if null) and quantity from userValue (0 if null).
                            // User rows whose key has no base entry are skipped, and a repeated
                            // key leaves the last row's values.
                            if (settings.any { akt -> akt.name == it.settingKey }) {
                                val index = settings.indexOfFirst { ft -> ft.name == it.settingKey }
                                settings[index].code = it.extra1 ?: ""
                                settings[index].quantity = it.userValue ?: 0
                            }
                        }
                    }
                }

            }

        } catch (e: Exception) {

        } finally {
            dbHelper2?.close()
        }


        return settings
    }
}
