/*
 * Robolectric tests of social sign-in through GameHelper for Facebook, QQ and WeChat, and of
 * logout, judged by the onSocialAuth calls ShadowGameHelper records. Each SDK double signs in only
 * when its static token or auth code is set, so leaving it null tests the failure path. setUp
 * clears the active Facebook session and the recorded calls; tearDown resets these statics.
 * Answers reach AppActivity by creating the screen the app opened and replaying that screen's
 * result into the activity.
 */
package me.torrenor.papagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.tencent.tauth.AuthActivity;
import com.tencent.tauth.Tencent;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import host.Host;
import host.ShadowGameHelper;
import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.util.KeyManager;
import me.torrenor.papagame.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Host host;
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        Session.setActiveSession(null);
        host = Host.start();
        activity = host.launch().get();
        ShadowGameHelper.calls.clear();
    }

    @After
    public void tearDown() {
        host.stop();
        LoginActivity.signedInAccessToken = null;
        AuthActivity.signedInAccessToken = null;
        WXAPIFactory.installed = false;
        WXAPIFactory.signedInAuthCode = null;
    }

    /**
     * Returns the most recent onSocialAuth call, or null when none has been recorded.
     */
    private String lastAuth() {
        java.util.List<String> auths = ShadowGameHelper.callsNamed("onSocialAuth");
        return auths.isEmpty() ? null : auths.get(auths.size() - 1);
    }

    /** The sign-in screen the app opened answers, and Android hands the answer back to AppActivity. */
    private void answer(Class<? extends Activity> screen, int requestCode) {
        // Drains the queue of started-for-result intents and keeps the last one with the given
        // request code.
        ShadowActivity.IntentForResult started = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode == requestCode) {
                started = next;
            }
        }
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity answered = Robolectric.buildActivity(screen, started.intent).create().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
    }

    @Test
    public void facebookLoginReportsTheTokenOrAFailure() {
        GameHelper.facebookLogin();
        Host.idle();
        answer(LoginActivity.class, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        // With no token set, the reply carries status 1 and null. Setting a token makes the same
        // flow report status 0 with that token.
        assertEquals("onSocialAuth(1, null, 13)", lastAuth());

        LoginActivity.signedInAccessToken = "fb-token";
        GameHelper.facebookLogin();
        Host.idle();
        answer(LoginActivity.class, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        assertEquals("onSocialAuth(0, fb-token, 13)", lastAuth());
    }

    @Test
    public void qqLoginReportsTheTokenOrAFailure() {
        GameHelper.qqLogin();
        Host.idle();
        answer(AuthActivity.class, Tencent.REQUEST_LOGIN);
        assertEquals("onSocialAuth(1, null, 11)", lastAuth());

        AuthActivity.signedInAccessToken = "qq-token";
        GameHelper.qqLogin();
        Host.idle();
        answer(AuthActivity.class, Tencent.REQUEST_LOGIN);
        assertEquals("onSocialAuth(0, qq-token, 11)", lastAuth());

        // Two bad replies follow: RESULT_OK with no data, and a response whose JSON holds only ret
        // 0 and no token. Each is reported as a failure with status 1.
        ShadowGameHelper.calls.clear();
        GameHelper.qqLogin();
        Host.idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"ret\":0}"));
        assertEquals("[onSocialAuth(1, null, 11), onSocialAuth(1, null, 11)]", ShadowGameHelper.callsNamed("onSocialAuth").toString());
    }

    @Test
    public void weChatLoginAnswersThroughWXEntryActivity() {
        // With WeChat not installed, the login fails at once with status 2 and no screen is
        // opened.
        GameHelper.weChatLogin();
        Host.idle();
        assertEquals("onSocialAuth(2, null, 10)", lastAuth());

        WXAPIFactory.installed = true;
        WXAPIFactory.signedInAuthCode = "wx-code";
        GameHelper.weChatLogin();
        Host.idle();
        // Skips started activities until it reaches the one aimed at WXEntryActivity, which
        // carries the SDK's answer; creating that activity delivers the auth code.
        Intent answer = shadowOf(host.app).getNextStartedActivity();
        while (!WXEntryActivity.class.getName().equals(answer.getComponent().getClassName())) {
            answer = shadowOf(host.app).getNextStartedActivity();
        }
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        assertEquals("onSocialAuth(0, wx-code, 10)", lastAuth());

        // With no auth code the same route reports status 1 and null.
        WXAPIFactory.signedInAuthCode = null;
        GameHelper.weChatLogin();
        Host.idle();
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(host.app).getNextStartedActivity()).create();
        assertEquals("onSocialAuth(1, null, 10)", lastAuth());
    }

    @Test
    public void socialLogoutClearsTheUserSessionAndUid() {
        // Logout clears the user name, session id and uid to empty strings rather than null, and
        // records no onSocialAuth call.
        KeyManager.getInstance().setLoginUserName("name");
        MainApp.setSessionId("session");
        MainApp.setUid("uid");
        GameHelper.socialLogout();
        assertEquals("", KeyManager.getInstance().getLoginUserName());
        assertEquals("", MainApp.getSessionId());
        assertEquals("", MainApp.getUid());
        assertTrue(lastAuth() == null);
    }
}
