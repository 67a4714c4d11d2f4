package app.dashboard

/**
 * Export listener with no completion action.
 */
internal class NoOpItemCallback : ExportTask.ExportListener {
    override fun onComplete() {
    }
}
