/*
 * Immutable record of a customer's name, total as text, and key.
 */
package com.evdedor.Models

data class DashBoardTopCustomerModel(val name: String, val total: String, val pk: String)
