package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for VK's login: it starts the login screen for a result (action com.vk.stand_in.LOGIN,
 * request code 61992). A RESULT_OK Intent carries the extras access_token, user_id, email and
 * expires_in: they become the current token.
 */
public class VKSdk {
    static final int REQUEST_CODE = 61992;

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent("com.vk.stand_in.LOGIN").putExtra("scope", scope), REQUEST_CODE);
    }

    public static void logout() {
        VKAccessToken.current = null;
    }

    /**
     * False, with no callback, for another request code.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            VKAccessToken token = new VKAccessToken();
            token.accessToken = data.getStringExtra("access_token");
            token.userId = data.getStringExtra("user_id");
            token.email = data.getStringExtra("email");
            token.expiresIn = data.getIntExtra("expires_in", 0);
            VKAccessToken.current = token;
            callback.onResult(token);
        } else {
            // Cancel and failure get the same text here; VK's error carries a code that tells them
            // apart.
            callback.onError(new VKError("User canceled request"));
        }
        return true;
    }
}
