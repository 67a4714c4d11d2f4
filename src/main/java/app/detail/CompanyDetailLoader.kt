/*
 * Opens the local database, fetches company rows and turns them into CompanyInfo objects via
 * getCompanyDetailParcelObject, closing the database after a successful conversion. Flag "ALL"
 * converts every company returned by getCompanyInfoList(""); any other flag converts only the row
 * keyed by companyPk.
 */
package app.detail

import android.app.Activity
import android.util.Log

import com.evdedor.db.model.TableCompaniesInfo

import database.DatabaseHelper

class CompanyDetailLoader {
    fun loadCompanyDetail(activity: Activity?, companyPk: String?, flag: String): java.util.ArrayList<CompanyInfo> {
        try {
            val db = DatabaseHelper(activity)
            db.open()
            if (flag == "ALL") {
                return db.getCompanyDetailParcelObject(db.getCompanyInfoList(""), activity).also { db.close() }
            } else {
                val model = db.getCompanyInfo(companyPk)
                if (model != null) {
                    val companyRows = java.util.ArrayList<TableCompaniesInfo>()
                    companyRows.add(model)
                    return db.getCompanyDetailParcelObject(companyRows, activity).also { db.close() }
                }
                // No company matched companyPk, so the method falls through to return the empty
                // list below.
                db.close()
            }
        } catch (ex: Exception) {
            Log.e("Error","Get_CompanyDetail() $ex")
        }

        return java.util.ArrayList<CompanyInfo>()
    }
}
