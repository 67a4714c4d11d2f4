package app.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.detail.AppUtils;
import app.document.BaseAsyncTask;
import app.productlist.ProductListLoader;
import database.DatabaseHelper;

/**
 * Runs after a login: makes sure the local database is ready, reloads the plan list from the
 * backend, and with sync on starts the first sync (download when the server already holds data,
 * else upload).
 */
public class InitialDataTask extends BaseAsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final boolean showDialog;
    private final SharedPreferences prefs;

    public InitialDataTask(Context context, boolean isFromSplash, boolean showDialog) {
        this.context = context.getApplicationContext();
        this.showDialog = showDialog;
        prefs = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        DatabaseHelper db = new DatabaseHelper(context);
        db.open();
        db.close();
        return prefs.getBoolean("sync_status", false);
    }

    @Override
    protected void onPostExecute(Boolean syncOn) {
        new ProductListLoader(context, showDialog, lists -> { });
        if (syncOn) AppUtils.startSync(context, prefs.getBoolean("server_has_data", false) ? "DOWNLOAD" : "UPLOAD", 101);
        context.sendBroadcast(new Intent("UPDATE_DATA").setPackage(context.getPackageName()));
    }
}
