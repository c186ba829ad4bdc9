/*
 * Loads, tracks and shows ads from several networks: AdMob banners, three AdMob interstitial
 * slots, Vungle, Chartboost and Facebook interstitials, plus Tapjoy currency calls. Every ad
 * type's readiness is kept in a shared static status map. Network callbacks set an entry to true
 * on load and false on failure or close, and failures go through a delayed, counted retry that
 * calls requestInterstitialAdByType again. getSuitableAdType reads a comma-separated priority list
 * for the requested type and returns the first type that is ready. Callers then pass that type to
 * showInterstitialAdByType, which shows the ad and sends display analytics labelled with the entry
 * type (tempAdId) and the priority list in use.
 */
package me.torrenor.papagame.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.tapjoy.TJAwardCurrencyListener;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.R;
import me.torrenor.papagame.constant.Constant;
import me.torrenor.papagame.constant.MatchAdType;
import me.torrenor.papagame.util.interfaces.IAdHandler;

/**
 * Singleton implementation of IAdHandler; all ad objects and maps are static, so every caller
 * shares one set of ad state regardless of which reference it holds.
 */
public class AdHandler implements IAdHandler {

    /**
     * One AdMob interstitial per slot; each request replaces the previous object, so a show call
     * always targets the most recently requested ad of that slot.
     */
    private static com.google.android.gms.ads.InterstitialAd interstitialAdGift;
    private static com.google.android.gms.ads.InterstitialAd interstitialAdDisconnect;
    private static com.google.android.gms.ads.InterstitialAd interstitialAdUnlock;

    //用于记录插屏广告加载成功与否
    private static Map<Integer, Boolean> interstitialAdStatuses = new HashMap<>();
    //用于记录插屏广告请求失败重新尝试的次数
    private static Map<Integer, Integer> interstitialRetryCounts = new HashMap<>();

    /**
     * Entry ad type supplied by callers through setTempAdId; it prefixes the action of every
     * effect analytics event and stays 0 until a caller sets it.
     */
    private static int tempAdId;

    /**
     * Last non-empty priority order seen by getSuitableAdType; it is appended to effect labels,
     * where string concatenation renders it as "null" until an order has been stored.
     */
    private static String tempAdPriorityOrder;

    /**
     * Obtained lazily by initVungleAdSDK and released by clearVungleAdSDKListener; playVungleAd
     * does nothing while this is null.
     */
    private static VunglePub vunglePub;

    /**
     * Facebook Audience Network interstitial, replaced by each requestFacebookInterstitialAd call.
     */
    private static InterstitialAd fbInterstitialAd;

    private static AdHandler instance;

    public static AdHandler getInstance() {
        return instance;
    }

    static {
        tempAdId = 0;
        // Creating the instance in the static initializer runs the constructor once, so the status
        // maps are seeded before any caller can query them.
        instance = new AdHandler();
    }

    /**
     * Seeds each known type as not loaded so lookups see a fixed key set. handleAdRetry unboxes
     * the retry count, so only types given a count here can pass through it.
     */
    private AdHandler(){
        interstitialAdStatuses.put(MatchAdType.GIFT, false);
        interstitialAdStatuses.put(MatchAdType.DISCONNECT, false);
        interstitialAdStatuses.put(MatchAdType.UNLOCK, false);
        interstitialAdStatuses.put(MatchAdType.UNLOCK_PING, false);
        interstitialAdStatuses.put(MatchAdType.VUNGLE, false);
        interstitialAdStatuses.put(MatchAdType.CHARTBOOST, false);
        interstitialAdStatuses.put(MatchAdType.FACEBOOK, false);

        // Vungle has no retry count
        interstitialRetryCounts.put(MatchAdType.GIFT, 0);
        interstitialRetryCounts.put(MatchAdType.DISCONNECT, 0);
        interstitialRetryCounts.put(MatchAdType.UNLOCK, 0);
        interstitialRetryCounts.put(MatchAdType.UNLOCK_PING, 0);
        interstitialRetryCounts.put(MatchAdType.CHARTBOOST, 0);
        interstitialRetryCounts.put(MatchAdType.FACEBOOK, 0);
    }

    /**
     * Entry type for effect analytics; it remains in effect for all later display and click events
     * until it is replaced.
     */
    public static void setTempAdId(int tempAdId) {
        AdHandler.tempAdId = tempAdId;
    }

    /**
     * Also set by getSuitableAdType whenever a non-empty priority order is found for the requested
     * type.
     */
    public static void setTempAdPriorityOrder(String tempAdPriorityOrder) {
        AdHandler.tempAdPriorityOrder = tempAdPriorityOrder;
    }

    /**
     * Returns the builder unchanged; every AdMob request path passes through here before the
     * mediation extras are added.
     */
    private AdRequest.Builder addTestUser(AdRequest.Builder builder) {

        return builder;
    }

    @Override
    public void addBannerAd(boolean isTopBanner, ViewGroup rl) {
        // The fixed view id per position also acts as a guard: a second call for a position that
        // already holds a banner returns without adding or loading anything.
        int viewId = isTopBanner ? R.id.id_ad_banner_top : R.id.id_ad_banner_bottom;

        if (rl.findViewById(viewId) != null) {
            return;
        }

        Context context = rl.getContext();

        AdView adView = new AdView(context);
        adView.setId(viewId);
        adView.setAdUnitId(context.getString(R.string.banner_ad_id));
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new BannerAdListener(this, isTopBanner));

        // Full width and content height, pinned by gravity to the top or bottom edge that matches
        // isTopBanner.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = isTopBanner ? Gravity.TOP : Gravity.BOTTOM;
        rl.addView(adView, lp);

        AdRequest.Builder builder = new AdRequest.Builder();

        builder = addTestUser(builder);

        // Load state of the banner is reported only to BannerAdListener; it is not tracked in the
        // interstitial status map.
        addMoreThirdPartAds(context, builder);

        adView.loadAd(builder.build());
    }

    @Override
    public void removeBannerAd(boolean isTopBanner, ViewGroup rl) {

        // Looks the banner up by the same id that addBannerAd assigned, so only the banner at that
        // position is removed.
        View adView = rl.findViewById(isTopBanner ? R.id.id_ad_banner_top : R.id.id_ad_banner_bottom);

        rl.removeView(adView);
    }

    @Override
    public void requestInterstitialAdByType(Context context, int adType) {

        // Also the re-entry point for AdMob close handlers and delayed retries. UNLOCK_PING and
        // unknown types reach the default branch and load nothing.
        switch (adType) {

            case MatchAdType.DISCONNECT: {
                requestInterstitialAdDisconnect(context);
                break;
            }
            case MatchAdType.GIFT: {
                requestInterstitialAdGift(context);
                break;
            }
            case MatchAdType.UNLOCK: {
                requestInterstitialAdUnlock(context);
                break;
            }
            case MatchAdType.VUNGLE: {
                initVungleAdSDK(context);
                break;
            }
            case MatchAdType.CHARTBOOST: {

                // Chartboost setup needs an Activity; with any other Context the SDK is not
                // started here and only the cache request is issued.
                if (context instanceof Activity) {
                    initChartboostAdSDK((Activity) context);
                }
                requestChartboostAd();
                break;
            }
            case MatchAdType.FACEBOOK: {
                requestFacebookInterstitialAd(context);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void requestInterstitialAdGift(Context context) {

        // A fresh ad object bound to GIFT; its status becomes true only when onAdLoaded fires, not
        // when loadAd returns.
        interstitialAdGift = getInterstitialAd(context, MatchAdType.GIFT);

        AdRequest.Builder builder = new AdRequest.Builder();

        builder = addTestUser(builder);

        addMoreThirdPartAds(context, builder);

        interstitialAdGift.loadAd(builder.build());
    }

    @Override
    public void requestInterstitialAdDisconnect(Context context) {

        // Same flow as the gift slot, with listeners bound to DISCONNECT and the disconnect unit
        // id.
        interstitialAdDisconnect = getInterstitialAd(context, MatchAdType.DISCONNECT);

        AdRequest.Builder builder = new AdRequest.Builder();

        builder = addTestUser(builder);

        addMoreThirdPartAds(context, builder);

        interstitialAdDisconnect.loadAd(builder.build());
    }

    @Override
    public void requestInterstitialAdUnlock(Context context) {

        // Same flow as the gift slot, with listeners bound to UNLOCK and the unlock unit id.
        interstitialAdUnlock = getInterstitialAd(context, MatchAdType.UNLOCK);

        AdRequest.Builder builder = new AdRequest.Builder();

        builder = addTestUser(builder);

        addMoreThirdPartAds(context, builder);

        interstitialAdUnlock.loadAd(builder.build());
    }

    /**
     * Registers the Facebook mediation adapter with a null extras bundle on every AdMob request
     * built in this class.
     */
    private void addMoreThirdPartAds(Context context, AdRequest.Builder builder) {
        //Facebook Ads
        builder.addNetworkExtrasBundle(FacebookAdapter.class, null);
    }

    @Override
    public void showInterstitialAdByType(int adType) {

        // Show counterpart of requestInterstitialAdByType; UNLOCK_PING and unknown types show
        // nothing.
        switch (adType) {

            case MatchAdType.DISCONNECT: {
                showInterstitialAdDisconnect();
                break;
            }
            case MatchAdType.GIFT: {
                showInterstitialAdGift();
                break;
            }
            case MatchAdType.UNLOCK: {
                showInterstitialAdUnlock();
                break;
            }
            case MatchAdType.VUNGLE: {
                playVungleAd();
                break;
            }
            case MatchAdType.CHARTBOOST: {
                showChartboostAd();
                break;
            }
            case MatchAdType.FACEBOOK: {
                showFacebookInterstitialAd();
                break;
            }
            default: {
                break;
            }
        }

    }

    @Override
    public void showInterstitialAdGift() {

        // Three outcomes: never requested (null), requested but not ready, or ready. Only the last
        // shows the ad and sends both the plain display event and the effect event.
        if (interstitialAdGift == null) {

            LogUtil.log("Ads InterstitialAd gift is null. can not show");

        } else if (isInterstitialAdLoaded(interstitialAdGift)) {
            interstitialAdGift.show();

            LogUtil.log("Ads InterstitialAd gift loaded and show");
            AnalyticUtils.getInstance().sendEvent(
                    Constant.GA_CATEGORY_ADS,
                    Constant.GA_ACTION_AD_DISPLAY,
                    Constant.GA_LABEL_AD_GIFT);

            // The effect event combines tempAdId and tempAdPriorityOrder with GIFT, so those
            // should be set (usually via getSuitableAdType) before showing.
            analyticAdDisplayEffect(MatchAdType.GIFT);

        } else {
            LogUtil.log("Ads InterstitialAd gift not loaded");
        }
    }

    @Override
    public void showInterstitialAdDisconnect() {

        // Same three-way check as the gift slot, applied to the disconnect interstitial.
        if (interstitialAdDisconnect == null) {

            LogUtil.log("Ads InterstitialAd disconnect is null. can not show");

        } else if (isInterstitialAdLoaded(interstitialAdDisconnect)) {
            interstitialAdDisconnect.show();

            LogUtil.log("Ads InterstitialAd disconnect loaded and show");
            AnalyticUtils.getInstance().sendEvent(
                    Constant.GA_CATEGORY_ADS,
                    Constant.GA_ACTION_AD_DISPLAY,
                    Constant.GA_LABEL_AD_DISCONNECT);

            analyticAdDisplayEffect(MatchAdType.DISCONNECT);

        } else {
            LogUtil.log("Ads InterstitialAd disconnect not loaded");
        }
    }

    @Override
    public void showInterstitialAdUnlock() {

        // Same three-way check as the gift slot, applied to the unlock interstitial.
        if (interstitialAdUnlock == null) {

            LogUtil.log("Ads InterstitialAd unlock is null. can not show");

        } else if (isInterstitialAdLoaded(interstitialAdUnlock)) {
            interstitialAdUnlock.show();

            LogUtil.log("Ads InterstitialAd unlock loaded and show");
            AnalyticUtils.getInstance().sendEvent(
                    Constant.GA_CATEGORY_ADS,
                    Constant.GA_ACTION_AD_DISPLAY,
                    Constant.GA_LABEL_AD_UNLOCK);

            analyticAdDisplayEffect(MatchAdType.UNLOCK);

        } else {
            LogUtil.log("Ads InterstitialAd unlock not loaded");
        }
    }

    /**
     * Null-tolerant readiness check against the SDK object itself, unlike the int overload below,
     * which reads the callback-maintained status map.
     */
    private boolean isInterstitialAdLoaded(com.google.android.gms.ads.InterstitialAd adv) {

        return adv == null ? false : adv.isLoaded();
    }

    private int getInterstitialAdId(int adType) {
        // Gift's unit id is the fallback, so any type other than the three slots also resolves to
        // the gift unit.
        int retId = R.string.interstitial_ad_id_gift;

        switch (adType) {

            case MatchAdType.DISCONNECT: {
                retId = R.string.interstitial_ad_id_disconnect;
                break;
            }
            case MatchAdType.GIFT: {
                retId = R.string.interstitial_ad_id_gift;
                break;
            }
            case MatchAdType.UNLOCK: {
                retId = R.string.interstitial_ad_id_unlock;
                break;
            }
            default: {
                break;
            }
        }

        return retId;
    }

    /**
     * Creates an unloaded AdMob interstitial whose listeners keep the shared maps for adType
     * current. A load sets status true and resets retries, a failure sets it false and may
     * schedule a retry, and a close starts a replacement load.
     */
    private com.google.android.gms.ads.InterstitialAd getInterstitialAd(final Context context, final int adType) {

        com.google.android.gms.ads.InterstitialAd adv = new com.google.android.gms.ads.InterstitialAd(context);
        adv.setAdUnitId(context.getString(getInterstitialAdId(adType)));

        //RewardedVideoAd Callback
        adv.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            // The rewarded-video callbacks only log; none of them changes status, retry counts or
            // analytics.
            @Override
            public void onRewardedVideoAdLoaded() {

                LogUtil.log("Ads InterstitialAd RewardedVideoAdListener onRewardedVideoAdLoaded : " + adType);
            }

            @Override
            public void onRewardedVideoAdOpened() {

                LogUtil.log("Ads InterstitialAd RewardedVideoAdListener onRewardedVideoAdOpened : " + adType);
            }

            @Override
            public void onRewardedVideoStarted() {

                LogUtil.log("Ads InterstitialAd RewardedVideoAdListener onRewardedVideoStarted : " + adType);
            }

            @Override
            public void onRewardedVideoAdClosed() {

                LogUtil.log("Ads InterstitialAd RewardedVideoAdListener onRewardedVideoAdClosed : " + adType);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

                LogUtil.log("Ads InterstitialAd RewardedVideoAdListener onRewarded : "
                        + rewardItem.toString() + ", " + adType);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

                LogUtil.log("Ads InterstitialAd RewardedVideoAdListener onRewardedVideoAdLeftApplication : " + adType);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

                LogUtil.log("Ads InterstitialAd RewardedVideoAdListener onRewardedVideoAdFailedToLoad : " + adType);
            }
        });

        adv.setAdListener(new AdListener() {
            // An AdMob interstitial can be shown only once, so closing starts a replacement
            // request and marks the type unloaded; selection then skips it until the new
            // onAdLoaded fires.
            @Override
            public void onAdClosed() {
                LogUtil.log("Ads InterstitialAd onAdClosed : " + adType);

                //廣告播放完畢，重新請求廣告
                requestInterstitialAdByType(context, adType);

                interstitialAdStatuses.put(adType, false);
            }

            // Marks the type unloaded, then hands off to handleAdRetry, which schedules another
            // request of the same type unless the retry limit is reached.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtil.logFormat("Ads InterstitialAd onAdFailedToLoad : %s, %s", errorCode, adType);

                interstitialAdStatuses.put(adType, false);

                handleAdRetry(context, adType);
            }

            // Leaving the app is the only click signal used for these interstitials; it drives
            // both click analytics events.
            @Override
            public void onAdLeftApplication() {
                LogUtil.log("Ads InterstitialAd onAdLeftApplication : " + adType);

                analyticInterstitialAdClicked(adType);
            }

            // Resetting the retry counter on success gives a later failure the full retry budget
            // again.
            @Override
            public void onAdLoaded() {
                LogUtil.log(String.format("Ads InterstitialAd onAdLoaded : %s, %s",
                        adType, getAdTypeDesc(adType)));

                interstitialAdStatuses.put(adType, true);
                interstitialRetryCounts.put(adType, 0);
            }

            @Override
            public void onAdOpened() {
                LogUtil.log("Ads InterstitialAd onAdOpened : " + adType);
            }
        });

        return adv;

    }

    private void analyticInterstitialAdClicked(int adType) {

        // For any type other than the three AdMob slots, the label stays null and is sent as null.
        String adLabel = null;

        switch (adType) {

            case MatchAdType.DISCONNECT: {
                adLabel = Constant.GA_LABEL_AD_DISCONNECT;
                break;
            }
            case MatchAdType.GIFT: {
                adLabel = Constant.GA_LABEL_AD_GIFT;
                break;
            }
            case MatchAdType.UNLOCK: {
                adLabel = Constant.GA_LABEL_AD_UNLOCK;
                break;
            }
            default: {
                break;
            }
        }
        AnalyticUtils.getInstance().sendEvent(Constant.GA_CATEGORY_ADS,
                Constant.GA_ACTION_AD_CLICK,
                adLabel);


        // Follows the plain click event with the effect event, keyed by entry type and priority
        // order.
        analyticAdClickEffect(adType);
    }

    /**
     * Action is the entry type name plus the display suffix; the label is the shown type name, the
     * via flag and the order. Example: entry GIFT, Chartboost shown, order string O gives action
     * "GIFT"+suffix and label "CHARTBOOST"+flag+O.
     */
    private void analyticAdDisplayEffect(int displayAdType) {

        String enterAdTypeName = getAdTypeDesc(tempAdId);
        String displayAdTypeName = getAdTypeDesc(displayAdType);

        String action = enterAdTypeName + Constant.GA_ACTION_SUFFIX_DISPLAY;
        String label = displayAdTypeName + Constant.GA_LABEL_FLAG_VIA + tempAdPriorityOrder;

        AnalyticUtils.getInstance().sendEvent(
                Constant.GA_CATEGORY_ADS_EFFECT,
                action,
                label);
    }

    /**
     * Same shape as the display effect, with the click suffix on the action.
     */
    private void analyticAdClickEffect(int displayAdType) {

        String enterAdTypeName = getAdTypeDesc(tempAdId);
        String displayAdTypeName = getAdTypeDesc(displayAdType);

        String action = enterAdTypeName + Constant.GA_ACTION_SUFFIX_CLICK;
        String label = displayAdTypeName + Constant.GA_LABEL_FLAG_VIA + tempAdPriorityOrder;

        AnalyticUtils.getInstance().sendEvent(
                Constant.GA_CATEGORY_ADS_EFFECT,
                action,
                label);
    }

    /**
     * Readable name used in logs and analytics; any id that is not listed, including -1 from
     * findExistInterstitialAdId, yields "NONE".
     */
    public String getAdTypeDesc(int adType) {

        String adTypeDesc = null;

        switch (adType) {

            case MatchAdType.DISCONNECT: {
                adTypeDesc = "DISCONNECT";
                break;
            }
            case MatchAdType.GIFT: {
                adTypeDesc = "GIFT";
                break;
            }
            case MatchAdType.UNLOCK: {
                adTypeDesc = "UNLOCK";
                break;
            }
            case MatchAdType.UNLOCK_PING: {
                adTypeDesc = "UNLOCK_PING";
                break;
            }
            case MatchAdType.VUNGLE: {
                adTypeDesc = "VUNGLE";
                break;
            }
            case MatchAdType.CHARTBOOST: {
                adTypeDesc = "CHARTBOOST";
                break;
            }
            case MatchAdType.FACEBOOK: {
                adTypeDesc = "FACEBOOK";
                break;
            }
            default: {

                adTypeDesc = "NONE";
                break;
            }
        }

        return adTypeDesc;
    }

    @Override
    public boolean isInterstitialAdLoaded(int adType) {
        // The containsKey check avoids unboxing a null Boolean, so unseeded types return false
        // instead of throwing.
        boolean isLoaded = false;

        if (interstitialAdStatuses.containsKey(adType)) {

            isLoaded = interstitialAdStatuses.get(adType);
        }

        return isLoaded;
    }

    /**
     * The result reflects every status entry, including Vungle, Chartboost and Facebook entries
     * set by their own callbacks.
     */
    @Override
    public boolean isInterstitialAdLoadedExist() {

        //有一个就行了
        return interstitialAdStatuses.containsValue(true);
    }

    @Override
    public int findExistInterstitialAdId() {

        // Iteration follows HashMap key order, which depends on hashing, not on insertion order or
        // any priority list.
        Set<Integer> adTypes = interstitialAdStatuses.keySet();

        // -1 means no type is loaded; callers receive it unchanged.
        int retAdType = -1;

        for (Integer adType : adTypes) {

            boolean isLoaded = interstitialAdStatuses.get(adType);

            if (isLoaded) {

                retAdType = adType;

                break;
            }
        }

        return retAdType;
    }

    /**
     * Schedules one delayed re-request per failure until the stored count equals
     * Constant.AD_RETRY_COUNT. Example with a limit of 3: failures seen at counts 0, 1 and 2 each
     * schedule a retry, and the failure seen at count 3 stops the cycle.
     */
    private void handleAdRetry(final Context context, final int adType) {

        final int retryCount = interstitialRetryCounts.get(adType);

        LogUtil.logFormat("Ads handleAdRetry : %s, %s", getAdTypeDesc(adType), retryCount);

        if (retryCount == Constant.AD_RETRY_COUNT) {

            return;
        }

        // Handler() binds to the calling thread's Looper, so this method needs to run on a thread
        // that has one.
        final Handler handler = new Handler();

        //使用handler重试
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Request first, then store retryCount + 1; the next failure compares against that
                // new value, unless an onAdLoaded reset to 0 comes first.
                requestInterstitialAdByType(context, adType);

                interstitialRetryCounts.put(adType, retryCount + 1);
            }
        }, Constant.AD_RETRY_TIME);
    }

    @Override
    public void initTapjoyCurrencyAd(final Context context) {

        // Connects with the application context, so no Activity is retained by the SDK call.
        Tapjoy.connect(context.getApplicationContext(), context.getString(R.string.tapjoy_sdk_key), null, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {

                LogUtil.logFormat("Ads Tapjoy onConnectSuccess");
            }

            @Override
            public void onConnectFailure() {

                LogUtil.logFormat("Ads Tapjoy onConnectFailure");
            }
        });

        // The balance query is issued right after connect, without waiting for onConnectSuccess;
        // its result is only logged.
        Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
            @Override
            public void onGetCurrencyBalanceResponse(String currencyName, int balance) {

                LogUtil.logFormat("Ads Tapjoy getCurrencyBalance onGetCurrencyBalanceResponse : %s, %s", currencyName, balance);
            }

            @Override
            public void onGetCurrencyBalanceResponseFailure(String error) {

                LogUtil.logFormat("Ads Tapjoy getCurrencyBalance onGetCurrencyBalanceResponseFailure : %s", error);
            }
        });

        // Earned currency is only logged; no game state changes here.
        Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
            @Override
            public void onEarnedCurrency(String currencyName, int amount) {

                LogUtil.logFormat("Ads Tapjoy setEarnedCurrencyListener onEarnedCurrency : %s, %s", currencyName, amount);
            }
        });
    }

    @Override
    public void spendTapjoyCurrency() {

        // Spends a fixed 10 units; the response is only logged.
        Tapjoy.spendCurrency(10, new TJSpendCurrencyListener() {

            @Override
            public void onSpendCurrencyResponse(String currencyName, int balance) {
                LogUtil.logFormat("Ads Tapjoy spendCurrency onSpendCurrencyResponse : %s, %s", currencyName, balance);
            }

            @Override
            public void onSpendCurrencyResponseFailure(String error) {
                LogUtil.logFormat("Ads Tapjoy spendCurrency onSpendCurrencyResponseFailure : %s", error);
            }
        });
    }

    @Override
    public void awardTapjoyCurrency() {

        // Awards a fixed 10 units; the response is only logged.
        Tapjoy.awardCurrency(10, new TJAwardCurrencyListener() {

            @Override
            public void onAwardCurrencyResponse(String currencyName, int balance) {
                LogUtil.logFormat("Ads Tapjoy awardCurrency onAwardCurrencyResponse : %s, %s", currencyName, balance);
            }

            @Override
            public void onAwardCurrencyResponseFailure(String error) {
                LogUtil.logFormat("Ads Tapjoy awardCurrency onAwardCurrencyResponseFailure : %s", error);
            }
        });
    }

    @Override
    public void initVungleAdSDK(Context context) {

        // VunglePub is fetched once, but init and the listener replacement run again on every
        // call.
        if (vunglePub == null) {

            vunglePub = VunglePub.getInstance();
        }

        vunglePub.init(context, context.getString(R.string.vungle_app_id));

        // Vungle's status entry changes only through onAdPlayableChanged and onAdUnavailable; no
        // retry is scheduled for it.
        vunglePub.setEventListeners(new EventListener() {

            @Override
            public void onAdEnd(boolean wasCallToActionClicked) {
                LogUtil.logFormat("Ads Vungle onAdEnd : %s", wasCallToActionClicked);

            }

            @Override
            public void onAdStart() {
                LogUtil.logFormat("Ads Vungle onAdStart");

                AnalyticUtils.getInstance().sendEvent(
                        Constant.GA_CATEGORY_ADS,
                        Constant.GA_ACTION_AD_CLICK,
                        Constant.GA_LABEL_AD_VUNGLE);

                analyticAdClickEffect(MatchAdType.VUNGLE);
            }

            @Override
            public void onAdUnavailable(String reason) {
                LogUtil.logFormat("Ads Vungle onAdUnavailable : %s", reason);

                interstitialAdStatuses.put(MatchAdType.VUNGLE, false);
            }

            @Override
            public void onAdPlayableChanged(boolean isAdPlayable) {
                LogUtil.logFormat("Ads Vungle onAdPlayableChanged : %s", isAdPlayable);
                // Mirrors the SDK's playable flag into the shared status map, which is what lets
                // getSuitableAdType pick Vungle.
                interstitialAdStatuses.put(MatchAdType.VUNGLE, isAdPlayable);
            }

            @Override
            public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
                LogUtil.logFormat("Ads Vungle onVideoView : %s, %s, %s", isCompletedView, watchedMillis, videoDurationMillis);
            }
        });
    }

    @Override
    public void playVungleAd() {

        // Guards against playing before initVungleAdSDK has run or after clearVungleAdSDKListener.
        if (vunglePub == null) {

            LogUtil.logFormat("Ads playVungleAd null then return");

            return;
        }

        LogUtil.logFormat("Ads playVungleAd enter");

        // Checks the SDK's own playable flag rather than the status map, then sends display
        // analytics right after playAd is called.
        if (vunglePub.isAdPlayable()) {

            LogUtil.logFormat("Ads playVungleAd start");

            vunglePub.playAd();

            AnalyticUtils.getInstance().sendEvent(
                    Constant.GA_CATEGORY_ADS,
                    Constant.GA_ACTION_AD_DISPLAY,
                    Constant.GA_LABEL_AD_VUNGLE);

            analyticAdDisplayEffect(MatchAdType.VUNGLE);
        }

    }

    @Override
    public void clearVungleAdSDKListener() {

        // After this, initVungleAdSDK must run again before playVungleAd will do anything.
        if (vunglePub != null) {

            vunglePub.clearEventListeners();

            vunglePub = null;
        }
    }

    @Override
    public void initChartboostAdSDK(final Activity activity) {

        // Starts the SDK and forwards onCreate for this activity before installing the delegate,
        // which updates Chartboost status only for the "Default" location that this class caches
        // and shows.
        Chartboost.startWithAppId(activity, activity.getString(R.string.chartboost_app_id), activity.getString(R.string.chartboost_signature));

        Chartboost.onCreate(activity);

        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didCacheInterstitial(String location) {
                super.didCacheInterstitial(location);

                LogUtil.logFormat("Ads initChartboostAdSDK didCacheInterstitial : %s", location);

                // Other locations are ignored, so they cannot mark Chartboost as loaded or reset
                // its retries.
                if (location != null && location.equals("Default")) {

                    interstitialAdStatuses.put(MatchAdType.CHARTBOOST, true);
                    interstitialRetryCounts.put(MatchAdType.CHARTBOOST, 0);
                }
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                super.didFailToLoadInterstitial(location, error);

                LogUtil.logFormat("Ads initChartboostAdSDK didFailToLoadInterstitial : %s, %s", location, error);

                if (location != null && location.equals("Default")) {

                    interstitialAdStatuses.put(MatchAdType.CHARTBOOST, false);

                    // The retry re-enters requestInterstitialAdByType with the activity as
                    // context, which also re-runs SDK start and delegate setup before caching
                    // again.
                    handleAdRetry(activity, MatchAdType.CHARTBOOST);
                }
            }

            @Override
            public void didCloseInterstitial(String location) {
                super.didCloseInterstitial(location);

                LogUtil.logFormat("Ads initChartboostAdSDK didCloseInterstitial : %s", location);
            }

            @Override
            public void didClickInterstitial(String location) {
                super.didClickInterstitial(location);

                LogUtil.logFormat("Ads initChartboostAdSDK didClickInterstitial : %s", location);

                if (location != null && location.equals("Default")) {

                    AnalyticUtils.getInstance().sendEvent(
                            Constant.GA_CATEGORY_ADS,
                            Constant.GA_ACTION_AD_CLICK,
                            Constant.GA_LABEL_AD_CHARTBOOST);

                    analyticAdClickEffect(MatchAdType.CHARTBOOST);
                }

            }

            @Override
            public void didDisplayInterstitial(String location) {
                super.didDisplayInterstitial(location);

                LogUtil.logFormat("Ads initChartboostAdSDK didDisplayInterstitial : %s", location);

                if (location != null && location.equals("Default")) {

                    AnalyticUtils.getInstance().sendEvent(
                            Constant.GA_CATEGORY_ADS,
                            Constant.GA_ACTION_AD_DISPLAY,
                            Constant.GA_LABEL_AD_CHARTBOOST);

                    analyticAdDisplayEffect(MatchAdType.CHARTBOOST);
                }
            }
        });
    }

    @Override
    public void requestChartboostAd() {
        // The cache outcome arrives through didCacheInterstitial or didFailToLoadInterstitial on
        // the delegate.
        Chartboost.cacheInterstitial("Default");
    }

    @Override
    public void showChartboostAd() {
        // Uses Chartboost's own cache check, not the status map; display analytics come from
        // didDisplayInterstitial.
        if (Chartboost.hasInterstitial("Default")) {
            Chartboost.showInterstitial("Default");
        } else {
            LogUtil.logFormat("Ads showChartboostAd failed.");
        }
    }

    @Override
    public void requestFacebookInterstitialAd(final Context context) {
        // Replaces any previous Facebook interstitial; unlike the AdMob slots, dismissal does not
        // start a new request.
        fbInterstitialAd = new InterstitialAd(context, context.getString(R.string.facebook_placement_id));

        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                LogUtil.logFormat("Ads requestFacebookInterstitialAd onInterstitialDisplayed : %s", ad);

                AnalyticUtils.getInstance().sendEvent(
                        Constant.GA_CATEGORY_ADS,
                        Constant.GA_ACTION_AD_DISPLAY,
                        Constant.GA_LABEL_AD_FACEBOOK);

                analyticAdDisplayEffect(MatchAdType.FACEBOOK);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                LogUtil.logFormat("Ads requestFacebookInterstitialAd onInterstitialDismissed : %s", ad);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Marks Facebook unloaded and goes through the same counted retry path as AdMob
                // failures.
                LogUtil.logFormat("Ads requestFacebookInterstitialAd onError : %s, %s, %s", ad, adError.getErrorCode(), adError.getErrorMessage());

                interstitialAdStatuses.put(MatchAdType.FACEBOOK, false);

                handleAdRetry(context, MatchAdType.FACEBOOK);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.logFormat("Ads requestFacebookInterstitialAd onAdLoaded : %s", ad);

                // Success sets Facebook ready and resets its retry budget.
                interstitialAdStatuses.put(MatchAdType.FACEBOOK, true);
                interstitialRetryCounts.put(MatchAdType.FACEBOOK, 0);
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.logFormat("Ads requestFacebookInterstitialAd onAdClicked : %s", ad);

                AnalyticUtils.getInstance().sendEvent(
                        Constant.GA_CATEGORY_ADS,
                        Constant.GA_ACTION_AD_CLICK,
                        Constant.GA_LABEL_AD_FACEBOOK);

                analyticAdClickEffect(MatchAdType.FACEBOOK);
            }
        });

        fbInterstitialAd.loadAd();
    }

    @Override
    public void showFacebookInterstitialAd() {
        // Requires requestFacebookInterstitialAd to have run first, since fbInterstitialAd is used
        // without a null check.
        if (fbInterstitialAd.isAdLoaded()) {
            fbInterstitialAd.show();
        } else {
            LogUtil.logFormat("Ads showFacebookInterstitialAd failed.");
        }
    }

    @Override
    public int getSuitableAdType(int adType) {

        // The order string is looked up per requested type from GameHelper.
        String adsPriorityOrder = GameHelper.getAdsPriorityOrder(adType);

        LogUtil.logFormat("Ads getSuitableAdType : %s, %s", adType, adsPriorityOrder);

        int retAdType = adType;

        if (!Utils.isNull(adsPriorityOrder)) {

            // Stored before scanning so that effect analytics for whichever ad is shown next carry
            // this order.
            setTempAdPriorityOrder(adsPriorityOrder);

            String[] adTypes = adsPriorityOrder.split(",");

            for (String adTypeStr : adTypes) {

                // Tokens must be plain integers; Integer.parseInt throws NumberFormatException on
                // anything else, including tokens with surrounding spaces.
                int tempAdType = Integer.parseInt(adTypeStr);

                if (isInterstitialAdLoaded(tempAdType)) {

                    retAdType = tempAdType;

                    LogUtil.logFormat("Ads getSuitableAdType : %s, %s", adType, retAdType);
                    return retAdType;
                }
            }

            // Fallback when no listed type is ready: keep adType if it is loaded, else take
            // whatever findExistInterstitialAdId finds.
            if (!isInterstitialAdLoaded(adType)) {

                retAdType = findExistInterstitialAdId();

            }

            LogUtil.logFormat("Ads getSuitableAdType end : %s, %s", adType, retAdType);

        } else {

            // Without an order, tempAdPriorityOrder keeps its earlier value, so later effect
            // labels still show the previous order.
            if (!isInterstitialAdLoaded(adType)) {

                retAdType = findExistInterstitialAdId();
            }

            LogUtil.logFormat("Ads getSuitableAdType order is null : %s, %s", adType, retAdType);
        }

        return retAdType;
    }
}
