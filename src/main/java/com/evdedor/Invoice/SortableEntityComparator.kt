/*
 * Orders objects by the reference of each LineItem using compareValues; an argument that is not a
 * LineItem makes the cast throw.
 */
package com.evdedor.Invoice

import app.detail.LineItem
import java.util.Comparator

class SortableEntityComparator<T> : Comparator<Any> {
    override fun compare(obj1: Any, obj2: Any): Int {
        val lineItemLeft = obj1 as LineItem
        val lineItemRight = obj2 as LineItem
        val sortable1 = lineItemLeft.reference
        val sortable2 = lineItemRight.reference

        return compareValues(sortable1, sortable2)
    }
}
