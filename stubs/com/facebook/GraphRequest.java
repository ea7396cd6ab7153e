package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a Graph API request (Facebook's Graph API can't be had). It answers from a small
 * in-memory set of accounts that a run or a test sets up with setAccount: GET me and GET me/friends
 * with the asked fields, DELETE me/permissions revokes the token. An unknown or revoked token, or
 * another path, gets a response with an error and no JSON. Callbacks come on the main thread.
 */
public class GraphRequest {
    private static final Map<String, JSONObject> users = new HashMap<>();
    private static final Map<String, JSONArray> friends = new HashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    /**
     * Set-up: the user behind a token and their friends who use the app.
     */
    public static void setAccount(String token, JSONObject user, JSONArray userFriends) {
        users.put(token, user);
        friends.put(token, userFriends);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, response -> callback.onCompleted(
                response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        // The response is computed on the calling thread before posting, and nothing is returned;
        // the Facebook SDK runs the request in a background task and returns a
        // GraphRequestAsyncTask.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private GraphResponse answer() {
        String token = accessToken == null ? null : accessToken.getToken();
        JSONObject user = token == null ? null : users.get(token);
        if (user == null) {
            return new GraphResponse(null, "Invalid OAuth access token");
        }
        try {
            switch (httpMethod + " " + graphPath.replaceAll("^/+|/+$", "")) {
                case "GET me":
                    return new GraphResponse(fields(user), null);
                case "GET me/friends":
                    JSONArray all = friends.get(token);
                    JSONArray data = new JSONArray();
                    int limit = Integer.parseInt(parameters.getString("limit", "25"));
                    for (int i = 0; i < all.length() && i < limit; i++) {
                        data.put(fields(all.getJSONObject(i)));
                    }
                    // No paging object is added next to data, unlike the Graph API, which adds
                    // paging to list answers.
                    return new GraphResponse(new JSONObject().put("data", data), null);
                case "DELETE me/permissions":
                    users.remove(token);
                    friends.remove(token);
                    return new GraphResponse(new JSONObject().put("success", true), null);
                default:
                    return new GraphResponse(null, "Unknown path " + graphPath);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
    }

    private JSONObject fields(JSONObject from) throws JSONException {
        JSONObject out = new JSONObject();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            if (from.has(field)) {
                out.put(field, from.get(field));
            }
        }
        return out;
    }
}
