package com.evdedor.stripepayment.data.location

/** The reply of "locations": the location the reader is registered to. */
data class LocationResponse(val id: String?, val display_name: String?)
