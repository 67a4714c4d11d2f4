/*
 * Lists tasks or services from the local database and, depending on the comingFrom argument, opens
 * their detail or hands picked tasks back to the calling activity. onViewCreated reads the
 * arguments, wires the views and calls reload(). reload() rebuilds the task list, the filter chip
 * and a new TaskAdapter from the database. reload() must run before setEditMode(…, false) or
 * onCheckedChanged, since taskListAdapter is lateinit. Archive, restore, delete and duplicate
 * write through DatabaseHelper and log an activity row per task. done() then clears selectedIds
 * and reloads.
 */
package app.listing.ui

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.FilterAdapter
import app.adapter.TaskAdapter
import app.databinding.TaskListFragmentBinding
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.detail.ProjectItem
import app.detail.TaskLoader
import app.sidemenu.StatusFilterDialog
import app.template.settings.ScannerFragment
import com.evdedor.Models.KeyValueData
import com.evdedor.ProjectTask.TaskDetailActivity
import com.evdedor.timetracker.R
import constants.AppConstants
import dashboard.ActivityResultHelper
import database.ActivityConstants
import database.DatabaseHelper
import java.util.Calendar
import java.util.UUID

/**
 * Tasks and services. comingFrom: servicesList (all services), projectList (a project's tasks,
 * projectPk), selectSingleTask (tap returns the task) or selectMultipleTask (check several, the
 * add button returns them). Swipe menu: 1 delete (unless used), 2 duplicate, 3 archive, 4 unarchive.
 */
class TaskListFragment : ScannerFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onCreateView; reload() returns early while it is null.
     */
    private var binding: TaskListFragmentBinding? = null
    /**
     * Replaced by a new adapter on every reload(), so other methods always reach the adapter of
     * the last reload.
     */
    lateinit var taskListAdapter: TaskAdapter
    /**
     * Footer select-all box, bound in onViewCreated and shown only in edit mode.
     */
    lateinit var footerCheckbox: CheckBox
    /**
     * Built from the host activity in onCreateView; openTask launches the detail screen through it
     * with request code 101.
     */
    var launcher: ActivityResultHelper? = null
    /**
     * Defaults to "servicesList" when the argument is missing.
     */
    var comingFrom = ""
    /**
     * Empty means the list is not tied to a project.
     */
    var projectPk = ""
    /**
     * Holds a display label, not a code: reload() compares it with R.string.menu_archive, and the
     * dialog result replaces it with its "defaultName" extra.
     */
    var statusFilter = ""
    /**
     * An empty value makes runOpenTaskDetail open a blank new task.
     */
    var selectedTaskPk = ""
    /**
     * Pks of checked rows. Resetting it creates a new list rather than clearing the old one, and
     * each reload() passes the current instance to the new adapter.
     */
    var selectedIds = ArrayList<String>()
    var taskList = ArrayList<ProjectItem>()
    /**
     * Only the first entry's selectedCurrency is used; an empty list yields "".
     */
    var companyDetails = ArrayList<CompanyInfo>()
    /** Rows open their detail when one holds: a project's task, an archived one, or a service. */
    var locked = false
    /**
     * True when the archive label is selected; it picks the archived query and makes the status
     * change restore tasks instead of archiving them.
     */
    var inactive = false
    var defaultService = false
    /**
     * Renames the generated getter so it does not clash on the JVM with the explicit getEditMode()
     * below.
     */
    @get:JvmName("editModeFlag") var editMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TaskListFragmentBinding.inflate(inflater, container, false)
        // The cast throws unless the host is an AppCompatActivity.
        launcher = ActivityResultHelper(requireActivity() as AppCompatActivity)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        // The Elvis operator covers a fragment with no arguments at all, giving the same
        // "servicesList" default.
        comingFrom = arguments?.getString("comingFrom", "servicesList") ?: "servicesList"
        projectPk = arguments?.getString("projectPk", "") ?: ""
        footerCheckbox = b.footerLayout.footerCheckbox
        footerCheckbox.setOnCheckedChangeListener(this)
        b.recyclerviewTaskList.layoutManager = LinearLayoutManager(requireActivity())
        // reload() runs synchronously, so the spinner can be stopped right after it.
        b.taskRefreshLayout.setOnRefreshListener { reload(); b.taskRefreshLayout.isRefreshing = false }
        // In multi-select mode the add button returns the checked tasks instead of creating one.
        b.floatingAddTask.setOnClickListener { if (comingFrom == "selectMultipleTask") returnSelectedTasks() else openTask("") }
        b.txtCreateNew.setOnClickListener { openTask("") }
        editMode = comingFrom == "selectMultipleTask"
        // Must be set before the reload() below, which compares it with the archive label.
        statusFilter = resources.getString(R.string.active)
        b.toolBarLayout.filterImage.setOnClickListener { showStatusFilter() }
        b.recyclerViewFilter.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        reload()
    }

    /** The status chip (Active / Archive) opens StatusFilterDialog; its pick comes back under 1338. */
    private fun showStatusFilter() {
        val dialog = StatusFilterDialog()
        // The pick is delivered to this fragment's onActivityResult under 1338.
        dialog.setTargetFragment(this, 1338)
        dialog.arguments = Bundle().apply { putString("statusFilter", statusFilter); putString("comingFrom", "Task") }
        dialog.show(parentFragmentManager, "statusFilter")
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code is accepted as long as data is present; a missing "defaultName" keeps
        // the current filter.
        if (requestCode == 1338 && data != null) {
            statusFilter = data.getStringExtra("defaultName") ?: statusFilter
            reload()
        }
    }

    fun reload() {
        val b = binding ?: return
        companyDetails = CompanyDetailLoader().loadCompanyDetail(requireActivity(), preferences.getString(AppConstants.companyIdKey, "1"), "")
        inactive = statusFilter == resources.getString(R.string.menu_archive)
        locked = projectPk.isNotEmpty()
        defaultService = projectPk.isEmpty()
        val loader = TaskLoader()
        // A project's tasks or the archive view use the filtered query with archived flag "1" or
        // "0" and projectPk. Otherwise active SINGLE tasks load. Example: projectPk "" and Active
        // go to loadTasksByType; projectPk "P1" and Active query "0" with "P1".
        taskList = if (projectPk.isNotEmpty() || inactive) loader.loadTasksByFilter(requireActivity(), if (inactive) "1" else "0", "", "", "", projectPk, -1, true)
            else loader.loadTasksByType(requireActivity(), "SINGLE", "")
        // A single chip whose value is the Archive or Active title. Tapping it reopens the status
        // dialog; clearing it resets the filter to Active and reloads.
        b.recyclerViewFilter.adapter = FilterAdapter(requireActivity(), arrayListOf(KeyValueData(preferences.getString("ActiveSTRKey", "Active")!!,
            if (inactive) preferences.getString("ArchiveTitleKey", "Archive")!! else preferences.getString("ActiveSTRKey", "Active")!!, preferences.getString("StatusKey", "Status"))),
            inactive, false, 2, object : FilterAdapter.FilterListener {
                override fun onItemSelected(position: Int) = showStatusFilter()
                override fun onClearClicked(position: Int) { statusFilter = resources.getString(R.string.active); reload() }
            })
        // Uses the current edit mode, list and selectedIds instance; the callback wraps this
        // fragment.
        taskListAdapter = TaskAdapter(requireActivity(), companyDetails.firstOrNull()?.selectedCurrency ?: "", editMode, taskList, selectedIds,
            selectedTaskPk, firstValue, thirdValue, secondValue, statusFilter, comingFrom, TaskListingSelectionCallback(this))
        taskListAdapter.setSelectionMode(editMode)
        b.recyclerviewTaskList.adapter = taskListAdapter
        // Shows the empty placeholder only when the query returned no rows.
        b.linearNoRecord.visibility = if (taskList.isEmpty()) View.VISIBLE else View.GONE
        footerCheckbox.visibility = if (editMode) View.VISIBLE else View.GONE
        runUpdateTaskCountLabel()
    }

    /**
     * These accessors expose the inherited preferences, helper and mode to callers that hold only
     * this fragment.
     */
    fun preferences(): SharedPreferences = preferences
    fun alertHelper(): AppUtils = allFunction
    fun getEditMode() = editMode

    /**
     * Turning the mode off drops the selection. reload=true rebuilds the adapter; otherwise only
     * the existing adapter's mode changes.
     */
    fun setEditMode(on: Boolean, reload: Boolean) {
        editMode = on
        if (!on) selectedIds = ArrayList()
        if (reload) reload() else taskListAdapter.setSelectionMode(on)
    }

    fun runUpdateTaskCountLabel() {
        // In edit mode it shows the checked count, otherwise the row count plus the Services
        // title, e.g. 12 rows give "12 Services".
        binding?.footerLayout?.tvTotalInvoices?.text = if (editMode) "${selectedIds.size}" else "${taskList.size} ${preferences.getString("ServicesTitleKey", "Services")}"
    }

    /** A row is in use when a document's task line points at it. */
    fun checkLinkedDocuments(db: DatabaseHelper, pk: String): Boolean = db.GetTasklineDetail().any { it.tasklinetotask == pk }

    fun runReturnSelectedTask(task: ProjectItem) {
        // Echoes the caller's "taskPosition" argument back as TASK_POSITION, "" when absent, then
        // closes the host activity.
        val data = Intent().putExtra("taskDetail", task).putExtra("TASK_POSITION", arguments?.getString("taskPosition", "") ?: "")
        requireActivity().setResult(Activity.RESULT_OK, data)
        requireActivity().finish()
    }

    private fun returnSelectedTasks() {
        // Keeps the list order, not the order of checking; ids absent from taskList are dropped.
        val picked = ArrayList(taskList.filter { selectedIds.contains(it.pk) })
        requireActivity().setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("taskArrayList", picked))
        requireActivity().finish()
    }

    fun runOpenTaskDetail() = openTask(selectedTaskPk)

    private fun openTask(pk: String) {
        // An empty pk means a new task. Only new tasks hit the task_limit check, which shows the
        // upgrade dialog instead.
        if (pk.isEmpty() && !AppUtils.isWithinLimit(requireActivity(), 0, 0, "task_limit")) { openPurchaseScreen(); return }
        val intent = Intent(requireActivity(), TaskDetailActivity::class.java)
        intent.putExtra("comingFrom", comingFrom).putExtra("PK", pk).putExtra("TASKTOPROJECT", projectPk)
            .putExtra("CURRENCY", companyDetails.firstOrNull()?.selectedCurrency ?: "")
        // The result is routed to forwardActivityResult under request code 101.
        launcher?.launch(101, intent) { resultCode, data -> forwardActivityResult(101, resultCode, data) }
    }

    fun forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloads only on RESULT_OK and while the fragment is still attached.
        if (resultCode == Activity.RESULT_OK && isAdded) reload()
    }

    /** Archive (true) or restore the selected tasks. */
    fun forwardApplyTaskStatusChange(apply: Boolean, toggle: Boolean) {
        // apply=false leaves everything unchanged.
        if (!apply) return
        val db = DatabaseHelper(requireActivity())
        db.open()
        // The direction follows the current view: in the archive view tasks are restored (0),
        // otherwise archived (1).
        val archive = if (inactive) 0 else 1
        for (pk in selectedIds) {
            db.setTaskArchived(pk, archive)
            log(db, pk, if (archive == 1) ActivityConstants.AccessRights.trashAction() else ActivityConstants.AccessRights.activeAction())
        }
        // The database is closed before done() reloads.
        db.close()
        done()
    }

    /** Asks before deleting; tasks in use (someLocked) are archived instead of deleted. */
    fun forwardDeleteConfirmation(count: Int, someLocked: Boolean, confirm: Boolean) {
        allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"),
            preferences.getString("DeleteTaskMsg", "Are you sure you want to delete the selected task('s)?"),
            preferences.getString("YesKey", "Yes"), preferences.getString("NoKey", "No"), false, true, "no", { dialog, _ ->
                val db = DatabaseHelper(requireActivity())
                // Each selected pk is checked separately, so one confirmation can delete some
                // tasks and archive others.
                db.open()
                for (pk in selectedIds) {
                    val linked = checkLinkedDocuments(db, pk)
                    if (linked) db.setTaskArchived(pk, 1) else db.deleteTask(pk)
                    log(db, pk, if (linked) ActivityConstants.AccessRights.trashAction() else ActivityConstants.deleteAction())
                }
                db.close()
                // The dialog is closed before done() reloads and clears the selection.
                dialog.cancel()
                done()
            }, { dialog, _ -> dialog.cancel() }, null, false)
    }

    /** Duplicates a task under a new pk. */
    fun addTaskToDatabase(taskDetail: ProjectItem, activity: Activity?, isLink: Boolean, isCheckLimit: Boolean) {
        // Opens the database with the passed activity rather than requireActivity().
        val db = DatabaseHelper(activity)
        db.open()
        // Looks up the source row by pk within the current company (default "1"). When nothing is
        // found nothing is inserted, yet done() still clears and reloads.
        val t = db.getTasksByCodes(taskDetail.pk, preferences.getString(AppConstants.companyIdKey, "1")).firstOrNull()
        if (t != null) {
            // The copy gets a fresh "TASK-" + UUID pk, so it never collides with the source.
            val pk = "TASK-" + UUID.randomUUID()
            // The same instant is stored as both timestamps of the copy.
            val now = Calendar.getInstance().timeInMillis
            // Copies the source task's fields and records the current user id (default "0") as its
            // creator.
            db.insertTask(pk, 1, 1, t.tasktoproject, t.hours, t.rate, t.isfromtimelog, t.notes, t.taskname, preferences.getString("current_user_id", "0"),
                t.tasktype, now, t.tasktocompany, 0, t.unit, t.taxpks, t.istaxable, t.taxid, t.sac_code, now, 0L)
            log(db, pk, ActivityConstants.addAction())
        }
        db.close()
        done()
    }

    /**
     * Writes one activity row per task action, keyed "ACT-" + UUID, tagged with company, task pk,
     * task module, action and the current time.
     */
    private fun log(db: DatabaseHelper, pk: String, action: Int) = db.insertActivity("ACT-" + UUID.randomUUID(), preferences.getString(AppConstants.companyIdKey, "1"),
        pk, ActivityConstants.taskModule(), action, "", "", "", "", "", 0, 0, Calendar.getInstance().timeInMillis, 0, false, 0)

    /**
     * Shared finish for every database change: notify, drop the selection, rebuild the list.
     */
    private fun done() {
        AppUtils.notifyDataChanged(requireActivity())
        selectedIds = ArrayList()
        reload()
    }

    fun openPurchaseScreen() = showUpgradeDialog()

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // isPressed limits select-all to user taps, so checking the box from code does not
        // reselect every row.
        if (button?.isPressed == true) taskListAdapter.selectAll(isChecked)
    }
}
