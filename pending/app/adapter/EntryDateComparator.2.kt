package app.adapter

/**
 * Compares two entries by their ENTRYDATE value.
 */
object EntryDateComparator : (HashMap<String, String>, HashMap<String, String>) -> Int {
    override fun invoke(m1: HashMap<String, String>, m2: HashMap<String, String>): Int {
        // Ascending numeric order, so "900" sorts before "1000"; a missing or non-numeric
        // ENTRYDATE throws.
        return m1["ENTRYDATE"]!!.toLong().compareTo(m2["ENTRYDATE"]!!.toLong())
    }
}
