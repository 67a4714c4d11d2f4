/*
 * Loads expense rows from the local database through DatabaseHelper and its dbQueries, turns them
 * into MediaItem lists, and for the filtered path sorts them in memory with one of four
 * comparators chosen by FilterBy. Each public call opens its own helper, queries, converts with
 * toExpenseDetails, closes the helper and returns a fresh list. Failures are logged or printed,
 * and the caller then gets an empty or unsorted list instead of an exception. The expenses field
 * is reassigned at the start of every call, so a list handed out earlier is not cleared by a later
 * call.
 */
package app.detail

import android.app.Activity
import android.util.Log
import database.DatabaseHelper
import java.util.Collections

class ExpenseLoader {

    /**
     * Holds the list the current call returns; each call replaces it with a new list rather than
     * clearing it in place.
     */
    private var expenses: ArrayList<MediaItem> = ArrayList()

    /**
     * Queries only when filter is exactly "yes"; any other value returns an empty list. A
     * non-empty customerFilter (compared with "" ignoring case) picks the customer query, which
     * takes no filterType or limit. Otherwise the general query runs with an empty search value.
     * startDate and activity must be non-null, and filterType too when customerFilter is empty. If
     * one is null, the exception is logged and the empty list from the first step is returned.
     */
    fun loadFilteredExpenses(
        activity: Activity?,
        dateFilter: String?,
        specificDate: String?,
        mainFilter: String?,
        filter: String,
        OrderBy: String,
        FilterBy: String,
        startDate: String?,
        customerFilter: String,
        endDate: String?,
        offsetValue: String?,
        filterType: String?,
        limitValue: Int
    ): ArrayList<MediaItem> {

        var dbHelper: DatabaseHelper? = null
        try {
            // Reset first, so an exception anywhere below returns an empty list rather than the
            // previous call's results.
            expenses = ArrayList()
            dbHelper = DatabaseHelper(activity)
            dbHelper.open()
            if (filter == "yes") {
                val expenseData = if (!customerFilter.equals("", true)) {
                    dbHelper.dbQueries.getExpensesByCustomer(
                        mainFilter,
                        OrderBy,
                        FilterBy,
                        startDate!!,
                        customerFilter,
                        endDate,
                        offsetValue,
                    )
                } else {
                    dbHelper.dbQueries.getExpenses(
                        mainFilter,
                        OrderBy,
                        FilterBy,
                        startDate!!,
                        "",
                        endDate,
                        offsetValue,
                        filterType!!,
                        limitValue
                    )
                }
                expenses = dbHelper.dbQueries.toExpenseDetails(activity!!, expenseData)
            }

            dbHelper.close()
            // Clearing the reference after closing keeps the catch block from closing the helper a
            // second time when a comparator throws during sorting.
            dbHelper = null

            // FilterBy is matched ignoring case, and an unmatched value keeps the order the query
            // returned. OrderBy "ASC" in any case sorts ascending; every other value, including
            // "", sorts descending.
            if (FilterBy.equals("category", true)) {
                Collections.sort(expenses, CategoryComparator(OrderBy))
            } else if (FilterBy.equals("totalamount", true)) {
                Collections.sort(expenses, AmountComparator(OrderBy))
            } else if (FilterBy.equals("expensenumber", true)) {
                Collections.sort(expenses, NumberComparator(OrderBy))
            } else if (FilterBy.equals("date", true)) {
                Collections.sort(expenses, DateComparator(OrderBy))
            }

        } catch (e: Exception) {
            dbHelper?.close()
            Log.e("Get_ExpenseDetails", "Error()-->$e")
        }

        return expenses

    }

    /**
     * Unlike the filtered variant, this always queries, passes searchValue and the three filter
     * strings straight through, and does no in-memory sort. The finally block closes the helper on
     * success and failure alike. A null startDate, searchValue, filterType or activity makes the
     * call return an empty list.
     */
    fun loadExpenseList(
        activity: Activity?,
        dateFilter: String?,
        specificDate: String?,
        mainFilter: String?,
        orderBy: String?,
        secondaryFilter: String?,
        thirdFilter: String?,
        startDate: String?,
        searchValue: String?,
        endDate: String?,
        offsetValue: String?,
        filterType: String?,
        limitValue: Int
    ): ArrayList<MediaItem> {
        var dbHelper: DatabaseHelper? = null
        try {
            expenses = ArrayList()
            dbHelper = DatabaseHelper(activity)
            dbHelper.open()
            val expenseData = dbHelper.dbQueries.getExpenses(
                mainFilter,
                secondaryFilter,
                thirdFilter,
                startDate!!,
                searchValue!!,
                endDate,
                offsetValue,
                filterType!!,
                limitValue
            )
            expenses = dbHelper.dbQueries.toExpenseDetails(activity!!, expenseData)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            dbHelper?.close()
        }


        return expenses
    }

    /**
     * Orders by thumbnail text after trimming leading and trailing characters at or below space,
     * so " b" and "b" compare equal. String.compareTo makes it case-sensitive, with uppercase
     * before lowercase.
     */
    private class CategoryComparator(private var orderBy: String) :
        Comparator<MediaItem> {
        override fun compare(o1: MediaItem, o2: MediaItem): Int {
            return if (orderBy.equals("ASC", true)) {
                o1.thumbnail.trim { it <= ' ' }.compareTo(o2.thumbnail.trim { it <= ' ' })
            } else {
                o2.thumbnail.trim { it <= ' ' }.compareTo(o1.thumbnail.trim { it <= ' ' })
            }
        }
    }

    /**
     * Parses modifiedAt as a Double on every comparison. A non-numeric value throws
     * NumberFormatException, which loadFilteredExpenses catches, and the list is then returned
     * without a guaranteed order.
     */
    private class AmountComparator(private var orderBy: String) :
        Comparator<MediaItem> {
        override fun compare(o1: MediaItem, o2: MediaItem): Int {
            val v1 = o1.modifiedAt.toDouble()
            val v2 = o2.modifiedAt.toDouble()
            return if (orderBy.equals("ASC", true)) {
                v1.compareTo(v2)
            } else {
                v2.compareTo(v1)
            }
        }
    }

    /**
     * Compares version numerically, so in ascending order "12" sorts after "5", where a string
     * compare would put it first; the text must parse as an Int.
     */
    private class NumberComparator(private var orderBy: String) :
        Comparator<MediaItem> {
        override fun compare(o1: MediaItem, o2: MediaItem): Int {
            val v1 = o1.version.toInt()
            val v2 = o2.version.toInt()
            return if (orderBy.equals("ASC", true)) {
                v1.compareTo(v2)
            } else {
                v2.compareTo(v1)
            }
        }
    }

    private class DateComparator(private var orderBy: String) :
        Comparator<MediaItem> {
        override fun compare(o1: MediaItem, o2: MediaItem): Int {
            // hash is parsed as a Long, so it must be a whole-number string within Long range or
            // the sort throws into the caller's catch.
            val v1 = o1.hash.toLong()
            val v2 = o2.hash.toLong()
            return if (orderBy.equals("ASC", true)) {
                v1.compareTo(v2)
            } else {
                v2.compareTo(v1)
            }
        }

    }
}
