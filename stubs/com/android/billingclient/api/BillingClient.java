package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.StringDef;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Billing's client (a billing service is not rebuilt). The store answers at once:
 * the sku details it holds, the user's purchases it holds, consumption of one of them, and a
 * billing flow that the user always cancels (unpaid). Its catalogue and the user's purchases are
 * empty until a run's or a test's own set-up calls (putSku, putPurchase, reportPurchases) fill them.
 */
public class BillingClient {
    private static final String TAG = "BillingStandIn";
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static BillingClient connected;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BillingResponse.OK, BillingResponse.USER_CANCELED, BillingResponse.ITEM_NOT_OWNED})
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    @StringDef({SkuType.INAPP})
    public @interface SkuType {
        String INAPP = "inapp";
    }

    /**
     * Set-up: empties the catalogue and the user's purchases.
     */
    public static void clearStore() {
        catalogue.clear();
        owned.clear();
    }

    /**
     * Set-up: the store sells this sku.
     */
    public static void putSku(SkuDetails details) {
        catalogue.put(details.getSku(), details);
    }

    /**
     * Set-up: the user owns this purchase.
     */
    public static void putPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    /**
     * Set-up: the store reports a purchase update to the connected client's listener; purchases
     * reported OK are the user's from then on.
     */
    public static void reportPurchases(@BillingResponse int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingResponse.OK) {
            owned.addAll(purchases);
        }
        connected.listener.onPurchasesUpdated(responseCode, purchases);
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored in this stub; the Play Billing library keeps it to bind to the
        // Play Store's billing service.
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        connected = this;
        // Reports OK synchronously without binding any service, and onBillingServiceDisconnected
        // is never called here; the library calls back once its service connection is made.
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        Log.i(TAG, "querySkuDetails " + params.getSkusList());
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow " + params.getSku());
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // skuType is ignored here, so every held purchase comes back; the Play Billing library
        // returns only purchases of the asked type.
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }
}
