package app.listing.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.contact.ui.SectionsPagerAdapter
import app.databinding.FragmentProjectTaskViewModeBinding
import app.detail.TimeLogLoader
import app.template.settings.ScannerFragment
import app.timelog.TimelogListFragment
import com.evdedor.Activity.TabletActivity
import java.util.Locale

/**
 * One project: customer, hourly rate, total and billed (invoiced) hours of its time logs, and two
 * segmented tabs, its tasks (TaskListFragment) and its time logs (TimelogListFragment).
 */
class ProjectDetailFragment : ScannerFragment() {

    private var binding: FragmentProjectTaskViewModeBinding? = null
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
        val logs = TimeLogLoader().loadTimeLogs(requireActivity(), "", "ALL").filter { it.getProjectPk() == projectPk }
        val secs = { l: List<app.detail.ParcelableTimelogDetail> -> l.sumOf { it.getDuration()?.toLongOrNull() ?: 0L } }
        val hhmm = { s: Long -> String.format(Locale.US, "%02d:%02d", s / 3600, s % 3600 / 60) }
        b.tvTotalHours.text = hhmm(secs(logs))
        b.tvTotalBilledHours.text = hhmm(secs(logs.filter { it.getInvoiceStatus() == "YES" }))
        taskFragment.arguments = Bundle(args).apply { putString("comingFrom", "projectList"); putBoolean("fromViewMode", true) }
        timeLogFragment.arguments = Bundle(args).apply { putBoolean("fromViewMode", true) }
        val pager = SectionsPagerAdapter(childFragmentManager, 1)
        pager.addFragment(taskFragment, preferences.getString("TasksKey", "Tasks")!!)
        pager.addFragment(timeLogFragment, preferences.getString("TimeLogsKey", "Time Logs")!!)
        b.viewpagerProject.adapter = pager
        b.segmentedFilterGroupProject.setOnPositionChangedListener { position -> b.viewpagerProject.currentItem = position }
    }
}
