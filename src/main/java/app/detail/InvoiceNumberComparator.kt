/*
 * Compares PaymentDetails by priority parsed as an Int: ascending when sortOrder is "ASC" in any
 * case, otherwise descending. A null or non-integer priority throws.
 */
package app.detail

internal class InvoiceNumberComparator(private val sortOrder: String) : (PaymentDetails, PaymentDetails) -> Int {
    override fun invoke(p: PaymentDetails, p2: PaymentDetails): Int {
        val t = p.priority!!.toInt()
        val t2 = p2.priority!!.toInt()
        return if (sortOrder.equals("ASC", true)) t.compareTo(t2) else t2.compareTo(t)
    }
}
