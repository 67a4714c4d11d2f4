/*
 * Posts the stored current_user_email to ApiConstants.VERIFY_EMAIL_PATH, sending an empty string
 * when none is saved, and passes 1017 to ApiRequester. The callback gets the reply's status and
 * msg. When those fields are missing, the org.json opt defaults give 0 and "".
 */
package app.productlist;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import app.config.ApiConstants;
import app.config.ApiRequester;

/** Has the backend mail a verification to the signed-in account's e-mail, and reports its status and message. */
public class VerifyEmailLoader {

    public interface VerifyEmailCallback {
        void onVerifyResult(int status, String msg);
    }

    public VerifyEmailLoader(Context context, boolean showDialog, VerifyEmailCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).getString("current_user_email", ""));
        new ApiRequester(context, params, 1017, ApiConstants.VERIFY_EMAIL_PATH, showDialog, "POST", (json, code) -> {
            JSONObject reply = ApiCallbacks.reply(json);
            callback.onVerifyResult(reply.optInt("status"), reply.optString("msg"));
        });
    }
}
