/*
 * Tracks transient audio focus for voice and media paths and manages the device's audio mode and
 * its speaker or Bluetooth SCO routing. requestAudioFocus and abandonAudioFocus share a lock and a
 * counter, so focus stays held while any granted request is outstanding; the real release happens
 * on a background thread two seconds later. Focus changes from the platform are posted to a
 * handler, which either forwards them to the callback or lowers the stream volume and later fades
 * it back. storeAudioModeAndRoute has to run before the mode and route are changed, so that
 * restoreAudioModeAndRoute has the original mode, speakerphone and SCO state to put back.
 */
package me.torrenor.voip;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public class VoipAudioManager {
    /**
     * Message codes for mAudioManagerHandler: FOCUSCHANGE carries the platform focus change in
     * arg1, and FADEDOWN and FADEUP each move the volume one step of 2.
     */
    private static final int FOCUSCHANGE = 1;
    private static final int FADEDOWN = 2;
    private static final int FADEUP = 3;

    /**
     * Receives the focus changes that volume fading does not handle: a gain with no duck pending,
     * a permanent loss and a transient loss. Every call arrives on the thread whose looper backs
     * mAudioManagerHandler.
     */
    public interface VoipAudioFocusChangeCallback {
        void audioFocusGainProcess();

        void audioFocusLossProcess();

        void audioFocusLossTransientProcess();
    }

    private VoipAudioFocusChangeCallback callback = null;
    private OnAudioFocusChangeListener processListener;
    private AudioManager audioManager;
    /**
     * Stream whose volume is saved and faded when focus is lost with ducking allowed; only
     * setAudioIOandStreamType sets it.
     */
    private int streamtype;
    private VoipAudioIO.AUDIO_IO_TYPE ioType;
    /**
     * True from a can-duck loss until the next gain, loss or unknown change; it tells the gain
     * case to fade the volume back up instead of calling the callback.
     */
    private volatile boolean isPausedinLossCanDuck = false;

    public VoipAudioManager(VoipAudioFocusChangeCallback callback, AudioManager audioManager){
        this.callback = callback;
        this.audioManager = audioManager;
        processListener = new OnAudioFocusChangeListener();
    }

    /**
     * Volume the stream had before ducking. Fades up stop at this level, and fades down stop at 7
     * or at this level if it is 6 or less. Both setAudioIOandStreamType and each can-duck loss
     * refresh it.
     */
    private int iVolumeIndex;
    public void setAudioIOandStreamType(VoipAudioIO.AUDIO_IO_TYPE iotype, int streamtype){
        this.ioType = iotype;
        this.streamtype = streamtype;

        if(audioManager!=null){
            iVolumeIndex = audioManager.getStreamVolume(this.streamtype);
            VoipLog.d("[VoipAudioManager][setAudioIOandStreamType]"+iVolumeIndex+",streamtype is " + this.streamtype);
        }
    }

    /**
     * Only MESSAGERECV skips the focus request; every other type, null included, gets true.
     */
    public boolean ifneedrequestAudioFocus(VoipAudioIO.AUDIO_IO_TYPE iotype){
        if(iotype == VoipAudioIO.AUDIO_IO_TYPE.MESSAGERECV){
            return false;
        }
        return true;
    }

    private boolean hasSpecialMusicProcess(Context context){
        boolean bIsSpecialMusic = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> rs = am.getRunningAppProcesses();
        context.getPackageManager();
        try {
            for (ActivityManager.RunningAppProcessInfo ra : rs) {
                if((ra.processName.indexOf("kugou")>0) ||(ra.processName.indexOf("duomi")>0) ||(ra.processName.indexOf("ttpod")>0)) {
                    bIsSpecialMusic = true;
                    VoipLog.d("haoran has kugou or duomi or ttpod");
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return bIsSpecialMusic;
    }

    private ReentrantLock lock = new ReentrantLock();
    private AtomicInteger gotFocusCount = new AtomicInteger(0);
    /**
     * Asks for transient gain on STREAM_MUSIC whatever iotype is, and counts each granted request
     * in gotFocusCount. A refused request leaves the count unchanged and returns false. Each true
     * result should be matched by one abandonAudioFocus call, because focus is only given up once
     * the count falls back to 0.
     */
    public boolean requestAudioFocus(VoipAudioIO.AUDIO_IO_TYPE iotype, Context context){
        lock.lock();
        int requested = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
        VoipLog.d("[VoipAudioManager][requestAudioFocus]requested : " + requested + ", iotype:"+iotype);

        if ( audioManager.requestAudioFocus(processListener, AudioManager.STREAM_MUSIC, requested) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            VoipLog.d("[VoipAudioManager][requestAudioFocus] got audio focus");
            int count = gotFocusCount.incrementAndGet();
            VoipLog.d("[VoipAudioManager][requestAudioFocus] ["+ Thread.currentThread().getId() +"] count = " + count);
            lock.unlock();
            return true;
        }else{
            VoipLog.d("[VoipAudioManager][requestAudioFocus] failed.");
            lock.unlock();
            return false;
        }
    }

    // Releases the focus after a delay, once no other request still holds it.
    public boolean abandonAudioFocus(){
        // The returned true only means the release was scheduled. If a request arrives within the
        // 2 seconds, it raises the count and the focus is kept. Example: the count is 1, abandon
        // is called, and a request inside the wait raises it to 2; the delayed thread then lowers
        // it to 1 and does not abandon.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Taking the same lock as requestAudioFocus keeps a grant and this
                // decrement-and-check from interleaving.
                lock.lock();
                // This check stops the count from going below 0 when abandon is called more often
                // than focus was granted.
                if(isGotFocus()){
                    gotFocusCount.decrementAndGet();
                }

                VoipLog.d("[VoipAudioManager][abandonAudioFocus] ["+ Thread.currentThread().getId() +"] count = " + gotFocusCount.get());
                if(gotFocusCount.get() == 0){
                    if(audioManager.abandonAudioFocus(processListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                        VoipLog.d("[VoipAudioManager][aboundAudioFocus] abandon audio focus.");
                    }else{
                        VoipLog.d("[VoipAudioManager][aboundAudioFocus] failed.");
                    }
                }
                lock.unlock();
            }
        }).start();
        return true;
    }

    /**
     * True while at least one granted request has not yet been matched by a delayed abandon.
     */
    public boolean isGotFocus(){
        return gotFocusCount.get() > 0 ? true : false;
    }

    /**
     * Passes each change to mAudioManagerHandler instead of acting on it here, so all focus and
     * fade logic runs in order on one thread.
     */
    class OnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener{

        public void onAudioFocusChange(int focusChange) {
            mAudioManagerHandler.obtainMessage(FOCUSCHANGE, focusChange, 0).sendToTarget();
        }
    }

    // Handles focus changes and fades the stream volume down/up in steps of 2.
    private Handler mAudioManagerHandler = new Handler(){
        // Current fade step. It starts at the value iVolumeIndex has when this field initializer
        // runs, which is 0, and each can-duck loss resets it from the live stream volume.
        int volumeIndex=iVolumeIndex;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOCUSCHANGE:
                    switch(msg.arg1)
                    {
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                            VoipLog.d("[VoipAudioManager][FocusChange]AUDIOFOCUS_GAIN");
                            // After a duck, a gain only fades the volume back. The callback hears
                            // about a gain only when no duck was pending.
                            if(isPausedinLossCanDuck){
                                VoipLog.d("[VoipAudioManager][FocusChange]restore volume");
                                // Cancelling the queued fade-down step stops the two fades from
                                // moving volumeIndex in opposite directions.
                                mAudioManagerHandler.removeMessages(FADEDOWN);
                                mAudioManagerHandler.sendEmptyMessage(FADEUP);
                                isPausedinLossCanDuck = false;
                            }else{
                                if(callback!=null){
                                    VoipLog.d("[VoipAudioManager][FocusChange]Don't need restore volume");
                                    callback.audioFocusGainProcess();
                                }
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            VoipLog.d("[VoipAudioManager][FocusChange]AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                            // Saves the current volume as the level to return to, then starts the
                            // fade down from it.
                            iVolumeIndex = audioManager.getStreamVolume(streamtype);
                            volumeIndex = iVolumeIndex;
                            mAudioManagerHandler.removeMessages(FADEUP);
                            mAudioManagerHandler.sendEmptyMessage(FADEDOWN);
                            isPausedinLossCanDuck = true;
                            break;
                        // Both kinds of loss cancel a fade-up but leave a running fade-down alone.
                        // They clear the duck flag, so the next gain goes to the callback instead
                        // of fading up.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            VoipLog.d("[VoipAudioManager][FocusChange]AUDIOFOCUS_LOSS");
                            mAudioManagerHandler.removeMessages(FADEUP);
                            isPausedinLossCanDuck = false;
                            if(callback!=null){
                                callback.audioFocusLossProcess();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            VoipLog.d("[VoipAudioManager][FocusChange]AUDIOFOCUS_LOSS_TRANSIENT");
                            mAudioManagerHandler.removeMessages(FADEUP);
                            isPausedinLossCanDuck = false;
                            if(callback!=null){
                                callback.audioFocusLossTransientProcess();
                            }
                            break;
                        // Any other change only clears the duck flag.
                        default:
                            isPausedinLossCanDuck = false;
                            break;
                    }
                    break;
                case FADEDOWN:
                    // Steps down by 2 every 10 ms while above 7, then settles at 7, or at the
                    // saved level if that is 6 or less. Example: saved 15 sets 13, 11, 9, then 7;
                    // saved 5 computes 3 but sets 5.
                    volumeIndex -= 2;
                    if(volumeIndex > 7){
                        mAudioManagerHandler.sendEmptyMessageDelayed(FADEDOWN, 10);
                    }else{
                        if(iVolumeIndex > 6){
                            volumeIndex = 7;
                        }else{
                            volumeIndex = iVolumeIndex;
                        }
                    }
                    VoipLog.d("[VoipAudioManager][FADEDOWN]setVolume = " + volumeIndex);
                    audioManager.setStreamVolume(streamtype, volumeIndex, 0);
                    break;
                case FADEUP:
                    // Steps up by 2 every 10 ms until it reaches the saved level, and the last
                    // step is clamped to that level. Example: from 7 with 12 saved, it sets 9, 11,
                    // then 12.
                    volumeIndex += 2;
                    if(volumeIndex < iVolumeIndex){
                        mAudioManagerHandler.sendEmptyMessageDelayed(FADEUP, 10);
                    }else{
                        volumeIndex = iVolumeIndex;
                    }
                    VoipLog.d("[VoipAudioManager][FADEUP]setVolume = " + volumeIndex);
                    audioManager.setStreamVolume(streamtype, volumeIndex, 0);
                    break;
                default:
                    break;
            }
        }
    };

    public boolean isHeadsetConnected() {
        return (audioManager.isWiredHeadsetOn());
    }

    public boolean isBluetoothConnected() {
        return audioManager.isBluetoothA2dpOn();
    }

    public int getAudioMode() {
        return audioManager.getMode();
    }

    public boolean isSpeakerphoneON() {
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Writes only when the state differs, so repeated calls with the same value do not reapply the
     * route.
     */
    public void setSpeakerphoneON(boolean on) {
        if (isSpeakerphoneON() != on) {
            audioManager.setSpeakerphoneOn(on);
        }
    }

    public boolean isBluetoothScoON() {
        return audioManager.isBluetoothScoOn();
    }

    /**
     * storeAudioModeAndRoute fills these fields. The restore methods use whatever they hold, so
     * without an earlier store they are the field defaults.
     */
    private int originAudioMode;
    private boolean originIsSpeakerphoneON;
    public void storeAudioModeAndRoute(){
        originAudioMode = audioManager.getMode();
        originIsSpeakerphoneON = audioManager.isSpeakerphoneOn();
        originIsBluetooth = audioManager.isBluetoothScoOn();
        VoipLog.d("[VoipAudioManager][storeAudioModeAndRoute] store audio setting mode = " + originAudioMode + ", speakerphone = "
                + originIsSpeakerphoneON + ", bluetooth = " + originIsBluetooth);
    }

    /**
     * Puts the saved mode back first, then hands the speaker and SCO state to restoreAudioRoute.
     */
    public void restoreAudioModeAndRoute(){
        if(audioManager.getMode() != originAudioMode){
            audioManager.setMode(originAudioMode);
        }

        restoreAudioRoute();
        VoipLog.d("[VoipAudioManager][storeAudioModeAndRoute] restore audio setting mode = " + audioManager.getMode() + ", speakerphone = "
                + audioManager.isSpeakerphoneOn() + ", bluetooth = " + audioManager.isBluetoothScoOn());
    }

    /**
     * With Bluetooth, VOIP or an earpiece without a wired headset gets MODE_IN_COMMUNICATION and
     * everything else gets MODE_NORMAL. Without Bluetooth, an earpiece without a headset gets
     * MODE_IN_COMMUNICATION; message, music and ringtone types get MODE_NORMAL; any other type
     * takes config.audioMode.
     */
    public void setAudioModeAndRoute(VoipAudioIO.AUDIO_IO_TYPE iotype, VoipConfig config, boolean useEarpiece, boolean isBluetooth){
        int toMode;
        VoipLog.d("[VoipAudioManager][setAudioModeAndRoute] try set: audio mode = " + config.audioMode + ", earpiece = "
                + useEarpiece + ", bluetooth = " + isBluetooth);
        if (isBluetooth) {
            if (iotype == VoipAudioIO.AUDIO_IO_TYPE.VOIP || (useEarpiece && !isHeadsetConnected())) {
                toMode = AudioManager.MODE_IN_COMMUNICATION;
            } else {
                toMode = AudioManager.MODE_NORMAL;
            }
        } else {
            if (useEarpiece && !isHeadsetConnected()) {
                toMode = AudioManager.MODE_IN_COMMUNICATION;
            } else {
                if(iotype == VoipAudioIO.AUDIO_IO_TYPE.AUDIO_MESSAGE
                        || iotype == VoipAudioIO.AUDIO_IO_TYPE.VIDEO_MESSAGE
                        || iotype == VoipAudioIO.AUDIO_IO_TYPE.MESSAGERECV
                        || iotype == VoipAudioIO.AUDIO_IO_TYPE.PLAYMUSIC
                        || iotype == VoipAudioIO.AUDIO_IO_TYPE.RINGTONE ){
                    toMode = AudioManager.MODE_NORMAL;
                } else {
                    toMode = config.audioMode;
                }
            }
        }
        // The mode is not touched while the device is in MODE_IN_CALL, even if the target differs.
        if ((toMode != getAudioMode()) && (getAudioMode() != AudioManager.MODE_IN_CALL)) {
            audioManager.setMode(toMode);
        }
        // The mode is set before the route because setAudioRoute starts SCO only when the mode is
        // already MODE_IN_COMMUNICATION.
        setAudioRoute(useEarpiece, isBluetooth);
        VoipLog.d("[VoipAudioManager][setAudioModeAndRoute] set result: audio mode = " + audioManager.getMode() + ", speakerphone = "
                + audioManager.isSpeakerphoneOn() + ", bluetooth sco = " + audioManager.isBluetoothScoOn());
    }

    /**
     * Forces MODE_IN_COMMUNICATION for a handset and MODE_NORMAL otherwise, and again leaves
     * MODE_IN_CALL alone.
     */
    public void resetSpecialAudioMode(boolean isHandset){
        if(isHandset){
            if((getAudioMode() != AudioManager.MODE_IN_COMMUNICATION) && (getAudioMode() != AudioManager.MODE_IN_CALL)){
                VoipLog.d("[VoipAudioManager][resetSpecialAudioMode]setAudioMode result COMMUNICATION!");
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        }else{
            if((getAudioMode() != AudioManager.MODE_NORMAL) && (getAudioMode() != AudioManager.MODE_IN_CALL)){
                VoipLog.d("[VoipAudioManager][resetSpecialAudioMode]setAudioMode result NORMAL!");
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
    }

    /**
     * Turns the speaker on when useEarpiece is false and off when it is true, 200 ms later on a
     * new thread. The method returns at once, and it does nothing when there is no AudioManager.
     */
    public void resetSpecialAudioDevice(final boolean useEarpiece){
        if(audioManager!=null){
            VoipLog.d("[VoipAudioManager][setPhoneSpeakeron]set result speaker is " + !useEarpiece);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    setSpeakerphoneON(!useEarpiece);
                }
            }).start();
        }
    }

    private boolean originIsBluetooth;
    /**
     * This class's own record of whether it started SCO, kept apart from the platform's
     * isBluetoothScoOn. The delayed stop reads it to see whether SCO was switched on again in the
     * meantime.
     */
    private volatile boolean bluetoothScoOn = false;

    /**
     * With Bluetooth the speaker is always switched off; SCO stops for the earpiece and starts
     * otherwise, but only in MODE_IN_COMMUNICATION. Without Bluetooth the speaker follows
     * !isEarpiece and SCO is stopped.
     */
    public void setAudioRoute(boolean isEarpiece, boolean isBluetooth) {
        VoipLog.d("setAudioRoute isBluetooth=" + isBluetooth+",isEarpiece="+isEarpiece+",isheadset="+ isHeadsetConnected());
        if (isBluetooth) {
            setSpeakerphoneON(false);
            if (isEarpiece) {
                setScoRecordRoute(false);
            } else {
                if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                    VoipLog.d("setBluetoothScoOn true begin!");
                    setScoRecordRoute(true);
                }
            }
        } else {
            setSpeakerphoneON(!isEarpiece);
            setScoRecordRoute(false);
        }
    }

    /**
     * Stops SCO at once instead of through the delayed path and clears the local flag. The
     * platform SCO flag is set back to the saved value only if it now differs.
     */
    public void restoreAudioRoute() {
        setSpeakerphoneON(originIsSpeakerphoneON);
        if (isBluetoothScoON()) {
            audioManager.stopBluetoothSco();
        }
        bluetoothScoOn = false;
        if (originIsBluetooth != isBluetoothScoON()) {
            audioManager.setBluetoothScoOn(originIsBluetooth);
        }
    }

    /**
     * Turning SCO on happens at once and is skipped if this class already started it; turning it
     * off is deferred.
     */
    public void setScoRecordRoute(boolean on) {
        VoipLog.d("setScoRecordRoute on =" + on + ",isBluetoothScoOn = " + audioManager.isBluetoothScoOn() + ",ScoOn = "+bluetoothScoOn);
        if(on) {
            if(!bluetoothScoOn) {
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                bluetoothScoOn = true;
            }
        }
        else {
            // Because the flag is cleared first, an on call during the wait starts SCO again and
            // sets the flag, and the pending thread then skips the stop.
            if (bluetoothScoOn) {
                bluetoothScoOn = false;
                // SCO is stopped after a short delay on a separate thread, unless it was turned on again
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!bluetoothScoOn) {
                            audioManager.stopBluetoothSco();
                            audioManager.setBluetoothScoOn(false);
                        }

                    }
                }).start();
            }
        }
    }
}
