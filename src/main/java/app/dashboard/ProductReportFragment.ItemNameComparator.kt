/*
 * Sorts maps by their "itemname" entry as text, case-sensitively; a missing entry compares as
 * "null".
 */
package app.dashboard

import java.util.Comparator

class ProductReportItemNameComparator<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int {
    return compareValues(
      (o1 as Map<*, *>).get("itemname").toString(),
      (o2 as Map<*, *>).get("itemname").toString()
    )
  }
}
