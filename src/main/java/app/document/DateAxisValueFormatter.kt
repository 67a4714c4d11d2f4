/*
 * Turns chart x-axis positions into date labels by using each position as an index into a list of
 * epoch-millisecond timestamps. The filter name and number choose the label style: a full date for
 * days and weeks, a quarter for the three-month filter, month and year for the one-month filter,
 * and the year otherwise.
 */
package app.document

import com.github.mikephil.charting.formatter.ValueFormatter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

class DateAxisValueFormatter(
    private val entryDateList: ArrayList<Long>,
    private val barChartFilterName: String,
    private val barChartFilterNo: String
) :
    ValueFormatter() {
    override fun getFormattedValue(value: Float): String {

        val index = value.roundToInt()

        // Format based on the filter type (month, week, day)
        return when {
            // A label is produced only when rounding and truncating give the same index inside the
            // list, so for non-negative positions only values from n up to just below n + 0.5 are
            // labelled; for example 1.3 shows entry 1, while 1.7 rounds to 2 but truncates to 1
            // and gets an empty label.
            index in entryDateList.indices && index == value.toInt() -> {
                when {
                    barChartFilterName == "Day" || barChartFilterName == "Week" -> {
                        // Display formatted epoch dates (e.g., "MMM dd, yyyy")
                        val sdf = SimpleDateFormat("MMM dd, yyyy")
                        sdf.format(Date(entryDateList[index]))
                    }
                    barChartFilterName == "Month" && barChartFilterNo == "3" -> {
                        // Display quarter for 3-month filter
                        val calendar = Calendar.getInstance()
                        calendar.setTimeInMillis(entryDateList[index])
                        // Calendar.MONTH is zero-based, so January to March are 0..2, and a
                        // timestamp whose month is 7 yields "Q3-" followed by its year.
                        val month = calendar.get(Calendar.MONTH)
                        val year = calendar.get(Calendar.YEAR)

                        val quarter = when {
                            month in 0..2 -> "Q1-$year"
                            month in 3..5 -> "Q2-$year"
                            month in 6..8 -> "Q3-$year"
                            else -> "Q4-$year"
                        }
                        quarter
                    }
                    barChartFilterName == "Month" && barChartFilterNo == "1" -> {
                        // Display month and year (e.g., "Jan 2024")
                        val sdf = SimpleDateFormat("MMM yyyy")
                        sdf.format(Date(entryDateList[index]))
                    }
                    else -> {
                        // Default for year and others
                        val sdf = SimpleDateFormat("yyyy")
                        sdf.format(Date(entryDateList[index]))
                    }
                }
            }
            else -> {
                ""
            }
        }
    }
}
