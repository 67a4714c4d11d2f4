/*
 * Orders MediaItem elements by thumbnail via compareValues, which places null thumbnails first.
 */
package app.dashboard

import app.detail.MediaItem

class ItemValueComparator<Type>: Comparator<Type>{
    override fun compare(o1: Type, o2: Type): Int {
        return compareValues((o1 as MediaItem).thumbnail, (o2 as MediaItem).thumbnail)
    }
}
