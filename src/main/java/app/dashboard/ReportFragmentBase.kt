/*
 * Drives the WebView reports. Saved filters are restored per report, the subclass's fill() runs on
 * a worker thread to declare columns and rows, and the result is packed into reportParams, which
 * PageClient pushes into the page once it loads. The filter chips open the contact or date
 * dialogs, whose results return through onActivityResult, are saved under a key built from
 * reportId and reportType, and call load() again. Export reads the rows and labels left by the
 * last build(), and the PDF export reads reportParams.
 */
package app.dashboard

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.FilterAdapter
import app.databinding.ReportFragmentBinding
import app.detail.AppUtils
import app.detail.ParcelablePeopleDetail
import app.detail.PeopleDetailStore
import app.document.CsvWriter
import app.datefilter.DateFilterDialog
import app.sidemenu.FilterDialogFragment
import app.template.settings.ScannerFragment
import com.evdedor.Models.KeyValueData
import com.evdedor.timetracker.R
import com.google.gson.Gson
import database.DatabaseHelper
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Calendar
import java.util.TreeMap

/** The report layout's views under the names the report page clients use. */
val ReportFragmentBinding.loadingView: View get() = loaderLayout
val ReportFragmentBinding.progressBar: View get() = loaderLayout
val ReportFragmentBinding.webView: WebView get() = reportWebView
fun ScannerFragment.preferences(): SharedPreferences = getPreferences()

/** Puts ReportsHomeFragment's arguments (report id, tag, variant flag) on a report fragment. */
fun <T : Fragment> T.reportArgs(someInt: Int, someTitle: String?, flag: Int): T = apply {
    // These keys match what onViewCreated reads back: someInt becomes reportId and flag becomes
    // reportType.
    arguments = Bundle().apply { putInt("someInt", someInt); putString("someTitle", someTitle); putInt("flag", flag) }
}

/**
 * Shared body of the WebView reports: contact and date filter chips, rows read from the database on
 * a worker thread into reportParams, the hand-off to Reports/newreport.html, and CSV/PDF export.
 * A report gives its title, page clients and fill(), which declares columns (col) and rows (row).
 */
abstract class ReportFragmentBase : ScannerFragment() {
    lateinit var binding: ReportFragmentBinding
    /**
     * build() fills a new map and assigns it only at its end, so readers get either the previous
     * complete map or the new one. The getters below all return this same map.
     */
    @JvmField var reportParams = HashMap<String, Any>()
    val reportData: HashMap<String, Any> @JvmName("reportDataMap") get() = reportParams
    fun getReportData() = reportParams
    fun getReportParams() = reportParams
    fun getBindingOf() = binding
    fun getReportBinding() = binding
    /**
     * reportId and reportType are set in onViewCreated from the arguments, defaulting to 0, and
     * they form part of prefix.
     */
    var reportId = 0
    var reportType = 0
    /** Chart the page draws: type bar|pie|line, x = label column, y = summed column. */
    protected val chart = HashMap<String, Any>()
    /**
     * Epoch millis of the chosen range; 0 in either field turns the date filter off (see dateIn).
     */
    protected var from = 0L
    protected var to = 0L
    /**
     * Comma-joined contact pks; an empty string means every contact.
     */
    protected var people = ""
    /**
     * The columns, rows and row dates collected by fill(). rows and dates grow together in row(),
     * so dates[i] belongs to rows[i].
     */
    private var labels = ArrayList<TreeMap<String, Any>>()
    private var rows = ArrayList<MutableMap<String, Any>>()
    private var dates = ArrayList<Long>()
    private var contacts = ArrayList<ParcelablePeopleDetail>()
    private lateinit var filterAdapter: FilterAdapter
    /**
     * For example, reportId 5 with reportType 1 gives "report5_1", so each variant of a report
     * keeps its own saved filters.
     */
    private val prefix get() = "report${reportId}_${reportType}"

    abstract fun title(): String
    /**
     * The default chrome client hides the loader on any console message from the page.
     */
    protected open fun clients(): Pair<WebViewClient, WebChromeClient> = PageClient() to object : WebChromeClient() {
        override fun onConsoleMessage(message: android.webkit.ConsoleMessage): Boolean { hideLoading(); return super.onConsoleMessage(message) }
    }

    /** Hands reportParams, the chart options and the theme colours to the page once it has loaded. */
    private inner class PageClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            // The page can finish after the fragment has left its activity; the preferences and
            // binding are not touched then.
            if (activity == null || !isAdded) return
            hideLoading()
            // The dark-theme colour is sent as black; otherwise the saved theme colour is sent,
            // defaulting to #007aff.
            val colour = if (preferences.getString("themeSelectedColor", "") == AppUtils.darkThemeColor) "#000000" else preferences.getString("themeSelectedColor", "#007aff")
            // callFromActivity receives the report params as JSON, the chart options, the colour
            // twice and the "Total" label.
            view.loadUrl("javascript:callFromActivity(${Gson().toJson(reportParams)},${getChartOptions()},\"$colour\",\"$colour\",\"${preferences.getString("TotalKey", "Total")}\")")
        }
    }
    /** Reads the rows; db is open, from/to (0 = no limit) and people (pks) hold the filters. */
    protected abstract fun fill(db: SQLiteDatabase)
    /** Contacts offered by the filter: "1" customers, "0" vendors. */
    protected open fun contactType() = "1"
    /** Orders the row dates for filter_date. */
    protected open fun dateOrder(): Comparator<Long> = DashboardLongComparator()

    /**
     * Prefers the chart copied into reportParams by build(), and falls back to the live chart map
     * before the first build.
     */
    open fun getChartOptions(): String = Gson().toJson(reportParams["chart"] ?: chart)
    fun scriptArgument() = getChartOptions()
    fun showPreviewAlert() { hideLoading(); showPreviewFailedAlert() }
    fun dismissLoading() = hideLoading()
    fun hideLoading() { if (activity != null && isAdded) binding.loaderLayout.visibility = View.GONE }
    fun reloadReport() = load()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones use the options menu for export; tablets get the export icon in the toolbar
        // instead (see onViewCreated).
        if (!AppUtils.isTablet(activity)) setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ReportFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        reportId = arguments?.getInt("someInt") ?: 0
        reportType = arguments?.getInt("flag") ?: 0
        binding.tvNoRecord.text = preferences.getString("NoRecordsKey", "No Records")
        binding.tvPleaseWait.text = preferences.getString("PleaseWaitMsg", "Please Wait...")
        // The page is driven by the javascript: call in PageClient, so JavaScript must be on.
        binding.reportWebView.settings.javaScriptEnabled = true
        binding.reportWebView.settings.domStorageEnabled = true
        if (AppUtils.isTablet(requireActivity())) {
            binding.toolBarLayout.root.visibility = View.VISIBLE
            binding.toolBarLayout.headerText.text = title()
            binding.toolBarLayout.filterImage.visibility = View.VISIBLE
            binding.toolBarLayout.filterImage.setImageResource(R.drawable.ic_export)
            binding.toolBarLayout.filterImage.setOnClickListener { export() }
        }
        // The saved filters are restored before load(), so the first query is already filtered.
        people = preferences.getString(AppUtils.prefKey(activity, "${prefix}People"), "")!!
        from = preferences.getLong(AppUtils.prefKey(activity, "${prefix}From"), 0)
        to = preferences.getLong(AppUtils.prefKey(activity, "${prefix}To"), 0)
        contacts = PeopleDetailStore().loadPeopleDetails(requireActivity(), contactType(), "ALL", "no")
        filterAdapter = FilterAdapter(requireActivity(), chips(), false, true, -1, object : FilterAdapter.FilterListener {
            // A chip's tap opens its dialog; its close icon (shown once a filter is set) clears the date.
            override fun onClearClicked(position: Int) { if (position == 1) saveRange("", 0, 0) }
            override fun onItemSelected(position: Int) {
                val frag = if (position == 0) FilterDialogFragment() else DateFilterDialog()
                val args = Bundle()
                if (position == 0) {
                    // With no saved pks every contact is preselected; otherwise only the contacts
                    // whose pk was saved are selected.
                    val pks = people.split(",").filter { it.isNotEmpty() }
                    contacts.forEach { it.selected = pks.isEmpty() || pks.contains(it.pk) }
                    args.putString("comingFrom", "Report")
                    args.putParcelableArrayList("selectedContactList", contacts)
                    // The dialog's contactType is the inverse of contactType(): "1" (customers) is
                    // sent as 0.
                    args.putInt("contactType", if (contactType() == "1") 0 else 1)
                } else {
                    args.putString("dateFilter", preferences.getString(AppUtils.prefKey(activity, "${prefix}DateLabel"), "")!!.ifEmpty { getString(R.string.menu_all) })
                    args.putLong("FROM", from); args.putLong("TO", to)
                }
                frag.arguments = args
                // The request code is 1336 + chip position, so the contact dialog answers with
                // 1336 and the date dialog with 1337, as onActivityResult expects.
                frag.setTargetFragment(this@ReportFragmentBase, 1336 + position)
                requireActivity().supportFragmentManager.beginTransaction().add(frag, "ReportFilter").commit()
            }
        })
        binding.recyclerViewFilter.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerViewFilter.adapter = filterAdapter
        load()
    }

    private fun chips(): ArrayList<KeyValueData> {
        val all = preferences.getString("AllKey", "All")!!
        val date = preferences.getString(AppUtils.prefKey(activity, "${prefix}DateLabel"), "")!!.ifEmpty { all }
        // The first chip shows the number of chosen contacts, e.g. people "4,9,12" shows "3", or
        // "All" when there is no filter. The second chip shows the saved date label.
        return arrayListOf(KeyValueData(all, if (people.isEmpty()) all else people.split(",").size.toString(), ""),
            KeyValueData(all, date, preferences.getString("DateRangeKey", "Date Range")))
    }

    private fun saveRange(label: String, f: Long, t: Long) {
        // The fields are updated before load() runs, and the queries read them.
        from = f; to = t
        preferences.edit().putString(AppUtils.prefKey(activity, "${prefix}DateLabel"), label)
            .putLong(AppUtils.prefKey(activity, "${prefix}From"), f).putLong(AppUtils.prefKey(activity, "${prefix}To"), t).apply()
        load()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // A cancelled dialog or a missing result leaves the filters unchanged.
        if (resultCode != Activity.RESULT_OK || intent == null) return
        if (requestCode == 1336) {
            @Suppress("UNCHECKED_CAST")
            val picked = intent.getSerializableExtra("selectedContactList") as? ArrayList<ParcelablePeopleDetail> ?: return
            // When every contact is picked, the filter is stored as empty, so peopleIn adds no
            // clause at all. A null pk is stored as empty and later dropped by peopleIn.
            people = if (picked.size == contacts.size) "" else picked.joinToString(",") { it.pk ?: "" }
            preferences.edit().putString(AppUtils.prefKey(activity, "${prefix}People"), people).apply()
            load()
        } else if (requestCode == 1337) {
            saveRange(intent.getStringExtra("dateFilter") ?: "", intent.getLongExtra("FROM", 0), intent.getLongExtra("TO", 0))
        }
    }

    /** Loads the rows off the UI thread, then shows the page or the no-records view. */
    fun load() {
        if (activity == null || !isAdded) return
        // The loader is shown here and hidden by PageClient, by the chrome client, or in the
        // no-records branch below.
        binding.loaderLayout.visibility = View.VISIBLE
        binding.linearNoRecord.visibility = View.GONE
        // The activity is captured before the thread starts, because the fragment may detach while
        // the queries run.
        val act = requireActivity()
        Thread {
            // Locking on the fragment keeps two overlapping loads from filling the shared lists at
            // the same time. The row check runs inside the lock, so it sees this build's rows.
            val hasRows = synchronized(this) { build(act); rows.isNotEmpty() }
            act.runOnUiThread {
                // The fragment can be detached by the time the worker finishes, so the check is
                // repeated on the UI thread.
                if (activity == null || !isAdded) return@runOnUiThread
                filterAdapter.setFilterList(chips())
                if (hasRows) {
                    binding.reportWebView.visibility = View.VISIBLE
                    // The clients are set before loadUrl so that onPageFinished reaches the
                    // report's client.
                    binding.reportWebView.webViewClient = clients().first
                    binding.reportWebView.webChromeClient = clients().second
                    binding.reportWebView.loadUrl("file:///android_asset/Reports/newreport.html")
                } else {
                    binding.reportWebView.visibility = View.INVISIBLE
                    binding.linearNoRecord.visibility = View.VISIBLE
                    hideLoading()
                }
            }
        }.start()
    }

    private fun build(act: Activity) {
        // Every list and the chart are reset before fill(), so nothing from an earlier load
        // carries over.
        labels = ArrayList(); rows = ArrayList(); dates = ArrayList(); chart.clear()
        val db = DatabaseHelper(act).open()
        // The database is closed even if fill() throws; the exception still ends the worker
        // thread.
        try { fill(db.sqliteDb!!) } finally { db.close() }
        val p = HashMap<String, Any>()
        p["report_type"] = reportId
        p["report_title"] = title()
        p["mindecimaldigit"] = firstValue
        p["maxdecimaldigit"] = firstValue
        p["lang_local2"] = "$thirdValue-$secondValue"
        p["total_key"] = preferences.getString("TotalKey", "Total")!!
        p["label"] = labels
        p["value"] = rows
        // A copy is stored so that the next build's chart.clear() cannot change the params that
        // were already sent.
        p["chart"] = HashMap(chart)
        // Per-currency sums of each totalled column, in first-appearance order of the currencies.
        val totals = TreeMap<String, Any>()
        for (l in labels.filter { it["istotal"] == true }) {
            val key = l["key"].toString()
            // For example, for the column "amount", rows in "$,USD" worth 10 and 5 and a row in
            // "€,EUR" worth 3 give amount_total = [USD 15, EUR 3].
            totals["${key}_total"] = rows.groupBy { it["currencylocale"].toString() }.map { (cur, list) ->
                val parts = AppUtils.splitCurrencyPair(cur)
                mapOf("symbol" to parts[0], "code" to parts[1], "currencylocale" to cur,
                    "amount" to list.sumOf { (it[key] as? Number)?.toDouble() ?: 0.0 })
            }
        }
        p["total"] = totals
        // Rows added with date 0 are left out. With no dated rows, both ends fall back to the
        // current time.
        val sorted = dates.filter { it > 0 }.sortedWith(dateOrder())
        val now = System.currentTimeMillis().toString()
        p["filter_date"] = mapOf("start_date" to (sorted.firstOrNull()?.toString() ?: now), "end_date" to (sorted.lastOrNull()?.toString() ?: now))
        reportParams = p
    }

    /** Declares a column; money columns carry the row's currency and are totalled per currency. */
    protected fun col(key: String, text: String?, money: Boolean = false, total: Boolean = money) {
        labels.add(TreeMap<String, Any>().apply {
            put("key", key); put("text", text ?: key); put("isfilter", true)
            put("istotal", total); put("hascurrency", money); put("hascurrencytotal", money && total)
        })
    }

    /**
     * Reads a localised string from the preferences, with def used when the key is absent.
     */
    protected fun label(key: String, def: String) = preferences.getString(key, def)!!

    /** Adds a row in the currency given as "symbol,code" (the documents' selectedcurrency). */
    protected fun row(currency: String?, date: Long, values: Map<String, Any?>) {
        val parts = AppUtils.splitCurrencyPair(currency ?: "")
        val r = LinkedHashMap<String, Any>()
        // Null values are stored as "", because the row map cannot hold null.
        values.forEach { (k, v) -> r[k] = v ?: "" }
        r["currencylocale"] = currency ?: ""; r["symbol"] = parts[0]; r["code"] = parts[1]
        // A date of 0 adds no "date" field, but it is still appended to dates, which keeps that
        // list aligned with rows.
        if (date > 0) r["date"] = AppUtils.formatMillis(date, "yyyy-MM-dd HH:mm:ss")
        rows.add(r); dates.add(date)
    }

    /** Rows of a query as column-name maps; values are Double, String or null. */
    protected fun query(db: SQLiteDatabase, sql: String, args: List<Any?>): List<Map<String, Any?>> =
        db.rawQuery(sql, args.map { it?.toString() ?: "" }.toTypedArray()).use { c ->
            val out = ArrayList<Map<String, Any?>>()
            while (c.moveToNext()) out.add((0 until c.columnCount).associate { i ->
                c.getColumnName(i) to when (c.getType(i)) {
                    // Integers also come back as Double (a count of 3 reads as 3.0); num() and
                    // millis() convert them back.
                    android.database.Cursor.FIELD_TYPE_INTEGER, android.database.Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
                    android.database.Cursor.FIELD_TYPE_NULL -> null
                    else -> c.getString(i)
                }
            })
            out
        }

    /** " AND col BETWEEN ? AND ?" for the chosen dates (from and to take their whole days), else "". */
    protected fun dateIn(col: String, a: MutableList<Any?>): String {
        // If either end is 0 the whole filter is dropped, even when the other end is set.
        if (from == 0L || to == 0L) return ""
        val day = { ms: Long -> Calendar.getInstance().apply { timeInMillis = ms; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis }
        // from moves back to local midnight of its day, and to moves forward to 23:59:59.999 of
        // its day (midnight + 86,399,999 ms), so both whole days are included.
        a.add(day(from)); a.add(day(to) + 86_399_999L)
        return " AND $col BETWEEN ? AND ?"
    }

    /** " AND col IN (..)" for the chosen contacts, else "". */
    protected fun peopleIn(col: String, a: MutableList<Any?>): String {
        val pks = people.split(",").filter { it.isNotEmpty() }
        if (pks.isEmpty()) return ""
        a.addAll(pks)
        // One placeholder per pk, e.g. three pks give " AND col IN (?,?,?)".
        return " AND $col IN (${pks.joinToString(",") { "?" }})"
    }

    /** Contact name column of a query joined with people p. */
    protected val NAME = "COALESCE(NULLIF(p.organixation,''), TRIM(IFNULL(p.firstname,'')||' '||IFNULL(p.lastname,'')))"
    protected fun chart(type: String, x: String, y: String) { chart["type"] = type; chart["x"] = x; chart["y"] = y }
    protected fun day(v: Any?) = if (millis(v) > 0) AppUtils.formatMillis(millis(v), "yyyy-MM-dd") else ""
    /** Sales documents are invoice rows of every type but 3 (bills). */
    protected fun docType(purchase: Boolean) = if (purchase) "d.type=3" else "d.type!=3"
    /**
     * Numbers pass through, numeric strings are parsed ("12.5" → 12.5), and null or any other text
     * gives 0.0.
     */
    protected fun num(v: Any?) = (v as? Number)?.toDouble() ?: v?.toString()?.toDoubleOrNull() ?: 0.0
    /**
     * The Double is truncated, so stored millis read as Double come back exact.
     */
    protected fun millis(v: Any?) = num(v).toLong()
    /**
     * Calendar months run from 0 to 11, so August (7) gives 7/3+1 = Q3.
     */
    protected fun quarterOf(ms: Long) = Calendar.getInstance().let { it.timeInMillis = ms; "Q${it.get(Calendar.MONTH) / 3 + 1} ${it.get(Calendar.YEAR)}" }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        requireActivity().menuInflater.inflate(R.menu.import_export_menu, menu)
        for (id in intArrayOf(R.id.actionBarcode, R.id.actionSplit, R.id.action_search)) menu.findItem(id)?.isVisible = false
        menu.findItem(R.id.actionExport)?.isVisible = true
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Other items return false so that other handlers can process them.
        if (item.itemId != R.id.actionExport) return false
        export()
        return true
    }

    /** Export needs a verified email and a premium account, like the payment report's. */
    private fun export() {
        // The checks run in this order; an empty report shows no dialog at all.
        if (!preferences.getBoolean("email_verified", constants.AppConstants.DEFAULT_VERIFY_EMAIL)) return showUnverifiedAlert()
        if (!AppUtils.isPremiumUser()) return showUpgradeDialog()
        if (rows.isEmpty()) return
        val items = arrayOf(preferences.getString("CSVKey", "CSV"), preferences.getString("PDFKey", "PDF"))
        android.app.AlertDialog.Builder(activity).setTitle(preferences.getString("ExportKey", "Export"))
            .setItems(items) { _, which -> if (which == 0) exportCsv() else exportPdf() }.show()
    }

    /** Writes the rows under their column titles; money cells read "symbol amount code". */
    fun exportCsv(): File? {
        val out = JSONArray()
        for (r in rows) out.put(JSONObject().apply {
            for (l in labels) {
                val v = r[l["key"].toString()] ?: ""
                // A money cell joins the symbol, the formatted amount and the code, e.g. "$12.50
                // USD". The trim drops the trailing space when the code is empty.
                put(l["text"].toString(), if (l["hascurrency"] == true) "${r["symbol"]}${AppUtils.formatAmount(v)} ${r["code"]}".trim() else v.toString())
            }
        })
        // Runs of characters that are not letters or digits become "_", e.g. "Profit & Loss" gives
        // Profit_Loss_<millis>.csv.
        val file = File(AppUtils.exportDirectory(requireActivity()), title().replace(Regex("[^A-Za-z0-9]+"), "_") + "_" + System.currentTimeMillis() + ".csv")
        // If the write fails, nothing is shared and null is returned.
        if (!CsvWriter.writeToFile(CsvWriter.buildCsv(out, ",", "\""), file)) return null
        startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/*")
            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireActivity(), "com.evdedor.timetracker.provider", file)), title()))
        return file
    }

    protected open fun exportPdf() {
        // Mode 1 opens the PDF once it is written. A copy of filter_date supplies the start and
        // end dates for the subtitle.
        ReportPrinter(requireActivity(), 1, reportParams, HashMap(reportParams["filter_date"] as Map<String, Any>), null)
    }
}
