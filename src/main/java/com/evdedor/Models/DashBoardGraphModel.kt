/*
 * Immutable record that carries one entry date as a long value.
 */
package com.evdedor.Models

data class DashBoardGraphModel(val entryDate: Long)
