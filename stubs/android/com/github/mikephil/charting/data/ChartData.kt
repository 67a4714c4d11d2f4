// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): not served. Entries, data sets and the data a chart draws.
package com.github.mikephil.charting.data

import android.graphics.Color

open class Entry(var x: Float, var y: Float)

class BarEntry(x: Float, y: Float) : Entry(x, y)

class PieEntry(value: Float, val label: String?) : Entry(0f, value) {
    val value: Float get() = y
}

open class DataSet<T : Entry>(val entries: List<T>, val label: String?) {
    var colors: List<Int> = listOf(Color.rgb(64, 89, 128), Color.rgb(149, 165, 124), Color.rgb(217, 184, 162),
        Color.rgb(191, 134, 134), Color.rgb(179, 48, 80))

    fun setColors(vararg colors: Int) {
        this.colors = colors.toList()
    }

    fun getColor(index: Int) = colors[index % colors.size]
}

class BarDataSet(entries: List<BarEntry>, label: String?) : DataSet<BarEntry>(entries, label)

class PieDataSet(entries: List<PieEntry>, label: String?) : DataSet<PieEntry>(entries, label)

/**
 * Unlike MPAndroidChart, no minimum, maximum or entry count is computed; the sets are only kept in
 * order.
 */
open class ChartData<T : DataSet<*>>(vararg sets: T) {
    val dataSets: List<T> = sets.toList()
}

class BarData(vararg sets: BarDataSet) : ChartData<BarDataSet>(*sets)

class PieData(set: PieDataSet) : ChartData<PieDataSet>(set)
