package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Graph API answer: its JSON, or an error and no JSON.
 */
public class GraphResponse {
    private final JSONObject json;
    private final String error;

    GraphResponse(JSONObject json, String error) {
        this.json = json;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public String getError() {
        // This stub gives a plain message; the SDK returns a FacebookRequestError.
        return error;
    }
}
