/*
 * Wraps a native VoIP engine for Android calls, video messages, audio messages, MP3 playback and
 * image filters, and routes each request to either the native layer or Java-side audio devices.
 * Loading the class loads the native libraries and an optional local audio config, and the
 * constructor builds the config, audio IO, sound effects and an orientation listener. init then
 * creates the native callback and context handles, which most instance methods pass as their first
 * native argument until uninit destroys them. inAudioCall, guarded by inAudioCallLock, decides
 * whether sound goes through the native mixer or through VoipAudioIO and VoipAudioEffect. The
 * private nativeCallback methods pass events and frames on to the registered callback interfaces,
 * and video message listeners are kept per file name.
 */
package me.torrenor.voip;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.OrientationEventListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The implemented interfaces let VoipAudioIO ask for the native audio cache to be cleared and let
 * VoipVideoCapture push camera frames, which go to putVideoData with an orientation-corrected
 * face-lift value.
 */
public class VoipAndroid implements VoipAudioIO.ClearAudioCacheCallback, VoipVideoCapture.VideoCaptureCallback {
	/**
	 * startCall passes its mode integer to startVoipCall unchanged, and these are the named mode
	 * values.
	 */
	public static final int VOIP_MODE_COMPATIBLE = 0;
	public static final int VOIP_MODE_UDP = 1;
	public static final int VOIP_MODE_UDPLUS = 2;
	
	/**
	 * setFaceBeautyMode passes its int to the native layer unchanged, and these are the named mode
	 * values.
	 */
	public static final int FACEBEAUTY_NONE = 0;
	public static final int FACEBEAUTY_CLASSIC = 1;
	public static final int FACEBEAUTY_WARM_YELLOW = 2;
	public static final int FACEBEAUTY_SIMPLE_ELEGANT = 3;
	public static final int FACEBEAUTY_COLD_COOL = 4;
	
    /**
     * Pairs init with uninit. A second init only logs an error, and uninit without init only logs
     * an error, so native handles are never created twice or destroyed twice.
     */
    private boolean inited = false;
	/**
	 * Native context handle from createContext, passed to nearly every native call. It is 0 before
	 * init and after uninit, and onClearAudioCache checks for 0 before using it.
	 */
	private long context = 0;
	/**
	 * Native callback handle, created before the context because createContext takes it, and
	 * destroyed after the context in uninit.
	 */
	private long contextCallback;

	/**
	 * Last angle in degrees reported by the orientation listener on its sensor callback.
	 * onVideoCaptureData reads it to scale the face-lift value.
	 */
	private int deviceOrientation = 0;
	/**
	 * True from startAudioPipeline until stopCall or stopAudioPipeline. While true, MP3s, effects
	 * and message audio go through the native engine and Java devices are left to the call; while
	 * false, Java devices are started and stopped directly.
	 */
	private boolean inAudioCall = false;
	/**
	 * Held around every read and write of inAudioCall that is paired with a device start or stop,
	 * so a device change cannot interleave with a call starting or ending.
	 */
	private ReentrantLock inAudioCallLock = new ReentrantLock();
	AudioManager audioManager = null;
	private AudioCallback audioCallback = null;
	private VideoCallback videoCallback = null;
	/**
	 * Set by stopAllPlayingVideoMessage and cleared by restartAllPlayingVideoMessage. While set,
	 * startPlayingVideoMessage still registers listeners but does not start native playback.
	 */
	private boolean videoMsgAllStopped = false;
	/**
	 * Listeners per video message file. stopPlayingVideoMessage removes a file's key when its list
	 * becomes empty, and the decoded-image and notify callbacks only deliver for keys present
	 * here. Guarded by videoMsgPlayerCallbacksLock.
	 */
	private Map< String, List<VideoMsgPlayerCallback> > videoMsgPlayerCallbacks = new HashMap< String, List<VideoMsgPlayerCallback> >();
	private ReentrantLock videoMsgPlayerCallbacksLock = new ReentrantLock();
	/**
	 * Set when recording starts and set to null after the native stop, so recorder events arriving
	 * later are dropped.
	 */
	private VideoMsgRecorderCallback videoMsgRecorderCallback = null;
	private AudioMsgRecorderCallback audioMsgRecorderCallback = null;
	private AudioMsgPlayerCallback audioMsgPlayerCallback = null;
	/**
	 * File name of the last audio message started, kept so setUseEarpiece can start the same
	 * message again after switching to the earpiece.
	 */
	private String audioMsgFileName = null;

	/**
	 * The init documentation asks callers to pass 0 for the cpu argument.
	 */
	public static final int CPU_IPHONE4 = 0;
	public static final int CPU_IPHONE4S = 1;
	public static final int CPU_IPHONE5 = 2;
	public static final int CPU_IPHONE5S = 3;
	public static final int CPU_IPHONE6 = 4;
	
	/**
	 * setLogLevel writes the chosen level to both VoipLog and the native layer.
	 */
	public static final int LOG_ERROR = 0;
	public static final int LOG_WARNING = 1;
	public static final int LOG_INFO = 2;
	public static final int LOG_DEBUG = 3;

    /**
     * Set by loadVoipLibrary when the library file exists on external storage. In that case class
     * loading does not load the VoIP library, and the constructor loads it instead, because the
     * debuggable check needs a Context.
     */
    private static boolean loadSdcardLibrary = false;
    /**
     * Set when the external storage config file parses. From then on it overrides the caller's
     * JSON config in both the constructor and updateConfig.
     */
    private static boolean loadSdcardAudioConfig = false;

	private VoipConfig config = null;
	private VoipAudioIO audioIO;
	private VoipVideoCapture videoCapture;
	private VoipAudioEffect audioEffect;
	private ThreadCallback threadCallback;
	private OrientationEventListener orientationListener;

    private Handler handler;

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////  自带lib  ///////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////
	private static final String sdcardSoPath = "/sdcard/libvoip_android.so";
	/**
	 * Optional JSON file that, if present and parsable, replaces the config passed by the app.
	 */
	private static final String audioConfigPath = "/sdcard/audio_config.json";
    /**
     * Parsed once when the class loads, then reused for every VoipConfig built afterwards.
     */
    private static JSONObject localAudioConfig = null;


	static {
        // The network library is loaded first, then the VoIP library (or loading is deferred), and
        // then the local config is read, all before any constructor runs.
        System.loadLibrary("hwnetwork");
        loadVoipLibrary();
        localAudioConfig = loadAudioConfig();
        if (localAudioConfig != null) {
            loadSdcardAudioConfig = true;
        }
	}
	//////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 构造函数
	 * @param handler 主线程 Handler
	 * @param context SDK初始化接口传入的applicationContext
     * @param jsonConfig 配置的 JSON 对象
	 */
	public VoipAndroid(Handler handler, Context context, JSONObject jsonConfig){
		//////////////////////////////////////////////////////////////////////////////////////////////
		//////////////////////////////  自带lib  ///////////////////////////////////////////////////////
		if (loadSdcardLibrary) {
			// 仅可调试版本从 sdcard 加载测试库，发布版本加载自带库
			if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				// Copies the external library into app-private storage and loads it from there.
				loadVoipLibraryfromSDCard(context);
			} else {
				System.loadLibrary("voip_android");
			}
		}
		//////////////////////////////////////////////////////////////////////////////////////////////

		String manufacturer = Build.MANUFACTURER;
		String device = Build.DEVICE;
		String model = Build.MODEL;
		VoipLog.i("[VoipAndroid] manufactruer="+manufacturer+", device="+device+", model="+model);

        this.handler = handler;

		// The local file config wins entirely over jsonConfig, and updateConfig follows the same
		// rule.
		if (loadSdcardAudioConfig) {
            config = VoipConfig.loadLocalJsonConfig(localAudioConfig);
        } else {
            config = new VoipConfig(jsonConfig);
        }

		// The AudioManager comes from the application context and is shared with VoipAudioIO,
		// which receives it next.
		audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

		audioIO = new VoipAudioIO(audioManager, config, context);
		audioEffect = new VoipAudioEffect(context);
		videoCallback = null;
		
		threadCallback = new ThreadCallback();
        // Only stores the raw angle. The android listener reports ORIENTATION_UNKNOWN (-1) when
        // the device lies flat, and that value is stored as well.
        orientationListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                deviceOrientation = orientation;
            }
        };
        // init enables the listener again when it can detect orientation, so a later init after
        // uninit (which disables it) resumes updates.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
            VoipLog.d("OrientationEventListener enable");
        } else {
            orientationListener.disable();
            VoipLog.w("OrientationEventListener disable");
        }
	}

	public VoipConfig getConfig() { return config; }

	/**
	 * 初始化函数，app启动时调用
	 * 
	 * @param cpu CPU型号，现在填0 
	 * @param videoCapture VideoCapture的对象，用于获取设备方向。
	 */
	public void init(int cpu, VoipVideoCapture videoCapture, int localAspectRatio) {
		// The native context is created here, so native instance calls made before this point
		// receive a context of 0.
		VoipLog.i("[VoipAndroid][init] Enter");
		if (inited) {
			VoipLog.e("[VoipAndroid][init] already inited!");
		} else {
			inited = true;
			if (orientationListener.canDetectOrientation()) {
				orientationListener.enable();
			}

			this.videoCapture = videoCapture;
			// The external storage root is passed to createContext as its flurryPath argument.
			String documentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			// The callback handle must exist first because createContext takes it as its first
			// argument.
			contextCallback = createContextCallback();
			// The audio tuning values from the config are read only here. A later updateConfig
			// replaces the Java config object but does not recreate this context.
			context = createContext(  contextCallback, documentPath, 
	                                  cpu, 
									  config.audioUseWebRTC, config.audioAecOutGain, config.audioFarendGain, 
									  config.audioAecOutGainGame, config.audioFarendGainGame,
									  config.audioAecAggressiveLevel,
									  config.audioBubbleSpecialMode,
									  config.colorAlgorithm,
									  localAspectRatio );
			// Registered only after the context exists, although onClearAudioCache also checks for
			// a 0 context.
			audioIO.setClearAudioCacheCallback(this);
		}

		VoipLog.i("[VoipAndroid][init] Exit");
	}

	/**
	 * 
	 * 注册获取音频相关的callback
	 * 
	 * @param audioCallback audio相关的callback类的实例
	 */
	public void registerAudioCallback(AudioCallback audioCallback) {
		// Stored here for the native callbacks and the polling thread, and also handed to audioIO
		// for its own notifications.
		this.audioCallback = audioCallback;
		audioIO.setAudioCallback(audioCallback);
	}
	
	/**
	 * 
	 * 注册获取视频相关的callback
	 * 
	 * @param videoCallback video相关的callback类的实例
	 */
	public void registerVideoCallback(VideoCallback videoCallback) {
		this.videoCallback = videoCallback;
	}

	/**
	 *
	 * 开始音视频通话，由外置模式决定是否开始Video的pipiline。
	 *
	 * @param remote 对方账号（手机号或聊天号）
	 */
	public void startCall(String remote, int mode) {
		// Forwards directly and does not start audio devices; startAudioPipeline does that.
		startVoipCall(context, remote, mode);
	}

	/**
	 * 
	 * 开始音视频通话，由外置模式决定是否开始Video的pipiline。 SDP软编码版本
	 * 
	 * @param remote 对方账号（手机号或聊天号）
	 * @param audioSdp audio sdp
	 * @param videoSdp video sdp
	 */
	public void startCall(String remote, String audioSdp, String videoSdp, int selfUserIdInGroup) {
		String manufacturer = Build.MANUFACTURER;
		String device = Build.DEVICE;
		String model = Build.MODEL;
		VoipLog.i("[VoipAndroid] manufactruer="+manufacturer+", device="+device+", model="+model);
		// Logs the device identity again, then starts the call with the SDP strings and this
		// user's group id.
		startVoipCallWithSdp(context, remote, audioSdp, videoSdp, selfUserIdInGroup);
	}

	/**
	 * 
	 * 开始音频pipiline。
	 * 
	 * @param audioParam    音频参数
	 * @param useEarpiece   是否使用听筒
	 */
	public void startAudioPipeline(Activity activity, AudioParameter audioParam, boolean useEarpiece) {
		// The lock is held across the flag change and the device starts, so playMp3File or message
		// playback on another thread sees either no call or a call with devices already starting.
		inAudioCallLock.lock();
		// 设置到通话状态：告诉VoipAudioIO我们在通话中，同时开启Player和Recorder。
		inAudioCall = true;
		audioIO.startPlaying(activity, VoipAudioIO.AUDIO_IO_TYPE.VOIP, null, useEarpiece);
		// A null audioParam counts as send-and-receive, so the recorder starts. A recvOnly call
		// opens only the player.
		if (audioParam == null || !audioParam.recvOnly) {
			audioIO.startRecording(VoipAudioIO.AUDIO_IO_TYPE.VOIP);
		}
		inAudioCallLock.unlock();

		AudioParameter ap = audioParam;
		// Defaults to bitrate 0, not game mode and not receive-only, matching the recording
		// decision above.
		if (audioParam == null) {
			ap = new AudioParameter(0, false, false);
		}
		startVoipAudioPipeline(context, ap.bitrate, ap.isGameMode, ap.recvOnly);
		// Speaker gain is chosen by game mode, and setGameMode and stopAudioPipeline reapply it
		// when the mode changes.
		doSetSpeakerGain(context, audioIO.getSpeakerGain(ap.isGameMode));
	}

	/**
	 * 
	 * 开始视频pipiline。请使用 SDK 提供的摄像头接口获 YUV 数据。
	 * 
	 * @param videoParam    视频参数
	 */
	public void startVideoPipeline(VideoParameter videoParam) {
		VideoParameter vp = videoParam;
		if (videoParam == null) {
			// A null parameter gives bitrate 0 and send-and-receive.
			vp = new VideoParameter(0, false);
		}
		startVoipVideoPipeline(context, vp.bitrate, vp.recvOnly);
	}

	private void stopVideoPipeline() {
		stopVoipVideoPipeline(context);
	}

	/**
	 * The native pipeline stops first and the gain is reset to the non-game value, then the Java
	 * devices close and inAudioCall is cleared under the lock.
	 */
	private void stopAudioPipeline() {
		stopVoipAudioPipeline(context);
		doSetSpeakerGain(context, audioIO.getSpeakerGain(false));

		inAudioCallLock.lock();
		audioIO.stopRecording();
		audioIO.stopPlaying();
		inAudioCall = false;
		inAudioCallLock.unlock();
	}

	/**
	 * 停止音视频通话，由外置模式决定是否停止Video的pipiline。
	 */
	public void stopCall() {
		// Stops the native call and then the Java devices under the lock. It does not call the
		// stop-pipeline natives or reset the speaker gain.
		stopVoipCall(context);

		inAudioCallLock.lock();
		audioIO.stopRecording();
		audioIO.stopPlaying();
		inAudioCall = false;
		inAudioCallLock.unlock();
	}

	/**
	 * 
	 * 设置语音是否只接收（不发送）
	 * 
	 * @param audioRecvOnly 是否只接收（不发送）
	 */
	public void setAudioRecvOnly(boolean audioRecvOnly) {
		// The Java recorder is stopped or started before the native flag changes, so the native
		// engine is told to send only once capture is already running.
		if (audioRecvOnly) {
			audioIO.stopRecording();
		} else {
			audioIO.startRecording(VoipAudioIO.AUDIO_IO_TYPE.VOIP);
		}
		doSetAudioRecvOnly(context, audioRecvOnly);
	}
	
	/**
	 * 
	 * 设置视频是否只接收（不发送）
	 * 
	 * @param videoRecvOnly 是否只接收（不发送）
	 */
	public void setVideoRecvOnly(boolean videoRecvOnly) {
		doSetVideoRecvOnly(context, videoRecvOnly);
	}

	/**
	 *
	 * 设置群聊中observer数量
	 *
	 * @param observerCount 群聊中的observer数量
	 */
	public void updateObserverCountInGroupCall(int observerCount) {
		// Forwards the count to the native engine.
		doUpdateObserverCountInGroupCall(context, observerCount);
	}

	/**
	 * 
	 * 增加定格发送的群聊成员
	 * 
	 * @param userId 群聊中的 performer的 userId
	 */
	public void performerJoinInGroupCall(int userId) {
		// Forwards the user id to the native engine, and performerQuitGroupCall removes the same
		// id.
		doAddPerformerInGroupCall(context, userId);
	}
	
	/**
	 * 
	 * 移除定格发送的群聊成员
	 * 
	 * @param userId 群聊成员的 userId
	 */
	public void performerQuitGroupCall(int userId) {
		doRemovePerformerInGroupCall(context, userId);
	}

	/**
	 * 
	 * 设置本地窗口的大小，小窗口
	 * 
	 * @param sizeLevel S,M,L,		小、中、大窗口
	 * @param aspect 1, 0, -1, 	竖向窗口、正方形窗口、横向窗口
	 */
	public void setLocalWindow(WindowSizeLevel sizeLevel, int aspect) {
		// Sends the enum's 0-2 index rather than the enum itself, plus the aspect value as given.
		doSetLocalWindow(context, sizeLevel.index, aspect);
	}

	/**
	 * 
	 * 设置远程窗口的大小，主窗口
	 * 
	 * @param sizeLevel S,M,L,		小、中、大窗口
	 */
	public void setRemoteWindow(WindowSizeLevel sizeLevel) {
		// Sends the enum's 0-2 index.
		doSetRemoteWindow(context, sizeLevel.index);
	}
	
	/**
	 * 
	 * 在app里要退出音视频通话时调用。
	 * 
	 */
	public void uninit() {
		// Teardown runs in the reverse order of init: the context is destroyed before its callback
		// handle, then both fields go to 0 so onClearAudioCache and later calls see no context.
		VoipLog.i("[VoipAndroid][uninit] Enter");
		if (inited) {
			orientationListener.disable();
			destroyContext(context);
			destroyContextCallback(contextCallback);
			context = 0;
			contextCallback = 0;
			
			// Sets the flag that run polls, then join waits for the loop to end. An interrupt
			// during join is only logged, and inited is still cleared.
			threadCallback.toStop = true;
			try {
				threadCallback.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			inited = false;
		} else {
			VoipLog.e("[VoipAndroid][uninit] not inited!");
		}
		VoipLog.i("[VoipAndroid][uninit] Exit");
	}

	/**
	 * 
	 * 暂停音频IO。以下场景使用：
	 * 
	 * a). 设备进入后台或锁屏时调用；
	 * 
	 * b). 播放或录制与VoIP无关的音频时。
	 * 
	 */
	public void disableAudioIO() {
		// Pauses regardless of call state, while enableAudioIO resumes only during a call.
		audioIO.pause();
	}

	/**
	 * 恢复音频IO，仅在音频通话中生效。
	 * 
	 * 设备返回前台或解锁时调用。与 disableAudioIO 成对使用。
	 */
	public void enableAudioIO() {
		// Resume happens only in a call, so pausing for a background or unrelated sound outside a
		// call does not reopen devices here.
		inAudioCallLock.lock();
		if (inAudioCall) {
	        audioIO.resume();
	        // Devices resume first and then the native audio cache is cleared.
	        clearAudioCache(context);
	    }
        inAudioCallLock.unlock();
	}
	
	/**
	 * 开始mp3播放（或者支持的其他格式，比如aac），用于背景音乐或其他音乐特效的播放
	 *
     * @param uri URI路径，如果魔法表情的MP3，则path不为null
	 * @param fileName mp3文件名。用于过滤通知。可指定为NULL
	 * @param cache 是否缓存，如果为true，则首次加载时缓存整个文件，否则动态读文件。
	 * @param repeat 是否循环播放，如果为true，则文件结束后重新开始。
	 * @param crescendo 是否渐强，如果为true，则从0到10叠加。
     * @param force 保持接口，如果魔法表情就是强制mp3播放，否则如果前面有其他表情在播放，本接口会前面播放的会停止。
     * @param useEarPhone 是否使用听筒
     * @param type MP3 的类型，区分铃声，通知音，其他音乐
	 */
	public void playMp3File(Activity activity, final Uri uri, String fileName, boolean cache, final boolean repeat, boolean crescendo, boolean force, boolean useEarPhone, MP3_TYPE type) {
		// Routing: in a call, every type goes to the native mixer by fileName and uri is not used.
		// Outside a call, NOTIFICATION plays as an effect at volume 1 with fileName as the path,
		// while RINGTONE and MUSIC open a Java player on uri. cache and crescendo reach only the
		// native and effect paths.
		inAudioCallLock.lock();
		if(inAudioCall){
			doPlayMp3File(context, fileName, cache, repeat, crescendo);
		} else if(type == MP3_TYPE.NOTIFICATION) {
            playAudioEffect(fileName, cache, repeat, crescendo, 1);
        } else if (type == MP3_TYPE.RINGTONE) {
            // audioIO calls the setter with the device it opened for this type. The cast requires
            // that device to be a VoipAudioDeviceMediaPlayer.
            audioIO.startPlaying(activity, VoipAudioIO.AUDIO_IO_TYPE.RINGTONE, new VoipAudioIO.VoipAudioDataSourceSetter() {
                public void doSetDataSource(VoipAudioDevice device) {
                    ((VoipAudioDeviceMediaPlayer)device).setMp3File(uri, repeat);
                }
            }, useEarPhone);
        } else if (type == MP3_TYPE.MUSIC) {
            audioIO.startPlaying(activity, VoipAudioIO.AUDIO_IO_TYPE.PLAYMUSIC, new VoipAudioIO.VoipAudioDataSourceSetter() {
                public void doSetDataSource(VoipAudioDevice device) {
                    ((VoipAudioDeviceMediaPlayer)device).setMp3File(uri, repeat);
                }
            }, useEarPhone);
        }
        inAudioCallLock.unlock();
	}

    /**
     * Defaults the type to MUSIC, so outside a call the uri plays through the Java music player.
     */
    public void playMp3File(Activity activity, final Uri uri, String fileName, boolean cache, final boolean repeat, boolean crescendo, boolean force, boolean useEarPhone) {
        playMp3File(activity, uri, fileName, cache, repeat, crescendo, force, useEarPhone, MP3_TYPE.MUSIC);
    }

	/**
	 * 开始mp3播放 短音效
	 * @param path 文件路径
	 * @param cache 是否缓存，如果为true，则首次加载时缓存整个文件，否则动态读文件。
	 * @param repeat 是否循环播放，如果为true，则文件结束后重新开始。
	 * @param crescendo 是否渐强，如果为true，则从0到10叠加。
	 * @param volume 播放音量
	 */
	public void playAudioEffect(final String path, final boolean cache, final boolean repeat, boolean crescendo, float volume) {
		// In a call, path is mixed natively with cache and crescendo. Outside a call, audioEffect
		// plays it with repeat and volume only.
		VoipLog.d("[VoipAndroid][playAudioEffect] begin");
		inAudioCallLock.lock();
		if(inAudioCall){
			doPlayMp3File(context, path, cache, repeat, crescendo);
		} else {
			audioEffect.StartPlayEffect(path, repeat, volume);
		}
		inAudioCallLock.unlock();
	}
	
	/**
	 * Outside a call, audioEffect.end releases the effect player. During a call nothing is
	 * released, because effects were routed to the native mixer.
	 */
	public void releaseAudioEffect() {
		VoipLog.d("[VoipAndroid][releaseAudioEffect] begin");
		inAudioCallLock.lock();
		if(inAudioCall){
			VoipLog.d("[VoipAndroid][releaseAudioEffect] in call no need release soundpool");
		} else {
			audioEffect.end();
		}
		inAudioCallLock.unlock();
	}
	

	/**
	 * 停止mp3正在播放的文件。由于可能同时播放多个mp3，因此指定参数表示要停的文件。
	 * 
	 * @param fileName 停止文件。如果为null表示停止所有正在播放文件。
	 */
	public void stopMp3File(String fileName) {
		// The native stop always runs. Outside a call, audioIO.stopPlaying takes no file name, so
		// it ends whatever Java playback is open, such as a ringtone, whatever fileName was given.
		doStopMp3File(context, fileName);
		
		inAudioCallLock.lock();
		if (!inAudioCall) {
			audioIO.stopPlaying();
		}
		inAudioCallLock.unlock();
	}
	
	/**
	 * 停止所有mp3播放
	 */
	public void stopAllMp3Files() {
		// Same as stopMp3File but for all native files, and outside a call it also ends Java
		// playback.
		doStopAllMp3Files(context);
		
		inAudioCallLock.lock();
		if (!inAudioCall) {
			audioIO.stopPlaying();
		}
		inAudioCallLock.unlock();
	}
	
	/**
	 * 暂停正在播放的mp3文件。由于可能同时播放多个mp3，这里暂停所有文件。配对调用 VoipAndroid::resumeMp3
	 */
	public void pauseMp3() {
		// Outside a call this pauses audioIO as a whole, the same call disableAudioIO makes.
		inAudioCallLock.lock();
		if(inAudioCall){
	        doPauseMp3(context);
	    } else {
	    	audioIO.pause();
	    }
        inAudioCallLock.unlock();
	}
	
	/**
	 * 继续播放mp3文件。由于可能同时播放多个mp3，这里恢复所有文件。配对调用 VoipAndroid::pauseMp3
	 */
	public void resumeMp3() {
		// Mirrors pauseMp3: native resume in a call, otherwise audioIO.resume.
		inAudioCallLock.lock();
		if (inAudioCall) {
			doResumeMp3(context);
	    } else {
	    	audioIO.resume();
	    }
	    inAudioCallLock.unlock();
	}

	////////////////////////////////////////////////////////////////////////////////
	///////////////////////////  视频消息相关代码 ///////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * 设置视频消息最大录制时间。需要在 prepareRecordingVideoMessage 之前调用
	 * 
	 * @param seconds 最大录制时间
	 */
	public void setVideoMessageMaxDuration(int seconds) {
		// Forwards the limit to the native engine.
		doSetVideoMessageMaxDuration(context, seconds);
	}
	
	/**
	 * 创建录制视频消息的模板数据，或准备录制视频消息模板
	 * @param isAvatar 是否创建形象模板
	 * @param srcFileDir 原始文件目录
	 * @param avatarDir 形象模板目录
	 * @return 0 成功，小于0失败
	 */
	public int prepareRecordingVideoMessage(boolean isAvatar, String srcFileDir, String avatarDir) {
		// Avatar mode is rejected with -1 before the native call. For other inputs the method
		// returns 0 whatever the native side does.
		if (isAvatar) {
			VoipLog.e("[prepareRecordingVideoMessage] Avatar video message is not supported in this version!");
			return -1;
		}
		if (isAvatar && (TextUtils.isEmpty(srcFileDir) || TextUtils.isEmpty(avatarDir))) {
			return -1;
		}
		doPrepareRecordingVideoMessage(context, isAvatar, srcFileDir, avatarDir);
		return 0;
	}
	
	/**
	 * 根据原始图片生成动态视频形象模板
	 * @param templateDir 模板目录
	 * @param srcImageUrl 原始图片url
	 * @param srcFileDir 原始图片数据文件存放目录
	 * @param avatarDir 视频形象模板目录
	 * @param extraData 额外数据
	 * @return true 成功
	 */
	public static boolean createAvatarImageWithPicture(String templateDir, String srcImageUrl, String srcFileDir, String avatarDir, String extraData) {
		// Static, so it needs no context and works before init.
		return doCreateAvatarImageWithPicture(templateDir, srcImageUrl, srcFileDir, avatarDir, extraData);
	}
	
	/**
	 * 更换视频录制模板，需要单独在线程中执行避免阻塞
	 * @param templateDir 模板目录
	 */
	public void changeAvatarTemplate(String templateDir) {
		// Runs on the caller's thread, which the doc says should be a worker thread.
		doChangeAvatarTemplate(context, templateDir);
	}
	
	
	/**
	 * 开始视频消息的录制
	 * 此函数异步调用，在声音初始化完成时回调 videoMsgRecorderNotify 方法
	 * 
	 * @param fileName 待生成的视频消息文件路径
	 * @param callback 回调句柄
	 */
	public void startRecordingVideoMessage(String fileName, VideoMsgRecorderCallback callback) {
		// The Java recorder starts first, and the callback is stored before the native start, so
		// notifications or data from the native side find it.
		audioIO.startRecording(VoipAudioIO.AUDIO_IO_TYPE.VIDEO_MESSAGE);
		
		videoMsgRecorderCallback = callback;
		doStartRecordingVideoMessage(context, fileName, 16000);
	}
	
	/**
	 * 停止视频消息的录制</br>
	 * 
	 */
	public void stopRecordingVideoMessage() {
		// The native stop runs before the callback is cleared and before the Java recorder closes.
		doStopRecordingVideoMessage(context);
		videoMsgRecorderCallback = null;
		
		audioIO.stopRecording();
	}
	
	/**
	 * 关闭录制视频消息模板</br>
	 */
	public void unprepareRecordingVideoMessage() {
		doUnprepareRecordingVideoMessage(context);
	}

    /**
     * Passes the current inAudioCall value, read without taking inAudioCallLock, so audioIO can
     * apply the device change differently during a call.
     */
    public void resetSpecialAudioDevice(boolean useEarPhone) {
        if (audioIO != null) {
            VoipLog.d("[VoipAndroid][setPhoneSpeaker] start to set audioIO phone speaker");
            audioIO.resetSpecialAudioDevice(useEarPhone, inAudioCall);
        }
    }

	/**
	 * 开始视频消息的播放
	 * 此函数异步调用，在声音初始化完成时回调 videoMsgPlayerNotify 方法
	 * 
	 * @param fileName 待播放的视频消息文件路径
	 * @param withAudio 是否需要声音，启动声音需要申请VoIP电路，并可能导致界面不能进后台。
     * @param canEarPhone 是否使用听筒
	 */
	public void startPlayingVideoMessage(Activity activity, String fileName, boolean withAudio, VideoMsgPlayerCallback callback, boolean canEarPhone) {
		// A null file name is reported at once through the given callback with code -2, and
		// nothing is registered or started.
		if (null == fileName) {
			callback.videoMsgPlayerNotify(fileName, -2);
		} else {
			// During a call the player is already open, so only outside a call is a VIDEO_MESSAGE
			// player started.
			if (withAudio) {
				inAudioCallLock.lock();
				if (!inAudioCall) {
					audioIO.startPlaying(activity, VoipAudioIO.AUDIO_IO_TYPE.VIDEO_MESSAGE, null, canEarPhone);
				}
				inAudioCallLock.unlock();
			}
			
			videoMsgPlayerCallbacksLock.lock();
			// Creates the file's list on first use and never adds the same callback twice, so
			// repeated starts by one listener do not duplicate notifications.
			if (!videoMsgPlayerCallbacks.containsKey(fileName)) {
				List<VideoMsgPlayerCallback> callbacks = new ArrayList<VideoMsgPlayerCallback>();
				videoMsgPlayerCallbacks.put(fileName, callbacks);
			}
			List<VideoMsgPlayerCallback> callbacks = videoMsgPlayerCallbacks.get(fileName);
			if (!callbacks.contains(callback)) {
				callbacks.add(callback);
			}

			// Native playback starts for a request with audio, or when this is the file's only
			// listener, and only if playback is not globally stopped. For example, a second silent
			// view on a file already playing leaves the list at 2 and just shares the decoded
			// frames.
			if ((withAudio || callbacks.size() == 1) && !videoMsgAllStopped) {
				doStartPlayingVideoMessage(context, fileName, withAudio, 16000);
			}
			videoMsgPlayerCallbacksLock.unlock();
		}
	}
	
	/**
	 * 停止视频消息的播放</br>
	 * 异步调用 videoMsgPlayerNotify 方法
	 * 
	 * @param fileName 要停止播放的视频消息文件路径
	 * @param remainVideoPreview true 保留视频画面
	 * @param stopAudio 是否需要停止声音，停止声音会释放VoIP电路，并可能导致界面进后台。
	 */
	public void stopPlayingVideoMessage(String fileName, boolean remainVideoPreview, boolean stopAudio, VideoMsgPlayerCallback callback) {
		// Outside a call, a stop with audio closes the Java player. During a call the player
		// belongs to the call and stays open.
		inAudioCallLock.lock();
		if (stopAudio && !inAudioCall) {
			audioIO.stopPlaying();
		}
		inAudioCallLock.unlock();
		
		videoMsgPlayerCallbacksLock.lock();
		if (videoMsgPlayerCallbacks.containsKey(fileName)) {
			List<VideoMsgPlayerCallback> callbacks = videoMsgPlayerCallbacks.get(fileName);
			if (callbacks.contains(callback)) {
				// The native stop runs when audio is stopped or this is the last listener. The
				// preview is kept if asked for or if other listeners remain; for example, with two
				// listeners and stopAudio true, it stops with remainVideoPreview true.
				boolean onlyCallback = (1 == callbacks.size());
				if (stopAudio || onlyCallback) {
					doStopPlayingVideoMessage(context, fileName, remainVideoPreview || !onlyCallback);
				}
				// When the preview is kept, the callback stays registered, so it still receives
				// decoded images and is restarted by restartAllPlayingVideoMessage. Otherwise it
				// is removed, and the file key goes once no listeners are left.
				if (!remainVideoPreview) {
					callbacks.remove(callback);
					if (callbacks.isEmpty()) {
						videoMsgPlayerCallbacks.remove(fileName);
					}
				}
			}
		}
		videoMsgPlayerCallbacksLock.unlock();
	}
	
	/**
	 * 获取视频消息的长度，单位为毫秒
	 * @param fileName 待获取的视频消息文件路径
	 * @return 视频消息长度，-1 表示获取失败
	 */
	public int getVideoMessageDuration(String fileName) {
		return doGetVideoMessageDuration(context, fileName);
	}
	
	/**
	 * 停止所有视频消息播放，退出后台时需要调用
     * @param removeCallbacks 停止播放时是否一并删除 callbacks
	 */
	public void stopAllPlayingVideoMessage(boolean removeCallbacks) {
		VoipLog.d("stopAllPlayingVideoMessage, removeCallbacks=" + removeCallbacks);
		// The flag is set before the lock is taken, so a concurrent start that gets the lock
		// afterwards sees it and does not restart native playback.
		videoMsgAllStopped = true;
		videoMsgPlayerCallbacksLock.lock();
		for (Map.Entry<String, List<VideoMsgPlayerCallback>> entry : videoMsgPlayerCallbacks.entrySet()) {
			// Each file is stopped without keeping its preview. Listeners stay registered unless
			// removeCallbacks is true, which lets restartAllPlayingVideoMessage bring them back.
			doStopPlayingVideoMessage(context, entry.getKey(), false);
		}
		if (removeCallbacks) {
            try {
                videoMsgPlayerCallbacks.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		videoMsgPlayerCallbacksLock.unlock();
	}
	
	/**
	 * 重新开始所有视频消息的播放，回到前台时需要调用
	 */
	public void restartAllPlayingVideoMessage() {
		VoipLog.d("restartAllPlayingVideoMessage");
		// Every file still registered restarts without audio, even one that first played with
		// audio.
		videoMsgAllStopped = false;
		videoMsgPlayerCallbacksLock.lock();
		for (Map.Entry<String, List<VideoMsgPlayerCallback>> entry : videoMsgPlayerCallbacks.entrySet()) {
			doStartPlayingVideoMessage(context, entry.getKey(), false, 16000);
		}
		videoMsgPlayerCallbacksLock.unlock();
	}
	
	//////////////////////// 音频消息 ////////////////////////////////////
	
	/**
	 * 设置音频消息最大录制时间。
	 * 
	 * @param seconds 最大录制时间
	 */
	public void setAudioMessageMaxDuration(int seconds) {
		// Forwards the limit to the native engine.
		doSetAudioMessageMaxDuration(context, seconds);
	}
	
	/**
	 * 开始音频消息的录制</br>
	 * 异步调用 audioMsgRecorderNotify 方法
	 * 
	 * @param fileName 待生成的音频消息文件路径
	 * @param version 音频版本号, 0- speex窄带(250 => 3.5KB)，1- speex宽带，2- opus窄带(160=>1.7KB)，3- opus宽带
	 * @param callback 回调句柄
	 */
	public void startRecordingAudioMessage(String fileName, int version, AudioMsgRecorderCallback callback) {
		// Recording opens the Java recorder first, then stores the callback so early native data
		// finds it.
		audioIO.startRecording(VoipAudioIO.AUDIO_IO_TYPE.AUDIO_MESSAGE);
		
		audioMsgRecorderCallback = callback;
		doStartRecordingAudioMessage(context, fileName, version);
	}
	
	/**
	 * 停止音频消息的录制</br>
	 * 
	 */
	public void stopRecordingAudioMessage() {
		doStopRecordingAudioMessage(context);
		audioMsgRecorderCallback = null;
		
		audioIO.stopRecording();
	}
	
	/**
	 * 开始音频消息的播放
	 * 此函数异步调用，在声音初始化完成时回调 audioMsgPlayerNotify 方法
	 * 
	 * @param fileName 待播放的音频消息文件路径
	 * @param callback 回调句柄
     * @param canUseEarpiece 是否使用听筒
	 */
	public void startPlayingAudioMessage(Activity activity, String fileName, AudioMsgPlayerCallback callback, boolean canUseEarpiece) {
		// During a call the player is already open, so a Java AUDIO_MESSAGE player starts only
		// outside a call.
		inAudioCallLock.lock();
		if (!inAudioCall) {
			audioIO.startPlaying(activity, VoipAudioIO.AUDIO_IO_TYPE.AUDIO_MESSAGE, null, canUseEarpiece);
		}
		inAudioCallLock.unlock();
		
		audioMsgPlayerCallback = callback;
		// The file name is saved for setUseEarpiece, which stops and restarts this message when
		// switching to the earpiece.
		audioMsgFileName = fileName;
		doStartPlayingAudioMessage(context, fileName, 16000);
	}
	
	/**
	 * 停止音频消息的播放</br>
	 * 
	 */
	public void stopPlayingAudioMessage() {
		// Outside a call the Java player closes first, then the native stop, and only then is the
		// callback cleared.
		inAudioCallLock.lock();
		if (!inAudioCall) {
			audioIO.stopPlaying();
		}
		inAudioCallLock.unlock();
		doStopPlayingAudioMessage(context);
		audioMsgPlayerCallback = null;
	}
	
	/**
	 * 获取音频消息的长度，单位为毫秒
	 * @param fileName 待获取的音频消息文件路径
	 * @return 音频消息长度，-1 表示获取失败
	 */
	public int getAudioMessageDuration(String fileName) {
		return doGetAudioMessageDuration(context, fileName);
	}

	/**
	 * 获取麦克风分贝
	 * 硬件相关
	 */
	public int audioDB() {
		// Reads the current microphone level from the native engine. The polling thread calls this
		// as well.
		return getAudioDB(context);
	}	
	/**
	 * 获取麦克风是否是风噪音
	 * 硬件相关
	 */
	public boolean audioIsWind() {
		// Reads the native wind-noise flag. The polling thread calls this as well.
		return getAudioIsWind(context);
	}
	
	/**
	 * 游戏态打开
	 * 当底层检测到已经启动游戏后（微信、qq等），自动开启游戏态。
	 * 这样，网络判断有抉择，而且其他的配置也跟着变化
	 * @param isGameMode true,进入游戏态，false，进入手机音频态
	 */
	public void setGameMode(boolean isGameMode) {
		// The native mode changes first, then the speaker gain for that mode is applied, as
		// startAudioPipeline does.
		doSetGameMode(context, isGameMode);
		doSetSpeakerGain(context, audioIO.getSpeakerGain(isGameMode));
	}
	
	public void holdVideoPipeline() {
		// holdVideo and resumeVideo on the native side form a pair.
		holdVideo(context);
	}
	
	public void resumeVideoPipeline() {
		resumeVideo(context);
	}
	
	public void muteMicrophone() {
		// The mute pairs each forward a boolean to one native setter.
		setMuteMicrophone(context, true);
	}
	public void unmuteMicrophone() {
		setMuteMicrophone(context, false);
	}

	public void muteSpeaker() {
		setMuteSpeaker(context, true);
	}
	public void unmuteSpeaker() {
		setMuteSpeaker(context, false);
	}

	public void muteVoice() {
		setMuteVoice(context, true);
	}
	public void unmuteVoice() {
		setMuteVoice(context, false);
	}

    public void setUseEarpiece(boolean useEarpiece) {
		// audioIO returns the type of IO in use after the switch, and only an audio message moving
		// to the earpiece triggers the restart below.
		VoipAudioIO.AUDIO_IO_TYPE type = audioIO.setUseEarpiece(useEarpiece);
		if (type == VoipAudioIO.AUDIO_IO_TYPE.AUDIO_MESSAGE && useEarpiece) {
			// 切换到听筒时重新播放当前音频消息，期间不回调停止通知
			AudioMsgPlayerCallback savePlayerCallback = audioMsgPlayerCallback;
			audioMsgPlayerCallback = null;
			doStopPlayingAudioMessage(context);
			audioMsgPlayerCallback = savePlayerCallback;
			doStartPlayingAudioMessage(context, audioMsgFileName, 16000);
		}
		// A null argument lets audioIO pick the gain itself. WebRTC processing is then turned off
		// for the earpiece and on for the speaker, but only when the config enables WebRTC at all.
		doSetSpeakerGain(context, audioIO.getSpeakerGain(null));
		setUseWebRTC(!useEarpiece);
    }

	/**
	 * 蓝牙插电话
	 * 
	 * @param inBluetooth true 插入蓝牙，false 拔出蓝牙
	 */
	public void setBluetooth(boolean inBluetooth) {
		// Same WebRTC rule as setUseEarpiece: off while Bluetooth is connected, on when it is
		// removed, and only when the config enables WebRTC.
		audioIO.setBluetooth(inBluetooth);

		setUseWebRTC(!inBluetooth);
	}
	
    public VoipStatistics getStatistics() {
        // Calls the private native overload with the current context.
        return getStatistics(context);
    }

	public void setFaceBeautyMode(int mode) {
		// The face-beauty and blur setters each forward their ints to the native overload of the
		// same name with the current context.
		setFaceBeautyMode(context, mode);
	}

	public void setFaceBeautyLightAndColor(int averageY, int blackPointCount) {
		setFaceBeautyLightAndColor(context, averageY, blackPointCount);
	}

	public void setFaceBeautyTemplateStrength(int template) {
		setFaceBeautyTemplateStrength(context, template);
	}

	public void setFaceBeautyStrength(int strength) {
		setFaceBeautyStrength(context, strength);
	}

    public void setGaussBlur(boolean enable, int radius) {
        setGaussBlur(context, enable, radius);
    }

	public void gaussBlurImage(VoipImage image, int strength) {
		// A null image is ignored. The native blur works on image.data directly, using the image's
		// own width and height.
		if (null == image) return;
		gaussBlurImage(context, image.data, image.width, image.height, strength);
	}

	public void gaussBlurImagePart(VoipImage image, int len, int x, int y, int w, int h) {
		if (null == image) return;
		// len is passed in the native strength position, followed by the rectangle x, y, w, h
		// within the image.
		gaussBlurImagePart(context, image.data, image.width, image.height, len, x, y, w, h);
	}

	public void gaussBlurARGB(byte[] argb, int len, int w, int h, int x, int y, int rw, int rh) {
		// The public argument order (len, w, h) is reordered to the native order (w, h, len), with
		// len again as the strength.
		gaussBlurARGB(context, argb, w, h, len, x, y, rw, rh);
	}

    public void setQosParam(String param) {
        // Forwards the QoS string unchanged.
        setQosParam(context, param);
    }

	public void setLogLevel(int level) {
		// The Java log level is set before the native one, so both use the same LOG_ value.
		VoipLog.logLevel = level;
		doSetLogLevel(level);
	}

	public void enableProcessor(int id, boolean enable) {
		// Forwards the processor id and on/off flag unchanged.
		doEnableProcessor(context, id, enable);
	}

    /////////////////////////////////////////////////////////
    /////////////  以下两个接口都可以将 VoipImage 转换成 Bitmap
    /////////////  推荐使用可复用内存的接口
    /////////////////////////////////////////////////////////
    
    /**
     * 非推荐接口，内存临时开辟，频繁的GC，也会影响性能
     * @param voipImage VoipImage
     * @return Bitmap 和 VoipImage 等大的bm
     */
    public Bitmap createBitmapWithVoipImage(VoipImage voipImage) {
        // YV12 takes width*height*3/2 bytes; for 640x480 that is 460800. This overload always
        // stretches by 1 + facelift, whatever the rotation.
        byte[] yuv = new byte[voipImage.width * voipImage.height * 3/2];
        float tempLift = 1 + voipImage.facelift;
        VoipAndroid.stretch_yv12(yuv, voipImage.data, voipImage.width, voipImage.height, tempLift);

        // RGB565 uses 2 bytes per pixel, 614400 bytes for 640x480, which exactly fills the bitmap
        // that copyPixelsFromBuffer writes.
        byte[] rgb565 = new byte[voipImage.width * voipImage.height * 2];
        VoipAndroid.yuv_to_rgb565(rgb565, yuv, voipImage.width, voipImage.height);

        Bitmap bmp = Bitmap.createBitmap(voipImage.width, voipImage.height, Bitmap.Config.RGB_565);
        ByteBuffer buf = ByteBuffer.wrap(rgb565);
        if (null == buf || null == bmp) bmp = null;
        else bmp.copyPixelsFromBuffer(buf);
        return bmp;
    }

    /**
     * 推荐接口，依据提供的参数的下标只要能够对上，就不需要额外申请内存，一直复用参数内存，Bitmap也一样
     *
     * Bitmap对象也是一样，只要参数里面有预先生成的Bitmap，就可以自己用来做翻转逻辑，或者客服端标志位等处理逻辑。
    * @param voipImage VoipImage 数据
     * @param yuv 预先申请的yuv空间，如果为null 或者 不等大，会重新申请
     * @param rgb565 预先申请的rgb565空间，如果为null 或者 不等大，会重新申请
     * @param bitmap 预先生成的Bitmap，注意必须像素和voipImage严格一致，否则会再申请。
     * @return bm 和 VoipImage 等大的bm
     */
    public Bitmap createBitmapWithVoipImage(VoipImage voipImage, byte[] yuv, byte[] rgb565, Bitmap bitmap) {
        // Caller buffers are used only when their length matches exactly. Otherwise a new array is
        // made for this call and the caller's array is left untouched, so a wrong size costs an
        // allocation on every call.
        if (null == yuv || yuv.length != voipImage.width * voipImage.height * 3/2) {
            yuv = new byte[voipImage.width * voipImage.height * 3/2];
        }

        float tempLift;
        // The stretch depends on rotation: with facelift 0.1, rotation 0 or 2 gives 0.9 and
        // rotation 1 or 3 gives 1.1.
        if (0 == voipImage.rotation || 2 == voipImage.rotation) tempLift = 1 - voipImage.facelift;
        else tempLift = 1 + voipImage.facelift;
        VoipAndroid.stretch_yv12(yuv, voipImage.data, voipImage.width, voipImage.height, tempLift);

        if (null == rgb565 || rgb565.length != voipImage.width * voipImage.height * 2) {
            rgb565 = new byte[voipImage.width * voipImage.height * 2];
        }
        VoipAndroid.yuv_to_rgb565(rgb565, yuv, voipImage.width, voipImage.height);
        // A reused bitmap must match width, height and RGB_565. Otherwise a new one is created and
        // returned, so callers should keep the returned bitmap rather than the one they passed.
        if (null == bitmap
                || bitmap.getWidth() != voipImage.width
                || bitmap.getHeight() != voipImage.height
                || !bitmap.getConfig().equals(Bitmap.Config.RGB_565)) {
            bitmap = Bitmap.createBitmap(voipImage.width, voipImage.height, Bitmap.Config.RGB_565);
        }

        ByteBuffer buf = ByteBuffer.wrap(rgb565);
        if (null == buf || null == bitmap) bitmap = null;
        else bitmap.copyPixelsFromBuffer(buf);
        return bitmap;
    }


	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////  JNI CALLBACK  ///////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////	
	
	//////////////////////// 音视频 ////////////////////////////////////
	/*
	 * Remote audio (can only send or recv) changed, such as on or off
	 * 如果底层降级为只接收对方音频，且接收成功，那么直接通知上层
	 * 方便上层界面变化（只接收音频状态）
	 */
	private void nativeCallbackRemoteAudioChanged(boolean recvOnly) {
		// Passes the receive-only state to the audio callback if one is registered.
		VoipLog.i("RemoteAudioChanged enable=" + recvOnly);
		if (audioCallback != null) {
			audioCallback.remoteAudioChanged(recvOnly);
		}
	}

	/*
	 * Remote video (can only send or recv) changed, such as on or off
	 * 如果底层降级为只接收对方视屏，且接收成功，那么直接通知上层
	 * 方便上层界面变化（只接收视频状态）
	 */
	private void nativeCallbackRemoteVideoChanged(boolean recvOnly) {
		// Passes the remote video state to the video callback if one is registered.
		VoipLog.i("RemoteVideoChanged enable:" + recvOnly);
		if(videoCallback != null){
			videoCallback.remoteVideoChanged(recvOnly);
		}
	}
	
	/*
	 * Local video (can only send or recv) changed, such as on or off
	 * 如果底层降级为只发送自己音频，且接收成功，那么直接通知上层
	 * 方便上层界面变化（只发送视频状态）
	 */
	private void nativeCallbackLocalVideoChanged(boolean recvOnly) {
		// Passes the local video state to the video callback if one is registered.
		VoipLog.i("LocalVideoChanged enable:" + recvOnly);
		if (videoCallback != null) {
			videoCallback.localVideoChanged(recvOnly);
		}
	}
	
	//////////////////////// 视频消息 ////////////////////////////////////
	/**
	 * 视频消息的录制消息的回调，用于主动停止录制（尺寸不对，长度不对等）<br>
	 * 
	 * @param code 错误码。0-正常结束（录制到了最大时长），1-尺寸不对，2-开始时收不到图像/音频数据，3-创建视频文件失败
	 */
    private void nativeCallbackVideoMsgRecorderNotify(int code) {
        VoipLog.w("VideoMsgRecorderNotify: " + code);
        
        // Outside a call the Java recorder closes before the app is told. During a call it stays
        // open for the call.
        inAudioCallLock.lock();
		if (!inAudioCall) {
			audioIO.stopRecording();
		}
		inAudioCallLock.unlock();
		
		if (videoMsgRecorderCallback != null) {
			videoMsgRecorderCallback.videoMsgRecorderNotify(code);
		}
    }
	
    /**
     * 视频消息的录制消息的回调，录制成功后的视频数据回调<br>
     * 
     * @param data 视频消息数据
     * @param len 视频消息数据长度
     * @param isFileTailer 是否是文件尾，如需要快速发送到服务器，可用这种有尾巴的文件发送，后台可用此属性监听转换完成
     */
    private void nativeCallbackVideoMsgData(byte[] data, int len, boolean isFileTailer) {
    	// Data is dropped once stopRecordingVideoMessage has cleared the callback.
    	if (videoMsgRecorderCallback != null) {
			videoMsgRecorderCallback.videoMsgData(data, len, isFileTailer);
		}
    }
    
    /**
     * 视频消息录制的第一帧图像回调<br>
     * 
     * @param data YUV数据
     * @param width 宽度
     * @param height 高度
     * @param isDarkness 光线是否不足
     * @param isFrontCamera 是否是前置摄像头
     * @param rotation 旋转角度，0-无旋转，1-右，2-180，3-左。下同
     * @param facelift 美颜值，标准为0，小则为负数，大则为正数，范围-1.0到1.0之间
     * @param faceidentity faceID 默认为0,没有遮挡。 大于0,有遮挡
     */
    private void nativeCallbackVideoMsgFirstFrame(byte[] data, int width, int height, boolean isDarkness, boolean isFrontCamera, int rotation, int facelift, int faceidentity) {
    	VoipImage image = new VoipImage();
		image.data = data;
		image.width = width;
		image.height = height;
		image.isDarkness = isDarkness;
		image.isFrontCamera = isFrontCamera;
		image.rotation = rotation;
		// Decodes the native face-lift integer, where 15 means 0: 25 gives 0.10 and 5 gives -0.10.
		// The documented range of -1.0 to 1.0 matches integers -85 to 115. It is the inverse of
		// the encoding in onVideoCaptureData.
		image.facelift = (facelift *1.0f - 15) / 100;
		image.userId = faceidentity;
		
		if (videoMsgRecorderCallback != null) {
			videoMsgRecorderCallback.videoMsgFirstFrame(image);
		}
    }

    /**
	 * 视频消息的播放消息的回调，用于主动停止播放（尺寸不对等）<br>
	 * 
	 * @param fileName 停止播放的文件
	 * @param code 错误码。0-正常结束（播放到了最后），1-异常结束，-1-开始播放文件失败（文件不存在），-2-停止指定的播放，但该文件并不是当前正在播放的
	 */
    private void nativeCallbackVideoMsgPlayerNotify(String fileName, int code) {
        // Outside a call this closes the Java player whichever file finished, then tells every
        // listener of that file.
        VoipLog.w("VideoMsgPlayerNotify: fileName=" + fileName + ", code=" + code);
        
        inAudioCallLock.lock();
		if (!inAudioCall) {
			audioIO.stopPlaying();
		}
		inAudioCallLock.unlock();
		
		// Callbacks run while the lock is held. ReentrantLock lets them call start or stop on the
		// same thread, but other threads wait until they return.
		videoMsgPlayerCallbacksLock.lock();
		if (videoMsgPlayerCallbacks.containsKey(fileName)) {
			List<VideoMsgPlayerCallback> callbacks = videoMsgPlayerCallbacks.get(fileName);
			for (int i=0; i<callbacks.size(); ++i) {
				VideoMsgPlayerCallback callback = callbacks.get(i);
				callback.videoMsgPlayerNotify(fileName, code);
			}
		}
		videoMsgPlayerCallbacksLock.unlock();
    }
    
    /**
     * 视频消息播放过程中，回调指定文件名的图像数据，可用于界面播放<br>
     * 因为同一个文件可能有多个回调地点，所以这里带上文件名作为参数。
     * 
     * @param fileName 播放的文件
     * @param data YUV数据
     * @param width 宽度
     * @param height 高度
     * @param isDarkness 光线是否不足
     * @param isFrontCamera 是否是前置摄像头
     * @param rotation 旋转角度
     * @param facelift 美颜值
     * @param faceidentity faceID 默认为0,没有遮挡。 大于0,有遮挡
     */
    private void nativeCallbackVideoMsgDecodedImage(String fileName, byte[] data, int width, int height, boolean isDarkness, boolean isFrontCamera, int rotation, int facelift, int faceidentity) {
		// The image is built only when the file has listeners, and that one VoipImage object is
		// handed to each of them.
		videoMsgPlayerCallbacksLock.lock();
		if (videoMsgPlayerCallbacks.containsKey(fileName)) {
			VoipImage image = new VoipImage();
			image.data = data;
			image.width = width;
			image.height = height;
			image.isDarkness = isDarkness;
			image.isFrontCamera = isFrontCamera;
			image.rotation = rotation;
			image.facelift = (facelift *1.0f - 15) / 100;
            image.userId = faceidentity;
			
			List<VideoMsgPlayerCallback> callbacks = videoMsgPlayerCallbacks.get(fileName);
			for (int i=0; i<callbacks.size(); ++i) {
				VideoMsgPlayerCallback callback = callbacks.get(i);
				callback.videoMsgDecodedImage(image);
			}
		}
		videoMsgPlayerCallbacksLock.unlock();
	}
    
	//////////////////////// 音频消息 ////////////////////////////////////
	/**
	 * 音频消息的录制消息的回调，用于主动停止录制（长度不对等）<br>
	 * 
	 * @param code 错误码。0-正常结束（录制到了最大时长），1-开始时收不到音频数据，2-创建音频文件失败
	 */
    private void nativeCallbackAudioMsgRecorderNotify(int code) {
        VoipLog.w("AudioMsgRecorderNotify: " + code);
        
        // Outside a call the Java recorder closes before the app is told, as for video messages.
        inAudioCallLock.lock();
		if (!inAudioCall) {
			audioIO.stopRecording();
		}
		inAudioCallLock.unlock();
		
		if (audioMsgRecorderCallback != null) {
			audioMsgRecorderCallback.audioMsgRecorderNotify(code);
		}
    }
	
    /**
     * 音频消息的录制消息的回调，录制成功后的音频数据回调<br>
     * 
     * @param data 音频消息数据
     * @param len 音频消息数据长度
     * @param isFileHeader 是否是文件头，如需要快速发送到服务器，可用这种有标识的文件发送，后台可用此属性监听转换完成
     */
    private void nativeCallbackAudioMsgData(byte[] data, int len, boolean isFileHeader) {
    	// Data is dropped once stopRecordingAudioMessage has cleared the callback.
    	if (audioMsgRecorderCallback != null) {
			audioMsgRecorderCallback.audioMsgData(data, len, isFileHeader);
		}
    }
    
    /**
	 * 音频消息的播放消息的回调，用于主动停止播放<br>
	 * 
	 * @param code 错误码。0-正常结束（播放到了最后），1-异常结束，-1-开始播放文件失败（文件不存在）
	 */
    private void nativeCallbackAudioMsgPlayerNotify(int code) {
        VoipLog.w("AudioMsgPlayerNotify: " + code);
        
        // Outside a call the Java player closes. setUseEarpiece clears the callback around its
        // stop, so that stop's notification is not delivered.
        inAudioCallLock.lock();
		if (!inAudioCall) {
			audioIO.stopPlaying();
		}
		inAudioCallLock.unlock();
		
		if(audioMsgPlayerCallback != null) {
			audioMsgPlayerCallback.audioMsgPlayerNotify(code);
		}
    }
    
     /**
     * 视频数据回调<br>
     * 
     * @param isLocal 是否是本地采集数据，否则为远端解码数据
     * @param data YUV数据
     * @param width 宽度
     * @param height 高度
     * @param isDarkness 光线是否不足
     * @param isFrontCamera 是否是前置摄像头
     * @param rotation 旋转角度
     * @param facelift 美颜值
     * @param faceidentity faceID 默认为0,没有遮挡。 大于0,有遮挡
     */
    private void nativeCallbackVideoFrame(boolean isLocal, byte[] data, int width, int height, boolean isDarkness, boolean isFrontCamera, int rotation, int facelift, int faceidentity) {
    	// The frame is wrapped before the null check. isLocal picks preview for captured frames
    	// and decodedImage for remote frames.
    	VoipImage image = new VoipImage();
		image.data = data;
		image.width = width;
		image.height = height;
		image.isDarkness = isDarkness;
		image.isFrontCamera = isFrontCamera;
		image.rotation = rotation;
		image.facelift = (facelift *1.0f - 15) / 100;
		image.userId = faceidentity;
    	if (videoCallback != null) {
    		if (isLocal) {
				videoCallback.previewImage(image);
			}	else {
				videoCallback.decodedImage(image);
			}
    	}
    }
    
    /**
     * Pushes wind and level together when the native side reports them.
     */
    private void nativeCallbackAudioAnalysis(boolean isWind, int dB) {
    	if (audioCallback != null) {
    		audioCallback.audioIsWind(isWind);
            audioCallback.audioDB(dB);
    	}
    }

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////  CALLBACK INTERFACE  //////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////
	public interface AudioCallback {
		/**
		 * Receives audio state changes, the wind flag and the dB level, from native events and
		 * from the polling thread.
		 */
		void remoteAudioChanged(boolean recvOnly);
		void audioNotification(int code);
        void audioIsWind(boolean on);
        void audioDB(int dB);
	}

	/**
	 * Receives video state changes and the local and remote frames.
	 */
	public interface VideoCallback {
		void remoteVideoChanged(boolean recvOnly);
		void localVideoChanged(boolean recvOnly);
		
		/**
		 * 本地采集图像预览回调<br>
		 * 
		 * @param image 图像
		 */
		void previewImage(VoipImage image);
		
		/**
		 * 远端解码图像回调<br>
		 * 
		 * @param image 图像
		 */
		void decodedImage(VoipImage image);
	}
	
	/**
	 * 定时轮询风噪与分贝并回调 AudioCallback 的线程
	 */
	private class ThreadCallback extends Thread {
		/**
		 * uninit sets this flag and run checks it before each sleep, so the loop ends within about
		 * one 15 ms sleep after it is set.
		 */
		public Boolean toStop = false;

		public ThreadCallback() {
			toStop = false;
		}

		@Override
		public void run() {
			// index counts sleeps. After 3 sleeps of 15 ms (about 45 ms) the wind and dB values
			// are polled and index goes back to 0. An interrupted sleep does not count.
			int index = 0;
			while (!toStop) {
				if (index == 3 && audioCallback != null) {
					audioCallback.audioIsWind(audioIsWind());
					audioCallback.audioDB(audioDB());
					index = 0;
				}
				try {
					sleep(15L);
					index++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 视频消息录制回调<br>
	 * 用于处理录制视频消息回调的接口
	 */
	public interface VideoMsgRecorderCallback {
		/**
		 * 视频消息的录制消息的回调，用于主动停止录制（尺寸不对，长度不对等）<br>
		 * 
		 * @param code 错误码。0-正常结束（录制到了最大时长），1-尺寸不对，2-开始时收不到图像/音频数据，3-创建视频文件失败
		 */
		void videoMsgRecorderNotify(int code);

		/**
		 * 视频消息的录制消息的回调，录制成功后的视频数据回调<br>
		 * 
		 * @param data 视频消息数据
		 * @param len 视频消息数据长度
		 * @param isFileTailer 是否是文件尾，如需要快速发送到服务器，可用这种有尾巴的文件发送，后台可用此属性监听转换完成
		 */
		void videoMsgData(byte[] data, int len, boolean isFileTailer);
		
		/**
		 * 视频消息录制的第一帧图像回调<br>
		 * 
		 * @param image 图像
		 */
		void videoMsgFirstFrame(VoipImage image);
	}
	
	/**
	 * 视频消息播放回调<br>
	 * 用于处理播放视频消息回调的接口
	 */
	public interface VideoMsgPlayerCallback {
		/**
		 * 视频消息的播放消息的回调，用于主动停止播放（尺寸不对等）<br>
		 * 
		 * @param fileName 停止播放的文件
		 * @param code 错误码。0-正常结束（播放到了最后），1-异常结束，-1-开始播放文件失败（文件不存在），-2-停止指定的播放，但该文件并不是当前正在播放的
		 */
		void videoMsgPlayerNotify(String fileName, int code);

		/**
		 * 视频消息播放过程中，回调图像数据，可用于界面播放<br>
		 * 
		 * @param image 图像
		 */
		void videoMsgDecodedImage(VoipImage image);
	}
	
	/**
	 * 音频消息录制回调<br>
	 * 用于处理录制音频消息回调的接口
	 */
	public interface AudioMsgRecorderCallback {
		/**
		 * 音频消息的录制消息的回调，用于主动停止录制（长度不对等）<br>
		 * 
		 * @param code 错误码。0-正常结束（录制到了最大时长），1-开始时收不到音频数据，2-创建音频文件失败
		 */
		void audioMsgRecorderNotify(int code);

		/**
		 * 音频消息的录制消息的回调，录制成功后的音频数据回调<br>
		 * 
		 * @param data 音频消息数据
		 * @param len 音频消息数据长度
		 * @param isFileHeader 是否是文件头，如需要快速发送到服务器，可用这种有标识的文件发送，后台可用此属性监听转换完成
		 */
		void audioMsgData(byte[] data, int len, boolean isFileHeader);
	}
	
	/**
	 * 音频消息播放回调<br>
	 * 用于处理播放音频消息回调的接口
	 */
	public interface AudioMsgPlayerCallback {
		/**
		 * 音频消息的播放消息的回调，用于主动停止播放<br>
		 * 
		 * @param code 错误码。0-正常结束（播放到了最后），1-异常结束，-1-开始播放文件失败（文件不存在）
		 */
		void audioMsgPlayerNotify(int code);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////  INTERFACE  /////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////

	private native long createContextCallback();
	private native void destroyContextCallback(long contextCallback);
	/**
	 * Receives the external storage path and the audio tuning values read from the config in init,
	 * plus the local aspect ratio.
	 */
	private native long createContext(long contextCallback,
                                      String flurryPath, 
                                      int cpu, 
			boolean audioUseWebRTC, float audioAecOutGain, float audioFarendGain, 
			float audioAecOutGainGame, float audioFarendGainGame,
			int audioAecAggressiveLevel,
			int audioBubbleSpecialMode,
			int colorAlgorithm,
			int localAspectRatio);
	/**
	 * Called from enableAudioIO after resume and from onClearAudioCache when the context is not 0.
	 */
	private native void clearAudioCache(long context);
	private native void startVoipCall(long context, String remote, int mode);
	private native void startVoipCallWithSdp(long context, String remote, String audioSdp, String videoSdp, int selfUserIdInGroup);
	private native void startVoipAudioPipeline(long context, int bitrate, boolean isGameMode, boolean recvOnly);
	private native void startVoipVideoPipeline(long context, int bitrate, boolean recvOnly);
	private native void stopVoipAudioPipeline(long context);
	private native void stopVoipVideoPipeline(long context);
	private native void stopVoipCall(long context);
	private native void doSetAudioRecvOnly(long context, boolean audioRecvOnly);
	private native void doSetVideoRecvOnly(long context, boolean videoRecvOnly);
    private native void doUpdateObserverCountInGroupCall(long context, int observerCount);
	private native void doAddPerformerInGroupCall(long context, int performerId);
	private native void doRemovePerformerInGroupCall(long context, int performerId);
	private native void doSetLocalWindow(long context, int windowLevel, int aspectRatio);
	private native void doSetRemoteWindow(long context, int windowLevel);
	private native void destroyContext(long context);
	/**
	 * Static natives like this one and the yuv helpers take no context, so they work before init.
	 */
	public static native VoipImage getImage(String pngPath);
	
	public static native void yuv_rotate90(byte[] src, byte[] dst, int width, int height, boolean src2dst);
	/**
	 * Receives camera frames from onVideoCaptureData with the face lift already encoded as an
	 * integer around 15.
	 */
	private native void putVideoData(byte[] data, int width, int height, boolean isFrontCamera, int rotation, int faceLift);
	
	private native void doPlayMp3File(long context, String fileName, boolean cache, boolean repeat, boolean crescendo);
	private native void doStopMp3File(long context, String fileName);
	private native void doStopAllMp3Files(long context);
	private native void doPauseMp3(long context);
	private native void doResumeMp3(long context);
	
	//视频消息相关
	private native void doSetVideoMessageMaxDuration(long context, int maxDuration);
	private native void doPrepareRecordingVideoMessage(long context, boolean isAvatar, String srcFileDir, String avatarDir);
	private static native boolean doCreateAvatarImageWithPicture(String avatarDefaultDir, String srcImageUrl, String srcImageDir, String avatarDir, String path_with_data_prefix);
	private native void doChangeAvatarTemplate(long context, String avatarDir);
	private native void doStartRecordingVideoMessage(long context, String fileName, int maxDuration);
	private native void doStopRecordingVideoMessage(long context);
	private native void doUnprepareRecordingVideoMessage(long context);
	private native void doStartPlayingVideoMessage(long context, String fileName, boolean withAudio, int maxDuration);
	private native void doStopPlayingVideoMessage(long context, String fileName, boolean remainVideoPreview);
	private native int doGetVideoMessageDuration(long context, String fileName);
	
	//音频消息相关
	private native void doSetAudioMessageMaxDuration(long context, int maxDuration);
	private native void doStartRecordingAudioMessage(long context, String fileName, int version);
	private native void doStopRecordingAudioMessage(long context);
	private native void doStartPlayingAudioMessage(long context, String fileName, int maxDuration);
	private native void doStopPlayingAudioMessage(long context);
	private native int doGetAudioMessageDuration(long context, String fileName);
	private native boolean getAudioIsWind(long context);
	private native int getAudioDB(long context);
	
	//游戏态
	private native void doSetGameMode(long context, boolean isGameMode);
	/**
	 * Receives gains from audioIO.getSpeakerGain, chosen by game mode or by the current output.
	 */
	private native void doSetSpeakerGain(long context, float gain);
	
    //视频的暂停和启动管理，为前后台切换服务
    private native void holdVideo(long context);
    private native void resumeVideo(long context);
	
    //只给麦克风上嘈杂声
    private native void setMuteMicrophone(long context, boolean mute);
    //只给耳机里面上嘈杂声
    private native void setMuteSpeaker(long context, boolean mute);
    //麦克风和耳机都上
    private native void setMuteVoice(long context, boolean mute);
    
    private native void doSetLogLevel(int level);
    private native void doEnableProcessor(long context, int processorId, boolean enable);
    public static native String version();
    public static native int benchmark();
    public static native String[] getVoipSdp();
    //只美颜用
    public static native void stretch_yv12(byte[] dst, byte[] src, int width, int height, float lift);
    private native void setFaceBeautyMode(long context, int mode);
    private native void setFaceBeautyLightAndColor(long context, int lightY, int colorBlackPointRate);
    private native void setFaceBeautyTemplateStrength(long context, int template);
    private native void setFaceBeautyStrength(long context, int strength);
    private native void setGaussBlur(long context, boolean on, int strength);

    private native void gaussBlurImage(long context, byte[] data, int w, int h, int strength);
    private native void gaussBlurImagePart(long context, byte[] data, int w, int h, int strength, int x, int y, int rw, int rh);
    private native void gaussBlurARGB(long context, byte[] data, int w, int h, int strength, int x, int y, int rw, int rh);

    public static native void yuv_rotate180(byte[] src, byte[] dst, int width, int height, boolean src2dst);
    public static native void yuv_rotate270(byte[] src, byte[] dst, int width, int height, boolean src2dst);
    public static native void yuv_to_rgb565(byte[] rgb565, byte[] yuv, int width, int height);

    //音频的数据带宽给服务器
    private native VoipStatistics getStatistics(long context);

    private native void setQosParam(long context, String qos);

	// 响铃模式 USE_WEBRTC 改变
	private void setUseWebRTC(boolean mode) {
		// A no-op when the config disables WebRTC, so earpiece and Bluetooth switching change
		// nothing then. updateConfig passes the config flag itself, so it can only send true.
		if (config.audioUseWebRTC) {
			VoipLog.d("[VoipAndroid] [setUseWebRTC] useRTC = " + mode);
			doSetUseWebRTC(context, mode);
		}
	}
	
	private native void doSetUseWebRTC(long context, boolean useRTC);

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////  自带lib  ///////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////

	public static void loadVoipLibrary() {
		// Called from the static initializer. If the external file exists, nothing is loaded here
		// and the constructor loads a library, choosing the file or the bundled one by the
		// debuggable flag.
		File soFile = new File(sdcardSoPath);
		if (soFile.exists()) {
			loadSdcardLibrary = true;
		} else {
			System.loadLibrary("voip_android");
		}
	}

    /**
     * 优先从sdcard中读取
     */
	private static JSONObject loadAudioConfig() {
        // Lines are joined without separators before parsing. A missing file, a read error or a
        // parse error gives null, and the app's own JSON config is used instead.
        JSONObject object = null;
        StringBuilder sb = new StringBuilder();
        File configFile = new File(audioConfigPath);
        if (configFile.exists()) {
            VoipLog.w("===============  Warnning !!!  ==============");
            VoipLog.w("==  Load Audio config from sdcard for TEST ==");
            VoipLog.w("=============================================");
            String line;
            try (BufferedReader br = new BufferedReader(new FileReader(configFile))) {
                while ((line = br.readLine())!=null){
                    sb.append(line);
                }
                object = JSON.parseObject(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
	}
	
	private void loadVoipLibraryfromSDCard(Context context) {
		VoipLog.w("===============  Warnning !!!  ==============");
		VoipLog.w("==  Load VOIP library from sdcard for TEST ==");
		VoipLog.w("=============================================");
		
		// The library is copied into a .so folder under the app's files directory, and any earlier
		// copy is deleted first so a fresh file is loaded.
		String dataFilePath = context.getFilesDir().getAbsolutePath();
		String copySoPath = dataFilePath+File.separator+".so";
		File mkSoPath = new File(copySoPath);
		mkSoPath.mkdirs();
		String copySoFile = copySoPath+File.separator+"libvoip_android.so";
		VoipLog.d("Copy "+sdcardSoPath+" to "+copySoFile);
		File toFile = new File(copySoFile);
		if (toFile.exists()) {
			toFile.delete();
		}
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		try {
			fi = new FileInputStream(sdcardSoPath);
			fo = new FileOutputStream(copySoFile);
			in = fi.getChannel();
			out = fo.getChannel();
			// Copies the file in one transferTo call from offset 0 over the source size. A copy
			// error is only logged, and System.load below is still attempted.
			in.transferTo(0, in.size(), out);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// Closing a file stream also closes its channel, so the channel closes that follow act
			// on channels that are already closed.
			try {
				if (fi != null) fi.close();
				if (in != null) in.close();
				if (fo != null) fo.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Loads by absolute path. If the copy did not produce the file, System.load throws
		// UnsatisfiedLinkError.
		System.load(copySoFile);
		VoipLog.d(" VOIP library load from sdcard finished ");
	}
	
	/**
	 * MP3 播放类型
	 */
	public static enum MP3_TYPE{
		/**
		 * Only used outside a call, where it picks the effect player for NOTIFICATION and a Java
		 * player type for RINGTONE and MUSIC.
		 */
		RINGTONE,			//铃声
		NOTIFICATION,		//消息提示音
        MUSIC				//普通MP3
	}

	public static enum WindowSizeLevel {
		/**
		 * index is the integer sent to the native window setters: 0, 1 or 2.
		 */
		SMALL(0),
		MEDIUM(1),
		LARGE(2);

		private int index;
		WindowSizeLevel(int index) {
			this.index = index;
		}
	}
	
	/**
	 * A null instance passed to startAudioPipeline acts like bitrate 0, not game mode, not
	 * receive-only.
	 */
	public static class AudioParameter {
		public AudioParameter(int bitrate, boolean isGameMode, boolean recvOnly) {
			this.bitrate = bitrate;
			this.isGameMode = isGameMode;
			this.recvOnly = recvOnly;
		}
		
		public int bitrate;
		public boolean isGameMode;// 是否是游戏态
		public boolean recvOnly;				// 是否只接收
	}
	
	/**
	 * A null instance passed to startVideoPipeline acts like bitrate 0, not receive-only.
	 */
	public static class VideoParameter {
		public VideoParameter(int bitrate, boolean recvOnly) {
			this.bitrate = bitrate;
			this.recvOnly = recvOnly;
		}
		public int bitrate;
		public boolean recvOnly;				// 是否只接收
	}

	@Override
	public void onClearAudioCache() {
		// VoipAudioIO can call this at any time, so the 0 check skips the native call before init
		// and after uninit.
		if(context != 0){
			clearAudioCache(context);
		}
	}

	@Override
	public void onVideoCaptureData(byte[] nv21, int width, int height,
			boolean isFrontCamera, int rotation, float facelift) {
		// 按设备方向修正美颜值
		double range = Math.cos(deviceOrientation * 4 * 3.14159F / 360.0F);
		// Encodes around 15: facelift 0.1 upright gives 15+10+0.5, stored as 25, and at 90 degrees
		// gives 15-10+0.5, stored as 5. The native callbacks decode these back to 0.10 and -0.10.
		int faceliftInt = (int) (15 + 100 * facelift * range + 0.5);
		putVideoData(nv21, width, height, isFrontCamera, rotation, faceliftInt);
	}

    /**
     * Rebuilds the config by the same precedence as the constructor and gives it to audioIO. The
     * values already passed to createContext stay until the next init.
     */
    public void updateConfig(JSONObject jsonConfig) {
        if (loadSdcardAudioConfig) {
            config = VoipConfig.loadLocalJsonConfig(localAudioConfig);
        } else {
            config = new VoipConfig(jsonConfig);
        }
        if (audioIO != null) {
            audioIO.setConfig(config);
        }
        setUseWebRTC(config.audioUseWebRTC);
    }

}
