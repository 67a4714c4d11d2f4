/*
 * Paints a hue sweep across the width, then a transparent-to-black fade down the height, so every
 * point is a fully saturated colour whose brightness falls toward the bottom. Touches map the
 * point back through colorAt and store it in selectedColor, which redraws the marker, then report
 * it to the listener.
 */
package com.evdedor.Signature

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Hue runs left to right and brightness top to bottom; a touch picks the colour under the finger.
 */
class ColorPickerView11 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnColorSelectedListener { fun onColorSelected(color: Int, done: Boolean) }

    var listener: OnColorSelectedListener? = null
    var selectedColor: Int = Color.BLACK
        set(value) { field = value; invalidate() }

    /**
     * Seven stops at 0, 60 … 360 degrees, so the sweep ends on red again at the right edge.
     */
    private val hues = IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f, 1f, 1f)) }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val marker = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // An exact height spec wins. Otherwise the height is three quarters of the width, so a
        // view 400 px wide asks for 300.
        setMeasuredDimension(w, resolveSize(w * 3 / 4, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        paint.shader = LinearGradient(0f, 0f, w, 0f, hues, null, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, w, h, paint)
        paint.shader = LinearGradient(0f, 0f, 0f, h, intArrayOf(Color.TRANSPARENT, Color.BLACK), null, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, w, h, paint)
        val hsv = FloatArray(3); Color.colorToHSV(selectedColor, hsv)
        marker.color = if (hsv[2] > 0.5f) Color.BLACK else Color.WHITE
        // Inverts colorAt: value 0.25 on a 300 px tall view puts the marker at y 225, and the
        // default black sits at the bottom-left.
        canvas.drawCircle(hsv[0] / 360f * w, (1f - hsv[2]) * h, 16f, marker)
    }

    fun colorAt(x: Float, y: Float): Int {
        val hue = (x / width).coerceIn(0f, 1f) * 360f
        val value = 1f - (y / height).coerceIn(0f, 1f)
        // Clamping keeps drags outside the view on its edge. Hue 360 at the right edge is folded
        // to 0 because both mean red.
        return Color.HSVToColor(floatArrayOf(if (hue >= 360f) 0f else hue, 1f, value))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        selectedColor = colorAt(event.x, event.y)
        // Down and move events are reported with done false; only the lift passes true.
        val done = event.action == MotionEvent.ACTION_UP
        listener?.onColorSelected(selectedColor, done)
        if (done) performClick()
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
