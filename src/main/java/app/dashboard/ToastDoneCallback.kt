/*
 * When printing completes, shows AppConstants.productList as a short toast on the UI thread and
 * then clears it, so the same text is not shown again on a later completion.
 */
package app.dashboard

import android.widget.Toast
import constants.AppConstants

internal class ToastDoneCallback(
    private val fragment: DashboardFragment
) : ReportPrinter.PrintCallback {
    override fun onComplete() {
        // The toast is posted to the UI thread so it is built there, whichever thread calls
        // onComplete; requireActivity throws if the fragment is detached.
        this.fragment.requireActivity().runOnUiThread {
            ToastDoneCallback.showPendingToast(this.fragment)
        }
    }

    companion object {
        private fun showPendingToast(fragment: DashboardFragment) {
            // The !! throws NullPointerException if productList is null when the toast is built.
            Toast.makeText(
                fragment.requireActivity(),
                AppConstants.productList!!,
                Toast.LENGTH_SHORT
            ).show()
            AppConstants.productList = ""
        }
    }
}
