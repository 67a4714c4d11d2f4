/*
 * Loads invoice rows from the local database and turns each one into a PaymentDetails that also
 * carries the invoice's summed credit-note payments. loadInvoiceDetails picks one query from its
 * filter, flag, state and sort arguments and records an OrderMode for it, then maps the rows. The
 * mode only decides which row columns fill the name fields and the currency. Both methods open
 * their own DatabaseHelper and close it in finally. They also share the results field, and because
 * getCreditNotePaidAmount resets it, the final list is assigned only after all per-row calls
 * finish.
 */
package app.detail

import android.content.Context
import android.util.Log
import com.evdedor.db.model.additional.TableInvoiceInfoPeople
import com.evdedor.timetracker.R
import database.DatabaseHelper

internal class InvoiceDetailStore {

    /**
     * Shared by both methods and returned by loadInvoiceDetails. It is replaced, not cleared, so a
     * list handed out earlier keeps its contents.
     */
    private var results: ArrayList<PaymentDetails> = ArrayList()

    private val TAG: String = "Get_InvoiceDetail"

    fun loadInvoiceDetails(
        context: Context?,
        pkToFilter: String?,
        flag: String,
        state: String,
        filter: String,
        sortby: String,
        Orderby: String,
        limit: Int
    ): ArrayList<PaymentDetails> {

        val list: List<TableInvoiceInfoPeople>?
        val orderMode: OrderMode?
        if (context == null) return ArrayList()

        var dbController: DatabaseHelper? = null
        try {
            // Starts empty so that any exception below makes the method return an empty list.
            results = ArrayList()

            dbController = DatabaseHelper(context)
            dbController.openDatabase()

            // "yes", "PEOPLE" and "STATEMENT" are matched with case-sensitive equality, but
            // "multiple" ignores case. Any other filter falls through to the flag checks.
            if (filter == "yes") {
                if (!sortby.isEmpty()) {
                    orderMode = OrderMode.DescendingOrder
                    list = dbController.dbQueries.getSortedInvoices(
                        context, state, sortby,
                        Orderby, "", "", "", "", "", limit, 0
                    )
                } else {
                    orderMode = OrderMode.AscendingOrder
                    list = dbController.dbQueries.getInvoices(state, limit)
                }
            } else if (filter == "PEOPLE") {
                orderMode = OrderMode.NoOrder
                // In the PEOPLE and STATEMENT modes, the row's phNo, state and terms fields fill
                // first name, last name and organization when the rows are mapped below.
                list = dbController.getPeopleInvoices(pkToFilter, limit)
            }else if (filter == "STATEMENT"){
                orderMode = OrderMode.NoOrder
                // Here sortby and Orderby are parsed as Long values, not used as sort settings.
                // Text that is not a whole number throws NumberFormatException, and the catch then
                // returns an empty result.
                list = dbController.getStatementInvoices(
                    pkToFilter,
                    sortby.toLong(),
                    Orderby.toLong())
            } else if (filter.equals("multiple", true)) {
                orderMode = OrderMode.AscendingOrder
                if (flag.equals("invoice", true))
                    list = dbController.getMultipleInvoices(pkToFilter, limit)
                else
                    list = dbController.getMultipleRecords(pkToFilter)
            } else {
                // flag "ALL" must match exactly. The state is kept only when it equals the
                // localised trash string; every other state is passed on as an empty string
                // instead.
                if (flag == "ALL") {
                    if (state == context.resources.getString(R.string.trash)) {
                        if (!sortby.isEmpty()) {
                            orderMode = OrderMode.DescendingOrder
                            list = dbController.dbQueries.getSortedInvoices(
                                context, state, sortby,
                                Orderby, "", "", "", "", "", limit, 0
                            )
                        } else {
                            orderMode = OrderMode.AscendingOrder
                            list = dbController.dbQueries.getInvoices(state, limit)
                        }
                    } else {
                        if (!sortby.isEmpty()) {
                            orderMode = OrderMode.DescendingOrder
                            list = dbController.dbQueries.getSortedInvoices(
                                context, "", sortby,
                                Orderby, "", "", "", "", "", limit, 0
                            )
                        } else {
                            orderMode = OrderMode.AscendingOrder
                            list = dbController.dbQueries.getInvoices("", limit)
                        }
                    }
                } else {
                    orderMode = OrderMode.AscendingOrder
                    list = dbController.getInvoiceDetail(pkToFilter)
                }
            }

            // A null list from the query leaves results as the empty list set above.
            if (orderMode != null && list != null) {
                val newResults = list.map { item ->

                    val amountTotal = item.total
                    val amountDue = item.ammuntDue
                    // Each row gets its own invoice's credit-note total. Each call opens its own
                    // DatabaseHelper.
                    val creditNotePaidAmount = getCreditNotePaidAmount(context, item.pk)
                    // selectedCurrency comes from the invoice, except in DescendingOrder, where
                    // peoplecurrency replaces it.
                    var selectedCurrency = item.selectedCurrency
                    val firstName: String?
                    val lastName: String?
                    val organization: String?
                    if (orderMode == OrderMode.NoOrder) {
                        firstName = item.phNo
                        lastName = item.state
                        organization = item.terms
                    } else if (orderMode == OrderMode.AscendingOrder) {
                        firstName = item.firstName
                        lastName = item.lastName
                        organization = item.organization
                    } else if (orderMode == OrderMode.DescendingOrder) {
                        firstName = item.firstName
                        lastName = item.lastName
                        organization = item.organization
                        selectedCurrency = item.peoplecurrency
                    } else throw NoWhenBranchMatchedException()

                    PaymentDetails(
                        context, item.pk,
                        item.ent?.toString(),
                        item.opt?.toString(),
                        item.invoiceId?.toString(),
                        item.isPaypalPayment?.toString(),
                        item.invoiceToPeople,
                        item.dueDate?.toString(),
                        item.entryDate?.toString(),
                        amountDue.toString(),
                        item.ammountPaid?.toString(),
                        item.discountDec?.toString(),
                        item.subTotal?.toString(),
                        amountTotal.toString(),
                        item.discount,
                        item.discountValue,
                        item.folder,
                        item.invoiceStatus,
                        item.notes,
                        item.number,
                        item.number,
                        item.invoiceStatus,
                        item.taxValue,
                        item.terms,
                        firstName,
                        lastName,
                        organization,
                        selectedCurrency,
                        item.invoiceToUsedTax,
                        item.shippingCost?.toString(),
                        item.shippingMethod,
                        item.extra2,
                        item.invoiceHeader,
                        item.isRecurring?.toString(),
                        item.recurringIntervalInDay?.toString(),
                        item.recurringEndDate,
                        item.recurringIntervalInString,
                        item.recurringDate?.toString(),
                        item.type?.toString(),
                        item.paymentTypes,
                        item.dcId,
                    ).apply {
                        // The credit-note total is stored as text in vatNumber; for example, 35.5
                        // becomes "35.5".
                        vatNumber = "$creditNotePaidAmount"
                    }

                }

                // Assigned only after the map completes, because each getCreditNotePaidAmount call
                // inside it resets results.
                results = ArrayList(newResults)
            }

        } catch (e: Exception) {
            Log.e("Error", "Add_Detail $e")
        } finally {
            // Runs on success and on failure, so the helper opened above is closed even when a
            // query throws.
            dbController?.closeDatabase()
        }
        return results
    }

    /**
     * Sums every credit-note payment amount for the invoice key pkToFilter; for example, amounts
     * 25.0 and 10.5 give 35.5. With no rows the result is 0.0. On an exception the result is
     * whatever has been added so far.
     */
    fun getCreditNotePaidAmount(
        context: Context?,
        pkToFilter: String?
    ) : Double {
        var creditNotePaidAmount: Double = 0.0
        var dbController: DatabaseHelper? = null
        try {
            // Resetting the shared results field here means any caller that builds results must
            // assign it after calling this method.
            results = ArrayList()

            dbController = DatabaseHelper(context)
            dbController.openDatabase()
            val list: MutableList<Double> = dbController.getCreditNotePaidAmounts(pkToFilter)

            if (list.isNotEmpty()){
                for (amount in list) {
                    creditNotePaidAmount += amount
                }
            }

        } catch (e: Exception) {
            Log.e("Error", "Add_Detail $e")
        } finally {
            dbController?.closeDatabase()
        }
        Log.e("getCreditNotePaidAmount", "CNAmount $creditNotePaidAmount")
        return creditNotePaidAmount
    }
}
