/*
 * Compares lastName values case-insensitively, after trimming characters at or below space from
 * both ends. "ASC" in any case sorts ascending and any other order sorts descending; a null
 * lastName throws.
 */
package app.detail

internal class LastNameComparator(private val sortOrder: String) : (PaymentDetails, PaymentDetails) -> Int {
    override fun invoke(p: PaymentDetails, p2: PaymentDetails): Int {
        return if (sortOrder.equals("ASC", true)) p.lastName!!.trim { it <= ' ' }.compareTo(p2.lastName!!.trim { it <= ' ' }, true)
        else p2.lastName!!.trim { it <= ' ' }.compareTo(p.lastName!!.trim { it <= ' ' }, true)
    }
}
