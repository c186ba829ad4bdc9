/*
 * Checks the remaining game exports under Robolectric: the bulletin dialog, outside links and
 * shares, the version check, analytics, the bot video, music and effects, audio routing, push
 * messages, the daily alarm and locale changes. Each test starts a Host with the activity launched
 * and clears ShadowGameHelper.calls. Every MediaPlayer created is collected in players. Results
 * are read from Robolectric shadows, static recorders such as Tracker.sentHits, and private fields
 * of the voice engine reached by reflection.
 */
package me.torrenor.papagame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.Host;
import host.ShadowGameHelper;
import host.ShadowVoipAndroid;
import me.torrenor.cleargame.GameHelper;
import me.torrenor.papagame.constant.Constant;
import me.torrenor.papagame.util.NotifyUtils;
import me.torrenor.papagame.util.SoundManager;
import me.torrenor.papagame.util.VideoManager;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipAudioManager;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ExportsTest {
    private Host host;
    private AppActivity activity;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        activity = host.launch().get();
        ShadowGameHelper.calls.clear();
        // Collects every MediaPlayer created during the test, so music checks can inspect the
        // instance the game made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Drains the queue of started activities and returns the last one, or null if none. Because
     * draining empties the queue, each call sees only starts made since the previous call.
     */
    private Intent lastStarted() {
        Intent last = null;
        for (Intent next; (next = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /**
     * Installing this package name is what makes feedback and page links switch from web addresses
     * to app scheme links.
     */
    private void installFacebookApp() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(host.app.getPackageManager()).installPackage(facebook);
    }

    /** A media file on the device that its decoder can play. */
    private String mediaFile(String name) throws Exception {
        File file = new File(host.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Registers a 60000 ms duration with no preparation delay, so a MediaPlayer or VideoView
        // given this path can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return file.getPath();
    }

    private static Object audioIO() {
        VoipAndroid voip = ReflectionHelpers.getField(VideoManager.getInstance(), "voip");
        // Reads the voice engine's private audioIO object, whose isUseEarpiece and isBluetooth
        // flags show the current route.
        return ReflectionHelpers.getField(voip, "audioIO");
    }

    @Test
    public void showBulletinLoadsTheUrlInAClosableDialog() {
        GameHelper.showBulletin("https://news.example/today");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WebView web = (WebView) dialog.getWindow().findViewById(R.id.web_bulletin);
        assertEquals("https://news.example/today", shadowOf(web).getLastLoadedUrl());
        // The bulletin view has JavaScript on and text zoom at 100; the close button dismisses the
        // dialog.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(100, web.getSettings().getTextZoom());
        dialog.getWindow().findViewById(R.id.view_btn_close).performClick();
        assertFalse(dialog.isShowing());

        GameHelper.showBulletin("");
        // An empty URL shows no new dialog, so the latest dialog is still the closed one.
        assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void facebookStoreAndShareLinksOpenTheRightPages() throws Exception {
        GameHelper.startFeedBack();
        assertEquals("https://www.facebook.com/ExampleGamePage/", lastStarted().getDataString());
        // A page id is taken from a three-part underscore name such as a_b_12345; a two-part name
        // like a_12345 opens nothing.
        GameHelper.gotoFacebook("a_b_12345");
        assertEquals("https://www.facebook.com/12345", lastStarted().getDataString());
        GameHelper.gotoFacebook("a_12345");
        assertNull(lastStarted());

        installFacebookApp();
        GameHelper.startFeedBack();
        assertEquals("fb://page/000000000000000", lastStarted().getDataString());
        GameHelper.gotoFacebook("a_b_12345");
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/12345", lastStarted().getDataString());

        // Both a new-version prompt and the comment request open the app's own store page.
        GameHelper.newVersion("1.1");
        assertEquals("market://details?id=me.torrenor.papagame", lastStarted().getDataString());
        GameHelper.gotoAppComment();
        assertEquals("market://details?id=me.torrenor.papagame", lastStarted().getDataString());

        File shot = new File(host.app.getCacheDir(), "shot.jpg");
        assertTrue(shot.createNewFile());
        GameHelper.shareRecordShot(shot.getPath());
        Intent share = lastStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // Sharing a missing file starts no activity.
        GameHelper.shareRecordShot(new File(host.app.getCacheDir(), "missing.jpg").getPath());
        assertNull(lastStarted());
    }

    @Test
    public void checkVersionComparesTheHostsAddressWithTheAppVersion() {
        assertEquals("1.0", GameHelper.getCurrentVersion());
        GameHelper.checkVersionWithHostName("127.1.1.1");
        GameHelper.checkVersionWithHostName("127.1.1.0");
        GameHelper.checkVersionWithHostName("127.1.0.1");
        GameHelper.checkVersionWithHostName("no-such-host.invalid");
        assertEquals("[onCheckVersionResult(2), onCheckVersionResult(1), onCheckVersionResult(0), onCheckVersionResult(0)]",
                ShadowGameHelper.callsNamed("onCheckVersionResult").toString());
    }

    @Test
    public void gaScreenAndEventReachTheTracker() {
        Tracker.sentHits.clear();
        GameHelper.gaScreen("Lobby");
        GameHelper.gaEvent("match", "start", "video");
        // The screen hit is recorded first and the event second, in call order.
        Map<String, String> screen = Tracker.sentHits.get(0);
        assertEquals("screenview", screen.get("type"));
        assertEquals("Lobby", screen.get("screen"));
        Map<String, String> event = Tracker.sentHits.get(1);
        assertEquals(Arrays.asList("match", "start", "video"),
                Arrays.asList(event.get("category"), event.get("action"), event.get("label")));
    }

    @Test
    public void theBotVideoPlaysOverTheGameEndsAndGivesItsFrame() throws Exception {
        String video = mediaFile("bot.mp4");
        GameHelper.playBotVideo(video);
        VideoView view = activity.getRandomVideoView();
        // The video view is placed directly in the parent view group and started with the given
        // path.
        assertTrue(view.getParent() == activity.getParentViewGroup());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(video, shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());

        // Gives the metadata retriever a 64x48 frame at time 0, which getPeerFrame with mode 0
        // saves as a non-empty file.
        ShadowMediaMetadataRetriever.addFrame(video, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        assertTrue(GameHelper.getPeerFrame(0, "bot.jpg"));
        assertTrue(new File(GameHelper.getShotPathWithName("bot.jpg")).length() > 0);

        // Completion reports the end to the game; stopBotVideo then hides the view with GONE.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(ShadowGameHelper.calls.contains("onBotVideoDidEnd()"));
        GameHelper.stopBotVideo();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void backgroundMusicLoopsAndStopsAndEffectsPlay() throws Exception {
        SoundManager.playBackgroundMusic(new File(host.app.getCacheDir(), "none.mp3").getPath(), 1);
        // A missing music file creates no MediaPlayer at all.
        assertTrue(players.isEmpty());

        String music = mediaFile("bgm.mp3");
        SoundManager.playBackgroundMusic(music, 1);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertTrue(players.get(0).isLooping());
        SoundManager.stopBackgroundMusic();
        // Stopping moves the player to the END state, not only to STOPPED.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        String ring = mediaFile("ring.ogg");
        String effect = mediaFile("coin.ogg");
        VoipAndroid voip = ReflectionHelpers.getField(VideoManager.getInstance(), "voip");
        voip.playAudioEffect(ring, false, true, false, 0.3f);
        SoundManager.playEffect(effect, 0);
        // Both effects are checked on the voice engine's single audioEffect pool, so
        // SoundManager.playEffect also plays through it.
        Object soundPool = ReflectionHelpers.getField(ReflectionHelpers.getField(voip, "audioEffect"), "soundPool");
        ShadowSoundPool pool = shadowOf((android.media.SoundPool) soundPool);
        // Marking the paths as loaded fires the load-complete callback, which issues the plays
        // checked below.
        pool.notifyPathLoaded(ring, true);
        pool.notifyPathLoaded(effect, true);
        // The ring repeats with loop -1. The coin effect plays once at left volume 0.8, even
        // though it was passed 0.
        assertEquals(-1, pool.getPathPlaybacks(ring).get(0).loop);
        ShadowSoundPool.Playback played = pool.getPathPlaybacks(effect).get(0);
        assertEquals(0, played.loop);
        assertEquals(0.8f, played.leftVolume, 0f);
    }

    @Test
    public void earphonesAndBluetoothHeadsetsRouteTheAudio() throws Exception {
        shadowOf(host.app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice computer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(headset).setBluetoothClass(bluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET));
        shadowOf(computer).setBluetoothClass(bluetoothClass(BluetoothClass.Device.COMPUTER_LAPTOP));
        // A connected wearable headset is announced before music starts, and Host.settle lets its
        // handling finish.
        host.app.sendBroadcast(headsetState(headset, BluetoothAdapter.STATE_CONNECTED));
        Host.settle();

        SoundManager.playBackgroundMusic(mediaFile("bgm.mp3"), 1);
        host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Host.idle();
        // A wired plug sets the earpiece flag, and the engine stops using WebRTC; both change off
        // the main thread, so they are polled with waitFor.
        assertTrue(Host.waitFor(() -> ReflectionHelpers.<Boolean>getField(audioIO(), "isUseEarpiece")));
        ShadowVoipAndroid engine = Shadow.extract(ReflectionHelpers.getField(VideoManager.getInstance(), "voip"));
        assertTrue(Host.waitFor(() -> !engine.isUsingWebRTC()));

        host.app.sendBroadcast(headsetState(computer, BluetoothAdapter.STATE_CONNECTED));
        Host.settle();
        // A laptop's connection is ignored for routing, while the headset's connection and
        // disconnection turn the Bluetooth flag on and off.
        assertFalse(ReflectionHelpers.<Boolean>getField(audioIO(), "isBluetooth"));
        host.app.sendBroadcast(headsetState(headset, BluetoothAdapter.STATE_CONNECTED));
        assertTrue(Host.waitFor(() -> ReflectionHelpers.<Boolean>getField(audioIO(), "isBluetooth")));
        host.app.sendBroadcast(headsetState(headset, BluetoothAdapter.STATE_DISCONNECTED));
        assertTrue(Host.waitFor(() -> !ReflectionHelpers.<Boolean>getField(audioIO(), "isBluetooth")));
        SoundManager.stopBackgroundMusic();
    }

    @Test
    public void aBluetoothCallAfterARestoredOneTurnsScoOnAgain() {
        AudioManager audio = host.app.getSystemService(AudioManager.class);
        // Built directly with a null first argument, apart from the voice engine the other tests
        // use.
        VoipAudioManager manager = new VoipAudioManager(null, audio);
        // Two rounds check that a restore does not stop SCO from being turned on again in the next
        // call.
        for (int call = 0; call < 2; call++) {
            manager.storeAudioModeAndRoute();
            audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
            manager.setAudioRoute(false, true);
            assertTrue(audio.isBluetoothScoOn());
            manager.restoreAudioModeAndRoute();
            assertFalse(audio.isBluetoothScoOn());
        }
    }

    private static BluetoothClass bluetoothClass(int deviceClass) {
        // Calls BluetoothClass's int constructor by reflection to make a device class for the
        // shadowed devices.
        return ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, deviceClass));
    }

    private static Intent headsetState(BluetoothDevice device, int state) {
        return new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothProfile.EXTRA_STATE, state);
    }

    @Test
    public void pushMessagesShowANotificationAndATokenRefreshRegistersAgain() {
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        MyGcmListenerService gcm = Robolectric.buildService(MyGcmListenerService.class).create().get();
        Bundle other = new Bundle();
        other.putString("action", "other");
        other.putString("content", "ignored");
        // A message whose action is not message_notice posts no notification.
        gcm.onMessageReceived("sender", other);
        assertEquals(0, shadowOf(notifications).size());

        Bundle notice = new Bundle();
        notice.putString("action", "message_notice");
        notice.putString("content", "Your friend is online");
        gcm.onMessageReceived("sender", notice);
        // A message_notice push posts under the daily notification id, titled with the app name
        // and using the pushed content as its text.
        Notification shown = shadowOf(notifications).getNotification(Constant.NOTIFICATION_ID_DAILY);
        assertEquals("Papa Game", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your friend is online", shown.extras.getString(Notification.EXTRA_TEXT));

        // Drains services started at launch so the next read sees only the one a token refresh
        // starts.
        while (shadowOf(host.app).getNextStartedService() != null) {
            // services started at launch
        }
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(host.app).getNextStartedService().getComponent().getClassName());
    }


    @Test
    public void theDailyAlarmShowsAMatchingNotificationThatCanBeDismissed() throws Exception {
        ShadowAlarmManager alarms = shadowOf(host.app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Launch schedules a daily repeating alarm of the RTC_WAKEUP type.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);

        alarm.operation.send();
        Host.idle();
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        Notification daily = shadowOf(notifications).getNotification(Constant.NOTIFICATION_ID_DAILY);
        List<String> titles = Arrays.asList(host.app.getResources().getStringArray(R.array.notify_daily_titles));
        String[] contents = host.app.getResources().getStringArray(R.array.notify_daily_contents);
        // Title and text are picked at the same index of the two string arrays, so the text must
        // match the title's index.
        int index = titles.indexOf(daily.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(contents[index], daily.extras.getString(Notification.EXTRA_TEXT));

        NotifyUtils.getInstance().dismissDailyNotification(host.app);
        // Dismissing removes the daily notification from the manager.
        assertNull(shadowOf(notifications).getNotification(Constant.NOTIFICATION_ID_DAILY));
    }

    @Test
    public void aLocaleChangeFinishesTheGameAndEndsTheProcess() {
        Cocos2dxHelper.processTerminated = false;
        // A locale change finishes the activity and marks the process as terminated.
        host.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Host.idle();
        assertTrue(activity.isFinishing());
        assertTrue(Cocos2dxHelper.processTerminated);
    }
}
