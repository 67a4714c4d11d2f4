/*
 * Orders objects, cast to ContactRecord, by colour using compareValues, which sorts nulls first.
 */
package app.summary

import app.detail.ContactRecord
import java.util.Comparator

class TaxItemComparator<T> : Comparator<T> {

    override fun compare(o: T, o2: T): Int {
        return compareValues((o as ContactRecord).colour, (o2 as ContactRecord).colour)
    }
}
