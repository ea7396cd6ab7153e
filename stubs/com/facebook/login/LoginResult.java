package com.facebook.login;

/**
 * Stand-in for Facebook's login result; the new token is the current AccessToken from then on.
 */
public class LoginResult {
    /**
     * Holds nothing, unlike the SDK's result with its token.
     */
    LoginResult() {
    }
}
