/*
 * A FrameLayout whose last child is dragged horizontally by a ViewDragHelper between left 0
 * (closed) and minus the first child's width (open), while onLayout pins the first child to the
 * right edge so it shows as the main view slides away. Touches go to the helper unless dragging is
 * locked. Release picks open or close, and animated moves advance frame by frame in computeScroll.
 * open() reports to the StateListener, which SwipeActionHelper uses to close other rows.
 */
package com.evdedor.Utility.SwipeActions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A row whose main view (second child) slides left to reveal the actions (first child) lying
 * behind it on the right.
 */
public class SwipeRevealLayout extends FrameLayout {
    /**
     * Called at the end of every open(), animated or not, before any slide has finished.
     */
    interface StateListener { void onOpened(SwipeRevealLayout layout); }

    private final ViewDragHelper dragHelper;
    /**
     * While true, touches fall through to FrameLayout and the main view can't be captured; open
     * and close still move it.
     */
    private boolean lockDrag;
    /**
     * Set as soon as a move starts, not when it ends; onLayout relies on it to restore the open
     * offset.
     */
    private boolean opened;
    StateListener stateListener;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the main view can be captured, so the action view behind it never moves.
                return !lockDrag && child == mainView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps left in [-revealWidth, 0]: with 120 px actions, a drag to -150 stops at
                // -120 and one to +30 stays at 0, so the row only slides left.
                return Math.max(-revealWidth(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return revealWidth();
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // A leftward fling always opens and a rightward one closes; with no velocity it
                // opens past half, e.g. with 120 px actions, left -70 opens (70 > 60) and -50
                // closes.
                boolean open = xvel < 0 || (xvel == 0 && -child.getLeft() > revealWidth() / 2);
                if (open) open(true); else close(true);
            }
        });
    }

    /**
     * Null when there are no children, which moveTo checks.
     */
    private View mainView() { return getChildAt(getChildCount() - 1); }

    /**
     * Zero with fewer than two children, so the clamp then holds the main view at 0.
     */
    private int revealWidth() { return getChildCount() < 2 ? 0 : getChildAt(0).getWidth(); }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) return;
        View secondary = getChildAt(0);
        int w = secondary.getMeasuredWidth();
        secondary.layout(right - left - w, secondary.getTop(), right - left, secondary.getBottom());
        // super.onLayout puts the main view back at its laid-out position, so an open row is
        // shifted back to -w, e.g. left 0 and w 120 shifts it by -120.
        if (opened) mainView().offsetLeftAndRight(-w - mainView().getLeft());
    }

    public void setLockDrag(boolean lock) { lockDrag = lock; }

    public boolean isDragLocked() { return lockDrag; }

    public boolean isOpened() { return opened; }

    public void open(boolean animate) { moveTo(-revealWidth(), animate); opened = true; if (stateListener != null) stateListener.onOpened(this); }

    public void close(boolean animate) { moveTo(0, animate); opened = false; }

    private void moveTo(int left, boolean animate) {
        View main = mainView();
        if (main == null) return;
        // smoothSlideViewTo returns false when the view is already at the target, so no frame is
        // posted.
        if (animate && dragHelper.smoothSlideViewTo(main, left, main.getTop())) ViewCompat.postInvalidateOnAnimation(this);
        else if (!animate) main.offsetLeftAndRight(left - main.getLeft());
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle and posts another until it stops.
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !lockDrag && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockDrag) return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        // Claims the gesture so its later events keep arriving here.
        return true;
    }
}
