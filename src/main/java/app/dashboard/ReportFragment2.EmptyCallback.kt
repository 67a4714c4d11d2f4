/*
 * Print completion callback that does nothing, for callers needing no follow-up.
 */
package app.dashboard

class Report2EmptyCallback: ReportPrinter.PrintCallback {
  override fun onComplete() {}
}
