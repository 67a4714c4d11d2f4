/*
 * Compares company values case-insensitively, after trimming characters at or below space from
 * both ends. "ASC" in any case sorts ascending and any other value sorts descending; a null
 * company throws.
 */
package app.detail

internal class OrganizationComparator(private val sortOrder: String) : (PaymentDetails, PaymentDetails) -> Int {
    override fun invoke(p: PaymentDetails, p2: PaymentDetails): Int {
        return if (sortOrder.equals("ASC", true)) p.company!!.trim { it <= ' ' }.compareTo(p2.company!!.trim { it <= ' ' }, true)
        else p2.company!!.trim { it <= ' ' }.compareTo(p.company!!.trim { it <= ' ' }, true)
    }
}
