/*
 * Holds one shared agent through which the rest of the analytics code reaches the application
 * context and the EventManager. init fills the context, builds the manager once, opens RecordStore
 * and starts the heartbeat. The static lifecycle methods then forward to that manager.
 */
package com.cocos.analytics;

import android.content.Context;

import com.cocos.analytics.b.EventManager;
import com.cocos.analytics.b.RecordStore;

/**
 * The analytics agent: keeps the application context and the EventManager, and switches the
 * heartbeat with the activity's lifecycle; init comes first.
 */
public final class CAAgent {
    private static final CAAgent INSTANCE = new CAAgent();
    private static boolean inited = false;

    private Context context;
    private EventManager eventManager;

    public static CAAgent sharedInstance() {
        return INSTANCE;
    }

    public static boolean isInited() {
        return inited;
    }

    public static void init(Context context) {
        // This must come before RecordStore.open(), which reads this context and leaves the store
        // closed while it is null.
        INSTANCE.context = context.getApplicationContext();
        // A repeat init keeps the existing manager.
        if (INSTANCE.eventManager == null) {
            INSTANCE.eventManager = new EventManager();
        }
        inited = true;
        RecordStore.open();
        INSTANCE.eventManager.startHeartbeat();
    }

    public static void onResume() {
        INSTANCE.eventManager.startHeartbeat();
    }

    public static void onPause() {
        INSTANCE.eventManager.stopHeartbeat();
    }

    public static void onDestroy() {
        INSTANCE.eventManager.destroy();
    }

    public Context getContext() {
        return context;
    }
}
