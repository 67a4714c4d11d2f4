/*
 * Deletes a backup after the user confirms. A tree entry is removed through its document URI, and
 * a plain entry through the File passed in by the menu listener. Either way the activity's list is
 * then rebuilt and a new adapter installed.
 */
package com.evdedor.BackupRestore;

import android.content.DialogInterface;
import android.net.Uri;
import android.provider.DocumentsContract;

import app.adapter.BackupListAdapter;

import java.io.File;
import java.io.FileNotFoundException;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final BackupItemMenuListener menuListener;
    final File file;

    DeleteConfirmListener(BackupItemMenuListener menuListener, File file) {
        this.menuListener = menuListener;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The row is looked up again by position when the button is clicked, so the list must
        // still hold the same entry at that index.
        if (menuListener.activity.backupFileList.get(menuListener.position).get("internal_storage_path").equals("true")) {

            try {
                DocumentsContract.deleteDocument(menuListener.activity.getApplicationContext().getContentResolver(), Uri.parse(menuListener.activity.backupFileList.get(menuListener.position).get("doc_uri")));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            file.delete();
        }

        // A missing document only prints its error, and the list is reloaded either way.
        menuListener.activity.loadBackupFiles();


        menuListener.activity.backupAdapter = new BackupListAdapter(menuListener.activity.hostActivity, 0, menuListener.activity.backupFileList);
        menuListener.activity.backupListView.setAdapter(menuListener.activity.backupAdapter);

    }
}
