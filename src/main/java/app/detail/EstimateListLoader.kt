/*
 * Loads estimate rows from the local database through DatabaseHelper and its dbQueries, turns them
 * into EstimateDetail lists, and can re-sort them in memory. getEstimates opens the database,
 * chooses the customer or the general conversion depending on whether CustomerList is empty, and
 * closes the database in a finally block. It then sorts by the key named in orederBysortBy, in the
 * direction given by orederBy. loadEstimatesPaged does the same load without sorting, and
 * getFirstItem returns the first string of a lookup list. Each load replaces the shared estimates
 * field, and any exception is logged and swallowed, so callers get whatever list was built so far.
 */
package app.detail

import android.app.Activity
import android.util.Log

import database.DatabaseHelper

class EstimateListLoader {
    /**
     * Holds the latest result; each load first resets it to a new empty list, so a failure before
     * assignment returns an empty list instead of an earlier call's data.
     */
    private var estimates = ArrayList<EstimateDetail>()

    /**
     * ignoredFilter, ignoredFilter2 and entityId are not read. A sort key that matches none of the
     * branches keeps the order the query returned. A null activity, filterValue or businessId
     * fails its non-null assertion inside the try, so it is logged and the empty list is returned.
     */
    fun getEstimates(activity: Activity?, ignoredFilter: String?, ignoredFilter2: String?, currentPage: Int, statusFilterId: String?, entityId: String?, orederBy: String, orederBysortBy: String, filterValue: String?, CustomerList: String, searchText: String?, searchType: String?, businessId: String?): ArrayList<EstimateDetail> {
        try {
            estimates = ArrayList<EstimateDetail>()
            val databaseHelper = DatabaseHelper(activity)
            databaseHelper.openDatabase()
            try {
            // A non-empty CustomerList is passed to the query, and the rows go through the
            // customer-specific conversion.
            if (!CustomerList.equals("", true)) {
                estimates = databaseHelper.dbQueries.toCustomerEstimateDetails(activity!!, databaseHelper.dbQueries.loadEstimatePeople(currentPage, statusFilterId, orederBy, orederBysortBy, filterValue!!, CustomerList, searchText, searchType, businessId!!))
            } else {
                // With no customer list, the query gets an empty string in that position and the
                // rows use the general conversion.
                estimates = databaseHelper.dbQueries.toEstimateDetails(activity!!, databaseHelper.dbQueries.loadEstimatePeople(currentPage, statusFilterId, orederBy, orederBysortBy, filterValue!!, "", searchText, searchType, businessId!!))
            }
            } finally {
                // Runs whether the query succeeds or throws, so the database is closed before
                // sorting begins and before any exception reaches the outer catch.
                databaseHelper.closeDatabase()
            }
            // Text keys are trimmed of control characters and spaces on the leading side only
            if (orederBysortBy.equals("organixation", true)) {
                // Both operands of each comparison are trimmed. Descending order swaps the
                // operands, and the name keys compare ignoring case.
                estimates.sortWith { estimateDetail1: EstimateDetail, estimateDetail2: EstimateDetail ->
                    if (orederBy.equals("ASC", true)) {
                        estimateDetail1.displayName.trim { it <= ' ' }.compareTo(estimateDetail2.displayName.trim { it <= ' ' }, true)
                    } else {
                        estimateDetail2.displayName.trim { it <= ' ' }.compareTo(estimateDetail1.displayName.trim { it <= ' ' }, true)
                    }
                }
            } else if (orederBysortBy.equals("firstname", true)) {
                estimates.sortWith { estimateDetail1: EstimateDetail, estimateDetail2: EstimateDetail ->
                    if (orederBy.equals("ASC", true)) {
                        estimateDetail1.firstName.trim { it <= ' ' }.compareTo(estimateDetail2.firstName.trim { it <= ' ' }, true)
                    } else {
                        estimateDetail2.firstName.trim { it <= ' ' }.compareTo(estimateDetail1.firstName.trim { it <= ' ' }, true)
                    }
                }
            } else if (orederBysortBy.equals("lastname", true)) {
                estimates.sortWith { estimateDetail1: EstimateDetail, estimateDetail2: EstimateDetail ->
                    if (orederBy.equals("ASC", true)) {
                        estimateDetail1.lastName.trim { it <= ' ' }.compareTo(estimateDetail2.lastName.trim { it <= ' ' }, true)
                    } else {
                        estimateDetail2.lastName.trim { it <= ' ' }.compareTo(estimateDetail1.lastName.trim { it <= ' ' }, true)
                    }
                }
            } else if (orederBysortBy.equals("entrydate", true)) {
                estimates.sortWith { estimateDetail1: EstimateDetail, estimateDetail2: EstimateDetail ->
                    val entryDate1 = estimateDetail1.entryDate.toLong()
                    val entryDate2 = estimateDetail2.entryDate.toLong()
                    // Descending order swaps the operands instead of negating the result.
                    if (orederBy.equals("ASC", true)) entryDate1.compareTo(entryDate2) else entryDate2.compareTo(entryDate1)
                }
            } else if (orederBysortBy.equals("number", true)) {
                estimates.sortWith { estimateDetail1: EstimateDetail, estimateDetail2: EstimateDetail ->
                    val number1 = estimateDetail1.docNumber.toInt()
                    val number2 = estimateDetail2.docNumber.toInt()
                    if (orederBy.equals("ASC", true)) number1.compareTo(number2) else number2.compareTo(number1)
                }
            } else if (orederBysortBy.equals("estimatestatus", true)) {
                estimates.sortWith { estimateDetail1: EstimateDetail, estimateDetail2: EstimateDetail ->
                    if (orederBy.equals("ASC", true)) {
                        // Unlike the name keys, status compares case-sensitively, so ascending
                        // puts "Sent" before "approved" because uppercase letters have lower
                        // codes.
                        estimateDetail1.status.trim { it <= ' ' }.compareTo(estimateDetail2.status.trim { it <= ' ' })
                    } else {
                        estimateDetail2.status.trim { it <= ' ' }.compareTo(estimateDetail1.status.trim { it <= ' ' })
                    }
                }
            } else if (orederBysortBy.equals("ammount", true)) {
                estimates.sortWith { estimateDetail1: EstimateDetail, estimateDetail2: EstimateDetail ->
                    val amount1 = estimateDetail1.amount.toDouble()
                    val amount2 = estimateDetail2.amount.toDouble()
                    if (orederBy.equals("ASC", true)) amount1.compareTo(amount2) else amount2.compareTo(amount1)
                }
            }
        } catch (e: Exception) {
            // Every failure ends here, from opening the database to parsing a sort key, and the
            // current estimates list is still returned.
            Log.e("Error", "Add_Detail $e")
        }
        return estimates
    }

    /**
     * Returns the first string of the lookup list for lookupValue, or an empty string when that
     * list is empty or anything throws.
     */
    fun getFirstItem(activity: Activity?, lookupValue: String?): String {
        var firstItem = ""
        try {
            val databaseHelper = DatabaseHelper(activity)
            databaseHelper.openDatabase()
            val array = databaseHelper.getStringList(lookupValue)
            if (array.isNotEmpty()) {
                firstItem = array.get(0)
            }
            // Reached only when nothing above throws.
            databaseHelper.closeDatabase()
        } catch (e: Exception) {
            Log.e("Error", "Add_Detail $e")
        }
        return firstItem
    }

    /**
     * Loads one page with no in-memory sort. lastItemId is passed to the query, with an empty
     * string as its last argument. A null searchQuery, isFavorite or installationFilter fails its
     * assertion and returns the empty list.
     */
    fun loadEstimatesPaged(activity: Activity?, currentPage: Int, statusFilterId: String?, entityId: String?, statusName: String?, searchQuery: String?, isFavorite: String?, searchText: String?, searchType: String?, installationFilter: String?, lastItemId: Int): ArrayList<EstimateDetail> {
        try {
            estimates = ArrayList<EstimateDetail>()
            val databaseHelper = DatabaseHelper(activity)
            databaseHelper.openDatabase()
            try {
            estimates = databaseHelper.dbQueries.toEstimateDetails(activity!!, databaseHelper.dbQueries.loadEstimatePeoplePage(currentPage, statusFilterId, entityId, statusName, searchQuery!!, isFavorite!!, searchText, searchType, installationFilter!!, lastItemId, ""))
            } finally {
                databaseHelper.closeDatabase()
            }
        } catch (e: Exception) {
            Log.e("Error", "Add_Detail $e")
        }
        return estimates
    }
}
