/*
 * Sorts by LineItem reference with compareValues; nulls come first, and a non-LineItem argument
 * fails the cast.
 */
package app.summary

import app.detail.LineItem
import java.util.Comparator

class InvoiceEntryKeyComparator<T> : Comparator<T> {
    override fun compare(o: T, o2: T): Int {
        return compareValues((o as LineItem).reference, (o2 as LineItem).reference)
    }
}
