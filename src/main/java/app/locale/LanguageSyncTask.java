/*
 * Background task that copies localized strings into the "MI_Pref" preferences. Each entry of
 * AppUtils.loadLanguageStrings stores its "Key" against its value for the selected language. When
 * ItemListLoader returns items, their key and value pairs are written as well. An optional
 * progress dialog covers the work, and onPostExecute dismisses it and calls the callback.
 */
package app.locale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import app.detail.AppUtils;
import app.detail.EditTitleDetails;
import app.detail.ItemListLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import database.DatabaseHelper;
import app.document.BaseAsyncTask;

public class LanguageSyncTask extends BaseAsyncTask<Void, Void, Void> {

    private final Activity activity;
    private ProgressDialog progressDialog;
    private final Callback2 callback;
    private final boolean showProgress;
    private final AppUtils appUtils;
    private final SharedPreferences prefs;
    private ArrayList<EditTitleDetails> localizedStrings;
    private ItemListLoader itemLoader;

    public LanguageSyncTask(Activity activity, Callback2 callback, boolean showProgress) {
        this.activity = activity;
        this.callback = callback;
        this.showProgress = showProgress;
        this.appUtils = new AppUtils(activity);
        this.prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        if (showProgress) {
            progressDialog = new ProgressDialog(activity);
            // Uses the stored "PleaseWaitMsg" text, falling back to "Please Wait..." when it is
            // absent.
            progressDialog.setMessage(prefs.getString("PleaseWaitMsg", "Please Wait..."));
            progressDialog.setCancelable(false);
            progressDialog.show();

            AppUtils.showDialog(activity, progressDialog);
        }

    }

    @Override
    public Void doInBackground(Void... params) {

        try {
            localizedStrings = new ArrayList<>();
            itemLoader = new ItemListLoader();

            localizedStrings = itemLoader.loadItems(activity);

            SharedPreferences.Editor prefEdit = prefs.edit();
            DatabaseHelper database = new DatabaseHelper(activity);
            database.open();

            JSONArray languageArray = AppUtils.loadLanguageStrings(activity);
            // The item count only decides whether the database items are written after the JSON
            // strings.
            int languageCount = localizedStrings.size();

            if (languageCount != 0) {

                for (int i = 0; i < languageArray.length(); i++) {
                    try {
                        JSONObject jsonObject = languageArray.getJSONObject(i);

                        // An entry missing "Key" or the selected language column throws
                        // JSONException and only that entry is skipped. Example: with "fr"
                        // selected, an entry without "fr" is not stored. The language is read
                        // again from the preferences for each entry and defaults to "en".
                        prefEdit.putString(jsonObject.getString("Key"), jsonObject.getString(prefs.getString("selected_language", "en")));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // These puts come after the JSON ones on the same editor, so for a shared key the
                // item value is the one applied.
                for (int i = 0; i < localizedStrings.size(); i++) {
                    prefEdit.putString(localizedStrings.get(i).getKey(), localizedStrings.get(i).value);
                }

            } else {
                // With no items, only the JSON strings are stored.
                try {
                    for (int i = 0; i < languageArray.length(); i++) {
                        try {
                            JSONObject jsonObject = languageArray.getJSONObject(i);

                            prefEdit.putString(jsonObject.getString("Key"), jsonObject.getString(prefs.getString("selected_language", "en")));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            database.close();
            // All puts are applied together here; an exception before this line discards every
            // pending edit.
            prefEdit.apply();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // progressDialog is null when showProgress was false.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Notify that sync is done
        callback.onFinished();
    }

    /**
     * Receives the single notice that the sync has ended.
     */
    public interface Callback2 {
        void onFinished();
    }
}
