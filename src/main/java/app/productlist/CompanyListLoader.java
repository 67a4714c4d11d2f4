/*
 * Two constructors route the same load either to a status-and-message listener or to a
 * status-and-list callback through the private Done interface. load posts the saved user id and
 * parses the reply with ApiCallbacks.reply. Only status 200 with a data object applies the access
 * rights and fills the company list; any other reply gives an empty list.
 */
package app.productlist;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdedor.Models.CompanyListModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.ApiRequester;
import constants.AppConstants;
import constants.UserAccess;

/**
 * Loads the account's companies from the backend (the ones it owns and the teams it belongs to),
 * keeps the member count of the selected company and fills the plan and rights the server sends.
 * The listener is called with the reply's status whatever it is.
 */
public class CompanyListLoader {
    public static final String COMPANY_LIST_URL = AppConstants.BASE_URL + "api/company_list";

    public interface SyncDownloadListener {
        void onSyncComplete(int status, String message);
    }

    public interface CompanyListCallback {
        void onResult(int status, ArrayList<CompanyListModel> companies);
    }

    private interface Done {
        void done(int status, String message, ArrayList<CompanyListModel> companies);
    }

    public CompanyListLoader(Context context, boolean showDialog, SyncDownloadListener listener) {
        load(context, showDialog, (s, m, l) -> listener.onSyncComplete(s, m));
    }

    public CompanyListLoader(Context context, boolean showDialog, CompanyListCallback callback) {
        load(context, showDialog, (s, m, l) -> callback.onResult(s, l));
    }

    private void load(Context context, boolean showDialog, Done done) {
        SharedPreferences prefs = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString(AppConstants.userIdKey, "0"));
        new ApiRequester(context, params, 1011, COMPANY_LIST_URL, showDialog, "POST", (json, code) -> {
            JSONObject reply = ApiCallbacks.reply(json);
            // A missing status reads as 0.
            int status = reply.optInt("status");
            ArrayList<CompanyListModel> list = new ArrayList<>();
            JSONObject data = reply.optJSONObject("data");
            if (status == 200 && data != null) {
                applyAccess(data);
                JSONArray companies = data.optJSONArray("companies");
                String selected = prefs.getString(AppConstants.companyIdKey, "");
                // A missing companies array leaves the list empty.
                for (int i = 0; companies != null && i < companies.length(); i++) {
                    JSONObject c = companies.optJSONObject(i);
                    // Entries that are not objects are skipped.
                    if (c == null) continue;
                    list.add(new CompanyListModel(c.optString("company_id"), c.optString("name"), c.optString("image"), 0, 0, false));
                    // Saves the member count of the selected company only, defaulting to 1 when
                    // the server omits it.
                    if (c.optString("company_id").equals(selected))
                        prefs.edit().putString("memberCompanyId", selected).putInt("memberOfCompany", c.optInt("members", 1)).apply();
                }
            }
            // Called once per reply, with an empty message when msg is absent.
            done.done(status, reply.optString("msg"), list);
        });
    }

    /** Copies the plan, ids and per-module rights a server reply carries into AppConstants.currentUser; absent keys change nothing. */
    public static void applyAccess(JSONObject data) {
        UserAccess u = AppConstants.currentUser;
        // Each optInt or optString falls back to the current value, so an absent key leaves that
        // field unchanged.
        u.userID = data.optInt("user_id", u.userID);
        u.ownerID = data.optInt("owner_id", u.ownerID);
        u.ownerPlan = data.optInt("owner_plan", u.ownerPlan);
        u.companyID = data.optString("company_id", u.companyID);
        u.ownerEmail = data.optString("owner_email", u.ownerEmail);
        JSONObject rights = data.optJSONObject("rights");
        // A missing rights object gives a null iterator, and the loop does not run.
        for (Iterator<String> keys = rights == null ? null : rights.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            try {
                // Each key must name a public int field of UserAccess; an unknown key, a
                // non-integer value or a field of another type throws and is skipped, leaving the
                // rest applied.
                UserAccess.class.getField(key).setInt(u, rights.getInt(key));
            } catch (Exception ignored) {
            }
        }
    }
}
