/*
 * Chooses, creates and configures one shared audio back end for the current kind of audio use.
 * getInstance maps the I/O type and config to a device kind (OpenSL, Java or media player), stops
 * and replaces the held instance when the type or kind differs, and then rewrites the instance's
 * recorder source, stream type, sample rate and frame size on every call. Callers drive the result
 * through the start/stop wrappers and pause/resume, which call the subclass do* hooks and keep the
 * pause and resume flags consistent. The volatile flags are shared between the caller's thread and
 * the subclasses' audio threads, and the protected static config is read by getStreamType and by
 * subclasses.
 */
package me.torrenor.voip;

import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_RING;
import static android.media.AudioManager.STREAM_VOICE_CALL;
import static android.media.MediaRecorder.AudioSource.DEFAULT;
import static android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION;

import me.torrenor.voip.VoipAudioIO.AUDIO_DEVICE_TYPE;
import me.torrenor.voip.VoipAudioIO.AUDIO_IO_TYPE;

public abstract class VoipAudioDevice {
    public static final int AUDIO_DEVICE_NO_ERROR = 0;//无错误
    /**
     * The HD and plain constants hold the same values, so VOIP, message and other I/O types all
     * end up at 16000 Hz with a frame size of 320.
     */
    private static final int HD_SAMPLE_RATE = 16000;//高清采样率
    private static final int SAMPLE_RATE = 16000;//采样率
    private static final int FRAME_SIZE = (320);//帧大小
    private static final int HD_FRAME_SIZE = (320);//帧大小
    /**
     * Only one device is held at a time; when getInstance replaces it, the old object has already
     * been stopped in both directions.
     */
    private static VoipAudioDevice instance = null;
    protected static VoipConfig config;
    protected AUDIO_IO_TYPE audioIoType = AUDIO_IO_TYPE.NONE;
    protected boolean isEarpiece = false;
    protected boolean isBluetooth = false;
    protected volatile boolean isPlayerInit = false;        //播放是否初始化
    protected volatile boolean isRecorderInit = false;      //录音是否初始化
    protected volatile boolean isPlaying = false;           //是否正在播放
    protected volatile boolean isRecording = false;         //是否正在录音
    /**
     * isPause and the two isResume flags work as a pair: pause copies isPlaying and isRecording
     * into them before stopping, and resume restarts only what they recorded.
     */
    protected volatile boolean isPause = false;
    protected volatile boolean isResumePlaying = false;
    protected volatile boolean isResumeRecording = false;

    /**
     * Holds an android AudioSource value for the Java device or an OpenSL recording preset for the
     * OpenSL device, and 0 when the I/O type is not VOIP.
     */
    protected int recorderAudioSource;
    protected int recorderSampleRateInHz;
    protected int recorderFrameSize;

    protected int playerStreamType;
    protected int playerSampleRateInHz;
    protected int playerFrameSize;
    protected VoipAndroid.AudioCallback audioCallback = null;

    protected boolean isLocalFileTest = false;
    /**
     * getInstance only ever sets this to true, and only for OpenSL devices; a newly created Java
     * instance starts with false.
     */
    protected boolean ifNeedDetectZero = false;

    /**
     * Example: a VOIP request with config.audioDevice 0 resolves to OPENSL, so a held Java VOIP
     * instance is stopped and replaced by a new OpenSL one, which is then given its routing and
     * 16000 Hz settings. The method is synchronized, so concurrent callers cannot both build or
     * replace the instance.
     */
    public static synchronized VoipAudioDevice getInstance(AUDIO_IO_TYPE audioIoType, VoipConfig config, boolean isEarpiece, boolean isBluetooth) {
        AUDIO_DEVICE_TYPE deviceType = AUDIO_DEVICE_TYPE.NONE;
        if (audioIoType == AUDIO_IO_TYPE.VOIP) {
            if (config.audioDevice == 0) {
                deviceType = AUDIO_DEVICE_TYPE.OPENSL;
            } else {
                deviceType = AUDIO_DEVICE_TYPE.JAVA;
            }
        } else if (audioIoType == AUDIO_IO_TYPE.AUDIO_MESSAGE || audioIoType == AUDIO_IO_TYPE.VIDEO_MESSAGE) {
            deviceType = AUDIO_DEVICE_TYPE.JAVA;
        } else if (audioIoType == AUDIO_IO_TYPE.RINGTONE || audioIoType == AUDIO_IO_TYPE.MESSAGERECV || audioIoType == AUDIO_IO_TYPE.PLAYMUSIC) {
            deviceType = AUDIO_DEVICE_TYPE.MEDIA_PLAYER;
        }
        // Recording and playback are both stopped before the reference is dropped, so the outgoing
        // device releases its audio objects and threads; false marks the stop as not caused by
        // audio focus.
        if (instance != null && (instance.audioIoType != audioIoType || instance.getDeviceType() != deviceType)) {
            instance.stopRecord();
            instance.stopPlay(false);
            instance = null;
            VoipLog.d("[VoipAudioDevice][getInstance] release instance");
        }
        if (instance == null) {
            if (deviceType == AUDIO_DEVICE_TYPE.JAVA) {
                instance = new VoipAudioDeviceJava();
            } else if (deviceType == AUDIO_DEVICE_TYPE.OPENSL) {
                instance = new VoipAudioDeviceOpenSL();
            } else if (deviceType == AUDIO_DEVICE_TYPE.MEDIA_PLAYER) {
                instance = new VoipAudioDeviceMediaPlayer();
            }
        }

        // These values are recomputed even when the instance is reused, so a change of earpiece or
        // Bluetooth routing is picked up; the Java subclass reads them when it next creates its
        // AudioTrack or AudioRecord.
        instance.recorderAudioSource = getRecorderAudioSource(deviceType, audioIoType, config, isEarpiece, isBluetooth);
        instance.playerStreamType = getPlayerStreamType(deviceType, audioIoType, config, isEarpiece, isBluetooth);
        if (audioIoType == AUDIO_IO_TYPE.VOIP) {
            instance.recorderSampleRateInHz = HD_SAMPLE_RATE;
            instance.recorderFrameSize = HD_FRAME_SIZE;
            instance.playerSampleRateInHz = HD_SAMPLE_RATE;
            instance.playerFrameSize = HD_FRAME_SIZE;
        } else if (audioIoType == AUDIO_IO_TYPE.AUDIO_MESSAGE || audioIoType == AUDIO_IO_TYPE.VIDEO_MESSAGE) {
            instance.recorderSampleRateInHz = SAMPLE_RATE;
            instance.recorderFrameSize = FRAME_SIZE;
            instance.playerSampleRateInHz = SAMPLE_RATE;
            instance.playerFrameSize = FRAME_SIZE;
        } else {
            instance.recorderSampleRateInHz = SAMPLE_RATE;
            instance.recorderFrameSize = FRAME_SIZE;
            instance.playerSampleRateInHz = SAMPLE_RATE;
            instance.playerFrameSize = FRAME_SIZE;
        }

        instance.audioIoType = audioIoType;
        instance.isEarpiece = isEarpiece;
        instance.isBluetooth = isBluetooth;
        if (deviceType == AUDIO_DEVICE_TYPE.OPENSL) {
            instance.ifNeedDetectZero = true; //只有在使用opensl的时候才打开这个功能
        }
        VoipLog.d("[VoipAudioDevice] [getInstance] " + instance.toString());
        return instance;
    }

    public void setAudioCallback(VoipAndroid.AudioCallback audioCallback) {
        this.audioCallback = audioCallback;
    }

    public AUDIO_IO_TYPE getAudioIoType() {
        return instance.audioIoType;
    }

    public int startPlay(VoipAudioDeviceCallback callback) {
        VoipLog.d("[VoipAudioDevice][startPlay] start");
        int ret = doStartPlay(callback);
        VoipLog.d("[VoipAudioDevice][startPlay] finished");
        return ret;
    }

    /**
     * Clearing the resume flags and isPause means an explicit stop made while paused is not undone
     * by a later resume.
     */
    public int stopPlay(boolean byAudioFocus) {
        VoipLog.d("[VoipAudioDevice][stopPlay] start");
        int ret = doStopPlay(byAudioFocus);
        isResumePlaying = false;
        isPause = false;
        VoipLog.d("[VoipAudioDevice][stopPlay] finished");
        return ret;
    }

    public int startRecord() {
        VoipLog.d("[VoipAudioDevice][startRecord] start");
        int ret = doStartRecord();
        VoipLog.d("[VoipAudioDevice][startRecord] finished");
        return ret;
    }

    public int stopRecord() {
        VoipLog.d("[VoipAudioDevice][stopRecord] start");
        int ret = doStopRecord();
        isResumeRecording = false;
        isPause = false;
        VoipLog.d("[VoipAudioDevice][stopRecord] finished");
        return ret;
    }

    /**
     * The snapshot has to be taken before the do* calls, because the stop hooks clear isPlaying
     * and isRecording. A second pause logs a warning and keeps the first snapshot, so resume still
     * restores the state that existed before the first pause.
     */
    public void pause(boolean byAudioFocus) {
        if (!isPause) {
            VoipLog.d("[VoipAudioDevice][pause] start");
            isResumePlaying = isPlaying;
            isResumeRecording = isRecording;
            doStopRecord();
            doStopPlay(byAudioFocus);
            isPause = true;
            VoipLog.d("[VoipAudioDevice][pause] finished");
        } else {
            VoipLog.w("[VoipAudioDevice][pause] is paused");
        }
    }

    /**
     * The callback passed here, not the one given at the original start, is handed to doStartPlay;
     * all three flags are cleared once the restarts have been attempted.
     */
    public void resume(VoipAudioDeviceCallback callback) {
        if (isPause) {
            VoipLog.d("[VoipAudioDevice][resume] start");
            if (isResumePlaying) {
                doStartPlay(callback);
            }
            if (isResumeRecording) {
                doStartRecord();
            }
            isResumePlaying = false;
            isResumeRecording = false;
            isPause = false;
            VoipLog.d("[VoipAudioDevice][resume] finished");
        } else {
            VoipLog.w("[VoipAudioDevice][resume] is resumed");
        }
    }

    // OpenSL ES 录音预设: 1 通用, 3 语音识别, 4 语音通话
    private static int getOpenSLRecordingPreset(AUDIO_IO_TYPE ioType, VoipConfig config, boolean isEarpiece, boolean isBluetooth) {
        // This default is returned whenever Bluetooth is active, for any I/O type; on the earpiece
        // one specific config.product value gets 3 and every other device gets 4, and on the
        // speaker the configured preset is used as given.
        int recordingPreset = 1;
        if (isBluetooth) {
            if (ioType == AUDIO_IO_TYPE.VOIP) {
            }
        } else {
            if (isEarpiece) {
                if (config.product.equals("MI 2S")) {
                    recordingPreset = 3;
                } else {
                    recordingPreset = 4;
                }
            } else {
                recordingPreset = config.audioRecordingPreset;
            }
        }
        return recordingPreset;
    }

    /**
     * With Bluetooth the result is STREAM_MUSIC for any I/O type, on the earpiece it is
     * STREAM_VOICE_CALL, and otherwise the configured stream type passes through unchanged.
     */
    private static int getOpenSLPlayingStreamType(AUDIO_IO_TYPE ioType, int streamType, boolean isEarpiece, boolean isBluetooth) {
        if (isBluetooth) {
            if (ioType == AUDIO_IO_TYPE.VOIP) {
                streamType = STREAM_MUSIC;
            } else {
                streamType = STREAM_MUSIC;
            }
        } else {
            if (isEarpiece) {
                streamType = STREAM_VOICE_CALL;
            }
        }
        return streamType;
    }

    /**
     * The recordingPreset parameter doubles as the result: Bluetooth VOIP and the earpiece both
     * yield VOICE_COMMUNICATION, Bluetooth for other types yields DEFAULT, and the speaker returns
     * the configured value, which must therefore already be an AudioSource constant.
     */
    private static int getAudioSource(AUDIO_IO_TYPE ioType, int recordingPreset, boolean isEarpiece, boolean isBluetooth) {
        if (isBluetooth) {
            if (ioType == AUDIO_IO_TYPE.VOIP) {
                recordingPreset = VOICE_COMMUNICATION;
            } else {
                recordingPreset = DEFAULT;
            }
        } else {
            if (isEarpiece) {
                recordingPreset = VOICE_COMMUNICATION;
            }
        }
        return recordingPreset;
    }

    /**
     * The checks run in a fixed order. RINGTONE is tested first and so wins over Bluetooth and
     * earpiece routing; then Bluetooth, then earpiece. Example: VOIP over Bluetooth gives
     * STREAM_VOICE_CALL, while VOIP on the speaker keeps config.audioStreamType. This method reads
     * the static config rather than a parameter.
     */
    private static int getStreamType(AUDIO_IO_TYPE ioType, int streamType, boolean isEarpiece, boolean isBluetooth) {
        if (ioType == AUDIO_IO_TYPE.RINGTONE) {
            if (config.product.equals("MI 5")) {
                streamType = STREAM_RING;
            } else {
                streamType = STREAM_MUSIC;
            }
        } else if (isBluetooth) {
            if (ioType == AUDIO_IO_TYPE.VOIP) {
                streamType = STREAM_VOICE_CALL;
            } else {
                streamType = STREAM_MUSIC;
            }
        } else {
            if (isEarpiece) {
                streamType = STREAM_VOICE_CALL;
            } else if (ioType == AUDIO_IO_TYPE.AUDIO_MESSAGE || ioType == AUDIO_IO_TYPE.VIDEO_MESSAGE || ioType == AUDIO_IO_TYPE.MESSAGERECV || ioType == AUDIO_IO_TYPE.PLAYMUSIC) {
                streamType = STREAM_MUSIC;
            }
        }
        return streamType;
    }

    /**
     * Only VOIP gets a computed source; every other I/O type gets 0, which equals
     * MediaRecorder.AudioSource.DEFAULT when the Java recorder uses it for messages.
     */
    private static int getRecorderAudioSource(AUDIO_DEVICE_TYPE deviceType, AUDIO_IO_TYPE ioType, VoipConfig config, boolean isEarpiece, boolean isBluetooth) {
        int recorderAudioSource = 0;
        if (ioType == AUDIO_IO_TYPE.VOIP) {
            if (deviceType == AUDIO_DEVICE_TYPE.JAVA) {
                recorderAudioSource = getAudioSource(ioType, config.audioRecordingPreset, isEarpiece, isBluetooth);
            } else if (deviceType == AUDIO_DEVICE_TYPE.OPENSL) {
                recorderAudioSource = getOpenSLRecordingPreset(ioType, config, isEarpiece, isBluetooth);
            }
        }
        return recorderAudioSource;
    }

    /**
     * OpenSL has its own mapping, while Java and media-player devices share getStreamType.
     */
    private static int getPlayerStreamType(AUDIO_DEVICE_TYPE deviceType, AUDIO_IO_TYPE ioType, VoipConfig config, boolean isEarpiece, boolean isBluetooth) {
        int playerStreamType;
        if (deviceType == AUDIO_DEVICE_TYPE.OPENSL) {
            playerStreamType = getOpenSLPlayingStreamType(ioType, config.audioStreamType, isEarpiece, isBluetooth);
        } else {
            playerStreamType = getStreamType(ioType, config.audioStreamType, isEarpiece, isBluetooth);
        }
        return playerStreamType;
    }

    public int getPlayerStreamType() {
        return playerStreamType;
    }

    public abstract AUDIO_DEVICE_TYPE getDeviceType();

    @Override
    public String toString() {
        return "VoipAudioDevice{" +
                "audioDeviceType=" + getDeviceType() +
                ", audioIoType=" + audioIoType +
                ", isEarpiece=" + isEarpiece +
                ", isBluetooth=" + isBluetooth +
                ", isPlayerInit=" + isPlayerInit +
                ", isRecorderInit=" + isRecorderInit +
                ", isPlaying=" + isPlaying +
                ", isRecording=" + isRecording +
                ", recorderAudioSource=" + recorderAudioSource +
                ", recorderSampleRateInHz=" + recorderSampleRateInHz +
                ", recorderFrameSize=" + recorderFrameSize +
                ", playerStreamType=" + playerStreamType +
                ", playerSampleRateInHz=" + playerSampleRateInHz +
                ", playerFrameSize=" + playerFrameSize +
                '}';
    }

    /**
     * The hooks must tolerate repeated calls, because pause calls both stop hooks whatever the
     * current state, and the public wrappers do not check state before calling them.
     */
    public abstract int doStartPlay(VoipAudioDeviceCallback callback);

    public abstract int doStopPlay(boolean byAudioFucus);

    public abstract int doStartRecord();

    public abstract int doStopRecord();

    public abstract void setLocalTestFile(boolean isTest, String dataFilePath);

    public interface VoipAudioDeviceCallback {
        void onPlayFinished();
    }
}
