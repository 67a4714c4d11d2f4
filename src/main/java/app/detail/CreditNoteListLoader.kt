/*
 * Loads credit notes from the local database for three listing screens and returns them as lists
 * of CreditNoteDetail. Each load method resets the shared creditList, opens a DatabaseHelper, asks
 * its creditNoteDao for rows and converts them with a dao mapper. Only loadFilteredByCredit then
 * sorts in memory, choosing one of the private comparators by sort key. Each comparator takes an
 * order string: "ASC" in any case sorts ascending, and any other value sorts descending.
 * Exceptions are printed, and the method still returns creditList as it was last assigned.
 */
package app.detail

import android.app.Activity
import constants.AppConstants
import database.DatabaseHelper
import java.util.ArrayList
import java.util.Collections

class CreditNoteListLoader {

    /**
     * Shared by all three load methods. Each call assigns a new list before loading, so a list
     * returned earlier is not cleared by a later call.
     */
    private var creditList = ArrayList<CreditNoteDetail>()

    fun loadFilteredByCredit(
        mContext: Activity?,
        userID: String?,
        syncID: String?,
        companyID: String?,
        filter: String,
        sortby: String,
        Orderby: String,
        searchByDate: String?,
        nextPage: String?,
        searchNo: String?,
        searchRange: String?,
        skipId: Int,
        limitId: Int
    ): ArrayList<CreditNoteDetail> {
        // Starts as the caller's key and becomes FILTER_CREDIT_NUMBER when empty. The same key
        // later picks the comparator.
        var sortByKey = sortby
        try {
            creditList = ArrayList()
            val databaseHelper = DatabaseHelper(mContext)
            databaseHelper.openDatabase()
            // The finally block closes the database even when the query or mapping throws. The
            // sort below then works only on the in-memory list.
            try {

            // Only the exact, case-sensitive value "yes" loads rows. Any other filter returns an
            // empty list.
            if (filter == "yes") {
                //Credit Note for Filter
                if (sortby == "") {
                    sortByKey = AppConstants.FILTER_CREDIT_NUMBER
                }
                // A null searchByDate or nextPage fails the !! check. The outer catch handles it,
                // and an empty list is returned.
                val creditNoteRows = databaseHelper.creditNoteDao.getFilteredCreditNotes(
                    companyID,
                    sortByKey,
                    Orderby,
                    searchByDate!!,
                    nextPage!!,
                    searchNo,
                    searchRange,
                    "",
                    skipId,
                    limitId
                )
                creditList = databaseHelper.creditNoteDao.toCreditNoteDetails(mContext!!, creditNoteRows)
            }

            } finally {
                databaseHelper.closeDatabase()
            }
            when {
                sortByKey.equals("organixation", true) -> {
                    Collections.sort(creditList, OrganizationComparator(Orderby))
                }

                sortByKey.equals("firstname", true) -> {
                    Collections.sort(creditList, FirstNameComparator(Orderby))
                }

                sortByKey.equals("lastname", true) -> {
                    Collections.sort(creditList, LastNameComparator(Orderby))
                }

                sortByKey.equals("entrydate", true) -> {
                    Collections.sort(creditList, EntryDateComparator(Orderby))
                }

                sortByKey.equals("number", true) -> {
                    Collections.sort(creditList, NumberComparator(Orderby))
                }

                sortByKey.equals("invoicestatus", true) -> {
                    Collections.sort(creditList, InvoiceStatusComparator(Orderby))
                }

                sortByKey.equals("total", true) -> {
                    Collections.sort(creditList, TotalComparator(Orderby))
                }
            }
        } catch (e: Exception) {
            // This also catches parse failures thrown by the numeric comparators during sorting.
            e.printStackTrace()
        }
        return creditList
    }

    /**
     * Loads credit notes for the people view. The offset is fixed at 0, and the caller's limit
     * caps the rows returned.
     */
    fun loadByPeople(
        mContext: Activity?,
        userID: String?,
        sortBy: String,
        nextPage: String?,
        searchByYear: String?,
        searchRange: String?,
        organizationName: String?,
        status: String?,
        searchNo: String?,
        page: Int,
        locationName: String?,
        limit: Int
    ): ArrayList<CreditNoteDetail> {
        try {
            creditList = ArrayList()
            val databaseHelper = DatabaseHelper(mContext)
            databaseHelper.openDatabase()

            // An empty sortBy becomes FILTER_CREDIT_NUMBER, while "total" passes through
            // unchanged.
            val sortByKey = sortBy.ifEmpty { AppConstants.FILTER_CREDIT_NUMBER }

            val creditNoteRows = databaseHelper.creditNoteDao.getCreditNotesByPeople(
                userID,
                sortByKey,
                nextPage,
                searchByYear!!,
                searchRange!!,
                organizationName,
                status,
                searchNo!!,
                page,
                locationName,
                0,
                limit
            )
            creditList = databaseHelper.creditNoteDao.toCreditNoteDetails(mContext!!, creditNoteRows)

            databaseHelper.closeDatabase()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return creditList
    }

    /**
     * Loads credit notes for the status view and returns rows in dao order with no in-memory sort.
     * searchRange, searchNo and filterValue must be non-null, or the catch returns an empty list.
     */
    fun loadByStatus(
        mContext: Activity?,
        userID: String?,
        sortBy: String,
        searchByYear: String?,
        nextPage: String?,
        searchRange: String?,
        type: String?,
        status: String?,
        searchNo: String?,
        page: Int,
        locationName: String?,
        filterValue: String?
    ): ArrayList<CreditNoteDetail> {

        try {
            creditList = ArrayList()
            val databaseHelper = DatabaseHelper(mContext)
            databaseHelper.openDatabase()

            val sortByKey = sortBy.ifEmpty { AppConstants.FILTER_CREDIT_NUMBER }

            val creditNoteRows = databaseHelper.creditNoteDao.getCreditNotesByStatus(
                userID,
                sortByKey,
                searchByYear,
                searchRange!!,
                searchNo!!,
                page,
                filterValue!!
            )
            // Uses toCreditNoteStatusList instead of toCreditNoteDetails, which is the mapper the
            // other two loads use.
            creditList = databaseHelper.creditNoteDao.toCreditNoteStatusList(mContext!!, creditNoteRows)

            databaseHelper.closeDatabase()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return creditList
    }

    /**
     * Compares trimmed organization names ignoring case. With "ASC", " acme" sorts before "Beta";
     * any other order swaps the operands to reverse it.
     */
    private class OrganizationComparator(private val orderKey: String) :
        Comparator<CreditNoteDetail> {
        override fun compare(o1: CreditNoteDetail, o2: CreditNoteDetail): Int {
            return if (orderKey.equals("ASC", true)) {
                o1.peopleOrganization.trim().compareTo(o2.peopleOrganization.trim(), true)
            } else {
                o2.peopleOrganization.trim().compareTo(o1.peopleOrganization.trim(), true)
            }
        }
    }

    private class FirstNameComparator(private val orderKey: String) : Comparator<CreditNoteDetail> {
        override fun compare(o1: CreditNoteDetail, o2: CreditNoteDetail): Int {
            return if (orderKey.equals("ASC", true)) {
                o1.peopleFname.trim().compareTo(o2.peopleFname.trim(), true)
            } else {
                o2.peopleFname.trim().compareTo(o1.peopleFname.trim(), true)
            }
        }
    }

    private class LastNameComparator(private val orderKey: String) : Comparator<CreditNoteDetail> {
        override fun compare(o1: CreditNoteDetail, o2: CreditNoteDetail): Int {
            return if (orderKey.equals("ASC", true)) {
                o1.peopleLname.trim().compareTo(o2.peopleLname.trim(), true)
            } else {
                o2.peopleLname.trim().compareTo(o1.peopleLname.trim(), true)
            }
        }
    }

    /**
     * Parses entry dates as Long, so ordering is numeric. A non-numeric value throws out of
     * Collections.sort into the caller's catch.
     */
    private class EntryDateComparator(private val orderKey: String) : Comparator<CreditNoteDetail> {
        override fun compare(o1: CreditNoteDetail, o2: CreditNoteDetail): Int {
            return if (orderKey.equals("ASC", true)) {
                o1.entrydate.toLong().compareTo(o2.entrydate.toLong())
            } else {
                o2.entrydate.toLong().compareTo(o1.entrydate.toLong())
            }
        }
    }

    /**
     * Compares as integers, so "9" sorts before "12", whereas string order would put "12" first.
     */
    private class NumberComparator(private val orderKey: String) : Comparator<CreditNoteDetail> {
        override fun compare(o1: CreditNoteDetail, o2: CreditNoteDetail): Int {
            return if (orderKey.equals("ASC", true)) {
                o1.number.toInt().compareTo(o2.number.toInt())
            } else {
                o2.number.toInt().compareTo(o1.number.toInt())
            }
        }
    }

    /**
     * Unlike the name comparators, this one is case-sensitive after trimming, so "Paid" and "paid"
     * are not equal.
     */
    private class InvoiceStatusComparator(private val orderKey: String) :
        Comparator<CreditNoteDetail> {
        override fun compare(o1: CreditNoteDetail, o2: CreditNoteDetail): Int {
            return if (orderKey.equals("ASC", true)) {
                o1.invoicestatus.trim().compareTo(o2.invoicestatus.trim())
            } else {
                o2.invoicestatus.trim().compareTo(o1.invoicestatus.trim())
            }
        }
    }

    /**
     * Parses totals as Double, so "9.5" sorts before "10" in ascending order.
     */
    private class TotalComparator(private val orderKey: String) : Comparator<CreditNoteDetail> {
        override fun compare(o1: CreditNoteDetail, o2: CreditNoteDetail): Int {
            return if (orderKey.equals("ASC", true)) {
                o1.total.toDouble().compareTo(o2.total.toDouble())
            } else {
                o2.total.toDouble().compareTo(o1.total.toDouble())
            }
        }
    }
}
