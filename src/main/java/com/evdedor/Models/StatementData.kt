/*
 * Statement entry made of a date as a long, transaction text that defaults to empty, and an amount
 * that defaults to zero.
 */
package com.evdedor.Models

data class StatementData(val entryDate: Long, val transaction: String = "", val amount: Double = 0.0)
