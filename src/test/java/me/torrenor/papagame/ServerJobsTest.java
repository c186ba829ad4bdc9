/*
 * Robolectric tests of the app's server work. They cover signed payment methods from the tordaria
 * double and the jobs that GameHelper.onLoginComplete starts: session fields, voip settings,
 * registration and pending orders. They also cover the rate-limited pending-order check on resume,
 * push-token registration and order verification. setUp empties the static payment-method list so
 * each launch fills it again. tearDown puts GoogleApiAvailability back to SERVICE_MISSING and
 * makes InstanceID available again, undoing the static switches some tests flip.
 */
package me.torrenor.papagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import host.Host;
import host.ShadowGameHelper;
import host.TordariaServer;
import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.model.PaymentMethodData;
import me.torrenor.papagame.util.KeyManager;
import me.torrenor.papagame.util.NetHandler;
import me.torrenor.papagame.util.VideoManager;
import me.torrenor.voip.VoipAndroid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        MainApp.getPaymentMethodDatas().clear();
    }

    @After
    public void tearDown() {
        host.stop();
        GoogleApiAvailability.status = ConnectionResult.SERVICE_MISSING;
        InstanceID.unavailable = false;
    }

    /**
     * Joins method ids with single spaces and trims the trailing one; two methods give
     * "wm_google_play wm_fortumo".
     */
    private static String names(List<PaymentMethodData> methods) {
        StringBuilder names = new StringBuilder();
        for (PaymentMethodData method : methods) {
            names.append(method.getId()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void paymentMethodsComeSignedFromTheProviderAfterTheTwoDefaults() {
        host.launch();
        // Launch makes one provider request; with matching secrets none is refused, and cc and
        // paypal follow the two defaults.
        assertTrue(Host.waitFor(() -> host.tordaria.requests == 1));
        Host.settle();
        assertEquals("wm_google_play wm_fortumo cc paypal", names(MainApp.getPaymentMethodDatas()));
        assertEquals(0, host.tordaria.refusedRequests);
    }

    @Test
    public void aWrongSignIsRefusedAndOnlyTheDefaultsRemain() throws Exception {
        // The provider double is replaced by one with the same project key but a different secret,
        // so the signatures no longer match. It counts one refused request, and only the two
        // defaults stay listed.
        host.tordaria.stop();
        host.tordaria = new TordariaServer(host.app.getString(R.string.tordaria_project_key), "another secret").start();
        host.launch();
        assertTrue(Host.waitFor(() -> host.tordaria.refusedRequests == 1));
        Host.settle();
        assertEquals("wm_google_play wm_fortumo", names(MainApp.getPaymentMethodDatas()));
    }

    @Test
    public void loginCompleteKeepsTheSessionFetchesTheVoipConfigAndRunsTheLoginJobs() {
        // Play services are marked available, which goes with the later check that
        // RegistrationIntentService was started. The backend is given voip settings of 352x288 and
        // one pending order o-1.
        GoogleApiAvailability.status = ConnectionResult.SUCCESS;
        host.backend.voipSetting = "{\"video_width\":352,\"video_height\":288}";
        host.backend.pendingOrders.add("{\"orderId\":\"o-1\",\"itemId\":\"me.torrenor.papagame.005\"}");
        host.launch();
        // The paying flag is set before login so that the login jobs' reset of it can be seen.
        KeyManager.getInstance().setPaying(true);

        GameHelper.onLoginComplete("session-1", "uid-1", 1234L);
        assertEquals("session-1", MainApp.getSessionId());
        assertEquals("uid-1", MainApp.getUid());
        assertEquals(1234L, MainApp.getCreateTime());

        // The settings request carries the device, model, vendor, client version and session. The
        // stored config gains a cpu_level key that the backend reply did not contain, and the voip
        // engine is reconfigured to width 352.
        assertTrue(Host.waitFor(() -> KeyManager.getInstance().getVoipConfig().contains("352")));
        Map<String, String> request = host.backend.settingRequests.get(0);
        assertEquals(Build.DEVICE, request.get("device"));
        assertEquals(Build.MODEL, request.get("model"));
        assertEquals(Build.MANUFACTURER, request.get("vendor"));
        assertEquals("cleargame-1.0", request.get("client-version"));
        assertEquals("session-1", request.get("client-session"));
        assertTrue(KeyManager.getInstance().getVoipConfig().contains("\"cpu_level\""));
        VoipAndroid voip = ReflectionHelpers.getField(VideoManager.getInstance(), "voip");
        assertEquals(352, voip.getConfig().videoWidth);

        // The login jobs also clear the paying flag, start registration, deliver o-1 as a status-0
        // result and request the product list.
        assertFalse(KeyManager.getInstance().isPaying());
        assertTrue(startedServices().contains(RegistrationIntentService.class.getName()));
        assertTrue(Host.waitFor(() -> ShadowGameHelper.callsNamed("onPayResult").size() == 1));
        assertEquals("onPayResult(0, o-1, me.torrenor.papagame.005)", ShadowGameHelper.callsNamed("onPayResult").get(0));
        assertTrue(Host.waitFor(() -> !ShadowGameHelper.callsNamed("onGetProducts").isEmpty()));
    }

    /**
     * Drains the queue of started services, naming each by its component class or, for an intent
     * with no component, by its action.
     */
    private List<String> startedServices() {
        List<String> started = new java.util.ArrayList<>();
        for (Intent intent; (intent = shadowOf(host.app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void anEmptySessionDoesNothing() {
        host.launch();
        // An empty session id is ignored: the stored session stays null and no settings or
        // pending-order request is sent.
        MainApp.setSessionId(null);
        GameHelper.onLoginComplete("", "uid-2", 1L);
        Host.settle();
        assertNull(MainApp.getSessionId());
        assertTrue(host.backend.settingRequests.isEmpty());
        assertEquals(0, host.backend.pendingOrderRequests);
    }

    @Test
    public void pendingOrdersAreFetchedOnResumeAtMostOnceAMinuteAndNotWhilePaying() {
        ActivityController<AppActivity> controller = host.launch();
        GameHelper.onLoginComplete("session-3", "uid-3", 1L);
        // Login triggers the first pending-order fetch; the backend has none yet, so nothing is
        // reported.
        assertTrue(Host.waitFor(() -> host.backend.pendingOrderRequests == 1));
        assertTrue(ShadowGameHelper.callsNamed("onPayResult").isEmpty());

        host.backend.pendingOrders.add("{\"orderId\":\"o-2\",\"itemId\":\"me.torrenor.papagame.010\"}");
        // A resume right after login does not fetch again, because less than a minute has passed
        // since the last fetch.
        controller.pause().resume();
        Host.settle();
        assertEquals(1, host.backend.pendingOrderRequests);

        // After 61 s of looper time the interval has passed, yet with the paying flag set the
        // resume still skips the fetch. Clearing the flag lets the next resume fetch and deliver
        // o-2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        KeyManager.getInstance().setPaying(true);
        controller.pause().resume();
        Host.settle();
        assertEquals(1, host.backend.pendingOrderRequests);

        KeyManager.getInstance().setPaying(false);
        controller.pause().resume();
        assertTrue(Host.waitFor(() -> ShadowGameHelper.callsNamed("onPayResult").size() == 1));
        assertEquals("onPayResult(0, o-2, me.torrenor.papagame.010)", ShadowGameHelper.callsNamed("onPayResult").get(0));
    }

    @Test
    public void registrationSendsTheInstanceIdTokenAndNotANullOne() {
        // One token is sent with fixed app, device type and provider values, and a device token
        // prefixed "GCM:". When InstanceID is unavailable, nothing more is sent.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).handleIntent();
        assertEquals(1, host.backend.tokens.size());
        Map<String, String> sent = host.backend.tokens.get(0);
        assertEquals("3100", sent.get("app_id"));
        assertEquals("2", sent.get("device_type"));
        assertEquals("1", sent.get("provider"));
        assertTrue(sent.get("device_token").startsWith("GCM:"));

        InstanceID.unavailable = true;
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).handleIntent();
        assertEquals(1, host.backend.tokens.size());
    }

    @Test
    public void verifyPaymentOrderIsTrueOnlyForCode2000() {
        // The backend double's default answer makes verification return true and records the order
        // id; the error codes 4001 and -1 both make it return false.
        assertTrue(NetHandler.getInstance().verifyPaymentOrder("googleplay", "o-3", "me.torrenor.papagame.001"));
        assertEquals("o-3", host.backend.verifiedOrders.get(0).get("orderId"));
        host.backend.verifyErrorCode = 4001;
        assertFalse(NetHandler.getInstance().verifyPaymentOrder("googleplay", "o-4", "me.torrenor.papagame.001"));
        host.backend.verifyErrorCode = -1;
        assertFalse(NetHandler.getInstance().verifyPaymentOrder("googleplay", "o-5", "me.torrenor.papagame.001"));
    }
}
