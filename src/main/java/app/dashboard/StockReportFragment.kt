/*
 * Builds one of two reports, picked by reportType: a stock table per item, from the item's opening
 * quantity plus summed invoice lines, or a profit-and-loss table per currency, from three grouped
 * queries. The stock report applies neither filter; profit and loss applies only the date filter.
 * Both add rows with date 0, so filter_date falls back to the current time.
 */
package app.dashboard

import android.database.sqlite.SQLiteDatabase
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

/**
 * Flag 0: stock per item (opening quantity + billed - sold, valued at the buy price).
 * Flag 1: profit and loss per currency (sales without tax, cost of goods sold, expenses).
 */
class StockReportFragment : ReportFragmentBase() {
    companion object {
        fun newInstance(someInt: Int, someTitle: String?, flag: Int) = StockReportFragment().reportArgs(someInt, someTitle, flag)
    }

    override fun title() = if (reportType == 1) label("ProfitAndLossKey", "Profit & Loss") else label("StockReportKey", "Stock Report")
    override fun dateOrder(): Comparator<Long> = ItemLongComparator()

    override fun fill(db: SQLiteDatabase) = if (reportType == 1) profitAndLoss(db) else stock(db)

    /**
     * A correlated subquery that sums line quantities of item n over the given invoice types. It
     * yields NULL when there are no lines, which num() turns into 0.
     */
    private fun lines(types: String) = "(SELECT SUM(l.quantity) FROM itemlineinfo l JOIN invoiceinfo d ON d.pk=l.itemlinetoinvoice " +
        "WHERE l.isdeleted=0 AND d.isdeleted=0 AND d.type IN ($types) AND l.itemlinetoitem=n.pk)"

    private fun stock(db: SQLiteDatabase) {
        col("itemname", label("ItemKey", "Item")); col("sku", label("CodeKey", "Code")); col("opening", label("OpeningStockKey", "Opening"))
        col("in", label("PurchasedKey", "Purchased")); col("out", label("SoldKey", "Sold")); col("onhand", label("OnHandKey", "On Hand"), false, true)
        col("value", label("StockValueKey", "Value"), true)
        // Type 3 documents (bills) count as bought, and types 0 and 1 count as sold.
        query(db, "SELECT n.itemname AS name, n.code, n.quantity, n.buyprice, n.currency, ${lines("3")} AS bought, ${lines("0,1")} AS sold " +
                "FROM newiteminfo n WHERE n.isdeleted=0", emptyList()).sortedWith(ItemNameComparatorB()).forEach { r ->
                val onHand = num(r["quantity"]) + num(r["bought"]) - num(r["sold"])
                row(r["currency"] as? String, 0, mapOf("itemname" to r["name"], "sku" to r["code"], "opening" to num(r["quantity"]),
                    "in" to num(r["bought"]), "out" to num(r["sold"]), "onhand" to onHand, "value" to onHand * num(r["buyprice"])))
            }
        chart("bar", "itemname", "onhand")
    }

    private fun profitAndLoss(db: SQLiteDatabase) {
        val figures = LinkedHashMap<String, DoubleArray>()
        // Per currency in first-seen order: index 0 is sales without tax, 1 is cost of goods, 2 is
        // expenses. A null currency is keyed as "".
        fun add(cur: Any?, i: Int, v: Any?) { figures.getOrPut(cur?.toString() ?: "") { DoubleArray(3) }[i] += num(v) }
        // Each query gets a fresh argument list, because dateIn appends its two values to the list
        // it is given.
        var a = ArrayList<Any?>()
        query(db, "SELECT d.selectedcurrency AS cur, SUM(d.total-IFNULL(d.taxvalue,0)) AS v FROM invoiceinfo d WHERE d.isdeleted=0 AND ${docType(false)}" +
            dateIn("d.entrydate", a) + " GROUP BY 1", a).forEach { add(it["cur"], 0, it["v"]) }
        a = ArrayList()
        query(db, "SELECT d.selectedcurrency AS cur, SUM(l.quantity*IFNULL(n.buyprice,0)) AS v FROM itemlineinfo l JOIN invoiceinfo d ON d.pk=l.itemlinetoinvoice " +
            "LEFT JOIN newiteminfo n ON n.pk=l.itemlinetoitem WHERE l.isdeleted=0 AND d.isdeleted=0 AND ${docType(false)}" + dateIn("d.entrydate", a) + " GROUP BY 1", a)
            .forEach { add(it["cur"], 1, it["v"]) }
        a = ArrayList()
        query(db, "SELECT e.selectedcurrency AS cur, SUM(e.totalamount) AS v FROM expenseinfo e WHERE e.isdeleted=0" + dateIn("e.date", a) + " GROUP BY 1", a)
            .forEach { add(it["cur"], 2, it["v"]) }
        // The amount column is money but not totalled, since a sum of the five rows would add the
        // profit lines to the figures they come from.
        col("account", label("AccountKey", "Account")); col("amount", label("AmountKey", "Amount"), true, false)
        // For example, sales 1000, cost 400 and expenses 150 give Sales 1000, Cost -400, Gross
        // 600, Expenses -150 and Net 450; costs are shown as negatives.
        for ((cur, f) in figures) listOf(label("SalesKey", "Sales") to f[0], label("CostOfGoodsKey", "Cost of Goods Sold") to -f[1],
                label("GrossProfitKey", "Gross Profit") to f[0] - f[1], label("ExpensesKey", "Expenses") to -f[2],
                label("NetProfitKey", "Net Profit") to f[0] - f[1] - f[2]).forEach { (name, v) -> row(cur, 0, mapOf("account" to name, "amount" to v)) }
        chart("bar", "account", "amount")
    }
}
