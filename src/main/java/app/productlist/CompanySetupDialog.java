package app.productlist;

import android.content.Context;

import app.config.ApiConstants;
import app.config.ApiRequester;
import app.detail.AppUtils;

/**
 * Asks the backend to hand this account's company data over (request_sync: the server closes the
 * session and turns sync off), then lets the caller set the company up again.
 */
public class CompanySetupDialog {

    public interface CompanySetupListener {
        void onComplete();
    }

    public CompanySetupDialog(Context context, boolean showDialog, CompanySetupListener listener) {
        new ApiRequester(context, AppUtils.getSyncParams(), 1012, ApiConstants.REQUEST_SYNC_URL, showDialog, "POST", (json, code) -> {
            if (ApiCallbacks.reply(json).optInt("status") == 200) AppUtils.setSyncEnabled(context, false);
            listener.onComplete();
        });
    }
}
