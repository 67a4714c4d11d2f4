package app.dashboard

/**
 * Export listener with no completion action.
 */
internal class NoOpTimeTrackerCallback : ExportTask.ExportListener {
    override fun onComplete() {
    }
}
