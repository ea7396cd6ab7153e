package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's sku details listener.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList);
}
