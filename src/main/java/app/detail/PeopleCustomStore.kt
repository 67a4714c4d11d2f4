/*
 * Runs a people search through dbHelper.dao.getPeopleCustom with the given name, contact, address
 * and type filters. The matching rows are converted to PeopleDetail items, and the helper is
 * closed after the conversion.
 */
package app.detail

import android.app.Activity
import android.content.SharedPreferences
import com.evdedor.db.model.additional.PeopleCustom
import database.DatabaseHelper

class PeopleCustomStore {
    private var preferences: SharedPreferences? = null

    fun loadPeopleCustom(
        activity: Activity,
        firstName: String?,
        lastName: String?,
        email: String?,
        company: String?,
        phone: String?,
        address: String?,
        city: String?,
        state: String?,
        zipCode: String?,
        peopleType: Int
    ): ArrayList<PeopleDetail> {
        return try {
            preferences = activity.getSharedPreferences("MI_Pref", 0)
            val dbHelper = DatabaseHelper(activity)
            dbHelper.openDatabase()
            // Arguments go in the dao's own order, with phone and address ahead of city, state,
            // company and email. A null phone, address or zipCode throws at !!, and the call then
            // returns an empty list.
            val customRows: List<PeopleCustom> = dbHelper.dao.getPeopleCustom(
                activity,
                firstName,
                lastName,
                phone!!,
                address!!,
                city,
                state,
                company,
                email,
                zipCode!!,
                peopleType
            )
            dbHelper.dao.toCustomPeopleDetails(activity, customRows).also { dbHelper.closeDatabase() }
        } catch (e: Exception) {
            e.printStackTrace()
            ArrayList()
        }
    }
}
