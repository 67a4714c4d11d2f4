/*
 * Orders Number elements by their toLong() value, so fractional parts are ignored.
 */
package app.dashboard

class ItemLongComparator<Type>: Comparator<Type>{
    override fun compare(o1: Type, o2: Type): Int {
        return compareValues((o1 as Number).toLong(), (o2 as Number).toLong())
    }
}
