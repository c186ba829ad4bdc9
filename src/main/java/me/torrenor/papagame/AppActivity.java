/*
 * Hosts the Cocos2d-x game screen and connects it to singleton helpers for ads, payments, login,
 * analytics and video calls. onCreate registers broadcast receivers, attaches the video manager to
 * the game's frame layout, adds a Facebook login fragment, preloads interstitial ads, starts the
 * billing back ends and fetches the server's payment-method list on a background thread. The
 * lifecycle callbacks forward to each SDK and start or stop camera capture. On resume, the
 * activity polls the server for pending orders at most once a minute, and only after login. A
 * login-complete broadcast sets isLoginComplete, which gates that polling, and runs the remaining
 * payment and push setup. onActivityResult routes results by request code to the QQ, payment or
 * Facebook handlers.
 */
package me.torrenor.papagame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chartboost.sdk.Chartboost;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.tapjoy.Tapjoy;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.constant.Constant;
import me.torrenor.papagame.constant.MatchAdType;
import me.torrenor.papagame.model.OrderInfo;
import me.torrenor.papagame.model.PaymentMethodData;
import me.torrenor.papagame.sns.FBLoginFragment;
import me.torrenor.papagame.sns.LoginHandler;
import me.torrenor.papagame.util.AdHandler;
import me.torrenor.papagame.util.DialogHandler;
import me.torrenor.papagame.util.InAppPayHandler;
import me.torrenor.papagame.util.JsonProxy;
import me.torrenor.papagame.util.JsonUtils;
import me.torrenor.papagame.util.KeyManager;
import me.torrenor.papagame.util.LogUtil;
import me.torrenor.papagame.util.NetHandler;
import me.torrenor.papagame.util.Utils;
import me.torrenor.papagame.util.VideoManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Facebook lifecycle helper created in onCreate with no status callback; every later lifecycle
     * method forwards to it, so it must exist before any of them run.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Set by addFacebookLoginFragment; facebookLogin logs a failure and does nothing while this is
     * null.
     */
    private FBLoginFragment loginFragment;
    private TextView txtInfo;
    /**
     * Wall-clock milliseconds of the most recent onResume.
     */
    private long timeEnter;
    /**
     * False until loginCompleteReceiver fires; until then getPendingOrders returns without
     * contacting the server.
     */
    private boolean isLoginComplete = false;
    /**
     * Created lazily by getRandomVideoView and added to the game layout once, then reused for
     * every playRandomVideo call.
     */
    private VideoView randomVideoView;
    /**
     * Path of the last video passed to playRandomVideo, reread by getRandomVideoFrame to open the
     * same source for frame grabs.
     */
    private String randomVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Receivers are registered before any other setup so that the login-complete and
        // back-press broadcasts are heard from the start; unRegisterReceivers in onDestroy undoes
        // this.
        registerReceivers();
        getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // mFrameLayout is built by super.onCreate, so this call has to follow it.
        VideoManager.getInstance().init(this, mFrameLayout);
        // Passing the saved state lets a recreated activity reuse the restored fragment instead of
        // adding a second one.
        addFacebookLoginFragment(savedInstanceState);
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
        requestRichMediaAds();
        InAppPayHandler.getInstance().initGoogleInAppBilling(getContext());

        // Each billing back end is initialised here, but the Tordaria setup and the Google product
        // lookup wait for the login-complete broadcast.
        InAppPayHandler.getInstance().initFortumo(getContext());
        InAppPayHandler.getInstance().initProductInCountryData();
        getTordariaPaymentsFromServer();
        initVoipConfig();
    }

    private void initVoipConfig() {
        // A null or empty stored config skips the update, and VideoManager keeps whatever config
        // it already has.
        String voipConfig = KeyManager.getInstance().getVoipConfig();
        if (!TextUtils.isEmpty(voipConfig)) {
            JSONObject voipConfigJson = JSON.parseObject(voipConfig);
            VideoManager.getInstance().updateVoipConfig(voipConfigJson);
        }
    }

    /**
     * Fetches the list of supported payment methods on a worker thread, so the network call stays
     * off the UI thread, and stores the result in MainApp. An empty array, a null response or a
     * parse error leaves the stored list unchanged. Any exception is logged and swallowed. The
     * debug menu also calls this method.
     */
    private void getTordariaPaymentsFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logFormat("Pay getTordariaPaymentsFromServer enter");
                String jsonResult = NetHandler.getInstance().getPaymentallSupportPaymentSystem();

                if (!Utils.isNull(jsonResult)) {
                    try {
                        JSONArray array = new JSONArray(jsonResult);
                        if (array.length() != 0) {
                            List<PaymentMethodData> payments = new ArrayList<>();

                            // Each array element becomes one PaymentMethodData from five string
                            // fields read with JsonUtils, so a three-element array yields a list
                            // of three.
                            for (int i=0; i<array.length(); i++) {
                                org.json.JSONObject jsObj = array.getJSONObject(i);
                                String id = JsonUtils.getString(jsObj, "id");
                                String name = JsonUtils.getString(jsObj, "name");
                                String imgUrl = JsonUtils.getString(jsObj, "img_url");
                                String psType = JsonUtils.getString(jsObj, "ps_type");
                                String psTypeId = JsonUtils.getString(jsObj, "ps_type_id");

                                payments.add(new PaymentMethodData(id, name, imgUrl, psType, psTypeId));
                            }

                            // The list is replaced as a whole, and only after every element has
                            // parsed; a failure partway through keeps the old list.
                            MainApp.app.setPaymentMethodDatas(payments);
                            LogUtil.logFormat("Pay getTordariaPaymentsFromServer payments size : %s, %s", MainApp.app.getPaymentMethodDatas().size(), array.length());
                        }
                    } catch (Exception e) {
                        LogUtil.logFormat("Pay getTordariaPaymentsFromServer error : %s", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public void loadBulletinWebView(String url) {
        DialogHandler.getInstance().showBulletinDialog(getContext(), url);
    }

    /**
     * Preloads one interstitial for each listed ad type so that later show calls for that type
     * have an ad requested in advance.
     */
    private void requestRichMediaAds() {
        AdHandler.getInstance().requestInterstitialAdByType(getContext(), MatchAdType.GIFT);
        AdHandler.getInstance().requestInterstitialAdByType(getContext(), MatchAdType.DISCONNECT);
        AdHandler.getInstance().requestInterstitialAdByType(getContext(), MatchAdType.UNLOCK);
        AdHandler.getInstance().requestInterstitialAdByType(getContext(), MatchAdType.UNLOCK_PING);
        AdHandler.getInstance().requestInterstitialAdByType(getContext(), MatchAdType.VUNGLE);
        AdHandler.getInstance().requestInterstitialAdByType(getContext(), MatchAdType.CHARTBOOST);
        AdHandler.getInstance().requestInterstitialAdByType(getContext(), MatchAdType.FACEBOOK);
    }

    /**
     * Adds a half-transparent debug button at the end edge of the game layout; tapping it opens
     * the ad and payment test menu.
     */
    private void addButton() {
        Button btn = new Button(getContext());
        btn.setText("广告测试");
        btn.setAlpha(0.5f);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        getParentViewGroup().addView(btn, lp);
    }

    private void showPopupMenu(View view) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.getMenuInflater().inflate(R.menu.menu_ad_debug, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                handleMenuItem(menuItem.getItemId());
                return true;
            }
        });

        menu.show();
    }

    /**
     * Dispatches the debug menu actions. The Google billing query and purchase run on new threads,
     * while the Tordaria and Fortumo purchases start directly with null arguments. Unknown ids are
     * ignored.
     */
    private void handleMenuItem(int id) {
        switch (id) {
            case R.id.ad_banner_top_show:
                AdHandler.getInstance().addBannerAd(true, getParentViewGroup());
                break;
            case R.id.ad_banner_top_hide:
                AdHandler.getInstance().removeBannerAd(true, getParentViewGroup());
                break;
            case R.id.ad_banner_bottom_show:
                AdHandler.getInstance().addBannerAd(false, getParentViewGroup());
                break;
            case R.id.ad_banner_bottom_hide:
                AdHandler.getInstance().removeBannerAd(false, getParentViewGroup());
                break;
            case R.id.ad_interstitial_request:
                AdHandler.getInstance().requestInterstitialAdGift(getContext());
                break;
            case R.id.ad_interstitial_show:
                AdHandler.getInstance().showInterstitialAdGift();
                break;
            case R.id.test_video_show:
                playRandomVideo("http://static.videohost.example/v/53Y_98336c48fd9.mp4");
                break;
            case R.id.test_video_hide:
                getRandomVideoView().setVisibility(View.GONE);
                break;
            case R.id.pay_google_item_1_query:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String[] products = new String[] {"me.torrenor.papagame.001"};
                        InAppPayHandler.getInstance().queryGoogleInAppBillingPurchaseItem(products, "inapp");
                    }
                }).start();
                break;
            case R.id.pay_google_item_1_show:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InAppPayHandler.getInstance().purchaseOneGoogleInAppBillingItem(AppActivity.this, "me.torrenor.papagame.001");
                    }
                }).start();
                break;
            case R.id.pay_tordaria_purchase:
                InAppPayHandler.getInstance().purchaseThroughTordaria(this, null, null);
                break;
            case R.id.pay_tordaria_query:
                getTordariaPaymentsFromServer();
                break;

            case R.id.pay_fortumo_purchase:
                InAppPayHandler.getInstance().purchaseThroughFortumo(this, null);
                break;

            default:
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    /**
     * Root layout of the Cocos2d-x activity; the banners, the debug button and the random video
     * view are all added to it.
     */
    public ViewGroup getParentViewGroup() {
        return mFrameLayout;
    }

    /**
     * Stores the path before starting playback so that getRandomVideoFrame can read frames from
     * the same source while the video plays.
     */
    public void playRandomVideo(String path) {
        LogUtil.logFormat("playRandomVideo : %s", path);
        randomVideoPath = path;
        VideoView videoView = getRandomVideoView();
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(path);
        videoView.start();
    }

    /**
     * On first use, creates a full-screen VideoView on top of the game layout. Its completion
     * listener tells the game through GameHelper that the bot video has ended.
     */
    public VideoView getRandomVideoView() {
        if (randomVideoView == null) {
            randomVideoView = new VideoView(this);
            randomVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    GameHelper.onBotVideoDidEnd();
                }
            });
            getParentViewGroup().addView(randomVideoView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return randomVideoView;
    }

    /**
     * Grabs the frame at the current playback position. VideoView reports milliseconds but the
     * retriever expects microseconds, so 2500 ms becomes 2,500,000 µs. The method returns null if
     * no video has been played yet or if retrieval throws. The retriever is released in every
     * case, and an error during release is only printed.
     */
    public Bitmap getRandomVideoFrame() {
        if (randomVideoView == null || Utils.isNull(randomVideoPath)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(randomVideoPath);
            return retriever.getFrameAtTime(randomVideoView.getCurrentPosition() * 1000L);
        } catch (Exception e) {
            LogUtil.logFormat("getRandomVideoFrame error : %s", e.getMessage());
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by VideoInfoCallback on each video data event; the body returns right after checking
     * txtInfo.
     */
    final void updateVideoInfo() {
        if (txtInfo == null) return;
    }

    /**
     * When there is no saved state, a new login fragment is added to the content container;
     * commitAllowingStateLoss keeps the commit from being rejected after state has been saved.
     * When the activity is restored, the existing fragment is looked up by the same container id
     * and cast to FBLoginFragment.
     */
    private void addFacebookLoginFragment(Bundle bundle) {
        if (bundle == null) {
            loginFragment = new FBLoginFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, loginFragment)
                    .commitAllowingStateLoss();
        } else {
            loginFragment = (FBLoginFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
        }
    }

    /**
     * May be called from a non-UI thread, such as the game's, so the login is posted to the UI
     * thread.
     */
    public void facebookLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.log("facebookLogin start.");
                if (loginFragment == null) {
                    LogUtil.log("facebookLogin start fail.");
                } else {
                    loginFragment.facebookLogin();
                }
            }
        });
    }

    @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes the result by request code to the QQ SDK listener, the Google, Tordaria or
        // Fortumo payment handlers, and otherwise to the active Facebook session.
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.logFormat("onActivityResult : %s, %s", requestCode, resultCode);
        if (requestCode == Constant.REQ_CODE_QQ_SDK) {
            Tencent.onActivityResultData(requestCode, resultCode, data, LoginHandler.getInstance().getTencentLoginListener());
        } else if (requestCode == Constant.REQ_CODE_GOOGLE_PURCHASE) {
            InAppPayHandler.getInstance().handleGooglePayResult(resultCode, data);
        } else if (requestCode == 32903) {
            InAppPayHandler.getInstance().handleTordariaPayResult(resultCode, data);
        } else if (requestCode == Constant.REQ_CODE_FORTUMO_PURCHASE) {
            InAppPayHandler.getInstance().handleFortumoPayResult(resultCode, data);
        } else {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Camera capture restarts only if a session exists and the game is in a match scene. The SDKs
     * are resumed next, then a rate-limited check for pending orders runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        timeEnter = System.currentTimeMillis();
        resumeCamera();

        MobclickAgent.onResume(this);
        VunglePub.getInstance().onResume();
        Chartboost.onResume(this);
        uiHelper.onResume();

        getPendingOrdersWithTimeLimit();
    }

    /**
     * Skipped entirely while a payment is in progress. Otherwise the check time is stamped before
     * fetching. For example, with the last check at 100,000 ms, a resume at 130,000 ms is 30,000
     * ms later and does nothing, while one at 160,000 ms reaches the 60,000 ms interval and
     * fetches. The stamp is written even when the fetch is then skipped because login has not
     * completed.
     */
    private void getPendingOrdersWithTimeLimit() {
        if (!KeyManager.getInstance().isPaying()) {
            long lastCheckTime = KeyManager.getInstance().getOrderCheckTime();
            long timeNow = System.currentTimeMillis();

            final long TIME_INTERVAL = 60 * 1000;
            if (timeNow - lastCheckTime >= TIME_INTERVAL) {
                KeyManager.getInstance().setOrderCheckTime(timeNow);
                getPendingOrders();
            }
        }
    }

    /**
     * Runs only after login, on a worker thread. Each returned order is reported to the game as
     * result code 0 with its order id and product id, the same way a completed purchase is
     * reported. A null response, an unparseable response or an empty array reports nothing.
     */
    private void getPendingOrders() {
        if (isLoginComplete) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String resultStr = NetHandler.getInstance().getPendingOrders();

                    if (!Utils.isNull(resultStr)) {
                        OrderInfo[] orders = JsonProxy.fromJson(resultStr, OrderInfo[].class);
                        if (orders == null || orders.length == 0) {
                            LogUtil.logFormat("Pay getPendingOrders orders is empty");
                        } else {
                            for (OrderInfo order : orders) {
                                String productId = order.getItemId();
                                String orderId = order.getOrderId();

                                GameHelper.onPayResult(0, orderId, productId);
                            }
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Video capture restarts only when there is a session id and the game is currently in a match
     * scene; either missing condition is logged and skipped.
     */
    private void resumeCamera() {
        String session = MainApp.app.getSessionId();
        if (Utils.isNull(session)) {
            LogUtil.logFormat("resumeCamera return (session is null)");
        } else if (!GameHelper.isInMatchScene()) {
            LogUtil.logFormat("resumeCamera return (not in match scene)");
        } else {
            VideoManager.getInstance().startVideoCapture();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Capture is stopped on every pause, whether or not resumeCamera started it.
        VideoManager.getInstance().stopVideoCapture();

        MobclickAgent.onPause(this);
        VunglePub.getInstance().onPause();
        Chartboost.onPause(this);
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here mirrors registerReceivers in onCreate, so each receiver is registered
        // exactly once per activity instance.
        unRegisterReceivers();
        InAppPayHandler.getInstance().destroyGoogleInAppBilling(getContext());
        VideoManager.getInstance().destroy();
        uiHelper.onDestroy();
        Chartboost.onDestroy(this);
        AdHandler.getInstance().clearVungleAdSDKListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Chartboost.onStart(this);
        Tapjoy.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Chartboost.onStop(this);
        Tapjoy.onActivityStop(this);
    }

    /**
     * The back-press and login-complete broadcasts are in-app broadcasts through
     * LocalBroadcastManager. The headset and locale broadcasts are system broadcasts registered on
     * the activity itself. unRegisterReceivers has to use the same manager for each receiver.
     */
    private void registerReceivers() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(backPressReceiver, new IntentFilter(Constant.BROADCAST_ACTION_BACK_PRESS));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginCompleteReceiver, new IntentFilter(Constant.BROADCAST_ACTION_LOGIN_COMPLETE));
        registerReceiver(earphonePlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        registerReceiver(localeChangeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    private void unRegisterReceivers() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(backPressReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loginCompleteReceiver);
        unregisterReceiver(earphonePlugReceiver);
        unregisterReceiver(localeChangeReceiver);
    }

    private BroadcastReceiver backPressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * The ACTION_HEADSET_PLUG state extra is 0 when a headset is unplugged. Any other value, or an
     * extra that has not been set after the 0 default, is treated as 0 and therefore unplugged,
     * while every non-zero value counts as plugged in and is passed to
     * VideoManager.setUseEarpiece.
     */
    private BroadcastReceiver earphonePlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isEarPhone;
            int state = intent.getIntExtra("state", 0);
            switch (state) {
                case 0:
                    isEarPhone = false;
                    break;
                default:
                    isEarPhone = true;
                    break;
            }

            LogUtil.logFormat("AppActivity earphonePlugReceiver : %s", isEarPhone);
            VideoManager.getInstance().setUseEarpiece(isEarPhone);
        }
    };

    /**
     * A system language change closes the activity and terminates the whole process.
     */
    private BroadcastReceiver localeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.logFormat("localeChangeReceiver : %s", Locale.getDefault().toString());
            AppActivity.this.finish();

            Cocos2dxHelper.terminateProcess();
        }
    };

    /**
     * Runs when the game broadcasts that login has finished. It enables pending-order polling,
     * initialises Tordaria and loads Google product details, and requests a GCM token only if Play
     * Services checks out. It then fetches pending orders immediately, without the one-minute
     * limit, and clears the paying flag so that later resumes poll again.
     */
    private BroadcastReceiver loginCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isLoginComplete = true;

            InAppPayHandler.getInstance().initTordaria();
            InAppPayHandler.getInstance().getGoogleInAppBillingProductInfos();
            if (InAppPayHandler.getInstance().checkPlayServicesIsOK(Cocos2dxActivity.getContext())) {
                LogUtil.logFormat("Push start request gcm token.");
                Intent intentGCM = new Intent(Cocos2dxActivity.getContext(), RegistrationIntentService.class);
                startService(intentGCM);
            }

            getPendingOrders();

            KeyManager.getInstance().setPaying(false);
        }
    };

    /**
     * Chartboost gets the back key first, and the normal back behaviour runs only if it does not
     * consume the event.
     */
    @Override
    public void onBackPressed() {
        if (!Chartboost.onBackPressed())
            super.onBackPressed();
    }
}
