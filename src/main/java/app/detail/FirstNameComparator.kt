/*
 * Compares firstName values case-insensitively, after trimming characters at or below space from
 * both ends. "ASC" in any case sorts ascending and any other order sorts descending; a null
 * firstName throws.
 */
package app.detail

internal class FirstNameComparator(private val sortOrder: String) : (PaymentDetails, PaymentDetails) -> Int {
    override fun invoke(p: PaymentDetails, p2: PaymentDetails): Int {
        return if (sortOrder.equals("ASC", true)) p.firstName!!.trim { it <= ' ' }.compareTo(p2.firstName!!.trim { it <= ' ' }, true)
        else p2.firstName!!.trim { it <= ' ' }.compareTo(p.firstName!!.trim { it <= ' ' }, true)
    }
}
