/*
 * Drives billing against the client's in-memory store and catalogue, and reads the outcome from JS
 * calls, client log lines and the revenue log. beforeStart empties the store and lists only GOLD
 * in the catalogue, so GEMS has no details. Purchases built here carry a fixed signature string,
 * and the tests expect every one reported to end in onFailure.
 */
package org.cocos2dx.javascript;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class BillingTest extends AppTest {
    private static final String GOLD = "bankrupt_gold_3k_1usd";
    private static final String GEMS = "bankrupt_gems_300_1usd";

    private static String onFailure(String sku) {
        // The JS expected when a purchase for sku fails.
        return "var purchaseManager = require('PurchaseManager').default;purchaseManager.getInstance().onFailure('" + sku + "');";
    }

    private static Purchase purchase(String sku, String token) throws Exception {
        // Only productId, orderId and purchaseToken are set; each test uses its own token.
        return new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"" + token + "\"}", "c2lnbmF0dXJl");
    }

    @Override
    protected void beforeStart() throws Exception {
        BillingClient.clearStore();
        // 990000 micros is 0.99 USD, the revenue the consume test expects.
        BillingClient.putSku(new SkuDetails("{\"productId\":\"" + GOLD + "\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}"));
    }

    @Test
    public void pricesComeFromTheStoreCatalogue() {
        assertEquals("$0.99", BillingManager.GetIAPLocalizedPriceString(GOLD));
        // A SKU with no catalogue entry gives an empty string, not null.
        assertEquals("", BillingManager.GetIAPLocalizedPriceString(GEMS));
    }

    @Test
    public void purchaseIsUnpaidAndAReportedPurchaseFailsTheCheckAndIsConsumed() throws Exception {
        BillingManager.purchase(GOLD);
        assertTrue(logs("BillingStandIn").contains("launchBillingFlow " + GOLD));
        // Launching the flow calls no JS by itself.
        assertTrue(js().isEmpty());

        BillingClient.reportPurchases(BillingClient.BillingResponse.OK, Collections.singletonList(purchase(GOLD, "t1")));
        assertEquals(Collections.singletonList(onFailure(GOLD)), js());
        BillingManager.queryPurchases();
        // Still one call: the failed purchase was consumed, so the restore finds nothing to
        // report.
        assertEquals(1, js().size());
    }

    @Test
    public void restoreChecksTheOwnedPurchases() throws Exception {
        BillingManager.queryPurchases();
        // An empty store reports nothing.
        assertTrue(js().isEmpty());
        BillingClient.putPurchase(purchase(GEMS, "t2"));
        BillingManager.queryPurchases();
        assertEquals(Collections.singletonList(onFailure(GEMS)), js());
    }

    @Test
    public void consumeRemovesThePurchaseAndTracksTheRevenue() throws Exception {
        BillingClient.putPurchase(purchase(GOLD, "t3"));
        BillingManager.consume(GOLD);
        List<String> events = logs("AppsFlyerStandIn");
        // Consuming logs exactly one purchase event, whose fields are then checked in any order.
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("af_purchase {"));
        for (String value : new String[]{"af_revenue=0.99", "af_content_id=" + GOLD, "af_content_type=gold", "af_currency=USD"}) {
            assertTrue(events.get(0), events.get(0).contains(value));
        }
        BillingManager.queryPurchases();
        // The purchase was consumed, so the restore reports nothing.
        assertTrue(js().isEmpty());
    }

    @Test
    public void securityAcceptsOnlyTheKeysOwnSignatureOfThePayload() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // NO_WRAP text decodes with the Base64.DEFAULT flag that verifyPurchase uses.
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String payload = "{\"productId\":\"" + GOLD + "\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(payload.getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(key, payload, signature));
        // Changing one part of the payload must fail the check.
        assertFalse(Security.verifyPurchase(key, payload.replace("3k", "9k"), signature));
        assertFalse(Security.verifyPurchase("", payload, signature));
        // A base64 text that doesn't parse as a key must throw, not return false.
        assertThrows(IOException.class, () -> Security.verifyPurchase("bm90IGEga2V5", payload, signature));
    }
}
