/*
 * Orders maps by their "name" entry as text; a missing name compares as "null".
 */
package app.dashboard

class ItemNameComparator<Type>: Comparator<Type>{
    override fun compare(o1: Type, o2: Type): Int {
        return compareValues((o1 as Map<*, *>)["name"].toString(), (o2 as Map<*, *>)["name"].toString());
    }
}
