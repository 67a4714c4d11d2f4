/*
 * Lists estimate or purchase-order lines with one row per item name and currency, each holding the
 * summed quantity and the summed quantity × rate, and charts the amounts as bars. reportType picks
 * the document type, the title and the contact kind the filter offers. fill runs one grouped query
 * with optional date and contact clauses, sorts the rows with Report2ItemNameComparator, and
 * passes each row to row() with the latest entry date of its group.
 */
package app.dashboard

import android.database.sqlite.SQLiteDatabase
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

/** Items of estimates (flag 0) or purchase orders (flag 1): quantity and amount per item. */
class ReportFragment2 : ReportFragmentBase() {
    companion object {
        fun newInstance(someInt: Int, someTitle: String?, flag: Int) = ReportFragment2().reportArgs(someInt, someTitle, flag)
    }

    override fun title() = if (reportType == 1) label("PurchaseReportKey", "Purchase Order Report") else label("EstimateReportKey", "Estimate Report")
    override fun contactType() = if (reportType == 1) "0" else "1"
    override fun clients(): Pair<WebViewClient, WebChromeClient> = Report2ThemeScriptClient(this) to Report2ConsoleLogClient(this)
    override fun dateOrder(): Comparator<Long> = Report2LongComparator()

    override fun fill(db: SQLiteDatabase) {
        // reportType is bound first, so it fills d.type=?. dateIn and peopleIn then append their
        // values in the same order as their clauses are concatenated into w.
        val a = arrayListOf<Any?>(reportType)
        val w = dateIn("d.entrydate", a) + peopleIn("d.estimatetopeople", a)
        col("itemname", label("ItemKey", "Item")); col("qty", label("QuantityKey", "Quantity"), false, true); col("amount", label("AmountKey", "Amount"), true)
        query(db, "SELECT COALESCE(n.itemname, l.description) AS itemname, d.selectedcurrency AS cur, SUM(l.quantity) AS qty, " +
                "SUM(l.quantity*l.rate) AS amount, MAX(d.entrydate) AS last FROM itemlineinfo l JOIN estimateinfo d ON d.pk=l.itemlinetoestimate " +
                "LEFT JOIN newiteminfo n ON n.pk=l.itemlinetoitem WHERE l.isdeleted=0 AND d.isdeleted=0 AND d.type=?$w GROUP BY 1, 2", a)
            .sortedWith(Report2ItemNameComparator()).forEach { r ->
                row(r["cur"] as? String, millis(r["last"]), mapOf("itemname" to r["itemname"], "qty" to num(r["qty"]), "amount" to num(r["amount"])))
            }
        chart("bar", "itemname", "amount")
    }
}
