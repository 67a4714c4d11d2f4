package com.evdedor.Signature.SignaturePad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

/** The served signature pad with the pen/eraser switches and the trimmed-bitmap access the app uses. */
public class SignaturePad extends com.github.gcacace.signaturepad.views.SignaturePad {

    public interface OnSignedListener extends com.github.gcacace.signaturepad.views.SignaturePad.OnSignedListener {}

    public SignaturePad(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setMinWidth(int width) { setMinWidth((float) width); }

    /** Draws with the given colour, strokes between width and twice width (dp). */
    public void enablePen(int width, int color) {
        setPenColor(color);
        setMinWidth((float) width);
        setMaxWidth(2f * width);
    }

    /** Paints over strokes with the colour resource, at a fixed width (dp). */
    public void enableEraser(int width, int colorRes) {
        setPenColor(ContextCompat.getColor(getContext(), colorRes));
        setMinWidth((float) width);
        setMaxWidth((float) width);
    }

    /** The drawing cropped to its strokes, on a transparent background; null when nothing is drawn. */
    public Bitmap getTrimBitmap() { return isEmpty() ? null : getTransparentSignatureBitmap(true); }

    public void setTrimBitmap(Bitmap bitmap) { setSignatureBitmap(bitmap); }
}
