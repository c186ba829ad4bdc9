/*
 * Checks the game's ad handling under Robolectric. Each test starts a Host, launches the activity,
 * drives GameHelper's ad calls, and asserts on AdHandler state, the ad classes' load counters and
 * the analytics hits collected in Tracker.sentHits. Static noFill flags make each ad network fail
 * its loads. Those flags and the hit list are static, so setUp and tearDown reset them to keep
 * tests from affecting each other.
 */
package me.torrenor.papagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdNetwork;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.Tracker;
import com.vungle.publisher.VunglePub;

import java.time.Duration;
import java.util.Map;

import host.Host;
import host.ShadowGameHelper;
import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.util.AdHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private Host host;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        // sentHits is a static list, so hits left by an earlier test would inflate the counts in
        // hits.
        Tracker.sentHits.clear();
    }

    @After
    public void tearDown() {
        host.stop();
        // The noFill flags are static and would otherwise leak a failing network into the next
        // test.
        AdNetwork.noFill = false;
        com.facebook.ads.InterstitialAd.noFill = false;
        Chartboost.noFill = false;
        VunglePub.noFill = false;
    }

    private void launch() {
        activity = host.launch().get();
    }

    private static void noAdsAnywhere() {
        AdNetwork.noFill = true;
        com.facebook.ads.InterstitialAd.noFill = true;
        Chartboost.noFill = true;
        VunglePub.noFill = true;
    }

    /**
     * Counts recorded hits whose category and action match exactly; a null label matches any
     * label. The loop holds the list's own lock while it reads.
     */
    private static int hits(String category, String action, String label) {
        int count = 0;
        synchronized (Tracker.sentHits) {
            for (Map<String, String> hit : Tracker.sentHits) {
                if (category.equals(hit.get("category")) && action.equals(hit.get("action"))
                        && (label == null || label.equals(hit.get("label")))) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void theKindsRequestedAtStartLoadAndMakeAnAdReady() {
        launch();
        // Types 1, 2, 3, 5, 6 and 7 each get a loaded interstitial at launch.
        for (int type : new int[] {1, 2, 3, 5, 6, 7}) {
            assertTrue("type " + type, AdHandler.getInstance().isInterstitialAdLoaded(type));
        }
        // Type 4 has no loaded interstitial, yet GameHelper still reports it ready.
        assertFalse(AdHandler.getInstance().isInterstitialAdLoaded(4));
        assertTrue(GameHelper.isAdReady(4));
    }

    @Test
    public void noAdIsReadyAndNothingShowsWhenNoneLoaded() {
        noAdsAnywhere();
        launch();
        assertFalse(GameHelper.isAdReady(2));
        GameHelper.showInterstitial(2);
        // With nothing loaded, showing type 2 records no ad_display hit at all.
        assertEquals(0, hits("ads", "ad_display", null));
    }

    @Test
    public void showInterstitialFollowsTheGamesPriorityOrder() {
        launch();
        // The game's priority string "4,6,2" is asked for with the requested type, and a
        // Chartboost display follows, logged with that order in the label.
        ShadowGameHelper.adsPriorityOrder = "4,6,2";
        GameHelper.showInterstitial(2);
        assertEquals(1, hits("ads", "ad_display", "ad_chartboost"));
        assertEquals(1, hits("ads_effect", "NONE_DISPLAY", "CHARTBOOST -> 4,6,2"));
        assertTrue(ShadowGameHelper.calls.contains("getAdsPriorityOrder(2)"));

        // With no priority order the gift interstitial is shown and a GIFT_DISPLAY effect is
        // logged.
        ShadowGameHelper.adsPriorityOrder = null;
        GameHelper.showInterstitial(2);
        assertEquals(1, hits("ads", "ad_display", "ad_gift"));
        assertEquals(1, hits("ads_effect", "GIFT_DISPLAY", null));

        int loads = AdNetwork.loadCount;
        InterstitialAd gift = ReflectionHelpers.getStaticField(AdHandler.class, "interstitialAdGift");
        gift.close();
        // Closing the shown gift ad starts exactly one new load; after the looper runs, type 2 is
        // loaded again.
        assertEquals(loads + 1, AdNetwork.loadCount);
        Host.idle();
        assertTrue(AdHandler.getInstance().isInterstitialAdLoaded(2));
    }

    @Test
    public void anUnloadedAskedKindFallsBackToALoadedOne() {
        AdNetwork.noFill = true;
        launch();
        // Type 2 cannot load when its network has no fill, yet showInterstitial(2) still displays
        // exactly one ad from another type.
        assertFalse(AdHandler.getInstance().isInterstitialAdLoaded(2));
        GameHelper.showInterstitial(2);
        assertEquals(1, hits("ads", "ad_display", null));
    }

    @Test
    public void aFailedLoadIsRetriedEveryFiveSecondsAtMostThreeTimes() {
        AdNetwork.noFill = true;
        launch();
        int first = AdNetwork.loadCount;
        // No retry has run 4.9 seconds after the failed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(first, AdNetwork.loadCount);
        for (int round = 1; round <= 3; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            // Each 5-second round adds three loads: after rounds 1, 2 and 3 the count is first+3,
            // first+6 and first+9.
            assertEquals(first + 3 * round, AdNetwork.loadCount);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Thirty more seconds add nothing, so retries stop after the third round.
        assertEquals(first + 9, AdNetwork.loadCount);
    }

    @Test
    public void theTopBannerIsShownWithItsListenerAndHidden() {
        launch();
        GameHelper.showBannerAds();
        Host.idle();
        // The banner is found by its id in the activity's parent view group once the looper has
        // run.
        AdView banner = (AdView) activity.getParentViewGroup().findViewById(R.id.id_ad_banner_top);
        assertTrue(banner.isLoaded());
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.click();
        // A click on the banner records both a display hit and a click hit, each labelled
        // ad_banner_top.
        assertEquals(1, hits("ads", "ad_display", "ad_banner_top"));
        assertEquals(1, hits("ads", "ad_click", "ad_banner_top"));

        GameHelper.hideBannerAds();
        // Hiding removes the banner view from the parent view group, not only its visibility.
        assertNull(activity.getParentViewGroup().findViewById(R.id.id_ad_banner_top));
    }
}
