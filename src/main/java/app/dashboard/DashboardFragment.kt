/*
 * Builds the home dashboard from the local database each time reloadData runs. It checks the
 * reports plan, reads the stored period and company, and sums invoices, payments, estimates and
 * expenses into tiles. It also draws six monthly sales bars and a top-customer pie with its legend
 * list. showFilter stores the period index and each tile's visibility in preferences, then
 * reloads. Header actions arrive through onActionSelected, which onAttach registers with
 * MainActivity. The binding lives from onCreateView to onDestroyView.
 */
package app.dashboard

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.DashBoardAdapter
import app.adapter.TopCustomerAdapter
import app.databinding.DashboardBinding
import app.databinding.DashboardFilterBinding
import app.detail.AppUtils
import app.template.settings.BaseFragment
import com.evdedor.Activity.TabletActivity
import com.evdedor.Invoice.InvoiceActivity
import com.evdedor.MainActivity
import com.evdedor.Models.DashBoardModel
import com.evdedor.Models.DashBoardTopCustomerModel
import com.evdedor.Product.ProductDetailActivity
import com.evdedor.Settings.CompanyActivity
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import constants.AppConstants
import database.DatabaseHelper
import database.PlanAccess
import dashboard.TopCustomersReport
import java.util.Calendar

/**
 * First screen: totals of the chosen period as tiles, monthly sales as bars and the top customers
 * as a pie with its list. The header's filter (0), reload (1) and summary (2) come through
 * MainActivity.NavigationActionListener.
 */
class DashboardFragment : BaseFragment() {

    /**
     * Cleared in onDestroyView. Anything that can run after that point must check it for null, as
     * reloadData does.
     */
    private var binding: DashboardBinding? = null
    /**
     * Null when the host does not implement the interface. The time-log tile then does nothing
     * when tapped.
     */
    private var actionListener: DashboardActionListener? = null

    /** Implemented by MainActivity: opens the project list, marked as coming from the dashboard. */
    interface DashboardActionListener {
        fun onAction(activity: Activity, action: String, intentType: String)
    }

    /**
     * The navigation listener is registered only when the host is MainActivity. Under any other
     * host, the header actions never reach onActionSelected.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        actionListener = context as? DashboardActionListener
        (context as? MainActivity)?.setActionListener(MainActivity.NavigationActionListener { onActionSelected(it) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DashboardBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        // New Company opens at once, while new invoices, estimates and products go through
        // openEditor's plan check. Category 1 and 2 are the same numbers that applyPeriod maps to
        // the invoice and estimate lists.
        b.linearNewCompany.setOnClickListener { startActivity(Intent(requireActivity(), CompanyActivity::class.java).putExtra("PK", "")) }
        b.linearNewInvoice.setOnClickListener { openEditor("InvoicesKey", Intent(requireActivity(), InvoiceActivity::class.java).putExtra("PK", "").putExtra("category", 1)) }
        b.linearNewEstimate.setOnClickListener { openEditor("EstimatesKey", Intent(requireActivity(), InvoiceActivity::class.java).putExtra("PK", "").putExtra("category", 2)) }
        b.linearNewProduct.setOnClickListener { openEditor("ProductsKey", Intent(requireActivity(), ProductDetailActivity::class.java).putExtra("productID", "")) }
        b.tryForFreeLayout.setOnClickListener { openKey("Try&DaysFreeKey") }
        b.timeLogLayout.setOnClickListener { actionListener?.onAction(requireActivity(), "projects", "DashBoard") }
        // Phones get one column and tablets get five in landscape or four in portrait. These work
        // with the row grouping in reloadData: phones get rows of up to four tiles, and tablets
        // get one tile per row.
        b.summaryRecyclerView.layoutManager = GridLayoutManager(requireActivity(),
            if (!AppUtils.isTablet(requireActivity())) 1 else if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 5 else 4)
        b.recyclerLegend.layoutManager = LinearLayoutManager(requireActivity())
        // The figures are drawn as soon as the listeners are in place, so the screen never opens
        // empty.
        reloadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * 0 opens the filter, 1 reloads and 2 opens the reports screen. Any other position is ignored.
     */
    fun onActionSelected(position: Int) {
        when (position) {
            0 -> showFilter()
            1 -> reloadData()
            2 -> openKey("ReportsTitleKey")
        }
    }

    /** Reads the period's figures from the database and shows them. */
    fun reloadData() {
        // Returns quietly if the view is already gone, for example when the filter dialog's Done
        // is tapped after the view has been destroyed.
        val b = binding ?: return
        // Without report access the graphs and lists are hidden, and the method returns before the
        // database is opened.
        val noAccess = AppConstants.planInfo.getReports() == PlanAccess.noAccess
        b.llNoAccess.visibility = if (noAccess) View.VISIBLE else View.GONE
        b.mainGraphLayout.visibility = if (noAccess) View.GONE else View.VISIBLE
        b.mainRecyclerViewLayout.visibility = b.mainGraphLayout.visibility
        // The trial banner shows only when no purchase is recorded and HasSubscription is "0". A
        // missing HasSubscription value also defaults to "0".
        b.tryForFreeLayout.visibility = if (!preferences.getBoolean("purchase_found", false)
            && preferences.getString("HasSubscription", "0") == "0") View.VISIBLE else View.GONE
        if (noAccess) return
        // With no stored choice the period is 2, this month.
        val (from, to) = periodRange(preferences.getInt(PERIOD_KEY, 2))
        val company = preferences.getString(AppConstants.companyPkKey, "") ?: ""
        // The helper is closed in the finally block, even if a query or an adapter throws.
        val db = DatabaseHelper(requireActivity()).open()
        try {
            val sql = db.sqliteDb!!
            // Binds every argument as its toString, so Long milliseconds go in as decimal strings.
            // It returns 0.0 when there is no row or when SUM is null, for example when the
            // company has no invoices.
            fun sum(q: String, vararg a: Any?): Double = sql.rawQuery(q, a.map { it.toString() }.toTypedArray()).use { c ->
                if (c.moveToFirst() && !c.isNull(0)) c.getDouble(0) else 0.0
            }
            // Shared FROM and WHERE for invoice sums. It covers non-deleted invoices of the
            // company's people, leaving out Recurring, Void and Draft statuses and type 3, with a
            // null type counted as 0. Its one placeholder is the company, so each use passes the
            // company first.
            val inv = "FROM invoiceinfo i JOIN people p ON p.pk=i.invoicetopeople WHERE i.isdeleted=0 AND p.peopletocompany=? AND i.invoicestatus NOT IN ('Recurring','Void','Draft') AND IFNULL(i.type,0)!=3"
            val sales = sum("SELECT SUM(i.total) $inv AND i.entrydate BETWEEN ? AND ?", company, from, to)
            // Payments are filtered by payment date, not by invoice date. The LEFT JOIN keeps
            // payments with no invoice, and IFNULL lets them pass while payments on type-3
            // documents are dropped.
            val payments = sum("SELECT SUM(m.ammount) FROM paymentinfo m JOIN people p ON p.pk=m.people_id LEFT JOIN invoiceinfo i ON i.pk=m.paymenttoinvoice WHERE m.isdeleted=0 AND p.peopletocompany=? AND IFNULL(i.type,0)!=3 AND m.date BETWEEN ? AND ?", company, from, to)
            val expenses = sum("SELECT SUM(e.totalamount) FROM expenseinfo e JOIN people p ON p.pk=e.expensetopeople WHERE e.isdeleted=0 AND p.peopletocompany=? AND e.date BETWEEN ? AND ?", company, from, to)
            // Outstanding and Overdue have no date range, so they cover all open balances. Overdue
            // keeps only balances whose due date is before now. NetProfit is payments minus
            // expenses, for example 500 − 120 = 380. Each tile's category is the number
            // applyPeriod turns into a list screen.
            val tiles = arrayListOf(
                Tile("Sales", "SalesKey", sales, Color.parseColor("#007aff"), 1),
                Tile("Payments", "PaymentsKey", payments, Color.parseColor("#34c759"), 20),
                Tile("OutStanding", "OutstandingKey", sum("SELECT SUM(i.ammuntdue) $inv", company), Color.parseColor("#ff9500"), 1),
                Tile("Overdue", "OverdueKey", sum("SELECT SUM(i.ammuntdue) $inv AND i.ammuntdue>0 AND i.duedate<?", company, System.currentTimeMillis()), Color.parseColor("#ff3b30"), 1),
                Tile("Estimates", "EstimatesKey", sum("SELECT SUM(i.total) FROM estimateinfo i JOIN people p ON p.pk=i.estimatetopeople WHERE i.isdeleted=0 AND p.peopletocompany=? AND i.entrydate BETWEEN ? AND ?", company, from, to), Color.parseColor("#5856d6"), 2),
                Tile("Expenses", "ExpensesKey", expenses, Color.parseColor("#af52de"), 11),
                Tile("NetProfit", "NetProfitKey", payments - expenses, Color.parseColor("#30b0c7"), 20))
                .filter { preferences.getBoolean(FILTER_PREFIX + it.name, true) }
                .map { DashBoardModel(preferences.getString(it.titleKey, it.name)!!, AppUtils.formatAmount(it.value), it.color, it.category) }
            // On a phone, seven visible tiles become a row of four and a row of three. On a
            // tablet, each tile is its own row.
            val rows = if (AppUtils.isTablet(requireActivity())) tiles.map { listOf(it) } else tiles.chunked(4)
            b.summaryRecyclerView.adapter = DashBoardAdapter(requireActivity(), rows, PrimaryModeListener(this))

            // Sales of the last six months, one bar each
            val months = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0); add(Calendar.MONTH, -5) }
            // months starts at midnight on the first of the month five months back. In June, the
            // six bars are January through June, at x 0 to 5.
            val bars = (0 until 6).map { m ->
                val start = months.timeInMillis
                // The calendar advances before the sum, so each bar covers the half-open range
                // [start, next month's start). An invoice on a boundary is counted once.
                months.add(Calendar.MONTH, 1)
                BarEntry(m.toFloat(), sum("SELECT SUM(i.total) $inv AND i.entrydate>=? AND i.entrydate<?", company, start, months.timeInMillis).toFloat())
            }
            showBars(b.barChart, bars)

            val top = ArrayList<DashBoardTopCustomerModel>()
            val shares = ArrayList<PieEntry>()
            // The period's top five customers, each one's rows merged, as TopCustomersReport charts them
            for (c in TopCustomersReport(requireActivity(), arrayListOf("Top Customers"), "Dashboard", true, "2", "", "", "", from.toString(), to.toString()).buildCustomerChart("", false)) {
                // Only the first value map of each chart entry is used. Its amount is parsed from
                // its string form and shown after its currency symbol.
                @Suppress("UNCHECKED_CAST") val v = (c["values"] as List<Map<String, Any>>)[0]
                val amount = v["amount"].toString().toDouble()
                top.add(DashBoardTopCustomerModel(c["label"].toString(), "${v["symbol"]}${AppUtils.formatAmount(amount)}", ""))
                shares.add(PieEntry(amount.toFloat(), c["label"].toString()))
            }
            showPie(b.pieChart, shares)
            // The pie and its legend are hidden when the report returns no customers.
            b.pieChartLayout.visibility = if (top.isEmpty()) View.GONE else View.VISIBLE
            b.recyclerLegend.adapter = TopCustomerAdapter(requireActivity(), top, object : TopCustomerAdapter.OnCustomerClickListener {
                // Any tapped customer opens the customer list. The position and id are not used.
                override fun onCustomerClick(positionPort: Int, customerId: String) = openKey("CustomersKey")
            })
            // The no-records message appears when the filter has hidden every tile.
            b.tvNoRecords.visibility = if (tiles.isEmpty()) View.VISIBLE else View.GONE
        } finally {
            db.close()
        }
    }

    private fun showBars(chart: BarChart, entries: List<BarEntry>) {
        // The dataset label comes from the SalesKey preference, falling back to Sales. invalidate
        // redraws the chart with the new data.
        chart.data = BarData(BarDataSet(entries, preferences.getString("SalesKey", "Sales")))
        chart.invalidate()
    }

    private fun showPie(chart: PieChart, entries: List<PieEntry>) {
        chart.data = PieData(PieDataSet(entries, preferences.getString("TopCustomersKey", "Top Customers")))
        chart.invalidate()
    }

    /** The header filter: the period and which tiles show, kept in preferences. */
    private fun showFilter() {
        val dialog = Dialog(requireActivity())
        val f = DashboardFilterBinding.inflate(layoutInflater, null, false)
        dialog.setContentView(f.root)
        val periods = listOf(f.checkBoxToday, f.checkBoxThisWeek, f.checkBoxThisMonth)
        // The three period boxes act as one choice. A click checks the clicked box and unchecks
        // the others, so the clicked box always stays checked.
        periods.forEachIndexed { i, box ->
            box.isChecked = preferences.getInt(PERIOD_KEY, 2) == i
            box.setOnClickListener { periods.forEach { it.isChecked = it === box } }
        }
        val tiles = mapOf<String, CheckBox>("Sales" to f.checkBoxSales, "Payments" to f.checkBoxPayments, "OutStanding" to f.checkBoxOutStanding,
            "Overdue" to f.checkBoxOverdue, "Estimates" to f.checkBoxEstimates, "Expenses" to f.checkBoxExpenses, "NetProfit" to f.checkBoxNetProfit)
        tiles.forEach { (name, box) -> box.isChecked = preferences.getBoolean(FILTER_PREFIX + name, true) }
        // All starts checked only when every tile box is checked. Clicking it sets every tile to
        // All's new state.
        f.checkBoxAll.isChecked = tiles.values.all { it.isChecked }
        f.checkBoxAll.setOnClickListener { tiles.values.forEach { it.isChecked = f.checkBoxAll.isChecked } }
        f.imgBack.setOnClickListener { dialog.dismiss() }
        f.imgDone.setOnClickListener {
            // indexOfFirst gives -1 if no period box is checked, which can happen when the stored
            // period was outside 0 to 2. coerceAtLeast then saves 0, today.
            val editor = preferences.edit().putInt(PERIOD_KEY, periods.indexOfFirst { it.isChecked }.coerceAtLeast(0))
            tiles.forEach { (name, box) -> editor.putBoolean(FILTER_PREFIX + name, box.isChecked) }
            // The new choices are saved before reloadData runs, which reads them back from
            // preferences.
            editor.apply()
            dialog.dismiss()
            reloadData()
        }
        dialog.show()
    }

    /** Opens a new document's or product's editor as New Company does; without the plan its list's key shows why. */
    private fun openEditor(key: String, editor: Intent) {
        // Owner plan 1 opens the editor. Any other plan shows the list screen for key.
        if (AppConstants.planInfo.getOwnerPlan() == 1) startActivity(editor) else openKey(key)
    }

    private fun openKey(key: String) {
        // Only MainActivity and TabletActivity hosts can navigate. Under any other host the call
        // does nothing.
        when (val host = activity) {
            is MainActivity -> host.navigateToScreen(key, "", "")
            is TabletActivity -> host.openScreen(key, false, "")
        }
    }

    /**
     * name is both the preference suffix after FILTER_PREFIX and the key in showFilter's checkbox
     * map. The two places must spell it the same way, for example "OutStanding".
     */
    private class Tile(val name: String, val titleKey: String, val value: Double, val color: Int, val category: Int)

    companion object {
        private const val PERIOD_KEY = "dashboardPeriod"
        private const val FILTER_PREFIX = "dashboardShow"

        /** A tapped tile opens the list its figure comes from. */
        @JvmStatic
        fun applyPeriod(fragment: DashboardFragment, category: Int) {
            // The tiles here use categories 1, 2, 11 and 20. Sales, Outstanding and Overdue open
            // invoices, and Payments and NetProfit open received payments. 19 maps too, and any
            // other category returns without navigating.
            val key = when (category) {
                1 -> "InvoicesKey"
                2 -> "EstimatesKey"
                11 -> "ExpensesKey"
                19 -> "PaymentMadeTitleKey"
                20 -> "PaymentReceivedTitleKey"
                else -> return
            }
            fragment.openKey(key)
        }

        /** 0 today, 1 this week, 2 this month: start and end in milliseconds. */
        private fun periodRange(period: Int): Pair<Long, Long> {
            // The range starts at midnight today. Period 1 moves it back to the locale's first day
            // of this week, and period 2 moves it to the first of the month. Any other period
            // keeps today. The end is always now, so on a Wednesday with Sunday first, this week
            // runs from Sunday 00:00 to the present moment.
            val c = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }
            when (period) {
                1 -> c.set(Calendar.DAY_OF_WEEK, c.firstDayOfWeek)
                2 -> c.set(Calendar.DAY_OF_MONTH, 1)
            }
            return c.timeInMillis to System.currentTimeMillis()
        }
    }
}
