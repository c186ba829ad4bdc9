/* Stand-in for the Facebook SDK's app events logger: records each event, for runs and tests to read. */
package com.facebook;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<String>());
    public static volatile int activations = 0;

    public static void activateApp(Context context) {
        // Only counted here; the real SDK reports the app activation to Facebook.
        activations++;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        loggedEvents.add(eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        loggedEvents.add(eventName + " " + valueToSum + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        loggedEvents.add("fb_mobile_purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
