/*
 * Passes ItemTouchHelper gestures on to an optional ItemTouchAdapter. A grid allows dragging in
 * four directions with no swipe, and any other layout allows vertical drags plus swipes to either
 * side. Moves and swipes are reported as adapter positions. Holders that implement HighlightHolder
 * are told when a drag or swipe starts and when the view is released.
 */
package app.widgets

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.document.HighlightHolder
import helper.ItemTouchAdapter

/** Long-press drag (any direction in a grid) and, in lists, swipe to dismiss, reported to the adapter. */
class DragCallback(private val adapter: ItemTouchAdapter?) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (recyclerView.layoutManager is GridLayoutManager)
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
        else makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.START or ItemTouchHelper.END)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean =
        adapter?.onItemMove(viewHolder.adapterPosition, target.adapterPosition) ?: false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter?.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // An IDLE state means the gesture has ended; clearView handles that case, so only a
        // starting drag or swipe triggers the highlight.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) (viewHolder as? HighlightHolder)?.onItemSelected()
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? HighlightHolder)?.onItemClear()
    }
}
