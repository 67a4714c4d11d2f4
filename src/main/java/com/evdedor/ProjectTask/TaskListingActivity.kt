/*
 * Shows a task list with an up arrow and a title taken from preferences. init copies five string
 * extras into fields, using "" for any that are missing or empty, and passes them to the
 * TaskListFragment field under the tag "TaskList". The up arrow turns off the list's edit mode if
 * it is on, unless comingFrom names a selection mode; otherwise it goes back.
 */
package com.evdedor.ProjectTask

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import app.detail.AppUtils
import app.listing.ui.TaskListFragment

class TaskListingActivity : StatusBarActivity() {

    /**
     * comingFrom also steers the home handler: "selectMultipleTask" and "selectSingleTask" make
     * the up arrow always go back.
     */
    private var comingFrom: String = ""
    private var peoplePk: String = ""
    private var projectPk: String = ""
    private var projectName: String = ""
    private var taskPosition: String = ""

    /**
     * Kept as a field so the home handler can read its edit mode directly; init sets its arguments
     * before the commit.
     */
    private val listFragment = TaskListFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(R.layout.activity_new_edit_payment)
        init()
    }

    private fun init() {
        supportActionBar!!.show()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Falls back to "Tasks" when the preference is absent.
        supportActionBar!!.title = preferences.getString("TasksKey", "Tasks")

        if(preferences.getString("themeSelectedColor", "") == AppUtils.backArrowThemeColor){
            supportActionBar!!.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back))
        }

        // A null or "" extra leaves the field at "", so the fragment never gets null for these
        // keys.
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

        val bundle = Bundle()
        bundle.putString("peoplePk", peoplePk)
        bundle.putString("comingFrom", comingFrom)
        bundle.putString("projectPk", projectPk)
        bundle.putString("comingFrom", comingFrom)
        bundle.putString("projectName", projectName)
        bundle.putString("taskPosition", taskPosition)
        listFragment.arguments = bundle

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frameContainer, listFragment, "TaskList")
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home-> {
                // For example, with edit mode on and comingFrom "selectSingleTask", onBackPressed
                // runs; with comingFrom "", setEditMode(false, true) runs and the screen stays
                // open.
                if (supportFragmentManager.findFragmentByTag("TaskList") is TaskListFragment && listFragment.getEditMode() &&
                        comingFrom != "selectMultipleTask" && comingFrom != "selectSingleTask"){
                    val fragment =
                        supportFragmentManager.findFragmentByTag("TaskList") as TaskListFragment?
                    fragment?.setEditMode(false, true)
                }else{
                    onBackPressed()
                }
            }
        }
        return super.onOptionsItemSelected(item)

    }
}
