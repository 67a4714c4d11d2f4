/*
 * Orders numbers by their truncated Long value; 7.8 and 7.1 compare as equal.
 */
package app.dashboard

import java.util.Comparator

class TimeLogReportLongComparator<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int {
    return compareValues(
      (o1 as Number).toLong(),
      (o2 as Number).toLong()
    )
  }
}
