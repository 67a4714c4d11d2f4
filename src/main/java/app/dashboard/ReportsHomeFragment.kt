/*
 * Builds the reports home screen. It reads each report title from preferences, with English
 * defaults, and filters the titles by license features and enabled modules. It then groups them
 * into up to six expandable sections shown through ExpandableMenuAdapter, with a flat ListView of
 * titles alongside. onCreateView inflates the layout and calls initViews, which fills parentList,
 * creates the adapter through showReportList, restores the open group from
 * AppConstants.selectedReportIndex and wires the click handlers. A chosen title is mapped back to
 * a report fragment by getReportFragment or, under the alternate package name,
 * getPosReportFragment. On a TabletActivity the report fills the two-pane area; on a phone it
 * replaces this screen in container_body and retitles the action bar.
 */
package app.dashboard

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.View.GONE
import android.view.View.OnClickListener
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ExpandableMenuAdapter
import app.detail.AppUtils
import app.template.settings.ScannerFragment
import com.evdedor.Activity.TabletActivity
import com.evdedor.MainActivity
import com.evdedor.Models.ChildData
import com.evdedor.Models.ParentData
import com.evdedor.timetracker.R
import app.config.MessageConstants
import constants.AppConstants
import database.ActivityConstants
import java.util.Arrays

/**
 * One class serves both phones (single container plus action bar) and TabletActivity (two panes
 * plus a header row inside the layout). Almost every method branches on AppUtils.isTablet or on
 * the host activity's type.
 */
class ReportsHomeFragment : ScannerFragment(), OnClickListener {
    lateinit var mainView: View

    /**
     * Set only in initViews, on a phone whose host is MainActivity. The phone click paths
     * dereference it with !!, so they rely on that setup having happened.
     */
    var supportActionBar: ActionBar? = null
        private set
    lateinit var listView: ListView
    lateinit var exRecycle: RecyclerView
    lateinit var imgFilter: ImageView
    lateinit var rootLayout: RelativeLayout
    /**
     * Assigned only in showReportList. initViews must call that before attaching the adapter to
     * exRecycle or toggling a group, because reading an unset lateinit throws.
     */
    lateinit var recycleAdapter: ExpandableMenuAdapter
    /**
     * Groups handed to the adapter. initViews appends them in display order, and
     * AppConstants.selectedReportIndex is read as a position in this list.
     */
    private var parentList = ArrayList<ParentData>()

    /**
     * A null fragment is ignored. The replace targets MainActivity's container_body, where this
     * screen itself sits. commit() applies the change asynchronously.
     */
    private fun replaceFragment(fragment: Fragment?) {
        if (fragment != null) {
            val fm = requireActivity().supportFragmentManager
            val fragmentTransaction = fm.beginTransaction()
            fragmentTransaction.replace(R.id.container_body, fragment)
            fragmentTransaction.commit()
        }
    }

    /**
     * The options menu is requested only on phones, so onCreateOptionsMenu runs for this fragment
     * only there.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!AppUtils.isTablet(activity)) {
            setHasOptionsMenu(true)
        }
    }

    /**
     * Maps a displayed title back to its report fragment. It compares the title against the same
     * preference strings used to build the lists, so a translated label still routes correctly.
     * Branches are tested in order and the first equal string wins. Each branch dereferences
     * preferences with !!, so a null preferences throws. Example with default strings: "Bill
     * Report" gives InvoiceReportFragment.newInstance(4, "invoiceReport", 3), while "Invoice
     * Report" gives the same class with last argument 0.
     */
    fun getReportFragment(reportTitle: String?): Fragment? {
        var fragment: ScannerFragment? = null
        when {
            reportTitle == preferences!!.getString("SummaryReportKey", "Summary Report") -> {
                fragment = SummaryReportFragment()
            }
            reportTitle == preferences!!.getString("QuarterVewKey", "Quarters Report") -> {
                fragment = QuarterReportFragment.newInstance(1, "quarter")
            }
            reportTitle == preferences!!.getString("InvoiceAgingReportKey", "Invoice Aging Report") -> {
                fragment = InvoiceAgingReportFragment.newInstance(2, "invoiceagingreport")
            }
            reportTitle == preferences!!.getString("CustomerReportKey", "Sales by Customer Report") -> {
                fragment = CustomerReportFragment.newInstance(3, "customer")
            }
            reportTitle == preferences!!.getString("InvoiceReportKey", "Invoice Report") -> {
                fragment = InvoiceReportFragment.newInstance(4, "invoiceReport", 0)
            }
            reportTitle == preferences!!.getString("EstimateReportKey", "Estimate Report") -> {
                fragment = ReportFragment.newInstance(5, "estimateReport", 0)
            }
            reportTitle == preferences!!.getString("BillReportTitleKey", "Bill Report") -> {
                fragment = InvoiceReportFragment.newInstance(4, "invoiceReport", 3)
            }
            reportTitle == preferences!!.getString("PurchaseReportKey", "Purchase Order Report") -> {
                fragment = ReportFragment.newInstance(6, "purchaseorderReport", 1)
            }
            reportTitle == preferences!!.getString("PaymentReportKey", "Payment Report") -> {
                fragment = PaymentReportFragment.newInstance(7, "paymentreport", 0)
            }
            reportTitle == preferences!!.getString("StockReportKey", "Stock Report") -> {
                fragment = StockReportFragment.newInstance(15, "stockreport", 0)
            }
            reportTitle == preferences!!.getString("ProductSalesReportKey", "Sales by Product Report") -> {
                fragment = ProductReportFragment.newInstance(8, "salesReportByProduct", 0)
            }
            reportTitle == preferences!!.getString("TaskSalesReportKey", "Sales by Task Report") -> {
                fragment = TaskReportFragment.newInstance(9, "salesReportByTask", 0)
            }
            reportTitle == preferences!!.getString("ProductPurchaseReportKey", "Purchase by Product Report") -> {
                fragment = ProductReportFragment.newInstance(10, "purchaseReportByProduct", 1)
            }
            reportTitle == preferences!!.getString("TaskPurchaseReportKey", "Purchase by Task Report") -> {
                fragment = TaskReportFragment.newInstance(11, "purchaseReportByTask", 1)
            }
            reportTitle == preferences!!.getString("ProductProfitReportKey", "Profit by Product Report") -> {
                fragment = ProductReportFragment.newInstance(12, "profitReportByProduct", 2)
            }
            reportTitle == preferences!!.getString("ProfitAndLossKey", "Profit & Loss") -> {
                fragment = StockReportFragment.newInstance(16, "profitReportByProduct", 1)
            }
            reportTitle == preferences!!.getString("PaymentMadeTitleKey", "Payment Made") -> {
                fragment = PaymentReportFragment.newInstance(7, "paymentreport", 2)
            }
            reportTitle == preferences!!.getString("ExpenseReportKey", "Expense Report") -> {
                fragment = ExpenseReportFragment.newInstance(14, "expenseReport")
            }
            reportTitle == preferences!!.getString("Timelogreportkey", "Time Log Report") -> {
                fragment = TimeLogReportFragment.newInstance(17, "timeLogReport")
            }
            reportTitle == preferences!!.getString("TaxReportKey", "Tax Report") -> {
                fragment = TaxReportFragment.newInstance(13, "taxreport")
            }
            reportTitle == preferences!!.getString("ProjectReportTitleKey", "Project Report") -> {
                fragment = ProjectReportFragment.newInstance(18, "projectReport")
            }
            else -> {
                // Reached for a null title, for a title no branch names, and for a label whose
                // stored preference value changed after the lists were built.
                fragment = QuarterReportFragment.newInstance(1, "quarter")
            }
        }
        return fragment
    }

    /**
     * Same mapping and the same arguments per report as getReportFragment, but with fewer
     * branches. Estimate, Bill, Task sales, Task purchase, Payment Made, Time Log and Project
     * titles have no branch here, so they open the Quarters report through the else case.
     */
    fun getPosReportFragment(reportTitle: String?): Fragment? {
        var fragment: ScannerFragment? = null
        when {
            reportTitle == preferences!!.getString("SummaryReportKey", "Summary Report") -> {
                fragment = SummaryReportFragment()
            }
            reportTitle == preferences!!.getString("QuarterVewKey", "Quarters Report") -> {
                fragment = QuarterReportFragment.newInstance(1, "quarter")
            }
            reportTitle == preferences!!.getString("InvoiceAgingReportKey", "Invoice Aging Report") -> {
                fragment = InvoiceAgingReportFragment.newInstance(2, "invoiceagingreport")
            }
            reportTitle == preferences!!.getString("CustomerReportKey", "Sales by Customer Report") -> {
                fragment = CustomerReportFragment.newInstance(3, "customer")
            }
            reportTitle == preferences!!.getString("InvoiceReportKey", "Invoice Report") -> {
                fragment = InvoiceReportFragment.newInstance(4, "invoiceReport", 0)
            }
            reportTitle == preferences!!.getString("PurchaseReportKey", "Purchase Order Report") -> {
                fragment = ReportFragment.newInstance(6, "purchaseorderReport", 1)
            }
            reportTitle == preferences!!.getString("PaymentReportKey", "Payment Report") -> {
                fragment = PaymentReportFragment.newInstance(7, "paymentreport", 0)
            }
            reportTitle == preferences!!.getString("StockReportKey", "Stock Report") -> {
                fragment = StockReportFragment.newInstance(15, "stockreport", 0)
            }
            reportTitle == preferences!!.getString("ProductSalesReportKey", "Sales by Product Report") -> {
                fragment = ProductReportFragment.newInstance(8, "salesReportByProduct", 0)
            }
            reportTitle == preferences!!.getString("ProductPurchaseReportKey", "Purchase by Product Report") -> {
                fragment = ProductReportFragment.newInstance(10, "purchaseReportByProduct", 1)
            }
            reportTitle == preferences!!.getString("ProductProfitReportKey", "Profit by Product Report") -> {
                fragment = ProductReportFragment.newInstance(12, "profitReportByProduct", 2)
            }
            reportTitle == preferences!!.getString("ProfitAndLossKey", "Profit & Loss") -> {
                fragment = StockReportFragment.newInstance(16, "profitReportByProduct", 1)
            }
            reportTitle == preferences!!.getString("TaxReportKey", "Tax Report") -> {
                fragment = TaxReportFragment.newInstance(13, "taxreport")
            }
            reportTitle == preferences!!.getString("ExpenseReportKey", "Expense Report") -> {
                fragment = ExpenseReportFragment.newInstance(14, "expenseReport")
            }
            else -> {
                fragment = QuarterReportFragment.newInstance(1, "quarter")
            }
        }
        return fragment
    }

    /**
     * Needs mainView already inflated, so it is called from onCreateView. It sets up the header,
     * builds the flat title list and the grouped child lists, and applies the same feature gates
     * to both. It then creates the adapter, picks the initially expanded group and, on tablets,
     * the first report to show, and finally wires flat-list clicks.
     */
    fun initViews() {
        listView = mainView.findViewById<View>(R.id.listView) as ListView
        exRecycle = mainView.findViewById<View>(R.id.exRecycle) as RecyclerView
        rootLayout = mainView.findViewById<View>(R.id.rootLayout) as RelativeLayout
        val toolbarLayout = mainView.findViewById<View>(R.id.toolbarLayout) as LinearLayout
        // Phone: the title goes on the activity's action bar only when the host is MainActivity,
        // and the in-layout toolbar row is hidden in either case.
        if (!AppUtils.isTablet(activity)) {
            if (activity is MainActivity) {
                val activity = requireActivity() as AppCompatActivity
                supportActionBar = activity.supportActionBar
                supportActionBar!!.setTitle(preferences.getString("ReportsTitleKey", "Reports"))
            }
            toolbarLayout.visibility = GONE
        } else {
            // Tablet: toolBarLayout (capital B) is a different view id from toolbarLayout above.
            // Both end up visible, with the company selector and the filter icon hidden and the
            // header text set from preferences.
            val toolBarLayout = mainView.findViewById<View>(R.id.toolBarLayout)
            toolBarLayout.visibility = VISIBLE
            val llBackLayout: View = toolBarLayout.findViewById(R.id.companySelectionLayout)
            llBackLayout.visibility = GONE

            imgFilter = toolBarLayout.findViewById(R.id.imgFilter)
            imgFilter.visibility = GONE
            val tvHeader = toolBarLayout.findViewById<TextView>(R.id.tvHeader)
            toolbarLayout.visibility = VISIBLE
            tvHeader.text = preferences.getString("ReportsTitleKey", "Reports")

            // Header text is forced to black only when the stored theme colour equals
            // AppUtils.themeColor; otherwise it keeps the colour from the layout.
            if (preferences.getString("themeSelectedColor", "") == AppUtils.themeColor) {
                tvHeader.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(), R.color.black
                    )
                )
            }
        }
        // Flat title list, 21 entries by default. Its order decides which report a tablet opens
        // first, because arrReportList[0] is used further down.
        var arrReportTitle = arrayOf(
            preferences.getString("SummaryReportKey", "Summary Report"),
            preferences.getString("QuarterVewKey", "Quarters Report"),
            preferences.getString("InvoiceAgingReportKey", "Invoice Aging Report"),
            preferences.getString("InvoiceReportKey", "Invoice Report"),
            preferences.getString("EstimateReportKey", "Estimate Report"),
            preferences.getString("BillReportTitleKey", "Bill Report"),
            preferences.getString("PurchaseReportKey", "Purchase Order Report"),
            preferences.getString("PaymentReportKey", "Payment Report"),
            preferences.getString("StockReportKey", "Stock Report"),
            preferences.getString("CustomerReportKey", "Sales by Customer Report"),
            preferences.getString("ProductSalesReportKey", "Sales by Product Report"),
            preferences.getString("TaskSalesReportKey", "Sales by Task Report"),
            preferences.getString("ProductProfitReportKey", "Profit by Product Report"),
            preferences.getString("ProductPurchaseReportKey", "Purchase by Product Report"),
            preferences.getString("TaskPurchaseReportKey", "Purchase by Task Report"),
            preferences.getString("ProfitAndLossKey", "Profit & Loss"),
            preferences.getString("PaymentMadeTitleKey", "Payment Made"),
            preferences.getString("ExpenseReportKey", "Expense Report"),
            preferences.getString("ProjectReportTitleKey", "Project Report"),
            preferences.getString("Timelogreportkey", "Time Log Report"),
            preferences.getString("TaxReportKey", "Tax Report")
        )
        // Under the alternate package name the whole list is replaced by 12 titles in a fixed
        // order. Summary, Estimate, Bill, Stock, both Task reports, Payment Made, Project and Time
        // Log are left out, so the removals below find nothing for those.
        if (requireActivity().packageName == "com.evdedor.posandroid") {
            arrReportTitle = arrayOfNulls(12)
            arrReportTitle[0] = preferences.getString("QuarterVewKey", "Quarters Report")
            arrReportTitle[1] = preferences.getString("InvoiceAgingReportKey", "Invoice Aging Report")
            arrReportTitle[2] =
                preferences.getString("CustomerReportKey", "Sales by Customer Report")
            arrReportTitle[3] = preferences.getString("InvoiceReportKey", "Invoice Report")
            val purchase = preferences.getString("PurchaseReportKey", "Purchase Order Report")
            val payment = preferences.getString("PaymentReportKey", "Payment Report")
            val product = preferences.getString("ProductSalesReportKey", "Sales by Product Report")
            val purchaseReport =
                preferences.getString("ProductPurchaseReportKey", "Purchase by Product Report")
            val profitReport =
                preferences.getString("ProductProfitReportKey", "Profit by Product Report")
            val profit = preferences.getString("ProfitAndLossKey", "Profit & Loss")
            val tax = preferences.getString("TaxReportKey", "Tax Report")
            val expense = preferences.getString("ExpenseReportKey", "Expense Report")

            arrReportTitle[4] = purchase
            arrReportTitle[5] = payment
            arrReportTitle[6] = product
            arrReportTitle[7] = purchaseReport
            arrReportTitle[8] = profitReport
            arrReportTitle[9] = profit
            arrReportTitle[10] = tax
            arrReportTitle[11] = expense
        }
        // Copies the titles into a growable ArrayList so that entries can be removed. The
        // fixed-size list from Arrays.asList alone throws on remove.
        val arrayList = ArrayList(
            Arrays.asList(
                *arrReportTitle
            )
        )
        // ArrayList.remove(Object) drops only the first equal entry and does nothing when none is
        // present. An off invoice feature or a disabled module 1 removes six titles. Example: with
        // default strings, invoice off and estimate on, "Estimate Report" becomes the first entry.
        if ((AppConstants.licenseFeatures.invoice == ActivityConstants.getFeatureDisabled() ||
                    !AppUtils.isModuleEnabled(1))
        ) {
            arrayList.remove(
                preferences.getString("SummaryReportKey", "Summary Report")
            )
            arrayList.remove(
                preferences.getString("QuarterVewKey", "Quarters Report")
            )
            arrayList.remove(
                preferences.getString("InvoiceAgingReportKey", "Invoice Aging Report")
            )
            arrayList.remove(
                preferences.getString("CustomerReportKey", "Sales by Customer Report")
            )
            arrayList.remove(
                preferences.getString("InvoiceReportKey", "Invoice Report")
            )
            arrayList.remove(
                preferences.getString("PaymentReportKey", "Payment Report")
            )
        }
        // The estimate gate checks the license feature or module 2 and affects only the Estimate
        // title.
        if ((AppConstants.licenseFeatures.estimate == ActivityConstants.getFeatureDisabled() || !AppUtils.isModuleEnabled(2))
        ) {
            arrayList.remove(
                preferences.getString("EstimateReportKey", "Estimate Report")
            )
        }
        // The purchase gate (po feature or module 3) removes five titles, Stock among them. The
        // same condition keeps the Items group out of parentList below.
        if ((AppConstants.licenseFeatures.po == ActivityConstants.getFeatureDisabled() || !AppUtils.isModuleEnabled(3))
        ) {
            arrayList.remove(
                preferences.getString("BillReportTitleKey", "Bill Report")
            )
            arrayList.remove(
                preferences.getString("PurchaseReportKey", "Purchase Order Report")
            )
            arrayList.remove(
                preferences.getString("PaymentMadeTitleKey", "Payment Made")
            )
            arrayList.remove(
                preferences.getString("ExpenseReportKey", "Expense Report")
            )
            arrayList.remove(
                preferences.getString("StockReportKey", "Stock Report")
            )
        }
        // Project and Time Log are dropped either under the alternate package name or when the
        // time log feature or module 6 is off. The grouped view repeats this exact condition when
        // it assembles parentList.
        if (requireActivity().packageName == "com.evdedor.posandroid" || (AppConstants.licenseFeatures.timeLog == ActivityConstants.getFeatureDisabled() || !AppUtils.isModuleEnabled(
                6
            ))
        ) {
            arrayList.remove(
                preferences.getString("ProjectReportTitleKey", "Project Report")
            )
            arrayList.remove(
                preferences.getString("Timelogreportkey", "Time Log Report")
            )
        }

        // Group headings by position: 0 overview, 1 sales, 2 purchases and expenses, 3 items, 4
        // projects and time sheet, 5 taxes. The ParentData objects below take them by index.
        val arrTitle = arrayOf(
            preferences.getString("BusinessOverviewTitleKey", "Business Overview"),
            preferences.getString("SalesKey", "Sales"),
            preferences.getString("Purchases&ExpenseTitleKey", "Purchases & Expenses"),
            preferences.getString("ItemsTitleKey", "Items"),
            preferences.getString("ProjectsNTimesheetTitleKey", "Projects & Time Sheet"),
            preferences.getString("TaxesKey", "Taxes")
        )

        // One child list per heading. Each add passes an index equal to the list's current size,
        // so every add appends and the index only documents the order.
        val overChildList = ArrayList<ChildData>()
        val salesChildList = ArrayList<ChildData>()
        val puchaseExpenseChildList = ArrayList<ChildData>()
        val itemChildList = ArrayList<ChildData>()
        val projectTimeSheetChildList = ArrayList<ChildData>()
        val taxChildList = ArrayList<ChildData>()
        // The overview group holds Summary, Quarters, Profit by Product and Profit & Loss. Only
        // the first two are removed by the invoice gate below.
        overChildList.add(0, ChildData(preferences.getString("SummaryReportKey", "Summary Report")!!))
        overChildList.add(1, ChildData(preferences.getString("QuarterVewKey", "Quarters Report")!!))
        overChildList.add(
            2,
            ChildData(preferences.getString("ProductProfitReportKey", "Profit by Product Report")!!)
        )
        overChildList.add(
            3,
            ChildData(preferences.getString("ProfitAndLossKey", "Profit & Loss")!!)
        )



        salesChildList.add(
            0,
            ChildData(preferences.getString("InvoiceAgingReportKey", "Invoice Aging Report")!!)
        )
        salesChildList.add(
            1,
            ChildData(preferences.getString("InvoiceReportKey", "Invoice Report")!!)
        )
        // The sales group gets five children under the alternate package name. Otherwise it gets
        // seven, adding Estimate after Invoice and Task sales at the end.
        if (requireActivity().packageName == "com.evdedor.posandroid") {
            salesChildList.add(
                2,
                ChildData(preferences.getString("PaymentReportKey", "Payment Report")!!)
            )
            salesChildList.add(
                3,
                ChildData(preferences.getString("CustomerReportKey", "Sales by Customer Report")!!)
            )
            salesChildList.add(
                4,
                ChildData(
                    preferences.getString(
                        "ProductSalesReportKey",
                        "Sales by Product Report"
                    )!!
                )
            )
        } else {
            salesChildList.add(
                2,
                ChildData(preferences.getString("EstimateReportKey", "Estimate Report")!!)
            )
            salesChildList.add(
                3,
                ChildData(preferences.getString("PaymentReportKey", "Payment Report")!!)
            )
            salesChildList.add(
                4,
                ChildData(preferences.getString("CustomerReportKey", "Sales by Customer Report")!!)
            )
            salesChildList.add(
                5,
                ChildData(
                    preferences.getString(
                        "ProductSalesReportKey",
                        "Sales by Product Report"
                    )!!
                )
            )
            salesChildList.add(
                6,
                ChildData(
                    preferences.getString("TaskSalesReportKey", "Sales by Task Report")!!
                )
            )
        }
        // Each removal builds a fresh ChildData and relies on ChildData's equals to find the
        // stored entry. remove drops the first equal element and leaves the list unchanged when
        // none matches. Like the flat list, the invoice gate takes Summary and Quarters out of
        // overview and four titles out of sales.
        if ((AppConstants.licenseFeatures.invoice == ActivityConstants.getFeatureDisabled() || !AppUtils.isModuleEnabled(
                1
            ))
        ) {
            overChildList.remove(
                ChildData(
                    preferences.getString(
                        "SummaryReportKey",
                        "Summary Report"
                    )!!
                )
            )
            overChildList.remove(
                ChildData(
                    preferences.getString(
                        "QuarterVewKey",
                        "Quarters Report"
                    )!!
                )
            )
            salesChildList.remove(
                ChildData(
                    preferences.getString(
                        "InvoiceAgingReportKey",
                        "Invoice Aging Report"
                    )!!
                )
            )
            salesChildList.remove(
                ChildData(
                    preferences.getString(
                        "CustomerReportKey",
                        "Sales by Customer Report"
                    )!!
                )
            )
            salesChildList.remove(
                ChildData(
                    preferences.getString(
                        "InvoiceReportKey",
                        "Invoice Report"
                    )!!
                )
            )
            salesChildList.remove(
                ChildData(
                    preferences.getString(
                        "PaymentReportKey",
                        "Payment Report"
                    )!!
                )
            )
        }
        // The estimate gate here mirrors the flat list and touches only the sales group.
        if (((AppConstants.licenseFeatures.estimate == ActivityConstants.getFeatureDisabled()) ||
                    !AppUtils.isModuleEnabled(2))
        ) {
            salesChildList.remove(
                ChildData(
                    preferences.getString(
                        "EstimateReportKey",
                        "Estimate Report"
                    )!!
                )
            )
        }

        // The purchases and expenses group holds Bill, Purchase Order, Purchase by Product and
        // Payment Made. After those comes Expense alone under the alternate package name, or Task
        // purchase then Expense otherwise.
        puchaseExpenseChildList.add(
            0,
            ChildData(preferences.getString("BillReportTitleKey", "Bill Report")!!)
        )
        puchaseExpenseChildList.add(
            1,
            ChildData(
                preferences.getString("PurchaseReportKey", "Purchase Order Report")!!
            )
        )
        puchaseExpenseChildList.add(
            2,
            ChildData(
                preferences.getString(
                    "ProductPurchaseReportKey",
                    "Purchase by Product Report"
                )!!
            )
        )
        puchaseExpenseChildList.add(
            3,
            ChildData(preferences.getString("PaymentMadeTitleKey", "Payment Made")!!)
        )
        if (requireActivity().packageName == "com.evdedor.posandroid") {
            puchaseExpenseChildList.add(
                4,
                ChildData(preferences.getString("ExpenseReportKey", "Expense Report")!!)
            )
        } else {
            puchaseExpenseChildList.add(
                4,
                ChildData(
                    preferences.getString(
                        "TaskPurchaseReportKey",
                        "Purchase by Task Report"
                    )!!
                )
            )
            puchaseExpenseChildList.add(
                5,
                ChildData(preferences.getString("ExpenseReportKey", "Expense Report")!!)
            )
        }
        // Unlike the flat-list gate, this one keeps Bill and Purchase by Product in the group.
        // Only Purchase Order, Payment Made and Expense are removed when the purchase gate is
        // closed.
        if ((AppConstants.licenseFeatures.po == ActivityConstants.getFeatureDisabled() || !AppUtils.isModuleEnabled(
                3
            ))
        ) {
            puchaseExpenseChildList.remove(
                ChildData(
                    preferences.getString(
                        "PurchaseReportKey",
                        "Purchase Order Report"
                    )!!
                )
            )

            puchaseExpenseChildList.remove(
                ChildData(
                    preferences.getString(
                        "PaymentMadeTitleKey",
                        "Payment Made"
                    )!!
                )
            )

            puchaseExpenseChildList.remove(
                ChildData(
                    preferences.getString(
                        "ExpenseReportKey",
                        "Expense Report"
                    )!!
                )
            )

        }

        // Items, Projects and Tax start filled. Whether the Items and Projects groups are shown at
        // all is decided when parentList is assembled.
        itemChildList.add(
            0,
            ChildData(preferences.getString("StockReportKey", "Stock Report")!!)
        )
        projectTimeSheetChildList.add(
            0,
            ChildData(preferences.getString("ProjectReportTitleKey", "Project Report")!!)
        )
        projectTimeSheetChildList.add(
            1,
            ChildData(preferences.getString("Timelogreportkey", "Time Log Report")!!)
        )

        taxChildList.add(
            0,
            ChildData(preferences.getString("TaxReportKey", "Tax Report")!!)
        )


        val o = ParentData(
            arrTitle[0], overChildList, 0, false
        )
        val s = ParentData(
            arrTitle[1], salesChildList, 0, false
        )
        val p = ParentData(
            arrTitle[2], puchaseExpenseChildList, 0, false
        )
        val i = ParentData(
            arrTitle[3], itemChildList, 0, false
        )
        val pt = ParentData(
            arrTitle[4], projectTimeSheetChildList, 0, false
        )
        val t = ParentData(
            arrTitle[5], taxChildList, 0, false
        )


        // Display order: Overview, Sales and Purchases always come first. Items is added only
        // while the purchase gate is open, and Projects only under the opposite of the flat list's
        // Project/Time Log condition. Tax always comes last. Example: purchase on and time log off
        // gives five groups, with Tax at position 4.
        parentList.add(o)
        parentList.add(s)
        parentList.add(p)
        if (AppConstants.licenseFeatures.po != ActivityConstants.getFeatureDisabled() && AppUtils.isModuleEnabled(3)) {
            parentList.add(i)
        }
        if (requireActivity().packageName == "com.evdedor.posandroid" || (AppConstants.licenseFeatures.timeLog == ActivityConstants.getFeatureDisabled() || !AppUtils.isModuleEnabled(
                6
            ))
        ) {
            // When the projects group is left out, its children are removed too. The emptied list
            // then never matches in the selected-group scan below.
            projectTimeSheetChildList.remove(
                ChildData(preferences.getString("ProjectReportTitleKey", "Project Report")!!)
            )
            projectTimeSheetChildList.remove(
                ChildData(preferences.getString("Timelogreportkey", "Time Log Report")!!)
            )
        } else {
            parentList.add(pt)
        }
        parentList.add(t)


        // Snapshot of the filtered flat titles. Flat-list clicks index into it by row position,
        // and the tablet start-up path reads entry 0.
        val arrReportList =
            arrayList.toTypedArray()
        // Both views start visible. Each phone click path hides only the view it was triggered
        // from.
        listView.visibility = VISIBLE
        exRecycle.visibility = VISIBLE
        val layoutManager = LinearLayoutManager(activity)
        // Must run before exRecycle.adapter is assigned below, because showReportList is what sets
        // the lateinit recycleAdapter. By this point parentList already holds every group.
        if (AppUtils.isTablet(activity)) {
            showReportList(preferences.getString("QuarterVewKey", "Quarters Report"))
        } else {
            showReportList("")
        }

        // Finds which group contains AppConstants.selectedReportName, ignoring case. The scans run
        // in group order and each match overwrites the index, so a title present in two groups
        // resolves to the later one. With no match, the value stored earlier is kept. Example:
        // "stock report" sets the index to 3.
        if (overChildList.size > 0) {
            for (i in overChildList.indices) {
                if (overChildList[i].childTitle.equals(
                        AppConstants.selectedReportName, ignoreCase = true
                    )
                ) {
                    AppConstants.selectedReportIndex = 0
                }
            }
        }
        if (salesChildList.size > 0) {
            for (i in salesChildList.indices) {
                if (salesChildList[i].childTitle.equals(
                        AppConstants.selectedReportName, ignoreCase = true
                    )
                ) {
                    AppConstants.selectedReportIndex = 1
                }
            }
        }
        if (puchaseExpenseChildList.size > 0) {
            for (i in puchaseExpenseChildList.indices) {
                if (puchaseExpenseChildList[i].childTitle.equals(
                        AppConstants.selectedReportName, ignoreCase = true
                    )
                ) {
                    AppConstants.selectedReportIndex = 2
                }
            }
        }
        if (itemChildList.size > 0) {
            for (i in itemChildList.indices) {
                if (itemChildList[i].childTitle.equals(
                        AppConstants.selectedReportName, ignoreCase = true
                    )
                ) {
                    AppConstants.selectedReportIndex = 3
                }
            }
        }
        if (projectTimeSheetChildList.size > 0) {
            for (i in projectTimeSheetChildList.indices) {
                if (projectTimeSheetChildList[i].childTitle.equals(
                        AppConstants.selectedReportName, ignoreCase = true
                    )
                ) {
                    AppConstants.selectedReportIndex = 4
                }
            }
        }
        // Tax's index depends on whether the projects group is in parentList. It is 5 when that
        // group is shown and 4 otherwise.
        if (taxChildList.size > 0) {
            for (i in taxChildList.indices) {
                if (taxChildList[i].childTitle.equals(
                        AppConstants.selectedReportName,
                        ignoreCase = true
                    )
                ) {
                    // the tax group moves down one place when the project group is shown
                    if (requireActivity().packageName != "com.evdedor.posandroid" && AppConstants.licenseFeatures.timeLog != ActivityConstants.getFeatureDisabled() && AppUtils.isModuleEnabled(
                            6
                        )
                    ) {
                        AppConstants.selectedReportIndex = 5
                    } else {
                        AppConstants.selectedReportIndex = 4
                    }
                }
            }
        }

        exRecycle.layoutManager = layoutManager
        exRecycle.adapter = recycleAdapter

        // A phone reopens the remembered group. A TabletActivity in landscape always resets to the
        // first group and stores 0. Other tablet cases reopen the remembered group.
        if (!AppUtils.isTablet(AppUtils.currentContext)) {
            recycleAdapter.toggleItem(AppConstants.selectedReportIndex)
        } else {
            val mainContext = AppUtils.currentContext
            if (AppUtils.isTablet(mainContext) && mainContext is TabletActivity && mainContext.resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE
            ) {
                AppConstants.selectedReportIndex = 0
                recycleAdapter.toggleItem(0)
            } else {
                recycleAdapter.toggleItem(AppConstants.selectedReportIndex)
            }
        }

        // A TabletActivity fills its report pane at once with the first flat title through
        // getReportFragment, even under the alternate package name. Tax Report is never removed
        // from the flat list, so entry 0 always exists. Example: default strings with invoice on
        // give "Summary Report", which maps to SummaryReportFragment.
        if ((activity is TabletActivity)) {
            (activity as TabletActivity?)!!.replaceTwoPaneFragment(
                getReportFragment(arrReportList[0])
            )
        }

        // On a tablet, a flat-list click routes the title into the two-pane area, picking the
        // mapper by package name. On a phone it hides the list, calls toggleBackArrow(false),
        // retitles the action bar and replaces this screen. The phone branch needs a MainActivity
        // host, because the cast and the supportActionBar !! throw otherwise.
        listView.onItemClickListener =
            OnItemClickListener { parent, view, position, id ->
                if (activity is TabletActivity) {
                    if (requireActivity().packageName == "com.evdedor.posandroid") {
                        (requireActivity() as TabletActivity).replaceTwoPaneFragment(
                            getPosReportFragment(
                                arrReportList[position]
                            )
                        )
                    } else {
                        (requireActivity() as TabletActivity).replaceTwoPaneFragment(
                            getReportFragment(
                                arrReportList[position]
                            )
                        )
                    }
                } else {
                    listView.visibility = GONE
                    (activity as MainActivity?)!!.toggleBackArrow(false)
                    supportActionBar!!.setTitle(arrReportList[position])

                    if (requireActivity().packageName == "com.evdedor.posandroid") {
                        replaceFragment(
                            getPosReportFragment(arrReportList[position])
                        )
                    } else {
                        replaceFragment(
                            getReportFragment(arrReportList[position])
                        )
                    }
                }
                // A message appears only when AppUtils.getReportEnTitle returns something
                // non-empty. String.replace with ignoreCase false puts that title in place of
                // every "%s" in the message format.
                if (AppUtils.getReportEnTitle(activity, arrReportList[position]) != "") {
                    AppUtils.showMessage(
                        activity,
                        MessageConstants.getMessageFormat().replace(
                            "%s",
                            AppUtils.getReportEnTitle(activity, arrReportList[position]),
                            false
                        )
                    )
                }
            }
    }

    /**
     * Clears items already in the menu, then inflates import_export_menu with the activity's
     * inflater rather than the passed one. It hides export, print, barcode, split, search and
     * preview, so none of these six appear on this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater1: MenuInflater) {
        menu.clear()
        val menuInflater = requireActivity().menuInflater
        menuInflater.inflate(R.menu.import_export_menu, menu)

        // Each lookup assumes import_export_menu defines the id. A missing id makes the visibility
        // call throw.
        val mExport = menu.findItem(R.id.actionExport)
        val mPrint = menu.findItem(R.id.actionPrint)

        mExport.isVisible = false
        mPrint.isVisible = false
        val filterList = menu.findItem(R.id.actionBarcode)
        filterList.isVisible = false
        val split = menu.findItem(R.id.actionSplit)
        split.isVisible = false
        val search = menu.findItem(R.id.action_search)
        search.isVisible = false
        val preview = menu.findItem(R.id.actionPreview)
        preview.isVisible = false
        super.onCreateOptionsMenu(menu, menuInflater)
    }


    /**
     * Inflation must happen before initViews, which finds every child view through mainView.
     * initViews therefore runs again each time the view is created.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        mainView = inflater.inflate(R.layout.home_main_layout,container,false)
        initViews()
        return mainView
    }

    override fun onClick(v: View) {}

    /**
     * On tablets, containerOne in the host's binding is made visible again when this screen
     * pauses. The cast assumes any tablet host is a TabletActivity and throws for any other host.
     */
    override fun onPause() {
        super.onPause()
        if (AppUtils.isTablet(requireActivity())) {
            (activity as TabletActivity?)!!.binding.containerOne.visibility = VISIBLE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        AppUtils.isTablet(AppUtils.currentContext)

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Creates the adapter over parentList with a child-tap callback. The callback has the same
     * tablet/phone split as the flat-list click, except that the phone path hides exRecycle
     * instead of the list.
     */
    fun showReportList(title: String?) {
        val fragmentActivity = requireActivity()
        recycleAdapter = ExpandableMenuAdapter(fragmentActivity, parentList,
            object : ExpandableMenuAdapter.ChildClickListener {
                override fun onChildSelected(index: Int, reportTitle: String) {
                    if (activity is TabletActivity) {
                        if (requireActivity().packageName == "com.evdedor.posandroid") {
                            (activity as TabletActivity?)!!.replaceTwoPaneFragment(
                                getPosReportFragment(
                                    reportTitle
                                )
                            )
                        } else {
                            (activity as TabletActivity?)!!.replaceTwoPaneFragment(
                                getReportFragment(
                                    reportTitle
                                )
                            )
                        }
                    } else {
                        exRecycle.visibility = GONE
                        (activity as MainActivity?)!!.toggleBackArrow(false)
                        supportActionBar!!.setTitle(reportTitle)
                        // Stored only on the phone path. initViews reads it the next time it runs
                        // to choose which group to expand.
                        AppConstants.selectedReportName = reportTitle

                        if (requireActivity().packageName == "com.evdedor.posandroid") {
                            replaceFragment(
                                getPosReportFragment(reportTitle)
                            )
                        } else {
                            replaceFragment(
                                getReportFragment(reportTitle)
                            )
                        }
                    }
                    // Same message step as the flat-list click: the format's "%s" is filled with
                    // the title from AppUtils.getReportEnTitle, and nothing is shown when that
                    // lookup is empty.
                    if (AppUtils.getReportEnTitle(activity, reportTitle) != "") {
                        AppUtils.showMessage(
                            activity,
                            MessageConstants.getMessageFormat().replace(
                                "%s",
                                AppUtils.getReportEnTitle(activity, reportTitle),
                                false
                            )
                        )
                    }
                }
            }
        )
    }
}
