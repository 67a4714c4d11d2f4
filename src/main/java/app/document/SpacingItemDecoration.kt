/*
 * Gives every RecyclerView item the same spacing on its right and top edges, leaving left and
 * bottom at zero.
 */
package app.document

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = spacing
        outRect.top = spacing
    }
}
