package com.evdedor.Utility;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A grid that fits as many columns of the given width (px) as the RecyclerView holds. */
public class GridAutoLayoutManager extends GridLayoutManager {
    private final int columnWidth;

    public GridAutoLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int space = getWidth() - getPaddingLeft() - getPaddingRight();
        if (columnWidth > 0 && space > 0) setSpanCount(Math.max(1, space / columnWidth));
        super.onLayoutChildren(recycler, state);
    }
}
