/*
 * A ReportPrinter.PrintCallback whose onComplete does nothing when printing finishes.
 */
package app.dashboard

internal class NoOpDoneCallback : ReportPrinter.PrintCallback {
    override fun onComplete() {
    }
}
