package app.dashboard

/**
 * Export listener whose completion has no effect.
 */
internal class EmptyDoneCallback : ExportTask.ExportListener {
    override fun onComplete() {
    }
}
