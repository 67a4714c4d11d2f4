/*
 * Runs when the LanguageSyncTask started by a language change finishes. It pushes the new language
 * into the host activity: a MainActivity gets its header title updated, and a TabletActivity gets
 * restorePurchases called.
 */
package app.category;

import android.util.Log;

import com.evdedor.Activity.TabletActivity;
import com.evdedor.MainActivity;

import app.locale.LanguageSyncTask;

class TitleRefreshCallback implements LanguageSyncTask.Callback2 {
    final LanguageSelectListener languageSelectListener;

    TitleRefreshCallback(LanguageSelectListener languageSelectListener) {
        this.languageSelectListener = languageSelectListener;
    }

    @Override
    public void onFinished() {
        // Neither activity branch runs when the fragment has no activity or when the host is
        // another Activity type.
        if (languageSelectListener.languageChangeListener.settingsFragment.getActivity() != null && languageSelectListener.languageChangeListener.settingsFragment.getActivity() instanceof MainActivity) {
            Log.e("HomeTitleUpdate", "Titlaeupdat==1002Setting");
            ((MainActivity) languageSelectListener.languageChangeListener.settingsFragment.getActivity()).updateHeaderTitle();
        } else if (languageSelectListener.languageChangeListener.settingsFragment.getActivity() != null && languageSelectListener.languageChangeListener.settingsFragment.getActivity() instanceof TabletActivity) {
            ((TabletActivity) languageSelectListener.languageChangeListener.settingsFragment.getActivity()).restorePurchases();
        }
        // This runs in every case, even when no activity branch was taken.
        languageSelectListener.languageChangeListener.settingsFragment.refreshTexts();
    }
}
