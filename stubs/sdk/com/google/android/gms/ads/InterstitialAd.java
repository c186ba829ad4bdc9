/* Stand-in for Google Mobile Ads' InterstitialAd: loads when asked, shows when asked, closes when a run says so. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private RewardedVideoAdListener rewardedVideoAdListener;
    private boolean loaded = false;
    private boolean showing = false;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.rewardedVideoAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = false;
        AdNetwork.load(adListener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Shows nothing on screen: it only flips the flags and calls onAdOpened, whereas the real ad
     * opens a full-screen activity.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            showing = true;
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }
    }

    /** The user closes the ad. */
    public void close() {
        if (showing) {
            showing = false;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    }
}
