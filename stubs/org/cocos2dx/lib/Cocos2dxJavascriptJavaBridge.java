package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the engine's JS bridge: there is no JS engine here, so each JS text handed in is
 * logged under the tag "CocosJS", which is what the start and the tests read.
 */
public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "CocosJS";

    public static void evalString(String js) {
        Log.i(TAG, js);
    }
}
