package com.evdedor.TimeLog

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.timelog.TimelogDetailFragment
import app.timelog.TimelogDetailFragment2
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

/**
 * Phone host of one time log: its detail with the chronometer (isDetail) or the editor. Extras
 * timelogPk, projectName and projectPk go to the fragment.
 */
class TimelogActivity : StatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timelog)
        if (savedInstanceState == null) {
            val isDetail = intent.getBooleanExtra("isDetail", false)
            show(if (isDetail) TimelogDetailFragment() else TimelogDetailFragment2(),
                intent.getStringExtra("timelogPk") ?: "", intent.getStringExtra("projectName") ?: "",
                intent.getStringExtra("projectPk") ?: "")
        }
    }

    /** The detail draws its own header, so the action bar shows only for the editor. */
    fun setDetailMode(isDetail: Boolean) {
        if (isDetail) supportActionBar?.hide() else supportActionBar?.show()
    }

    fun setNavigationVisible(visible: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(visible)
    }

    /** Replaces the detail with the editor of the same time log. */
    fun openEditTimelog(projectName: String, projectPk: String) {
        setDetailMode(false)
        show(TimelogDetailFragment2(), intent.getStringExtra("timelogPk") ?: "", projectName, projectPk)
    }

    private fun show(fragment: Fragment, timelogPk: String, projectName: String, projectPk: String) {
        val args = Bundle()
        args.putString("timelogPk", timelogPk)
        args.putString("projectName", projectName)
        args.putString("projectPk", projectPk)
        fragment.arguments = args
        supportFragmentManager.beginTransaction().replace(R.id.frameContainer, fragment).commit()
    }
}
