/*
 * Immutable dashboard item made of header text, value text, a color int and a category int.
 */
package com.evdedor.Models

data class DashBoardModel(val header: String, val value: String, val color: Int, val category: Int)
