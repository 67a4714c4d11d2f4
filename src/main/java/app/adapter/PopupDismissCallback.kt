/*
 * Tax list callback that closes the held popup once the list reports empty, clearing the global
 * popup-showing flag first. Selection changes are ignored, and the popup is read through the Ref
 * at call time.
 */
package app.adapter

import android.widget.PopupWindow

import constants.AppConstants

import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.internal.Ref

class PopupDismissCallback(private val popup: Ref.ObjectRef<PopupWindow>): TaxListAdapter.TaxCallback {
    override fun onSelectionChanged(position: Int, mapArrayList: ArrayList<HashMap<String, String>>) {}

    override fun onEmpty() {
        val popupRef = popup
        if (popupRef.element.isShowing) {
            AppConstants.isPopupShowing = false
            popupRef.element.dismiss()
        }
    }
}
