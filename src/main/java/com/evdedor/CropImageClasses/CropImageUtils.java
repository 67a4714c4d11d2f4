/*
 * Reads the crop screen's result Intent back into a CropResult, and masks a bitmap to an oval. The
 * result key is shared with CropImageActivity, which writes the file Uri under it.
 */
package com.evdedor.CropImageClasses;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;

public class CropImageUtils {
    static final String EXTRA_RESULT = "CROP_IMAGE_RESULT_URI";

    /** The result CropImageActivity returned, or null when it returned none. */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        // A null Intent, or one without the Uri extra, yields null. Callers must treat null as
        // "nothing cropped".
        Uri uri = data == null ? null : (Uri) data.getParcelableExtra(EXTRA_RESULT);
        return uri == null ? null : new CropImageView.CropResult(uri);
    }

    /** The bitmap cut to the oval inscribed in it, transparent outside. */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        // The oval is drawn first. SRC_IN then keeps the bitmap's pixels only where that oval put
        // alpha, so the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }
}
