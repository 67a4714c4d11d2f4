/*
 * Sums tax by tax name, rate, side (sales or purchases) and currency across the invoices inside
 * the date and contact filters. The figures come from InvoiceTotalsCalculator rather than SQL, so
 * one query lists the documents and the loop runs the calculator for each of them on build()'s
 * worker thread. Each row carries the latest entry date of its group.
 */
package app.dashboard

import android.database.sqlite.SQLiteDatabase
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import app.summary.InvoiceTotalsCalculator

/** Tax per rate on sales and on bills in the period, from each document's computed totals. */
class TaxReportFragment : ReportFragmentBase() {
    companion object {
        fun newInstance(someInt: Int, someTitle: String?) = TaxReportFragment().reportArgs(someInt, someTitle, 0)
        fun getBinding(fragment: TaxReportFragment) = fragment.binding
    }

    override fun title() = label("TaxReportKey", "Tax Report")
    override fun clients(): Pair<WebViewClient, WebChromeClient> = ItemThemedWebViewClient(this) to ItemConsoleLogClient(this)

    override fun fill(db: SQLiteDatabase) {
        val a = ArrayList<Any?>()
        val docs = query(db, "SELECT d.pk, d.type, d.selectedcurrency, d.entrydate FROM invoiceinfo d WHERE d.isdeleted=0" +
            dateIn("d.entrydate", a) + peopleIn("d.invoicetopeople", a), a)
        col("tax", label("TaxKey", "Tax")); col("rate", label("RateKey", "Rate")); col("kind", label("TypeKey", "Type"))
        col("taxable", label("TaxableAmountKey", "Taxable Amount"), true); col("amount", label("TaxAmountKey", "Tax Amount"), true)
        val sums = LinkedHashMap<List<String>, DoubleArray>()
        val last = HashMap<List<String>, Long>()
        for (d in docs) {
            val type = num(d["type"]).toInt()
            // The document type selects the calculator's mode: type 3, type 1 and all other types
            // each get their own value.
            val totals = InvoiceTotalsCalculator(requireActivity(), when (type) { 3 -> 17; 1 -> 14; else -> 1 }, d["pk"].toString(),
                thirdValue, secondValue, firstValue).computeTotals()
            for (t in totals.taxList) {
                // The side and the currency are part of the key, so the same tax on sales and on
                // bills gives separate rows.
                val key = listOf(t.taxName, t.percentage, if (type == 3) label("PurchasesKey", "Purchases") else label("SalesKey", "Sales"), d["selectedcurrency"]?.toString() ?: "")
                // Index 0 collects taxOnAmount, shown as "taxable", and index 1 collects total,
                // shown as "amount".
                sums.getOrPut(key) { DoubleArray(2) }.let { it[0] += t.taxOnAmount; it[1] += t.total }
                last[key] = maxOf(last[key] ?: 0L, millis(d["entrydate"]))
            }
        }
        // k[3] is the currency, stored as "symbol,code"; the row date is the group's latest entry
        // date.
        for ((k, v) in sums) row(k[3], last[k] ?: 0L, mapOf("tax" to k[0], "rate" to k[1], "kind" to k[2], "taxable" to v[0], "amount" to v[1]))
        chart("pie", "tax", "amount")
    }
}
