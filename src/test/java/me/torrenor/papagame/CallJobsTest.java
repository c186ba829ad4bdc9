/*
 * Exercises message-server login, game calls and camera capture through GameHelper under
 * Robolectric. Each test starts a Host with the activity launched, then drives the game's static
 * calls or ShadowUserAgentProxy server events. Host.idle runs the main looper. The callbacks the
 * game would receive are checked as strings recorded in ShadowGameHelper.calls. Private fields of
 * VideoManager and its capture are read by reflection to reach the voice engine's shadow and the
 * open camera. SurfaceView children of the activity's frame count the live camera previews.
 */
package me.torrenor.papagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import host.ShadowGameHelper;
import host.ShadowUserAgentProxy;
import host.ShadowVoipAndroid;
import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.util.IMService;
import me.torrenor.papagame.util.VideoManager;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipVideoCapture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    private Host host;
    private ActivityController<AppActivity> controller;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        controller = host.launch();
        // Drops callbacks recorded during launch so each test sees only its own.
        ShadowGameHelper.calls.clear();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static boolean received(String call) {
        return ShadowGameHelper.calls.contains(call);
    }

    private static ShadowVoipAndroid voipEngine() {
        // Reads VideoManager's private voip field and returns its Robolectric shadow, which
        // reports whether a call is up.
        VoipAndroid voip = ReflectionHelpers.getField(VideoManager.getInstance(), "voip");
        return Shadow.extract(voip);
    }

    private static VoipVideoCapture capture() {
        return ReflectionHelpers.getField(VideoManager.getInstance(), "voipVideoCapture");
    }

    /**
     * Counts only direct SurfaceView children of the activity's frame, which is how the tests
     * count open camera previews.
     */
    private int cameraViews() {
        ViewGroup frame = controller.get().getParentViewGroup();
        int count = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            count += frame.getChildAt(i) instanceof SurfaceView ? 1 : 0;
        }
        return count;
    }

    /** The camera hands the capture one NV21 frame of its preview size. */
    private static void cameraFrame() {
        VoipVideoCapture capture = capture();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 needs width*height*3/2 bytes: for example, a 640x480 preview gives 460800 bytes.
        capture.onPreviewFrame(new byte[size.width * size.height * 3 / 2], camera);
    }

    @Test
    public void loginAndLogoutReachTheGameAndAMissingArgumentSendsNothing() {
        // An empty session argument makes login return false, and no onLoginMessage callback
        // follows even after the looper runs.
        assertFalse(GameHelper.loginMessageServer("user", "", "im.example", "1.0", "US"));
        Host.idle();
        assertTrue(ShadowGameHelper.callsNamed("onLoginMessage").isEmpty());

        // While the server is unreachable login returns false; once reachable it succeeds and
        // reports code 0.
        ShadowUserAgentProxy.unreachable = true;
        assertFalse(GameHelper.loginMessageServer("user", "session", "im.example", "1.0", "US"));
        ShadowUserAgentProxy.unreachable = false;
        assertTrue(GameHelper.loginMessageServer("user", "session", "im.example", "1.0", "US"));
        Host.idle();
        assertTrue(received("onLoginMessage(0)"));
        assertTrue(GameHelper.isMessageServerLogin());

        // Server notices and a kick-off both arrive as game callbacks once the looper has run.
        ShadowUserAgentProxy.serverNotifies("maintenance at noon");
        ShadowUserAgentProxy.serverKicksOff();
        Host.idle();
        assertTrue(received("onSystemMessage(maintenance at noon)"));
        assertTrue(received("onMessageServerKickoff()"));

        // Logout reports its callback, and the login state turns false.
        GameHelper.logoutMessageServer();
        Host.idle();
        assertTrue(received("onMessageServerDisconnetSucess()"));
        assertFalse(GameHelper.isMessageServerLogin());
    }

    @Test
    public void anAcceptedGameCallStartsTheMediaAndTheHangupStopsIt() {
        assertTrue(GameHelper.gameCall("peer", 7));
        Host.idle();
        List<String> calls = ShadowGameHelper.calls;
        assertTrue(calls.indexOf("onGameCallAccept()") >= 0);
        // The accept callback is recorded before the success callback, and the voice engine is in
        // a call.
        assertTrue(calls.indexOf("onGameCallSuccess()") > calls.indexOf("onGameCallAccept()"));
        assertTrue(voipEngine().isCallUp());
        assertTrue(IMService.getInstance().getMediaConnect());
        // A recall is refused while the call is up and accepted again after the hangup.
        assertFalse(GameHelper.gameReCall("peer", 7));

        assertTrue(GameHelper.gameHangup("peer", 7));
        assertFalse(voipEngine().isCallUp());
        // Hanging up clears the video data with false.
        assertTrue(received("onClearVideoData(false)"));
        assertTrue(GameHelper.gameReCall("peer", 7));
    }

    @Test
    public void incomingCallsAreAnsweredAndThePeerEndsThem() {
        ShadowUserAgentProxy.peerCallsIn("caller", 3);
        Host.idle();
        assertTrue(received("onGameCallIncoming(caller, 3)"));
        // Accepting marks the media connection at once; the engine's call is up only after the
        // looper runs.
        GameHelper.gameCallAccept("caller", 3);
        assertTrue(IMService.getInstance().getMediaConnect());
        Host.idle();
        assertTrue(voipEngine().isCallUp());

        // A hangup from the peer ends the engine's call and clears the video data.
        ShadowUserAgentProxy.peerHangsUp("caller", 3);
        Host.idle();
        assertTrue(received("onGameCallHangup()"));
        assertTrue(received("onClearVideoData(false)"));
        assertFalse(voipEngine().isCallUp());

        ShadowGameHelper.calls.clear();
        GameHelper.gameCallReject("caller", 3);
        ShadowUserAgentProxy.peerRejects("caller");
        ShadowUserAgentProxy.peerGoesOffline("caller");
        Host.idle();
        assertTrue(received("onGameCallReject()"));
        assertTrue(received("onGameCallHangup()"));
        // After a reject and the peer going offline, the game gets the reject and hangup
        // callbacks, but no video clear is recorded.
        assertFalse(received("onClearVideoData(false)"));
    }

    @Test
    public void theCameraStartsOnceStopsAndItsFramesReachTheGame() {
        GameHelper.beginMedia();
        // beginMedia followed by resumeVideo leaves exactly one camera preview.
        GameHelper.resumeVideo();
        Host.idle();
        assertEquals(1, cameraViews());

        cameraFrame();
        List<String> self = ShadowGameHelper.callsNamed("onSelfVideoData");
        assertEquals(1, self.size());
        // Without a call a frame goes only to the self-video callback, whose last two arguments
        // are 270 and true.
        assertTrue(self.get(0), self.get(0).endsWith(", 270, true)"));
        assertTrue(ShadowGameHelper.callsNamed("onPeerVideoData").isEmpty());

        GameHelper.gameCall("peer", 1);
        Host.idle();
        cameraFrame();
        // Once a call is up, the same frame also reaches the peer-video callback.
        assertEquals(1, ShadowGameHelper.callsNamed("onPeerVideoData").size());

        GameHelper.pauseVideo();
        Host.idle();
        // pauseVideo removes the preview. resumeVideo followed at once by endMedia leaves none
        // after the looper runs.
        assertEquals(0, cameraViews());
        GameHelper.resumeVideo();
        GameHelper.endMedia();
        Host.idle();
        assertEquals(0, cameraViews());
    }

    @Test
    public void resumeRestartsTheCameraOnlyInAMatchWithASession() {
        controller.pause();
        Host.idle();
        MainApp.setSessionId("session");
        ShadowGameHelper.inMatchScene = false;
        controller.resume();
        Host.idle();
        // With a session but outside a match scene, resuming the activity opens no camera.
        assertEquals(0, cameraViews());

        controller.pause();
        ShadowGameHelper.inMatchScene = true;
        controller.resume();
        Host.idle();
        // Inside a match with a session, resume opens one preview and pause closes it.
        assertEquals(1, cameraViews());
        controller.pause();
        Host.idle();
        assertEquals(0, cameraViews());

        // An empty session id keeps resume from opening the camera, even inside a match.
        MainApp.setSessionId("");
        controller.resume();
        Host.idle();
        assertEquals(0, cameraViews());
    }

    /** A camera that opens but refuses the parameters it is given. */
    @Implements(Camera.class)
    public static class ShadowRefusingCamera extends ShadowCamera {
        static final List<Camera> opened = new ArrayList<>();

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to ShadowCamera.open, so the recorded camera is a working shadowed Camera.
            opened.add(ShadowCamera.open(cameraId));
            return opened.get(opened.size() - 1);
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            throw new RuntimeException("setParameters failed");
        }
    }

    @Test
    @Config(shadows = ShadowRefusingCamera.class)
    public void aCameraThatRefusesItsParametersIsReleasedBeforeTheDefaultOneOpens() {
        ShadowRefusingCamera.opened.clear();
        GameHelper.beginMedia();
        Host.idle();
        // Only one camera went through open(int); it ends up released. The capture holds a
        // different, unreleased camera, and one preview is shown.
        assertEquals(1, ShadowRefusingCamera.opened.size());
        assertTrue(shadowOf(ShadowRefusingCamera.opened.get(0)).isReleased());
        assertFalse(shadowOf((Camera) ReflectionHelpers.getField(capture(), "camera")).isReleased());
        assertEquals(1, cameraViews());
    }

    @Test
    public void changeCameraPositionSwitchesTheCameraWhileCapturing() {
        GameHelper.beginMedia();
        Host.idle();
        // After one switch the self-video callback's last argument is false. A second switch
        // brings back the 270, true ending. The preview count stays at one throughout.
        GameHelper.changeCameraPosition();
        Host.idle();
        cameraFrame();
        assertTrue(ShadowGameHelper.callsNamed("onSelfVideoData").get(0).endsWith(", false)"));

        GameHelper.changeCameraPosition();
        Host.idle();
        cameraFrame();
        assertTrue(ShadowGameHelper.callsNamed("onSelfVideoData").get(1).endsWith(", 270, true)"));
        assertEquals(1, cameraViews());
    }

    @Test
    public void getPeerFrameSavesTheLastPeerFrameAsAJpeg() throws Exception {
        // Before any media has started, there is no peer frame to save.
        assertFalse(GameHelper.getPeerFrame(1, "peer.jpg"));
        GameHelper.beginMedia();
        GameHelper.gameCall("peer", 1);
        Host.idle();
        cameraFrame();

        // An empty file name is refused even when a frame exists.
        assertFalse(GameHelper.getPeerFrame(1, ""));
        assertTrue(GameHelper.getPeerFrame(1, "peer.jpg"));
        byte[] jpeg = Files.readAllBytes(new File(GameHelper.getShotPathWithName("peer.jpg")).toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        Camera.Size size = ((Camera) ReflectionHelpers.getField(capture(), "camera")).getParameters().getPreviewSize();
        // The JPEG's width equals the preview height: for example, a 640x480 preview gives a
        // 480-pixel-wide image.
        assertEquals(size.height, options.outWidth);
    }
}
