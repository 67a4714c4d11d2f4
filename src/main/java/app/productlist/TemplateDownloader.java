package app.productlist;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import app.config.ApiRequester;
import app.config.ResponseListener;
import app.model.ApiTemplate;
import constants.AppConstants;

/**
 * Fetches the PDF templates from the server as soon as it is constructed (code "" asks for all,
 * otherwise for that template) and reports the "data" array. A failed or non-200 response never
 * reaches the callback.
 */
public class TemplateDownloader {
    public static final String TEMPLATE_LIST_URL = AppConstants.BASE_URL + "api/templates";

    public interface Callback {
        void onTemplatesLoaded(ArrayList<ApiTemplate> templateLists);
    }

    public TemplateDownloader(Context context, boolean loader, String code, Callback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        new ApiRequester(context, params, 1000, TEMPLATE_LIST_URL, loader, "POST", new ResponseListener() {
            @Override
            public void onResponse(String response, int statusCode) {
                try {
                    JSONObject reply = new JSONObject(response);
                    if (reply.optInt("status") != 200 || !reply.has("data")) return;
                    ArrayList<ApiTemplate> list = new Gson().fromJson(reply.getJSONArray("data").toString(),
                            new TypeToken<ArrayList<ApiTemplate>>() {}.getType());
                    callback.onTemplatesLoaded(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
