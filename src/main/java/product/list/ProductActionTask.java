/*
 * Work runs on a background thread behind a progress dialog that can't be cancelled.
 * doInBackground loops over a copy of ProductConstants.selectedProductIds through one
 * DatabaseHelper opened before the loop and closed after it. onPostExecute drops the dialog,
 * announces the data change, and passes control back to the fragment only if it is still attached.
 */
package product.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import app.detail.AppUtils;
import constants.AppConstants;
import database.ActivityConstants;
import database.DatabaseHelper;

/**
 * Archives, unarchives or deletes the products selected in the list. Archived products carry
 * isdeleted 1 (the list's archive filter); delete removes the row. Each product gets an activity
 * entry; the list then leaves selection mode and reloads from the first page.
 */
public class ProductActionTask extends AsyncTask<Void, Void, Void> {
    private final ProductConstants fragment;
    private final int action;
    private final Activity activity;
    private ProgressDialog progressDialog;

    public ProductActionTask(ProductConstants fragment, int action) {
        this.fragment = fragment;
        this.action = action;
        // Taken at construction; requireActivity throws if the fragment is not attached.
        this.activity = fragment.requireActivity();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getSharedPreferences("MI_Pref", 0).getString("PleaseWaitMsg", "Please wait..."));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        SharedPreferences prefs = activity.getSharedPreferences("MI_Pref", 0);
        // A copy, so the loop is unaffected if the shared selection changes while it runs.
        ArrayList<String> ids = new ArrayList<>(ProductConstants.selectedProductIds);
        DatabaseHelper db = new DatabaseHelper(activity);
        db.open();
        for (String pk : ids) {
            if (action == AppConstants.ACTION_DELETE) {
                db.getWritableDatabase().delete("newiteminfo", "pk=?", new String[]{pk});
            } else {
                ContentValues values = new ContentValues();
                // Any action other than delete or archive writes 0, which unarchives;
                // ACTION_ARCHIVE gives 1.
                values.put("isdeleted", action == AppConstants.ACTION_ARCHIVE ? 1 : 0);
                // Milliseconds since the epoch, stored as text.
                values.put("modificationdate", String.valueOf(System.currentTimeMillis()));
                db.getWritableDatabase().update("newiteminfo", values, "pk=?", new String[]{pk});
            }
            // Each product gets its own entry with id ACT- plus a random UUID; the company falls
            // back to 1 when none is saved.
            db.insertActivity("ACT-" + UUID.randomUUID(), prefs.getString(AppConstants.COMPANY_KEY, "1"), pk,
                    ActivityConstants.Companion.getActivityType(), ActivityConstants.Companion.getActivityCode(),
                    "", "", "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
        }
        db.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // Skipped once the activity is destroyed, when its window is gone.
        if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) progressDialog.dismiss();
        AppUtils.notifyDataChanged(activity);
        if (fragment.isAdded()) {
            fragment.exitSelectionMode(false);
            // 1339 with no extras keeps sort and status and reloads from the first page.
            fragment.onActivityResult(1339, Activity.RESULT_OK, new Intent());
        }
    }
}
