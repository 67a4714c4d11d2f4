/*
 * Handles the result of a receipt or login check for a PlanSubsciptionTimeTracker screen and picks
 * one of three outcomes. An accountId of "-1" shows an alert asking the user to add a device
 * account. Non-empty values for all three ids start PurchaseRestoreFlow, whose result goes to
 * handleResult. Otherwise, if the tracker's isPlanUpdated is set, it is cleared and a
 * purchase-failed alert is shown.
 */
package com.evdedor.Settings

import android.content.DialogInterface
import app.productlist.PurchaseRestoreFlow
import app.productlist.PurchaseSyncer

class GoogleLoginCallback internal constructor(private val tracker: PlanSubsciptionTimeTracker) : PurchaseSyncer.ReceiptVerifierListener {
    override fun onReceiptVerified(idToken: String?, email: String?, accountId: String?, planUpdated: Boolean) {
        // Only "-1", compared without regard to case, reaches this branch.
        if (!accountId.equals("", true) && accountId.equals("-1", true)) {
            tracker.appUtils.showAlertDialog(tracker, tracker.preferences.getString("AlertKey", "Alert"),
                tracker.preferences.getString("GoogleAccountNotAvailableKey", "Add a Google account in your device to login with the Google option."),
                tracker.preferences.getString("OkeyKey", "OK"),
                "",false,false,"",
                { dialog, which -> onCancelDialog(dialog, which) },
                null,null,false)
        } else if (idToken != "" && email != "" && accountId != "") {
            // planUpdated is passed as the string "true" or "false".
            PurchaseRestoreFlow(
                tracker,
                idToken,
                email,
                accountId,
                planUpdated.toString(),
                false
            ) { status, message, productId ->
                handleResult(
                    tracker,
                    status,
                    message,
                    productId
                )
            }
        } else if (tracker.isPlanUpdated) {
            // Cleared before the alert is shown. Pressing OK sets it back to true, so a later
            // failed callback shows the alert again.
            tracker.isPlanUpdated = false
            if (!tracker.isFinishing) {
                tracker.appUtils.showAlertDialog(tracker, tracker.preferences.getString("AlertKey", "Alert"),
                    tracker.preferences.getString("PurchaseFailMsg", "Your purchase was not successfully completed. Please try again."),
                    tracker.preferences.getString("OkeyKey", "OK"),
                    "",false,false,"",
                    { dialog, which -> onPurchaseCancel(tracker, dialog, which) },
                    null,null,false)
            }
        }
    }

    companion object {
        private fun handleResult(
            tracker: PlanSubsciptionTimeTracker,
            status: Int,
            message: String?,
            productId: String?
        ) {
            // 201 opens the sync prompt and needs both message and productId to be non-null. 200
            // shows purchase success. Any other status is ignored.
            when (status) {
                201 -> tracker.showSyncPrompt(message!!, productId!!)
                200 -> tracker.showPurchaseSuccess()
            }
        }

        private fun onCancelDialog(di: DialogInterface, which: Int) {
            di.cancel()
        }

        private fun onPurchaseCancel(
            tracker: PlanSubsciptionTimeTracker,
            di: DialogInterface,
            which: Int
        ) {
            di.cancel()
            tracker.isPlanUpdated = true
        }
    }
}
