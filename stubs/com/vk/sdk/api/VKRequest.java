package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a VK API request (VK's API can't be had). It answers from a small in-memory account
 * that a run or a test sets up with setAccount: the user's profile, and their friends, each
 * {id, first_name, ...} with "uses_app": true for those who use the app; each answer is computed
 * from the request's parameters. With no current token, an unknown method or a refused request it
 * fails: attemptFailed for each attempt but the last, then onError. Callbacks come on the main
 * thread.
 */
public class VKRequest {
    private static JSONObject profile = new JSONObject();
    private static JSONArray friends = new JSONArray();
    private static int lastRequestId;

    public int attempts = 1;
    private final String method;
    private final VKParameters parameters;

    public enum VKProgressType {
        Download, Upload
    }

    public interface VKRequestListener {
        void onComplete(VKResponse response);

        void onError(VKError error);

        void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal);

        void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts);
    }

    /**
     * Set-up: the user's profile (first_name, last_name) and friends.
     */
    public static void setAccount(JSONObject userProfile, JSONArray userFriends) {
        profile = userProfile;
        friends = userFriends;
    }

    public VKRequest(String method) {
        this(method, new VKParameters());
    }

    public VKRequest(String method, VKParameters parameters) {
        this.method = method;
        this.parameters = parameters;
    }

    public void executeWithListener(final VKRequestListener listener) {
        final VKResponse response = new VKResponse();
        VKError failure;
        try {
            // Computed on the caller's thread before the post, unlike VK's request, which runs in
            // the background.
            Object answer = answer();
            failure = answer instanceof VKError ? (VKError) answer : null;
            response.json = new JSONObject().put("response", answer);
        } catch (JSONException e) {
            failure = new VKError(e.getMessage());
        }
        final VKError error = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                listener.onComplete(response);
                return;
            }
            // All failed attempts are reported at once, with no retry or wait between them, unlike
            // VK.
            for (int attempt = 1; attempt < attempts; attempt++) {
                listener.attemptFailed(this, attempt, attempts);
            }
            listener.onError(error);
        });
    }

    /**
     * The value of the answer's "response", or a VKError.
     */
    private Object answer() throws JSONException {
        if (VKAccessToken.currentToken() == null) {
            return new VKError("Authorization failed: no access token");
        }
        switch (method) {
            case "account.getProfileInfo":
                return new JSONObject().put("first_name", profile.opt("first_name")).put("last_name", profile.opt("last_name"));
            case "friends.getAppUsers":
                JSONArray ids = new JSONArray();
                for (int i = 0; i < friends.length(); i++) {
                    if (friends.getJSONObject(i).optBoolean("uses_app")) {
                        ids.put(friends.getJSONObject(i).getInt("id"));
                    }
                }
                return ids;
            case "friends.get":
                JSONArray items = new JSONArray();
                for (int i = 0; i < friends.length(); i++) {
                    items.put(person(friends.getJSONObject(i)));
                }
                return new JSONObject().put("count", items.length()).put("items", items);
            case "users.get":
                JSONArray users = new JSONArray();
                // Ids that are not among the friends are left out, the user's own id included; VK
                // answers for any existing user.
                for (String id : String.valueOf(parameters.get("user_ids")).split(",")) {
                    JSONObject friend = friend(id);
                    if (friend != null) {
                        users.put(person(friend));
                    }
                }
                return users;
            case "apps.sendRequest":
                if (friend(String.valueOf(parameters.get("user_id"))) != null) {
                    return ++lastRequestId;
                }
                VKError error = new VKError("Permission to perform this action is denied");
                // Repeats only the message; VK's API error carries its own code.
                error.apiError = new VKError(error.errorMessage);
                return error;
            default:
                return new VKError("Unknown method " + method);
        }
    }

    private static JSONObject friend(String id) throws JSONException {
        for (int i = 0; i < friends.length(); i++) {
            if (friends.getJSONObject(i).getString("id").equals(id.trim())) {
                return friends.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The friend's id and the fields the request asks for.
     */
    private JSONObject person(JSONObject friend) throws JSONException {
        // Only the id and the asked fields; VK's users also carry first_name and last_name by
        // default.
        JSONObject out = new JSONObject().put("id", friend.getInt("id"));
        Object fields = parameters.get("fields");
        for (String field : fields == null ? new String[0] : fields.toString().split(",")) {
            out.put(field, friend.opt(field));
        }
        return out;
    }
}
