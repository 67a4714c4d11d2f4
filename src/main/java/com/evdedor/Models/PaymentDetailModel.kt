/*
 * Immutable pair of name and amount text for one payment detail row.
 */
package com.evdedor.Models

data class PaymentDetailModel(val name: String, val amount: String)
