/*
 * Orders Number elements by their toLong() value, so 1.9 and 1.2 compare as equal.
 */
package app.dashboard

class DashboardLongComparator<Type>: Comparator<Type>{
    override fun compare(o1: Type, o2: Type): Int {
        return compareValues((o1 as Number).toLong(), (o2 as Number).toLong())
    }
}
