package com.evdedor.stripepayment.data

import android.os.Parcel
import android.os.Parcelable

/**
 * One card-reader charge: the amount as typed ("19.99"), its currency and the document it pays.
 * The POS screen fills it by the names of its constructor; the payment screen reads the same
 * values as price, currencyCode, dueDate (a time in ms), invoiceNumber and isPOS.
 */
data class StripeInvoiceData(
    val amount: String?, val currencySymbol: String?, val stripCurrencyCode: String?,
    val autoGenInvoiceNo: String?, val autoIncrementInvoiceNo: String?, val invoiceUniqueId: String?,
    val stripeId: String? = "", val securitySdkPerformed: Boolean? = false, val invoiceName: String? = ""
) : Parcelable {
    val price get() = amount
    val currencyCode get() = stripCurrencyCode
    val dueDate get() = autoGenInvoiceNo
    val invoiceNumber get() = autoIncrementInvoiceNo
    val isPOS get() = securitySdkPerformed

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(amount, currencySymbol, stripCurrencyCode, autoGenInvoiceNo, autoIncrementInvoiceNo, invoiceUniqueId, stripeId, invoiceName)
            .forEach { dest.writeString(it) }
        dest.writeValue(securitySdkPerformed)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<StripeInvoiceData> {
            override fun createFromParcel(p: Parcel): StripeInvoiceData {
                val s = List(8) { p.readString() }
                return StripeInvoiceData(s[0], s[1], s[2], s[3], s[4], s[5], s[6], p.readValue(null) as Boolean?, s[7])
            }
            override fun newArray(size: Int) = arrayOfNulls<StripeInvoiceData>(size)
        }
    }
}
