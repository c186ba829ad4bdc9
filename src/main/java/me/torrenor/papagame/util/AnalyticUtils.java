/*
 * Sends app analytics to two back ends. Google Analytics events and screen views go through the
 * application's default Tracker, and Facebook app events and purchases go through one
 * AppEventsLogger. The single instance is built when the class loads, so MainApp.app must already
 * exist by the first getInstance call. Payment code such as DialogHandler calls the Facebook
 * purchase methods together with sendEvent when a user starts paying.
 */
package me.torrenor.papagame.util;

import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.util.Currency;

import me.torrenor.papagame.MainApp;
import me.torrenor.papagame.util.interfaces.IAnalyticUtils;

public class AnalyticUtils implements IAnalyticUtils {
	/**
	 * Static, but set by the private constructor, which runs once for the eager instance.
	 */
	private static AppEventsLogger logger;
	private static AnalyticUtils instance = new AnalyticUtils();

	public static AnalyticUtils getInstance() {
		return instance;
	}

	private AnalyticUtils() {
		logger = AppEventsLogger.newLogger(MainApp.app.getApplicationContext());
	}

	/**
	 * The label defaults to null and the value to 1.
	 */
	public void sendEvent(String category, String action) {
		sendEvent(category, action, null, 1);
	}

	public void sendEvent(String category, String action, String label) {
		sendEvent(category, action, label, 1);
	}

	public void sendEvent(String category, String action, String label, long value) {
		Tracker tracker = MainApp.app.getDefaultTracker();
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label)
				.setValue(value).build());
	}

	public void sendScreenName(String screenName) {
		Tracker tracker = MainApp.app.getDefaultTracker();
		// The Tracker keeps this screen name, so later hits sent through it carry it too.
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void addFacebookEvent(String event, String data) {
		Bundle params = new Bundle();
		params.putString("fb_description", data);
		logger.logEvent(event, params);
	}

	public void addFacebookPurchaseEvent(float amount, String currency) {
		Currency currencyObj;
		// An unknown or malformed code makes Currency.getInstance throw, and the purchase is then
		// logged in USD rather than dropped.
		try {
			currencyObj = Currency.getInstance(currency);
		} catch (Exception e) {
			currencyObj = Currency.getInstance("USD");
			LogUtil.logFormat("addFacebookPurchaseEvent error : %s", e.getMessage());
			e.printStackTrace();
		}
		// The float is widened to double first, so the decimal can carry float rounding digits.
		BigDecimal bigAmount = BigDecimal.valueOf(amount);
		logger.logPurchase(bigAmount, currencyObj);
	}

	public void facebookPurchaseStart(String productId, String currency, float amount) {
		Bundle params = new Bundle();
		params.putString("fb_currency", currency);
		params.putString("fb_content_id", productId);
		logger.logEvent("fb_mobile_add_to_cart", amount, params);
	}

	public void facebookPurchaseSuccess(String productId, String currency, float amount) {
		Bundle params = new Bundle();
		params.putString("fb_currency", currency);
		params.putString("fb_content_id", productId);
		logger.logEvent("fb_mobile_purchase", amount, params);
	}
}
