/*
 * Orders numbers by their truncated Long value; 5.9 and 5.0 compare as equal.
 */
package app.dashboard

import java.util.Comparator

class ProductReportLongComparator2<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int {
    return compareValues(
      (o1 as Number).toLong(),
      (o2 as Number).toLong()
    )
  }
}
