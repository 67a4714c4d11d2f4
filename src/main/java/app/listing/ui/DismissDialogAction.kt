/*
 * Wraps a PurchaseExpireDialog as a no-argument function that dismisses it when invoked.
 */
package app.listing.ui

import com.evdedor.Invoice.PurchaseExpireDialog

class DismissDialogAction(
    private val dialog: PurchaseExpireDialog,
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
