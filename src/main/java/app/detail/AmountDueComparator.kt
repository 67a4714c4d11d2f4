package app.detail

internal class AmountDueComparator(private val sortOrder: String) : (PaymentDetails, PaymentDetails) -> Int {
    override fun invoke(p: PaymentDetails, p2: PaymentDetails): Int {
        // Amount due is the total minus the amount paid
        val t = p.timezone!!.toDouble() - p.code!!.toDouble()
        // For example, timezone "100" and code "40" give 60.0. Either field failing to parse
        // throws.
        val t2 = p2.timezone!!.toDouble() - p2.code!!.toDouble()
        return if (sortOrder.equals("ASC", true)) t.compareTo(t2) else t2.compareTo(t)
    }
}
