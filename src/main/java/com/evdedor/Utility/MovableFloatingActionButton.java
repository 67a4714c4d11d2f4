/*
 * Handles its own touches. Down stores where the pointer landed and the offset from pointer to
 * view. Move places the view at pointer plus that offset, clamped inside the parent. Up performs a
 * click only when the pointer ends within 10 px of its start on both axes.
 */
package com.evdedor.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/** A FloatingActionButton the user can drag within its parent; a tap without a drag is a click. */
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {
    private static final float CLICK_DRAG_TOLERANCE = 10;
    private float downRawX, downRawY, dX, dY;

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // For example, a view at x 100 with the finger at raw x 350 gives dX -250, so
                // moving the finger to 400 puts the view at 150.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) view.getParent();
                float x = Math.min(parent.getWidth() - view.getWidth(), Math.max(0, event.getRawX() + dX));
                float y = Math.min(parent.getHeight() - view.getHeight(), Math.max(0, event.getRawY() + dY));
                view.animate().x(x).y(y).setDuration(0).start();
                return true;
            case MotionEvent.ACTION_UP:
                // Only the start and end points are compared, so a drag that returns near its
                // start also counts as a click.
                if (Math.abs(event.getRawX() - downRawX) < CLICK_DRAG_TOLERANCE
                        && Math.abs(event.getRawY() - downRawY) < CLICK_DRAG_TOLERANCE) {
                    return performClick();
                }
                return true;
            default:
                return false;
        }
    }
}
