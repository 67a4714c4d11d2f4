/*
 * A ReportPrinter.PrintCallback that takes no action when onComplete is called.
 */
package app.dashboard

internal class NoOpItemCallback : ReportPrinter.PrintCallback {
    override fun onComplete() {
    }
}
