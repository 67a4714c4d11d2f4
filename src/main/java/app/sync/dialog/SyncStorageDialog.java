/*
 * Asks the user, in a dialog that cannot be cancelled, whether to keep the current device data or
 * the MoonSync data, then confirms the choice and runs the matching sync. A choice button only
 * records pendingChoice. onDismiss reads it after the alert closes and shows a second
 * confirmation; on confirm it calls backupThenDownload or backupThenUpload, each of which first
 * writes a local backup. The download path wipes and reseeds the local database and starts a
 * download sync once CompanyListLoader reports back. The upload path posts request 1003 and
 * finishes in onResponse. The host activity, or a target fragment, hears through
 * StorageDialogListener when the flow ends.
 */
package app.sync.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.evdedor.timetracker.R;

import app.config.ApiRequester;
import constants.AppConstants;
import app.config.AppConstants2;
import app.config.ResponseListener;
import app.template.settings.BaseFragment;
import database.DatabaseHelper;
import app.productlist.CompanyListLoader;
import app.category.SettingsFragment;
import app.detail.AppUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class SyncStorageDialog extends BaseFragment implements ResponseListener {

    /**
     * Holds the "MI_Pref" preferences that supply every label, the sync flags and the backup
     * folder URI. It is set in onCreate, so onCreateDialog relies on onCreate having run first.
     */
    SharedPreferences sharedPreferences;
    /**
     * Sends the upload (1003) and download (1001) requests. It was created with this fragment as
     * its listener, so replies arrive in onResponse.
     */
    ApiRequester apiClient;
    Context context;
    AppUtils utils;
    /**
     * The alert built by onCreateDialog, kept so onResume can restyle its buttons. The local
     * dialog in onStart and the onDismiss parameter shadow this field.
     */
    AlertDialog dialog;
    int pendingChoice = 0; // 0 = none, 1 = MoonSync, 2 = Device

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        apiClient = new ApiRequester(getActivity(), this);
        utils = new AppUtils(getActivity());
        // A restored instance has no target fragment, so only an activity listener is notified.
        if (savedInstanceState != null) {
            setTargetFragment(null, -1);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MyThemeOverlayAlertDialog);

        String lastSyncDate;
        // A zero or missing last_sync value shows the current time as the last sync date instead
        // of the epoch.
        if (sharedPreferences.getLong("last_sync", 0) == 0) {
            lastSyncDate = AppUtils.formatDateTime(Calendar.getInstance().getTimeInMillis(), 2, 0, 2, false, getThirdValue(), getSecondValue());
        } else {
            lastSyncDate = AppUtils.formatDateTime(sharedPreferences.getLong("last_sync", 0), 2, 0, 2, false, getThirdValue(), getSecondValue());
        }

        // Each visible string is read from SharedPreferences under a key, falling back to the
        // English default. The pieces are joined as HTML so the label can be bold and all text
        // forced black.
        String message = "<br/>" +
                "<font color='#000000'>" + sharedPreferences.getString("FoundMoonSyncDataMsgKey", "App found data exists in MoonSync. Do you want to go with current device data or MoonSync?") + "</font>" +
                "<br/>" +
                "<br/>" +
                "<font color='#000000'><b>" + sharedPreferences.getString("LastSync", "Last Sync:") + "</b> " + lastSyncDate + "</font>" +
                "<br/>" +
                "<br/>" +
                "<font color='#000000'>" + sharedPreferences.getString("NoteForManualBackupKey", "Note: App will create backup of current device data before performing this action.") + "</font>";

        Spanned normalString;
        // API 24 and later take the flags overload; older versions only have the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            normalString = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
        } else {
            normalString = Html.fromHtml(message);
        }

        builder.setTitle(sharedPreferences.getString("ChangeStorageTitleKey", "Change Storage"));
        builder.setMessage(normalString);

        // When getPlatformType() returns 3 there is no Cancel button, and because the dialog
        // cannot be cancelled the user must pick one of the two data sources.
        if (getPlatformType() != 3) {
            builder.setNeutralButton(sharedPreferences.getString("CancelKey", "Cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Cancel clears sync_status and broadcasts SHOW_PROGRESS with syncStatus
                    // false. It leaves pendingChoice at 0, so the following onDismiss removes the
                    // fragment without asking for confirmation.
                    SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                    prefEditor.putBoolean("sync_status", false);
                    prefEditor.apply();
                    Intent intent = new Intent("SHOW_PROGRESS");
                    intent.putExtra("syncStatus", false);
                    getActivity().sendBroadcast(intent);

                    dismiss();

                    // The activity listener takes precedence. A target fragment is only notified
                    // when it is a SettingsFragment, which a restored instance never has because
                    // onCreate clears the target.
                    if (getActivity() != null && getActivity() instanceof StorageDialogListener) {
                        ((StorageDialogListener) getActivity()).onSyncDialogClosed(true);
                    } else if (getTargetFragment() != null && getTargetFragment() instanceof SettingsFragment) {
                        ((SettingsFragment) getTargetFragment()).onSyncDialogClosed(true);
                    }
                }
            });
        }

        builder.setNegativeButton(sharedPreferences.getString("DeviceDataTitleKey", "Current Device Data"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.logEvent(requireActivity(), AppConstants2.EventType.getDeviceDataSelectedEvent());
                // Only records the choice. The alert closes after this click, and onDismiss turns
                // the value 2 into the upload confirmation.
                pendingChoice = 2;
            }
        });

        builder.setPositiveButton(sharedPreferences.getString("MoonSyncDataTitleKey", "MoonSync Data"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.logEvent(requireActivity(), AppConstants2.EventType.getMoonSyncDataSelectedEvent());
                // Only records the choice. onDismiss turns the value 1 into the download
                // confirmation once the alert has closed.
                pendingChoice = 1;
            }
        });

        // Both the builder and the dialog are made non-cancelable and outside touches are ignored,
        // so the buttons are the only way to close the alert.
        builder.setCancelable(false);
        AppUtils.logEvent(requireActivity(), AppConstants2.EventType.getChangeStorageShownEvent());
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Runs after any button closes the alert and decides between ending the flow and showing the
     * confirmation step. It calls requireActivity(), so it needs the fragment to still be
     * attached.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // With a choice pending, the fragment stays added until the confirmation flow calls
        // dismiss(), so its callbacks still have an activity.
        if (pendingChoice == 0) {
            super.onDismiss(dialog);
        }
        AppUtils.logEvent(requireActivity(), AppConstants2.EventType.getChangeStorageDismissedEvent());

        // For example, tapping MoonSync Data leaves pendingChoice at 1, so the confirmation warns
        // that device data will be deleted and Confirm leads to backupThenDownload.
        if (pendingChoice == 1 || pendingChoice == 2) {
            String message;
            if (pendingChoice == 1) {
                // ✅ MoonSync Data selected
                message = sharedPreferences.getString("MoonSyncDataConfirmationKey", "The app will permanently delete current device data and start downloading data from MoonSync.");
            } else {
                // ✅ Current Device Data selected
                message = sharedPreferences.getString("LocalDeviceDataWithMoonSyncConfirmationKey", "The app will permanently delete MoonSync data and start uploading data from current device data.");
            }

            // The first listener runs the chosen sync; the second undoes the sync state and closes
            // the flow.
            utils.showAlertDialog(requireActivity(), sharedPreferences.getString("ConfirmationTitleKey", "Confirmation"), message, sharedPreferences.getString("ConfirmKey", "Confirm"), sharedPreferences.getString("CancelKey", "Cancel"), false, true, "no", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    // Here dialog is the onDismiss parameter, so the listener receives the alert
                    // that just closed, before any backup starts.
                    notifyListenerDismissed(dialog);

                    // pendingChoice is cleared before each call, so any later onDismiss finds no
                    // choice pending and simply removes the fragment.
                    if (pendingChoice == 1) {
                        pendingChoice = 0;
                        backupThenDownload();
                    } else {
                        pendingChoice = 0;
                        backupThenUpload();
                    }
                    pendingChoice = 0;
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                    // Declining mirrors the first dialog's Cancel: sync_status false, a
                    // SHOW_PROGRESS broadcast with syncStatus false, then dismissal and listener
                    // notification.
                    SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                    prefEditor.putBoolean("sync_status", false);
                    prefEditor.apply();
                    Intent intent = new Intent("SHOW_PROGRESS");
                    intent.putExtra("syncStatus", false);
                    getActivity().sendBroadcast(intent);

                    pendingChoice = 0;
                    dismiss();

                    if (getActivity() != null && getActivity() instanceof StorageDialogListener) {
                        ((StorageDialogListener) getActivity()).onSyncDialogClosed(true);
                    } else if (getTargetFragment() != null && getTargetFragment() instanceof SettingsFragment) {
                        ((SettingsFragment) getTargetFragment()).onSyncDialogClosed(true);
                    }
                }
            }, null, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs 100 ms later on the current thread's looper. The isAdded check skips the work if
        // the fragment was removed in the meantime. Each button is null-checked because the
        // neutral one is absent when the platform type is 3.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && isAdded()) {
                    if (dialog != null) {
                        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null)
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);//Set false If you want Uppercase false for Positive Button
                        if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null)
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false); //Set false If you want Uppercase false for Negative Button
                        if (dialog.getButton(DialogInterface.BUTTON_NEUTRAL) != null)
                            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false); //Set false If you want Uppercase false for Neutral Button
                    }
                }
            }
        }, 100);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Commits with commitAllowingStateLoss and a back-stack entry, so showing the dialog
            // after the activity saved its state does not throw, but the transaction may not
            // survive recreation. Any other IllegalStateException is only printed.
            FragmentTransaction transaction = manager.beginTransaction();

            transaction.add(this, tag);
            transaction.addToBackStack(null);

            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            // Stretches the dialog window to full width while keeping its height to the content.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Unlike the Cancel paths, which require a SettingsFragment target, this accepts any target
     * fragment that implements StorageDialogListener. The activity still takes precedence.
     */
    private void notifyListenerDismissed(DialogInterface dialog) {
        FragmentActivity activity = getActivity();
        Fragment target = getTargetFragment();

        if (activity instanceof StorageDialogListener) {
            ((StorageDialogListener) activity).onDialogDismissed(dialog);
        } else if (target instanceof StorageDialogListener) {
            ((StorageDialogListener) target).onDialogDismissed(dialog);
        }
    }

    /**
     * Replaces local data with MoonSync data in this order: backup, wipe, reseed, then download.
     * It dismisses the fragment and notifies the activity whether or not the network was
     * available.
     */
    private void backupThenDownload() {
        if (getActivity() != null) {
            if (AppUtils.isNetworkAvailable(getActivity())) {

                // A stored folder permission URI is used as is. With none stored, the default
                // backup folder is used and permission is passed as false.
                String Folder_Uri = sharedPreferences.getString("FOLDER_PERMISSION_URI", "");
                boolean permission = true;
                if (Folder_Uri.equals("")) {
                    permission = false;
                    Folder_Uri = AppUtils.getDefaultBackupFolder(getActivity());
                }

                //File writing--------------------------------------------------------------------------
                String finalDate = AppUtils.formatDate(utils.getCurrentDate(), "dd-MMM-yyyy_hh-mm-ss");

                String text = "Backup_" + finalDate;
                utils.createBackup(text, Folder_Uri, "", permission);

                AppUtils.logEvent(getActivity(), AppConstants2.EventType.getMoonSyncDataConfirmedEvent());

                // The backup is written before the database is cleared. The tables are then wiped,
                // default rows are inserted and sync bookkeeping is reset, so the download starts
                // from a fresh base.
                DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
                dbHelper.deleteAllData();
                dbHelper.insertDefaultData(getActivity());
                dbHelper.resetSyncData();

                // sync_status true and a fixed last_sync_date are stored before the loader starts.
                SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                prefEditor.putBoolean("sync_status", true);
                prefEditor.putString("last_sync_date", "1970-01-01 04:30:00");
                new AppUtils(getActivity());
                prefEditor.apply();

                AppConstants.syncState = "1";
                // CompanyListLoader runs first. Only its completion callback resets progress to 0,
                // records the sync time, broadcasts syncStatus true and starts the DOWNLOAD sync
                // with code 101, and it does nothing if the fragment has lost its activity by
                // then.
                new CompanyListLoader(getActivity(), false, new CompanyListLoader.SyncDownloadListener() {
                    @Override
                    public void onSyncComplete(int apiCallingStaus, String downloadedData) {
                        if (getActivity() != null) {

                            AppUtils.setSyncProgress(getActivity(), 0);

                            AppUtils.updateLastSyncTime(getActivity());

                            Intent intent = new Intent("SHOW_PROGRESS");
                            intent.putExtra("syncStatus", true);
                            getActivity().sendBroadcast(intent);

                            AppUtils.startSync(getActivity(), "DOWNLOAD", 101);
                        }
                    }
                });
            } else {
                utils.showAlertDialog(getActivity(), sharedPreferences.getString("AlertKey", "Alert"), sharedPreferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."), sharedPreferences.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }, null, null, false);
            }
        }
        // Reached on both the online and offline branches, so the fragment is removed right after
        // the loader starts, before its callback fires. Only an activity listener is notified
        // here.
        dismiss();

        if (getActivity() != null && getActivity() instanceof StorageDialogListener) {
            ((StorageDialogListener) getActivity()).onSyncDialogClosed(true);
        }
    }

    /**
     * Keeps local data as the source in this order: backup, turn sync off, then upload. Unlike
     * backupThenDownload it does not dismiss the fragment; that happens in onResponse once request
     * 1003 returns a non-empty reply.
     */
    private void backupThenUpload() {
        if (getActivity() != null) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                String Folder_Uri = sharedPreferences.getString("FOLDER_PERMISSION_URI", "");
                boolean permission = true;
                if (Folder_Uri.equals("")) {
                    permission = false;
                    Folder_Uri = AppUtils.getDefaultBackupFolder(getActivity());
                }

                //File writing--------------------------------------------------------------------------
                String finalDate = AppUtils.formatDate(utils.getCurrentDate(), "dd-MMM-yyyy_hh-mm-ss");

                String text = "Backup_" + finalDate;

                utils.createBackup(text, Folder_Uri, "", permission);

                AppUtils.logEvent(getActivity(), AppConstants2.EventType.getDeviceDataConfirmedEvent());

                // Sync is switched off before the upload request; onResponse starts the UPLOAD
                // sync only after a 200 status.
                AppUtils.setSyncEnabled(getActivity(), false);

                uploadData(sharedPreferences.getString("current_user_id", "0"));

            } else {
                utils.showAlertDialog(getActivity(), sharedPreferences.getString("AlertKey", "Alert"), sharedPreferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."), sharedPreferences.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }, null, null, false);
            }
        }
    }

    /**
     * Posts an empty parameter map to UPLOAD_URL under request code 1003, and the reply is handled
     * in onResponse. Any exception raised while sending is printed and swallowed.
     */
    public void uploadData(String userId) {
        try {
            if (getActivity() != null) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    AppUtils.logEvent(getActivity(), AppConstants2.EventType.getUploadRequestEvent());

                    apiClient.request(new HashMap<>(), 1003, AppConstants.UPLOAD_URL, true, "POST");
                } else {
                    utils.showAlertDialog(getActivity(), sharedPreferences.getString("AlertKey", "Alert"), sharedPreferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."), sharedPreferences.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }, null, null, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        // Request 1003 is the upload started by uploadData; 1001 is the download requested after a
        // 202 reply.
        if (requestCode == 1003) {
            // An empty reply neither dismisses the fragment nor notifies the listener.
            if (response.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {
                        // A 200 status means the upload was accepted. sync_status is set, the last
                        // sync time is recorded, SHOW_PROGRESS is broadcast with syncStatus true,
                        // and the UPLOAD sync starts with code 101.
                        if (jsonObject.getInt("status") == 200) {
                            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
                            prefEditor.putBoolean("sync_status", true);
                            prefEditor.apply();

                            AppUtils.updateLastSyncTime(getActivity());

                            Intent intent = new Intent("SHOW_PROGRESS");
                            intent.putExtra("syncStatus", true);
                            // If the activity is gone, requireNonNull throws here, the catch
                            // prints it, and startSync is skipped.
                            Objects.requireNonNull(getActivity()).sendBroadcast(intent);

                            AppUtils.startSync(getActivity(), "UPLOAD", 101);

                        } else if (jsonObject.getInt("status") == 202) {

                            // A 202 status shows the server's msg. The download request 1001 with
                            // the sync parameters is sent only when the user taps OK.
                            utils.showAlertDialog(getActivity(), sharedPreferences.getString("AlertKey", "Alert"), jsonObject.getString("msg"), sharedPreferences.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    apiClient.request(AppUtils.getSyncParams(), 1001, AppConstants.DOWNLOAD_URL, true, "POST");
                                }
                            }, null, null, false);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Reached after any non-empty reply, parsed or failed, including the 202 case, so
                // the fragment is dismissed while the 202 alert may still be open.
                dismiss();

                if (getActivity() != null && getActivity() instanceof StorageDialogListener) {
                    ((StorageDialogListener) getActivity()).onSyncDialogClosed(true);
                }
            }
        } else if (requestCode == 1001) {
            // For the download request only a 200 status has an effect. Other statuses and parse
            // errors are ignored apart from printing the exception.
            if (response.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("status")) {
                        if (jsonObject.getInt("status") == 200) {
                            AppUtils.onSyncRequestSucceeded();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only superclass state is saved. pendingChoice is not stored, so a recreated instance
        // starts with no choice pending.
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the host activity, or a target fragment, to hear when the flow ends. Every
     * call in this class passes true to onSyncDialogClosed, and onDialogDismissed receives the
     * first alert when a choice is confirmed.
     */
    public interface StorageDialogListener {
        void onSyncDialogClosed(boolean refreshHome);

        void onDialogDismissed(DialogInterface dialog);
    }
}
