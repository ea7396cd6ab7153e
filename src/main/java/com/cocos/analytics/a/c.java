package com.cocos.analytics.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event: its type and the time it was made.
 */
public class c {
    private final String type;
    private final long time = System.currentTimeMillis();

    protected c(String type) {
        this.type = type;
    }

    /**
     * The event as a JSON object.
     */
    public JSONObject b() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("time", time);
        } catch (JSONException e) {
            com.cocos.analytics.c.b.a(e);
        }
        return json;
    }
}
