/*
 * Immutable value holder carrying one title string for a child entry.
 */
package com.evdedor.Models

data class ChildData(
    val childTitle: String
)
