/*
 * Lists .mtbz backup files found in the app backup folder, the auto-backup folder or a folder
 * granted through the storage access framework, and lets the user create, import, share, delete
 * and restore them. loadBackupFiles rebuilds backupFileList, a list of string maps keyed by
 * filename, filesize, filedatetime, filetime_milisec, filePath, internal_storage_path and, for
 * tree entries, doc_uri. Nearly every action indexes into that list by row. A restore runs
 * PrepareBackupTask, the version check, the backup prompt, showRestoreConfirmDialog, an optional
 * password and account check when sync is on, and RestoreBackupTask, in that order. Settings live
 * in the MI_Pref shared preferences, including the comma-separated Autobackup value.
 */
package com.evdedor.BackupRestore;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdedor.StatusBarActivity;
import com.evdedor.classes.FabricCrashlytics;
import com.evdedor.db.AppDatabase;
import com.evdedor.timetracker.R;

import app.adapter.BackupListAdapter;
import app.config.ApiRequester;
import api.ApiUrls;
import app.config.AppConstants2;
import app.config.ResponseListener;
import app.document.BaseAsyncTask;
import app.document.UriPathResolver;
import constants.AppConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import dashboard.ActivityResultCallback;
import dashboard.ActivityResultHelper;
import app.login.LoginDialogFragment;
import migration.DatabaseMigrator;
import migration.DatabaseVersion;
import app.detail.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

/**
 * Acts as the listener for its own add button, for ApiRequester responses, for the backup prompt,
 * for the backup-name dialog and for the auto-backup dialog, so results from all of them arrive in
 * this class.
 */
public class BackupListActivity extends StatusBarActivity
        implements View.OnClickListener, ResponseListener, BackupPromptDialog.BackupPromptListener, BackupNameDialog.BackupResultListener, AutoBackupDialogFragment.OnAutoBackupPositiveClick {
    ActionBar actionBar;

    public View footerView;

    CardView listCard;

    /**
     * Rows currently shown, newest first after a load. Each load replaces the list object instead
     * of clearing it, so an adapter keeps the list it was built with until a new adapter is set.
     * Helper classes in this package read and index it directly.
     */
    public ArrayList<HashMap<String, String>> backupFileList;
    /**
     * Scratch list of auto-backup entries, rebuilt on each retention pass.
     */
    public ArrayList<HashMap<String, String>> backupFiles;

    public TextView totalAmountText;
    public TextView totalInvoicesText;

    TextView totalInvoiceText;
    TextView autoBackupText;
    BackupListAdapter backupAdapter;
    /**
     * Set to this in onCreate and used as the context for dialogs, adapters and the row popup.
     */
    Activity hostActivity;

    /**
     * True from the start of a restore task. The home button resets it before finishing.
     */
    boolean restoring = false;
    /**
     * copyBackupToFolder assigns this first to the backup folder and then to the written file, so
     * after a save it points at the file. ExportResultListener reads it.
     */
    File backupFolder = null;
    /**
     * Row index that the version check, the restore and the share steps act on. It is set by the
     * version check and by the Export menu item.
     */
    int selectedIndex = 0;
    ProgressDialog progressDialog;
    FloatingActionButton addBackupButton;
    ListView backupListView;
    /**
     * MI_Pref preferences, assigned in onCreate before init runs. Besides settings, they hold
     * localized UI strings looked up by key, with English fallbacks in the code.
     */
    public SharedPreferences prefs;
    AppUtils appUtils2;
    Dialog loginDialog;

    BackupPromptDialog alertDialogFragment;
    BackupNameDialog backupDialogFragment;

    SwipeRefreshLayout refreshLayout;


    String yearText = "";
    String dayText = "";


    ApiRequester apiClient;
    /**
     * These two codes tell the login reply and the account status reply apart in onResponse.
     */
    public final int checkStatusRequestCode = 1003;
    public final int loginRequestCode = 1004;
    String tempStringL = "";
    String tempStringM = "";
    LinearLayout totalAmountLayout;

    FragmentManager fragmentManager;

    /**
     * These codes are passed to ActivityResultHelper. The export code 5011 also chooses which
     * stored grant clearPersistedUri releases.
     */
    private final int importRequestCode    = 5010;

    private final int exportRequestCode    = 5011;
    private final int folderRequestCode    = 5012;
    /**
     * Set when storage permission is requested for an export, so that a later permission result
     * opens the folder picker instead of reloading the list.
     */
    private boolean awaitingExportPermission = false;
    /**
     * Becomes true after a restore, and finishWithResult then reports it to the caller when sync
     * is on.
     */
    private boolean comingFromSync = false;
    ActivityResultHelper activityLauncher;

    Dialog folderPermissionDialog;
    TextView folderPathText;



    @Override
    public void onClick(View view) {
        // Only the add button is handled. It opens the backup-name dialog marked as coming from
        // this screen, and the isAdded check keeps the same fragment instance from being shown
        // twice.
        int viewId = view.getId();
        if (viewId == R.id.add_backup_actions) {
            backupDialogFragment = new BackupNameDialog();
            Bundle args = new Bundle();
            args.putString("comingFrom", "backupListActivity");
            backupDialogFragment.setArguments(args);
            if (!backupDialogFragment.isAdded()) {
                backupDialogFragment.show(fragmentManager, "Backup_Dialog_Fragment");
            }
        }
    }

    /**
     * Divides by the largest binary unit not above the size and truncates the result. For example
     * 1536 bytes gives 1536 / 1024 = 1, shown as "1 KB", while 1023 stays "1023 B". Only a
     * negative size reaches the final Bytes branch.
     */
    private String formatFileSize(long sizeInBytes) {
        long kilobyte = 1024L;
        long megabyte = kilobyte * 1024;
        long gigabyte = megabyte * 1024;
        long terabyte = gigabyte * 1024;

        if (sizeInBytes >= 0 && sizeInBytes < kilobyte) {
            return sizeInBytes + " B";
        } else if (sizeInBytes >= kilobyte && sizeInBytes < megabyte) {
            return (sizeInBytes / kilobyte) + " KB";
        } else if (sizeInBytes >= megabyte && sizeInBytes < gigabyte) {
            return (sizeInBytes / megabyte) + " MB";
        } else if (sizeInBytes >= gigabyte && sizeInBytes < terabyte) {
            return (sizeInBytes / gigabyte) + " GB";
        } else if (sizeInBytes >= terabyte) {
            return (sizeInBytes / terabyte) + " TB";
        } else {
            return sizeInBytes + " Bytes";
        }
    }

    /**
     * Checks READ_EXTERNAL_STORAGE alone, even though the requests elsewhere ask for both read and
     * write.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads the version tag of the temp copy written by PrepareBackupTask and decides whether the
     * backup may be restored into the running app. The tag stays 0 when the file is missing or
     * unreadable, and 0 never passes. For each of the three package names, a tag is accepted if it
     * is non-zero and at most a package-specific limit (34 or 27), or if it lies strictly inside
     * that package's own range. For example 3005 passes only for the package whose range is above
     * 3000 and below 4000.
     */
    private void showBackupVersionDialog(int selectedIndex) {

        int tag = 0;

        RandomAccessFile randomAccessFile = null;
        byte[] bytes = new byte[4];

        String tempPActual = AppUtils.getTempDirectory(BackupListActivity.this) + "temp_backup." + AppConstants.BACKUP_EXTENSION;

        if (tempPActual != null) {
            try {
                // The SQLite header keeps the user version at byte offset 60
                randomAccessFile = new RandomAccessFile(new File(tempPActual), "r");
                randomAccessFile.seek(60);
                // If the file is shorter than the header, fewer bytes are read and the unread
                // positions of the buffer stay zero.
                randomAccessFile.read(bytes, 0, 4);
                // ByteBuffer reads the four bytes big-endian, which is the byte order of the
                // SQLite header.
                tag = ByteBuffer.wrap(bytes).getInt();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // An accepted tag moves on to the backup prompt. Any other tag shows a rejection message,
        // and that message stays empty for a package name not listed here.
        if ((tag != 0 && tag <= 34 && getPackageName().equalsIgnoreCase("com.evdedor.miandroid"))
                || (getPackageName().equalsIgnoreCase("com.evdedor.miandroid") && tag > 1000 && tag < 2000)
                || (tag != 0 && tag <= 27 && getPackageName().equalsIgnoreCase("com.evdedor.posandroid"))
                || (getPackageName().equalsIgnoreCase("com.evdedor.posandroid") && tag > 2000 && tag < 3000)
                || (tag != 0 && tag <= 34 && getPackageName().equalsIgnoreCase("com.evdedor.timetracker"))
                || (getPackageName().equalsIgnoreCase("com.evdedor.timetracker") && tag > 3000 && tag < 4000)) {

            // The index is saved because the prompt's callbacks later read it from selectedIndex.
            BackupListActivity.this.selectedIndex = selectedIndex;
            Bundle args = new Bundle();
            args.putString("message", prefs.getString("BackupBeforeRestoreDataMsg",
                    "We recommend to take backup of your current data before restore data."));

            args.putString("comingFrom", "splash");
            // The BackupPromptDialog instance created in init is reused, with new arguments set
            // each time.
            alertDialogFragment.setArguments(args);

            if (!alertDialogFragment.isAdded()) {

                // Showing the prompt is deferred by 50 ms on the current thread's looper instead
                // of happening inline.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        alertDialogFragment.show(fragmentManager, "Alert_Dialog_Fragment");
                    }
                }, 50);
            }
        } else {

            String message = "";
            if (getPackageName().equalsIgnoreCase("com.evdedor.miandroid")) {
                message = prefs.getString("MIBackupMsgKey", "The application allows Moon Invoice backup only.");
            } else if (getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
                message = prefs.getString("POSBackupMsgKey", "The application allows Moon POS backup only.");
            } else if (getPackageName().equalsIgnoreCase("com.evdedor.timetracker")) {
                message = prefs.getString("TTBackupMsgKey", "The application allows Moon TT backup only.");
            }

            appUtils2.showAlertDialog(BackupListActivity.this, prefs.getString("AlertKey", "Alert"), message
                    , prefs.getString("OkeyKey", "OK"), "no", false, false, "no",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }, null, null, false);

        }
    }
    /**
     * Copies the picked document into appDir inside tempAndoridDir and then imports it. The
     * canonical-path check throws IOException before anything is written when the target resolves
     * outside the directory, for example a name containing "../". An existing file at appDir is
     * not overwritten; it is imported as it stands.
     */
    private void copyUriToFile(File tempAndoridDir, File appDir, Uri mBackupFileUri, Context context ) throws IOException {
        InputStream in=null;
        OutputStream out=null;
        String basePath = tempAndoridDir.getCanonicalPath() + File.separator;
        if (!appDir.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid backup file name");
        }
        // Copy errors are printed, and a partly written file is removed so the check below does
        // not import it.
        try {
                // Directories are created only after the path check, so a rejected name leaves
                // nothing behind.
                if (!tempAndoridDir.exists()) {
                    tempAndoridDir.mkdirs();
                }

                if(!appDir.exists()) {
                    in = context.getContentResolver().openInputStream(mBackupFileUri);
                    out = new FileOutputStream(appDir);
                    // Copies in 1 KB chunks until read reports the end of the stream.
                    byte buffer[] = new byte[1024];
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                appDir.delete();
            }
        } finally {
            // A close in finally can itself throw IOException, which then reaches the caller.
            if(in!=null)in.close();
            if(out!=null)out.close();
        }
        // Import runs only when a file is present now, whether it was just copied or already
        // existed.
        if(appDir.exists())
        {
            importBackupFile(appDir);
        }
    }

    /**
     * Shares the selected row once a folder has been picked for export. If the tree URI still
     * resolves to an existing folder, the row is shared by its document URI or, for a local file,
     * by a FileProvider content URI. If the folder is gone, the stored export path is cleared and
     * its grant released, and the picker opens again; a successful pick comes back to this method.
     */
    private void shareBackupFile(Uri uri) {

       DocumentFile mResultDocumentFile = DocumentFile.fromTreeUri(BackupListActivity.this, uri);

        if (mResultDocumentFile != null && mResultDocumentFile.exists()) {


        if (backupFileList.get(selectedIndex).get("doc_uri") == null) {

            Uri mInternalSharedPathUri = FileProvider.getUriForFile(BackupListActivity.this,
                    "com.evdedor.timetracker.provider", new File(backupFileList.get(selectedIndex).get("filePath")));

            // The share title is the file name with ".mtbz" removed, so a file named Weekly.mtbz
            // is shared as Weekly.
            appUtils2.shareFile(backupFileList.get(selectedIndex).get("filename").replace(".mtbz", ""), mInternalSharedPathUri.toString());

        } else {
            appUtils2.shareFile(backupFileList.get(selectedIndex).get("filename").replace(".mtbz", ""), backupFileList.get(selectedIndex).get("doc_uri"));
        }
        } else {
            clearPersistedUri(uri,5011);
            pickExportFolder(5011);
        }
    }

    /**
     * Accepts only the mtbz extension, compared case-insensitively, and a name not already in
     * backupFileList; fileNameExists shows its own alert for a duplicate. A new file leads to
     * showFileAddedDialog, which reloads the list.
     */
    private void importBackupFile(File filepath) {
        String backupFileExtension = FilenameUtils.getExtension(filepath.getAbsolutePath());
        String backupFileName      = FilenameUtils.getName(filepath.getAbsolutePath());

        // getExtension returns the extension without its dot, so the first test is the one that
        // matches a name such as backup.MTBZ.
        if (backupFileExtension.equalsIgnoreCase("mtbz") || backupFileExtension.equalsIgnoreCase(".mtbz")) {


            if (!fileNameExists(backupFileName)) {
                try {
                    Uri uri = FileProvider.getUriForFile(BackupListActivity.this,
                            "com.evdedor.timetracker.provider", new File(filepath.getAbsolutePath()));
                    showFileAddedDialog(backupFileName, uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            appUtils2.showAlertDialog(hostActivity, prefs.getString("AlertKey", "Alert"), "not valid format...", prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }, null, null, false);
        }
    }

    /**
     * Binds views and listeners, reads the auto-backup setting, and creates the prompt dialog and
     * the fragment manager reference that later dialogs use. It relies on prefs and hostActivity,
     * which onCreate sets first. init itself does not call loadBackupFiles.
     */
    private void init() {
        getSupportActionBar().setTitle(prefs.getString("BackupTitleKey", "Backup Files"));

        footerView = findViewById(R.id.footerLayout);
        totalAmountText = footerView.findViewById(R.id.tvTotalAmount);
        totalInvoicesText = footerView.findViewById(R.id.tvTotalInvoices);
        totalInvoicesText.setVisibility(View.GONE);
        totalAmountLayout = footerView.findViewById(R.id.layoutTotalAmount);
        totalAmountLayout.setVisibility(View.VISIBLE);

        apiClient = new ApiRequester(this);
        autoBackupText = findViewById(R.id.textViewAutoBackUp);
        totalInvoiceText = findViewById(R.id.total_row_invoice_textview);
        backupListView = findViewById(R.id.listview_backuplist);
        listCard = findViewById(R.id.mainCardView);
        addBackupButton = findViewById(R.id.add_backup_actions);
        refreshLayout = findViewById(R.id.backupRefreshLayout);

        addBackupButton.setOnClickListener(this);
        appUtils2 = new AppUtils(this);

        totalAmountText.setText(prefs.getString("TransferBackupFileKey", "You can transfer backup files via Email. Click App tab and transfer .mtbz files using File Sharing."));


        yearText = (String) DateFormat.format("yy", Calendar.getInstance());
        dayText = (String) DateFormat.format("dd", Calendar.getInstance());

        // Autobackup is stored as type,count,folder,flag. An empty or short value splits into
        // fewer than three parts, and each use below then falls back; for example "" splits into a
        // single empty part.
        String AutoBackup = prefs.getString("Autobackup", "");
        String[] parts = AutoBackup.split(",");
        // Arriving from the main screen with ComingFromMain set to "main" shows the auto-backup
        // dialog at once, and setCancelable(false) means it can be closed only through its own
        // buttons.
        if (getIntent().getStringExtra("ComingFromMain")!=null && !getIntent().getStringExtra("ComingFromMain").equalsIgnoreCase("") &&
                getIntent().getStringExtra("ComingFromMain").equalsIgnoreCase("main")) {

            AutoBackupDialogFragment dialogFragment = new AutoBackupDialogFragment();
            dialogFragment.setCancelable(false);
            dialogFragment.show(getSupportFragmentManager(), "AutoBackupDialog");
        }

        appUtils2.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE});

        // backupFileList is still null on a fresh init, so this retention pass does nothing until
        // a list has been loaded.
        if (parts.length >= 3) {
            applyAutoBackupRetention(parts[0], parts[1], parts[2]);
        }

        // Created once here and reused by showBackupVersionDialog for every restore.
        alertDialogFragment = new BackupPromptDialog();
        fragmentManager = getSupportFragmentManager();

        backupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // A tap opens the per-row popup, with hostActivity as its context and the tapped
                // row view as its anchor.
                showBackupItemMenu(hostActivity, position, view);
            }
        });

        backupListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is enabled only while the first row is the top visible one, so
                // a pull inside a scrolled list scrolls it instead of refreshing.
                if (firstVisibleItem == 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        // The label shows the stored type only when it matches one of the localized Daily, Weekly,
        // Monthly or Off strings. Any other value, or a short setting, is shown as Off.
        if (parts.length >= 3) {
            if (parts[0].equalsIgnoreCase(prefs.getString("DailyKey", "Daily"))) {
                autoBackupText.setText(prefs.getString("AutoBackupTitle", "Auto Backup") + ": " + prefs.getString("DailyKey", "Daily"));
            } else if (parts[0].equalsIgnoreCase(prefs.getString("WeeklyKey", "Weekly"))) {
                autoBackupText.setText(prefs.getString("AutoBackupTitle", "Auto Backup") + ": " + prefs.getString("WeeklyKey", "Weekly"));
            } else if (parts[0].equalsIgnoreCase(prefs.getString("MonthlyKey", "Monthly"))) {
                autoBackupText.setText(prefs.getString("AutoBackupTitle", "Auto Backup") + ": " + prefs.getString("MonthlyKey", "Monthly"));
            } else if (parts[0].equalsIgnoreCase(prefs.getString("OffLableKey", "Off"))) {
                autoBackupText.setText(prefs.getString("AutoBackupTitle", "Auto Backup") + ": " + prefs.getString("OffLableKey", "Off"));
            } else {
                autoBackupText.setText(prefs.getString("AutoBackupTitle", "Auto Backup") + ": " + prefs.getString("OffLableKey", "Off"));
            }
        } else {
            autoBackupText.setText(prefs.getString("AutoBackupTitle", "Auto Backup") + ": " + prefs.getString("OffLableKey", "Off"));
        }

        FrameLayout frameLayout = findViewById(R.id.frame_layout);
        // The frame's background alpha is set to 0, making it fully transparent, before the footer
        // is set up.
        frameLayout.getBackground().setAlpha(0);
        appUtils2.setupFooter(totalAmountLayout, frameLayout, this, true, true);

        autoBackupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoBackupDialogFragment dialogFragment = new AutoBackupDialogFragment();
                dialogFragment.setCancelable(false);
                dialogFragment.show(getSupportFragmentManager(), "AutoBackupDialog");
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                // With sync on and a connection, a pull starts a sync instead of rescanning the
                // folders.
                if (prefs.getBoolean("sync_status", false) && AppUtils.isOnline(BackupListActivity.this)) {
                    AppUtils.startSync(BackupListActivity.this);
                } else {
                    // After a 2 s Timer delay, the rescan and the adapter swap are posted to the
                    // main looper because the list and views must be changed on the UI thread.
                    Timer timerObj = new Timer();
                    TimerTask timerTaskObj = new TimerTask() {
                        public void run() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    loadBackupFiles();
                                    // loadBackupFiles has already updated the card; this also sets
                                    // an adapter for an empty list and then stops the refresh
                                    // spinner.
                                    backupAdapter = new BackupListAdapter(hostActivity, 0, backupFileList);
                                    backupListView.setAdapter(backupAdapter);
                                    refreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    };
                    timerObj.schedule(timerTaskObj, 2000);
                }

            }
        });

        if (prefs.getString("themeSelectedColor", "").equals(AppUtils.themeBlack)) {

            autoBackupText.setTextColor(getResources().getColor(R.color.black));
        }
    }



    /**
     * Sends the stored current_user_email together with the typed text as the password to the
     * login endpoint under loginRequestCode. The reply arrives through onResponse. Offline, only
     * an alert is shown.
     */
    public void requestLoginWithPassword(String emailId) {
        try {
            if (AppUtils.isOnline(this)) {

                HashMap<String, String> param = new HashMap<>();
                param.put("email", prefs.getString("current_user_email", ""));
                param.put("password", emailId);

                apiClient.sendRequest(param, loginRequestCode, ApiUrls.LOGIN_URL, true, "POST");

            } else {
                appUtils2.showAlertDialog(this, prefs.getString("AlertKey", "Alert"), prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }, null, null, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system folder picker. On success it keeps a persistable read/write grant for the
     * chosen tree, stores it as BACKUP_EXPORT_PATH and shares the selected row into it. The
     * requestCode only labels the launch, because the callback acts the same for every code. A
     * failure to launch is printed and ignored.
     */
    private void pickExportFolder(int requestCode) {

        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

            activityLauncher.launch(requestCode, intent, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent result) {

                    if (resultCode == Activity.RESULT_OK && result != null) {
                        Uri uri = result.getData();
                        if (uri != null) {


                            // A tree URI whose decoded form ends with ':' names the root of a
                            // storage volume. It is refused with a toast, and nothing is stored.
                            if (Uri.decode(uri.toString()).endsWith(":")) {
                                Toast.makeText(getApplicationContext(), "Cannot use root folder!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The persistable grant keeps access to the folder across restarts,
                            // and clearPersistedUri releases it again.
                            getContentResolver().takePersistableUriPermission(uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            SharedPreferences.Editor editor = prefs.edit();
                            // apply writes in the background; clearPersistedUri reads this value
                            // back to decide whether to release the grant.
                            editor.putString("BACKUP_EXPORT_PATH",  uri.toString());
                            editor.apply();

                            BackupListActivity.shareBackupFromTree(BackupListActivity.this, uri);

                        }
                    }
                }
            });



        } catch (Exception e) {
            e.printStackTrace();
        }
    }






    /**
     * Adds the login fragment through a transaction instead of calling show. This is used when a
     * restore is chosen while signed out.
     */
    private void showLoginDialogFragment() {
        LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(loginDialogFragment, "LoginDialog");
        ft.commit();
    }




    private void finishWithResult() {
        // The caller receives isComingFromSync with RESULT_OK only when a restore set
        // comingFromSync and sync is on; otherwise no result is set before finish.
        if (this.comingFromSync && prefs.getBoolean("sync_status", false)) {
            Intent intent = new Intent();
            intent.putExtra("isComingFromSync",true);
            setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }



    /**
     * For the export code 5011, releases the grant for uri when an export path is stored, then
     * clears BACKUP_EXPORT_PATH. Any other code is treated as the auto-backup folder: the grant is
     * released unless the stored folder is the app's default backup folder, and Autobackup keeps
     * its type and count but gets an empty folder and the flag "0".
     */
    private void clearPersistedUri(Uri uri, int type) {
        SharedPreferences.Editor editor = prefs.edit();
        if (type == exportRequestCode) {
            if (!prefs.getString("BACKUP_EXPORT_PATH", "").equals("")) {
                getContentResolver().releasePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            editor.putString("BACKUP_EXPORT_PATH", "");
        } else {
            // This branch expects Autobackup to hold at least three comma-separated parts, since
            // data[2] is read directly.
            String[] data = prefs.getString("Autobackup", "").split(",");
            if (!data[2].equals(AppUtils.getBackupFolder(this))) {
                getContentResolver().releasePersistableUriPermission(uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            // For example "Weekly,3,/some/folder,1" becomes "Weekly,3,,0".
            editor.putString("Autobackup", data[0] + "," + data[1] + "," + "" + "," + "0");
        }
        editor.apply();

    }
    private void requestStoragePermission() {
        // The flag is set before asking, so the permission result in onActivityResult opens the
        // folder picker rather than reloading.
        awaitingExportPermission = true;
        appUtils2.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Builds and shows a full-screen password dialog for the signed-in account when
     * isShowUserError is true; with false it does nothing. Both the keyboard action and the
     * Restore button send the trimmed password through requestLoginWithPassword, and an empty
     * field only shows an alert. onResponse dismisses the dialog after a successful status check;
     * Cancel is the other way to close it.
     */
    private void showRestorePasswordDialog(boolean isShowUserError) {

        if (isShowUserError) {
            AppUtils.sendEvent(this, AppConstants2.EventType.passwordDialogShown());


            loginDialog = new Dialog(this);
            loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loginDialog.setContentView(R.layout.login_dialog);
            loginDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // A tablet in landscape gets a content-wide, full-height window. Every other case
            // fills the screen.
            if (AppUtils.isTablet(this)) {
                if (AppUtils.isLandscape(this)) {
                    loginDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
                } else {
                    loginDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                }
            } else {
                loginDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
            loginDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            final EditText passwordField = loginDialog.findViewById(R.id.et_email);
            final TextView cancelView = loginDialog.findViewById(R.id.tv_cancel);
            final TextView nextView = loginDialog.findViewById(R.id.tv_next);
            final ImageView resendImage = loginDialog.findViewById(R.id.imgv_resent_otp);
            final TextView messageView = loginDialog.findViewById(R.id.tv_signup);

            cancelView.setText(prefs.getString("CancelKey", "Cancel"));
            nextView.setText(prefs.getString("backupActionsheetRestore", "Restore"));
            passwordField.setHint(prefs.getString("VerifyMessageKey", "Enter Password"));
            messageView.setText(prefs.getString("RestoreDataPassVarifyTitle", "Enter password for Moon ID %@ to start restore process.").replace("%@", prefs.getString("current_user_email", "")));

            resendImage.setVisibility(View.GONE);
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.dismiss();
                    AppUtils.sendEvent(BackupListActivity.this, AppConstants2.EventType.passwordDialogHidden());
                }
            });

            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Only editor action id 6 submits. Returning false for other ids leaves them
                    // to the default handling.
                    if (i != 6) {
                        return false;
                    }
                    // The emptiness test uses the untrimmed text, so a field holding only spaces
                    // passes it and is then sent trimmed to an empty string.
                    if (!passwordField.getText().toString().isEmpty()) {
                        requestLoginWithPassword(passwordField.getText().toString().trim());
                    } else {
                        appUtils2.showAlertDialog(BackupListActivity.this, prefs.getString("AlertKey", "Alert"), prefs.getString("EmptyPasswordKey", "Please enter password."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }, null, null, false);
                    }
                    return true;
                }
            });

            nextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!passwordField.getText().toString().isEmpty()) {
                        requestLoginWithPassword(passwordField.getText().toString().trim());
                    } else {
                        appUtils2.showAlertDialog(BackupListActivity.this, prefs.getString("AlertKey", "Alert"), prefs.getString("EmptyPasswordKey", "Please enter password."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }, null, null, false);
                    }
                }
            });

            if (prefs.getString("themeSelectedColor", "").equals(AppUtils.themeBlack)) {
                cancelView.setTextColor(getResources().getColor(R.color.black));
                nextView.setTextColor(getResources().getColor(R.color.black));
            }
            loginDialog.show();
        }
    }


    /**
     * Handles the two server replies of the synced restore. A login reply with status 200 leads to
     * the account status request. A status reply with 200 closes the password dialog and restores
     * the row at selectedIndex. Empty data is ignored. A missing status or unparseable JSON shows
     * a retry message, and an error status shows the server's msg.
     */
    @Override
    public void onResponse(String data, int requestCode) {

        if (requestCode==checkStatusRequestCode) {
            if (data.length() > 0) {
                try {
                    JSONObject o = new JSONObject(data);
                    if (o.has("status")) {
                        int intStatus = o.getInt("status");

                        if (intStatus == 200) {
                            // loginDialog is created by showRestorePasswordDialog, which runs
                            // before this reply can arrive on this path.
                            loginDialog.dismiss();
                            AppUtils.sendEvent(this, AppConstants2.EventType.passwordDialogHidden());
                            restoreSelectedBackup(selectedIndex, this);

                        } else {
                            appUtils2.showAlertDialog(this, prefs.getString("AlertKey", "Alert"), o.getString("msg")
                                    , prefs.getString("OkeyKey", "OK"), "no", false, false, "no",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }, null, null, false);
                        }
                    }else
                    {
                        appUtils2.showAlertDialog(this, prefs.getString("AlertKey", "Alert"), "Please try again after some time."
                                , prefs.getString("OkeyKey", "OK"), "no", false, false, "no",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }, null, null, false);
                    }

                }catch (Exception e){
                    e.printStackTrace();

                    appUtils2.showAlertDialog(this, prefs.getString("AlertKey", "Alert"), "Please try again after some time."
                            , prefs.getString("OkeyKey", "OK"), "no", false, false, "no",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }, null, null, false);
                }
            }
        }
       else if (requestCode==loginRequestCode) {
            if (data.length() > 0) {
                try {

                    JSONObject o = new JSONObject(data);
                    if (o.has("status")) {
                        if (o.getInt("status") == 200) {

                            AppUtils.sendEvent(this, AppConstants2.EventType.loginSucceeded());

                            fetchAccountStatus(prefs.getString("current_user_id", "0"));

                        } else if (o.getInt("status") == 400) {
                            AppUtils.sendEvent(this, AppConstants2.EventType.loginFailed());
                            appUtils2.showAlertDialog(this, prefs.getString("AlertKey", "Alert"), o.getString("msg")
                                    , prefs.getString("OkeyKey", "OK"), "no", false, false, "no",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }, null, null, false);
                        }
                    }else
                    {
                        AppUtils.sendEvent(this, AppConstants2.EventType.loginFailed());
                        appUtils2.showAlertDialog(this, prefs.getString("AlertKey","Alert"), "Please try again after some time."
                                ,prefs.getString("OkeyKey","OK"),"no",false,false,"no", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                },null,null,false);

                    }

                }catch (Exception e){
                    e.printStackTrace();
                    AppUtils.sendEvent(this, AppConstants2.EventType.loginFailed());
                    appUtils2.showAlertDialog(this, prefs.getString("AlertKey","Alert"), "Please try again after some time."
                            ,prefs.getString("OkeyKey","OK"),"no",false,false,"no", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            },null,null,false);

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.backuplist_layout);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // hostActivity, prefs and activityLauncher are assigned before init, because init reads
        // prefs and its listeners use the other two.
        hostActivity = this;
        prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE);
        activityLauncher = new ActivityResultHelper(this);

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the reload and restore-from-file actions. In the black theme their icons and the
        // back arrow are tinted black.
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_reload).setVisible(true);
        menu.findItem(R.id.actionRestore).setVisible(true);
        if (prefs.getString("themeSelectedColor", "").equals(AppUtils.themeBlack)) {
            ColorStateList csl = AppCompatResources.getColorStateList(this, R.color.black);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_reload), csl);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.actionRestore), csl);

            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            // Home resets restoring and leaves through finishWithResult.
            case android.R.id.home:
                if (restoring) {
                    restoring = false;
                    finishWithResult();
                }
                else {
                    restoring = false;
                    finishWithResult();
                }
                finishWithResult();
                break;
            case R.id.actionRestore:
                // The import picker accepts any file type. The result is copied to MI/Backup under
                // the storage path, using the name reported by the provider, and copyUriToFile
                // checks that this name stays inside that folder.
                final Intent filePicker = new Intent(Intent.ACTION_GET_CONTENT);
                filePicker.setType("*/*");

                Intent intent = Intent.createChooser(filePicker, "View Default File Manager");
                try {
                    activityLauncher.launch(importRequestCode, intent, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent result) {
                            if (resultCode==Activity.RESULT_OK && result != null) {
                                File mDirectory = new File(AppUtils.getStoragePath(BackupListActivity.this),
                                        "MI" + File.separator + "Backup");
                                File mBackupFile = new File(AppUtils.getStoragePath(BackupListActivity.this),
                                        "MI" + File.separator + "Backup" + File.separator + AppUtils.getFileNameFromUri(result.getData(), getApplicationContext()));
                                try {
                                    BackupListActivity.copyBackupFromUri(BackupListActivity.this, mDirectory, mBackupFile, result.getData(), getApplicationContext());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                } catch (Exception ex) {

                }
                break;
            case R.id.action_reload:
                progressDialog = new ProgressDialog(hostActivity);
                progressDialog = ProgressDialog.show(hostActivity, "", prefs.getString("PleaseWaitMsg", "Please wait..."));
                progressDialog.setCancelable(false);
                progressDialog.show();
                AppUtils.showProgress(hostActivity,progressDialog);

                // Reloads after a 2 s delay on a Timer thread. The rescan and the adapter swap are
                // posted to the main looper.
                Timer timerObj = new Timer();
                TimerTask timerTaskObj = new TimerTask() {
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadBackupFiles();
                                backupAdapter = new BackupListAdapter(hostActivity, 0, backupFileList);
                                backupListView.setAdapter(backupAdapter);
                            }
                        });
                        // This dismiss runs on the Timer thread right after posting, so it can
                        // happen before the posted rescan has run.
                        progressDialog.dismiss();
                    }
                };
                timerObj.schedule(timerTaskObj, 2000);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds backupFileList from scratch, trims auto backups, sorts newest first, and updates
     * the card visibility on the UI thread. It is called on the main thread.
     */
    public void loadBackupFiles() {
        // A new list object is created here, so any adapter built on the old list keeps showing it
        // until a new adapter is set.
        backupFileList = new ArrayList<HashMap<String, String>>();

        String strExportURI = prefs.getString("FOLDER_PERMISSION_URI", "");


        // Without a granted auto-backup tree, both sources are plain directories: the app backup
        // folder and the folder named in Autobackup. When that setting has fewer than three parts,
        // the backup folder is used again.
        if (strExportURI.equals("")) {

            File file = new File(AppUtils.getBackupFolder(this));
            // listFiles returns null for a missing or unreadable folder, and the null checks below
            // treat that as no files.
            File[] fileList = file.listFiles();

            String AutoBackup = prefs.getString("Autobackup", "");
            String[] parts = AutoBackup.split(",");
            File file2 = null;
            if (parts.length >= 3) {
                file2 = new File(parts[2]);
            } else {
                file2 = new File(AppUtils.getBackupFolder(this));
            }
            File[] fileList1 = file2.listFiles();

            if (fileList != null && fileList.length > 0) {
                for (int index = 0; index < fileList.length; index++) {
                    // Any name containing ".mtbz" is listed, not only names ending in it.
                    if (fileList[index].getName().contains(".mtbz")) {
                        HashMap listItem = new HashMap<>();
                        listItem.put("filename", fileList[index].getName());
                        listItem.put("filesize", formatFileSize(fileList[index].length()));

                        Date lastModDate = new Date(fileList[index].lastModified());
                        listItem.put("lastmodifiedDate", lastModDate);
                        // The date is shown as day/month/two-digit year followed by a 12-hour time
                        // with a dot between hour and minute. filetime_milisec keeps the raw epoch
                        // milliseconds for sorting.
                        String dateText = lastModDate.getDate() + "/" + (lastModDate.getMonth() + 1) + "/";

                        java.text.DateFormat df2 = java.text.DateFormat.getTimeInstance();
                        String lastModifiedDateTime2 = df2.format(lastModDate);
                        SimpleDateFormat localDateFormat23 = new SimpleDateFormat("hh.mm aa");
                        String timeText = localDateFormat23.format(lastModDate).toString();
                        String strYear = (String) DateFormat.format("yy", lastModDate);
                        listItem.put("filedatetime", dateText + strYear + "  " + timeText);
                        listItem.put("filetime_milisec", String.valueOf(lastModDate.getTime()));
                        listItem.put("filePath", fileList[index].getAbsolutePath());

                        // The value "false" makes deletion and retention use File.delete on
                        // filePath for this row.
                        listItem.put("internal_storage_path", "false");

                        backupFileList.add(listItem);
                    }

                }
            }

            if (fileList1 != null && fileList1.length > 0) {
                for (int index = 0; index < fileList1.length; index++) {
                    if (fileList1[index].getName().contains(".mtbz")) {
                        HashMap listItem = new HashMap<>();
                        listItem.put("filename", fileList1[index].getName());
                        listItem.put("filesize", formatFileSize(fileList1[index].length()));

                        Date lastModDate = new Date(fileList1[index].lastModified());
                        listItem.put("lastmodifiedDate", lastModDate);
                        String dateText = lastModDate.getDate() + "/" + (lastModDate.getMonth() + 1) + "/";

                        java.text.DateFormat df2 = java.text.DateFormat.getTimeInstance();
                        String lastModifiedDateTime2 = df2.format(lastModDate);
                        SimpleDateFormat localDateFormat23 = new SimpleDateFormat("hh.mm aa");
                        String timeText = localDateFormat23.format(lastModDate).toString();
                        String strYear = (String) DateFormat.format("yy", lastModDate);
                        listItem.put("filedatetime", dateText + strYear + "  " + timeText);
                        listItem.put("filetime_milisec", String.valueOf(lastModDate.getTime()));
                        listItem.put("filePath", fileList1[index].getAbsolutePath());

                        listItem.put("internal_storage_path", "false");

                        // HashMap equality compares every key and value, so a file seen again
                        // through the same folder yields an equal map and is skipped. This keeps
                        // duplicates out when both folders are the same.
                        if (!backupFileList.contains(listItem)) {
                            backupFileList.add(listItem);
                        }
                    }

                }
            }

        } else {

            // With a granted tree, the app backup folder is still read as plain files, while the
            // tree is listed through DocumentFile.
            File file = new File(AppUtils.getBackupFolder(this));

            File[] fileList = file.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (int index = 0; index < fileList.length; index++) {
                    if (fileList[index].getName().contains(".mtbz")) {
                        HashMap listItem = new HashMap<>();
                        listItem.put("filename", fileList[index].getName());
                        listItem.put("filesize", formatFileSize(fileList[index].length()));

                        Date lastModDate = new Date(fileList[index].lastModified());
                        listItem.put("lastmodifiedDate", lastModDate);
                        String dateText = lastModDate.getDate() + "/" + (lastModDate.getMonth() + 1) + "/";

                        java.text.DateFormat df2 = java.text.DateFormat.getTimeInstance();
                        String lastModifiedDateTime2 = df2.format(lastModDate);
                        SimpleDateFormat localDateFormat23 = new SimpleDateFormat("hh.mm aa");
                        String timeText = localDateFormat23.format(lastModDate).toString();
                        String strYear = (String) DateFormat.format("yy", lastModDate);
                        listItem.put("filedatetime", dateText + strYear + "  " + timeText);
                        listItem.put("filetime_milisec", String.valueOf(lastModDate.getTime()));
                        listItem.put("filePath", fileList[index].getAbsolutePath());

                        listItem.put("internal_storage_path", "false");

                        backupFileList.add(listItem);
                    }

                }
            }

            DocumentFile mDocumentFile = DocumentFile.fromTreeUri(hostActivity, Uri.parse(strExportURI));
            if (mDocumentFile != null) {
                DocumentFile[] docfile = mDocumentFile.listFiles();

                // This test checks only the array's length; an empty array adds no rows.
                if (docfile.length > 0) {
                    for (int index = 0; index < docfile.length; index++) {
                        if (docfile[index].getName().contains(".mtbz")) {
                            HashMap listItem = new HashMap<>();
                            listItem.put("filename", docfile[index].getName());
                            listItem.put("filesize", formatFileSize(docfile[index].length()));

                            Date lastModDate = new Date(docfile[index].lastModified());
                            listItem.put("lastmodifiedDate", lastModDate);

                            String dateText = lastModDate.getDate() + "/" + (lastModDate.getMonth() + 1) + "/";

                            java.text.DateFormat df2 = java.text.DateFormat.getTimeInstance();
                            String lastModifiedDateTime2 = df2.format(lastModDate);
                            SimpleDateFormat localDateFormat23 = new SimpleDateFormat("hh.mm aa");
                            String timeText = localDateFormat23.format(lastModDate).toString();
                            String strYear = (String) DateFormat.format("yy", lastModDate);
                            listItem.put("filedatetime", dateText + strYear + "  " + timeText);
                            listItem.put("filetime_milisec", String.valueOf(lastModDate.getTime()));

                            // Tree rows keep their document URI for deletion, restore and sharing.
                            // filePath holds the resolver's path for the document, which the
                            // Delete menu uses for its existence check.
                            listItem.put("filePath", UriPathResolver.getPath2(this, docfile[index].getUri()));
                            listItem.put("internal_storage_path", "true");
                            listItem.put("doc_uri", docfile[index].getUri().toString());

                            backupFileList.add(listItem);
                        }
                    }
                }
            }
        }

        // Retention runs on the merged list before sorting, and it may delete files and drop their
        // rows.
        String AutoBackup = prefs.getString("Autobackup", "");
        String[] parts = AutoBackup.split(",");
        if (parts.length >= 3) {
            applyAutoBackupRetention(parts[0], parts[1], parts[2]);
        }


        // Sorts newest first by comparing the millisecond strings. This matches numeric order
        // while all timestamps have the same number of digits.
        Collections.sort(backupFileList, new Comparator<HashMap<String, String>>() {
            public int compare(HashMap<String, String> m1, HashMap<String, String> m2) {
                return (m2.get("filetime_milisec").toString()).compareToIgnoreCase(m1.get("filetime_milisec").toString());
            }
        });

        // The card and adapter are updated on the UI thread. An empty list hides the card and
        // leaves the old adapter in place.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (backupFileList.size() > 0) {

                    listCard.setVisibility(View.VISIBLE);
                    backupAdapter = new BackupListAdapter(hostActivity, 0, backupFileList);
                    backupListView.setAdapter(backupAdapter);

                } else {
                    listCard.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Receives the result of a backup dialog. A true success moves on to the restore confirmation
     * for selectedIndex. Otherwise a non-empty name means a new backup: a temp backup is created
     * with the helper's database open, copied into the backup folder under the trimmed name plus
     * the backup extension, and the list is reloaded. For example "  Daily " becomes "Daily" plus
     * the extension. An empty name does nothing.
     */
    @Override
    public void onBackupFinished(boolean success, DialogFragment dialogFragment, String
            bkupFileName) {
        if (success) {
            showRestoreConfirmDialog(selectedIndex, this);
        } else {
            if (!bkupFileName.equalsIgnoreCase("")) {
                DatabaseHelper dbHelper = new DatabaseHelper(this);
                try {
                    // The helper's database stays open only for the temp export and is closed in
                    // finally, where errors from close are ignored.
                    dbHelper.dbHelper2.open();
                    File srcTempFile = AppUtils.createTempBackupFile(this, bkupFileName);
                    // The regex removes leading and trailing whitespace only; spaces inside the
                    // name are kept.
                    copyBackupToFolder(srcTempFile, bkupFileName.replaceAll("^\\s+|\\s+$", "") + "." + AppConstants.BACKUP_EXTENSION);
                    loadBackupFiles();

                    // loadBackupFiles already sets an adapter for a non-empty list; this posts
                    // another adapter swap to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            backupAdapter = new BackupListAdapter(hostActivity, 0, backupFileList);
                            backupListView.setAdapter(backupAdapter);
                        }
                    });

                } catch (Exception e) {
                    // A failure here is only logged, although copyBackupToFolder shows its own
                    // alert when the copy itself fails.
                    Log.e("BackupDbWriting", "Failure");
                } finally {
                    try {
                        dbHelper.dbHelper2.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public void showRestoreSuccess(Context context) {
        // Closing the success alert returns RESULT_OK with the current sync flag and finishes the
        // screen.
        appUtils2.showAlertDialog(context, prefs.getString("AlertKey", "Alert"), prefs.getString("RestoreSuccessMessage", "Your data has been restored successfully."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent intent = new Intent();
                intent.putExtra("isComingFromSync",prefs.getBoolean("sync_status", false));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }, null, null, false);
    }

    public void restoreSelectedBackup(int selectedOption, Context context) {
        // The row's filename is passed to the task, but the task restores from the temp copy that
        // PrepareBackupTask wrote.
        new RestoreBackupTask().execute(backupFileList.get(selectedOption).get("filename"));


    }

    /**
     * Builds the per-row popup with localized titles and a red Delete entry, then attaches a
     * BackupItemMenuListener bound to this row. The listener is set after show, which still comes
     * before any tap on the menu.
     */
    public void showBackupItemMenu(final Context context, final int finalPosition, View v) {

        PopupMenu popupMenu = new PopupMenu(context, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.backup_menu, popupMenu.getMenu());

        SpannableString s = new SpannableString(prefs.getString("backupActionSheetDelete", "Delete"));
        s.setSpan(new ForegroundColorSpan(Color.RED), 0, s.length(), 0);

        popupMenu.getMenu().findItem(R.id.menu_restore).setTitle(prefs.getString("backupActionsheetRestore", "Restore"));
        popupMenu.getMenu().findItem(R.id.menu_email).setTitle(prefs.getString("EmailKey", "Email"));
        popupMenu.getMenu().findItem(R.id.menu_delete).setTitle(s);
        popupMenu.getMenu().findItem(R.id.menu_export).setTitle(prefs.getString("ExportKey", "Export"));

        popupMenu.getMenu().findItem(R.id.menu_export).setVisible(true);
        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(new BackupItemMenuListener(this, finalPosition, context));
    }

    @Override
    public void onOptionSelected(String result) {
        // Receives the choice from the auto-backup dialog; "Cancel" leaves the label unchanged.
        if (!result.equals("Cancel")) {
            autoBackupText.setText(prefs.getString("AutoBackupTitle", "Auto Backup") + ": " + result);
        }
    }

    @Override
    public void onBackupListUpdated(ArrayList<HashMap<String, String>> list) {
        // Replaces the list with a copy of the given one, sorts it newest first and updates the
        // view directly, without the retention pass that loadBackupFiles runs.
        backupFileList = new ArrayList<HashMap<String, String>>(list);
        Collections.sort(backupFileList, new Comparator<HashMap<String, String>>() {
            public int compare(HashMap<String, String> m1, HashMap<String, String> m2) {
                return (m2.get("filetime_milisec").toString()).compareToIgnoreCase(m1.get("filetime_milisec").toString());
            }
        });
        if (backupFileList.size() > 0) {
            listCard.setVisibility(View.VISIBLE);
            backupAdapter = new BackupListAdapter(hostActivity, 0, backupFileList);
            backupListView.setAdapter(backupAdapter);
        } else {
            listCard.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps at most backupNumber auto backups, recognised by file names that contain the localized
     * Auto Backup title. An empty count means 5. Nothing happens unless both the whole list and
     * then the auto subset have at least that many entries. For example a count of 3 with five
     * auto backups gives backupToDelete = 2: the two oldest are deleted and the other three are
     * appended back to backupFileList. A non-numeric count makes parseInt throw.
     */
    public void applyAutoBackupRetention(String backupType, String backupNumber, String folderPath) {
        backupFiles = new ArrayList<HashMap<String, String>>();
        if (backupNumber.equalsIgnoreCase(""))
            backupNumber = "5";

        if (backupFileList != null && backupFileList.size() >= Integer.parseInt(backupNumber)) {
            for (int i = 0; i < backupFileList.size(); i++) {
                if (backupFileList.get(i).get("filename").contains(prefs.getString("AutoBackupTitle", "Auto Backup"))) {
                    backupFiles.add(backupFileList.get(i));
                }
            }

            if (backupFiles.size() >= Integer.parseInt(backupNumber)) {
                int backupToDelete = backupFiles.size() - Integer.parseInt(backupNumber);
                // Auto entries are taken out of the list first and only the survivors are added
                // back, so deleted files drop out of the view.
                backupFileList.removeAll(backupFiles);

                // Oldest backups first
                Collections.sort(backupFiles, new Comparator<HashMap<String, String>>() {
                    public int compare(HashMap<String, String> m1, HashMap<String, String> m2) {
                        return m1.get("filetime_milisec").compareTo(m2.get("filetime_milisec"));
                    }
                });

                // A count of "0" deletes every auto backup and rewrites Autobackup with the flag
                // "0".
                if (backupNumber.equalsIgnoreCase("0")) {
                    while (backupFiles.size() > 0) {
                        // Local files are deleted through the entry's filePath.
                        File backUpPath = new File(backupFiles.get(0).get("filePath"));
                        // A missing document is printed and skipped, and its row is still dropped.
                        if (backupFiles.get(0).get("internal_storage_path").equals("true")) {

                            try {
                                DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), Uri.parse(backupFiles.get(0).get("doc_uri")));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            backUpPath.delete();
                        }

                        backupFiles.remove(0);
                        // The preference is rewritten with the same value once for each deleted
                        // file.
                        SharedPreferences.Editor prefEditor = prefs.edit();
                        prefEditor.putString("Autobackup", backupType + "," + backupNumber + "," + folderPath + "," + "0");
                        prefEditor.commit();
                    }
                } else {
                    // Each pass deletes the current oldest entry at index 0, so after
                    // backupToDelete passes exactly the newest backupNumber entries remain.
                    for (int index1 = 0; index1 < backupToDelete; index1++) {
                        if (backupFiles.size() > 0) {
                            File backUpPath = new File(backupFiles.get(0).get("filePath"));
                            if (backupFiles.get(0).get("internal_storage_path").equals("true")) {

                                try {
                                    DocumentsContract.deleteDocument(getApplicationContext().getContentResolver(), Uri.parse(backupFiles.get(0).get("doc_uri")));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                backUpPath.delete();
                            }

                            backupFiles.remove(0);
                        }
                    }
                }
                backupFileList.addAll(backupFiles);
            }
        }
    }

    @Override
    public void onPromptDeclined(DialogFragment dialog) {
        // Declining the prompt goes straight to the restore confirmation, after the same 50 ms
        // delay that was used to show the prompt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showRestoreConfirmDialog(selectedIndex, BackupListActivity.this);
            }
        }, 50);
    }

    /**
     * Second step of the synced restore check. It posts an empty parameter map to the status
     * endpoint under checkStatusRequestCode, and the reply is handled in onResponse. Offline, an
     * alert is shown. Exceptions are caught and dropped.
     */
    public void fetchAccountStatus(String userId) {
        try {
            if (AppUtils.isOnline(this)) {
                AppUtils.sendEvent(this, AppConstants2.EventType.accountRequested());
                apiClient.sendRequest(new HashMap<String, String>(), checkStatusRequestCode, ApiUrls.STATUS_URL, true, "POST");


            } else {

                appUtils2.showAlertDialog(this, prefs.getString("AlertKey", "Alert"), prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }, null, null, false);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Package-level static wrappers that let the helper listeners in this package reach private
     * members of a given activity instance.
     */
    static void setComingFromSync(BackupListActivity backupListActivity, boolean comingFromSync) {
        backupListActivity.comingFromSync = comingFromSync;
    }

    static boolean checkStoragePermission(BackupListActivity backupListActivity) {
        return backupListActivity.hasStoragePermission();
    }

    static void checkBackupVersion(BackupListActivity backupListActivity, int selectedIndex) {
        backupListActivity.showBackupVersionDialog(selectedIndex);
    }

    static void copyBackupFromUri(BackupListActivity backupListActivity, File androidTempDirPath, File appDirPath, Uri mInternalSelectedPathUri, Context context) throws IOException {
        backupListActivity.copyUriToFile(androidTempDirPath, appDirPath, mInternalSelectedPathUri, context);
    }

    static void shareBackupFromTree(BackupListActivity backupListActivity, Uri uri) {
        backupListActivity.shareBackupFile(uri);
    }

    static void launchExportFolderPicker(BackupListActivity backupListActivity, int exportRequestCode) {
        backupListActivity.pickExportFolder(exportRequestCode);
    }

    static void showLoginFragment(BackupListActivity backupListActivity) {
        backupListActivity.showLoginDialogFragment();
    }

    static void requestStoragePermissionFromMenu(BackupListActivity backupListActivity) {
        backupListActivity.requestStoragePermission();
    }

    static void showRestorePasswordDialogFromSync(BackupListActivity backupListActivity, boolean isShowUserError) {
        backupListActivity.showRestorePasswordDialog(isShowUserError);
    }

    /**
     * Copies the chosen backup into temp_backup with the backup extension in the temp directory,
     * off the main thread, then passes the index to the version check. The old temp file is
     * deleted first, so a stale copy is never checked. Copy errors are only printed and the index
     * is returned anyway, so the version check then sees a missing or partial file.
     */
    class PrepareBackupTask extends BaseAsyncTask<Integer, Void, Integer> {

        @Override

        public void onPreExecute() {
            super.onPreExecute();
            // progressDialog is a field shared with other flows; this task creates a new one here
            // and dismisses it in onPostExecute.
            progressDialog = new ProgressDialog(hostActivity);
            progressDialog.setMessage(prefs.getString("PleaseWaitMsg", "Please Wait..."));
            progressDialog.setCancelable(false);
            progressDialog.show();
            AppUtils.showProgress(hostActivity,progressDialog);
        }

        @Override
        public Integer doInBackground(Integer... selectedIndices) {


            InputStream in = null;
            OutputStream out = null;

            try {
                File dbTempFile = new File(AppUtils.getTempDirectory(BackupListActivity.this) + "temp_backup." + AppConstants.BACKUP_EXTENSION);

                if (dbTempFile.exists())
                    dbTempFile.delete();


                Uri uri=null;

                if (!dbTempFile.exists()) {

                    // Local rows are opened through a FileProvider URI built from filePath, and
                    // tree rows through doc_uri.
                    if (backupFileList.get(selectedIndices[0]).get("doc_uri") == null) {
                        uri = FileProvider.getUriForFile(BackupListActivity.this,
                                "com.evdedor.timetracker.provider", new File(backupFileList.get(selectedIndices[0]).get("filePath")));

                        in = getContentResolver().openInputStream(uri);

                    } else {
                        in = getContentResolver().openInputStream(Uri.parse(backupFileList.get(selectedIndices[0]).get("doc_uri")));
                    }
                    out = new FileOutputStream(dbTempFile);

                    byte buffer[] = new byte[1024];
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        out.write(buffer, 0, length);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                try {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return selectedIndices[0];
        }

        @Override
        public void onPostExecute(Integer selectedIndices) {
            super.onPostExecute(selectedIndices);
            progressDialog.dismiss();
            BackupListActivity.checkBackupVersion(BackupListActivity.this, selectedIndices);
         }
    }

    /**
     * Replaces the app's data with the temp backup copy. onPreExecute clears COMPANY and shows
     * progress. doInBackground stages the copy as a separate database, reads its version, and
     * either migrates it into the Room database or copies it over the live database file.
     * onPostExecute seeds defaults, reloads the list and reports success or failure.
     */
    class RestoreBackupTask extends BaseAsyncTask<String, Void, Void> {

        private boolean restoreFailed = false;

        /**
         * IOException is wrapped in RuntimeException so that the catch-all in doInBackground marks
         * the restore as failed.
         */
        private void copyFile(File source, File target) {
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(target)) {

                byte buffer[] = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }

            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putString("COMPANY", "");
            // commit writes at once, so COMPANY is already empty when the background step starts.
            prefEditor.commit();

            progressDialog = new ProgressDialog(hostActivity);
            progressDialog.setMessage(prefs.getString("RestoringProcessMsg", "Restoring..."));
            progressDialog.setCancelable(false);
            progressDialog.show();
            AppUtils.showProgress(hostActivity,progressDialog);
            restoring = true;
        }

        @Override
        public Void doInBackground(String... filePaths) {

            String filePath = filePaths[0];
            try {
                File dbTempFile = new File(AppUtils.getTempDirectory(BackupListActivity.this) + "temp_backup." + AppConstants.BACKUP_EXTENSION);

                // The directory of the live database path is created if needed, so the copies
                // below have a place to write.
                File dbDirActual = getDatabasePath("MoonBook2.db").getParentFile();
                if (!dbDirActual.exists()) {
                    dbDirActual.mkdirs();
                }

                // The backup is staged under a separate database name and opened read-write so
                // that its version can be read.
                File dbFileActual = getDatabasePath("MoonBook1.db");

                // The temp file from PrepareBackupTask is the only source here; when it is
                // missing, the copy throws and the restore is marked failed.
                copyFile(dbTempFile, dbFileActual);

                SQLiteDatabase existingDb = SQLiteDatabase.openDatabase(
                        dbFileActual.getAbsolutePath(),
                        null,
                        SQLiteDatabase.OPEN_READWRITE
                );
                // getVersion returns the SQLite user version, the same header value that the
                // version check read from the temp file.
                int existingVersion = existingDb.getVersion();
                int latestVersion = DatabaseVersion.getLatestVersion();

                AppDatabase roomDatabase;
                // An older backup goes through the migrator: the existing tables are cleared, the
                // legacy database is migrated, and the staged copy is migrated into the Room
                // database at the current version before the staging file is deleted.
                if (existingVersion < latestVersion) {

                    DatabaseHelper dbhelper=new DatabaseHelper(BackupListActivity.this);
                    dbhelper.clearTables(BackupListActivity.this);
                    FabricCrashlytics.Companion companion = FabricCrashlytics.Companion;
                    companion.getInstance().migrateLegacyDatabase();

                    roomDatabase = companion.getInstance().roomDatabase;
                    int currentVersion = DatabaseVersion.getCurrentVersion();

                    DatabaseMigrator migration = DatabaseMigrator.INSTANCE.create(
                            Executors.newSingleThreadExecutor(),
                            roomDatabase,
                            BackupListActivity.this);


                    migration.migrate(existingDb, currentVersion);
                    existingDb.close();

                    deleteDatabase("MoonBook1.db");

                } else {

                    // A backup at or above the latest version replaces the live file: the tables
                    // are cleared, the staged and helper databases are closed, the temp copy is
                    // written over the live file, and the helper reopens it.
                    DatabaseHelper dbhelper=new DatabaseHelper(BackupListActivity.this);
                    dbhelper.clearTables(BackupListActivity.this);
                    existingDb.close();
                    deleteDatabase("MoonBook1.db");
                    dbhelper.sqliteDb.close();

                    copyFile(dbTempFile, getDatabasePath("MoonBook2.db"));
                    dbhelper.reopen();

                }
            } catch (Exception e) {
                // Any failure sets restoreFailed, which only changes the message shown at the end.
                // Steps after the failing line, including closing the staged database, are
                // skipped.
                restoreFailed = true;
                e.printStackTrace();
            }

            // Analytics are logged whether or not the restore succeeded.
            AppUtils.logAnalytics("Restore", "Restore Backup", "");

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            try {
                // comingFromSync is set so that leaving through finishWithResult tells the caller
                // a restore took place.
                BackupListActivity.setComingFromSync(BackupListActivity.this, true);
                AppUtils.setRestoreFlag(BackupListActivity.this,false);
                AppUtils.setRestoreFlag(BackupListActivity.this,true);


                // Default rows are seeded into the restored database. An error here is printed and
                // does not mark the restore as failed.
                DatabaseHelper2 dbHelper2 = new DatabaseHelper2(BackupListActivity.this);
                dbHelper2.open();
                dbHelper2.seedDefaults(BackupListActivity.this);
                dbHelper2.close();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            // The list is reloaded before the result dialog is shown.
            loadBackupFiles();
            if (restoreFailed) {
                appUtils2.showAlertDialog(hostActivity, prefs.getString("AlertKey", "Alert"), "Restore failed. Please try again."
                        , prefs.getString("OkeyKey", "OK"), "no", false, false, "no",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }, null, null, false);
            } else {
                showRestoreSuccess(hostActivity);
            }
        }
    }

    /**
     * Tells the user that an imported file was added. On OK, a progress dialog is shown and the
     * list is reloaded 2 s later on the main looper.
     */
    public void showFileAddedDialog(final String filename, Uri mImportFileUri) {


        appUtils2.showAlertDialog(hostActivity, prefs.getString("AlertKey", "Alert"), prefs.getString("FileAddedInList", "%@ file added in app. You can find it at restore list.").replace("%@", filename), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progressDialog = new ProgressDialog(hostActivity);
                progressDialog = ProgressDialog.show(hostActivity, "", prefs.getString("PleaseWaitMsg", "Please wait..."));
                progressDialog.setCancelable(false);
                progressDialog.show();
                AppUtils.showProgress(hostActivity,progressDialog);

                Timer timerObj = new Timer();
                TimerTask timerTaskObj = new TimerTask() {
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadBackupFiles();
                                backupAdapter = new BackupListAdapter(hostActivity, 0, backupFileList);
                                backupListView.setAdapter(backupAdapter);

                            }
                        });
                        // dismiss runs on the Timer thread right after the post, so the dialog can
                        // close before the reload has run.
                        progressDialog.dismiss();
                    }
                };
                timerObj.schedule(timerTaskObj, 2000);
            }
        }, null, null, false);
    }

    /**
     * Matches the name case-insensitively against every listed file name. Each match shows an
     * alert, so several equal names produce several alerts. A null list gives false with no alert.
     */
    public boolean fileNameExists(String filename) {
        boolean status = false;
        String backupFileName = "";

        if (backupFileList != null) {
            for (int index = 0; index < backupFileList.size(); index++) {
                if (backupFileList.get(index).get("filename") != null) {
                    backupFileName = backupFileList.get(index).get("filename");
                    if (backupFileName.equalsIgnoreCase(filename)) {
                        status = true;
                        appUtils2.showAlertDialog(hostActivity, prefs.getString("AlertKey", "Alert"), prefs.getString("ExistFileNameKey", "File name is already exist."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }, null, null, false);
                    }
                }
            }
        }

        return status;
    }

    /**
     * Asks for final confirmation before a restore, with the question in black and the warning
     * note in red. The message is split at question marks, so it needs at least one, and a file
     * name containing '?' moves the split point.
     */
    public void showRestoreConfirmDialog(int selectedOption, Context context) {
        String filename = backupFileList.get(selectedOption).get("filename");
        String msg = prefs.getString("EraseAllAndRestoreMsg", "Are you sure you want to restore a %@? \n\nNotes: App will erase all current data and restore all data from selected file").replace("%@", filename);

        String[] parts = msg.split("\\?");
        String question = parts[0] + "?";
        String note = parts[1];

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(prefs.getString("backupActionsheetRestore", "Restore"));

        // Html.fromHtml turns the font tags into coloured spans, and br adds the blank line
        // between question and note.
        builder.setMessage(Html.fromHtml("<font color='#000000'>" + question + "</font>" + "<br/><br/><font color='#FF0000'>" + note + "</font>"));
        final String finalFileName = filename;
        builder.setPositiveButton(prefs.getString("backupActionsheetRestore", "Restore"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                AppUtils.sendEvent(BackupListActivity.this, AppConstants2.EventType.restoreStarted());
                // With sync on, the restore waits for the password flow, and nothing happens while
                // offline. With sync off, tables and COMPANY are cleared before RestoreBackupTask
                // closes the database, copies the backup in and opens it again.
                if (prefs.getBoolean("sync_status", false)) {
                    // Show the password dialog before restoring a synced account

                    if (AppUtils.isOnline(context)) {
                        BackupListActivity.showRestorePasswordDialogFromSync(BackupListActivity.this, true);
                    }

                } else {
                    DatabaseHelper dbHelper = new DatabaseHelper(BackupListActivity.this);
                    dbHelper.open();
                    dbHelper.clearTables(BackupListActivity.this);
                    dbHelper.close();
                    SharedPreferences.Editor prefEditor = prefs.edit();
                    prefEditor.putString("COMPANY", "");
                    prefEditor.commit();


                    // restoreFinished is sent when the task starts, before the restore has
                    // actually run.
                    AppUtils.sendEvent(context, AppConstants2.EventType.restoreFinished());
                    new RestoreBackupTask().execute(finalFileName);
                }
                AppUtils appUtils = new AppUtils(hostActivity);
            }
        });
        builder.setNegativeButton(prefs.getString("CancelKey", "Cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                // Cancelling rescans the folders, so the list reflects any backup made at the
                // prompt.
                loadBackupFiles();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        // -1 and -2 are the positive and negative button ids of DialogInterface; the buttons can
        // be fetched only after show.
        Button positiveButton = dialog.getButton(-1);
        Button negativeButton = dialog.getButton(-2);
        positiveButton.setAllCaps(false);
        negativeButton.setAllCaps(false);
    }


    /**
     * Handles results that arrive through onActivityResult rather than ActivityResultHelper: a
     * file import under 2000, a permission round trip under 9999, the auto-backup folder choice
     * under folderRequestCode, and a return under 2296, which opens the export picker when storage
     * permission is now held.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000 && data != null && data.getData() != null) {
            Uri mImportFileUri = data.getData();
            // The resolver's path supplies the name and extension. When it is null, the name comes
            // from the URI string or from the provider's display name.
            String real_path = UriPathResolver.getPath2(hostActivity, mImportFileUri);
            String backupFileExtension = FilenameUtils.getExtension(real_path);
            String backupFileName = FilenameUtils.getName(real_path);

            if (real_path == null) {
                if (getContentResolver().getType(mImportFileUri) == null) {
                    if (UriPathResolver.getPath2(BackupListActivity.this, mImportFileUri) == null) {
                        backupFileName = FilenameUtils.getName(mImportFileUri.toString());
                    } else {
                        backupFileName = new File(real_path).getName();
                    }

                } else {
                    Cursor returnCursor =
                            getContentResolver().query(mImportFileUri, null, null, null, null);
                /*
                 * Get the column indexes of the data in the Cursor,
                 * move to the first row in the Cursor, get the data,
                 * and display it.
                 */
                    int nameIndex = returnCursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                    returnCursor.moveToFirst();
                    backupFileName = returnCursor.getString(nameIndex);
                    // The extension taken from a display name keeps its dot, and the ".mtbz"
                    // comparison below accepts that form.
                    backupFileExtension = backupFileName.substring(backupFileName.lastIndexOf("."));
                }
            }


            if (backupFileExtension != null && (backupFileExtension.equalsIgnoreCase("mtbz") || backupFileExtension.equalsIgnoreCase(".mtbz"))) {
                if (!fileNameExists(backupFileName)) {
                    try {
                        showFileAddedDialog(backupFileName, mImportFileUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {

                appUtils2.showAlertDialog(hostActivity, prefs.getString("AlertKey", "Alert"), "not valid format...", prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }, null, null, false);
            }

        }

        if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {

                if (awaitingExportPermission) {
                    // Permission was requested for an export: open the folder picker
                    awaitingExportPermission = false;
                    pickExportFolder(exportRequestCode);

                } else {
                    // Any other successful result under 9999 rescans and sets a new adapter.
                    loadBackupFiles();
                    backupAdapter = new BackupListAdapter(hostActivity, 0, backupFileList);
                    backupListView.setAdapter(backupAdapter);
                }
            }
        }

        if (requestCode == folderRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {

                    // The volume root is refused here in the same way as in pickExportFolder.
                    if (Uri.decode(uri.toString()).endsWith(":")) {
                        Toast.makeText(this, "Cannot use root folder!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The grant for a previously stored folder is released before the new one is
                    // taken.
                    if (!prefs.getString("FOLDER_PERMISSION_URI", "").equals("")) {

                        clearPersistedUri(Uri.parse(prefs.getString("FOLDER_PERMISSION_URI", "")), 5012);

                    }
                    getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                    SharedPreferences.Editor prefEditor = prefs.edit();
                    String[] ary = prefs.getString("Autobackup", "").split(",");

                    // The folder path is resolved from the tree's root document and replaces the
                    // third part of Autobackup, with the flag reset to "0". Autobackup must
                    // already hold at least three parts.
                    ary[2] = UriPathResolver.getPath2(BackupListActivity.this, DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri)));


                    prefEditor.putString("Autobackup", ary[0] + "," + ary[1] + "," + ary[2] + "," + "0");
                    prefEditor.putString("FOLDER_PERMISSION_URI", uri.toString());
                    prefEditor.apply();

                    // An open folder-permission dialog shows the new path straight away.
                    if (folderPermissionDialog != null && folderPermissionDialog.isShowing())
                        folderPathText.setText(ary[2]);


                }
            }
        } else if (requestCode == 2296 && hasStoragePermission()) {
            pickExportFolder(exportRequestCode);
        }
    }

    /**
     * Copies a temp backup into the app backup folder under fileName, then deletes the temp file
     * after a full copy. mkdir creates only the last folder level. Any error shows a retry alert
     * and leaves the temp file in place. The backupFolder field ends up pointing at the written
     * file.
     */
    public void copyBackupToFolder (File
    tmpFile,final String fileName){

        InputStream in = null;
        OutputStream out = null;

        try {
            backupFolder = new File(AppUtils.getBackupFolder(this));

            if (!backupFolder.exists()) {
                backupFolder.mkdir();
            }
            File receiveImageFolder = hostActivity.getFilesDir();
            if (!receiveImageFolder.exists()) {
                receiveImageFolder.mkdirs();
            }

            backupFolder = new File(backupFolder, fileName);
            if (!backupFolder.exists())
                backupFolder.createNewFile();

            in = new FileInputStream(tmpFile);
            out = new FileOutputStream(backupFolder);

            byte buffer[] = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            // The streams are closed here and again in finally; closing a file stream a second
            // time has no further effect.
            in.close();
            out.close();


            if (tmpFile.exists()) {
                tmpFile.delete();
            }


        } catch (Exception e) {
            e.printStackTrace();
            appUtils2.showAlertDialog(hostActivity, prefs.getString("AlertKey", "Alert"), "Please try again after some time."
                    , prefs.getString("OkeyKey", "OK"), "no", false, false, "no",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }, null, null, false);
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }



}
