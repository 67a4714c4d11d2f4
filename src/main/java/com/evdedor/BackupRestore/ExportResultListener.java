/*
 * Callback given to the activity launcher when a backup is sent through the system chooser. On
 * RESULT_OK it reads the activity's backupFolder field, and other results are ignored.
 */
package com.evdedor.BackupRestore;

import android.app.Activity;
import android.content.Intent;

import dashboard.ActivityResultCallback;

import java.io.File;

class ExportResultListener implements ActivityResultCallback {
    final BackupItemMenuListener menuListener;

    ExportResultListener(BackupItemMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onActivityResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            File deleteFilePath = menuListener.activity.backupFolder;
        }
    }
}
