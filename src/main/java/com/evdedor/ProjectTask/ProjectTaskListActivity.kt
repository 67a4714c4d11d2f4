/*
 * Shows the project list under the tag "ProjectTaskList", with an up arrow and a title taken from
 * preferences. The fragment is held in a field so the home handler can ask whether it is in edit
 * mode. The up arrow first leaves edit mode, and it goes back only when the list is not editing.
 */
package com.evdedor.ProjectTask

import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import app.detail.AppUtils
import app.listing.ui.ProjectListFragment

class ProjectTaskListActivity : StatusBarActivity() {

    /**
     * Edit mode is read from this instance, while setEditMode is called on the fragment found by
     * tag.
     */
    private val taskListFragment = ProjectListFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(R.layout.activity_new_edit_payment)
        init()
    }

    private fun init() {
        supportActionBar!!.show()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val title = preferences.getString("ProjectsKey", "Projects")
        supportActionBar!!.title = title

        if(preferences.getString("themeSelectedColor", "") == AppUtils.backArrowThemeColor){
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.frameContainer, taskListFragment, "ProjectTaskList")
            .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home-> {

                // For example, in edit mode the first press calls setEditMode(false, true) and the
                // screen stays open; a second press then calls onBackPressed.
                if(supportFragmentManager.findFragmentByTag("ProjectTaskList") is ProjectListFragment && taskListFragment.isEditMode()){
                    val fragment = supportFragmentManager.findFragmentByTag("ProjectTaskList") as ProjectListFragment?
                    fragment?.setEditMode(false, true)
                }else{
                    onBackPressed()
                }


            }
        }
        return super.onOptionsItemSelected(item)

    }
}
