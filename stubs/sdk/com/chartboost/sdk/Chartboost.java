/*
 * Stand-in for the Chartboost SDK: started with the app id, it caches an interstitial at once when
 * asked (delegate called on the main looper) and shows a cached one. A run or test may set noFill.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    public static volatile boolean noFill = false;

    private static String appId;
    private static ChartboostDelegate delegate;
    private static final Set<String> cached = new HashSet<>();
    private static String showing;

    /**
     * The activity and signature are ignored and only the id is kept, while the real SDK uses them
     * to start its session.
     */
    public static void startWithAppId(Activity activity, String id, String signature) {
        appId = id;
    }

    public static boolean isStarted() {
        return appId != null;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void cacheInterstitial(final String location) {
        final boolean fail = noFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    if (delegate != null) {
                        delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                    }
                } else {
                    cached.add(location);
                    if (delegate != null) {
                        delegate.didCacheInterstitial(location);
                    }
                }
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void showInterstitial(String location) {
        if (cached.remove(location)) {
            showing = location;
            if (delegate != null) {
                delegate.didDisplayInterstitial(location);
            }
        }
    }

    /** Closes a shown interstitial: true when the back press was taken by it. */
    public static boolean onBackPressed() {
        if (showing == null) {
            return false;
        }
        String location = showing;
        showing = null;
        if (delegate != null) {
            delegate.didCloseInterstitial(location);
        }
        return true;
    }

    /**
     * These lifecycle hooks do nothing here, while the real SDK uses them to manage its ad views.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        showing = null;
    }
}
