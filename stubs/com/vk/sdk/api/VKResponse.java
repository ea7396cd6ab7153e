package com.vk.sdk.api;

import org.json.JSONObject;

/**
 * Stand-in for VK's API answer: its JSON.
 */
public class VKResponse {
    public JSONObject json;
}
