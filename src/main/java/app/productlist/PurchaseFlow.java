package app.productlist;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Asks Play Billing for the store purchases this device's account owns (subscriptions first, then
 * in-app items). The listener gets the first purchased one as (receipt JSON, product id, purchase
 * token), "" when there is none, or "error" when the store can't be reached. It grants nothing:
 * callers send the receipt to the backend, which decides.
 */
public class PurchaseFlow implements PurchasesUpdatedListener {

    public interface PurchaseListener {
        void onPurchaseResult(String receipt, String productID, String orderID);
    }

    private final BillingClient client;
    private final PurchaseListener listener;
    private boolean done;

    public PurchaseFlow(Context context, PurchaseListener listener) {
        this.listener = listener;
        client = BillingClient.newBuilder(context.getApplicationContext()).setListener(this).enablePendingPurchases().build();
    }

    public void start() {
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) finish("error", "", "");
                else query(BillingClient.SkuType.SUBS);
            }

            @Override
            public void onBillingServiceDisconnected() {
                finish("error", "", "");
            }
        });
    }

    private void query(String type) {
        client.queryPurchasesAsync(type, (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) { finish("error", "", ""); return; }
            for (Purchase p : purchases)
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !p.getSkus().isEmpty()) {
                    finish(p.getOriginalJson(), p.getSkus().get(0), p.getPurchaseToken());
                    return;
                }
            if (type.equals(BillingClient.SkuType.SUBS)) query(BillingClient.SkuType.INAPP);
            else finish("", "", "");
        });
    }

    private synchronized void finish(String receipt, String productId, String token) {
        if (done) return;
        done = true;
        client.endConnection();
        listener.onPurchaseResult(receipt, productId, token);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
    }
}
