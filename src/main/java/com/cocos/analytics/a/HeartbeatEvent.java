/*
 * Heartbeat event that adds the app's package name to the base type and time, giving
 * {"type":"heartbeat","time":…,"package":…}.
 */
package com.cocos.analytics.a;

import android.content.Context;

import com.cocos.analytics.c.AnalyticsLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The heartbeat event: the app is running, with its package name.
 */
public class HeartbeatEvent extends Event {
    private final String packageName;

    public HeartbeatEvent(Context context) {
        super("heartbeat");
        // Read once, at construction, from the given context.
        packageName = context.getPackageName();
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("package", packageName);
        } catch (JSONException ex) {
            AnalyticsLog.error(ex);
        }
        return json;
    }
}
