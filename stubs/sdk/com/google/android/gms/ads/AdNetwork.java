/*
 * Stand-in for the Google Mobile Ads network: an ad asked for loads at once, its callback coming
 * on the main looper. A run or test may set noFill so that loads fail, and counts the loads.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdNetwork {
    public static volatile boolean noFill = false;
    public static volatile int loadCount = 0;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    static void load(final AdListener listener, final Runnable onLoaded) {
        loadCount++;
        final boolean fail = noFill;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                } else {
                    onLoaded.run();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            }
        });
    }
}
