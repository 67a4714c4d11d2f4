/*
 * Passes each clicked adapter position straight to DashboardFragment.applyPeriod, with no
 * condition.
 */
package app.dashboard

import app.adapter.DashBoardAdapter

internal class SecondModeUpdateListener(
    private val fragment: DashboardFragment
) : DashBoardAdapter.OnItemClickListener {
    override fun onItemClick(position: Int) {
        DashboardFragment.applyPeriod(this.fragment, position)
    }
}
