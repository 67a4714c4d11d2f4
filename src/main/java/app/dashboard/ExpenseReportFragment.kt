/*
 * Lists each non-deleted expense in the chosen period, oldest first. Each row shows its number,
 * category, vendor, notes and amount, with the currency and date taken from the expense's own
 * columns. A pie then charts the amounts per category.
 */
package app.dashboard

import android.database.sqlite.SQLiteDatabase
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

/** Expenses in the period, one row each, with a pie by category. */
class ExpenseReportFragment : ReportFragmentBase() {
    companion object {
        fun newInstance(someInt: Int, someTitle: String?) = ExpenseReportFragment().reportArgs(someInt, someTitle, 0)
        /**
         * Gives outside callers the fragment's binding.
         */
        fun getBindingBridge(fragment: ExpenseReportFragment) = fragment.binding
    }

    override fun title() = label("ExpenseReportKey", "Expense Report")
    /**
     * Returns "0", the same value as the other reports whose contact column is labelled Vendor.
     */
    override fun contactType() = "0"
    override fun clients(): Pair<WebViewClient, WebChromeClient> = DashboardThemedWebViewClient(this) to DashboardConsoleLogClient(this)

    override fun fill(db: SQLiteDatabase) {
        val a = ArrayList<Any?>()
        val w = dateIn("e.date", a) + peopleIn("e.expensetopeople", a)
        col("number", label("ExpenseNoKey", "Expense #")); col("date", label("DateKey", "Date")); col("category", label("CategoryKey", "Category"))
        col("vendor", label("VendorKey", "Vendor")); col("note", label("NotesKey", "Notes")); col("total", label("AmountKey", "Amount"), true)
        // Category shows the matched category's name, else the raw e.category value, else an empty
        // string. An expense whose category column holds text rather than a key still shows that
        // text.
        for (r in query(db, "SELECT e.*, COALESCE(c.name, e.category, '') AS cat, $NAME AS name FROM expenseinfo e LEFT JOIN categoryinfo c ON c.pk=e.category " +
                "LEFT JOIN people p ON p.pk=e.expensetopeople WHERE e.isdeleted=0$w ORDER BY e.date", a))
            row(r["selectedcurrency"] as? String, millis(r["date"]), mapOf("number" to r["expensenumber"], "category" to r["cat"],
                "vendor" to r["name"], "note" to r["expensenotes"], "total" to num(r["totalamount"])))
        chart("pie", "category", "total")
    }
}
