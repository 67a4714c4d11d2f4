/*
 * Orders DashBoardGraphModel items by entryDate; any other element type fails the cast with
 * ClassCastException.
 */
package app.dashboard

import com.evdedor.Models.DashBoardGraphModel

class DashboardEntryDateComparator<Type>: Comparator<Type>{
    override fun compare(o1: Type, o2: Type): Int {
        return compareValues((o1 as DashBoardGraphModel).entryDate, (o2 as DashBoardGraphModel).entryDate)
    }
}
