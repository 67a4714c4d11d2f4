/*
 * Compares trimmed carrier values case-sensitively, unlike the name comparators, so "b" sorts
 * after "C". "ASC" in any case sorts ascending, anything else descending; a null carrier throws.
 */
package app.detail

internal class InvoiceStatusComparator(private val sortOrder: String) : (PaymentDetails, PaymentDetails) -> Int {
    override fun invoke(p: PaymentDetails, p2: PaymentDetails): Int {
        return if (sortOrder.equals("ASC", true)) p.carrier!!.trim { it <= ' ' }.compareTo(p2.carrier!!.trim { it <= ' ' })
        else p2.carrier!!.trim { it <= ' ' }.compareTo(p.carrier!!.trim { it <= ' ' })
    }
}
