/*
 * Orders TimeTrackerGraphModel items by entryDate; any other element type fails the cast with
 * ClassCastException.
 */
package app.dashboard

import com.evdedor.Models.TimeTrackerGraphModel

class TimeTrackerEntryDateComparator<Type>: Comparator<Type>{
    override fun compare(o1: Type, o2: Type): Int {
        return compareValues((o1 as TimeTrackerGraphModel).entryDate, (o2 as TimeTrackerGraphModel).entryDate)
    }
}
