/*
 * Stand-in for the Tapjoy SDK: connect succeeds with a key, and it keeps the virtual currency
 * balance that award and spend change (spending more than the balance fails).
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

public class Tapjoy {
    public static final String CURRENCY_NAME = "coins";

    private static boolean connected = false;
    private static int balance = 0;
    private static TJEarnedCurrencyListener earnedCurrencyListener;
    private static Activity startedActivity;

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        // Succeeds at once whenever the key is non-empty, whereas the real SDK contacts Tapjoy's
        // servers and answers later.
        connected = sdkKey != null && sdkKey.length() > 0;
        if (listener != null) {
            if (connected) {
                listener.onConnectSuccess();
            } else {
                listener.onConnectFailure();
            }
        }
        return connected;
    }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        if (!connected) {
            listener.onGetCurrencyBalanceResponseFailure("not connected");
        } else {
            listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, balance);
        }
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    /**
     * The balance lives only in this static field, whereas the real SDK keeps it on Tapjoy's
     * servers.
     */
    public static synchronized void awardCurrency(int amount, TJAwardCurrencyListener listener) {
        if (!connected || amount <= 0) {
            listener.onAwardCurrencyResponseFailure(connected ? "invalid amount" : "not connected");
            return;
        }
        balance += amount;
        listener.onAwardCurrencyResponse(CURRENCY_NAME, balance);
        if (earnedCurrencyListener != null) {
            earnedCurrencyListener.onEarnedCurrency(CURRENCY_NAME, amount);
        }
    }

    public static synchronized void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        if (!connected || amount <= 0 || amount > balance) {
            listener.onSpendCurrencyResponseFailure(connected ? "balance too low" : "not connected");
            return;
        }
        balance -= amount;
        listener.onSpendCurrencyResponse(CURRENCY_NAME, balance);
    }

    public static void onActivityStart(Activity activity) {
        startedActivity = activity;
    }

    public static void onActivityStop(Activity activity) {
        if (startedActivity == activity) {
            startedActivity = null;
        }
    }
}
