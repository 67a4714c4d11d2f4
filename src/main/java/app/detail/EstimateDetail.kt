/*
 * Holds one estimate-type document row. Most constructor parameters are nullable with defaults.
 * The body copies them into properties under the names the screens read, and most of those turn
 * null into "".
 */
package app.detail

import android.app.Activity

/** One estimate-type document row with its customer names (EstimateDetailLoader, DbQueries). */
class EstimateDetail(
    activity: Activity? = null, pk: String? = "", var ent: String? = null, var opt: String? = null,
    var estimateId: String? = null, var ownerId: String? = null, people: String? = null, entryDate: String? = "",
    amount: String? = "", ammountPaid: String? = "", var discountDec: String? = null, var subTotal: String? = null,
    total: String? = "", firstName: String? = "", lastName: String? = "", organization: String? = "",
    discount: String? = "", var discountValue: String? = null, estimateStatus: String? = "", var folder: String? = null,
    var notes: String? = null, number: String? = "", var poNo: String? = null, var state: String? = null,
    var taxValue: String? = null, var terms: String? = null, selectedCurrency: String? = null,
    var estimateToUsedTax: String? = null, var shippingCost: String? = null, var selectedShippingMethod: String? = null,
    estimateHeader: String? = null, var uuid: String? = null
) {
    /**
     * An explicit null and an omitted argument end the same way: EstimateDetail(pk = null).pk is
     * "".
     */
    var pk = pk ?: ""
    /**
     * Unlike its neighbours, this has no fallback, so a missing contact stays null.
     */
    var peoplePk = people
    var entryDate = entryDate ?: ""
    var amount = amount ?: ""
    /**
     * Fed by the constructor parameter ammountPaid.
     */
    var paidAmount = ammountPaid ?: ""
    var total = total ?: ""
    var firstName = firstName ?: ""
    var lastName = lastName ?: ""
    /**
     * The organization parameter becomes the display name.
     */
    var displayName = organization ?: ""
    var discountDetail = discount ?: ""
    var status = estimateStatus ?: ""
    var docNumber = number ?: ""
    /**
     * Stays null when no currency is passed.
     */
    var currency = selectedCurrency
    /**
     * This is not a constructor argument, so each new row starts unselected.
     */
    var isSelected = false
    /**
     * Read from docNumber on each access, so reassigning docNumber changes the title too.
     */
    val title get() = docNumber
    /** Address/round-off JSON: the folder column, as StockActivity and the invoice copy write it (insertEstimate). */
    var extraJson = folder ?: ""
}
