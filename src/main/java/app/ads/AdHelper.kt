package app.ads

import android.app.Activity

/**
 * dispose and validate do nothing, and onShowingAd is never called.
 */
class AdHelper(
   private val activity: Activity
) {

    fun dispose() {}

    // No ads SDK: nothing to load
    fun load() {}

    // Completes at once without showing an ad
    fun showAd(onCompleteAd: (Boolean) -> Unit, onShowingAd: () -> Unit) {
        onCompleteAd(false)
    }

    companion object {
        fun validate(context: Activity) {
        }

        // No ads SDK: nothing to set up
        fun initialize(activity: Activity) {
        }
    }
}
