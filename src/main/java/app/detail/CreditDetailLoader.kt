/*
 * Queries credit notes from the database in one of four ways, chosen by filter and flag, then
 * copies each CreditNotePeople row into a CreditNoteDetail, turning most numeric and flag fields
 * into strings. The database is closed in a finally block, and any exception is logged and
 * swallowed, so the caller always gets a list, which may be partial.
 */
package app.detail

import android.app.Activity
import android.util.Log

import com.evdedor.db.model.additional.CreditNotePeople
import com.evdedor.timetracker.R

import constants.AppConstants
import database.DatabaseHelper

class CreditDetailLoader {
    /**
     * Replaced with a new list at the start of each call, so a list returned earlier is not
     * cleared by later calls.
     */
    private var creditDetails = ArrayList<CreditNoteDetail>()
    private var currentDetail: CreditNoteDetail? = null

    fun loadCreditDetails(activity: Activity,
                           creditNoteObjId: String?,
                           flag: String,
                           state: String,
                           filter: String,
                           sortby: String,
                           Orderby: String): ArrayList<CreditNoteDetail> {
        try {
            creditDetails = ArrayList()
            CreditNoteDetail(activity)
            val db = DatabaseHelper(activity)
            db.open()
            try {
            var cursor: List<CreditNotePeople>
            // An empty sortby falls back to AppConstants.FILTER_CREDIT_NUMBER and an empty Orderby
            // to "ASC"; the ALL-flag queries below use the same defaults.
            if (filter == "yes") { // filter call
                cursor = db.GetCreditDetailByFilter(creditNoteObjId, state,

                        if (sortby.isEmpty()) AppConstants.FILTER_CREDIT_NUMBER else sortby,
                        if (Orderby.isEmpty()) "ASC" else Orderby)
            } else if (filter == "PEOPLE") {
                cursor = db.GetCreditListForPeople(creditNoteObjId)
            } else {
                if (flag == "ALL") {
                    // The state is passed on only when it equals the localized trash string; any
                    // other state is replaced by "", so for example an unrelated status text does
                    // not narrow the list.
                    cursor = if (state == activity.resources.getString(R.string.trash)) {
                        db.GetCreditDetailByFilter(creditNoteObjId, state,
                                if (sortby.isEmpty()) AppConstants.FILTER_CREDIT_NUMBER else sortby,
                                if (Orderby.isEmpty()) "ASC" else Orderby)
                    } else {
                        db.GetCreditDetailByFilter(creditNoteObjId, "",
                                if (sortby.isEmpty()) AppConstants.FILTER_CREDIT_NUMBER else sortby,
                                if (Orderby.isEmpty()) "ASC" else Orderby)
                    }
                } else { // individual credit note row selected
                    cursor = db.GetSpecificCreditDetail(creditNoteObjId)
                }
            }

            if (cursor.isNotEmpty()) {
                for (i in cursor.indices) {
                    currentDetail = CreditNoteDetail(activity, cursor[i].pk, cursor[i].ent.toString(), cursor[i].opt.toString(),
                            cursor[i].creditNoteId.toString(), cursor[i].isPaypalPayment.toString(), cursor[i].isRecurring.toString(),
                            cursor[i].creditToPeople, cursor[i].dueDate.toString(), cursor[i].entryDate.toString(), cursor[i].amountDue.toString(),
                            cursor[i].ammountPaid.toString(), cursor[i].discountDec.toString(), cursor[i].subTotal.toString(), cursor[i].total.toString(),
                            cursor[i].creditHeader, cursor[i].discount, cursor[i].discountValue, cursor[i].extra1, cursor[i].extra2, cursor[i].extra3,
                            cursor[i].folder, cursor[i].invoiceStatus, cursor[i].notes, cursor[i].number, cursor[i].poNo,
                            cursor[i].selectedCurrency, cursor[i].selectedTemplate, cursor[i].status, cursor[i].synId, cursor[i].taxValue, cursor[i].terms,
                            cursor[i].uniqueIdentifier, cursor[i].firstname, cursor[i].lastname, cursor[i].organixation, cursor[i].creditToUsedTax,"")
                    // Shipping is set after construction, with a null cost turned into an empty
                    // string.
                    currentDetail!!.setShipping(cursor[i].shippingCost?.toString() ?: "")
                    creditDetails.add(currentDetail!!)
                }
            }
            } finally {
                // If a row fails to convert, the rows already added stay in creditDetails and are
                // still returned after the catch logs the error.
                db.close()
            }
        } catch (ex: Exception) {
            Log.e("Error","Add_Detail $ex")
        }

        return creditDetails
    }

}
