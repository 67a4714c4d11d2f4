/*
 * Pushes tax changes from one invoice into its linked child invoices and then recalculates each
 * child's stored totals. All the work runs in the constructor. It opens a DatabaseHelper and
 * gathers child pks from the recurring records of mainId. It then copies each matching expense
 * item (when isRecurring) or task line (otherwise) into every child, with its price converted by
 * exchangeRate. Where all of an item's taxes belong to the old list, it writes the new tax set and
 * calls updateUsedTaxes. updateInvoiceTotals then rebuilds the child's amounts from its lines,
 * their inclusive and exclusive taxes and the invoice-level discount.
 */
package app.summary

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import constants.AppConstants
import database.DatabaseHelper
import app.detail.AppUtils
import app.detail.ExpenseItemLoader
import app.detail.InvoiceDetailStore
import app.detail.TaskLineLoader
import app.detail.TaxInfoLoader
import app.detail.TaxItem
import com.evdedor.db.model.additional.PkRecurringDateData
import com.evdedor.timetracker.R
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/**
 * The instance holds no results; its effect is the database writes made while it is constructed.
 * getOldTaxPk and getTaxPK are the previous and new tax pk lists as strings, each split with
 * AppUtils.splitStringToArrayList, and a blank string gives an empty list.
 */
class InvoiceTaxUpdater(
    private val activity: Activity,
    private val mainId: String,
    private val exchangeRate: Double,
    getOldTaxPk: String,
    getTaxPK: String,
    private val local: Locale,
    private val isRecurring: Boolean,
    private val decimals: Int
) {

    lateinit var allFunction: AppUtils
    /**
     * Read by updateUsedTaxes for the owner and current user ids stored on newly inserted tax
     * records.
     */
    lateinit var preferences: SharedPreferences

    init {
        try {
            allFunction = AppUtils(activity)
            preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            // One connection serves the whole update and is closed in the inner finally, so it
            // closes even when a step throws; the outer catch then only prints the exception.
            val db = DatabaseHelper(activity)
            db.open()
            try {

            // A record's pk may hold several child invoice pks, which are split and gathered into
            // arrChildNo below; duplicates are kept, so a child listed twice is processed twice.
            val arrRecurring: List<PkRecurringDateData> = db.getRecurringInvoiceWithPk(mainId, isRecurring)

            val arrChildNo = ArrayList<String>()
            var oldTaxArray = ArrayList<String>()

            // A blank getOldTaxPk leaves oldTaxArray empty, so the removeAll calls below remove
            // nothing and only items with a blank tax string count as isRemove.
            if (getOldTaxPk.trim().toString() != "") {
                oldTaxArray = allFunction.splitStringToArrayList(getOldTaxPk)
            }

            var taxArray = ArrayList<String>()
            if (getTaxPK.trim().toString() != "") {
                taxArray = allFunction.splitStringToArrayList(getTaxPK)
            }

            if (arrRecurring.isNotEmpty()) {

                for (i in arrRecurring) {

                    if (i.pk.trim().toString() != "") {
                        val childNo = allFunction.splitStringToArrayList(i.pk)
                        arrChildNo.addAll(childNo)
                    }

                }
            }

            if (arrChildNo.size > 0) {

                for (j in arrChildNo.indices) {

                    if (isRecurring) {
                        // Loads the child's expense items; only those whose invoiceId equals
                        // mainId are copied, the rest are left untouched.
                        val arrLineItem = ExpenseItemLoader().loadExpenseItems(activity, "ONE", arrChildNo[j], activity.resources.getString(R.string.invoices))

                        if (arrLineItem.size > 0) {
                            for (i in arrLineItem.indices) {
                                if (arrLineItem[i].invoiceId == mainId) {

                                    var isRemove = false

                                    // isRemove becomes true when every tax pk on the item is in
                                    // oldTaxArray or the item's tax string is blank. Example: item
                                    // taxes [A, B] with old [A, B, C] leave [] and give true; item
                                    // taxes [A, D] leave [D] and give false. A null taxPks keeps
                                    // it false.
                                    if (arrLineItem[i].taxPks != null) {
                                        var arrUpdateOldTax: ArrayList<String>

                                        arrUpdateOldTax = if (arrLineItem[i].taxPks!!.trim().toString() != "") {
                                            allFunction.splitStringToArrayList(arrLineItem[i].taxPks!!)
                                        } else {
                                            ArrayList()
                                        }

                                        arrUpdateOldTax.removeAll(oldTaxArray)

                                        isRemove = arrUpdateOldTax.size == 0
                                    }

                                    // Writes the item into child arrChildNo[j] under its existing
                                    // id at position i + 1, keeping the original price and storing
                                    // price times exchangeRate as the converted amount; price 10
                                    // at rate 1.5 stores 15.0.
                                    db.insertInvoiceItem(
                                        arrLineItem[i].id, 1, 1, i + 1, arrLineItem[i].discountType, "",
                                        arrChildNo[j], arrLineItem[i].invoiceId, arrLineItem[i].discount,
                                        arrLineItem[i].price,
                                        (AppUtils.parseAmount(local, arrLineItem[i].price) * exchangeRate).toString(),
                                        exchangeRate.toString(), arrLineItem[i].memo, false, AppConstants.ITEM_RECORD_STATUS, "", arrLineItem[i].itemName, "",
                                        0, 0, 0.00, ""
                                    )
                                    // Only items whose taxes were all old receive the new tax set.
                                    // The new pks are stored in ArrayList.toString form, such as
                                    // [A, B], together with a tax string built from getTaxPK, and
                                    // then the child's used-tax records are reconciled.
                                    if (isRemove) {
                                        val taxString = allFunction.buildTaxString(getTaxPK, "", "", decimals, ArrayList(), decimals)

                                        db.updateInvoiceTaxes(arrLineItem[i].id, taxArray.toString(), taxString)

                                        updateUsedTaxes(db, oldTaxArray, taxArray, arrChildNo[j])
                                    }
                                }
                            }
                        }
                    } else {
                        // Task lines keep their fields under other names. city is matched against
                        // mainId, tag holds the tax pks, postcode the unit price, region the
                        // discount, phone the discount type and key the id, as both insertTaskLine
                        // here and updateInvoiceTotals read them.
                        val arrLineItem = TaskLineLoader().loadTaskLines(activity, "ONE", arrChildNo[j], activity.resources.getString(R.string.invoices))

                        if (arrLineItem.size > 0) {
                            for (i in arrLineItem.indices) {
                                var isRemove = false

                                if (arrLineItem[i].city == mainId) {

                                    if (arrLineItem[i].tag != null) {
                                        var arrUpdateOldTax: ArrayList<String>

                                        arrUpdateOldTax = if (arrLineItem[i].tag!!.trim().toString() != "") {
                                            allFunction.splitStringToArrayList(arrLineItem[i].tag!!)
                                        } else {
                                            ArrayList()
                                        }

                                        arrUpdateOldTax.removeAll(oldTaxArray)

                                        isRemove = arrUpdateOldTax.size == 0
                                    }

                                    // Same copy as for expense items: position i + 1, with
                                    // postcode times exchangeRate as the converted price.
                                    db.insertTaskLine(
                                        arrLineItem[i].key, 1, 1, i + 1, arrLineItem[i].phone, "", arrChildNo[j], arrLineItem[i].city,
                                        arrLineItem[i].region, arrLineItem[i].postcode, exchangeRate.toString(),
                                        (AppUtils.parseAmount(local, arrLineItem[i].postcode) * exchangeRate).toString(),
                                        arrLineItem[i].organization, arrLineItem[i].title, arrLineItem[i].note,
                                        arrLineItem[i].code, false, AppConstants.ITEM_RECORD_STATUS, 0, 0, ""
                                    )

                                    if (isRemove) {
                                        val taxString = allFunction.buildTaxString(getTaxPK, "", "", decimals, ArrayList(), decimals)
                                        db.updateInvoiceTaxes(arrLineItem[i].key, taxArray.toString(), taxString)

                                        updateUsedTaxes(db, oldTaxArray, taxArray, arrChildNo[j])
                                    }
                                }
                            }
                        }
                    }
                    // Recalculate the stored totals of this invoice
                    updateInvoiceTotals(arrChildNo[j], db)
                }
            }

            } finally {
                db.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Rebuilds one invoice's stored amounts from scratch. It sums each line's discounted subtotal,
     * extracts inclusive (type "2") taxes from each line and adds exclusive (type "1" or blank)
     * taxes. It then applies the invoice-level discount held in payTableData.region and writes the
     * result with updateInvoiceAmounts.
     */
    private fun updateInvoiceTotals(
        invoiceId: String,
        db: DatabaseHelper
    ) {

        // Load the line items, the task items and the payment details of the invoice
        var amount = 0.0
        val arrLineItem = ExpenseItemLoader().loadExpenseItems(activity, "ONE", invoiceId, activity.resources.getString(R.string.invoices))
        val arrTaskItem = TaskLineLoader().loadTaskLines(activity, "ONE", invoiceId, activity.resources.getString(R.string.invoices))
        // Only the first detail record is used. It supplies the paymentMethod flags, the discount
        // in region, and the amount and code values read at the end; with no record, nothing is
        // computed or written.
        val payTableRecord = InvoiceDetailStore().loadInvoiceDetails(activity, invoiceId, "", "", "", "", "", 1)
        var totalAmount = 0.0
        var taxAmount = 0.0

        if (payTableRecord.size > 0) {

            val payTableData = payTableRecord[0]

            // First pass: totalAmount gathers qty * unit minus the line discount, where a discount
            // type of "1" makes the discount a percentage. Example: qty 2, unit 50 and discount 10
            // give 100 - 10 = 90 with type "1" (10 percent) and also 90 otherwise (fixed 10).
            if (arrTaskItem.size > 0) {
                for (i in arrTaskItem.indices) {

                    val tempUnit = AppUtils.parseAmount(local, arrTaskItem[i].postcode)
                    val qty = AppUtils.parseAmount(local, arrTaskItem[i].country)
                    var taskDiscount = AppUtils.parseAmount(local, arrTaskItem[i].region)

                    val subTotal = qty * tempUnit

                    if (arrTaskItem[i].phone == "1") {
                        taskDiscount = subTotal * taskDiscount / 100
                    }

                    totalAmount += (subTotal - taskDiscount)
                }
            }

            if (arrLineItem.size > 0) {
                for (i in arrLineItem.indices) {

                    val tempUnit = AppUtils.parseAmount(local, arrLineItem[i].price)
                    val qty = AppUtils.parseAmount(local, arrLineItem[i].quantity)
                    var taskDiscount = AppUtils.parseAmount(local, arrLineItem[i].discount)
                    val subTotal = qty * tempUnit

                    if (arrLineItem[i].discountType == "1") {
                        taskDiscount = subTotal * taskDiscount / 100
                    }

                    totalAmount += (subTotal - taskDiscount)
                }
            }
            // Now calculate the taxes, if there are any
            val discountOrTaxType = payTableData.paymentMethod!!.split("|")
            // discountOrTaxType, split from paymentMethod, steers the rest. Index 0 "P" makes
            // region a percentage, otherwise a fixed amount. Index 1 "Y" takes that discount off
            // line prices before taxes are computed. paymentMethod must be non-null and have two
            // parts wherever index 1 is read; otherwise the exception ends the whole update
            // through the constructor's catch.
            var usedTaxAmount = 0.0
            var extraCalCulatedTax = 0.0
            var amountB4Tax = 0.0

            if (arrTaskItem.size > 0) {
                for (i in arrTaskItem.indices) {
                    val tempUnit = AppUtils.parseAmount(local, arrTaskItem[i].postcode)
                    val qty = AppUtils.parseAmount(local, arrTaskItem[i].country)
                    var taskDiscount = AppUtils.parseAmount(local, arrTaskItem[i].region)

                    var priceB4Tax = qty * tempUnit

                    if (arrTaskItem[i].phone == "1") {
                        taskDiscount = priceB4Tax * taskDiscount / 100
                    }

                    val discountedPrice = priceB4Tax - taskDiscount

                    val arrTax = ArrayList<TaxItem>()
                    var arrAppliedTax = ArrayList<String>()

                    if (arrTaskItem[i].tag != null && arrTaskItem[i].tag.toString().trim() != "") {
                        arrAppliedTax = allFunction.splitStringToArrayList(arrTaskItem[i].tag.toString())
                    }

                    // These per-line values are reset for each line, while taxAmount and
                    // extraCalCulatedTax keep accumulating across all lines of both kinds.
                    // addedTax counts the line's percentage inclusive taxes.
                    var addedTax = 0
                    usedTaxAmount = 0.0
                    amountB4Tax = 0.0
                    amount = 0.0

                    // Each applied pk is looked up among the invoice's used taxes, and a pk with
                    // no record is skipped. Percentage inclusive rates are summed into
                    // usedTaxAmount and fixed inclusive amounts into amountB4Tax.
                    for (j in arrAppliedTax.indices) {
                        val usedTaxList = TaxInfoLoader().loadTaxes(activity, "usedtaxtoinvoice", invoiceId, arrAppliedTax[j])

                        if (usedTaxList.size > 0) {
                            arrTax.add(usedTaxList[0])

                            if ((usedTaxList[0].type ?: "") == "2") {
                                if (usedTaxList[0].percentage == "P") {
                                    addedTax += 1
                                    usedTaxAmount += AppUtils.parseAmount(local, usedTaxList[0].percentageDec)
                                } else {
                                    amountB4Tax += AppUtils.parseAmount(local, usedTaxList[0].percentageDec)
                                }
                            }
                        }
                    }

                    // With flag "Y", the invoice discount is taken off first. A 10 percent
                    // discount on discountedPrice 110 gives 99. A fixed discount of 20 with
                    // totalAmount 200 and discountedPrice 50 gives 50 - 5 = 45, the line's
                    // proportional share. Otherwise priceB4Tax stays the undiscounted qty * unit.
                    if (usedTaxAmount != 0.0) {
                        if (discountOrTaxType[1] == "Y") {
                            priceB4Tax = if (discountOrTaxType[0] == "P") {
                                discountedPrice - AppUtils.parseAmount(local, payTableData.region) * discountedPrice / 100
                            } else {
                                discountedPrice - AppUtils.parseAmount(local, payTableData.region) * discountedPrice / totalAmount
                            }
                        }

                        amount = usedTaxAmount * priceB4Tax

                        // Inclusive extraction: the tax part of a gross price is rate * price /
                        // (100 + rate). For example, price 110 at a 10% rate gives 10 * 110 / 110
                        // = 10. usedTaxAmount is the sum of this line's percentage rates.
                        amount /= 100 + usedTaxAmount
                    }

                    // Splits the extracted amount among the percentage taxes by rate, so rates 6
                    // and 4 on an amount of 10 give 6 and 4. Fixed inclusive taxes add their own
                    // amount. Both go into taxAmount, which is later taken out of totalAmount.
                    if (arrTax.size > 0) {
                        for (y in arrTax.indices) {
                            if ((arrTax[y].type ?: "") == "2") {
                                var tempAmount = AppUtils.parseAmount(local, arrTax[y].percentageDec)
                                if (arrTax[y].percentage == "P") {
                                    tempAmount = (amount * tempAmount) / usedTaxAmount
                                }
                                taxAmount += tempAmount

                            }
                        }
                    }

                    // amountB4Tax now holds all inclusive tax on the line, so newPriceAfterTax is
                    // the net price that exclusive taxes are charged on; for 110 at 10 percent it
                    // is 100.
                    amountB4Tax += amount

                    val newPriceAfterTax = priceB4Tax - amountB4Tax

                    if (arrTax.size > 0) {

                        for (y in arrTax.indices) {
                            if ((arrTax[y].type ?: "").isEmpty() || (arrTax[y].type ?: "").isBlank() || (arrTax[y].type ?: "") == "1") {
                                var tempAmount = AppUtils.parseAmount(local, arrTax[y].percentageDec)

                                // When addedTax is 0, priceB4Tax was never replaced by
                                // discountedPrice, so the line discount is subtracted here
                                // instead. Example with flags "P|Y", region 10, a 100 line with no
                                // discount, no inclusive tax and a 5 percent exclusive tax: (100 -
                                // 10 * 100 / 100) * 5 / 100 = 4.5. Fixed exclusive taxes keep
                                // their own amount in every branch.
                                if (discountOrTaxType[1] == "Y") {
                                    var taxableAmount = newPriceAfterTax
                                    if (addedTax == 0) {
                                        taxableAmount -= taskDiscount
                                    }

                                    if (discountOrTaxType[0] == "P") {
                                        if (arrTax[y].percentage == "P") {
                                            tempAmount = if (addedTax == 0) {
                                                ((taxableAmount - (AppUtils.parseAmount(local, payTableData.region) * discountedPrice) / 100) * tempAmount) / 100
                                            } else {
                                                taxableAmount * tempAmount / 100
                                            }
                                        }
                                    } else {

                                        // For a fixed invoice discount, the line bears the share
                                        // taxableAmount / totalAmount of it, but only when no
                                        // percentage inclusive tax has already applied that
                                        // discount above.
                                        if (addedTax == 0) {
                                            taxableAmount -= (AppUtils.parseAmount(local, payTableData.region) * taxableAmount) / totalAmount
                                        }
                                        if (arrTax[y].percentage == "P") {
                                            tempAmount = (taxableAmount * tempAmount) / 100
                                        }
                                    }
                                } else {
                                    // Without "Y", the exclusive rate applies to newPriceAfterTax
                                    // and no invoice discount is taken off.
                                    if (arrTax[y].percentage == "P") {
                                        tempAmount = (tempAmount * newPriceAfterTax) / 100
                                    }
                                }

                                extraCalCulatedTax += tempAmount

                            }
                        }
                    }
                }
            } else {
                // With no task lines, the running values start at zero for the expense-item pass.
                taxAmount = 0.00
                extraCalCulatedTax = 0.00
                usedTaxAmount = 0.00
                amountB4Tax = 0.00
                amount = 0.00
            }

            // Same steps as the task-line pass, reading price, quantity, discount, discountType
            // and taxPks; taxAmount and extraCalCulatedTax carry on from the task lines.
            if (arrLineItem.size > 0) {
                for (i in arrLineItem.indices) {
                    val tempUnit = AppUtils.parseAmount(local, arrLineItem[i].price)
                    val qty = AppUtils.parseAmount(local, arrLineItem[i].quantity)
                    var taskDiscount = AppUtils.parseAmount(local, arrLineItem[i].discount)

                    var priceB4Tax = qty * tempUnit

                    if (arrLineItem[i].discountType == "1") {
                        taskDiscount = priceB4Tax * taskDiscount / 100
                    }

                    val discountedPrice = priceB4Tax - taskDiscount

                    var arrTax = ArrayList<TaxItem>()
                    var arrAppliedTax = ArrayList<String>()
                    var addedTax = 0
                    usedTaxAmount = 0.0
                    amountB4Tax = 0.0
                    amount = 0.0

                    if (arrLineItem[i].taxPks != null && arrLineItem[i].taxPks.toString().trim() != "") {
                        arrAppliedTax = allFunction.splitStringToArrayList(arrLineItem[i].taxPks.toString())
                    }

                    for (j in arrAppliedTax.indices) {

                        val arrUsedTax = TaxInfoLoader().loadTaxes(activity, "usedtaxtoinvoice", invoiceId, arrAppliedTax[j])

                        if (arrUsedTax.size > 0) {
                            arrTax.add(arrUsedTax[0])

                            if ((arrUsedTax[0].type ?: "") == "2") {
                                if (arrUsedTax[0].percentage == "P") {
                                    addedTax += 1
                                    usedTaxAmount += AppUtils.parseAmount(local, arrUsedTax[0].percentageDec)
                                } else {
                                    amountB4Tax += AppUtils.parseAmount(local, arrUsedTax[0].percentageDec)
                                }
                            }
                        }
                    }

                    // Same inclusive extraction as for task lines. The rate sum covers this line
                    // only.
                    if (usedTaxAmount != 0.0) {
                        if (discountOrTaxType[1] == "Y") {
                            priceB4Tax = if (discountOrTaxType[0] == "P") {
                                discountedPrice - AppUtils.parseAmount(local, payTableData.region) * discountedPrice / 100
                            } else {
                                discountedPrice - AppUtils.parseAmount(local, payTableData.region) * discountedPrice / totalAmount
                            }
                        }

                        amount = usedTaxAmount * priceB4Tax

                        amount /= 100 + usedTaxAmount
                    }

                    if (arrTax.size > 0) {
                        for (y in arrTax.indices) {

                            if ((arrTax[y].type ?: "") == "2") {
                                var tempTaxAmount = AppUtils.parseAmount(local, arrTax[y].percentageDec)

                                if (arrTax[y].percentage == "P") {
                                    tempTaxAmount = (amount * tempTaxAmount) / usedTaxAmount
                                }
                                taxAmount += tempTaxAmount


                            }
                        }
                    }

                    amountB4Tax += amount

                    val extraCal = priceB4Tax - amountB4Tax

                    if (arrTax.size > 0) {
                        for (y in arrTax.indices) {
                            if ((arrTax[y].type ?: "").isEmpty() || (arrTax[y].type ?: "").isBlank() || (arrTax[y].type ?: "") == "1") {
                                var tempTaxAmount = AppUtils.parseAmount(local, arrTax[y].percentageDec)

                                if (discountOrTaxType[1] == "Y") {
                                    var taxableAmount = extraCal
                                    if (addedTax == 0) {
                                        taxableAmount -= taskDiscount
                                    }

                                    if (discountOrTaxType[0] == "P") {
                                        if (arrTax[y].percentage == "P") {
                                            tempTaxAmount = if (addedTax == 0) {
                                                ((taxableAmount - (AppUtils.parseAmount(local, payTableData.region) * discountedPrice) / 100) * tempTaxAmount) / 100
                                            } else {
                                                taxableAmount * tempTaxAmount / 100
                                            }
                                        }
                                    } else {
                                        if (addedTax == 0) {
                                            taxableAmount -= (AppUtils.parseAmount(local, payTableData.region) * taxableAmount) / totalAmount
                                        }
                                        if (arrTax[y].percentage == "P") {
                                            tempTaxAmount = (taxableAmount * tempTaxAmount) / 100
                                        }
                                    }
                                } else {
                                    if (arrTax[y].percentage == "P") {
                                        tempTaxAmount = (tempTaxAmount * extraCal) / 100
                                    }
                                }

                                extraCalCulatedTax += tempTaxAmount

                            }
                        }
                    }
                }
            }

            // Inclusive tax was part of the line sums, so removing it leaves the net subtotal; a
            // 110 line with 10 of inclusive tax leaves 100.
            totalAmount -= taxAmount

            var regionAmount = AppUtils.parseAmount(local, payTableData.region)

            // A percentage region is taken of this net subtotal (10 percent of 100 is 10); a fixed
            // region is used as it stands.
            if (discountOrTaxType[0] == "P") {
                regionAmount *= totalAmount
                regionAmount /= 100
            }

            // grossAmount adds the value parsed from payTableData.amount to the net subtotal. The
            // total then subtracts the discount and adds back both tax kinds. Continuing the
            // example with amount 0: 100 - 10 + 10 + 4.5 = 104.5.
            val grossAmount = AppUtils.parseAmount(local, payTableData.amount) + totalAmount

            totalAmount = grossAmount - regionAmount + taxAmount + extraCalCulatedTax

            // The first amount written is the new total less the value parsed from
            // payTableData.code.
            db.updateInvoiceAmounts(invoiceId, totalAmount - AppUtils.parseAmount(local, payTableData.code), grossAmount, totalAmount)

        }
    }

    /**
     * Reconciles the invoice's used-tax records between the old and new pk lists in three set
     * passes. Pks in both lists are updated with a final flag of false, pks only in the new list
     * get a new record, and pks only in the old list are updated with true. Example: old [A, B]
     * and new [B, C] update B, insert C and update A with true. Each pass skips a pk that has no
     * record under "usedtaxtoinvoice".
     */
    private fun updateUsedTaxes(
        db: DatabaseHelper,
        oldTaxPK: ArrayList<String>,
        taxPKArray: ArrayList<String>,
        invoiceId: String
    ) {

        var commonTX = ArrayList<String>()
        var newTaxPks= ArrayList<String>()

        // Update the taxes present in both the old and the new list
        commonTX.clear()
        newTaxPks.clear()

        commonTX.addAll(oldTaxPK)
        newTaxPks.addAll(taxPKArray)

        // retainAll leaves the intersection of the old and new lists in commonTX.
        commonTX.retainAll(newTaxPks)

        if (commonTX.size > 0) {
            for (i in commonTX.indices) {
                val arrTaxList = TaxInfoLoader().loadTaxes(activity,"usedtaxtoinvoice", invoiceId, commonTX[i])
                if (arrTaxList.size > 0) {
                    val taxItem = arrTaxList[0]

                    db.updateUsedTaxRecord(
                        AppUtils.parseAmount(local, taxItem.percentageDec), taxItem.name, taxItem.percentage, taxItem.type, invoiceId,
                        commonTX[i], false)
                }
            }
        }

        // Now there are 2 possibility one is that the tax is removed. second is the new tax is added
        commonTX.clear()
        newTaxPks.clear()

        commonTX.addAll(oldTaxPK)
        newTaxPks.addAll(taxPKArray)

        // newTaxPks now holds the pks found only in the new list, and these get
        // fresh records.
        newTaxPks.removeAll(commonTX)

        if (newTaxPks.size > 0) {
            for (i in newTaxPks.indices) {
                val arrTaxList = TaxInfoLoader().loadTaxes(activity,"usedtaxtoinvoice", invoiceId, newTaxPks[i])

                if (arrTaxList.size > 0) {
                    val taxItem = arrTaxList[0]

                    // Each new record gets an id of "UTAX-" plus a random UUID and the owner from
                    // OWNER_PREF_KEY (default "1"). It also gets the current user id parsed from
                    // preferences (default "0"; a non-numeric value throws NumberFormatException)
                    // and the current time in millis as both text and number.
                    db.insertTaxRecord(
                        "UTAX-" + UUID.randomUUID(), "", preferences.getString(AppConstants.OWNER_PREF_KEY, "1"), "", "", invoiceId,
                        "", newTaxPks[i], AppUtils.parseAmount(local, taxItem.percentageDec), taxItem.name, taxItem.percentage, taxItem.type, "",
                        Calendar.getInstance().timeInMillis.toString(), preferences.getString("current_user_id", "0")!!.toInt(),
                        Calendar.getInstance().timeInMillis, Calendar.getInstance().timeInMillis.toString(), 0, false, taxItem.extra1, "", 0, 0
                    )
                }
            }
        }

        // Oh so finally this is the tax that has been deleted
        commonTX.clear()
        newTaxPks.clear()

        commonTX.addAll(oldTaxPK)
        newTaxPks.addAll(taxPKArray)

        // commonTX now holds only the old pks that are absent from the new list.
        commonTX.removeAll(newTaxPks)

        if (commonTX.size > 0) {

            for (i in commonTX.indices) {
                val arrTaxList = TaxInfoLoader().loadTaxes(activity,"usedtaxtoinvoice", invoiceId, commonTX[i])

                if (arrTaxList.size > 0) {
                    val taxItem = arrTaxList[0]

                    db.updateUsedTaxRecord(
                        AppUtils.parseAmount(local, taxItem.percentageDec), taxItem.name, taxItem.percentage, taxItem.type, invoiceId,
                        commonTX[i], true)
                }
            }
        }
    }



}
