/*
 * Applies a confirmed language choice by mapping the name to a two-letter code, saving it under
 * "selected_language" and then starting follow-up work. With network, a PurchaseRestoreFlow runs
 * and its SyncResultCallback reloads products and refreshes the UI. Without network, the UI is
 * refreshed at once. In both cases a LanguageSyncTask refreshes titles through
 * TitleRefreshCallback, an ApiCallbacks request is sent, the dialog closes after 800 ms, and the
 * language row in the local database gets the new code.
 */
package app.category;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.productlist.ApiCallbacks;
import app.productlist.PurchaseRestoreFlow;

import app.detail.AppUtils;

import app.locale.LanguageSyncTask;

import constants.AppConstants;

import database.DatabaseHelper;

class LanguageSelectListener implements DialogInterface.OnClickListener {
    final LanguageChangeListener languageChangeListener;
    final int index;

    LanguageSelectListener(LanguageChangeListener languageChangeListener, int index) {
        this.languageChangeListener = languageChangeListener;
        this.index = index;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // index is the position picked in the list, not which, which is the confirmation button.
        // The cast requires the list entries to be String instances.
        String selectedLanguage = (String) languageChangeListener.languages[index];

        SharedPreferences.Editor edit = languageChangeListener.settingsFragment.prefs.edit();
        // Names match case-insensitively, so "german" yields "de".
        if (selectedLanguage.equalsIgnoreCase("French")) {
            edit.putString("selected_language", "fr");
        } else if (selectedLanguage.equalsIgnoreCase("German")) {
            edit.putString("selected_language", "de");
        } else if (selectedLanguage.equalsIgnoreCase("Italian")) {
            edit.putString("selected_language", "it");
        } else if (selectedLanguage.equalsIgnoreCase("Spanish")) {
            edit.putString("selected_language", "es");
        } else if (selectedLanguage.equalsIgnoreCase("Dutch")) {
            edit.putString("selected_language", "nl");
        } else if (selectedLanguage.equalsIgnoreCase("Japanese")) {
            edit.putString("selected_language", "ja");
        } else if (selectedLanguage.equalsIgnoreCase("Portuguese")) {
            edit.putString("selected_language", "pt");
        } else if (selectedLanguage.equalsIgnoreCase("Swedish")) {
            edit.putString("selected_language", "sv");
        } else if (selectedLanguage.equalsIgnoreCase("Hindi")) {
            edit.putString("selected_language", "hi");
        } else if (selectedLanguage.equalsIgnoreCase("Gujarati")) {
            edit.putString("selected_language", "gu");
        } else {
            // Any name not listed above, "English" included, falls back to "en".
            edit.putString("selected_language", "en");
        }
        // apply updates the in-memory prefs at once, so the getString used for the database update
        // below already reads the new code, even though the disk write finishes later.
        edit.apply();

        // The restore flow starts only when online. Otherwise the fragment is redrawn right away
        // with the new preference.
        if (AppUtils.isNetworkAvailable(languageChangeListener.settingsFragment.activity)) {
            new PurchaseRestoreFlow(languageChangeListener.settingsFragment.activity, "", "", "", "", true, new SyncResultCallback(LanguageSelectListener.this));
        } else {
            languageChangeListener.settingsFragment.refreshUi();
        }
        // This runs whether or not the network is available, and it does not wait for the restore
        // flow.
        new LanguageSyncTask(languageChangeListener.settingsFragment.getActivity(), new TitleRefreshCallback(LanguageSelectListener.this), false).execute();
        new ApiCallbacks(languageChangeListener.settingsFragment.activity, false, new DefaultLanguageCallback(LanguageSelectListener.this));
        Handler handler = new Handler(Looper.getMainLooper());
        // The dismissal runs on the UI thread 800 ms later, whether or not the asynchronous work
        // started above has finished.
        handler.postDelayed(new DismissRunnable(LanguageSelectListener.this, dialog), 800);
        DatabaseHelper db = new DatabaseHelper(languageChangeListener.settingsFragment.requireActivity());
        db.open();
        // The row id falls back to "1" when none is stored. requireActivity throws if the fragment
        // is no longer attached by this point.
        db.updateLanguage(languageChangeListener.settingsFragment.prefs.getString(AppConstants.LANGUAGE_ROW_ID_KEY, "1"), languageChangeListener.settingsFragment.prefs.getString("selected_language", "en"));
        db.close();
    }
}
