package app.document

import android.app.Activity
import android.app.ProgressDialog
import app.detail.AppUtils

/** Progress dialog shown while a preview is being built and dismissed when it is ready. */
class LoadingListener {
    private var dialog: ProgressDialog? = null

    fun show(activity: Activity) {
        onLoadingFinished()
        dialog = ProgressDialog(activity).apply {
            setMessage(activity.getSharedPreferences("MI_Pref", 0).getString("LoadingKey", "Loading..."))
            setCancelable(false)
        }
        AppUtils.attachProgressDialog(activity, dialog)
    }

    fun onLoadingFinished() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }
}
