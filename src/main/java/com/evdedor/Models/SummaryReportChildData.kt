/*
 * Report row holding a header and untyped values, with a bold int that starts at zero.
 */
package com.evdedor.Models

class SummaryReportChildData(val header: String, val values: Any) {
    @JvmField var bold = 0

    fun setBold(bold: Int) {
        this.bold = bold
    }
}
