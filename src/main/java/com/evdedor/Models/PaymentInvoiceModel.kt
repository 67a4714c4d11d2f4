/*
 * Immutable record of a name, an amount, a remaining amount and a currency symbol.
 */
package com.evdedor.Models

data class PaymentInvoiceModel(val name: String, val amount: Double, val remainAmount: Double, val currencySymbol: String)
