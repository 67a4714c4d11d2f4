/*
 * An adapter click listener that ignores every click, whatever the position.
 */
package app.dashboard

import app.adapter.DashBoardAdapter

internal class EmptyModeListener : DashBoardAdapter.OnItemClickListener {
    override fun onItemClick(position: Int) {
    }
}
