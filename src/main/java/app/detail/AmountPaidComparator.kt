/*
 * Compares two PaymentDetails by their code parsed as a Double: ascending when sortOrder is "ASC"
 * in any case, otherwise descending. A null or non-numeric code throws.
 */
package app.detail

internal class AmountPaidComparator(private val sortOrder: String) : (PaymentDetails, PaymentDetails) -> Int {
    override fun invoke(p: PaymentDetails, p2: PaymentDetails): Int {
        val t = p.code!!.toDouble()
        val t2 = p2.code!!.toDouble()
        return if (sortOrder.equals("ASC", true)) t.compareTo(t2) else t2.compareTo(t)
    }
}
