/*
 * Print completion callback that does nothing, for callers needing no follow-up.
 */
package app.dashboard

class PaymentReportEmptyCallback: ReportPrinter.PrintCallback {
  override fun onComplete() {}
}
