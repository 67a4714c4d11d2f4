/*
 * Holds one set of summary figures in read-only properties: money amounts as Double, a discount
 * type as String, a tax list, and two line-item lists that share one element type.
 */
package app.summary

import com.evdedor.Models.TaskProductData
import com.evdedor.Models.TaxModel

import java.util.ArrayList

/**
 * As a data class, its equals, hashCode and copy cover all nineteen properties, and copy shares
 * the same ArrayList references, so changing a list's contents affects both the copy and the
 * original.
 */
data class SummaryData(
    val subTotal: Double,
    val deposit: Double,
    val depositValue: Double,
    val discount: Double,
    val totalInlineDiscount: Double,
    val shippingCost: Double,
    val total: Double,
    val roundedOffValue: Double,
    val roundedOffTotal: Double,
    val amountPaid: Double,
    val amountDue: Double,
    val depositDue: Double,
    val taxList: ArrayList<TaxModel>,
    val discountOnAmount: Double,
    val mainDiscount: Double,
    val mainDiscountType: String,
    val taskLineList: ArrayList<TaskProductData>,
    val itemLineList: ArrayList<TaskProductData>,
    val cnPaidAmount: Double
)
