/*
 * Queries product totals, by sales or by quantity, and folds them into at most five display models
 * keyed by product pk. buildTopProductList keeps topProduct and the numeric sums map in step. The
 * first row for a pk adds a formatted entry and seeds its sum. Later rows for that pk add to the
 * sum and replace the entry with a freshly formatted total. getIndex and listContains scan
 * topProduct to find that entry, and both collections are reset on every call.
 */
package dashboard

import android.content.Context
import android.content.SharedPreferences
import com.evdedor.Models.DashBoardTopCustomerModel
import com.evdedor.db.model.additional.NewItemInfoTopProduct
import constants.AppConstants
import database.DatabaseHelper2
import app.detail.AppUtils

// Collects up to five top products, summing the amounts per product
class TopProductsReport(
    private val context: Context,
    private val selectedCategory: String?,
    private val useDecimals: Boolean,
    private val getDecimal: String,
    private val langCode: String,
    private val langCountry: String,
    private val dateFilter: String,
    private val fromDate: String,
    private val toDate: String
) {

    private val dbHelper    = DatabaseHelper2(context)
    private val pref: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

    private var topProduct = ArrayList<DashBoardTopCustomerModel>()
    private val sums = HashMap<String, Double>()

    fun buildTopProductList(isTopBySales: Boolean) : ArrayList<DashBoardTopCustomerModel> {

        topProduct = ArrayList()

        val products: List<NewItemInfoTopProduct>

        // The database is queried on every call, and a null result from either query makes the !!
        // throw.
        dbHelper.openDatabase()

        products = if (isTopBySales) {
            dbHelper.getTopProductsBySales(dateFilter, fromDate, toDate, pref.getString(AppConstants.PREF_FILTER_KEY, ""), selectedCategory)!!
        } else {
            dbHelper.getTopProductsByQuantity(dateFilter, fromDate, toDate, pref.getString(AppConstants.PREF_FILTER_KEY, ""), selectedCategory)!!
        }

        dbHelper.closeDatabase()

        topProduct = ArrayList()
        sums.clear()

        // taskName is reassigned on every row, so a merged entry takes the name of the latest row
        // for its pk, which may be empty.
        var taskName = ""

        // Amounts are summed per product PK; products without a PK are skipped
        for (product in products) {
            val amountStr = StringBuilder()

            val currency = AppUtils.getCurrencySymbolAndCode(product.selectedCurrency)
            val symbol = currency[0]
            val code   = currency[1]

            if (amountStr.isEmpty()) {
                amountStr.append(AppUtils.formatAmount(product.rate.toString(), code, false, true, symbol, useDecimals, "", getDecimal, langCode, langCountry))
            } else {
                amountStr.append(" " + AppUtils.formatAmount(product.rate.toString(), code, false, true, symbol, useDecimals, "", getDecimal, langCode, langCountry))
            }

            try {
                if (product.taskname != null && product.taskname != "") {
                    taskName = product.taskname!!
                } else {
                    taskName = ""
                }

            } catch (e: Exception) {

            }

            if (!product.taskPK.isNullOrEmpty()) {

                if (listContains(product.taskPK!!)) {

                    val amount  = topProduct[getIndex(product.taskPK!!)].total
                    // The total is summed from the numbers kept in sums, not parsed back from
                    // the formatted string, so grouping and a decimal comma don't matter here.
                    val finalAmount = sums.merge(product.taskPK!!, product.rate ?: 0.0, { x, y -> x + y })!!

                    // The merged total is formatted like a single-row total, with the current row's currency.
                    val newAmount = AppUtils.formatAmount(finalAmount.toString(), code, false, true, symbol, useDecimals, "", getDecimal, langCode, langCountry)
                    topProduct[getIndex(product.taskPK!!)] = DashBoardTopCustomerModel(taskName, newAmount, product.taskPK!!)

                } else {
                    // After five distinct products are listed, rows with new pks are ignored while
                    // rows for listed pks keep adding. For example, rates 20 and then 15 for one
                    // pk give a formatted total of 35.0.
                    if (topProduct.size < 5) {
                        topProduct.add(DashBoardTopCustomerModel(taskName, amountStr.toString(), product.taskPK!!))
                        sums[product.taskPK!!] = product.rate ?: 0.0
                    }
                }
            }
        }

        // The list keeps the order of first appearance in the query result and is not re-sorted by
        // the summed totals.
        return topProduct
    }

    /**
     * Returns the last matching position, or 0 when nothing matches, so it is only called after
     * listContains returns true.
     */
    private fun getIndex(pk: String): Int {
        var index = 0
        for (i in 0 until topProduct.size) {
            if (topProduct[i].pk == pk) {
                index = i
            }
        }
        return index
    }

    /**
     * Linear scan that does not stop at the first match, which is cheap because the list never
     * holds more than five entries.
     */
    private fun listContains(pk: String): Boolean {
        var check = false
        for (i in 0 until topProduct.size) {
            if (topProduct[i].pk == pk) {
                check = true
            }
        }
        return check
    }
}
