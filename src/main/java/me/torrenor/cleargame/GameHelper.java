/*
 * Static bridge between the game and Android services, with no instance state. Its public methods
 * forward to IMService for message-server login and game calls, VideoManager for camera capture,
 * AdHandler for ads, and InAppPayHandler and DialogHandler for payments. They also fire Android
 * intents for Facebook, the app market and sharing. Many of them resolve the current activity from
 * the context held by VideoManager and post UI work through runOnUiThread; they do nothing when no
 * suitable activity is present. The native declarations at the end run the other way: they deliver
 * events such as call results, video frames and version checks to native code, or read values from
 * it.
 */
package me.torrenor.cleargame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.torrenor.papagame.AppActivity;
import me.torrenor.papagame.MainApp;
import me.torrenor.papagame.constant.Constant;
import me.torrenor.papagame.model.PaymentMethodData;
import me.torrenor.papagame.model.VersionByIp;
import me.torrenor.papagame.sns.LoginHandler;
import me.torrenor.papagame.util.AdHandler;
import me.torrenor.papagame.util.AnalyticUtils;
import me.torrenor.papagame.util.DialogHandler;
import me.torrenor.papagame.util.FileHandler;
import me.torrenor.papagame.util.IMService;
import me.torrenor.papagame.util.InAppPayHandler;
import me.torrenor.papagame.util.KeyManager;
import me.torrenor.papagame.util.LogUtil;
import me.torrenor.papagame.util.NetHandler;
import me.torrenor.papagame.util.Utils;
import me.torrenor.papagame.util.VideoManager;
import me.torrenor.voip.VoipImage;

public class GameHelper {

    private static Handler handler_ = new Handler(Looper.getMainLooper());
    
    //
    //================ GameExport =================
    //

    public static boolean loginMessageServer(String userName, String password, String server, String version, String countryCode) {
        // The password is replaced by a fixed mask in the log line, but all five arguments,
        // including the real password, go to IMService unchanged.
        LogUtil.logFormat("user loginToMessageServer : %s, %s, %s, %s, %s", userName, "***", server, version,
                countryCode);
        return IMService.getInstance().loginToMessageServer(userName, password, server, version, countryCode);
    }

    public static void logoutMessageServer() {
        LogUtil.logFormat("user logoutMessageServer");
        IMService.getInstance().logoutFromMessageServer();
    }

    public static boolean isMessageServerLogin() {
        LogUtil.logFormat("user logoutMessageServer");
        return IMService.getInstance().isMessageServerLogined();
    }

    /**
     * The call methods log the peer name and pid, then return or ignore IMService's result;
     * nothing here keeps state between call, accept, reject and hangup.
     */
    public static boolean gameCall(String CalleeName, int pid) {
        LogUtil.logFormat("user gameCall : %s, %s", CalleeName, pid);
        return IMService.getInstance().gameCall(CalleeName, pid);
    }

    public static boolean gameReCall(String CalleeName, int pid) {
        LogUtil.logFormat("user gameReCall : %s, %s", CalleeName, pid);
        return IMService.getInstance().gameReCall(CalleeName, pid);
    }

    public static void gameCallAccept(String peerName, int pid) {
        LogUtil.logFormat("user gameCallAccept : %s, %s", peerName, pid);
        IMService.getInstance().gameCallAccept(peerName, pid);
    }
    public static void gameCallReject(String peerName, int pid) {
        LogUtil.logFormat("user gameCallReject : %s, %s", peerName, pid);
        IMService.getInstance().gameCallReject(peerName, pid);
    }

    public static boolean gameHangup(String peerName, int pid) {
        LogUtil.logFormat("user gameHangup : %s, %s", peerName, pid);
        return IMService.getInstance().gameHangup(peerName, pid);
    }

    /**
     * beginMedia and endMedia make the same start and stop capture calls as resumeVideo and
     * pauseVideo; only the log text and the order of log and call differ.
     */
    public static void beginMedia() {
        LogUtil.logFormat("beginMedia");
        VideoManager.getInstance().startVideoCapture();
    }

    public static void endMedia() {
        LogUtil.logFormat("endMedia stop");
        VideoManager.getInstance().stopVideoCapture();
    }

    public static void pauseVideo() {
        VideoManager.getInstance().stopVideoCapture();
        LogUtil.logFormat("GameHelper pauseVideo");
    }

    public static void resumeVideo() {
        VideoManager.getInstance().startVideoCapture();
        LogUtil.logFormat("GameHelper resumeVideo");
    }

    public static void changeCameraPosition() {
        VideoManager.getInstance().changeCameraPosition();
    }

    //
    //================ Login =================
    //

    public static void facebookLogin () {
        LogUtil.log("GameHelper facebookLogin click");

        // Facebook login needs an AppActivity because the login is a method on it, while the QQ
        // and WeChat logins below accept any Activity.
        final AppActivity activity = getAppActivity();

        if(activity != null) {
            // The login runs on the UI thread; when no activity is available, the request is
            // dropped and this method reports nothing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.facebookLogin();
                }
            });
        }
    }

    public static void qqLogin () {
        LogUtil.logFormat("GameHelper qqLogin click");

        final Activity activity = getActivityNow();

        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginHandler.getInstance().qqLogin(activity);
                }
            });
        }
    }

    public static void weChatLogin () {
        LogUtil.logFormat("GameHelper weChatLogin click");

        final Activity activity = getActivityNow();

        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginHandler.getInstance().weChatLogin(activity);
                }
            });
        }
    }

    public static void socialLogout () {
        // Clears the stored login name, session id and uid to empty strings; this method sends no
        // native callback or broadcast about the logout.
        KeyManager.getInstance().setLoginUserName("");
        MainApp.setSessionId("");
        MainApp.setUid("");
    }

    //
    //================ Share =================
    //

    public static void facebookShare () {
        LogUtil.logFormat("facebookShare");
    }

    public static void sinaShare () {
        LogUtil.logFormat("sinaShare");
    }

    public static void startFeedBack () {
        // Feedback opens the Facebook page on the UI thread, and it requires an AppActivity even
        // though openFacebookPage accepts any Context.
        final AppActivity activity = getAppActivity();

        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameHelper.openFacebookPage(activity);
                }
            });
        }
    }

    private static void openFacebookPage(Context context) {
        Intent intent;

        // The app URL is picked only if the package lookup succeeds; any exception there falls
        // back to the web page.
        try {
            // Throws when the Facebook app is not installed
            context.getPackageManager().getPackageInfo(Constant.PKG_FACEBOOK_APP, 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.URL_FACEBOOK_WEMATCH_APP));
        }
        catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleGamePage/"));
        }

        // startActivity is guarded separately, so a missing handler for the chosen URL is printed
        // rather than thrown to the game.
        try {
            context.startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    //
    //================ GA =================
    //

    public static void gaScreen(String screen) {
        AnalyticUtils.getInstance().sendScreenName(screen);
    }

    public static void gaEvent(String category, String action, String label) {
        AnalyticUtils.getInstance().sendEvent(category, action, label);
    }

    //
    //================ Dialog =================
    //

    public static void newVersion(String version) {
        LogUtil.logFormat("GameHelper newVersion : %s", version);

        // The version argument is only logged; the market page opens whatever its value is.
        final AppActivity activity = getAppActivity();

        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openAppInMarket();
                }
            });
        }
    }

    private static void openAppInMarket () {
        // Builds the market URI from the Constant prefix plus this app's package name, so it
        // points at the running app's own listing.
        Context context = VideoManager.getInstance().getContext();

        if(context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(Constant.MARKET_WEMATCH_HEAD + context.getPackageName()));
            try {
                context.startActivity(intent);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void exitApp() {
        LogUtil.logFormat("exitApp");
    }

    public static void forAndroidTest() {
    }

    //
    //================ Video =================
    //

    public static void appEnterForeground() {
        VideoManager.getInstance().appEnterForeground();
    }

    private static AppActivity getAppActivity() {
        // Returns the VideoManager context only when it is an AppActivity; any other context type,
        // or none, gives null, so callers skip their UI work.
        Context context = VideoManager.getInstance().getContext();

        if(context != null && context instanceof AppActivity) {
            return (AppActivity)context;
        }

        return null;
    }

    private static Activity getActivityNow() {
        // Same lookup as getAppActivity but accepts any Activity, for callers that need only
        // Activity methods such as runOnUiThread and startActivity.
        Context context = VideoManager.getInstance().getContext();

        if(context != null && context instanceof Activity) {
            return (Activity)context;
        }

        return null;
    }

    //
    //================ Ads =================
    //

    public static void showBulletin(final String aUrl) {
        // The URL is a final parameter so that the UI-thread runnable can capture it and load it
        // into the bulletin web view.
        final AppActivity activity = getAppActivity();

        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.loadBulletinWebView(aUrl);
                }
            });
        }
    }

    public static void hideBulletin() {
    }

    public static void showBannerAds() {
        final AppActivity activity = getAppActivity();

        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The ad is added to the activity's parent view group; hideBannerAds removes
                    // it from the same group with the same flag.
                    AdHandler.getInstance().addBannerAd(true, activity.getParentViewGroup());
                }
            });
        }
    }

    public static void hideBannerAds() {
        final AppActivity activity = getAppActivity();

        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdHandler.getInstance().removeBannerAd(true, activity.getParentViewGroup());
                }
            });
        }
    }

    public static void showInterstitial(int aId) {
        // The caller's id is copied into a final local because aId is reassigned below, and the
        // runnable can capture only effectively final values.
        final int enterAId = aId;
        final AppActivity activity = getAppActivity();

        if(activity != null) {
            // The ad type is chosen from the original id before any fallback, so the runnable
            // shows this type even when aId is replaced.
            final int type = AdHandler.getInstance().getSuitableAdType(aId);

            boolean isReady = AdHandler.getInstance().isInterstitialAdLoaded(type);

            // When nothing of the chosen type is loaded, aId becomes any existing interstitial id;
            // a result of -1 from that lookup means nothing is shown and the call returns
            // silently.
            if(!isReady) {
                aId = AdHandler.getInstance().findExistInterstitialAdId();
            }

            if(aId != -1) {
                LogUtil.logFormat("Ads showInterstitial in GameHelper : %s, %s", aId, type);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the ad by type, then records the caller's original id, not the
                        // fallback id, as the temporary ad id.
                        AdHandler.getInstance().showInterstitialAdByType(type);
                        AdHandler.getInstance().setTempAdId(enterAId);
                    }
                });
            }
        }
    }

    public static void hideInterstitial(int aId) {
    }

    public static void showRewardedVideo() {
    }

    public static void hideRewardedVideo() {
    }

    public static void playBotVideo(final String aFile) {
        final AppActivity activity = getAppActivity();

        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Playback is delegated to the activity with the given file; stopBotVideo
                    // below only hides the random video view.
                    activity.playRandomVideo(aFile);
                }
            });
        }
    }

    public static void stopBotVideo() {
        final AppActivity activity = getAppActivity();

        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getRandomVideoView().setVisibility(View.GONE);
                }
            });
        }
    }

    public static boolean isAdReady(int aId) {
        // Checks the given id first; if it is not loaded, the method reports whether any
        // interstitial is loaded, so true does not mean this id is ready.
        boolean isReady = AdHandler.getInstance().isInterstitialAdLoaded(aId);

        if(isReady) {
            LogUtil.logFormat("GameHelper isAdReady : %s, %s", isReady, aId);
        }
        else {
            isReady = AdHandler.getInstance().isInterstitialAdLoadedExist();
            LogUtil.logFormat("GameHelper isAdReady : %s, %s", isReady, aId);
        }

        return isReady;
    }

    //
    //================ Utils =================
    //

    public static String getCurrentVersion() {
        // Reads the version name through the application context, so unlike the other lookups it
        // does not need a current activity.
        return Utils.getVersionName(MainApp.app.getApplicationContext());
    }

    /**
     * Compares the client's major and minor version with the server entry for the host and reports
     * one result through onCheckVersionResult on the calling thread, including on each early exit.
     */
    public static void checkVersionWithHostName(final String host) {
        LogUtil.logFormat("GameHelper checkVersionWithHostName enter : %s", host);

                // Without a context the client version cannot be read, so no update is reported.
                Context context = VideoManager.getInstance().getContext();

                if (context == null) {
                    onCheckVersionResult(Constant.UPDATE_NONE);
                    LogUtil.logFormat("GameHelper checkVersionWithHostName none 1");
                    return;
                }

                // A null server entry is reported as no update rather than as an error.
                VersionByIp verServerByIP = Utils.getVersionByIpAddress(host);

                if (verServerByIP == null) {
                    onCheckVersionResult(Constant.UPDATE_NONE);
                    LogUtil.logFormat("GameHelper checkVersionWithHostName none 2");
                    return;
                }

                LogUtil.logFormat("GameHelper checkVersionWithHostName IP : %s", verServerByIP.toString());

                String verClient = Utils.getVersionName(context);

                if(Utils.isNull(verClient)) {
                    onCheckVersionResult(Constant.UPDATE_NONE);
                    LogUtil.logFormat("GameHelper checkVersionWithHostName none 3");
                    return;
                }

                // Only the first two dot-separated parts count: client 2.3.1 gives main 2 and
                // release 3, and a bare 5 gives main 5 and release 0. Each part used must parse as
                // an integer, or parseInt throws NumberFormatException.
                String[] partsClient = verClient.split("\\.");
                int mainClient = Integer.parseInt(partsClient[0]);
                int releaseClient = partsClient.length > 1 ? Integer.parseInt(partsClient[1]) : 0;
                // Newer means a higher server main, or an equal main with a higher release. With
                // client 2.3, server 2.4 or 3.0 triggers an update, while server 2.3 or 1.9 does
                // not.
                if(verServerByIP.getMain() > mainClient
                        || (verServerByIP.getMain() == mainClient && verServerByIP.getRelease() > releaseClient)) {
                    // Only a newer server entry marked TYPE_IP_UPDATE_FORCE forces the update; an
                    // older or equal version reports none even if it is marked force.
                    if(verServerByIP.getType() == Constant.TYPE_IP_UPDATE_FORCE) {
                        onCheckVersionResult(Constant.UPDATE_FORCE);
                        LogUtil.logFormat("GameHelper checkVersionWithHostName force");
                    }
                    else {
                        onCheckVersionResult(Constant.UPDATE_NORMAL);
                        LogUtil.logFormat("GameHelper checkVersionWithHostName normal");
                    }
                }
                else {
                    onCheckVersionResult(Constant.UPDATE_NONE);
                    LogUtil.logFormat("GameHelper checkVersionWithHostName none 4");
                }
    }

    public static void gotoAppComment() {
        // Opens the same market listing as newVersion.
        LogUtil.logFormat("GameHelper gotoAppComment");

        final AppActivity activity = getAppActivity();

        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openAppInMarket();
                }
            });
        }
    }

    /**
     * When a session is present, stores the session, uid and creation time, refreshes the VoIP
     * config in the background, and broadcasts that login has completed.
     */
    public static void onLoginComplete (String session, String uid, long createTime) {
        // The session is masked in the log; the uid and create time appear as given.
        LogUtil.logFormat("GameHelper onLoginComplete : %s, %s, %s", "***", uid, createTime);


        // An absent session leaves the stored session, uid and create time untouched and sends no
        // broadcast.
        if(!Utils.isNull(session)) {
            MainApp.setSessionId(session);
            MainApp.setUid(uid);
            MainApp.setCreateTime(createTime);

            // 通知登陆成功

            Context context = VideoManager.getInstance().getContext();

            if (context != null) {

                // The config fetch runs on a new thread, so the broadcast below is sent without
                // waiting for it to finish.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = NetHandler.getInstance().getVoipConfig();

                        // The fetched config is applied to VideoManager on every login, even when
                        // it matches the stored copy.
                        VideoManager.getInstance().updateVoipConfig(jsonObject);

                        // The JSON text is compared with the persisted string. Only a change is
                        // saved, and only a change restarts capture by stopping then starting it,
                        // so capture picks up the config just applied.
                        if(!TextUtils.equals(jsonObject.toString(), KeyManager.getInstance().getVoipConfig())) {
                            LogUtil.logFormat("update voip config %s", jsonObject.toString());
                            KeyManager.getInstance().setVoipConfig(jsonObject.toString());

                            VideoManager.getInstance().stopVideoCapture();
                            VideoManager.getInstance().startVideoCapture();
                        }
                    }
                }).start();

                // Sent on the calling thread through LocalBroadcastManager, so only receivers in
                // this app process that are registered for this action see it.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.BROADCAST_ACTION_LOGIN_COMPLETE));
            }
        }
    }

    //
    //================ Utils =================
    //

    public static String stringUTF(byte[] aBytes) {
        // Starts as an empty string so that a decoding failure returns empty rather than null. The
        // Java platform requires UTF-8 support, and a null array throws from the String
        // constructor.
        String key = "";

        try {
            key = new String(aBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return key;
    }

    public static boolean getPeerFrame (int type, String fileName) {
        LogUtil.logFormat("GameHelper getPeerFrame : %s, %s", type, fileName);

        // Any type other than robot or human, or an absent file name, returns false without
        // writing a file.
        boolean isSaved = false;

        if(!Utils.isNull(fileName)) {
            // Robot snapshots come from the activity's random video frame, and human ones from the
            // temporary peer VoIP frame.
            if (type == Constant.SNAP_TYPE_ROBOT) {
                isSaved = generateRandomVideoFrameImageFile(fileName);
            } else if (type == Constant.SNAP_TYPE_HUMAN) {
                isSaved = generatePeerFrameImageFile(fileName);
            }
        }

        return isSaved;
    }

    private static boolean generateRandomVideoFrameImageFile (String fileName) {
        // The elapsed time is measured only for the log line; the returned value is the save
        // outcome.
        long startTime = System.currentTimeMillis();

        // A missing path, AppActivity or frame bitmap each returns false before any file is
        // created.
        String randomVideoPath = getShotPathWithName(fileName);

        if(Utils.isNull(randomVideoPath)) {
            return false;
        }

        AppActivity activity = getAppActivity();

        if(activity == null) {
            return false;
        }

        Bitmap bitmap = activity.getRandomVideoFrame();

        if(bitmap == null) {
            return false;
        }

        File file = new File(randomVideoPath);

        // Saved as JPEG at quality 80 into the cache path; the return value is FileHandler's
        // success flag.
        boolean isSaved = FileHandler.getInstance().saveBitmap(file, bitmap, 80, Bitmap.CompressFormat.JPEG);

        long currentTime = System.currentTimeMillis();

        LogUtil.logFormat("GameHelper generateRandomVideoFrameImageFile : %s", currentTime - startTime);

        return isSaved;
    }

    private static boolean generatePeerFrameImageFile (String fileName) {
        long startTime = System.currentTimeMillis();

        String peerFramePath = getShotPathWithName(fileName);

        if(Utils.isNull(peerFramePath)) {
            return false;
        }

        // Takes the temporary peer frame from VideoManager and converts it; a null bitmap stops
        // here with false.
        VoipImage voipImage = VideoManager.getInstance().getTempPeerVideoFrame();

        Bitmap bitmap = VideoManager.getInstance().createBitmapWithVoipImage(voipImage);

        if(bitmap == null) {
            return false;
        }

        int rotation = 0;

        // A rotation value of 1 turns the image 90 degrees; any other value, including 0, turns it
        // -90 degrees.
        if(voipImage.rotation == 1) {
            rotation = 90;
        }
        else {
            rotation = -90;
        }

        // The rotated bitmap is the one that gets saved; a null result from the rotation returns
        // false.
        Bitmap bitmapNew = FileHandler.getInstance().rotateBitmapFile(bitmap, rotation, true);

        if(bitmapNew == null) {
            return false;
        }

        File file = new File(peerFramePath);

        boolean isSaved = FileHandler.getInstance().saveBitmap(file, bitmapNew, 80, Bitmap.CompressFormat.JPEG);

        long currentTime = System.currentTimeMillis();

        LogUtil.logFormat("GameHelper generatePeerFrameImageFile : %s", currentTime - startTime);

        return isSaved;
    }

    public static String getShotPathWithName (String aName) {
        LogUtil.logFormat("GameHelper getShotPathWithName : %s", aName);

        // Stays null when the name or the cache directory is absent, which makes both frame
        // writers return false.
        String shotPath = null;

        if(!Utils.isNull(aName)) {
            String cacheDir = FileHandler.getInstance().getCacheDir();

            if(!Utils.isNull(cacheDir)) {
                // For cache directory C and name peer.jpg, the result is C/peer.jpg with Android's
                // slash separator; the name itself is not checked for separators.
                shotPath = cacheDir + File.separator + aName;
            }
        }

        return shotPath;
    }

    //
    //================ Payment IAB =================
    //

    public static void buyProductWithId (final String aPid) {
        LogUtil.logFormat("GameHelper buyProductWithId : %s", aPid);

        if(Utils.isNull(aPid)) {
            return;
        }

        final Activity activity = getActivityNow();
        if(activity != null) {

            // Runs on the UI thread because it builds and shows a dialog; the payment method list
            // is read from MainApp when the runnable runs, not when the call was made.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    List<PaymentMethodData> paymentMethodDatas = MainApp.getPaymentMethodDatas();

                    List<PaymentMethodData> temp = new ArrayList<>();

                    // In review mode only the first payment method is offered; otherwise every
                    // method is offered, and a null list yields an empty dialog list.
                    if(MainApp.isReviewMode() && paymentMethodDatas != null && paymentMethodDatas.size() > 0) {
                        temp.add(paymentMethodDatas.get(0));
                    }
                    else if(paymentMethodDatas != null) {
                        temp.addAll(paymentMethodDatas);
                    }

                    // Each offered method is given the requested product id before it reaches the
                    // dialog.
                    for(PaymentMethodData p : temp) {
                        p.setProductId(aPid);
                    }

                    DialogHandler.getInstance().showPaymentListDialog(activity, temp);
                }
            });

        }
    }

    public static void requestProducts () {
        InAppPayHandler.getInstance().getGoogleInAppBillingProductInfos();
    }

    public static void dealWithUnCompletedTransactionsWithUserId(final String aUserId) {
        LogUtil.logFormat("GameHelper dealWithUnCompletedTransactionsWithUserId : %s", aUserId);
    }

    public static void buyProductComplete (int aResult, String aPurchaseData) {
        LogUtil.logFormat("GameHelper buyProductComplete : %s, %s", aResult, aPurchaseData);

        // The paying flag and the waiting dialog are reset for every result, success or not,
        // before anything else happens.
        KeyManager.getInstance().setPaying(false);

        DialogHandler.getInstance().hideWaitingDialog();

        // Only result 0 passes the purchase data to InAppPayHandler for release; other results
        // just end the waiting state.
        if(aResult == 0) {
            InAppPayHandler.getInstance().releaseGoogleInAppBillingItem(aPurchaseData);
        }
    }

    //
    //================ other =================
    //

    public static void shareRecordShot(String aPath) {
        LogUtil.logFormat("GameHelper shareRecordShot : %s", aPath);

        if (Utils.isNull(aPath)) {
            return;
        }

        Activity activity = getActivityNow();

        if (activity == null) {
            LogUtil.logFormat("GameHelper shareRecordShot activity is null");
            return;
        }

        // The file must exist at call time; otherwise the share is abandoned with a log line.
        File file = new File(aPath);

        if (!file.exists()) {
            LogUtil.logFormat("GameHelper shareRecordShot file not found");
            return;
        }

        // Sends the file as a stream extra with an image MIME wildcard, so the system offers the
        // apps that accept images.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setType("image/*");

        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.logFormat("GameHelper shareRecordShot error : %s", e.getMessage());
            e.printStackTrace();
        }
    }

    public static void gotoFacebook(String aId) {

        LogUtil.logFormat("GameHelper gotoFacebook : %s", aId);

        if(Utils.isNull(aId)) {
            return;
        }

        Context context = VideoManager.getInstance().getContext();

        if(context == null) {
            return;
        }

        // The id is split on underscores and needs at least three parts: a_b_c gives ids[2] = c,
        // which is appended to the web URL prefix, while a_b does nothing.
        String[] ids = aId.split("_");

        if(ids.length >= 3) {
            String url = Constant.URL_FB_WEB_HEAD + ids[2];

            try {
                // When the Facebook package exists, the in-app prefix is put in front of the web
                // URL. If the package lookup throws, the catch logs it and no page is opened.
                if(Utils.isPackageExisted(context, Constant.PKG_FACEBOOK_APP)) {
                    context.getPackageManager().getPackageInfo(Constant.PKG_FACEBOOK_APP, 0);
                    url = Constant.URL_FB_WEB_INAPP_HEAD + url;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                LogUtil.logFormat("GameHelper gotoFacebook error : %s", e.getMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * Each native method is implemented in a native library, and calling one before that library
     * is loaded throws UnsatisfiedLinkError. These first three return strings from the native
     * side.
     */
    public static native String getAdsPriorityOrder (int aType);

    public static native String getUserCountryCode ();

    public static native String getSelfNickName ();

    /**
     * Reports the version check result.
     * @param aType 0: no update, 1: update available, 2: forced update
     */
    public static native void onCheckVersionResult (int aType);

    //
    //========================GameExport===============================
    //

    public static native void onLoginMessage (int aResult);

    /**
     * Call and message-server events are handed to native code through these void methods; nothing
     * in this class invokes them.
     */
    public static native void onGameCallIncoming (String peerUserName, int pid);

    public static native void onGameCallAccept ();

    public static native void onGameCallReject ();

    public static native void onGameCallSuccess ();

    public static native void onGameCallFail ();
    public static native void onGameCallHangup ();
    public static native void onSystemMessage (String text);

    public static native void onMessageServerKickoff ();
    public static native void onMessageServerDisconnetSucess ();

    public static native void onSocialAuth (int result, String token, int type);

    /**
     * Video frames cross as raw byte arrays with width, height, rotation and a reverse flag, with
     * separate methods for the local camera and the peer.
     */
    public static native void onSelfVideoData(byte[] data, int width, int height, int rotation, boolean reverse);
    public static native void onPeerVideoData(byte[] data, int width, int height, int rotation, boolean reverse);
    public static native void onBotVideoDidEnd();

    public static native void onClearVideoData(boolean isPeerReady);

    public static native void onChatVideoPlayed(boolean isPeerReady);

    /**
     * getLanguage returns a value from the native side rather than delivering an event.
     */
    public static native int getLanguage();

    //
    //=========================payment iap======================
    //

    public static native boolean onPayResult (int result, String orderId, String productId);

    /**
     * Payment results and product lists are passed as strings, and the native side returns a
     * boolean for each.
     */
    public static native boolean onGetProducts (String productInfos);

    //
    //=========================payment state======================
    //

    public native static boolean isInMatchScene ();
}
