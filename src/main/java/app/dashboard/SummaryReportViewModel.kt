/*
 * Turns a list of label/value maps into one section of summary data. Each entry becomes a child
 * record, except the entry treated as the section's total, which is held back and appended last.
 * For the sales header, that total is the gross-sale label; otherwise it is a label equal to Total
 * or to the saved TotalKey text. Preferences are read from the app context returned by
 * FabricCrashlytics.
 */
package app.dashboard

import android.content.Context
import androidx.lifecycle.ViewModel
import com.evdedor.Models.SummaryReportChildData
import com.evdedor.Models.SummaryReportData
import com.evdedor.classes.FabricCrashlytics

internal class SummaryReportViewModel : ViewModel() {

    /**
     * Returns null when no entry survives. Each label must be a String and each value a String or
     * an ArrayList; anything else throws inside the try, and that entry is silently skipped.
     */
    fun buildSummary(
        heaeder: String,
        values: ArrayList<Map<String, Any?>>,
        boldTotal: Boolean = false,
        skipEmpty: Boolean = false
    ): SummaryReportData? {
        val summaryReportChildData = ArrayList<SummaryReportChildData>()
        var bold: SummaryReportChildData? = null
        values.forEach {
            try {
                val valuesOfItem = it["values"]
                val labelOfItem = it["label"] as String
                // With skipEmpty, an empty list drops the entry, but a String value is never
                // dropped.
                if (skipEmpty && valuesOfItem !is String && (valuesOfItem as ArrayList<*>).isEmpty())
                    return@forEach
                val data = SummaryReportChildData(
                    labelOfItem,
                    if (valuesOfItem is String) valuesOfItem else valuesOfItem as ArrayList<*>
                )
                // With boldTotal, a child whose header reads Total, ignoring case, is bolded here,
                // whatever the branch below then does with it.
                if (boldTotal && data.header.equals("Total", true)) {
                    data.setBold(1)
                }
                val sharedPreferences = FabricCrashlytics.getAppContext()?.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

                if (heaeder == (sharedPreferences?.getString("SalesKey", "Sales") ?: "Sales")) {
                    if (labelOfItem == (sharedPreferences?.getString("GrossSaleTitleKey", "Gross Sale") ?: "Gross Sale")) {
                        data.setBold(1)
                        // Only one held-back entry is kept, so a later match replaces an earlier
                        // one, which is then left out of the result.
                        bold = data
                    } else {
                        summaryReportChildData.add(data)
                    }
                } else {
                    if (labelOfItem.equals("Total", true)) {
                        data.setBold(1)
                        bold = data
                    } else {
                        // The preferences are fetched again here; a null context falls back to the
                        // literal Total comparison.
                        val sharedPreferences = FabricCrashlytics.getAppContext()?.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

                        if (labelOfItem.equals(sharedPreferences?.getString("TotalKey", "Total"), true)) {
                            data.setBold(1)
                            bold = data
                        } else {
                            summaryReportChildData.add(data)
                        }
                    }
                }
            } catch (ignore: Exception) {
            }
        }

        // The held-back total goes last, after all other entries in input order.
        if (bold != null)
            summaryReportChildData.add(bold!!)

        return if (summaryReportChildData.isNotEmpty()) {
            SummaryReportData(heaeder, listOfRecords = summaryReportChildData)
        } else null
    }
}
