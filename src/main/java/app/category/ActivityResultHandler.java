/*
 * Passes a finished activity's result code to SelectedIds.handleResultCode, which reloads the
 * company list only on RESULT_OK; the returned Intent is ignored.
 */
package app.category;

import android.content.Intent;

import dashboard.ActivityResultCallback;

class ActivityResultHandler implements ActivityResultCallback {
    final SelectedIds selectedIds;
    ActivityResultHandler(SelectedIds selectedIds) {
        this.selectedIds = selectedIds;
    }
    @Override
    public void onActivityResult(int resultCode, Intent data) {
        selectedIds.handleResultCode(resultCode);
    }
}
