/*
 * Builder-style setters collect the activity, source, target, duration and listener, and each
 * returns the same instance so calls can be chained before start. start takes a bitmap of the
 * source, places an ImageView copy over it in the window's decor view, and animates the copy to
 * the target's centre while it shrinks to a tenth of its size and fades to half opacity. The copy
 * is removed when the animation ends, and the listener receives start and end.
 */
package app.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

/** Flies a copy of the source view onto the target view, shrinking it, then tells the listener. */
class FlyAnimation {
    private var activity: Activity? = null
    private var source: View? = null
    private var target: View? = null
    /**
     * The duration is 500 ms unless duration() is called.
     */
    private var duration = 500L
    private var listener: Animator.AnimatorListener? = null

    fun attachTo(activity: Activity) = apply { this.activity = activity }
    fun source(view: View) = apply { source = view }
    fun target(view: View) = apply { target = view }
    fun duration(millis: Int) = apply { duration = millis.toLong() }
    fun listener(l: Animator.AnimatorListener) = apply { listener = l }

    fun start() {
        val src = source; val dst = target; val root = activity?.window?.decorView as? ViewGroup
        // When a view or the decor view is missing, or the source has not been measured, no
        // animation runs, but the listener still gets an end call. The callers waiting on
        // onAnimationEnd therefore go on.
        if (src == null || dst == null || root == null || src.width == 0 || src.height == 0) {
            listener?.onAnimationEnd(android.animation.ValueAnimator()); return
        }
        val bitmap = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888).also { src.draw(Canvas(it)) }
        val from = IntArray(2).also { src.getLocationInWindow(it) }; val to = IntArray(2).also { dst.getLocationInWindow(it) }
        // Window coordinates are used for both views, so this x and y put the copy exactly over
        // the source.
        val copy = ImageView(src.context).apply { setImageBitmap(bitmap); x = from[0].toFloat(); y = from[1].toFloat() }
        root.addView(copy, FrameLayout.LayoutParams(src.width, src.height))
        // The centres are aligned. A 100-wide source flying to a 40-wide target at x 300 ends at
        // 300 + (40 - 100) / 2 = 270, whose centre, 320, equals the target's centre. Scaling uses
        // the view's centre as its pivot, so the copy shrinks around that point.
        copy.animate().x(to[0] + (dst.width - src.width) / 2f).y(to[1] + (dst.height - src.height) / 2f)
            .scaleX(0.1f).scaleY(0.1f).alpha(0.5f).setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) { listener?.onAnimationStart(animation) }
                override fun onAnimationEnd(animation: Animator) { root.removeView(copy); listener?.onAnimationEnd(animation) }
            }).start()
    }
}
