// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): not served. Views that hold their data and draw plain bars or pie slices.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.PieData

abstract class Chart<D : ChartData<*>>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var data: D? = null
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 10 * resources.displayMetrics.scaledDensity
    }
}

/**
 * Unlike MPAndroidChart, which also draws axes, grid lines, a legend and a description, this stub
 * draws only one bar per entry across all data sets, with its x label beneath it, and gives
 * negative values zero height.
 */
class BarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chart<BarData>(context, attrs) {
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()

    override fun onDraw(canvas: Canvas) {
        val sets = data?.dataSets ?: return
        val bars = sets.flatMap { set -> set.entries.mapIndexed { i, e -> Triple(e, set.getColor(i), set) } }
        if (bars.isEmpty()) return
        val max = bars.maxOf { it.first.y }.coerceAtLeast(0f).takeIf { it > 0 } ?: 1f
        val label = paint.textSize * 1.5f
        val slot = width.toFloat() / bars.size
        bars.forEachIndexed { i, (e, color, _) ->
            val top = (height - label) * (1 - e.y.coerceAtLeast(0f) / max)
            paint.color = color
            canvas.drawRect(i * slot + slot * 0.15f, top, (i + 1) * slot - slot * 0.15f, height - label, paint)
            val text = xAxis.valueFormatter?.getAxisLabel(e.x, xAxis) ?: e.x.toInt().toString()
            paint.color = 0xFF666666.toInt()
            canvas.drawText(text, i * slot + (slot - paint.measureText(text)) / 2, height - paint.textSize * 0.3f, paint)
        }
    }
}

/**
 * Unlike MPAndroidChart, no centre hole, slice labels or legend are drawn here, and negative
 * values get no slice.
 */
class PieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chart<PieData>(context, attrs) {
    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        val set = data?.dataSets?.firstOrNull() ?: return
        val total = set.entries.sumOf { it.value.coerceAtLeast(0f).toDouble() }.toFloat()
        if (total <= 0f) return
        val r = minOf(width, height) / 2f
        oval.set(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
        var start = -90f
        set.entries.forEachIndexed { i, e ->
            val sweep = 360f * e.value.coerceAtLeast(0f) / total
            paint.color = set.getColor(i)
            canvas.drawArc(oval, start, sweep, true, paint)
            start += sweep
        }
    }
}
