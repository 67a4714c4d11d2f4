/*
 * Closes the given dialog when run. LanguageSelectListener posts it to the main looper so that the
 * confirmation dialog closes 800 ms after a language is chosen.
 */
package app.category;

import android.content.DialogInterface;

class DismissRunnable implements Runnable {
    final DialogInterface dialog;
    final LanguageSelectListener languageSelectListener;

    DismissRunnable(LanguageSelectListener languageSelectListener, DialogInterface dialog) {
        this.languageSelectListener = languageSelectListener;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
