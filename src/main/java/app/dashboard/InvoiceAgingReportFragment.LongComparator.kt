/*
 * Compares two boxed numbers by their Long values; a non-Number element fails the cast with
 * ClassCastException.
 */
package app.dashboard

import java.util.Comparator

class InvoiceAgingReportLongComparator<T> : Comparator<T> {
  override fun compare(
    o1: T, o2: T
  ): Int {
    val longComp = compareValues(
      (o1 as Number).toLong(),
      (o2 as Number).toLong()
    )
    return longComp
  }
}
