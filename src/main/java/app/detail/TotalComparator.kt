/*
 * Compares PaymentDetails by timezone parsed as a Double: ascending when sortOrder equals "ASC"
 * ignoring case, otherwise descending. A null or non-numeric timezone throws.
 */
package app.detail

internal class TotalComparator(private val sortOrder: String) : (PaymentDetails, PaymentDetails) -> Int {
    override fun invoke(p: PaymentDetails, p2: PaymentDetails): Int {
        val t = p.timezone!!.toDouble()
        val t2 = p2.timezone!!.toDouble()
        return if (sortOrder.equals("ASC", true)) t.compareTo(t2) else t2.compareTo(t)
    }
}
