/*
 * Loads time logs through TimeLogLoader and keeps those whose notes or name contain the search
 * text. On every reload it rebuilds a flat list of month header rows, each followed by its log
 * rows, and hands that list to a new TimelogAdapter. Search typing, pull-to-refresh, timer saves,
 * deletes, returns from TimelogActivity and configuration changes all run reloadData, which also
 * refreshes the footer count and hours:minutes total. Database writes open a DatabaseHelper,
 * write, close it, and call AppUtils.notifyDataChanged before reloading. selectedIds and
 * isEditMode decide both what the adapter shows as selected and what the footer totals.
 */
package app.timelog

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.TimelogAdapter
import app.databinding.TimelogListBinding
import app.detail.AppUtils
import app.detail.ParcelableTimelogDetail
import app.detail.TimeLogLoader
import app.template.settings.ScannerFragment
import com.evdedor.Activity.TabletActivity
import com.evdedor.Models.TimelogDetail
import com.evdedor.Models.TimelogDetailHeader
import com.evdedor.Models.TimelogDetailItem
import com.evdedor.TimeLog.TimelogActivity
import com.evdedor.Settings.UpgradeSettings
import constants.AppConstants
import dashboard.ActivityResultHelper
import database.ActivityConstants
import database.DatabaseHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Time logs grouped under month headers, each row with its start / pause / stop timer. Args
 * projectPk and fromViewMode show one project's logs (project detail tab).
 */
class TimelogListFragment : ScannerFragment(), CompoundButton.OnCheckedChangeListener {

    lateinit var binding: TimelogListBinding
    lateinit var timelogListingAdapter: TimelogAdapter
    lateinit var footerCheckbox: CheckBox
    var resultLauncher: ActivityResultHelper? = null
    /**
     * Pks of the rows chosen in selection mode. It is reset by assigning a new list, when
     * selection mode ends or after a delete, and is passed to each adapter that reloadData builds.
     */
    var selectedIds = ArrayList<String>()
    /**
     * Flat adapter rows: one TimelogDetailHeader per month, then that month's TimelogDetailItem
     * rows. groupBy keeps months in the order they first appear in the loader's list.
     */
    var timelogDetailTypes = ArrayList<TimelogDetail>()
    /**
     * Empty means all logs; a project pk limits loading to that project.
     */
    var projectId = ""
    /**
     * Project pk that saveTimelogDetail gives to logs inserted with isNew; set equal to projectId
     * when the view is created.
     */
    var parentId = ""
    var filterType = ""
    /**
     * Set by setPageState to the row whose timer changed.
     */
    var scrollPosition = 0
    var isRefreshing = false
    /**
     * The JvmName keeps this property's getter from clashing with the isEditMode() function
     * declared below, which would otherwise have the same JVM signature.
     */
    @get:JvmName("editModeFlag") var isEditMode = false
    private var fromViewMode = false
    private var selectedFilter = ""
    private var searchText = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TimelogListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resultLauncher = ActivityResultHelper(requireActivity() as AppCompatActivity)
        // A missing argument gives "", which reloadData treats as all logs.
        projectId = arguments?.getString("projectPk", "") ?: ""
        parentId = projectId
        fromViewMode = arguments?.getBoolean("fromViewMode", false) ?: false
        footerCheckbox = binding.footerLayout.footerCheckbox
        footerCheckbox.setOnCheckedChangeListener(this)
        binding.recyclerviewTimelogList.layoutManager = LinearLayoutManager(requireActivity())
        // reloadData runs synchronously, so the spinner can be stopped right after it returns.
        binding.timelogRefreshLayout.setOnRefreshListener { reloadData(); binding.timelogRefreshLayout.isRefreshing = false }
        binding.floatingAddTimelog.setOnClickListener { openTimelog("", false) }
        binding.txtCreateNew.setOnClickListener { openTimelog("", false) }
        binding.toolBarLayout.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean { searchText = query ?: ""; reloadData(); return true }
            // Each keystroke reloads from the loader and builds a new adapter; it does not just
            // filter the rows already shown.
            override fun onQueryTextChange(newText: String?): Boolean { searchText = newText ?: ""; reloadData(); return true }
        })
        reloadData()
    }

    /** Loads the logs (all, or the project's) and rebuilds the month groups. */
    fun reloadData() {
        // The shared AppConstants.isLoading flag is raised only for the synchronous load below.
        AppConstants.isLoading = true
        // The scope is "ALL" when projectId is empty and "PROJECT" otherwise.
        val logs = TimeLogLoader().loadTimeLogs(requireActivity(), projectId, if (projectId.isEmpty()) "ALL" else "PROJECT")
        AppConstants.isLoading = false
        // Matching ignores case, and null notes or name count as "". An empty search keeps every
        // log.
        val filtered = logs.filter { searchText.isEmpty() || (it.getNotes() ?: "").contains(searchText, true) || (it.getName() ?: "").contains(searchText, true) }
        val monthFormat = SimpleDateFormat("MMMM yyyy", Locale.getDefault())
        timelogDetailTypes = ArrayList()
        // Dates are epoch-millisecond strings. A missing or non-numeric date becomes 0 and is
        // grouped under the epoch's month in the device time zone. Each header carries the month
        // label, the log count and the month's total seconds.
        filtered.groupBy { monthFormat.format(Date(it.getDate()?.toLongOrNull() ?: 0L)) }.forEach { (month, items) ->
            timelogDetailTypes.add(TimelogDetailHeader(month, items.size, items.sumOf { seconds(it) }))
            items.forEach { timelogDetailTypes.add(TimelogDetailItem(it)) }
        }
        timelogListingAdapter = TimelogAdapter(requireActivity(), false, timelogDetailTypes, selectedIds, filterType,
            firstValue, thirdValue, secondValue, TimelogSelectionListener(this), true, true)
        // A new adapter is built on every reload, so the current selection mode has to be set on
        // it again here.
        timelogListingAdapter.setSelectionMode(isEditMode)
        binding.recyclerviewTimelogList.adapter = timelogListingAdapter
        // The empty view shows when no log passes the search, not only when no logs exist.
        binding.linearNoRecord.visibility = if (timelogDetailTypes.isEmpty()) View.VISIBLE else View.GONE
        refreshTotals()
    }

    /** Duration is stored as seconds or as HH:MM[:SS]. */
    private fun seconds(log: ParcelableTimelogDetail): Long {
        // A missing duration counts as zero. A plain number is taken as seconds. Otherwise the
        // parts are folded base 60, and non-numeric parts count as 0. "01:30" folds to 90 and,
        // having two parts, is scaled by 60 to 5400 seconds. "01:30:15" folds to 5415 and is not
        // scaled.
        val d = log.getDuration() ?: return 0L
        d.toLongOrNull()?.let { return it }
        val p = d.split(":").map { it.toLongOrNull() ?: 0L }
        return p.fold(0L) { acc, v -> acc * 60 + v } * if (p.size == 2) 60 else 1
    }

    /**
     * In edit mode with at least one row selected, the footer counts and totals only the selected
     * rows; otherwise it covers every log row. The total shows hours:minutes with the seconds
     * dropped: 5415 s gives "01:30", and 360000 s gives "100:00", because %02d sets only a minimum
     * width.
     */
    fun refreshTotals() {
        val items = timelogDetailTypes.filterIsInstance<TimelogDetailItem>()
        val shown = if (isFilterApplied()) items.filter { selectedIds.contains(it.parcelableTimelogDetailArrayList.getPk()) } else items
        val total = shown.sumOf { seconds(it.parcelableTimelogDetailArrayList) }
        binding.footerLayout.tvTotalInvoices.text = "${shown.size} ${preferences.getString("TimeLogsKey", "Time Logs")}"
        // Locale.US keeps the digits ASCII whatever the device locale is.
        binding.footerLayout.tvTotalAmount.text = String.format(Locale.US, "%02d:%02d", total / 3600, total % 3600 / 60)
    }

    fun isFilterApplied(): Boolean = isEditMode && selectedIds.isNotEmpty()
    fun isFromViewMode(): Boolean = fromViewMode
    fun setSelectedFilter(filter: String) { selectedFilter = filter }

    /** The row whose timer changed; onTimerAction refreshes it. */
    fun setPageState(position: Int) { scrollPosition = position }

    /** Persists a row timer: action 1 start, 2 pause, 0 stop. */
    fun saveTimelogEntry(pk: String, action: Int, lastInTime: String, millis: Long, secs: String) {
        // A new helper is opened for each write and closed before listeners are notified, and then
        // the whole list is rebuilt.
        val db = DatabaseHelper(requireActivity())
        db.open()
        db.updateTimerState(pk, action, lastInTime, millis, secs)
        db.close()
        AppUtils.notifyDataChanged(requireActivity())
        reloadData()
    }

    /** Copies a log under a new pk (duplicate), or adds the given new entry. */
    fun saveTimelogDetail(detail: ParcelableTimelogDetail, id: Int, isNew: Boolean, reload: Boolean, openDetail: Boolean) {
        val db = DatabaseHelper(requireActivity())
        db.open()
        // Each call makes a new random pk, so a copy does not reuse the source log's pk.
        val pk = "TIMELOG-" + UUID.randomUUID().toString()
        val companyPk = preferences.getString(AppConstants.companyIdKey, "1")
        // Only task, notes, duration, elapsed time, task info and project come from detail. With
        // isNew the log goes under parentId, which may be empty; otherwise it keeps the source
        // log's project pk, or "" if that is null. A missing company pk preference falls back to
        // "1" and a missing user id to "0".
        db.insertTimelog(pk, 1, 1, "", detail.getTaskPk() ?: "", Calendar.getInstance().timeInMillis.toString(), "", "",
            detail.getNotes() ?: "", detail.getDuration() ?: "", 0, companyPk, "", detail.getElapsedTime() ?: "0",
            detail.getTaskInfo() ?: "", pk, preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().timeInMillis,
            false, if (isNew) parentId else detail.getProjectPk() ?: "", 0L, 0L)
        // Each insert also records a create activity for the time log module, keyed by the new pk.
        db.insertActivity("ACT-" + UUID.randomUUID(), companyPk, pk, ActivityConstants.timeLogModule(), ActivityConstants.createAction(),
            "", "", "", "", "", 0, 0, Calendar.getInstance().timeInMillis, 0, false, 0)
        db.close()
        AppUtils.notifyDataChanged(requireActivity())
        if (reload) reloadData()
        if (openDetail) openTimelog(pk, true)
    }

    /** Deletes the selected logs (delete confirmation), then leaves selection mode. */
    fun deleteSelected() {
        val db = DatabaseHelper(requireActivity())
        db.open()
        val companyPk = preferences.getString(AppConstants.companyIdKey, "1")
        // Each selected pk is deleted and gets its own delete activity entry. An empty selection
        // writes nothing but still notifies and reloads.
        for (pk in selectedIds) {
            db.deleteTimeLog(pk)
            db.insertActivity("ACT-" + UUID.randomUUID(), companyPk, pk, ActivityConstants.timeLogModule(), ActivityConstants.deleteAction(),
                "", "", "", "", "", 0, 0, Calendar.getInstance().timeInMillis, 0, false, 0)
        }
        db.close()
        AppUtils.notifyDataChanged(requireActivity())
        // The selection is emptied before the reload, so the new adapter starts with no rows
        // chosen.
        selectedIds = ArrayList()
        reloadData()
    }

    /** Leaves selection mode after a bulk action. */
    fun setSelectionEnabled(reload: Boolean) = setSelectionMode(false, reload)

    /**
     * Leaving selection mode drops the chosen pks, and entering it keeps them. The footer checkbox
     * is visible only in selection mode. Without reload, the adapter on screen is not given the
     * new mode.
     */
    fun setSelectionMode(on: Boolean, reload: Boolean) {
        isEditMode = on
        if (!on) selectedIds = ArrayList()
        footerCheckbox.visibility = if (on) View.VISIBLE else View.GONE
        if (reload) reloadData()
    }

    fun setEditMode(on: Boolean, reload: Boolean) = setSelectionMode(on, reload)
    fun isEditMode() = isEditMode

    /**
     * Opens the log with this pk in TimelogActivity with isDetail set.
     */
    fun applySearchText(pk: String) = openTimelog(pk, true)

    /**
     * Shows the log in a TimelogDetailFragment inside the host's frameContainer, with this
     * fragment as its target under request code 899. The host activity must be a TabletActivity,
     * or the cast throws ClassCastException.
     */
    fun applyFilterText(pk: String) {
        val fragment = TimelogDetailFragment()
        fragment.arguments = Bundle().apply { putString("timelogPk", pk) }
        fragment.setTargetFragment(this, 899)
        (requireActivity() as TabletActivity).supportFragmentManager.beginTransaction()
            .replace(com.evdedor.timetracker.R.id.frameContainer, fragment).commit()
    }

    /**
     * An empty pk with isDetail false opens the form for a new log. The launch uses request code
     * 900, and any result ends in forwardActivityResult.
     */
    private fun openTimelog(pk: String, isDetail: Boolean) {
        val intent = Intent(requireActivity(), TimelogActivity::class.java)
        intent.putExtra("timelogPk", pk)
        intent.putExtra("projectPk", projectId)
        intent.putExtra("projectName", arguments?.getString("projectName", "") ?: "")
        intent.putExtra("isDetail", isDetail)
        resultLauncher?.launch(900, intent) { code, data -> forwardActivityResult(900, code, data) }
    }

    /**
     * The codes and data are ignored; every return simply reloads the list.
     */
    fun forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        reloadData()
    }

    fun showUpgradeScreen() {
        startActivity(Intent(requireActivity(), UpgradeSettings::class.java).putExtra("isFor", 1))
    }

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // isPressed is true only for a user tap, so setting the footer box from code does not
        // reach the selection listener.
        if (button?.isPressed == true) timelogListingAdapter.let { TimelogSelectionListener(this).onSelectionStateChanged(isChecked, timelogDetailTypes) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds the list so the month labels are formatted again and pick up a new locale after
        // a configuration change.
        reloadData()
    }
}
