/*
 * Forwards the data payload of each incoming Firebase message to the JS SocialManager's onPNInvite
 * on the GL thread. Messages that are null or carry no data are ignored.
 */
package org.cocos2dx.javascript;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class BankruptFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "BkFirebaseMsgSrv";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            return;
        }

        final Map<String, String> data = remoteMessage.getData();
        // A message with only a notification part and no data map stops here, so JS receives
        // nothing for it.
        if (data == null || data.isEmpty()) {
            return;
        }

        final JSONObject json = new JSONObject(data);
        // JSON allows raw U+2028 and U+2029 inside strings, but older JavaScript treats them as
        // line breaks. Escaping them keeps the evaluated source valid.
        final String payloadStr = json.toString()
                .replace(String.valueOf((char) 0x2028), "\\u2028")
                .replace(String.valueOf((char) 0x2029), "\\u2029");

        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                // The payload is spliced in unquoted, so JS receives an object literal whose
                // values are all strings, not a JSON string.
                Cocos2dxJavascriptJavaBridge.evalString("var socialManager = require('SocialManager').default;"
                        + "socialManager.i().onPNInvite(" + payloadStr + ");");
            }
        });
    }
}
