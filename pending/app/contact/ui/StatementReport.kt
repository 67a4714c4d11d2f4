package app.contact.ui

import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import constants.AppConstants
import com.google.gson.Gson
import com.evdedor.Models.StatementData
import java.util.Calendar

class StatementReport {
    /**
     * Orders entries by entryDate, with null dates first; any element that is not a StatementData
     * throws ClassCastException.
     */
    class StatementEntryDateComparator<T> : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            return compareValues((o1 as StatementData).entryDate, (o2 as StatementData).entryDate)

        }
    }

    class StatementEntryDateComparatorAlt<T> : Comparator<Any> {
        override fun compare(o1: Any, o2: Any): Int {
            return compareValues((o1 as StatementData).entryDate, (o2 as StatementData).entryDate)

        }
    }

    class InvoicePdfWebViewClient(
        private val generated: BooleanArray,
        private val report: StatementReport
    ) :
        WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {

            // pass the report data to the page only on the first load
            if (!generated[0]) {
                // The shared flag is set before the script call, so later page loads do not send
                // the data again.
                generated[0] = true
                // reportData is keyed by the page index as a string; a missing key serialises to
                // null.
                val data = Gson().toJson(
                    report.reportData[report.pageIndex.toString()]
                )

                val data1 = Calendar.getInstance().timeInMillis
                Log.e("PDF_DATA", "GENERATED: $data1")
                // The script runs in the shared web view, not necessarily the view passed in.
                AppConstants.webView.loadUrl("javascript:invoice_pdf($data)")
            }
        }
    }

}
