/*
 * Sorts maps by "itemname" text, so "Zeta" precedes "apple"; a missing entry compares as "null".
 */
package app.dashboard

import java.util.Comparator

class Report2ItemNameComparator2<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int {
    return compareValues(
      (o1 as Map<*, *>).get("itemname").toString(),
      (o2 as Map<*, *>).get("itemname").toString()
    )
  }
}
