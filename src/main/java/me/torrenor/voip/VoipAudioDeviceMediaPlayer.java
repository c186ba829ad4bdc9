/*
 * Plays one audio file through MediaPlayer as a playback-only VoipAudioDevice: setMp3File picks
 * the file and loop flag, doStartPlay builds, prepares and starts a fresh player, and doStopPlay
 * stops and releases it. Start and stop lock the same instance and keep the inherited isPlayerInit
 * and isPlaying flags in step with the player; recording is refused.
 */
package me.torrenor.voip;

import android.media.MediaPlayer;
import android.net.Uri;

import me.torrenor.voip.VoipAudioIO.AUDIO_DEVICE_TYPE;

/**
 * 铃声、背景音乐等 mp3 的播放设备（MediaPlayer），不录音
 */
public class VoipAudioDeviceMediaPlayer extends VoipAudioDevice {
    private MediaPlayer mediaPlayer = null;
    private Uri uri;
    private boolean repeat;

    /**
     * Takes effect on the next doStartPlay; a player already running keeps its old file and loop
     * setting.
     */
    public void setMp3File(Uri uri, boolean repeat) {
        this.uri = uri;
        this.repeat = repeat;
    }

    @Override
    public AUDIO_DEVICE_TYPE getDeviceType() {
        return AUDIO_DEVICE_TYPE.MEDIA_PLAYER;
    }

    @Override
    public synchronized int doStartPlay(final VoipAudioDeviceCallback callback) {
        if (isPlaying) {
            VoipLog.w("[VoipAudioDeviceMediaPlayer] is already playing.");
            // A second start while playing returns 0 without touching the current player or its
            // callback.
            return 0;
        }
        if (uri == null) {
            return -1;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(playerStreamType);
            // Only the URI's path is used, so it must name a local file.
            mediaPlayer.setDataSource(uri.getPath());
            mediaPlayer.setLooping(repeat);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // With looping on, MediaPlayer does not report completion, so this fires only
                    // when repeat is false.
                    if (callback != null) {
                        callback.onPlayFinished();
                    }
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlayerInit = true;
            isPlaying = true;
        } catch (Exception e) {
            VoipLog.e("[VoipAudioDeviceMediaPlayer] start play failed: " + e.getMessage());
            // Releases any half-built player and clears both flags before -2 is reported and
            // returned.
            doStopPlay(false);
            if (audioCallback != null) {
                audioCallback.audioNotification(-2);
            }
            return -2;
        }
        return 0;
    }

    @Override
    public synchronized int doStopPlay(boolean byAudioFucus) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                VoipLog.w("[VoipAudioDeviceMediaPlayer] stop: " + e.getMessage());
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isPlayerInit = false;
        isPlaying = false;
        return 0;
    }

    @Override
    public int doStartRecord() {
        VoipLog.w("[VoipAudioDeviceMediaPlayer] recording is not supported");
        return -1;
    }

    @Override
    public int doStopRecord() {
        isRecording = false;
        return 0;
    }

    @Override
    public void setLocalTestFile(boolean isTest, String dataFilePath) {
        isLocalFileTest = isTest;
    }
}
