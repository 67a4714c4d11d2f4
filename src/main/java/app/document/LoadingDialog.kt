/*
 * Wraps one non-cancelable progress dialog per activity; show reuses an existing dialog, so the
 * message is set only when it is first built, and dismiss drops it so the next show builds a new
 * one.
 */
package app.document

import android.app.Activity
import android.app.ProgressDialog

@Suppress("DEPRECATION")
class LoadingDialog(private val activity: Activity) {
    private var progressDialog: ProgressDialog? = null

    fun show(message: String = "Please wait") {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(activity).apply {
                setMessage(message)
                setCancelable(false)
            }
        }
        progressDialog?.show()
    }

    fun dismiss() {
        progressDialog?.dismiss()
        progressDialog = null
    }
}
