/*
 * Sorts EstimateDetail items by title text, so "10" sorts before "9" and uppercase before
 * lowercase.
 */
package app.dashboard

import java.util.Comparator

import app.detail.EstimateDetail

class TitleComparator<T> : Comparator<T> {
  override fun compare(
    o1: T, o2: T
  ): Int {
    return compareValues(
      (o1 as EstimateDetail).title.toString(), (o2 as EstimateDetail).title.toString()
    )
  }
}
