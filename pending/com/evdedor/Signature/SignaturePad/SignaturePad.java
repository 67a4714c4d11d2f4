package com.evdedor.Signature.SignaturePad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/** The served signature pad, with the call the signature screen makes to show a saved signature. */
public class SignaturePad extends com.github.gcacace.signaturepad.views.SignaturePad {
    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSignedListener extends com.github.gcacace.signaturepad.views.SignaturePad.OnSignedListener {
    }

    public void setTrimBitmap(Bitmap bitmap) {
        setSignatureBitmap(bitmap);
    }
}
