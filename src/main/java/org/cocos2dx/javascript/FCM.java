package org.cocos2dx.javascript;

import com.google.firebase.iid.FirebaseInstanceId;

public class FCM {

    /**
     * Return the current token
     * @return token or null if no token exists
     */
    public static String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }
}
