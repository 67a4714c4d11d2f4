/*
 * Orders row maps ascending by ENTRYDATE parsed as a long; missing or non-numeric values throw.
 */
package app.adapter

object EntryDateComparator : (HashMap<String, String>, HashMap<String, String>) -> Int {
    override fun invoke(
        m1: HashMap<String, String>,
        m2: HashMap<String, String>
    ): Int = m1["ENTRYDATE"]!!.toLong().compareTo(m2["ENTRYDATE"]!!.toLong())
}
