/*
 * Formats chart numbers with grouping and exactly one decimal digit, adding the suffix depending
 * on which axis asks.
 */
package app.document

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DecimalFormat

class SuffixValueFormatter(private val suffix: String) : ValueFormatter() {

    private val decimalFormat = DecimalFormat("###,###,###,##0.0")

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        // X-axis labels never get the suffix; other axes add it only to positive values, so with
        // suffix "%" in an English locale 1234.56 becomes "1,234.6%" while zero stays "0.0".
        return when (axis) {
            is XAxis -> {
                decimalFormat.format(value)
            }
            else -> {
                if (value > 0) {
                    decimalFormat.format(value) + suffix
                } else {
                    decimalFormat.format(value)
                }
            }
        }
    }

    /**
     * Without an axis the suffix is always added, even to zero or negative values.
     */
    override fun getFormattedValue(value: Float): String {
        return decimalFormat.format(value) + suffix
    }
}
