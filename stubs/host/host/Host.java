/*
 * The host's part (Android, played by Robolectric): grants the manifest's permissions, starts the
 * stand-in servers and the Play Store's billing service, and launches the app as Android does
 * (SplashActivity, then the AppActivity it starts after 1 s). Used by the start and by the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.solrofen.im.UserAgentProxy;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import me.torrenor.papagame.AppActivity;
import me.torrenor.papagame.R;
import me.torrenor.papagame.SplashActivity;
import me.torrenor.papagame.util.AdHandler;
import me.torrenor.papagame.util.IMService;
import me.torrenor.papagame.util.VideoManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public BackendServer backend;
    public TordariaServer tordaria;
    public PlayStoreBillingService playStore;

    public static Host start() throws Exception {
        Host host = new Host();
        ShadowGameHelper.reset();
        newProcess();
        String[] permissions = host.app.getPackageManager()
                .getPackageInfo(host.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(host.app).grantPermissions(permissions);
        host.backend = new BackendServer().start();
        host.tordaria = new TordariaServer(host.app.getString(R.string.tordaria_project_key),
                host.app.getString(R.string.tordaria_secret_key)).start();
        host.playStore = new PlayStoreBillingService(host.app).bind();
        return host;
    }

    /**
     * Robolectric keeps the classes of a sandbox from test to test; a new process starts with fresh
     * singletons of the app, the IM library and the support library's broadcast manager.
     */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(VideoManager.class, "instance", null);
        ReflectionHelpers.setStaticField(IMService.class, "instance", null);
        ReflectionHelpers.setStaticField(UserAgentProxy.class, "instance", new UserAgentProxy());
        ReflectionHelpers.setStaticField(AdHandler.class, "instance", ReflectionHelpers.callConstructor(AdHandler.class));
        AdHandler.setTempAdId(0);
    }

    /** Launches the app: SplashActivity, its 1 s, then the AppActivity it asked for, created and resumed. */
    public ActivityController<AppActivity> launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException("SplashActivity started nothing");
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, next).setup();
        idle();
        return controller;
    }

    public void stop() {
        backend.stop();
        tordaria.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, so that background work settles. */
    public static void settle() {
        waitFor(() -> false, 300);
    }

    /** Runs the main looper until condition holds (background work posts to it), at most 5 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 5000);
    }

    private static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        idle();
        return condition.getAsBoolean();
    }
}
