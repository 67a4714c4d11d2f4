/*
 * Forwards every adapter item click to DashboardFragment.applyPeriod with the clicked position,
 * unconditionally.
 */
package app.dashboard

import app.adapter.DashBoardAdapter

internal class ModeUpdateListener(
    private val fragment: DashboardFragment
) : DashBoardAdapter.OnItemClickListener {
    override fun onItemClick(position: Int) {
        DashboardFragment.applyPeriod(this.fragment, position)
    }
}
