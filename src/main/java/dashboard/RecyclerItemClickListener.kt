/*
 * Turns touches on a RecyclerView into item click and long-click callbacks. Events reach the
 * GestureDetector only through onInterceptTouchEvent. A completed single tap makes the detector
 * return true, so the tapped child and its adapter position go to onItemClick and the event is
 * intercepted. Long presses come through the inner listener's onLongPress, which looks up the
 * child under the press itself.
 */
package dashboard

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerItemClickListener(
    context: Context?,
    recyclerView: RecyclerView,
    private val listener: OnItemClickListener?
) : RecyclerView.OnItemTouchListener {

    private val gestureDetector  = GestureDetector(context, GestureListener(recyclerView))

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {

        val childView = view.findChildViewUnder(e.x, e.y)

        // Order matters here: the detector is fed only when a child is under the touch and a
        // listener exists, so touches on empty space never start a tap or a long press.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView))
            return true
        }

        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    private inner class GestureListener internal constructor(private val recyclerView: RecyclerView) :
        GestureDetector.SimpleOnGestureListener() {

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val child = recyclerView.findChildViewUnder(e.x, e.y)
            if (child != null && listener != null) {
                listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child))
            }
        }
    }
}
