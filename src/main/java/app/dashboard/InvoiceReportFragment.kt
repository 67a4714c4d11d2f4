/*
 * Lists non-deleted invoices, or bills when the flag is 3, one row per document in entry-date
 * order. Each row shows number, contact, due date, status, tax, paid, balance and total, with the
 * document's currency and entry date as the row's currency and date. A bar chart then shows the
 * total per contact. The flag switches only the title, the column labels, contactType and the
 * docType choice.
 */
package app.dashboard

import android.database.sqlite.SQLiteDatabase
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

/** Invoices (flag 0) or bills (flag 3), one row per document. */
class InvoiceReportFragment : ReportFragmentBase() {
    companion object {
        fun newInstance(someInt: Int, someTitle: String?, flag: Int) = InvoiceReportFragment().reportArgs(someInt, someTitle, flag)
        /**
         * Gives outside callers the fragment's binding.
         */
        fun bindingFor(fragment: InvoiceReportFragment) = fragment.binding
    }

    override fun title() = if (reportType == 3) label("BillReportTitleKey", "Bill Report") else label("InvoiceReportKey", "Invoice Report")
    /**
     * Bills (flag 3) give "0", matching their Vendor column. Every other flag gives "1".
     */
    override fun contactType() = if (reportType == 3) "0" else "1"
    override fun clients(): Pair<WebViewClient, WebChromeClient> = TimeTrackerThemedWebViewClient(this) to TimeTrackerConsoleLogClient(this)
    override fun dateOrder(): Comparator<Long> = TimeTrackerLongComparator()

    override fun fill(db: SQLiteDatabase) {
        val a = ArrayList<Any?>()
        // a collects the bound values, so the date fragment comes before the people fragment, in
        // the same order as their placeholders in the SQL.
        val w = dateIn("d.entrydate", a) + peopleIn("d.invoicetopeople", a)
        col("number", if (reportType == 3) label("BillNoTitlekey", "Bill #") else label("InvoiceKey", "Invoice #"))
        col("customer", if (reportType == 3) label("VendorKey", "Vendor") else label("CustomerKey", "Customer"))
        col("date", label("DateKey", "Date")); col("duedate", label("DueDateKey", "Due Date")); col("status", label("StatusKey", "Status"))
        col("tax", label("TaxKey", "Tax"), true); col("paid", label("PaidKey", "Paid"), true)
        col("due", label("BalanceDueKey", "Balance Due"), true); col("total", label("TotalKey", "Total"), true)
        // docType(true) picks bills for flag 3. Any other flag gets docType(false), the same
        // choice the customer and aging reports use for invoices.
        for (r in query(db, "SELECT d.*, $NAME AS name FROM invoiceinfo d LEFT JOIN people p ON p.pk=d.invoicetopeople " +
                "WHERE d.isdeleted=0 AND ${docType(reportType == 3)}$w ORDER BY d.entrydate", a))
            row(r["selectedcurrency"] as? String, millis(r["entrydate"]), mapOf("number" to r["number"], "customer" to r["name"],
                "duedate" to day(r["duedate"]), "status" to r["invoicestatus"], "tax" to num(r["taxvalue"]), "paid" to num(r["ammountpaid"]),
                "due" to num(r["ammuntdue"]), "total" to num(r["total"])))
        chart("bar", "customer", "total")
    }
}
