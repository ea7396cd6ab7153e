package com.cocos.analytics.a;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The heartbeat event: the app is running, with its package name.
 */
public class e extends c {
    private final String packageName;

    public e(Context context) {
        super("heartbeat");
        packageName = context.getPackageName();
    }

    @Override
    public JSONObject b() {
        JSONObject json = super.b();
        try {
            json.put("package", packageName);
        } catch (JSONException ex) {
            com.cocos.analytics.c.b.a(ex);
        }
        return json;
    }
}
