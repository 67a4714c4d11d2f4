/*
 * Loads estimates from the database in one of three shapes and maps each row into an
 * EstimateDetail, turning missing values into text defaults. The branch taken also fixes an
 * EstimateSource, which decides what goes into the firstName, lastName and organization slots:
 * contact names for list views, or key, number and status for people and single lookups. The
 * database is closed in a finally block, and errors are logged and yield an empty list.
 */
package app.detail

import android.app.Activity
import android.util.Log

import com.evdedor.timetracker.R

import database.DatabaseHelper

class EstimateDetailLoader {
    private var logTag = "Get_EstimateDetail"
    private var estimateDetails = ArrayList<EstimateDetail>()

    fun loadEstimateDetails(
        activity: Activity?,
        estimatePk: String?,
        flag: String,
        categoryId: Int,
        state: String,
        filter: String
    ): ArrayList<EstimateDetail> {
        // Without an activity there is no context for the database or for the trash string, so an
        // empty list is returned at once.
        if (activity == null) return ArrayList()
        try {
            // Reset before querying, so a failed call returns an empty list rather than the
            // previous call's result, because the assignment after the map never completes on
            // error.
            estimateDetails = ArrayList<EstimateDetail>()
            val dbHelp = DatabaseHelper(activity)
            dbHelp.open()
            try {

            val source: EstimateSource
            // Each !! turns a null query result into an exception, which the outer catch logs, so
            // the method then returns the empty list.
            val data = when {
                filter == "yes" -> {
                    source = EstimateSource.All
                    dbHelp.getEstimateDetailByFilter(categoryId, state)!!
                }
                filter == "PEOPLE" -> {
                    source = EstimateSource.People
                    dbHelp.getEstimateListForPeople(estimatePk)!!
                }
                flag == "ALL" -> {
                    source = EstimateSource.All

                    // Only the localized trash state is forwarded; any other state queries with ""
                    // instead.
                    if (state == activity.resources.getString(R.string.trash)) {
                        dbHelp.getEstimateDetailByFilter(categoryId, state)!!
                    } else {
                        dbHelp.getEstimateDetailByFilter(categoryId, "")!!
                    }
                }
                else -> {
                    source = EstimateSource.Single
                    dbHelp.getSpecificEstimateDetail(estimatePk)!!
                }
            }

            estimateDetails = ArrayList(data.map {
                var detailPrimaryTxt: String
                var detailSecondaryTxt: String
                var detailValue: String

                // Filter "yes" and flag ALL both map to All, so they fill the slots with contact
                // names. People and Single put pk and number in the name slots and differ only in
                // where the status comes from: estimateStatus versus state.
                when (source) {
                    EstimateSource.People -> {
                        detailPrimaryTxt = it.pk
                        detailSecondaryTxt = it.number ?: ""
                        detailValue = it.estimateStatus ?: ""
                    }
                    EstimateSource.All -> {
                        detailPrimaryTxt = it.firstName ?: ""
                        detailSecondaryTxt = it.lastName ?: ""
                        detailValue = it.organization ?: ""
                    }
                    EstimateSource.Single -> {
                        detailPrimaryTxt = it.pk
                        detailSecondaryTxt = it.number ?: ""
                        detailValue = it.state ?: ""
                    }
                }

                //Model
                EstimateDetail(
                    activity,
                    pk = it.pk,
                    ent = it.ent?.toString(),
                    opt = it.opt?.toString(),
                    estimateId = it.estimateId?.toString(),
                    ownerId = it.type?.toString(),
                    people = it.estimateToPeople,
                    entryDate = it.entryDate?.toString(),
                    amount = (it.amount ?: 0.0).toString(),
                    ammountPaid = it.amountPaid?.toString(),
                    discountDec = it.discountDec?.toString(),
                    subTotal = it.subtotal?.toString(),
                    total = it.total?.toString() ?: "",
                    firstName = detailPrimaryTxt,
                    lastName = detailSecondaryTxt,
                    organization = detailValue,
                    discount = it.discount,
                    discountValue = it.discountValue,
                    estimateStatus = it.estimateStatus,
                    folder = it.folder,
                    notes = it.notes,
                    number = it.number,
                    poNo = it.poNo,
                    state = it.state,
                    taxValue = it.taxValue,
                    terms = it.terms,
                    selectedCurrency = it.selectedCurrency,
                    estimateToUsedTax = it.estimateToUsedTax,
                    shippingCost = if (it.shippingCost?.toString().equals("null", true)
                        || it.shippingCost?.toString().equals(null, true)
                    ) {
                        "0.0"
                    } else {
                        // Reached only when shippingCost is non-null and its text is not "null" in
                        // any case; the two checks above send a null cost, or one that prints as
                        // "null", to "0.0".
                        it.shippingCost?.toString() ?: "0.0"
                    },
                    selectedShippingMethod = it.shippingMethod,
                    estimateHeader = it.estimateHeader,
                    uuid = it.extra2)
            })

            } finally {
                dbHelp.close()
            }
        } catch (ex: Exception) {
            Log.e("Error", "Add_Detail $ex")
        }

        return estimateDetails
    }
}
