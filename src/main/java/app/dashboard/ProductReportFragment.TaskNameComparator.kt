/*
 * Sorts maps by their "task_name" entry as text, case-sensitively; a missing entry compares as
 * "null".
 */
package app.dashboard

import java.util.Comparator

class TaskNameComparator<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int {
    return compareValues(
      (o1 as Map<*, *>).get("task_name").toString(),
      (o2 as Map<*, *>).get("task_name").toString()
    )
  }
}
