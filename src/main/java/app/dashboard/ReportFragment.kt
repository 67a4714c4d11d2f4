/*
 * Lists non-deleted rows of estimateinfo whose type equals the flag, so 0 gives estimates and 1
 * gives purchase orders, one row per document in entry-date order. Each row shows number, contact,
 * status, tax and total, with the document's currency and entry date. A bar chart then shows the
 * total per contact. The flag also switches the title, the column labels and contactType.
 */
package app.dashboard

import android.database.sqlite.SQLiteDatabase
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

/** Estimates (flag 0) or purchase orders (flag 1), one row per document. */
class ReportFragment : ReportFragmentBase() {
    companion object {
        fun newInstance(someInt: Int, someTitle: String?, flag: Int) = ReportFragment().reportArgs(someInt, someTitle, flag)
    }

    override fun title() = if (reportType == 1) label("PurchaseReportKey", "Purchase Order Report") else label("EstimateReportKey", "Estimate Report")
    /**
     * Purchase orders (flag 1) give "0", matching their Vendor column. Every other flag gives "1".
     */
    override fun contactType() = if (reportType == 1) "0" else "1"
    override fun clients(): Pair<WebViewClient, WebChromeClient> = ReportThemeScriptClient(this) to ReportConsoleLogClient(this)
    override fun dateOrder(): Comparator<Long> = ReportLongComparator()

    override fun fill(db: SQLiteDatabase) {
        // a starts with the flag because d.type=? is the first placeholder in the SQL. The date
        // and people values that follow fill the placeholders after it.
        val a = arrayListOf<Any?>(reportType)
        val w = dateIn("d.entrydate", a) + peopleIn("d.estimatetopeople", a)
        col("number", if (reportType == 1) label("PONoKey", "PO #") else label("EstimateNoKey", "Estimate #"))
        col("customer", if (reportType == 1) label("VendorKey", "Vendor") else label("CustomerKey", "Customer"))
        col("date", label("DateKey", "Date")); col("status", label("StatusKey", "Status"))
        col("tax", label("TaxKey", "Tax"), true); col("total", label("TotalKey", "Total"), true)
        // The LEFT JOIN keeps documents that have no matching people row, with an empty name.
        for (r in query(db, "SELECT d.*, $NAME AS name FROM estimateinfo d LEFT JOIN people p ON p.pk=d.estimatetopeople " +
                "WHERE d.isdeleted=0 AND d.type=?$w ORDER BY d.entrydate", a))
            row(r["selectedcurrency"] as? String, millis(r["entrydate"]), mapOf("number" to r["number"], "customer" to r["name"],
                "status" to r["estimatestatus"], "tax" to num(r["taxvalue"]), "total" to num(r["total"])))
        chart("bar", "customer", "total")
    }
}
