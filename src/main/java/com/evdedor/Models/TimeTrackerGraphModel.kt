/*
 * Immutable record that holds a single entry date as a long.
 */
package com.evdedor.Models

data class TimeTrackerGraphModel(val entryDate: Long)
