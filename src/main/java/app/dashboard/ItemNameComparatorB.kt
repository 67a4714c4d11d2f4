/*
 * Orders mutable maps by their "name" entry as text; a missing name compares as "null".
 */
package app.dashboard

class ItemNameComparatorB<Type>: Comparator<Type>{
    override fun compare(o1: Type, o2: Type): Int {
        return compareValues((o1 as MutableMap<*, *>)["name"].toString(), (o2 as MutableMap<*, *>)["name"].toString())
    }
}
