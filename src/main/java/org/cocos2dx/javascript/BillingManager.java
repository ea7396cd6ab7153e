/*
 * Wraps the Google Play Billing client for the JavaScript game layer, keeping one shared client, a
 * connected flag and a cache of product details keyed by SKU as static state. Requests go through
 * executeServiceRequest, which runs them at once when connected, or otherwise starts a connection
 * and runs them from the success callback. Purchases arrive through the client's listener or
 * through queryPurchases, get a local signature check, and are reported to the script's
 * PurchaseManager on the GL thread as verify or onFailure calls. consume later consumes a bought
 * SKU and sends a purchase event to AppsFlyer, and the cached details also supply localized price
 * strings.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class BillingManager {

    /**
     * Created once by startServiceConnection and reused across reconnects; onDestroy clears it
     * only when the client reports ready.
     */
    private static BillingClient mBillingClient;
    /**
     * Set true only by a successful setup callback, and false on disconnect or onDestroy;
     * executeServiceRequest reads it to choose between running a request directly and reconnecting
     * first.
     */
    private static boolean mIsServiceConnected;
    /**
     * Filled after each successful connection by querySkuDetailsAsync, so it stays empty until
     * that first query returns; price lookups and the analytics event treat a missing SKU as
     * unknown.
     */
    private static Map<String, SkuDetails> inAppSkuDetails = new HashMap<>();

    /**
     * Marks the service disconnected in every case, so the next request goes through
     * startServiceConnection again.
     */
    static void onDestroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        mIsServiceConnected = false;
    }

    /**
     * Connects with no pending request, so the SKU detail query in the setup callback starts
     * before any purchase is asked for.
     */
    static void onCreate() {
        startServiceConnection(null);
    }

    /**
     * With no current activity it returns at once and the pending runnable never runs. The client
     * is built only on the first call; later calls just call startConnection again on the same
     * instance.
     */
    private static void startServiceConnection(final Runnable executeOnSuccess) {
        final Activity activity = Cocos2dxHelper.getActivity();
        if(activity == null) {
            Log.d("Billing", "Activity null hence returning");
            return;
        }
        if(mBillingClient == null) {
            // Updates with a null list are ignored; an OK code sends the list to the signature
            // check in onPurchasesUpdated, and any other code reports each listed SKU to the
            // script as a failure.
            mBillingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                    if(purchases != null) {
                        if(responseCode == BillingClient.BillingResponse.OK) {
                            BillingManager.onPurchasesUpdated(purchases);
                        } else {
                            for(Purchase purchase: purchases) {
                                String productId = purchase.getSku();
                                onFailure(productId);
                            }
                        }
                    }
                }
            }).build();
        }
        Log.d("Billing", "Billing connection initiate");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    Log.d("Billing", "Billing connection success");
                    mIsServiceConnected = true;
                    // The pending request runs before the SKU query is issued, so a purchase can
                    // start while inAppSkuDetails is still empty.
                    if(executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                    // Product ids come from InappProducts and are queried as one-time INAPP
                    // products; each result replaces any earlier entry for the same SKU.
                    List<String> skuList = InappProducts.GetInAppProductIDS();
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    if(responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                        Log.d("Billing", "Sku details list count:" + skuDetailsList.size());
                                        for(SkuDetails skuDetails: skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();
                                            inAppSkuDetails.put(sku, skuDetails);
                                            Log.d("Billing", sku+" Price: "+price);
                                        }
                                    } else {
                                        Log.d("Billing", "Error querying sku details");
                                    }
                                }
                            });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared and the client is kept, so the next request calls
                // startConnection on the same client.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Runs the request on the UI thread when uiThread is true, otherwise on the caller's thread.
     * When not connected it calls startServiceConnection with the runnable instead, and the
     * runnable then runs inside the setup callback. With uiThread true and no current activity,
     * the request is dropped without notice.
     */
    private static void executeServiceRequest(final Runnable runnable, boolean uiThread) {
        if (mIsServiceConnected) {
            if(uiThread) {
                final Activity activity = Cocos2dxHelper.getActivity();
                if(activity != null) {
                    activity.runOnUiThread(runnable);
                }
            } else {
                runnable.run();
            }
        } else {
            if(uiThread) {
                final Activity activity = Cocos2dxHelper.getActivity();
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startServiceConnection(runnable);
                        }
                    });
                }
            } else {
                startServiceConnection(runnable);
            }
        }
    }

    /**
     * A purchase that fails the local signature check is consumed and reported as a failure; one
     * that passes has its SKU, order id, signature, token and raw JSON sent to the script's
     * verify. Nothing is consumed on the passing path, which is left to consume.
     */
    private static void onPurchasesUpdated(List<Purchase> purchases) {
        for(Purchase purchase: purchases) {
            // Check for valid signature.
            if(!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
               consumeAsync(purchase.getPurchaseToken());
               onFailure(purchase.getSku());
            } else {
                verify(purchase.getSku(), purchase.getOrderId(), purchase.getSignature(), purchase.getPurchaseToken(), purchase.getOriginalJson());
            }
        }
    }

    /**
     * Opens Play's purchase screen for a one-time product on the UI thread; the result comes back
     * later through the listener set in startServiceConnection, not from this call.
     */
    public static void purchase(final String skuId) {

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                Activity activity=Cocos2dxHelper.getActivity();
                if(activity != null) {
                    mBillingClient.launchBillingFlow(activity, purchaseParams);
                }
            }
        }, true);

    }

    /**
     * Reads owned one-time purchases and consumes every one whose SKU equals skuId, logging a
     * purchase event for each match when its details are cached.
     */
    public static void consume(final String skuId) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (mBillingClient == null || purchasesResult.getResponseCode() != BillingClient.BillingResponse.OK) {
                    return;
                }
                List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                for (Purchase purchase : purchasesList) {
                    if(purchase.getSku().equals(skuId)) {
                        BillingManager.consumeAsync(purchase.getPurchaseToken());
                        SkuDetails skuDetails = inAppSkuDetails.get(skuId);
                        // Sku details may not be loaded yet; skip the analytics event then
                        if (skuDetails != null) {
                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            // The price is stored in micros, so dividing by 1,000,000 gives
                            // currency units; for example 1990000 micros becomes 1.99.
                            eventValue.put(AFInAppEventParameterName.REVENUE, skuDetails.getPriceAmountMicros()/1000000.0);
                            eventValue.put(AFInAppEventParameterName.CONTENT_ID, skuId);
                            // Content type is the second underscore-separated part of the SKU, for
                            // example "coins_pack_1" gives "pack", so the SKU must contain at
                            // least one underscore.
                            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, skuId.split("_")[1]);
                            eventValue.put(AFInAppEventParameterName.CURRENCY, skuDetails.getPriceCurrencyCode());
                            AppsFlyerLib.getInstance().trackEvent(Cocos2dxHelper.getActivity(), AFInAppEventType.PURCHASE, eventValue);
                        }
                    }
                }
            }
        }, true);
    }

    /**
     * Sends owned purchases through the same signature check and verify path as new ones, so any
     * purchase not yet consumed is reported to the script again.
     */
    public static void queryPurchases() {
        executeServiceRequest(new Runnable() {
            public void run() {
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                onQueryPurchasesFinished(purchasesResult);
            }
        }, true);
    }

    /**
     * The listener ignores the result, so a failed consume is neither retried nor reported. When
     * connected, the call runs on the caller's thread, because uiThread is false.
     */
    private static void consumeAsync(final String purchaseToken) {
        ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken) {
            }
        };

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
            }
        }, false);
    }

    private static void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
            return;
        }
        List<Purchase> purchaseList = result.getPurchasesList();
        onPurchasesUpdated(purchaseList);
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private static boolean verifyValidSignature(String signedData, String signature) {
        try {
            // The public key for Security.verifyPurchase comes from convert; an IOException from
            // the check counts as an invalid signature, so onPurchasesUpdated consumes the
            // purchase and reports failure.
            String base64key = convert("", 0x509);
            return Security.verifyPurchase(base64key, signedData, signature);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * XORs every character with mod, truncated to a char, and returns the result as a new string;
     * calling it twice with the same mod gives back the input.
     */
    private static String convert(String str, int mod){
        char[] xorKey = str.toCharArray();
        for (int i = 0; i < xorKey.length; ++i)
        {
            // just convert a char
            xorKey[i] ^= mod;
        }
        String key = String.valueOf(xorKey);

        return key;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; String.valueOf turns a null value into the text "null".
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Runs the script call on the GL thread through the JavaScript bridge; every argument goes
     * through escapeJs because each is placed inside a single-quoted string literal.
     */
    private static void verify(final String sku, final String order, final String sig, final String token, final String json) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run () {
                Cocos2dxJavascriptJavaBridge.evalString("var purchaseManager = require('PurchaseManager').default;" +
                        "purchaseManager.getInstance().verify('"+escapeJs(sku)+"', '"+escapeJs(order)+"', '"+escapeJs(sig)+"', '"+escapeJs(token)+"', '"+escapeJs(json)+"');");
            }
        });
    }

    /**
     * Uses the same GL-thread bridge as verify, passing only the escaped SKU to the script's
     * onFailure.
     */
    private static void onFailure(final String sku) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run () {
                Cocos2dxJavascriptJavaBridge.evalString("var purchaseManager = require('PurchaseManager').default;" +
                        "purchaseManager.getInstance().onFailure('"+escapeJs(sku)+"');");
            }
        });
    }

    /**
     * Returns the store's formatted price, or an empty string when details for that SKU have not
     * loaded.
     */
    public static String GetIAPLocalizedPriceString(String skuID){
        return inAppSkuDetails.containsKey(skuID)?inAppSkuDetails.get(skuID).getPrice(): "";
    }
}
