// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart): not served. The chart axes and their label formatters.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

open class AxisBase {
    var valueFormatter: ValueFormatter? = null
    var isEnabled = true
}

class XAxis : AxisBase()

class YAxis : AxisBase()
