/*
 * Handles a choice from the popup menu shown for one row of the backup list, acting on the entry
 * at position in the activity's backupFileList. Restore either opens the login fragment or starts
 * the activity's PrepareBackupTask. Delete asks for confirmation through DeleteConfirmListener,
 * Email sends the file by one of two mail paths, and Export stores the row as the activity's
 * selectedIndex and opens the folder picker once storage permission is held. All state it reads
 * lives on the activity, so position must still index the same entry when the choice is made.
 */
package com.evdedor.BackupRestore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;

import app.config.AppConstants2;
import app.detail.AppUtils;

import com.evdedor.Invoice.CustomEmail;
import com.evdedor.timetracker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the row index fixed when the popup was built. The dialog and result listeners created here
 * reach the activity and that row through this object.
 */
class BackupItemMenuListener implements PopupMenu.OnMenuItemClickListener {
    final BackupListActivity activity;
    final int position;
    final Context context;

    BackupItemMenuListener(BackupListActivity activity, int position, Context context) {
        this.activity = activity;
        this.position = position;
        this.context = context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        String backupFileName = "";
        switch (item.getItemId()) {
            case R.id.menu_restore:
                // A stored user id of "0", which is also the default when the key is unset, or an
                // empty id counts as signed out, so restore needs a sign-in first. Otherwise the
                // row index goes to the task, which hands it on to the backup version check.
                if (activity.prefs.getString("current_user_id", "0").equalsIgnoreCase("0") || activity.prefs.getString("current_user_id", "0").equalsIgnoreCase("")) {
                    BackupListActivity.showLoginFragment(activity);
                } else {
                    activity.new PrepareBackupTask().execute(position);
                }
                break;
            case R.id.menu_delete:
                final String filePath = activity.backupFileList.get(position).get("filePath");
                final File fileExist = new File(filePath);

                // Nothing happens when nothing exists at filePath. For a tree-folder entry,
                // filePath is the path the resolver produced for its document URI. The %@
                // placeholder in the message is replaced with the file name.
                if (fileExist.exists()) {
                    activity.appUtils2.showAlertDialog
                            (activity.hostActivity, activity.prefs.getString("AlertKey", "Alert")
                                    , activity.prefs.getString("DeleteBackUpMsg", "Are you sure you want to delete %@ backup file?").replace("%@", fileExist.getName())
                                    , activity.prefs.getString("YesKey", "Yes")
                                    , activity.prefs.getString("NoKey", "No")
                                    , false, true, "no", new DeleteConfirmListener(this,fileExist), new DeleteCancelListener(this), null, true);
                }

                break;
            case R.id.menu_email:
                // Offline, only an alert is shown and no mail is started.
                if (AppUtils.isOnline(context)) {
                    AppUtils.sendEvent(context, AppConstants2.EventType.emailStarted());
                    backupFileName = activity.backupFileList.get(position).get("filename");

                    File backupFile;
                    String filepath = activity.backupFileList.get(position).get("filePath");
                    backupFile = new File(filepath);
                    if (backupFile.exists()) {
                        // Read and write access is widened for all users and then for the owner
                        // before a content URI is built for the file.
                        backupFile.setReadable(true, false);
                        backupFile.setWritable(true, false);
                        backupFile.setWritable(true);
                        backupFile.setReadable(true);

                        // The authority must match the FileProvider declared for the app, or
                        // getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", backupFile);


                        // The mail path comes from the email_server preference, which falls back
                        // to the localized default label. Only one exact value selects the in-app
                        // CustomEmail screen, and every other value uses the system chooser.
                        String email_provider_value = activity.prefs.getString("email_server", activity.prefs.getString("DefaultKey", "System Default"));
                        if (email_provider_value.equals("Moon Mail Server")) {
                            Intent intent = new Intent(activity.hostActivity, CustomEmail.class);
                            intent.putExtra("To", "");
                            intent.putExtra("Subject", "Backup file");
                            intent.putExtra("Body", "");
                            ArrayList<String> filePathList = new ArrayList<String>();
                            // The in-app mail screen gets both the tree document URI, which is
                            // null for local files, and the absolute path. isFrom is true only for
                            // entries that came from a picked folder.
                            intent.putExtra("Uri", activity.backupFileList.get(position).get("doc_uri"));
                            intent.putExtra("path", backupFile.getAbsolutePath());
                            filePathList.add(backupFile.getAbsolutePath());
                            intent.putExtra("filesURI", filePathList);
                            intent.putExtra("FileName", backupFileName);
                            intent.putExtra("FileType", "MTBZ");
                            intent.putExtra("state", "");
                            intent.putExtra("emailcc", "");
                            intent.putExtra("emailbcc", "");
                            intent.putExtra("font_size", "");
                            intent.putExtra("font_style", "");
                            intent.putExtra("selection", "10");
                            intent.putExtra("isFrom", activity.backupFileList.get(position).get("doc_uri") != null );
                            activity.startActivity(intent);
                        } else {
                            // The system chooser sends the file as an attachment through the
                            // content URI. Its result is delivered to ExportResultListener under
                            // the request code 1 passed here.
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("message/rfc822");
                            i.putExtra(Intent.EXTRA_SUBJECT, "Backup file");
                            i.putExtra(Intent.EXTRA_STREAM, uri);

                            activity.activityLauncher.launch(1, Intent.createChooser(i, activity.prefs.getString("ChooseKey", "Choose")), new ExportResultListener(this));
                        }
                    } else {
                        // When the file is missing, a fixed English text is shown instead of a
                        // localized one.
                        activity.appUtils2.showAlertDialog(context, activity.prefs.getString("AlertKey", "Alert"), "You are not able to send", activity.prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new SendErrorListener(this), null, null, false);
                    }
                } else {
                    activity.appUtils2.showAlertDialog(activity, activity.prefs.getString("AlertKey", "Alert"), activity.prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."), activity.prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new NetworkErrorListener(this), null, null, false);
                }

                break;
            case R.id.menu_export:
                // selectedIndex is set first so that the share step after the folder picker, or
                // after a permission round trip, acts on this row.
                activity.selectedIndex = position;
                // Returning early leaves the picker to be opened from the activity's
                // onActivityResult once permission comes back, guided by its
                // awaitingExportPermission flag.
                if (!BackupListActivity.checkStoragePermission(activity)) {
                    // Request permission if not granted
                    BackupListActivity.requestStoragePermissionFromMenu(activity);
                    return true;
                }
                // The picker's callback stores the chosen folder and shares the row saved in
                // selectedIndex.
                BackupListActivity.launchExportFolderPicker(activity, 5011);

                break;
        }
        // Every branch, including an unknown item id, reports the click as handled.
        return true;
    }
}
