/*
 * Mutable, Serializable record for one task product line, carrying quantity, rate, total,
 * discount, tax lists, focus and timelog flags.
 */
package com.evdedor.Models

import app.detail.TaxItem
import java.io.Serializable

/**
 * Not a data class, so equals and hashCode are by identity; projectPk and sac_hsn_code default to
 * empty strings.
 */
class TaskProductData(
    var parentPk: String,
    var pk : String,
    var name : String,
    var itemCode : String,
    var quantity : Double,
    var rate : Double,
    var total : Double,
    var tax: ArrayList<TaxModel>,
    var discount: Double,
    var discountType: String,
    var notes : String,
    var isFromTimelog: Boolean,
    var taxArrayList: ArrayList<TaxItem>,
    var isFocus : Boolean,
    var date : String,
    var unit: String,
    var projectPk: String = "",
    var sac_hsn_code: String = ""
) : Serializable {
    // Quantity as given at construction; not updated when quantity changes later
    val totalQuantity = quantity
}
