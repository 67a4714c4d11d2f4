/*
 * A plain Spinner stays silent when setSelection receives the current position. In that case both
 * overloads here call the listener given to setOnItemSelectedEvenIfUnchangedListener themselves; a
 * listener set the ordinary way gets no repeat.
 */
package com.evdedor.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

/** A Spinner whose listener also hears a selection of the item already selected. */
public class MySpinner extends AppCompatSpinner {
    private AdapterView.OnItemSelectedListener listener;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
        setOnItemSelectedListener(listener);
    }

    @Override
    public void setSelection(int position) {
        // The positions are compared before super, since afterwards they always match. For
        // example, with 2 selected, setSelection(2) reaches the listener with 2.
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (same && listener != null) listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (same && listener != null) listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
}
