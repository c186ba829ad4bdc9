/*
 * Collects every advertising operation the game calls behind one interface: setting up and playing
 * rewarded video and currency offers, requesting and showing interstitials either by an int ad
 * type or by purpose (gift, unlock, disconnect), and adding or removing banners in a given parent
 * view.
 */
package me.torrenor.papagame.util.interfaces;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public interface IAdHandler {

    public void initVungleAdSDK(Context pContext);
    public void playVungleAd();
    public void clearVungleAdSDKListener();
    public void initTapjoyCurrencyAd(Context pContext);
    public void awardTapjoyCurrency();
    public void spendTapjoyCurrency();

    public void initChartboostAdSDK(Activity pActivity);
    public void requestChartboostAd();
    public void showChartboostAd();

    public int getSuitableAdType(int a_iOldType);
    public void requestInterstitialAdByType(Context pContext, int a_iAdType);
    public void requestInterstitialAdGift(Context pContext);
    public void requestInterstitialAdUnlock(Context pContext);
    public void requestInterstitialAdDisconnect(Context pContext);
    public void requestFacebookInterstitialAd(Context pContext);

    /**
     * These checks let callers test whether an interstitial is ready before calling the matching
     * show method.
     */
    public boolean isInterstitialAdLoadedExist();
    public boolean isInterstitialAdLoaded(int a_iAdType);
    public int findExistInterstitialAdId();

    public void showInterstitialAdByType(int a_iAdType);
    public void showInterstitialAdGift();
    public void showInterstitialAdUnlock();
    public void showInterstitialAdDisconnect();
    public void showFacebookInterstitialAd();

    /**
     * The same top flag and parent must be passed to removeBannerAd to take that banner away
     * again.
     */
    public void addBannerAd(boolean pIsTopBanner, ViewGroup pViewParent);
    public void removeBannerAd(boolean pIsTopBanner, ViewGroup pViewParent);
}
