/*
 * Compares PaymentDetails by email parsed as a Long: ascending when sortOrder equals "ASC"
 * ignoring case, descending for any other value. A null or non-numeric email throws.
 */
package app.detail

internal class DueDateComparator(private val sortOrder: String) : (PaymentDetails, PaymentDetails) -> Int {
    override fun invoke(p: PaymentDetails, p2: PaymentDetails): Int {
        val t = p.email!!.toLong()
        val t2 = p2.email!!.toLong()
        return if (sortOrder.equals("ASC", true)) t.compareTo(t2) else t2.compareTo(t)
    }
}
