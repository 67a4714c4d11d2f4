package app.document

/** Told how many rows a filter left, so zero can show the no-records state. */
interface EmptyStateListener {
    fun showEmptyState(recordSize: Int)
}
