/*
 * The arguments, as built by ProjectListFragment.openProjectDetail, supply the project pk, name,
 * customer name and rate. Labels come from preferences with English defaults. Total hours add up
 * the loaded time logs whose project pk matches, and billed hours count only logs with invoice
 * status "YES". The two child fragments exist from construction and get copies of the arguments
 * before joining a pager driven by the segmented control. Archive, restore and duplicate all use
 * the project row read once when the view is made, and go through saveProject, which logs an
 * activity and leaves the screen.
 */
package app.listing.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.contact.ui.SectionsPagerAdapter
import app.databinding.FragmentProjectTaskViewModeBinding
import app.detail.AppUtils
import app.detail.TimeLogLoader
import app.template.settings.ScannerFragment
import app.timelog.TimelogListFragment
import com.evdedor.Activity.TabletActivity
import com.evdedor.db.model.TableProjectInfo
import constants.AppConstants
import database.ActivityConstants
import database.DatabaseHelper
import java.util.UUID
import java.util.Locale

/**
 * One project: customer, hourly rate, total and billed (invoiced) hours of its time logs, and two
 * segmented tabs, its tasks (TaskListFragment) and its time logs (TimelogListFragment).
 */
class ProjectDetailFragment : ScannerFragment() {

    private var binding: FragmentProjectTaskViewModeBinding? = null
    /**
     * Created once per instance, so the getters always return the same child fragments that the
     * pager shows.
     */
    private val taskFragment = TaskListFragment()
    private val timeLogFragment = TimelogListFragment()

    fun getTaskFragment() = taskFragment
    fun getTimeLogFragment() = timeLogFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentProjectTaskViewModeBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        // requireArguments throws when the fragment was started without arguments.
        val args = requireArguments()
        val projectPk = args.getString("projectPk", "")
        b.tvItemName.text = args.getString("projectName", "")
        b.tvCustomerTitle.text = preferences.getString("CustomerKey", "Customer")
        b.tvCustomer.text = args.getString("peopleName", "")
        b.tvHourlyRateTitle.text = preferences.getString("HoursRateKey", "Hourly Rate")
        b.tvHourlyRate.text = args.getString("hourlyRate", "")
        b.tvTotalHoursTitle.text = preferences.getString("TotalHoursKey", "Total Hours")
        b.tvTotalBilledHoursTitle.text = preferences.getString("BilledHoursKey", "Billed Hours")
        b.llEditDuplicate.visibility = View.GONE
        b.imgBack.visibility = if (requireActivity() is TabletActivity) View.GONE else View.VISIBLE
        b.imgBack.setOnClickListener { requireActivity().finish() }
        // Loads every time log and filters them here by project pk.
        val logs = TimeLogLoader().loadTimeLogs(requireActivity(), "", "ALL").filter { it.getProjectPk() == projectPk }
        // Durations are read as seconds. Null or non-numeric values count as 0.
        val secs = { l: List<app.detail.ParcelableTimelogDetail> -> l.sumOf { it.getDuration()?.toLongOrNull() ?: 0L } }
        // Example: 5430 s gives 5430/3600 = 1 and 5430%3600/60 = 30, so "01:30". Hours above 99
        // print in full.
        val hhmm = { s: Long -> String.format(Locale.US, "%02d:%02d", s / 3600, s % 3600 / 60) }
        b.tvTotalHours.text = hhmm(secs(logs))
        b.tvTotalBilledHours.text = hhmm(secs(logs.filter { it.getInvoiceStatus() == "YES" }))
        // Bundle(args) copies the arguments, so each child's extra keys stay out of the other's
        // bundle.
        taskFragment.arguments = Bundle(args).apply { putString("comingFrom", "projectList"); putBoolean("fromViewMode", true) }
        timeLogFragment.arguments = Bundle(args).apply { putBoolean("fromViewMode", true) }
        val pager = SectionsPagerAdapter(childFragmentManager, 1)
        pager.addFragment(taskFragment, preferences.getString("TasksKey", "Tasks")!!)
        pager.addFragment(timeLogFragment, preferences.getString("TimeLogsKey", "Time Logs")!!)
        b.viewpagerProject.adapter = pager
        // The segment position is used directly as the pager page index.
        b.segmentedFilterGroupProject.setOnPositionChangedListener { position -> b.viewpagerProject.currentItem = position }
        val db = DatabaseHelper(requireActivity())
        // also closes the database before the elvis check. If no row has this pk, the archive,
        // restore and duplicate handlers are never set.
        val row = db.open().getProjectsByPk(projectPk).firstOrNull().also { db.close() } ?: return
        // isDeleted 1 means archived, so only the restore button shows.
        b.imgArchive.visibility = if (row.isDeleted == 1) View.GONE else View.VISIBLE
        b.imgUnArchive.visibility = if (row.isDeleted == 1) View.VISIBLE else View.GONE
        b.imgDoneEdit.visibility = View.GONE
        b.imgArchive.setOnClickListener { saveProject(row, row.pk, 1, ActivityConstants.AccessRights.trashAction()) }
        b.imgUnArchive.setOnClickListener { saveProject(row, row.pk, 0, ActivityConstants.AccessRights.activeAction()) }
        // A fresh pk makes saveProject insert a copy instead of changing the archive flag.
        b.imgDuplicate.setOnClickListener { saveProject(row, "PROJECT-" + UUID.randomUUID(), 0, ActivityConstants.addAction()) }
    }

    /** Archive (1) / restore (0) the project, or copy it under a new pk; then back to the list. */
    private fun saveProject(p: TableProjectInfo, pk: String, deleted: Int, action: Int) {
        val db = DatabaseHelper(requireActivity())
        db.open()
        val now = System.currentTimeMillis()
        // The same pk only sets the archive flag. A new pk inserts a copy with the row's fields,
        // the current user, the current time and no archive flag.
        if (pk == p.pk) db.setProjectArchived(pk, deleted)
        else db.insertProject(pk, 1, 1, p.projectocompany, p.description, p.status, p.extra1, p.extra2, p.projectName, p.projectToPeople, p.extra3,
            preferences.getString("current_user_id", "0"), 0, now, "", now, 0L)
        // Each of the three actions also records an activity row for the project module, keyed by
        // the pk that was written.
        db.insertActivity("ACT-" + UUID.randomUUID(), preferences.getString(AppConstants.companyIdKey, "1"), pk, ActivityConstants.projectModule(), action,
            p.projectName, "", p.projectName, pk, "", 0, 0, now, 0, false, 0)
        db.close()
        AppUtils.notifyDataChanged(requireActivity())
        // Inside a TabletActivity the back stack is popped; any other host activity finishes.
        if (requireActivity() is TabletActivity) (requireActivity() as TabletActivity).supportFragmentManager.popBackStack() else requireActivity().finish()
    }
}
