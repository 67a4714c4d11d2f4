/*
 * Sorts EstimateDetail items by title parsed as Int, so "9" precedes "10"; a non-numeric title
 * throws NumberFormatException.
 */
package app.dashboard

import java.util.Comparator

import app.detail.EstimateDetail

class NumberTitleComparator<T> : Comparator<T> {
  override fun compare(
    o1: T, o2: T
  ): Int {
    return compareValues(
      Integer.parseInt((o1 as EstimateDetail).title.toString()),
      Integer.parseInt((o2 as EstimateDetail).title.toString())
    )
  }
}
