/*
 * A ReportPrinter.PrintCallback with an empty onComplete, so completion is ignored.
 */
package app.dashboard

internal class NoOpTimeTrackerCallback : ReportPrinter.PrintCallback {
    override fun onComplete() {
    }
}
