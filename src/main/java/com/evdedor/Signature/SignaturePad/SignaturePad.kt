package com.evdedor.Signature.SignaturePad

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import androidx.core.content.ContextCompat

/** The served signature pad with the pen/eraser switches and the trimmed-bitmap access the app uses. */
open class SignaturePad(context: Context, attrs: AttributeSet?) : com.github.gcacace.signaturepad.views.SignaturePad(context, attrs) {

    interface OnSignedListener : com.github.gcacace.signaturepad.views.SignaturePad.OnSignedListener

    fun setMinWidth(width: Int) = setMinWidth(width.toFloat())

    /** Draws with the given colour, strokes between width and twice width (dp). */
    fun enablePen(width: Int, color: Int) {
        setPenColor(color)
        setMinWidth(width.toFloat())
        setMaxWidth(2f * width)
    }

    /** Paints over strokes with the colour resource, at a fixed width (dp). */
    fun enableEraser(width: Int, colorRes: Int) {
        setPenColor(ContextCompat.getColor(context, colorRes))
        setMinWidth(width.toFloat())
        setMaxWidth(width.toFloat())
    }

    /** The drawing cropped to its strokes, on a transparent background; null when nothing is drawn. */
    val trimBitmap: Bitmap? get() = if (isEmpty) null else getTransparentSignatureBitmap(true)

    fun setTrimBitmap(bitmap: Bitmap?) = setSignatureBitmap(bitmap)
}
