/*
 * A ReportPrinter.PrintCallback whose onComplete does nothing, for callers needing no completion
 * step.
 */
package app.dashboard

internal class EmptyDoneCallback : ReportPrinter.PrintCallback {
    override fun onComplete() {
    }
}
