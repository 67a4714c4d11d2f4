/*
 * Print completion callback that does nothing, for callers needing no follow-up.
 */
package app.dashboard

class InvoiceAgingReportEmptyCallback : ReportPrinter.PrintCallback {
  override fun onComplete() {}
}
