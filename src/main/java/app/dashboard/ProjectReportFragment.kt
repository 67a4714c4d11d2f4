/*
 * Gives one row per non-deleted project, in project-name order. Each row shows the project's
 * status and customer, and its time logs within the period as total hours, hours not yet invoiced
 * and amount. The row's date is the latest log, and its currency is empty. A bar chart then shows
 * hours per project.
 */
package app.dashboard

import android.database.sqlite.SQLiteDatabase
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

/** Per project: logged hours in the period, hours not yet invoiced, and their amount. */
class ProjectReportFragment : ReportFragmentBase() {
    companion object {
        fun newInstance(someInt: Int, someTitle: String?) = ProjectReportFragment().reportArgs(someInt, someTitle, 0)
    }

    override fun title() = label("ProjectReportTitleKey", "Project Report")

    override fun fill(db: SQLiteDatabase) {
        val a = ArrayList<Any?>()
        // dateIn is called before peopleIn because its placeholders sit earlier in the SQL, in the
        // JOIN condition, while the people filter comes later in WHERE.
        val on = dateIn("t.entrydate", a)
        val w = peopleIn("pr.projecttopeople", a)
        col("project", label("ProjectKey", "Project")); col("customer", label("CustomerKey", "Customer")); col("status", label("StatusKey", "Status"))
        col("hours", label("HoursKey", "Hours"), false, true); col("unbilled", label("UnbilledHoursKey", "Unbilled Hours"), false, true)
        col("amount", label("AmountKey", "Amount"), true)
        // The date filter sits in the LEFT JOIN's ON clause rather than in WHERE. A project with
        // no logs in the period still appears, with null sums. A log counts as unbilled while
        // iscreatedinvoice is 0 or null. The amount is seconds times the hourly rate, divided by
        // 3600.
        for (r in query(db, "SELECT pr.projectname, pr.status, $NAME AS name, SUM(t.second) AS secs, SUM(CASE WHEN IFNULL(t.iscreatedinvoice,0)=0 THEN t.second ELSE 0 END) AS open, " +
                "SUM(t.second*t.rate)/3600.0 AS amount, MAX(t.entrydate) AS last FROM projectinfo pr LEFT JOIN people p ON p.pk=pr.projecttopeople " +
                "LEFT JOIN timeloginfo t ON t.timelogtoproject=pr.pk AND t.isdeleted=0$on WHERE pr.isdeleted=0$w GROUP BY pr.pk ORDER BY pr.projectname", a))
            // Seconds become hours rounded to two decimals. For example, 5400 s gives round(150) /
            // 100 = 1.5 h, and 4000 s gives round(111.1) / 100 = 1.11 h.
            row("", millis(r["last"]), mapOf("project" to r["projectname"], "customer" to r["name"], "status" to r["status"],
                "hours" to Math.round(num(r["secs"]) / 36.0) / 100.0, "unbilled" to Math.round(num(r["open"]) / 36.0) / 100.0, "amount" to num(r["amount"])))
        chart("bar", "project", "hours")
    }
}
