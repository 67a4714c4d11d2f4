/*
 * Loads the line rows for a parent key from the local database and converts each one into a
 * ContactRecord. loadTaskLines picks one DatabaseHelper query from flag and type, opens the
 * database, copies every returned row, and closes the database in a finally block. The result is
 * stored in the taskLines field and returned, replacing the list from the previous call. A null
 * activity, or an exception before the final copy, returns an empty list.
 */
package app.detail

import android.app.Activity
import android.util.Log

import com.evdedor.db.model.TableTaskLineInfo
import com.evdedor.timetracker.R

import database.DatabaseHelper

class TaskLineLoader {

    private var taskLines = ArrayList<ContactRecord>()
    private val logTag = "Get_TasklineDetail"
    fun loadTaskLines(act: Activity?, flag: String, strParentPK: String?, type : String): ArrayList<ContactRecord> {

        try {
            taskLines = ArrayList()
            val taskTotal: List<TableTaskLineInfo>
            if (act != null) {

                val db = DatabaseHelper(act)
                db.openDatabase()
                try {

                // Order matters here: flag is checked for exactly "ALL" and "Multi" before type is
                // considered. In the later branches, flag only chooses between the plain query and
                // the "Two" query, and that check ignores case.
                taskTotal = if (flag == "ALL") {
                    db.GetTasklineDetail()
                } else if (flag == "Multi") {

                    // The type codes are compared ignoring case to pick the link table: "1" or
                    // "17" give "tasklinetoinvoice", "4" or "18" give "tasklinetocreditnote", and
                    // any other value, such as "5", gives "tasklinetoestimate".
                    val strTableName = if (type.equals("1", true)
                        || type.equals("17", true)) {
                        "tasklinetoinvoice"
                    } else if (type
                            .equals("4", true) || type
                            .equals("18", true)) {
                        "tasklinetocreditnote"
                    } else {
                        "tasklinetoestimate"
                    }
                    db.GetMultiTasklineDetail(strParentPK, strTableName)
                }
                else if (type == act.resources.getString(R.string.invoices) || type == act.resources.getString(R.string.bills)) {
                    if (flag.equals("two", ignoreCase = true)) {
                        db.GetInvoiceTasklineDetailTwo(strParentPK)
                    } else {
                        db.GetInvoiceTasklineDetail(strParentPK)
                    }

                } else if (type == act.resources.getString(R.string.estimates) || type == act.resources.getString(R.string.delivery_challans) || type == act.resources.getString(R.string.po)||type == act.resources.getString(R.string.proforma_invoices)) {
                    if (flag.equals("two", ignoreCase = true)) {
                        db.GetEstimateTasklineDetailTwo(strParentPK)
                    } else {
                        db.GetEstimateTasklineDetail(strParentPK)
                    }

                } else if (type == act.resources.getString(R.string.creditnotes) || type == act.resources.getString(R.string.debitnotes)) {
                    if (flag.equals("two", ignoreCase = true)) {
                        db.GetCreditNoteTasklineDetailTwo(strParentPK)
                    } else {
                        db.GetCreditNoteTasklineDetail(strParentPK)
                    }
                } else {
                    // A type that matches none of the resource groups falls through to the query
                    // keyed only by strParentPK.
                    db.GetSpecificTasklineDetail(strParentPK)
                }

                val SubTaskTotal = ArrayList<ContactRecord>()

                for (tax in taskTotal) {
                    SubTaskTotal.add(
                        ContactRecord(
                            tax.pk,
                            "${tax.ent}",
                            "${tax.opt}",
                            "${tax.ispercentage}",
                            tax.tasklinetoestimate,
                            tax.tasklinetoinvoice,
                            tax.tasklinetotask,
                            "${tax.discountvalue}",
                            "${tax.hours ?: .0}",
                            "${tax.rate ?: .0}",
                            "${tax.total ?: .0}",
                            tax.invoiceid,
                            tax.timenotes,
                            tax.todoitemid,
                            tax.tasklinetotax,
                            tax.extra2,
                            tax.extra4,
                            "${tax.orderindex}",
                            tax.extra3,
                            tax.taskname


                        )
                    )
                }
                taskLines = ArrayList(SubTaskTotal)
                } finally {
                    db.closeDatabase()
                }
            }
        } catch (e: Exception) {
            Log.e("Error", "Add_Detail $e")
        }
        return taskLines
    }

}
