/*
 * Connects IronSource rewarded video ads to the game's JavaScript layer. Init validates the
 * integration and fetches the advertiser ID on a background thread. Only after that finishes does
 * it register a listener, set the user ID and initialise the SDK, so initialisation completes
 * after Init returns. The listener callbacks cache ad availability in a static flag and remember a
 * reward placement. They forward the reward and the way the ad closed to the JS UserManager by
 * evaluating script on the GL thread. OnResume and OnPause pass the activity's lifecycle on to the
 * SDK.
 */
package org.cocos2dx.javascript;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class Ads implements RewardedVideoListener {

    private static final String TAG = "IronSource";

    private static final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    private static final String FALLBACK_USER_ID = "gb_user";

    /**
     * Instance field of the listener registered in InitIronSource. The reward callback sets it and
     * the close callback clears it, so a non-null value at close means a reward arrived before the
     * ad closed.
     */
    private Placement mPlacement;
    private static String mPlacementName = "Startup";
    /**
     * Static cache written only by onRewardedVideoAvailabilityChanged and read by isAdAvailable();
     * it stays false until the SDK first reports availability.
     */
    private static boolean isAdAvailable = false;

    public static void Init() {
        IntegrationHelper.validateIntegration(AppActivity.i());
        InitTask();
        IronSource.shouldTrackNetworkState(AppActivity.i(), true);
    }


    private static void InitTask() {
        // doInBackground fetches the ID off the UI thread, and onPostExecute then runs on the UI
        // thread, where the SDK is initialised.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return IronSource.getAdvertiserId(AppActivity.i());
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                // A null or empty advertiser ID, for example when fetching it fails, falls back to
                // the fixed user ID.
                String userId = TextUtils.isEmpty(advertisingId) ? FALLBACK_USER_ID : advertisingId;
                InitIronSource(userId);
            }
        };
        task.execute();
    }

    private static void InitIronSource(String userId) {
        // A new Ads instance becomes the listener on each initialisation, so the pending-reward
        // state lives on that instance.
        IronSource.setRewardedVideoListener(new Ads());
        IronSource.setUserId(userId);
        IronSource.init(AppActivity.i(),APP_KEY);
    }

    /**
     * Polls availability every 500 ms with no way to stop, by reposting the same Runnable. new
     * Handler() needs the calling thread to have a Looper.
     */
    private static void Debug() {

        final Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean available = IronSource.isRewardedVideoAvailable();
                Log.d(TAG, "Availability: " + available);
                handler.postDelayed(this, 500);
            }
        });
    }


    public static void OnResume() {
        IronSource.onResume(AppActivity.i());
    }

    public static void OnPause() {
        IronSource.onPause(AppActivity.i());
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed");

        // Picks which JS callback runs: a completed view (reward received) or an incomplete one
        // (closed without reward).
        if (mPlacement != null) {
            Log.d(TAG, "User has been rewarded");
            mPlacement = null;
            // The JS engine runs on the GL thread, so script evaluation is posted there instead of
            // running on the SDK callback thread.
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Notifying JS onRewardedVideoAdClosed");
                    Cocos2dxJavascriptJavaBridge.evalString("var userManager = require('UserManager').default;" + "userManager.getInstance().onRewardedVideoAdClosed();");
                }
            });
        } else {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Notifying JS onRewardedVideoAdClosed");
                    Cocos2dxJavascriptJavaBridge.evalString("var userManager = require('UserManager').default;" + "userManager.getInstance().onRewardedVideoAdClosedIncomplete();");
                }
            });
        }
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        isAdAvailable = available;
    }

    @Override
    public void onRewardedVideoAdStarted() {
        Log.d(TAG, "onRewardedVideoAdStarted");
    }

    @Override
    public void onRewardedVideoAdEnded() {
        Log.d(TAG, "onRewardedVideoAdEnded");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        Log.d(TAG, "onRewardedVideoAdRewarded: " + placement);

        mPlacement = placement;

        JSONObject message = new JSONObject();
        try {
            // Builds a message such as {"reward":"Coins","amount":10}; a JSONException skips
            // sending the reward entirely.
            message.put("reward", mPlacement.getRewardName());
            message.put("amount", mPlacement.getRewardAmount());

            SendReward(message.toString());
        } catch (JSONException e) {
        }

    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        Log.d(TAG, "onRewardedVideoAdShowFailed " + ironSourceError);
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
    }

    public static void ShowVideoAd() {
        Log.d(TAG, "Trying to display Rewarded Video AD: ");
        IronSource.showRewardedVideo();
    }

    public static void SendReward(final String response) {
        // Escape for a single-quoted JS string literal
        final String escaped = response == null ? null : response.replace("\\", "\\\\").replace("'", "\\'");
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("var userManager = require('UserManager').default;" + "userManager.getInstance().sendReward( '" + escaped + "' );");
            }
        });
    }

    public static boolean isAdAvailable() {
        return isAdAvailable;
    }
}
