/*
 * Checks the rewarded-video flow by the JS calls it makes on the user manager, setting
 * IronSource's rewarded placement before each show.
 */
package org.cocos2dx.javascript;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;

import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdsTest extends AppTest {
    /**
     * Prefix of every expected call.
     */
    private static final String USER_MANAGER = "var userManager = require('UserManager').default;userManager.getInstance().";

    @Test
    public void rewardedVideoSendsTheRewardThenTheClose() throws Exception {
        IronSource.setRewardedPlacement(new Placement("Startup", "coins", 50));
        assertTrue(Ads.isAdAvailable());
        Ads.ShowVideoAd();
        List<String> js = js();
        // One show yields the reward and then the close, in that order.
        assertEquals(2, js.size());
        assertEquals(USER_MANAGER + "sendReward( '{\"reward\":\"coins\",\"amount\":50}' );", js.get(0));
        assertEquals(USER_MANAGER + "onRewardedVideoAdClosed();", js.get(1));
    }

    @Test
    public void closeWithoutRewardIsIncompleteAndNoRewardIsCarriedOver() throws Exception {
        IronSource.setRewardedPlacement(new Placement("Startup", "coins", 50));
        Ads.ShowVideoAd();
        IronSource.setRewardedPlacement(null);
        Ads.ShowVideoAd();
        List<String> js = js();
        // The first show gave two calls and the second, with no placement, gave only the
        // incomplete close, so there are 3 in all.
        assertEquals(3, js.size());
        assertEquals(USER_MANAGER + "onRewardedVideoAdClosedIncomplete();", js.get(2));
    }

    @Test
    public void quoteInRewardNameIsEscaped() throws Exception {
        IronSource.setRewardedPlacement(new Placement("Startup", "king's gold", 1));
        Ads.ShowVideoAd();
        // In Java source king\\'s is king\'s: the quote gets the same backslash that
        // Utils.SanitizeJSON would add.
        assertEquals(USER_MANAGER + "sendReward( '{\"reward\":\"king\\'s gold\",\"amount\":1}' );", js().get(0));
    }
}
