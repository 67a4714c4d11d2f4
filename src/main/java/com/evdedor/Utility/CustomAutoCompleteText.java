package com.evdedor.Utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/** The AutoCompleteTextView the forms use for picker fields (country, unit, category). */
public class CustomAutoCompleteText extends AppCompatAutoCompleteTextView {
    public CustomAutoCompleteText(Context context) {
        super(context);
    }

    public CustomAutoCompleteText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
