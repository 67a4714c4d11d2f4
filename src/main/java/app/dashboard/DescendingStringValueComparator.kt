/*
 * Sorts String-valued entries numerically, largest first, so "10" precedes "9"; a non-numeric
 * value throws NumberFormatException.
 */
package app.dashboard

internal object DescendingStringValueComparator : (kotlin.collections.Map.Entry<String, String>?, kotlin.collections.Map.Entry<String, String>?) -> Int {
    override operator fun invoke(
        entry: kotlin.collections.Map.Entry<String, String>?,
        entry2: kotlin.collections.Map.Entry<String, String>?
    ): Int {
        return (-entry!!.value.toDouble().compareTo((entry2!!.value.toDouble())))
    }
}
