/*
 * Fits the bitmap inside the view and keeps a crop frame in view coordinates, clamped to the shown
 * image. onDraw computes the shown rectangle and creates the first frame, and touch events move or
 * resize that frame. getCroppedImage maps the frame back to bitmap pixels, so it depends on at
 * least one draw having set the shown rectangle.
 */
package com.evdedor.CropImageClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/** Shows a bitmap with a crop frame: drag inside the frame to move it, near its lower-right corner to resize it. */
public class CropImageView extends View {
    /**
     * Serves as the touch radius around the lower-right corner and as the smallest frame width and
     * height, in view pixels.
     */
    private static final float HANDLE = 60f;
    private final RectF shown = new RectF(), frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean oval;
    private int drag; // 0 none, 1 move, 2 resize
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.WHITE);
    }

    /**
     * Emptying the frame makes the next onDraw build a fresh default frame for the new bitmap.
     */
    public void setImageBitmap(Bitmap bitmap) { this.bitmap = bitmap; frame.setEmpty(); invalidate(); }

    public void setOval(boolean oval) { this.oval = oval; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        // The scale is a uniform fit. For a 1000x800 view and a 2000x1000 bitmap, scale = min(0.5,
        // 0.8) = 0.5, so the image shows at 1000x500, centred from y 150 to 650.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        shown.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // The first frame insets the shown image by an eighth on each side. In the example above
        // that is 750x375. Later draws keep the frame the user made.
        if (frame.isEmpty()) { frame.set(shown); frame.inset(w / 8, h / 8); }
        canvas.drawBitmap(bitmap, null, shown, null);
        if (oval) canvas.drawOval(frame, paint); else canvas.drawRect(frame, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The corner test runs before the inside test, so a touch near the corner that is also
            // inside the frame resizes rather than moves.
            drag = Math.hypot(x - frame.right, y - frame.bottom) < HANDLE ? 2 : frame.contains(x, y) ? 1 : 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && drag != 0) {
            float dx = x - lastX, dy = y - lastY;
            if (drag == 1) {
                // Each delta is clamped so that no edge leaves the shown image. With frame.left
                // 130, shown.left 0 and dx -200, the offset becomes max(-130, min(-200, …)) =
                // -130.
                frame.offset(Math.max(shown.left - frame.left, Math.min(dx, shown.right - frame.right)),
                        Math.max(shown.top - frame.top, Math.min(dy, shown.bottom - frame.bottom)));
            } else {
                // The right edge stays between frame.left + HANDLE and shown.right. The bottom
                // edge below follows the same rule.
                frame.right = Math.max(frame.left + HANDLE, Math.min(frame.right + dx, shown.right));
                frame.bottom = Math.max(frame.top + HANDLE, Math.min(frame.bottom + dy, shown.bottom));
            }
            invalidate();
        }
        // The position is stored on every event, including ACTION_DOWN, so the first move measures
        // from where the finger landed.
        lastX = x;
        lastY = y;
        return true;
    }

    /** The part of the bitmap inside the frame, in the bitmap's own pixels. */
    public Bitmap getCroppedImage() {
        // If the view was never drawn, shown is empty and the whole bitmap is returned uncropped.
        if (bitmap == null || shown.isEmpty()) return bitmap;
        // One factor serves both axes because the fit scale is uniform. For a 2000-pixel bitmap
        // shown 1000 wide, s = 2, and a frame 125 from the left edge starts at bitmap column 250.
        float s = bitmap.getWidth() / shown.width();
        int left = Math.max(0, (int) ((frame.left - shown.left) * s)), top = Math.max(0, (int) ((frame.top - shown.top) * s));
        // The size is at least 1 and never runs past the bitmap's right or bottom edge, so
        // createBitmap gets a valid region.
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, (int) (frame.width() * s)));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, (int) (frame.height() * s)));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** Where the crop screen saved the cropped image. */
    public static class CropResult {
        private final Uri uri;

        public CropResult(Uri uri) { this.uri = uri; }

        public Uri getUri() { return uri; }
    }
}
