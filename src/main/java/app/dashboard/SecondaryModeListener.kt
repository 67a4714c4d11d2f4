/*
 * Calls DashboardFragment.applyPeriod with the clicked position unless getAppType() returns 3, in
 * which case the click does nothing.
 */
package app.dashboard

import app.adapter.DashBoardAdapter

internal class SecondaryModeListener(
    private val fragment: DashboardFragment
) : DashBoardAdapter.OnItemClickListener {
    override fun onItemClick(position: Int) {
        if (this.fragment.getAppType() != 3) {
            DashboardFragment.applyPeriod(this.fragment, position)
        }
    }
}
