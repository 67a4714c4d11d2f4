/*
 * Shows a ProjectDetailFragment full screen under the tag "ProjectTaskViewMode". onCreate reads
 * the extras into fields, using "" for any that are missing or empty. It builds one argument
 * Bundle for that fragment and a smaller one for the TaskListFragment field. On the up arrow, it
 * checks three edit modes in order: the "TaskList" fragment, then the detail fragment's
 * getTaskFragment(), then its getTimeLogFragment(). It turns off the first one that is on.
 * Selection modes, or no edit mode, fall through to onBackPressed.
 */
package com.evdedor.ProjectTask

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import app.listing.ui.ProjectDetailFragment
import app.listing.ui.TaskListFragment

class TaskListingActivityNew : StatusBarActivity() {

    private var comingFrom: String = ""
    private var peoplePk: String = ""
    private var projectPk: String = ""
    private var projectName: String = ""
    private var taskPosition: String = ""
    private var peopleName: String = ""
    private var hourlyRate: String = ""

    /**
     * Both fragments are created with the activity. Only viewModeFragment is placed in the
     * container here; listFragment is reached in the home handler through the "TaskList" tag and
     * this field.
     */
    private val viewModeFragment = ProjectDetailFragment()
    private val listFragment = TaskListFragment()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(R.layout.activity_task_listing_activity_new)
        if (intent.getStringExtra("comingFrom") != null && intent.getStringExtra("comingFrom") != ""){
            comingFrom = intent.getStringExtra("comingFrom")!!
        }

        if (intent.getStringExtra("peoplePk") != null && intent.getStringExtra("peoplePk") != ""){
            peoplePk = intent.getStringExtra("peoplePk")!!
        }

        if (intent.getStringExtra("projectPk") != null && intent.getStringExtra("projectPk") != ""){
            projectPk = intent.getStringExtra("projectPk")!!
        }

        if (intent.getStringExtra("projectName") != null && intent.getStringExtra("projectName") != ""){
            projectName = intent.getStringExtra("projectName")!!
        }

        if (intent.getStringExtra("taskPosition") != null && intent.getStringExtra("taskPosition") != ""){
            taskPosition = intent.getStringExtra("taskPosition")!!
        }

        // Kept local because only viewModeFragment receives project_status.
        val projectStatus = if(intent.getStringExtra("project_status") != null && intent.getStringExtra("project_status") != ""){
            intent.getStringExtra("project_status")!!
        }else{
            ""
        }

        // peopleName and hourlyRate also default to "" and are passed only to viewModeFragment.
        if (intent.hasExtra("peopleName") && intent.getStringExtra("peopleName") != null && intent.getStringExtra("peopleName") != ""){
            peopleName = intent.getStringExtra("peopleName")!!
        }

        if (intent.hasExtra("hourlyRate") && intent.getStringExtra("hourlyRate") != null && intent.getStringExtra("hourlyRate") != ""){
            hourlyRate = intent.getStringExtra("hourlyRate")!!
        }

        val bundle = Bundle()
        bundle.putString("peoplePk", peoplePk)
        // The later put for "comingFrom" replaces this "", so the fragment sees the intent's
        // value, or "" when the extra was absent.
        bundle.putString("comingFrom", "")
        bundle.putString("projectPk", projectPk)
        bundle.putString("comingFrom", comingFrom)
        bundle.putString("projectName", projectName)
        bundle.putString("taskPosition", taskPosition)
        bundle.putString("peopleName", peopleName)
        bundle.putString("hourlyRate", hourlyRate)
        bundle.putString("project_status", projectStatus)
        viewModeFragment.arguments = bundle

        // Uses the same keys as the first Bundle, minus peopleName, hourlyRate and project_status.
        val bundleTask = Bundle()
        bundleTask.putString("peoplePk", peoplePk)
        bundleTask.putString("comingFrom", "")
        bundleTask.putString("projectPk", projectPk)
        bundleTask.putString("comingFrom", comingFrom)
        bundleTask.putString("projectName", projectName)
        bundleTask.putString("taskPosition", taskPosition)
        listFragment.arguments = bundleTask


        // commit() only schedules the transaction; it would throw if state were already saved,
        // which has not happened yet during onCreate.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frameContainer, viewModeFragment, "ProjectTaskViewMode")
            .commit()

        }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home-> {
                // Every branch excludes the selection modes. For example, with comingFrom
                // "selectMultipleTask", the handler goes straight to onBackPressed even if a list
                // is in edit mode.
                if (supportFragmentManager.findFragmentByTag("TaskList") is TaskListFragment && listFragment.getEditMode() &&
                    comingFrom != "selectMultipleTask" && comingFrom != "selectSingleTask"){
                    val fragment =
                        supportFragmentManager.findFragmentByTag("TaskList") as TaskListFragment?
                    fragment?.setEditMode(false, true)
                }else if(supportFragmentManager.findFragmentByTag("ProjectTaskViewMode") is ProjectDetailFragment
                    && viewModeFragment.getTaskFragment().getEditMode() && comingFrom != "selectMultipleTask" &&
                    comingFrom != "selectSingleTask"
                ){
                    // Reached only when the TaskList branch did not apply; the time log's edit
                    // mode is checked only after this branch.
                    viewModeFragment.getTaskFragment().setEditMode(false, true)
                }else if(supportFragmentManager.findFragmentByTag("ProjectTaskViewMode") is ProjectDetailFragment
                    && viewModeFragment.getTimeLogFragment().isEditMode() && comingFrom != "selectMultipleTask" &&
                    comingFrom != "selectSingleTask"
                ){
                    // Only one edit mode is turned off per press, so leaving several nested edit
                    // modes takes several presses before the screen goes back.
                    viewModeFragment.getTimeLogFragment().setEditMode(false, true)
                }else{
                    onBackPressed()
                }
            }
        }
        return super.onOptionsItemSelected(item)

    }
}
