/*
 * Receives Firebase instance ID token refreshes and passes each new, non-empty token to the JS
 * UserManager's onTokenRefresh on the GL thread.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class BankruptFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "BkFirebaseIIDSrv";

    @Override
    public void onTokenRefresh() {
        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refreshedToken == null || refreshedToken.isEmpty()) {
            return;
        }
        // The catch only covers posting the Runnable; an error thrown later inside run() on the GL
        // thread is not caught here.
        try {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("var userManager = require('UserManager').default;" + "userManager.getInstance().onTokenRefresh('" + refreshedToken + "');");
                }
            });
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }
}
