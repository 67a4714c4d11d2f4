/*
 * Negative-button handler for the language-change confirmation. Clicking it only dismisses the
 * dialog, so the stored language and all other state stay unchanged.
 */
package app.category;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final LanguageChangeListener languageChangeListener;

    CancelListener(LanguageChangeListener languageChangeListener) {
        this.languageChangeListener = languageChangeListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
