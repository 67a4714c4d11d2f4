/*
 * Paints a sticky section header over a RecyclerView after its rows are drawn. On each draw pass
 * it takes the adapter position of the first visible child, asks the adapter for the owning
 * header's position and layout, then inflates, binds and measures a fresh header at the list's
 * width. It then scans the following children. The first header row whose top lies within the
 * header's height shifts the drawn header up by the overlap, so the incoming header pushes the old
 * one off.
 */
package app.document;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Draws the header of the top row's section over the list; the next header pushes it up. */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /** Adapters override one name of each pair (isHeader/isItemRow, getHeaderLayoutRes/getLayoutResource, bindHeader/bindHeaderView). */
    public interface StickyHeaderAdapter {
        /**
         * Gives the adapter position of the header that owns itemPosition. onDrawOver passes that
         * position to both getHeaderLayoutRes and bindHeader.
         */
        int findHeaderPosition(int itemPosition);

        /**
         * Each default pair delegates in one direction only. An adapter that overrides neither
         * name gets false, layout 0 and no binding, and layout 0 makes onDrawOver draw nothing.
         */
        default boolean isHeader(int position) { return isItemRow(position); }

        default boolean isItemRow(int position) { return false; }

        default int getHeaderLayoutRes(int headerPosition) { return getLayoutResource(headerPosition); }

        default int getLayoutResource(int position) { return 0; }

        default void bindHeader(View header, int headerPosition) { bindHeaderView(header, headerPosition); }

        default void bindHeaderView(View view, int position) { }
    }

    private final StickyHeaderAdapter adapter;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        View top = parent.getChildAt(0);
        int pos = top == null ? RecyclerView.NO_POSITION : parent.getChildAdapterPosition(top);
        if (pos == RecyclerView.NO_POSITION) return;
        int headerPos = adapter.findHeaderPosition(pos), layout = adapter.getHeaderLayoutRes(headerPos);
        if (layout == 0) return;
        View header = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        adapter.bindHeader(header, headerPos);
        header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        int height = header.getMeasuredHeight(), offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Children are scanned top-down, so once one starts below the header's bottom no later
            // child can overlap it.
            if (child.getTop() > height) break;
            int p = parent.getChildAdapterPosition(child);
            if (p != RecyclerView.NO_POSITION && adapter.isHeader(p)) {
                // Example: with a 48 px header and the next header row's top at 30, the offset is
                // -18, so the sticky header is drawn 18 px above the top edge.
                offset = child.getTop() - height;
                break;
            }
        }
        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
    }
}
