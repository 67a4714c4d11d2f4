/*
 * Receives a boolean result and acts on it within the fragment's view lifecycle. On true, it saves
 * the project details it was built with. On false, it dismisses the purchase dialog and opens the
 * purchase screen. The work runs inside repeatOnLifecycle(RESUMED), so it waits until the view is
 * resumed. It runs again each time the view returns to RESUMED, until the view lifecycle ends.
 */
package app.listing.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.detail.ItemSummary
import com.evdedor.Invoice.PurchaseExpireDialog
import kotlinx.coroutines.launch

class WatchVideoCallback(
    private val fragment: ProjectTaskListingFragment,
    private val projectPk: String,
    private val isNew: Boolean,
    private val isActive: Boolean,
    private val customerName: String,
    private val projectName: String,
    private val item: ItemSummary,
    private val status: String,
    private val dialog: PurchaseExpireDialog,
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                if (result) {
                    // The constructor values are passed through unchanged, with isNew going to
                    // isClosed and isActive going to selected.
                    fragment.saveProjectDetails(
                        projectPk = projectPk,
                        isClosed = isNew,
                        selected = isActive,
                        customerName = customerName,
                        projectName = projectName,
                        item = item,
                        status = status,
                    )
                } else {
                    dialog.dismiss()
                    fragment.openPurchaseScreen()
                }
            }
        }

    }

}
