/*
 * Serializable tax entry holding its rate both as a Double and as a String, plus total and
 * taxOnAmount.
 */
package com.evdedor.Models

import java.io.Serializable

/**
 * Data class, so equality and hashCode cover all ten constructor properties.
 */
data class TaxModel(
    var parentTaxPk: String,
    var taxPk : String,
    var taxName : String,
    var percentageDec: Double = 0.0,
    var percentage : String,
    var taxType : String,
    var total : Double = 0.0,
    var taxOnAmount : Double = 0.0,
    var extra2: String = "",
    var extra3: String = "",
): Serializable
