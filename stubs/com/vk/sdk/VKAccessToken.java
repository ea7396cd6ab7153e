package com.vk.sdk;

/**
 * Stand-in for VK's access token (VK's sign-in service can't be had): the token string, its user
 * and e-mail, its lifetime in seconds, and the current token of this app.
 */
public class VKAccessToken {
    /**
     * Kept in memory only, so it is lost on restart, unlike VK's saved token.
     */
    static VKAccessToken current;

    public String accessToken;
    public String userId;
    public String email;
    public int expiresIn;

    public static VKAccessToken currentToken() {
        return current;
    }
}
