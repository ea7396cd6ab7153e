/*
 * Launcher activity that drives the game's native modules from its lifecycle callbacks and keeps
 * itself in a static field for them.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.cocos.analytics.CAAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: wires the analytics agent, billing, Facebook and ads into its lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {
    private static AppActivity instance;

    /**
     * Returns the last activity that ran onCreate, or null before any has.
     */
    public static AppActivity i() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Gives the agent the application context, opens the record store and starts the
        // heartbeat.
        CAAgent.init(this);
        BillingManager.onCreate();
        Facebook.onCreate(this);
        Ads.Init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Ads.OnResume();
        CAAgent.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Ads.OnPause();
        CAAgent.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to Facebook first and then to Vk.onActivityResult with the same
        // arguments.
        Facebook.onActivityResult(requestCode, resultCode, data);
        Vk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Modules are torn down before super.onDestroy().
        BillingManager.onDestroy();
        CAAgent.onDestroy();
        super.onDestroy();
    }
}
