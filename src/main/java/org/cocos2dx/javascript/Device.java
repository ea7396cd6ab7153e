/*
 * Answers whether a network is connected, reaching ConnectivityManager through the engine's
 * current activity.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Device {
    /**
     * Whether the device has a connected network; false with no activity.
     */
    public static boolean isConnected() {
        Activity activity = Cocos2dxHelper.getActivity();
        if (activity == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing system service or no active network gives false; an active network must also
        // report itself connected.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
