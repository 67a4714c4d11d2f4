/*
 * Reads expense rows from the database and turns each one into a MediaItem for display.
 * loadExpenseDetails opens a DatabaseHelper, picks one query from filter, flag and state, maps the
 * rows and closes the helper in finally. The result is kept in the details field, which each call
 * replaces. lastDetail ends up holding the final mapped item. The PEOPLE branch instead returns a
 * list built by dbHelper.dao and touches neither field.
 */
package app.detail

import android.app.Activity
import android.util.Log
import com.evdedor.db.model.TableExpenseInfo
import com.evdedor.db.model.additional.ExpensePeople
import com.evdedor.timetracker.R
import java.math.BigDecimal
import database.DatabaseHelper

class ExpenseDetailStore {
    /**
     * A fresh list is assigned at the start of each call, so a list returned by an earlier call is
     * not added to by later calls.
     */
    private var details: ArrayList<MediaItem> = ArrayList()
    /**
     * Set for every mapped row, so after a call it is the list's last item. When no rows map, it
     * keeps its value from a previous call.
     */
    private var lastDetail: MediaItem? = null

    fun loadExpenseDetails(
        activity: Activity,
        val1: String?,
        flag: String,
        state: String,
        filter: String,
        fromDate: String?,
        toDate: String?
    ): ArrayList<MediaItem> {
        var dbHelper: DatabaseHelper? = null
        try {
            details = ArrayList()
            dbHelper = DatabaseHelper(activity)
            dbHelper.openDatabase()
            // filter is tested before flag. With filter "yes" the flag is ignored, and flag "ALL"
            // only matters when filter is neither "yes" nor "PEOPLE".
            val rows: List<ExpensePeople> = when {
                filter == "yes" -> {
                    val result = dbHelper.GetExpenseDetails(state, val1, fromDate, toDate)
                    Log.e("Count", "" + result.size)
                    result
                }
                filter == "PEOPLE" -> {
                    val peopleRows: List<TableExpenseInfo>? = dbHelper.getExpensesForPeople(val1)
                    Log.e("CAll", "By People")
                    // Returns straight from the method: the mapping loop below, lastDetail and the
                    // details field are all skipped for this branch. A null
                    // result throws and is caught, giving the empty list.
                    return dbHelper.dao.toExpenseDetails(activity, peopleRows!!)
                }
                flag == "ALL" -> {
                    // In the trash state, the state string goes first to GetExpenseDetails.
                    // Otherwise val1 goes first with an empty second argument, so the same method
                    // is called with a different argument layout.
                    val result = if (state == activity.resources.getString(R.string.trash)) {
                        val trashRows = dbHelper.GetExpenseDetails(state, val1, fromDate, toDate)
                        Log.e("CAll", "By Trash")
                        trashRows
                    } else {
                        val allRows = dbHelper.GetExpenseDetails(val1, "", fromDate, toDate)
                        Log.e("CAll", "By ALL")
                        allRows
                    }
                    result
                }
                else -> {
                    val result = dbHelper.GetSpecificExpenseDetail(val1)
                    Log.e("CAll", "By Specific")
                    result
                }
            }
            if (rows.isNotEmpty()) {
                for (row in rows) {
                    // String templates turn a null field into the text "null", so a null
                    // recurringEndDate becomes "null". A null discount, expenseCost or totalAmount
                    // throws at !! instead, which ends the loop at that row.
                    val mediaItem = MediaItem(
                        activity,
                        row.pk,
                        "${row.ent}",
                        "${row.opt}",
                        "${row.isRecurring}",
                        "${row.recurringIntervalInDay}",
                        row.expenseToInvoice,
                        row.expenseToItemLine,
                        row.expenseToPeople,
                        row.expenseToRecurringExpense,
                        "${row.date}",
                        "${row.recurringEndDate}",
                        BigDecimal(row.discount!!).toString(),
                        BigDecimal(row.expenseCost!!).toString(),
                        BigDecimal(row.totalAmount!!).toString(),
                        row.category.orEmpty(),
                        row.expenseNotes,
                        row.expenseNumber,
                        row.expenseStatus,
                        row.paymentType,
                        row.recurringIntervalInString,
                        row.selectedCurrency,
                        row.status,
                        row.syncId,
                        row.uniqueIdentifier,
                        row.firstname,
                        row.lastname,
                        row.organixation,
                        row.expenseToUsedTax
                    )
                    lastDetail = mediaItem
                    details.add(mediaItem)
                }
            }
        } catch (e: Exception) {
            // Rows mapped before a failure stay in details, so the caller may get a partial list.
            // The database is closed in finally on every path.
            Log.e("Get_ExpenseDetails", "Error()-->$e")
        } finally {
            dbHelper?.closeDatabase()
        }
        return details
    }
}
