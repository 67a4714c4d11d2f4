/*
 * Builds the sales-by-customer report in one SQL pass over non-deleted invoices, grouped by
 * customer and currency. The rows are sorted with ItemNameComparator, since the SQL has no ORDER
 * BY. Each group becomes a row with its invoice count and its summed tax, paid, due and total. The
 * group's latest entry date serves as the row's date. A pie then charts total per customer name.
 */
package app.dashboard

import android.database.sqlite.SQLiteDatabase
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

/** Sales per customer and currency. */
class CustomerReportFragment : ReportFragmentBase() {
    companion object {
        fun newInstance(someInt: Int, someTitle: String?) = CustomerReportFragment().reportArgs(someInt, someTitle, 0)
    }

    override fun title() = label("CustomerReportKey", "Sales by Customer Report")
    override fun clients(): Pair<WebViewClient, WebChromeClient> = CustomerReportThemeScriptClient(this) to CrashlyticsConsoleLogClient(this)
    override fun dateOrder(): Comparator<Long> = CustomerReportLongComparator()

    override fun fill(db: SQLiteDatabase) {
        val a = ArrayList<Any?>()
        // a collects the bound values, so the date fragment comes before the people fragment here,
        // in the same order as their placeholders in the SQL.
        val w = dateIn("d.entrydate", a) + peopleIn("d.invoicetopeople", a)
        col("name", label("CustomerKey", "Customer")); col("count", label("InvoicesKey", "Invoices"), false, true)
        col("tax", label("TaxKey", "Tax"), true); col("paid", label("PaidKey", "Paid"), true)
        col("due", label("BalanceDueKey", "Balance Due"), true); col("total", label("TotalKey", "Total"), true)
        // Grouping by currency as well as by customer keeps amounts in different currencies apart.
        // A customer with invoices in two currencies gives two rows. The LEFT JOIN keeps invoices
        // that have no matching people row.
        query(db, "SELECT $NAME AS name, d.selectedcurrency AS cur, COUNT(*) AS n, SUM(d.taxvalue) AS tax, SUM(d.ammountpaid) AS paid, " +
                "SUM(d.ammuntdue) AS due, SUM(d.total) AS total, MAX(d.entrydate) AS last FROM invoiceinfo d LEFT JOIN people p ON p.pk=d.invoicetopeople " +
                "WHERE d.isdeleted=0 AND ${docType(false)}$w GROUP BY d.invoicetopeople, d.selectedcurrency", a)
            .sortedWith(ItemNameComparator()).forEach { r ->
                row(r["cur"] as? String, millis(r["last"]), mapOf("name" to r["name"], "count" to num(r["n"]).toInt(), "tax" to num(r["tax"]),
                    "paid" to num(r["paid"]), "due" to num(r["due"]), "total" to num(r["total"])))
            }
        chart("pie", "name", "total")
    }
}
