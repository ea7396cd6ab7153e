/*
 * Writes analytics messages to the Android log under the CocosAnalytics tag, which the tests read
 * back.
 */
package com.cocos.analytics.c;

import android.util.Log;

/**
 * The analytics log.
 */
public final class AnalyticsLog {
    private static final String TAG = "CocosAnalytics";

    public static void error(Throwable throwable) {
        // String.valueOf turns a null message into "null".
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
