/*
 * Orders Number elements by their toLong() value, so 2.7 and 2.1 compare as equal.
 */
package app.dashboard

class TimeTrackerLongComparator<Type>: Comparator<Type>{
    override fun compare(o1: Type, o2: Type): Int {
        return compareValues((o1 as Number).toLong(), (o2 as Number).toLong())
    }
}
