/*
 * Cancels the dialog it is attached to whenever any of its buttons is pressed, and keeps the menu
 * listener it was given.
 */
package com.evdedor.BackupRestore;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final BackupItemMenuListener menuListener;

    DeleteCancelListener(BackupItemMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
