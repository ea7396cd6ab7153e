package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for IronSource's integration check: there are no adapters to check, so it only logs.
 */
public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IronSourceStandIn", "validateIntegration");
    }
}
