/*
 * Runs a subscription purchase in a fixed chain of asynchronous steps. The constructor connects to
 * Play Billing, and the setup callback queries the owned subscriptions. launch then looks up the
 * token of the old plan, fetches the SKU details for productId and starts the store's purchase
 * screen. The store answers in onPurchasesUpdated. Every outcome ends in finish: its done flag
 * lets only the first outcome through, ends the connection and calls the listener on the UI
 * thread. fail turns a store error into the listener's "-1" or "" message.
 */
package app.productlist;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

import app.detail.AppUtils;
import constants.AppConstants;

/**
 * Buys the chosen plan through Play Billing (replacing the owned plan oldProductId when it differs)
 * and hands the store's receipt to the listener, which has the backend verify it: the store result
 * grants nothing here. The listener gets (receipt JSON, product id, purchase token, plan changed),
 * ("", "", "-1", false) when the device has no store account, or ("", "", "", false) on failure.
 */
public class PurchaseSyncer implements PurchasesUpdatedListener {

    public interface ReceiptVerifierListener {
        void onReceiptVerified(String receipt, String id, String message, boolean status);
    }

    private final Activity activity;
    private final String productId, oldProductId;
    /**
     * This is true only when the caller's button text equals the stored DowngradeKey label
     * (default "Downgrade"). It chooses DEFERRED over immediate proration when one plan replaces
     * another.
     */
    private final boolean downgrade;
    private final ReceiptVerifierListener listener;
    private final BillingClient client;
    /**
     * finish sets this once while holding the instance lock. A disconnect, a failed launch and a
     * purchase update can each reach finish, but only the first one calls the listener.
     */
    private boolean done;

    public PurchaseSyncer(Activity activity, String productId, String purchase, String buttonText, String oldProductId, int isFor, ReceiptVerifierListener listener) {
        this.activity = activity;
        this.productId = productId;
        this.oldProductId = oldProductId == null ? "" : oldProductId;
        this.listener = listener;
        downgrade = buttonText != null && buttonText.equals(activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).getString("DowngradeKey", "Downgrade"));
        AppUtils.logEvent("purchase", productId, "isFor=" + isFor + ",purchase=" + purchase);
        client = BillingClient.newBuilder(activity.getApplicationContext()).setListener(this).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) fail(result);
                else client.queryPurchasesAsync(BillingClient.SkuType.SUBS, (r, owned) -> launch(owned));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // When the service drops, the listener gets an empty message rather than "-1". If
                // a result was already delivered, this call does nothing.
                finish("", "", "");
            }
        });
    }

    private void launch(List<Purchase> owned) {
        String oldToken = "";
        // When productId equals oldProductId, no old token is looked up, so the flow is a plain
        // purchase with no replacement. If several owned purchases contain oldProductId, the token
        // of the last one in the list is used.
        if (owned != null && !oldProductId.equals(productId))
            for (Purchase p : owned) if (p.getSkus().contains(oldProductId)) oldToken = p.getPurchaseToken();
        final String token = oldToken;
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(productId)).setType(BillingClient.SkuType.SUBS).build(), (result, details) -> {
            // An empty details list means the store returned no SUBS product for productId. It
            // fails with that query's result code.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) { fail(result); return; }
            BillingFlowParams.Builder params = BillingFlowParams.newBuilder().setSkuDetails(details.get(0))
                    .setObfuscatedAccountId(activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).getString(AppConstants.userIdKey, "0"));
            // Example: the user owns "monthly" and buys "yearly". If downgrade is false, the old
            // plan is replaced at once with time proration. If it is true, the change is deferred
            // to the old plan's renewal.
            if (!token.isEmpty()) params.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(token)
                    .setReplaceSkusProrationMode(downgrade ? BillingFlowParams.ProrationMode.DEFERRED : BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION).build());
            // Play Billing expects launchBillingFlow on the UI thread, and the SKU details
            // callback is not guaranteed to run there.
            activity.runOnUiThread(() -> {
                BillingResult r = client.launchBillingFlow(activity, params.build());
                if (r.getResponseCode() != BillingClient.BillingResponseCode.OK) fail(r);
            });
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Only a PURCHASED purchase that contains productId counts. A pending purchase, a user
        // cancel or a null list all go to fail.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            for (Purchase p : purchases)
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED && p.getSkus().contains(productId)) {
                    finish(p.getOriginalJson(), productId, p.getPurchaseToken());
                    return;
                }
        fail(result);
    }

    private void fail(BillingResult result) {
        // Example: a BILLING_UNAVAILABLE result gives ("", "", "-1"). A user cancel or any other
        // code gives ("", "", "").
        finish("", "", result != null && result.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ? "-1" : "");
    }

    private synchronized void finish(String receipt, String id, String message) {
        if (done) return;
        done = true;
        client.endConnection();
        // Example: if oldProductId is "monthly", productId is "yearly" and a receipt arrived, this
        // is true. An empty oldProductId or an empty receipt makes it false.
        boolean changed = !receipt.isEmpty() && !oldProductId.isEmpty() && !oldProductId.equals(productId);
        activity.runOnUiThread(() -> listener.onReceiptVerified(receipt, id, message, changed));
    }
}
