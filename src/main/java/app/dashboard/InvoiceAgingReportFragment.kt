/*
 * Lists non-deleted invoices that still have a balance due, oldest entry first. For each one it
 * works out the whole days since the due date and puts the balance into exactly one of five aging
 * columns. A second column repeats the balance as Balance Due. A bar chart then shows the balance
 * per customer.
 */
package app.dashboard

import android.database.sqlite.SQLiteDatabase
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

/** Unpaid invoices with their balance in the bucket of days past the due date. */
class InvoiceAgingReportFragment : ReportFragmentBase() {
    companion object {
        fun newInstance(someInt: Int, someTitle: String?) = InvoiceAgingReportFragment().reportArgs(someInt, someTitle, 0)
    }

    override fun title() = label("InvoiceAgingReportKey", "Invoice Aging Report")
    override fun clients(): Pair<WebViewClient, WebChromeClient> = InvoiceAgingReportThemeScriptClient(this) to InvoiceAgingReportConsoleLogClient(this)
    /**
     * Supplies this report's own Long comparator for dates.
     */
    override fun dateOrder(): Comparator<Long> = InvoiceAgingReportLongComparator()

    override fun fill(db: SQLiteDatabase) {
        val a = ArrayList<Any?>()
        // a collects the bound values, so the date fragment comes before the people fragment, in
        // the same order as their placeholders in the SQL.
        val w = dateIn("d.entrydate", a) + peopleIn("d.invoicetopeople", a)
        val buckets = listOf("current", "d30", "d60", "d90", "over90")
        col("number", label("InvoiceKey", "Invoice #")); col("customer", label("CustomerKey", "Customer"))
        col("date", label("DateKey", "Date")); col("duedate", label("DueDateKey", "Due Date")); col("days", label("DaysKey", "Days"))
        col("current", label("CurrentKey", "Current"), true); col("d30", "1-30", true); col("d60", "31-60", true)
        col("d90", "61-90", true); col("over90", "> 90", true); col("due", label("BalanceDueKey", "Balance Due"), true)
        val now = System.currentTimeMillis()
        for (r in query(db, "SELECT d.*, $NAME AS name FROM invoiceinfo d LEFT JOIN people p ON p.pk=d.invoicetopeople " +
                "WHERE d.isdeleted=0 AND ${docType(false)} AND d.ammuntdue>0$w ORDER BY d.entrydate", a)) {
            val due = num(r["ammuntdue"])
            // Counts whole days from the due date to now, using the entry date when the due date
            // is 0 or less. Integer division truncates the result. For example, 45.7 days past due
            // gives 45, and a due date three days ahead gives -3.
            val days = ((now - millis(r["duedate"]).takeIf { it > 0 }.let { it ?: millis(r["entrydate"]) }) / 86_400_000L).toInt()
            // -3 falls into current, 30 into 1-30, 31 into 31-60, and 91 into over 90.
            val bucket = when { days <= 0 -> 0; days <= 30 -> 1; days <= 60 -> 2; days <= 90 -> 3; else -> 4 }
            val v = mutableMapOf<String, Any?>("number" to r["number"], "customer" to r["name"], "duedate" to day(r["duedate"]),
                "days" to maxOf(days, 0), "due" to due)
            // Only the matching bucket gets the balance, and every other bucket gets 0.0. For 45
            // days and 200 due, d60 is 200 and the other four are 0.0.
            buckets.forEachIndexed { i, b -> v[b] = if (i == bucket) due else 0.0 }
            row(r["selectedcurrency"] as? String, millis(r["entrydate"]), v)
        }
        chart("bar", "customer", "due")
    }
}
