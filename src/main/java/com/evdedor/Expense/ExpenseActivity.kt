package com.evdedor.Expense

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

/**
 * Phone host of one expense: its detail (isDetail) or the editor. Extras PK, peoplePK and
 * comingFrom go to the editor; the detail takes PK.
 */
class ExpenseActivity : StatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timelog)
        if (savedInstanceState == null) showFragment(intent.getBooleanExtra("isDetail", false))
    }

    /** The detail draws its own header, so the action bar shows only for the editor. */
    fun setDetailToolbar(isDetail: Boolean) {
        if (isDetail) supportActionBar?.hide() else supportActionBar?.show()
    }

    fun showFragment(isDetail: Boolean) {
        val pk = intent.getStringExtra("PK") ?: ""
        val fragment: Fragment = if (isDetail) ExpenseDetailFragment.newInstance(pk) else ExpenseEditFragment().apply { arguments = intent.extras ?: Bundle() }
        setDetailToolbar(isDetail)
        supportFragmentManager.beginTransaction().replace(R.id.frameContainer, fragment).commit()
    }
}
