package com.facebook;

/**
 * Stand-in for Facebook's access token (Facebook's sign-in service can't be had): a token string,
 * its user, and the current token of this app.
 */
public class AccessToken {
    private static AccessToken current;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // This stub keeps the token in memory only; the Facebook SDK also caches it.
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
