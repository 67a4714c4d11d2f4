/*
 * Builds the time log report: it declares the table columns, queries each non-deleted time log
 * that passes the period and people filters, adds one row per log in entry-date order, and ends
 * with a bar chart of hours by project. dateIn and peopleIn each return text that is appended to
 * the WHERE clause, and both receive the list that query gets.
 */
package app.dashboard

import android.database.sqlite.SQLiteDatabase
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

/** Time logs in the period: hours and amount (hours x rate) per entry. */
class TimeLogReportFragment : ReportFragmentBase() {
    companion object {
        fun newInstance(someInt: Int, someTitle: String?) = TimeLogReportFragment().reportArgs(someInt, someTitle, 0)
    }

    override fun title() = label("Timelogreportkey", "Time Log Report")
    override fun clients(): Pair<WebViewClient, WebChromeClient> = TimeLogReportThemeScriptClient(this) to TimeLogReportConsoleLogClient(this)
    override fun dateOrder(): Comparator<Long> = TimeLogReportLongComparator()

    override fun fill(db: SQLiteDatabase) {
        val a = ArrayList<Any?>()
        val w = dateIn("t.entrydate", a) + peopleIn("pr.projecttopeople", a)
        col("project", label("ProjectKey", "Project")); col("task", label("TaskKey", "Task")); col("customer", label("CustomerKey", "Customer"))
        col("date", label("DateKey", "Date")); col("note", label("NotesKey", "Notes")); col("hours", label("HoursKey", "Hours"), false, true)
        col("rate", label("RateKey", "Rate")); col("amount", label("AmountKey", "Amount"), true)
        // The LEFT JOINs keep logs that have no project. For those rows the project and person
        // columns are null, and IFNULL falls back to the log's own projectname.
        for (r in query(db, "SELECT t.*, IFNULL(pr.projectname, t.projectname) AS project, $NAME AS name FROM timeloginfo t " +
                "LEFT JOIN projectinfo pr ON pr.pk=t.timelogtoproject LEFT JOIN people p ON p.pk=pr.projecttopeople WHERE t.isdeleted=0$w ORDER BY t.entrydate", a)) {
            // Hours are rounded to two decimals from the stored seconds: 5400 s gives round(150) /
            // 100 = 1.5. The amount uses the unrounded seconds, so 100 s at rate 60 shows 0.03
            // hours but an amount of 1.67, not 1.80.
            val hours = Math.round(num(r["second"]) / 36.0) / 100.0
            row("", millis(r["entrydate"]), mapOf("project" to r["project"], "task" to r["taskname"], "customer" to r["name"], "note" to r["notes"],
                "hours" to hours, "rate" to num(r["rate"]), "amount" to num(r["second"]) / 3600.0 * num(r["rate"])))
        }
        chart("bar", "project", "hours")
    }
}
