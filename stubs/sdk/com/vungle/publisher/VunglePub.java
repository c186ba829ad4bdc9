/*
 * Stand-in for the Vungle SDK: after init an ad becomes playable (listeners told on the main
 * looper); playAd starts it. A run or test may set noFill.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VunglePub {
    public static volatile boolean noFill = false;

    private static final VunglePub instance = new VunglePub();
    private final List<EventListener> listeners = new ArrayList<>();
    private String appId;
    private boolean playable = false;
    private boolean paused = false;

    public static VunglePub getInstance() {
        return instance;
    }

    public void init(Context context, String vungleAppId) {
        appId = vungleAppId;
        final boolean fail = noFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                playable = !fail;
                for (EventListener listener : new ArrayList<>(listeners)) {
                    if (fail) {
                        listener.onAdUnavailable("no fill");
                    } else {
                        listener.onAdPlayableChanged(true);
                    }
                }
            }
        });
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        for (EventListener listener : eventListeners) {
            listeners.add(listener);
        }
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    public boolean isAdPlayable() {
        return playable && appId != null;
    }

    /**
     * Plays nothing: it only calls onAdStart and onAdPlayableChanged(false), whereas the real SDK
     * opens a full-screen ad activity.
     */
    public void playAd() {
        if (isAdPlayable()) {
            playable = false;
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onAdStart();
                listener.onAdPlayableChanged(false);
            }
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
