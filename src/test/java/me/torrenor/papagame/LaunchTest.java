/*
 * Robolectric tests of app startup: the splash screen's one-off setup and its timed hand-off to
 * AppActivity, AppActivity's create and destroy, and a second messaging init that must do nothing.
 * setUp starts a fresh Host and tearDown stops it. Library test doubles expose static counters and
 * lists (conversion reports, event activations, proxy registrations, analytics hits). Tests read
 * these before acting and assert on the change, so the checks hold whatever value a counter starts
 * at.
 */
package me.torrenor.papagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;
import com.facebook.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.Tracker;
import com.solrofen.im.UserAgentProxy;

import java.time.Duration;
import java.util.Map;

import host.Host;
import host.ShadowUserAgentProxy;
import me.torrenor.papagame.constant.Constant;
import me.torrenor.papagame.sns.FBLoginFragment;
import me.torrenor.papagame.util.AdHandler;
import me.torrenor.papagame.util.IMService;
import me.torrenor.papagame.util.InAppPayHandler;
import me.torrenor.papagame.util.KeyManager;
import me.torrenor.papagame.util.VideoManager;
import me.torrenor.voip.VoipAndroid;

import mp.MpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void splashInitialisesTheAppAndOpensAppActivityAfterOneSecond() {
        // The counters are read before the splash is created, so the checks below measure what
        // creating it adds rather than absolute totals.
        int reported = AdWordsConversionReporter.reported.size();
        int activations = AppEventsLogger.activations;
        int registrations = ShadowUserAgentProxy.registrations;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();

        assertEquals(registrations + 3, ShadowUserAgentProxy.registrations);

        assertFalse(IMService.getInstance().isMessageServerLogined());
        assertTrue(Chartboost.isStarted());
        assertEquals(reported + 1, AdWordsConversionReporter.reported.size());
        assertEquals(activations + 1, AppEventsLogger.activations);
        assertFalse(MainApp.getScreenSize().x == 0);
        // Scans every recorded analytics hit for one with category CHANNEL and action google_play;
        // the |= keeps the flag true once any hit has matched.
        boolean channelSent = false;
        for (Map<String, String> hit : Tracker.sentHits) {
            channelSent |= "CHANNEL".equals(hit.get("category")) && "google_play".equals(hit.get("action"));
        }
        assertTrue(channelSent);
        // Google Play services are missing: the daily notification is scheduled
        ShadowAlarmManager alarms = shadowOf(host.app.getSystemService(android.app.AlarmManager.class));
        // Reads the PendingIntent of the next scheduled alarm and checks that the intent saved in
        // it carries the daily notification action.
        assertEquals(Constant.ACTION_DAILY_NOTIFICATION, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());

        // The main looper is advanced by hand. At 999 ms nothing has been started yet, and one
        // more millisecond starts AppActivity, which fixes the splash delay at exactly 1000 ms of
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void appActivityCreateSetsUpTheGameVideoAdsAndPayments() {
        // The voip config is stored before launch so that AppActivity's create reads it; width 320
        // is then checked on the VoipAndroid held in VideoManager's private voip field.
        KeyManager.getInstance().setVoipConfig("{\"video_width\":320,\"video_height\":240}");
        ActivityController<AppActivity> controller = host.launch();
        AppActivity activity = controller.get();

        assertSame(activity, VideoManager.getInstance().getContext());
        VoipAndroid voip = ReflectionHelpers.getField(VideoManager.getInstance(), "voip");
        assertEquals(320, voip.getConfig().videoWidth);
        // Masks the window flags with FLAG_KEEP_SCREEN_ON; a non-zero result means create asked to
        // keep the screen on.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FBLoginFragment);
        assertTrue(shadowOf(host.app).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
        assertTrue(shadowOf(host.app).hasReceiverForIntent(new Intent(Intent.ACTION_LOCALE_CHANGED)));
        // Checks ad types 1 to 7 but skips 4, so six interstitial types must report loaded once
        // create has run.
        for (int type = 1; type <= 7; type++) {
            if (type != 4) {
                assertTrue("ad type " + type, AdHandler.getInstance().isInterstitialAdLoaded(type));
            }
        }
        assertNotNull(InAppPayHandler.getInstance().queryGoogleInAppBillingPurchaseItem(new String[] {"x"}, "inapp"));
        assertEquals("top.wematch.PAYMENT_BROADCAST_PERMISSION", MpUtils.getPaymentBroadcastPermission());
        assertEquals("0.99", InAppPayHandler.productInCountryMap.get("USme.torrenor.papagame.001"));
        // Waits until the tordaria double has received exactly one request, which launching the
        // activity triggers.
        assertTrue(Host.waitFor(() -> host.tordaria.requests == 1));

        // Driving the activity through pause, stop and destroy must unregister the headset
        // receiver that create registered.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(host.app).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
    }

    @Test
    public void imServiceInitIsNotRepeatedOnceTheProxyIsInitialised() {
        host.launch();
        // Registrations are counted after launch, so a repeated IMService init must add none. The
        // direct proxy init returning false shows the proxy already counts as initialised.
        int registrations = ShadowUserAgentProxy.registrations;
        IMService.getInstance().init(host.app);
        assertFalse(UserAgentProxy.getInstance().init("1.0", "cleargame-1.0", 0, host.app.getPackageName()));
        assertEquals(registrations, ShadowUserAgentProxy.registrations);
    }
}
