/*
 * Totals invoice item lines per item and currency over non-deleted lines and documents. Each total
 * has its quantity, its amount at the line rate, and its cost at the item's buy price. The rows
 * are sorted with ProductReportItemNameComparator, and the latest entry date serves as each row's
 * date. Flag 1 reads bills instead of invoices. Flag 2 adds cost and profit columns and charts
 * profit, while the other flags chart amount.
 */
package app.dashboard

import android.database.sqlite.SQLiteDatabase
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

/** Per item: sales (flag 0), purchases from bills (flag 1) or sales with cost and profit (flag 2). */
class ProductReportFragment : ReportFragmentBase() {
    companion object {
        fun newInstance(someInt: Int, someTitle: String?, flag: Int) = ProductReportFragment().reportArgs(someInt, someTitle, flag)
    }

    override fun title() = when (reportType) {
        1 -> label("ProductPurchaseReportKey", "Purchase by Product Report")
        2 -> label("ProductProfitReportKey", "Profit by Product Report")
        else -> label("ProductSalesReportKey", "Sales by Product Report")
    }
    /**
     * Purchases (flag 1) give "0", since they come from bills. Every other flag gives "1".
     */
    override fun contactType() = if (reportType == 1) "0" else "1"
    override fun clients(): Pair<WebViewClient, WebChromeClient> = ProductReportThemeScriptClient(this) to ProductReportConsoleLogClient(this)
    override fun dateOrder(): Comparator<Long> = ProductReportLongComparator()

    override fun fill(db: SQLiteDatabase) {
        val a = ArrayList<Any?>()
        val w = dateIn("d.entrydate", a) + peopleIn("d.invoicetopeople", a)
        col("itemname", label("ItemKey", "Item")); col("qty", label("QuantityKey", "Quantity"), false, true); col("amount", label("AmountKey", "Amount"), true)
        // The cost and profit columns are declared only for flag 2, even though every row's map
        // carries both values.
        if (reportType == 2) { col("cost", label("CostKey", "Cost"), true); col("profit", label("ProfitKey", "Profit"), true) }
        // GROUP BY 1, 2 groups by the item name and the currency. The name is the catalogue item's
        // name, or the line description when no catalogue item matches. A missing buy price counts
        // as 0.
        query(db, "SELECT COALESCE(n.itemname, l.description) AS itemname, d.selectedcurrency AS cur, SUM(l.quantity) AS qty, " +
                "SUM(l.quantity*l.rate) AS amount, SUM(l.quantity*IFNULL(n.buyprice,0)) AS cost, MAX(d.entrydate) AS last FROM itemlineinfo l " +
                "JOIN invoiceinfo d ON d.pk=l.itemlinetoinvoice LEFT JOIN newiteminfo n ON n.pk=l.itemlinetoitem " +
                "WHERE l.isdeleted=0 AND d.isdeleted=0 AND ${docType(reportType == 1)}$w GROUP BY 1, 2", a)
            .sortedWith(ProductReportItemNameComparator()).forEach { r ->
                row(r["cur"] as? String, millis(r["last"]), mapOf("itemname" to r["itemname"], "qty" to num(r["qty"]), "amount" to num(r["amount"]),
                    "cost" to num(r["cost"]), "profit" to num(r["amount"]) - num(r["cost"])))
            }
        chart("bar", "itemname", if (reportType == 2) "profit" else "amount")
    }
}
