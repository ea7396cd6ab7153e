/*
 * Checks what launching AppActivity sets up: the engine and i() see the activity, billing asks for
 * product details, and the ad SDK logs its init.
 */
package org.cocos2dx.javascript;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AppActivityTest extends AppTest {
    @Test
    public void startWiresBillingAndAds() throws Exception {
        assertSame(activity, Cocos2dxHelper.getActivity());
        assertSame(activity, AppActivity.i());
        // The SKU query is logged once, for the whole list of 12 product IDs.
        assertEquals("[querySkuDetails " + InappProducts.GetInAppProductIDS() + "]", logs("BillingStandIn").toString());
        assertEquals(12, InappProducts.GetInAppProductIDS().size());
        assertTrue(logs("IronSourceStandIn").contains("init appKey=YOUR_IRONSOURCE_APP_KEY userId=gb_user"));
    }
}
