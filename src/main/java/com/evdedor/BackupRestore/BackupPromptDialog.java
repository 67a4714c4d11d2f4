/*
 * Shows a non-cancelable alert with the "message" argument that offers a backup now or lets the
 * user decline. Backup Now opens BackupNameDialog, forwarding the "comingFrom" argument and this
 * dialog's target fragment with request code 201. Declining from "splash" reports to the hosting
 * activity through BackupPromptListener, and from any other origin opens SyncStorageDialog with
 * request code 202. The title and button labels come from the "MI_Pref" preferences loaded in
 * onCreate.
 */
package com.evdedor.BackupRestore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.sync.dialog.SyncStorageDialog;

public class BackupPromptDialog extends DialogFragment {
    String message = "";
    Activity activity;
    BackupPromptListener callback;
    Context context;
    DialogFragment syncDialog, backupDialog;
    SharedPreferences preferences;
    String comingFrom="";

    public BackupPromptDialog(){
        
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

        if (context instanceof Activity){
            activity=(Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences=getActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        // A restored instance has no target fragment.
        if (savedInstanceState != null) {
            setTargetFragment(null, -1);
        }
    }

    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fetched once here; both button handlers later show their follow-up dialog through this
        // activity-level manager.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Bundle bundle = this.getArguments();

        if (bundle!=null && bundle.getString("message") != null) {
            message = bundle.getString("message");
        }
        if (bundle!=null && bundle.getString("comingFrom") != null) {
            comingFrom = bundle.getString("comingFrom");
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(preferences.getString("AlertKey", "Alert"))
                .setMessage(message);

        alert.setPositiveButton(preferences.getString("BackupNowKey","Backup Now"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.cancel();

                BackupPromptDialog.this.dismiss();
                // BackupNameDialog sets its result listener only for "splash" and
                // "backupListActivity", so other origins reach its sync-dialog path.
                backupDialog = new BackupNameDialog();
                Bundle bundle = new Bundle();
                bundle.putString("comingFrom",comingFrom);
                backupDialog.setArguments(bundle);
                backupDialog.setTargetFragment(getTargetFragment(), 201);
                backupDialog.show(fragmentManager, "Backup_Dialog_Fragment");

            }
        });

        alert.setNegativeButton(preferences.getString("NoThanksKey", "No, Thanks"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();
                BackupPromptDialog.this.dismiss();
                if (comingFrom.equalsIgnoreCase("splash")) {
                    // Cast only on this path, so a splash host must implement BackupPromptListener
                    // or this throws ClassCastException.
                    callback = (BackupPromptListener) activity;
                    callback.onPromptDeclined(BackupPromptDialog.this);
                }
                else {
                    syncDialog = new SyncStorageDialog();
                    syncDialog.setTargetFragment(getTargetFragment(), 202);
                    syncDialog.show(fragmentManager, "Sync_Dialog_Fragment");
                }
            }
        });

        setCancelable(false);

        return alert.create();
    }

    /**
     * Called only for the splash origin, after this dialog has been dismissed, which is passed in
     * as fragment.
     */
    public interface BackupPromptListener {
        public void onPromptDeclined(DialogFragment fragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getDialog() != null) getDialog().dismiss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
