/*
 * Compares PaymentDetails by website parsed as a Long: ascending for "ASC" in any letter case,
 * descending for anything else. A null or non-numeric website throws.
 */
package app.detail

internal class EntryDateComparator(private val sortOrder: String) : (PaymentDetails, PaymentDetails) -> Int {
    override fun invoke(p: PaymentDetails, p2: PaymentDetails): Int {
        val t = p.website!!.toLong()
        val t2 = p2.website!!.toLong()
        return if (sortOrder.equals("ASC", true)) t.compareTo(t2) else t2.compareTo(t)
    }
}
