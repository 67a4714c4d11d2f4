package app.detail

import android.content.Context
import database.DatabaseHelper

/** Invoices a grouped payment is linked to. */
class PaymentInfoInvoice(private val context: Context?) {
    /** The pks of the comma-joined invoice ids that name a stored invoice. */
    fun getLinkedInvoiceIds(invoiceIds: String?): ArrayList<String> {
        val db = DatabaseHelper(context).open()
        try {
            return (invoiceIds ?: "").split(',').map { it.trim() }.filter { it.isNotEmpty() && db.getInvoiceInfo(it) != null }.toCollection(ArrayList())
        } finally { db.close() }
    }
}
