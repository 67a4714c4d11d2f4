/*
 * Calls the subclass's loadMore once the end of a linearly laid-out list is on screen, as long as
 * the subclass reports that nothing is loading and the last page has not been reached.
 */
package app.document

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class EndlessScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        // Trigger loading when the user has reached the bottom of the list
        if (!isLastPage() && !isLoading()) {
            // With 5 children shown from position 15 of 20 items, 5 + 15 reaches 20 and triggers
            // loading; findFirstVisibleItemPosition gives -1 when nothing is laid out, which the
            // second check excludes.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                && firstVisibleItemPosition >= 0
            ) {
                loadMore()
            }
        }
    }

    protected abstract fun loadMore()
    abstract fun isLastPage(): Boolean
    abstract fun isLoading(): Boolean
}
