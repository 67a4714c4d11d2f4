/*
 * Immutable record of a currency's display name, identifier, symbol and code.
 */
package com.evdedor.Models

data class CurrencyModel(val displayName: String, val identifier: String, val currencySymbol: String, val currencyCode: String)
