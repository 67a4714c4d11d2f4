/*
 * Carries a billing address between screens as a Parcelable and turns it into the form fields of
 * the locations request, where toFields replaces each null part with an empty string and adds the
 * given display name. Writing to and reading from a parcel must keep the same field order.
 */
package com.evdedor.stripepayment.data.location

import android.os.Parcel
import android.os.Parcelable

/** The company's billing address, sent as the reader's location. */
data class StripeAddress(
    val line1: String?, val city: String?, val postalCode: String?,
    val state: String?, val country: String?, val line2: String?
) : Parcelable {
    /** The form fields of the "locations" request. */
    fun toFields(displayName: String): HashMap<String, Any> = hashMapOf("display_name" to displayName,
        "address[line1]" to (line1 ?: ""), "address[line2]" to (line2 ?: ""), "address[city]" to (city ?: ""),
        "address[state]" to (state ?: ""), "address[postal_code]" to (postalCode ?: ""), "address[country]" to (country ?: ""))

    /**
     * The order here, with line2 last, is the order createFromParcel reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) =
        listOf(line1, city, postalCode, state, country, line2).forEach { dest.writeString(it) }

    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<StripeAddress> {
            override fun createFromParcel(p: Parcel): StripeAddress {
                val s = List(6) { p.readString() }
                return StripeAddress(s[0], s[1], s[2], s[3], s[4], s[5])
            }
            override fun newArray(size: Int) = arrayOfNulls<StripeAddress>(size)
        }
    }
}
