/*
 * Forwards an adapter click position to DashboardFragment.applyPeriod, except when the fragment's
 * getAppType() returns 3, in which case clicks are ignored.
 */
package app.dashboard

import app.adapter.DashBoardAdapter

internal class PrimaryModeListener(
    private val fragment: DashboardFragment
) : DashBoardAdapter.OnItemClickListener {
    override fun onItemClick(position: Int) {
        if (this.fragment.getAppType() != 3) {
            DashboardFragment.applyPeriod(this.fragment, position)
        }
    }
}
