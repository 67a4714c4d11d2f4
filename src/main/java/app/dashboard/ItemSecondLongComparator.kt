/*
 * Orders Number elements by their toLong() value; fractional parts are dropped before comparing.
 */
package app.dashboard

class ItemSecondLongComparator<Type>: Comparator<Type>{
    override fun compare(o1: Type, o2: Type): Int {
        return compareValues((o1 as Number).toLong(), (o2 as Number).toLong())
    }
}
