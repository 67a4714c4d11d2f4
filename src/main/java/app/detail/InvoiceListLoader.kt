/*
 * Fetches one page of PaymentDetails and, for loadInvoiceList, sorts it in memory. Each call opens
 * its own DatabaseHelper, reads through its dbQueries (or the helper itself for a raw query), and
 * closes the helper in finally. Branch flags choose the query, and the resulting rows are mapped
 * by mapToInvoiceList or mapToInvoiceItems. A sortby key then picks one of the comparator classes,
 * built with Orderby. Exceptions are logged and swallowed, so callers always get a list back and
 * never an exception.
 */
package app.detail

import android.app.Activity
import android.util.Log
import com.evdedor.timetracker.R
import database.DatabaseHelper

class InvoiceListLoader {

    /**
     * Only the first matching case of the when runs, in this priority: a non-empty customerList,
     * then filter "yes", then flag "ALL", and otherwise the raw query. For example, customerList
     * "5" with filter "yes" takes the customerList branch and ignores filter. A null searchKey
     * fails its !! in every getFilteredInvoices branch, and that failure yields an empty list.
     */
    fun loadInvoiceList(
        activity: Activity, query: String?, flag: String,
        state: String, filter: String, sortby: String, Orderby: String,
        searchKey: String?, customerList: String, filterValue1: String?,
        filterValue2: String?, offset: Int, limit: Int
    ): ArrayList<PaymentDetails> {
        // Each branch reassigns this list. It is returned even after an exception: it stays empty
        // if fetching failed, and holds the fetched rows, not necessarily sorted, if a later step
        // failed.
        var detailarray: ArrayList<PaymentDetails> = arrayListOf()
        // This is nullable so that finally closes the helper only when construction succeeded.
        var databaseHelper: DatabaseHelper? = null

        try {
            databaseHelper = DatabaseHelper(activity)
            // The helper must be opened before dbQueries is used. Every exit goes through the
            // close in finally.
            databaseHelper.open()
            val dbQueries = databaseHelper.dbQueries

            when {
                // This branch passes state through, but passes "" in the position where the other
                // branches pass customerList.
                !customerList.equals("", true) -> {
                    val entries = dbQueries.getFilteredInvoices(
                        activity, state, sortby, Orderby, searchKey!!, customerList,
                        filterValue1, filterValue2, "", offset, limit
                    )
                    detailarray = dbQueries.mapToInvoiceList(activity, entries)
                }

                filter == "yes" -> {
                    if (sortby != "") {
                        val entries = dbQueries.getFilteredInvoices(
                            activity,
                            state,
                            sortby,
                            Orderby,
                            searchKey!!,
                            "",
                            filterValue1,
                            filterValue2,
                            "",
                            offset,
                            limit
                        )
                        detailarray = dbQueries.mapToInvoiceList(activity, entries)
                    } else {
                        // This path passes only state and offset, with no limit or sort arguments,
                        // and maps with mapToInvoiceItems rather than mapToInvoiceList.
                        val entries = dbQueries.getInvoicesByStatus(state, offset)
                        detailarray = dbQueries.mapToInvoiceItems(activity, entries)
                    }
                }

                flag == "ALL" -> {
                    // State is compared against a localized string resource, so the match depends
                    // on the current resources.
                    if (state == activity.resources.getString(R.string.trash)) {
                        if (sortby != "") {
                            val entries = dbQueries.getFilteredInvoices(
                                activity,
                                state,
                                sortby,
                                Orderby,
                                searchKey!!,
                                "",
                                filterValue1,
                                filterValue2,
                                "",
                                offset,
                                limit
                            )
                            detailarray = dbQueries.mapToInvoiceList(activity, entries)
                        } else {
                            val entries = dbQueries.getInvoicesByStatus(state, offset)
                            detailarray = dbQueries.mapToInvoiceItems(activity, entries)
                        }
                    } else {
                        // For any state other than trash, "" is passed as the state for both
                        // queries.
                        if (sortby != "") {
                            val entries = dbQueries.getFilteredInvoices(
                                activity,
                                "",
                                sortby,
                                Orderby,
                                searchKey!!,
                                "",
                                filterValue1,
                                filterValue2,
                                "",
                                offset,
                                limit
                            )
                            detailarray = dbQueries.mapToInvoiceList(activity, entries)
                        } else {
                            val entries = dbQueries.getInvoicesByStatus("", offset)
                            detailarray = dbQueries.mapToInvoiceItems(activity, entries)
                        }
                    }
                }

                else -> {
                    // This query goes to the helper itself, not to dbQueries. If it returns null,
                    // the !! throws, the exception is caught, and an empty list is returned.
                    val entries = databaseHelper.getInvoicesByQuery(query)
                    detailarray = dbQueries.mapToInvoiceItems(activity, entries!!)
                }
            }

            // Keys are matched ignoring case, and exactly one comparator is applied. A sortby that
            // matches no key, including "", keeps the order the query returned. For example,
            // sortby "Total" with Orderby "desc" sorts by TotalComparator in descending order.
            if (sortby.equals("organixation", true)) {
                val organizationComparator = OrganizationComparator(Orderby)
                // The lambda hands each pair to a private compareBy helper, which simply invokes
                // the comparator.
                detailarray.sortWith(Comparator { p, p2 ->
                    compareByOrganization(
                        organizationComparator,
                        p,
                        p2
                    )
                })
            } else if (sortby.equals("firstname", true)) {
                val firstNameComparator = FirstNameComparator(Orderby)
                detailarray.sortWith(Comparator { p, p2 ->
                    compareByFirstName(
                        firstNameComparator,
                        p,
                        p2
                    )
                })
            } else if (sortby.equals("lastname", true)) {
                val lastNameComparator = LastNameComparator(Orderby)
                detailarray.sortWith(Comparator { p, p2 ->
                    compareByLastName(
                        lastNameComparator,
                        p,
                        p2
                    )
                })
            } else if (sortby.equals("entrydate", true)) {
                val entryDateComparator = EntryDateComparator(Orderby)
                detailarray.sortWith(Comparator { p, p2 ->
                    compareByEntryDate(
                        entryDateComparator,
                        p,
                        p2
                    )
                })
            } else if (sortby.equals("duedate", true)) {
                val dueDateComparator = DueDateComparator(Orderby)
                detailarray.sortWith(Comparator { p, p2 ->
                    compareByDueDate(
                        dueDateComparator,
                        p,
                        p2
                    )
                })
            } else if (sortby.equals("number", true)) {
                val invoiceNumberComparator = InvoiceNumberComparator(Orderby)
                detailarray.sortWith(Comparator { p, p2 ->
                    compareByNumber(
                        invoiceNumberComparator,
                        p,
                        p2
                    )
                })
            } else if (sortby.equals("invoicestatus", true)) {
                val invoiceStatusComparator = InvoiceStatusComparator(Orderby)
                detailarray.sortWith(Comparator { p, p2 ->
                    compareByInvoiceStatus(
                        invoiceStatusComparator,
                        p,
                        p2
                    )
                })
            } else if (sortby.equals("total", true)) {
                val totalComparator = TotalComparator(Orderby)
                detailarray.sortWith(Comparator { p, p2 ->
                    compareByTotal(
                        totalComparator,
                        p,
                        p2
                    )
                })
            } else if (sortby.equals("ammuntdue", true)) {
                // This key is matched as "ammuntdue", exactly as written. Sorting happens on the
                // difference AmountDueComparator computes, so any row with a null or non-numeric
                // value throws in the middle of the sort.
                val amountDueComparator = AmountDueComparator(Orderby)
                detailarray.sortWith(Comparator { p, p2 ->
                    compareByAmountDue(
                        amountDueComparator,
                        p,
                        p2
                    )
                })
            } else if (sortby.equals("ammountpaid", true)) {
                val amountPaidComparator = AmountPaidComparator(Orderby)
                detailarray.sortWith(Comparator { p, p2 ->
                    compareByAmountPaid(
                        amountPaidComparator,
                        p,
                        p2
                    )
                })
            }
        } catch (e: Exception) {
            // Failures from the query, the mapping or a comparator all end here. They are logged
            // under the tag "Error" and are not rethrown.
            Log.e("Error", "Add_Detail $e")
            e.printStackTrace()
        } finally {
            // The helper is closed whether the method returns normally or after a caught
            // exception.
            databaseHelper?.close()
        }
        return detailarray
    }

    /**
     * This method makes one raw search call with no branch selection and no in-memory sort. It
     * passes 0 as the last argument. A null activity, searchKey, filterValue1 or filterValue4
     * fails its !! and yields an empty list.
     */
    fun searchInvoices(
        activity: Activity?, state: String?, sortby: String?, orderBy: String?, searchKey: String?,
        filterValue1: String?, filterValue2: String?, customerList: String?, filterValue3: String?,
        filterValue4: String?, offset: Int, limit: Int
    ): ArrayList<PaymentDetails> {
        var databaseHelper: DatabaseHelper? = null
        return try {
            // The helper is built and opened before the !! checks on the search arguments run, so
            // a null argument still goes through the close in finally.
            databaseHelper = DatabaseHelper(activity)
            databaseHelper.open()
            val dbQueries = databaseHelper.dbQueries
            val entries = dbQueries.searchInvoicesRaw(
                activity!!, state, sortby, orderBy, searchKey!!, filterValue1!!,
                filterValue2, customerList, filterValue3, filterValue4!!, offset, limit, 0
            )
            // The mapped list is the value of the try expression and becomes the method's result.
            dbQueries.mapToInvoiceItems(activity, entries)
        } catch (e: Exception) {
            Log.e("Error", "Add_Detail $e")
            e.printStackTrace()
            // On any exception, a new empty list is the result, so callers never receive null.
            arrayListOf()
        } finally {
            databaseHelper?.close()
        }
    }

    /**
     * These ten helpers are identical pass-throughs that call the given comparator with the pair
     * in the same order.
     */
    private fun compareByOrganization(p: (PaymentDetails, PaymentDetails) -> Int, o: PaymentDetails, o1: PaymentDetails) = p.invoke(o, o1)
    private fun compareByFirstName(p: (PaymentDetails, PaymentDetails) -> Int, o: PaymentDetails, o1: PaymentDetails) = p.invoke(o, o1)
    private fun compareByLastName(p: (PaymentDetails, PaymentDetails) -> Int, o: PaymentDetails, o1: PaymentDetails) = p.invoke(o, o1)
    private fun compareByEntryDate(p: (PaymentDetails, PaymentDetails) -> Int, o: PaymentDetails, o1: PaymentDetails) = p.invoke(o, o1)
    private fun compareByDueDate(p: (PaymentDetails, PaymentDetails) -> Int, o: PaymentDetails, o1: PaymentDetails) = p.invoke(o, o1)
    private fun compareByNumber(p: (PaymentDetails, PaymentDetails) -> Int, o: PaymentDetails, o1: PaymentDetails) = p.invoke(o, o1)
    private fun compareByInvoiceStatus(p: (PaymentDetails, PaymentDetails) -> Int, o: PaymentDetails, o1: PaymentDetails) = p.invoke(o, o1)
    private fun compareByTotal(p: (PaymentDetails, PaymentDetails) -> Int, o: PaymentDetails, o1: PaymentDetails) = p.invoke(o, o1)
    private fun compareByAmountDue(p: (PaymentDetails, PaymentDetails) -> Int, o: PaymentDetails, o1: PaymentDetails) = p.invoke(o, o1)
    private fun compareByAmountPaid(p: (PaymentDetails, PaymentDetails) -> Int, o: PaymentDetails, o1: PaymentDetails) = p.invoke(o, o1)
}
