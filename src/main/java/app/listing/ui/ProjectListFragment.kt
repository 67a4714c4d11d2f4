/*
 * Shows the projects of the chosen status with a status filter chip, a footer count and a total of
 * time logged outside any project, and saves new or edited projects. refreshListUi is the single
 * rebuild. It reloads customers, all time logs and projects and makes new filter and list
 * adapters, and it runs after every save, pull-to-refresh, status change or reloading mode switch.
 * Edit mode, the selected pks and selectedProjectPk go into each new ProjectSelectionAdapter. In
 * the add/edit dialog, SearchTextWatcher updates shared Ref holders that record whether the typed
 * customer exists, and saving can create that customer before the project.
 */
package app.listing.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.FilterAdapter
import app.adapter.ProjectSelectionAdapter
import app.databinding.ProjectTaskListingFragmentBinding
import app.detail.AppUtils
import app.detail.ItemSummary
import app.detail.PeopleDetail
import app.detail.PeopleDetailStore
import app.detail.ProjectDetailStore
import app.detail.TimeLogLoader
import app.sidemenu.StatusFilterDialog
import app.template.settings.ScannerFragment
import com.evdedor.Models.KeyValueData
import com.evdedor.timetracker.R
import com.evdedor.Activity.TabletActivity
import constants.AppConstants
import database.ActivityConstants
import database.DatabaseHelper
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/**
 * Lets code that names ProjectTaskListingFragment use this class.
 */
typealias ProjectTaskListingFragment = ProjectListFragment

/**
 * Projects with their customer and rate; tap opens the project (tablet pane or
 * TaskListingActivityNew), the row name edits it, the FAB adds one (project_limit). The header
 * shows the time logged outside any project.
 */
class ProjectListFragment : ScannerFragment(), CompoundButton.OnCheckedChangeListener {

    private var binding: ProjectTaskListingFragmentBinding? = null
    lateinit var projectTaskListingAdapter: ProjectSelectionAdapter
    lateinit var footerCheckbox: CheckBox
    /**
     * Passed to each new adapter. Leaving edit mode replaces it with a new empty list rather than
     * clearing it.
     */
    var selectedPks = ArrayList<String>()
    var projectTaskList = ArrayList<ItemSummary>()
    var customerList = ArrayList<PeopleDetail>()
    var selectedProjectPk = ""
    var projectStatus = ""
    /**
     * The getter's JVM name is editModeFlag so that it does not clash with the isEditMode()
     * function below.
     */
    @get:JvmName("editModeFlag") var isEditMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ProjectTaskListingFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        footerCheckbox = b.footerLayout.footerCheckbox
        footerCheckbox.setOnCheckedChangeListener(this)
        b.recyclerviewProjectList.layoutManager = LinearLayoutManager(requireActivity())
        // The spinner is stopped right after the reload, since refreshListUi works synchronously.
        b.projectTaskRefreshLayout.setOnRefreshListener { refreshListUi(); b.projectTaskRefreshLayout.isRefreshing = false }
        b.floatingAddProject.setOnClickListener { showProjectDialog(true, "", ItemSummary()) }
        b.txtCreateNew.setOnClickListener { showProjectDialog(true, "", ItemSummary()) }
        // refreshListUi loads ARCHIVED only for "archived" and ALL for any other value, so
        // "active" and "ALL" load the same projects.
        projectStatus = if (AppConstants.showAllProjects) "ALL" else "active"
        b.imgFilter1.setOnClickListener { showStatusFilter() }
        b.recyclerViewFilter.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        refreshListUi()
    }

    /** The status chip (Active / Archive) opens StatusFilterDialog; its pick comes back under 1338. */
    private fun showStatusFilter() {
        val dialog = StatusFilterDialog()
        // setTargetFragment sends the dialog's pick to onActivityResult under request code 1338.
        dialog.setTargetFragment(this, 1338)
        // The dialog receives the current pick: the archive label for "archived", the active label
        // otherwise.
        dialog.arguments = Bundle().apply { putString("statusFilter", if (projectStatus == "archived") getString(R.string.menu_archive) else getString(R.string.active)); putString("comingFrom", "Project") }
        dialog.show(parentFragmentManager, "statusFilter")
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1338 && data != null) {
            // Any result other than the archive label, including a missing extra, sets "active".
            projectStatus = if (data.getStringExtra("defaultName") == getString(R.string.menu_archive)) "archived" else "active"
            refreshListUi()
        }
    }

    fun languageCode() = thirdValue
    fun countryCode() = secondValue
    fun numberFormat() = firstValue
    /**
     * Java callers read the flag through this function, because the property's own getter is named
     * editModeFlag.
     */
    fun isEditMode() = isEditMode

    /** Reloads the projects, their customers' names and the non-project time total. */
    fun refreshListUi() {
        val b = binding ?: return
        customerList = PeopleDetailStore().loadPeopleDetails(requireActivity(), "1", "ALL", "no")
        val logs = TimeLogLoader().loadTimeLogs(requireActivity(), "", "ALL")
        // Sums durations, read as seconds, of logs whose project pk equals pk, with null and ""
        // treated alike. secsOf("") therefore totals the logs that have no project.
        val secsOf = { pk: String? -> logs.filter { (it.getProjectPk() ?: "") == (pk ?: "") }.sumOf { it.getDuration()?.toLongOrNull() ?: 0L } }
        // The loader leaves extra empty: it gets the customer's name (status holds the customer pk, type the rate); tag the logged seconds
        projectTaskList = ArrayList(ProjectDetailStore().loadProjects(requireActivity(), if (projectStatus == "archived") "ARCHIVED" else "ALL", "").map { p ->
            ItemSummary(p.code, p.amount, p.status, p.name, p.subtitle, customerList.firstOrNull { it.pk == p.status }?.fullAddress ?: "", p.type, secsOf(p.code).toString()).also { it.count = p.count } })
        // The chip shows Active or Archive. Its clear action resets the status to active and
        // reloads.
        val archived = projectStatus == "archived"
        b.recyclerViewFilter.adapter = FilterAdapter(requireActivity(), arrayListOf(KeyValueData(preferences.getString("ActiveSTRKey", "Active")!!,
            if (archived) preferences.getString("ArchiveTitleKey", "Archive")!! else preferences.getString("ActiveSTRKey", "Active")!!, preferences.getString("StatusKey", "Status"))),
            archived, false, 2, object : FilterAdapter.FilterListener {
                override fun onItemSelected(position: Int) = showStatusFilter()
                override fun onClearClicked(position: Int) { projectStatus = "active"; refreshListUi() }
            })
        // A new adapter on each reload, built with the current selection, selected project and
        // edit mode.
        projectTaskListingAdapter = ProjectSelectionAdapter(requireActivity(), projectTaskList, selectedPks, selectedProjectPk, ProjectTaskSelectionCallback(this))
        projectTaskListingAdapter.isMultiSelect = isEditMode
        b.recyclerviewProjectList.adapter = projectTaskListingAdapter
        b.linearNoRecord.visibility = if (projectTaskList.isEmpty()) View.VISIBLE else View.GONE
        // In edit mode the footer shows the number of selected pks; otherwise it shows the project
        // count and label.
        b.footerLayout.tvTotalInvoices.text = if (isEditMode) "${selectedPks.size}" else "${projectTaskList.size} ${preferences.getString("ProjectsKey", "Projects")}"
        val secs = secsOf("")
        // Example: 3725 s gives 3725/3600 = 1 and 3725%3600/60 = 2, so "01:02".
        b.tvTimelogVal.text = String.format(Locale.US, "%02d:%02d", secs / 3600, secs % 3600 / 60)
        // The non-project row is hidden when no time was logged outside projects.
        b.linearNonProject.visibility = if (secs > 0) View.VISIBLE else View.GONE
    }

    fun setEditMode(on: Boolean, reload: Boolean) = setSelectionMode(on, reload)

    fun setSelectionMode(on: Boolean, reload: Boolean) {
        isEditMode = on
        // Leaving selection mode drops the picks, while entering it keeps any existing ones.
        if (!on) selectedPks = ArrayList()
        footerCheckbox.visibility = if (on) View.VISIBLE else View.GONE
        // Without a reload only the adapter's flag changes, and the footer text keeps its old
        // value until the next refreshListUi.
        if (reload) refreshListUi() else projectTaskListingAdapter.isMultiSelect = on
    }

    /**
     * Requires a TabletActivity host. The detail replaces frameContainer without a back-stack
     * entry.
     */
    fun openProjectDetail(pk: String, name: String, customer: String, rate: String, customerPk: String) {
        val fragment = ProjectDetailFragment()
        fragment.arguments = Bundle().apply {
            putString("projectPk", pk); putString("projectName", name); putString("peopleName", customer)
            putString("hourlyRate", rate); putString("peoplePk", customerPk); putString("project_status", projectStatus)
            putString("comingFrom", "projectList")
        }
        (requireActivity() as TabletActivity).supportFragmentManager.beginTransaction()
            .replace(com.evdedor.timetracker.R.id.frameContainer, fragment).commit()
    }

    /** Name, customer and hourly rate of a new or existing project. */
    fun showProjectDialog(isNew: Boolean, peopleName: String, item: ItemSummary) {
        // Only new projects are checked against project_limit. A refusal opens the upgrade dialog
        // instead of the form.
        if (isNew && !AppUtils.hasPermission(requireActivity(), 0, 0, "project_limit")) { openPurchaseScreen(); return }
        val box = LinearLayout(requireActivity()).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 24, 48, 0) }
        val name = EditText(requireActivity()).apply { hint = preferences.getString("ProjectNameKey", "Project Name"); setText(item.amount) }
        val customer = AutoCompleteTextView(requireActivity()).apply { hint = preferences.getString("CustomerKey", "Customer"); setText(peopleName) }
        val notFound = TextView(requireActivity()).apply { text = preferences.getString("NewCustomerKey", "New customer"); visibility = View.GONE }
        // A rate of "0" leaves the field empty so that its hint shows.
        val rate = EditText(requireActivity()).apply { hint = preferences.getString("HoursRateKey", "Hourly Rate"); setText(item.type.takeIf { it != "0" }) }
        for (v in listOf(name, customer, notFound, rate)) box.addView(v)
        customer.setAdapter(ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, customerList.map { it.fullAddress ?: "" }))
        // SearchTextWatcher updates these Ref holders and the customer pk while the user types,
        // and the Save button reads them later. empty starts true when no customer name was passed
        // in.
        val empty = kotlin.jvm.internal.Ref.BooleanRef().apply { element = peopleName.isEmpty() }
        val missing = kotlin.jvm.internal.Ref.BooleanRef()
        val customerPk = kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = item.status }
        customer.addTextChangedListener(SearchTextWatcher(notFound, empty, missing, this, customerPk, rate))
        AlertDialog.Builder(requireActivity()).setTitle(if (isNew) preferences.getString("NewProjectKey", "New Project") else preferences.getString("EditProjectKey", "Edit Project"))
            .setView(box).setNegativeButton(preferences.getString("CancelKey", "Cancel"), null)
            .setPositiveButton(preferences.getString("SaveKey", "Save")) { _, _ ->
                val projectName = name.text.toString().trim()
                // A blank name closes the dialog without saving.
                if (projectName.isEmpty()) return@setPositiveButton
                // selected is true only when a customer was typed and found. A new project passes
                // "" as its pk so that saveProjectDetails makes one, and isNew arrives as
                // isClosed, which chooses the add activity action over edit.
                saveProjectDetails(if (isNew) "" else item.code, isNew, !empty.element && !missing.element, customer.text.toString().trim(), projectName,
                    ItemSummary(item.code, projectName, if (empty.element) "" else customerPk.element ?: "", "", "", customer.text.toString().trim(), rate.text.toString().trim(), ""), "active")
            }.show()
    }

    /**
     * Writes the project (new pk when projectPk is empty); a typed customer that is not in the list
     * (selected false, name given) is added as a new customer first.
     */
    fun saveProjectDetails(projectPk: String, isClosed: Boolean, selected: Boolean, customerName: String, projectName: String, item: ItemSummary, status: String) {
        val db = DatabaseHelper(requireActivity())
        db.open()
        val now = Calendar.getInstance().timeInMillis
        val companyPk = preferences.getString(AppConstants.companyIdKey, "1")
        // item.status carries the customer pk, the same slot refreshListUi fills.
        var peoplePk = item.status
        // A customer is created only when its name has no exact match in customerList. A name that
        // does match keeps item.status as the customer pk.
        if (!selected && customerName.isNotEmpty() && customerList.none { it.fullAddress == customerName }) {
            peoplePk = "PEO-" + UUID.randomUUID()
            db.insertPeople(peoplePk, 1, 1, "", 1, 1, "", "", "", "", "", "", "", "", "", "", customerName, "Me", "", "", "", "", "", "", "", "", "", "", "",
                "Cactive", "", preferences.getString("current_user_id", ""), AppConstants.userType, now, companyPk, "0", "", false, item.type, 0L, 0L)
        }
        // Example: an empty projectPk becomes "PROJECT-" plus a random UUID, while an existing pk
        // is kept as is.
        val pk = projectPk.ifEmpty { "PROJECT-" + UUID.randomUUID() }
        // Used for both add and edit. An existing project's archive flag is read and passed along,
        // so editing keeps it, and a new pk gets 0. item.type, the rate, goes in the same slot
        // that ProjectDetailFragment fills from extra1 when copying.
        db.insertProject(pk, 1, 1, companyPk, "", status, item.type, "", projectName, peoplePk, "", preferences.getString("current_user_id", "0"),
            db.getProjectsByPk(pk).firstOrNull()?.isDeleted ?: 0, now, "", now, 0L)
        db.insertActivity("ACT-" + UUID.randomUUID(), companyPk, pk, ActivityConstants.projectModule(),
            if (isClosed) ActivityConstants.addAction() else ActivityConstants.editAction(), projectName, "", projectName, pk, "", 0, 0, now, 0, false, 0)
        db.close()
        AppUtils.notifyDataChanged(requireActivity())
        refreshListUi()
    }

    fun openPurchaseScreen() = showUpgradeDialog()

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // isPressed is false for programmatic changes, so only a user tap selects or clears every
        // row.
        if (button?.isPressed == true) projectTaskListingAdapter.selectAll(isChecked)
    }
}
