/*
 * Fetches the purchasable product plans from the server and hands them to a callback as one list
 * per plan group. The constructor starts the request at once, so creating the object is the call.
 * On an "error" response the plans are read from a JSON asset picked by package name, and the
 * first element of that array is used as the response. A status of 200 is parsed into models,
 * subscription flags and texts are stored in preferences, and the lists are saved. Other statuses
 * and parse failures give the callback an empty list.
 */
package app.productlist;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.evdedor.Models.ProductListModel;

import app.config.ApiRequester;
import constants.AppConstants;
import app.config.ResponseListener;
import app.detail.AppUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListLoader {

    private Context context;
    private ProductListCallback callback;
    private SharedPreferences pref;

    public interface ProductListCallback {
        void onProductListLoaded(ArrayList<ArrayList<ProductListModel>> lists);
    }

    /**
     * Starts the request immediately; loader is passed through to ApiRequester.
     */
    public ProductListLoader(Context context, boolean loader, ProductListCallback callback) {
        this.context = context;
        this.callback = callback;
        pref = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        requestProductList(loader);
    }

    private void requestProductList(boolean loader) {
        HashMap<String, String> params = new HashMap<>();
        new ApiRequester(context,params, 1000, AppConstants.PRODUCT_LIST_URL, loader, "POST", new ResponseListener() {
            @Override
            public void onResponse(String response, int statusCode) {
                // On a failed request, fall back to the product list bundled in the assets
                if (response.equalsIgnoreCase("error")) {
                    try {
                        InputStream is;
                        // The asset file is picked by package name, with a generic file for any
                        // other package.
                        if (context.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
                            is = context.getAssets().open("ProductList/productlist_pos.json");
                        } else if (context.getPackageName().equalsIgnoreCase("com.evdedor.timetracker")) {
                            is = context.getAssets().open("ProductList/productlist_tt.json");
                        } else {
                            is = context.getAssets().open("ProductList/productlist.json");
                        }

                        // The whole asset is read into one buffer sized by available() and decoded
                        // as UTF-8.
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        is.read(buffer);
                        is.close();
                        response = new String(buffer, "UTF-8");

                        JSONArray str_rec = new JSONArray(response);
                        // The asset holds an array, and its first object stands in for the server
                        // response.
                        response = str_rec.getJSONObject(0).toString();
                    } catch (Exception e) {
                        // the response keeps the last value read
                    }
                }

                try {
                    // If the fallback failed, response is still "error" or array text, so this
                    // parse throws and the catch below sends an empty list. A valid object without
                    // "status" runs none of the branches, so no callback is made.
                    JSONObject obj = new JSONObject(response);
                    if (obj.has("status")) {
                        if (obj.getInt("status") == 200) {
                            ArrayList<ArrayList<ProductListModel>> listArray = new ArrayList<>();
                            ArrayList<ProductListModel> productListModels = new ArrayList<>();

                            Gson gson = new Gson();

                            if (obj.has("data")) {
                                JSONObject objData = obj.getJSONObject("data");

                                if (objData.has("has_subscription")) {
                                    pref.edit().putString("HasSubscription", objData.getString("has_subscription")).apply();
                                }

                                // Each key under plans except "non_subscription" becomes one inner
                                // list of models; keys with empty arrays add no list, so the outer
                                // list can hold fewer lists than there are keys.
                                if (objData.has("plans")) {
                                    JSONObject obj_plans = objData.getJSONObject("plans");
                                    Iterator keys = obj_plans.keys();
                                    while (keys.hasNext()) {
                                        String key = (String) keys.next();
                                        if (!key.equalsIgnoreCase("non_subscription")) {
                                            ArrayList<ProductListModel> productlist = new ArrayList<>();

                                            JSONArray array = obj_plans.getJSONArray(key);
                                            if (array != null && array.length() > 0) {
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject productObject = array.getJSONObject(i);
                                                    ProductListModel model = gson.fromJson(productObject.toString(), ProductListModel.class);
                                                    productlist.add(model);
                                                }

                                                listArray.add(productlist);
                                            }
                                        }
                                    }

                                    if (obj_plans.has("non_subscription")) {
                                        // The non-subscription entry is kept in preferences as raw
                                        // text instead of being parsed into models.
                                        pref.edit().putString("other_purchase", obj_plans.getString("non_subscription")).apply();
                                    }
                                }

                                // trial_titles is stored only when it is an object; any other type
                                // is ignored.
                                if (objData.has("trial_titles") && objData.get("trial_titles") instanceof JSONObject) {
                                    JSONObject object = objData.getJSONObject("trial_titles");
                                    pref.edit().putString("PromotionalText", object.toString()).apply();
                                }
                            }

                            // The parsed lists are saved before the callback runs, so they are
                            // stored even if the callback fails.
                            AppUtils.saveList("ProductLists", listArray);
                            callback.onProductListLoaded(listArray);
                        } else if (obj.getInt("status") == 202) {
                            // Status 202 opens the company setup dialog, and the callback gets an
                            // empty list only after that dialog completes.
                            new CompanySetupDialog(context, true, new CompanySetupDialog.CompanySetupListener() {
                                @Override
                                public void onComplete() {
                                    callback.onProductListLoaded(new ArrayList<>());
                                }
                            });
                        } else {
                            callback.onProductListLoaded(new ArrayList<>());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onProductListLoaded(new ArrayList<>());
                }
            }
        });
    }
}
