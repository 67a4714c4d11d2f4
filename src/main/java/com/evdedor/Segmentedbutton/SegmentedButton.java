/*
 * Keeps a normal and a selected text colour and reapplies the right one whenever either colour or
 * the selection changes.
 */
package com.evdedor.Segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/** One segment of a SegmentedButtonGroup; its text takes the selected colour while it is chosen. */
public class SegmentedButton extends AppCompatTextView {
    /**
     * Boxed so that null can mean "not set yet".
     */
    private Integer textColor, selectedTextColor;

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        applyTextColor();
    }

    /**
     * Falls back to the current colour when no selected colour has been set.
     */
    public int getSelectedTextColor() { return selectedTextColor != null ? selectedTextColor : getCurrentTextColor(); }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        applyTextColor();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        applyTextColor();
    }

    private void applyTextColor() {
        // If the button is selected before any normal colour is set, the current colour is saved
        // as normal so that deselecting restores it.
        if (textColor == null && isSelected() && selectedTextColor != null) textColor = getCurrentTextColor();
        Integer color = isSelected() && selectedTextColor != null ? selectedTextColor : textColor;
        if (color != null) super.setTextColor(color);
    }
}
