/*
 * Base analytics event: the type given by a subclass and the creation time are written into a JSON
 * object, which subclasses extend with their own fields.
 */
package com.cocos.analytics.a;

import com.cocos.analytics.c.AnalyticsLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event: its type and the time it was made.
 */
public class Event {
    private final String type;
    private final long time = System.currentTimeMillis();

    protected Event(String type) {
        this.type = type;
    }

    /**
     * The event as a JSON object.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("time", time);
        } catch (JSONException e) {
            // A failed put is only logged, so the returned object may lack fields.
            AnalyticsLog.error(e);
        }
        return json;
    }
}
