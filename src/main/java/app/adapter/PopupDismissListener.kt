/*
 * Closes the popup held in the shared reference and clears AppConstants.isPopupOpen when the tax
 * list reports it is empty; selection changes are ignored.
 */
package app.adapter

import android.widget.PopupWindow
import constants.AppConstants
import kotlin.jvm.internal.Ref

class PopupDismissListener(private val popup: Ref.ObjectRef<PopupWindow>) : TaxListAdapter.TaxCallback {
    override fun onSelectionChanged(position: Int, results: ArrayList<HashMap<String, String>>) {
    }

    override fun onEmpty() {
        if (popup.element.isShowing == true) {
            AppConstants.isPopupOpen = false
            popup.element.dismiss()
        }
    }
}
