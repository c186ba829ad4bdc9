package me.torrenor.papagame.util;

import com.google.android.gms.ads.AdListener;

class AdHandlerClosure extends AdListener {
	final AdHandler adHandler;
	final boolean isTop;

	AdHandlerClosure(AdHandler adHandler, boolean isTop) {
		this.adHandler = adHandler;
		this.isTop = isTop;
	}

	public void onAdLeftApplication() {
		LogUtil.log("addBannerAd onAdLeftApplication : " + this.isTop);
		String event = this.isTop ? "ad_banner_top" : "ad_banner_bottom";
		AnalyticUtils.getInstance().sendEvent("ads", "ad_click", event);
	}

	public void onAdOpened() {
		LogUtil.log("addBannerAd onAdOpened : " + this.isTop);
		String event = this.isTop ? "ad_banner_top" : "ad_banner_bottom";
		AnalyticUtils.getInstance().sendEvent("ads", "ad_display", event);
	}
}
