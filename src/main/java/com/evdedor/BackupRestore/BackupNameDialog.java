/*
 * Asks for a backup file name, prefilled with a formatted current time, and on confirmation
 * requests storage permissions through PermissionChecker before a backup is written. The
 * "comingFrom" argument decides the follow-up: "splash" and "backupListActivity" report to the
 * hosting activity through BackupResultListener, and any other value opens a SyncStorageDialog.
 * onAttach keeps the context and activity, onCreate loads the "MI_Pref" preferences that supply
 * every label, and onCreateView builds the sync dialog and result launcher that the button
 * handlers use later. After permission is granted, the name is checked against the app's files
 * directory and for blank input. A three-second timer then writes the backup off the main thread
 * and hands back to the UI thread.
 */
package com.evdedor.BackupRestore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.template.settings.BaseFragment;
import app.config.AppConstants2;
import constants.AppConstants;
import dashboard.ActivityResultCallback;
import dashboard.ActivityResultHelper;
import app.sync.dialog.SyncStorageDialog;
import app.detail.AppUtils;

import com.evdedor.Utility.PermissionChecker;
import com.evdedor.timetracker.R;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class BackupNameDialog extends BaseFragment {
    Activity activity;
    Context context;
    /**
     * Origin taken from the "comingFrom" argument; it stays empty when the argument is absent,
     * which sends both buttons down the sync-dialog branch.
     */
    String comingFromText = "";
    SharedPreferences preferences;
    AppUtils utils;
    EditText fileNameInput;
    /**
     * Set only for the "splash" and "backupListActivity" origins, cast from the attached activity;
     * for other origins it stays null and is never called.
     */
    BackupResultListener listener;
    /**
     * Built in onCreateView and added after a backup or a cancel when the origin is neither splash
     * nor the backup list.
     */
    DialogFragment syncDialog;
    ProgressDialog pd;
    /**
     * Created in onCreateView; the Backup button launches the permission check through it with
     * request code 110.
     */
    ActivityResultHelper launcher;

    // Rejects "/" so the backup name stays a plain file name
    private InputFilter fileNameFilter = new InputFilter() {
        // A single typed "/" is replaced with nothing, and returning null keeps the input as is;
        // pasted text such as "a/b" is not matched here and is cleaned by the text watcher
        // instead.
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source != null && "/".contains(("" + source))) {
                return "";
            }
            return null;
        }
    };

    public BackupNameDialog() {
        
    }

    /**
     * Compares the full name against each entry of the app's internal files directory, exactly and
     * case-sensitively, and returns true if any entry matches; the loop keeps scanning after a
     * match.
     */
    public boolean fileExists(String filename,  Context context) {
        boolean fileExist = false;

        File[] files = context.getFilesDir().listFiles();

        for (File file : files) {
            if (filename.equals(file.getName())) {
                fileExist = true;
            }
        }

        return fileExist;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        // Only an Activity context is kept in activity; the listener cast, runOnUiThread and the
        // fragment transactions all rely on it.
        if (context instanceof Activity){
            activity=(Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences=getActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
    }

    

    /**
     * fromSplash is true only for the splash origin, and backupFileName carries the trimmed name
     * only when the backup-list origin confirms a backup; a cancel from either origin passes an
     * empty name.
     */
    public interface BackupResultListener {
        public void onBackupFinished(boolean fromSplash, DialogFragment fragment, String backupFileName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        if (bundle!=null && bundle.getString("comingFrom") != null) {
            comingFromText = bundle.getString("comingFrom");
        }

        // A host opened with either of these origins must implement BackupResultListener, or this
        // cast throws ClassCastException.
        if (comingFromText.equalsIgnoreCase("splash") || comingFromText.equalsIgnoreCase("backupListActivity")) {
            listener = (BackupResultListener) activity;
        }

        utils = new AppUtils(getActivity());
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_backup, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        TextView tvTitle = view.findViewById(R.id.textViewheading);
        TextView tvMessage = view.findViewById(R.id.textView_message);

        tvTitle.setText(preferences.getString("NewBackupKey", "New Backup"));

        tvMessage.setText(preferences.getString("AllCompaniesBackupKey", "Application taking backup of all companies."));

        fileNameInput = view.findViewById(R.id.editTextDialogUserInput);
        fileNameInput.setVisibility(View.VISIBLE);
        fileNameInput.setFilters(new InputFilter[]{fileNameFilter});
            // Prefills the field with the current time formatted by AppUtils.formatDate, so the
            // user can accept a default name.
            fileNameInput.setText(AppUtils.formatDate(Calendar.getInstance().getTimeInMillis(), 1, 0, 1, false, getThirdValue(), getSecondValue()));

        // Places the cursor after the prefilled text.
        fileNameInput.setSelection(fileNameInput.getText().length());
        alert.setView(view);

        alert.setCancelable(false);

        fileNameInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips every "/" that got past the input filter, so pasting "a/b" leaves "ab";
                // setText fires this watcher again, and the second pass finds no "/" and stops.
                if (s.toString().contains("/")) {
                    String text = s.toString().replace("/", "");
                    fileNameInput.setText(text);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        alert.setPositiveButton(preferences.getString("BackupOnlyKey", "Backup"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Intent intent = new Intent(activity, PermissionChecker.class);
                intent.putExtra("requestPermission", new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
                // The backup goes ahead only when PermissionChecker returns RESULT_OK; any other
                // result ends here without a backup or a callback.
                launcher.launch(110, intent, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        getActivity();
                        if (resultCode == Activity.RESULT_OK) {
                            // The extension is appended before the lookup, so typing "May" checks
                            // for "May." followed by BACKUP_FILE_EXTENSION, and the untrimmed text
                            // is used for this check.
                            if (fileExists(fileNameInput.getText().toString() + "." + AppConstants.BACKUP_FILE_EXTENSION, context)) {

                                utils.showAlert(activity,
                                        preferences.getString("AlertKey", "Alert"),
                                        preferences.getString("FilenameExistKey", "File name is already exist."),
                                        preferences.getString("OkeyKey", "OK"),
                                        "no",
                                        false,
                                        false,
                                        "no",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        }, null, null, false);
                            } else if (fileNameInput.getText().toString().replaceAll("^\\s+|\\s+$", "").equals("")) {
                                // Reached when the name is empty or only whitespace; the regex
                                // removes leading and trailing whitespace, so "   " becomes "" and
                                // the required-name alert is shown.
                                utils.showAlert(context,
                                        preferences.getString("AlertKey", "Alert"),
                                        preferences.getString("RequiredFileNameKey", "File name is required."),
                                        preferences.getString("OkeyKey", "OK"),
                                        "no",
                                        false,
                                        false,
                                        "no",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        }, null, null, false);
                            } else {
                                pd= new ProgressDialog(context);
                                pd = ProgressDialog.show(context, "", preferences.getString("PleaseWaitMsg", "Please Wait..."));
                                pd.setCancelable(false);
                                pd.show();
                                AppUtils.attachProgressDialog(activity, pd);
                                AppUtils.setScreenNameIntoAnalytics(context, AppConstants2.EventType.getBackupScreenName());
                                // Closes the progress dialog and moves on after a fixed delay
                                Timer t = new Timer();
                                // The task runs on the Timer's background thread after 3000 ms, so
                                // the backup is written off the main thread, and each listener
                                // call or fragment transaction is posted back through
                                // runOnUiThread.
                                t.schedule(new TimerTask() {
                                    public void run() {
                                        // Cancelling inside the task lets this run finish and then
                                        // ends the one-shot timer's thread.
                                        t.cancel();
                                        // The backup list writes its own backup from the name passed on; the
                                        // other origins are written here.
                                        if (!comingFromText.equalsIgnoreCase("backupListActivity")) {
                                            // An empty FOLDER_PERMISSION_URI falls back to
                                            // AppUtils.getBackupFolder and passes false as the
                                            // last argument; a stored tree URI is passed itself,
                                            // with true.
                                            String tree = preferences.getString("FOLDER_PERMISSION_URI", "");
                                            utils.createBackup(fileNameInput.getText().toString().trim(), tree.isEmpty() ? AppUtils.getBackupFolder(context) : tree, "", !tree.isEmpty());
                                        }
                                        pd.dismiss();

                                        if (comingFromText.equalsIgnoreCase("splash")) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listener.onBackupFinished(true, BackupNameDialog.this, "");
                                                }
                                            });
                                        } else if (comingFromText.equalsIgnoreCase("backupListActivity")) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Trimmed here as well, so a typed "  May " reaches
                                                    // the backup list as "May".
                                                    listener.onBackupFinished(false, BackupNameDialog.this, fileNameInput.getText().toString().trim());
                                                }
                                            });
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Casts to AppCompatActivity to add the
                                                    // SyncStorageDialog; commitAllowingStateLoss lets
                                                    // the commit go through even after the activity has
                                                    // saved its state.
                                                    FragmentTransaction sendTransaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
                                                    sendTransaction.add(syncDialog, "Sync_Dialog_Fragment");
                                                    sendTransaction.commitAllowingStateLoss();
                                                }
                                            });
                                        }
                                    }
                                }, 3000L);
                                // Logged right after scheduling, before the timer has written the
                                // backup.
                                AppUtils.logEvent("Backup", "Take Backup", "");
                            }
                        }
                    }
                });

                // Both dialogs close as soon as the permission activity is launched, and the
                // result callback later reads fileNameInput, listener and syncDialog from this
                // fragment's fields.
                dialog.dismiss();
                BackupNameDialog.this.dismiss();

            }

        }); 

        alert.setNegativeButton(preferences.getString("CancelKey", "Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Mirrors the post-backup routing without writing anything: splash and backup-list
                // hosts get an empty file name, and other origins get the sync dialog at once.
                if (comingFromText.equalsIgnoreCase("splash")) {
                    listener.onBackupFinished(true, BackupNameDialog.this, "");
                } else if (comingFromText.equalsIgnoreCase("backupListActivity")) {
                    listener.onBackupFinished(false, BackupNameDialog.this, "");
                } else {
                    FragmentTransaction sendTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    sendTransaction.add(syncDialog, "Sync_Dialog_Fragment");
                    sendTransaction.commitAllowingStateLoss();
                }
                dialog.dismiss();
                BackupNameDialog.this.dismiss();
            }
        });

        // With both the builder and the fragment non-cancelable, the dialog closes only through
        // its two buttons.
        setCancelable(false);

        return alert.create();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        syncDialog = new SyncStorageDialog();
        // The sync dialog inherits this dialog's target fragment, with request code 202.
        syncDialog.setTargetFragment(this.getTargetFragment(), 202);
        launcher = new ActivityResultHelper((AppCompatActivity) requireActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getDialog() != null) getDialog().dismiss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears only this dialog's target when state is saved; syncDialog keeps the target it was
        // given in onCreateView.
        setTargetFragment(null, -1);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sizes the window to wrap the inflated layout.
            int width = WindowManager.LayoutParams.WRAP_CONTENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
