/*
 * Reports clicks and openings of a banner ad to Google Analytics, labelling each with the top or
 * bottom banner slot.
 */
package me.torrenor.papagame.util;

import com.google.android.gms.ads.AdListener;

import me.torrenor.papagame.constant.Constant;

class BannerAdListener extends AdListener {
	final AdHandler adHandler;
	/**
	 * Chooses the label: true for the top banner, false for the bottom one.
	 */
	final boolean isTop;

	BannerAdListener(AdHandler adHandler, boolean isTop) {
		this.adHandler = adHandler;
		this.isTop = isTop;
	}

	/**
	 * Counted as an ad click, while onAdOpened below counts as a display.
	 */
	public void onAdLeftApplication() {
		LogUtil.log("addBannerAd onAdLeftApplication : " + this.isTop);
		String event = this.isTop ? Constant.GA_LABEL_AD_BANNER_TOP : Constant.GA_LABEL_AD_BANNER_BOTTOM;
		AnalyticUtils.getInstance().sendEvent(Constant.GA_CATEGORY_ADS, Constant.GA_ACTION_AD_CLICK, event);
	}

	public void onAdOpened() {
		LogUtil.log("addBannerAd onAdOpened : " + this.isTop);
		String event = this.isTop ? Constant.GA_LABEL_AD_BANNER_TOP : Constant.GA_LABEL_AD_BANNER_BOTTOM;
		AnalyticUtils.getInstance().sendEvent(Constant.GA_CATEGORY_ADS, Constant.GA_ACTION_AD_DISPLAY, event);
	}
}
