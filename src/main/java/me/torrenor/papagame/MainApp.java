/*
 * Keeps process-wide state in static fields behind static accessors: the Application instance,
 * screen size, session and user ids, a creation time, a mode flag and the payment method list.
 * onCreate stores the instance in app and builds the analytics tracker. The payment defaults read
 * strings through app, so they need onCreate to have run first.
 */
package me.torrenor.papagame;

import android.graphics.Point;
import android.support.multidex.MultiDexApplication;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.papagame.constant.Constant;
import me.torrenor.papagame.model.PaymentMethodData;

public class MainApp extends MultiDexApplication {
	
	/**
	 * 静态变量一般和生命周期一样
	 * 注意内存泄露
	 */
	public static MainApp app;

	/**
	 * 屏幕信息 
	 */
	private static Point screenSize;
	
	/**
	 * 会话id
	 */
	private static String sessionId;
	
	/**
	 * 用户id
	 */
	private static String uid;
	
	private static long createTime;
	
	/**
	 * Starts true and keeps that value until a setter call; SplashActivity makes that call from a
	 * background thread once its request returns.
	 */
	private static boolean reviewMode = true;
	
	/**
	 * A single list for the whole process; the methods below change it in place, and the getter
	 * returns this same object.
	 */
	private static List<PaymentMethodData> paymentMethodDatas = new ArrayList<PaymentMethodData>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any static helper runs, since fillDefaultPaymentMethods reads its
		// strings through app.
		app = this;
		getDefaultTracker().enableAdvertisingIdCollection(true);
	}
	
	private Tracker mTracker;

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics);
		}
		return mTracker;
	}
	
	public void showToast (int resId) {
		showToast(getString(resId));
	}

	public void showToast (String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public static void setScreenSize(Point screenSize) {
		MainApp.screenSize = screenSize;
	}

	/**
	 * Returns a new 720x1280 point until something is stored; SplashActivity stores the real size
	 * at launch.
	 */
	public static Point getScreenSize() {
		if (screenSize == null) {
			return new Point(720, 1280);
		}
		return screenSize;
	}

	public static void setSessionId(String sessionId) {
		MainApp.sessionId = sessionId;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static void setUid(String uid) {
		MainApp.uid = uid;
	}

	public static String getUid() {
		return MainApp.uid;
	}

	public static void setCreateTime(long createTime) {
		MainApp.createTime = createTime;
	}

	public static long getCreateTime() {
		return MainApp.createTime;
	}
	
	public static void setReviewMode (boolean reviewMode) {
		MainApp.reviewMode = reviewMode;
	}
	
	public static boolean isReviewMode () {
		return reviewMode;
	}
	
	/**
	 * The order is fixed: the two defaults first, then the given entries, so passing three items
	 * yields a list of five.
	 */
	public static void setPaymentMethodDatas (List<PaymentMethodData> paymentMethodDatas) {
		MainApp.paymentMethodDatas.clear();

		fillDefaultPaymentMethods();
		MainApp.paymentMethodDatas.addAll(paymentMethodDatas);
	}
	
	public static List<PaymentMethodData> getPaymentMethodDatas () {
		// Fills the list lazily; if it is cleared elsewhere, the next read adds the defaults back.
		if (MainApp.paymentMethodDatas.size() == 0) {
			fillDefaultPaymentMethods();
		}
		
		return MainApp.paymentMethodDatas;
	}
	
	/**
	 * Appends without clearing, so both callers above make sure the list is empty before calling
	 * it.
	 */
	public static void fillDefaultPaymentMethods () {
		String googlePayName = app.getString(R.string.payment_name_google);
		PaymentMethodData dataGooglePay = new PaymentMethodData(Constant.PAYMENT_ID_GOOGLE_PLAY, googlePayName, null, null, null);
		dataGooglePay.setImageResId(R.drawable.pm_google);
		
		String fortumoPayName = app.getString(R.string.payment_name_fortumo);
		PaymentMethodData dataFortumoPay = new PaymentMethodData(Constant.PAYMENT_ID_FORTUMO, fortumoPayName, null, null, null);
		dataFortumoPay.setImageResId(R.drawable.pm_fortumo);
		
		MainApp.paymentMethodDatas.add(dataGooglePay);
		MainApp.paymentMethodDatas.add(dataFortumoPay);
	}
}
