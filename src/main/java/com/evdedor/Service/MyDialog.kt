/*
 * Shows one of two prompts, chosen by the "showDialog" extra, and then starts a data sync that
 * closes this activity when it ends. For "transferPopUp" a yes/no alert appears. Yes runs
 * SyncPurchaseDialog for the passed user IDs, then ProductListLoader, startSync and finish. No
 * skips the transfer and goes straight to ProductListLoader, startSync and finish. For
 * "alertBackUpDialog" a BackupPromptDialog fragment is shown. syncReceiver listens for
 * "SHOW_PROGRESS" broadcasts and owns the progress dialog, finishing the activity when a broadcast
 * reports syncStatus false.
 */
package com.evdedor.Service

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.detail.AppUtils
import app.productlist.ProductListLoader
import app.productlist.SyncPurchaseDialog
import app.sync.dialog.SyncStorageDialog
import com.evdedor.BackupRestore.BackupPromptDialog
import constants.AppConstants
import sync.DataSyncTask

class MyDialog : AppCompatActivity() , SyncStorageDialog.StorageDialogListener {
    /**
     * Stays null unless the "alertBackUpDialog" branch ran, and is kept so onDialogDismissed can
     * close the prompt later.
     */
    private var backupFragment: BackupPromptDialog? = null
    lateinit var preferences: SharedPreferences
    private var util: AppUtils? = null

    /**
     * Created by syncReceiver on a non-update broadcast, and reused by later update broadcasts to
     * refresh the percentage text.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * The four extras are copied from the launching intent and each stays "" when absent. A
     * missing or unknown showDialog therefore matches neither branch in onCreate, and no prompt
     * appears.
     */
    private var showDialog = ""
    private var messages =""
    private var userIDs = ""
    private var paymentList = ""

    /**
     * The type check also covers null, so nothing happens when no backup prompt was created. The
     * prompt is dismissed only while it is still added to the fragment manager.
     */
    override fun onDialogDismissed(dialog: DialogInterface) {
        if (backupFragment is BackupPromptDialog) {
            if (backupFragment?.isAdded == true) {
                backupFragment?.dismiss()
            }
        }
    }

    override fun onSyncDialogClosed(dontShowAgain: Boolean) {

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        preferences = getSharedPreferences("MI_Pref", MODE_PRIVATE)
        util= AppUtils(this)
        registerSyncReceiver()

        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }
        if (intent != null) {
            if (intent.getStringExtra("showDialog") != null) {
                showDialog = intent.getStringExtra("showDialog")!!
            }
            if (intent.getStringExtra("messages") != null) {
                messages = intent.getStringExtra("messages")!!
            }
            if (intent.getStringExtra("userIDs") != null) {
                userIDs = intent.getStringExtra("userIDs")!!
            }
            if (intent.getStringExtra("paymentList") != null) {
                paymentList = intent.getStringExtra("paymentList")!!
            }
        }

        // Both branch tests ignore case, so "TRANSFERPOPUP" also matches. All button and title
        // labels come from preferences, with English fallbacks.
        if (showDialog.equals("transferPopUp", ignoreCase = true)) {
            util!!.showAlertDialog(this, preferences.getString("AlertKey", "Alert"), messages, preferences.getString("YesKey", "Yes"),preferences.getString("NoKey", "No"),false, true,"no",
                { dialog, which -> onYesClicked(this, dialog, which) },
                { dialog, which -> onNoClicked(this, dialog, which) },null,false)
        } else if (showDialog.equals("alertBackUpDialog", ignoreCase = true)) {
            // backup dialog
            backupFragment = BackupPromptDialog()
            // The message falls back to an English default when the preference is missing, and
            // "comingFrom" is always sent as empty here.
            val bundle = Bundle()
            bundle.putString(
                "message",
                preferences.getString(
                    "BackupCloudSyncMsg",
                    "We recommend to take backup of your current data before turn ON/OFF Cloud Sync."
                )
            )
            bundle.putString("comingFrom", "")
            backupFragment?.arguments = bundle

            if (backupFragment?.isAdded == false) backupFragment?.show(supportFragmentManager, "Alert_Dialog_Fragment")
        }
    }


    /**
     * Called only after ProductListLoader calls back, and always just before finish().
     */
    private fun startSync(){
        val syncTask = DataSyncTask(this, false, true)
        syncTask.execute()
    }


    /**
     * Without a network nothing happens, and the activity stays open with its alert already
     * cancelled. On success the order is: transfer, then reload the product list, then sync, then
     * finish.
     */
    private fun transferData(userIDs: String) {
        if (AppUtils.isNetworkAvailable(this)) {
            SyncPurchaseDialog(
                this@MyDialog,
                userIDs,
                false,
                object : SyncPurchaseDialog.UserSyncListener {
                    override fun onTransferComplete() {
                        ProductListLoader(
                            this@MyDialog,
                            false,
                            { _ -> triggerAndFinish(this@MyDialog) })
                    }

                    private fun triggerAndFinish(dialog: MyDialog) {
                        dialog.startSync()
                        dialog.finish()
                    }
                })
        }
    }

    companion object {
        /**
         * The handlers take the activity as a parameter because they live in the companion. Yes
         * cancels the alert and then starts the transfer with the stored userIDs.
         */
        private fun onYesClicked(
            dialog: MyDialog,
            di: DialogInterface,
            which: Int
        ) {
            di.cancel()
            dialog.transferData(dialog.userIDs)
        }

        /**
         * No still reloads the product list and syncs before finishing; only the transfer is
         * skipped.
         */
        private fun onNoClicked(
            dialog: MyDialog,
            di: DialogInterface,
            which: Int
        ) {
            di.cancel()
            ProductListLoader(
                dialog,
                false,
                { _ -> syncAndFinish(dialog) })
        }

        private fun syncAndFinish(dialog: MyDialog) {
            dialog.startSync()
            dialog.finish()
        }
    }

    /**
     * Registered in onCreate and removed here, so broadcasts sent while paused still arrive. The two
     * calls must stay paired, since unregistering a receiver that is not registered throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(syncReceiver)
    }

    private fun registerSyncReceiver() {
        val filter = IntentFilter("SHOW_PROGRESS")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(syncReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        }
        else {
            registerReceiver(syncReceiver, filter)
        }
    }

    /**
     * Example flow: an update broadcast with no dialog showing does nothing. A non-update
     * broadcast with syncStatus true replaces any dialog with a new one, with text such as
     * "Syncing...(40%)" when AppConstants.syncProgress is 40. A broadcast with syncStatus false
     * closes the dialog and ends the activity.
     */
    private val syncReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getBooleanExtra("syncStatus", false)) {
                if (progressDialog != null && intent.getBooleanExtra("isUpdateSync",false)) {
                    progressDialog!!.setMessage(preferences.getString(
                        "SyncingKey",
                        "Syncing...") + "(" + AppConstants.syncProgress + "%)")
                } else if (!intent.getBooleanExtra("isUpdateSync",false)) {
                    // Not cancellable, so only a syncStatus false broadcast removes it. One already
                    // showing is dismissed first.
                    if (progressDialog != null && progressDialog!!.isShowing) progressDialog!!.dismiss()
                    progressDialog = ProgressDialog(this@MyDialog)
                    progressDialog!!.setMessage(preferences.getString(
                        "SyncingKey",
                        "Syncing...") + "(" + AppConstants.syncProgress + "%)")
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.show()
                }
            } else {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                }
                // Runs whether or not a dialog was showing, so a syncStatus false broadcast always
                // ends this activity.
                finish()
            }
        }
    }
}
