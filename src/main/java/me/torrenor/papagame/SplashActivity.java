/*
 * Shows the splash layout for one second, then opens AppActivity with a fade and finishes.
 * Meanwhile it records the screen size, reports ad and app events, sets up the login SDK, handles
 * the daily notification and starts a background mode check. If this instance is not the task
 * root, it finishes at once without doing any of that. Back presses are ignored until the delayed
 * task runs.
 */
package me.torrenor.papagame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import me.torrenor.papagame.sns.LoginHandler;
import me.torrenor.papagame.util.AnalyticUtils;
import me.torrenor.papagame.util.IMService;
import me.torrenor.papagame.util.InAppPayHandler;
import me.torrenor.papagame.util.LogUtil;
import me.torrenor.papagame.util.NetHandler;
import me.torrenor.papagame.util.NotifyUtils;
import me.torrenor.papagame.util.Utils;

/**
 * 加载SO库
 * 判断是否支持inApp Google Pay
 */
public class SplashActivity extends BaseActivity {

	/**
	 * 按back键是否有效
	 */
	private boolean canBack = false;

	static {
		//加载so库
		System.loadLibrary("hwnetwork");
		System.loadLibrary("cocos2dcpp");
		System.loadLibrary("voip_android");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//初始化IM服务
		IMService.getInstance().init(getApplicationContext());
		super.onCreate(savedInstanceState);

		if (!isTaskRoot()) {
			finish();
		} else {
			setContentView(R.layout.activity_splash);
			sendChannelToGoogleAnalytics();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// canBack turns true only just before finish, so onBackPressed lets a press
					// through only in that short window.
					canBack = true;
					startActivity(new Intent(SplashActivity.this, AppActivity.class));
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					finish();
				}
			}, 1000);
			
			// Stored before AppActivity starts one second later, so later readers of
			// MainApp.getScreenSize get this value instead of the 720x1280 fallback.
			MainApp.setScreenSize(Utils.getScreenSize(this));
			
			// 上传广告分析
			AdWordsConversionReporter.reportWithConversionId(this.getApplicationContext(),
					"YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", false);

			AppEventsLogger.activateApp(this);


			LoginHandler.getInstance().initWeChatSDK(this);
			
			// 检测google pay是否能用
			if (!InAppPayHandler.getInstance().checkPlayServicesIsOK(this)) {
				
				// 重新安排每日提醒通知
				NotifyUtils.getInstance().dismissDailyNotification(this);
				// Runs only when the play-services check returns false; the dismiss call above
				// clears the current notification before the new schedule is set.
				NotifyUtils.getInstance().scheduleDailyNotification();
			}
			
			checkIsReviewMode();
		}
	}

	private void checkIsReviewMode () {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs the network request on a plain thread; MainApp's mode flag keeps its
				// default of true until this returns and writes the result.
				boolean review = NetHandler.getInstance().checkIsReviewMode();
				MainApp.setReviewMode(review);
			}
		}).start();
	}

	/**
	 * 记录渠道号
	 */
	private void sendChannelToGoogleAnalytics () {
		String channel = getString(R.string.channel);
		LogUtil.logFormat("AppChannel is : %s", channel);

		AnalyticUtils.getInstance().sendEvent("CHANNEL", channel, getIMEI());
	}

	/**
	 * Returns the TelephonyManager device id, or an empty string when it is null, so sendEvent
	 * always gets a non-null third argument.
	 */
	private String getIMEI () {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		if(imei == null) imei = "";
		return imei;
	}

	@Override
	public void onBackPressed() {
		if (this.canBack) {
			super.onBackPressed();
		}
	}
}
