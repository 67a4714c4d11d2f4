package app.productlist;

import android.content.Context;

import java.util.HashMap;

import app.config.ApiRequester;
import app.detail.AppUtils;
import constants.AppConstants;

/** Asks the backend for the online link of one document (signature and reminder mails carry it); an empty link when none comes back. */
public class ProductListDialog {
    public static final String DOCUMENT_LINK_URL = AppConstants.BASE_URL + "api/document_link";

    public interface Callback {
        void onResult(String link);
    }

    public ProductListDialog(Context context, boolean showDialog, String documentPk, String documentType, Callback callback) {
        HashMap<String, String> params = AppUtils.getApiUrl();
        params.put("document_id", documentPk);
        params.put("document_type", documentType);
        new ApiRequester(context, params, 1018, DOCUMENT_LINK_URL, showDialog, "POST", (json, code) -> callback.onResult(ApiCallbacks.reply(json).optString("link")));
    }
}
