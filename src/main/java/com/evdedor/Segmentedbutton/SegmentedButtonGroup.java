/*
 * Lays out SegmentedButtons at equal widths, keeps one selected index and repaints every child's
 * background on each change. frame is the group's own rounded background, shared by
 * setBackground(int) and setBorder. Each segment's click goes through setPosition, which repaints
 * and notifies the listener.
 */
package com.evdedor.Segmentedbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** A row of SegmentedButtons of which exactly one is selected. */
public class SegmentedButtonGroup extends LinearLayout {
    public interface OnPositionChangedListener { void onPositionChanged(int position); }

    private final GradientDrawable frame = new GradientDrawable();
    /**
     * -1 until the first SegmentedButton is added, which selects index 0.
     */
    private int position = -1;
    private int selectedBackground = Color.GRAY;
    private float radius;
    private OnPositionChangedListener listener;

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 6 dp in pixels; at density 2 this is 12 px.
        radius = 6 * getResources().getDisplayMetrics().density;
        frame.setCornerRadius(radius);
        frame.setColor(Color.TRANSPARENT);
        super.setBackground(frame);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Width 0 with weight 1 gives every segment an equal share, whatever params were passed.
        if (child instanceof SegmentedButton) params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        super.addView(child, index, params);
        if (child instanceof SegmentedButton) {
            // indexOfChild is looked up at click time, so it follows later insertions; a disabled
            // group ignores clicks.
            child.setOnClickListener(v -> { if (isEnabled()) setPosition(indexOfChild(v), true); });
            // Later segments only trigger a repaint, so a newly added child gets its selection
            // state and background.
            if (position < 0) setPosition(0, false); else paint();
        }
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) { this.listener = listener; }

    public int getPosition() { return position; }

    public void setPosition(int position, boolean animate) {
        // Out-of-range positions, including any before children exist, are ignored.
        if (position < 0 || position >= getChildCount()) return;
        boolean changed = position != this.position;
        this.position = position;
        paint();
        // Re-selecting the current index repaints without notifying the listener.
        if (changed && listener != null) listener.onPositionChanged(position);
    }

    public int getSelectedBackground() { return selectedBackground; }

    public void setSelectedBackground(int color) {
        selectedBackground = color;
        paint();
    }

    /** The colour behind the segments that are not selected. */
    public void setBackground(int color) { frame.setColor(color); }

    public void setBorder(int width, int color, int dashWidth, int dashGap) {
        frame.setStroke(width, color, dashWidth, dashGap);
        // Padding equal to the stroke width keeps the segments inside the border.
        setPadding(width, width, width, width);
    }

    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // setSelected also drives SegmentedButton's text colour swap.
            child.setSelected(i == position);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(radius);
            // Unselected segments stay transparent so the frame colour shows through.
            bg.setColor(i == position ? selectedBackground : Color.TRANSPARENT);
            child.setBackground(bg);
        }
    }
}
