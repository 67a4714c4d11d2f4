// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): not served. Turns chart values into label text.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase

abstract class ValueFormatter {
    open fun getFormattedValue(value: Float): String = value.toString()

    open fun getFormattedValue(value: Float, axis: AxisBase?): String = getFormattedValue(value)

    open fun getAxisLabel(value: Float, axis: AxisBase?): String = getFormattedValue(value, axis)
}
