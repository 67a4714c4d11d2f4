/*
 * onPreExecute can broadcast SHOW_PROGRESS_DIALOG on, doInBackground backs up and, for a download,
 * clears the local data, and onPostExecute broadcasts the dialog off, enables sync and starts it
 * in the chosen direction.
 */
package sync;

import android.content.Context;
import android.content.Intent;

import app.detail.AppUtils;
import app.document.BaseAsyncTask;
import database.DatabaseHelper;

/**
 * Moves this device onto the account's cloud data: backs the local database up, and for a
 * download wipes the local tables, then turns sync on and starts it.
 */
public class DataSyncTask extends BaseAsyncTask<Void, Void, Void> {
    private final Context context;
    private final boolean showProgress;
    private final boolean download;

    public DataSyncTask(Context context, boolean showProgress, boolean download) {
        // Application context, so the task keeps no activity alive while it runs.
        this.context = context.getApplicationContext();
        this.showProgress = showProgress;
        this.download = download;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) context.sendBroadcast(new Intent("SHOW_PROGRESS_DIALOG").putExtra("showProgress", true));
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AppUtils utils = new AppUtils(context);
        // A backup is made for upload as well as download, named Backup_ plus the current
        // milliseconds.
        utils.createBackup("Backup_" + System.currentTimeMillis(), AppUtils.getBackupFolder(context), "", false);
        if (download) {
            DatabaseHelper db = new DatabaseHelper(context);
            db.open();
            db.deleteAllData(context);
            db.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (showProgress) context.sendBroadcast(new Intent("SHOW_PROGRESS_DIALOG").putExtra("showProgress", false));
        AppUtils.setSyncEnabled(context, true);
        // Reset before startSync so the run begins from this fixed value rather than the previous
        // sync's date.
        context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).edit().putString("last_sync_date", "1970-01-01 04:30:00").apply();
        AppUtils.startSync(context, download ? "DOWNLOAD" : "UPLOAD", 101);
    }
}
