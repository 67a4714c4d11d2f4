/*
 * Compares map entries by Double value with the result negated, so larger values sort first; a
 * null entry throws NullPointerException at !!.
 */
package app.dashboard

internal object DescendingEntryComparator : (kotlin.collections.Map.Entry<String, Double>?, kotlin.collections.Map.Entry<String, Double>?) -> Int {
    override operator fun invoke(
        entry: kotlin.collections.Map.Entry<String, Double>?,
        entry2: kotlin.collections.Map.Entry<String, Double>?
    ): Int {
        return (-(entry!!.value).compareTo((entry2!!.value)))
    }
}
