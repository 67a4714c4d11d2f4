/*
 * Orders objects by the colour of each ContactRecord using compareValues; an argument that is not
 * a ContactRecord makes the cast throw.
 */
package com.evdedor.Invoice

import app.detail.ContactRecord
import java.util.Comparator

class SortableRecordComparator<T> : Comparator<Any> {
    override fun compare(obj1: Any, obj2: Any): Int {
        val contactRecordLeft = obj1 as ContactRecord
        val contactRecordRight = obj2 as ContactRecord
        val sortable1 = contactRecordLeft.colour
        val sortable2 = contactRecordRight.colour

        return compareValues(sortable1, sortable2)
    }
}
