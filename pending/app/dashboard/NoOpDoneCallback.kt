package app.dashboard

/**
 * Export listener with no completion action.
 */
internal class NoOpDoneCallback : ExportTask.ExportListener {
    override fun onComplete() {
    }
}
