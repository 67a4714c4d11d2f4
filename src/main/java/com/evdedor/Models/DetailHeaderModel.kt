/*
 * Immutable pair of header and value text for one detail row.
 */
package com.evdedor.Models

data class DetailHeaderModel(val header: String, val value: String)
