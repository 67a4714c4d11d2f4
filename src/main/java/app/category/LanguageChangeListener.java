/*
 * Handles a pick in the language list by closing the list and opening a yes/no confirmation. The
 * chosen position and this listener, which holds the names and the settings fragment, go to
 * LanguageSelectListener, which applies the change if confirmed.
 */
package app.category;

import android.content.DialogInterface;

class LanguageChangeListener implements DialogInterface.OnClickListener {
    final CharSequence[] languages;
    final SettingsFragment settingsFragment;

    LanguageChangeListener(SettingsFragment settingsFragment, CharSequence[] languages) {
        this.settingsFragment = settingsFragment;
        this.languages = languages;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Every text is read from prefs and has an English fallback. The list position which is
        // captured here because the confirmation's own button index says nothing about the
        // language.
        settingsFragment.appUtils.showAlert(settingsFragment.context, settingsFragment.prefs.getString("AlertKey", "Alert"), settingsFragment.prefs.getString("LanguageChangeKey", "Are you sure you want to change the Language? \nAll changes made on Titles from Edit Titles section will be lose."),
                settingsFragment.prefs.getString("YesKey", "Yes"), settingsFragment.prefs.getString("NoKey", "No"), false, true, "no", new LanguageSelectListener(LanguageChangeListener.this, which), new CancelListener(LanguageChangeListener.this), null, false);
    }
}
