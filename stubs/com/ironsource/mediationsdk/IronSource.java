package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the IronSource mediation SDK (an ad service is not rebuilt). This device has no
 * advertising id. After init one rewarded video is available; showing it plays it through the
 * listener in the SDK's order: opened, started, ended, rewarded, closed. The placement it rewards
 * is set with setRewardedPlacement; null stands for a user who closes the ad before its end.
 */
public class IronSource {
    private static final String TAG = "IronSourceStandIn";

    private static RewardedVideoListener listener;
    private static String userId;
    private static boolean available;
    private static Placement placement = new Placement("DefaultRewardedVideo", "Virtual Item", 1);

    /**
     * Set-up of a run or a test: the placement the next videos reward, or null for no reward.
     */
    public static void setRewardedPlacement(Placement rewardedPlacement) {
        placement = rewardedPlacement;
    }

    public static String getAdvertiserId(Context context) {
        return null;
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void init(Activity activity, String appKey) {
        Log.i(TAG, "init appKey=" + appKey + " userId=" + userId);
        available = true;
        // Availability is reported at once, inside init, where the SDK reports it later as ads
        // load.
        listener.onRewardedVideoAvailabilityChanged(true);
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    public static void showRewardedVideo() {
        if (!available) {
            if (listener != null) {
                listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
            }
            return;
        }
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        if (placement != null) {
            listener.onRewardedVideoAdEnded();
            listener.onRewardedVideoAdRewarded(placement);
        }
        listener.onRewardedVideoAdClosed();
    }

    /**
     * Only logs; the SDK passes the lifecycle on to its ad networks.
     */
    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        Log.i(TAG, "shouldTrackNetworkState " + track);
    }
}
