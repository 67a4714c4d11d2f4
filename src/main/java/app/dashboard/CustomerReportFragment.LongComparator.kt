/*
 * Orders boxed numbers by value after truncating each to Long, so 2.9 equals 2.1.
 */
package app.dashboard

import java.util.Comparator

class CustomerReportLongComparator<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int {
    return compareValues(
      (o1 as Number).toLong(),
      (o2 as Number).toLong()
    )
  }
}
