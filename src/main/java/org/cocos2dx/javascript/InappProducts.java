/*
 * Holds the fixed list of store product ids, six gold packs followed by six gem packs, and hands
 * it out as a List.
 */
package org.cocos2dx.javascript;

import java.util.Arrays;
import java.util.List;

public class InappProducts {
    /**
     * Store product ids, in the order GetInAppProductIDS returns them.
     */
    static String[] inAppProductIDS = {
            "bankrupt_gold_3k_1usd",
            "bankrupt_gold_10k_3usd",
            "bankrupt_gold_20k_5usd",
            "bankrupt_gold_50k_10usd",
            "bankrupt_gold_150k_20usd",
            "bankrupt_gold_500k_50usd",

            "bankrupt_gems_300_1usd",
            "bankrupt_gems_1k_3usd",
            "bankrupt_gems_2k_5usd",
            "bankrupt_gems_5k_10usd",
            "bankrupt_gems_12k_20usd",
            "bankrupt_gems_35k_50usd"
    };

    /**
     * Arrays.asList returns a fixed-size view backed by the array, so set writes through to
     * inAppProductIDS, while add or remove throw UnsupportedOperationException.
     */
    public static List<String> GetInAppProductIDS() {
        return Arrays.asList(inAppProductIDS);
    }
}
