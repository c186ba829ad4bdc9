/*
 * Coordinates audio focus, audio mode and routing, and the device object for each kind of audio
 * use. startPlaying requests focus if needed, then startPlayingProcess saves the current mode and
 * route, sets new ones, picks a device through VoipAudioDevice.getInstance and starts it.
 * stopPlaying restores the saved mode and route. VOIP recording requires playback to be running
 * first. Route changes pause the device, reroute, fetch a device for the new flags and resume it.
 * Focus callbacks pause or resume that device. One reentrant lock serialises the public
 * operations, and the flags shared between them are volatile.
 */
package me.torrenor.voip;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import java.util.concurrent.locks.ReentrantLock;

public class VoipAudioIO implements VoipAudioManager.VoipAudioFocusChangeCallback, 
	VoipAudioDevice.VoipAudioDeviceCallback {

	/**
	 * toString gives a readable label, which shows up when these values are concatenated into log
	 * messages.
	 */
	public static enum AUDIO_IO_TYPE {
		NONE("none"),
		VOIP("voip"),
		AUDIO_MESSAGE("audio message"),
		RINGTONE("ring tone"),
		VIDEO_MESSAGE("video message"),
		MESSAGERECV("message recv"),
		PLAYMUSIC("play music");
		
		private String type;
		AUDIO_IO_TYPE(String type) {
			this.type = type;
		}
		
		public String toString() {
			return this.type;
		}
	};

	public static enum AUDIO_DEVICE_TYPE {
		NONE("none"),
		JAVA("java"),
		OPENSL("opensl"),
		MEDIA_PLAYER("media player");

		private String type;
		AUDIO_DEVICE_TYPE(String type) {
			this.type = type;
		}

		public String toString() {
			return this.type;
		}
	}

	/**
	 * Invoked by startPlayingProcess after the device is chosen and before startPlay, so a source
	 * can be attached first.
	 */
	public static interface VoipAudioDataSourceSetter {
		public void doSetDataSource(VoipAudioDevice audioDevice);
	}

	private VoipAudioDevice audioDevice;
	/**
	 * Type of the last started play or record; stop, route changes, resume and focus gain all
	 * branch on it.
	 */
	private volatile AUDIO_IO_TYPE currentIoType;
	private volatile boolean isPlaying = false;
	private volatile boolean isRecording = false;

	/**
	 * Effective route flag: true when the earpiece was requested or a headset is plugged in.
	 */
	private volatile boolean isUseEarpiece = false;
	private volatile boolean isBluetooth = false;
	/**
	 * Keeps the caller's raw earpiece request, which isUseEarpiece may override because of a
	 * headset.
	 */
	private volatile boolean isHandset = false;

	private VoipConfig config;

	private VoipAndroid.AudioCallback audioCallback = null;
	private VoipAudioManager audioManager;
	
	private Activity currentActivity;

	private volatile boolean isGameMode = false;

	private final Context mContext;

	private ClearAudioCacheCallback clearAudioCacheCallback = null;

	/**
	 * Last value passed to setUseEarpiece; setAudioRouteProcessSync compares it with
	 * isUseEarpiece.
	 */
	private volatile boolean newEarpieceState;

	/**
	 * Must be reentrant: startPlaying calls stopPlaying while already holding it.
	 */
	private ReentrantLock audioIOLock = new ReentrantLock();
	private void ioLock() {
		audioIOLock.lock();
	}
	
	private void ioUnlock() {
		audioIOLock.unlock();
	}
	interface ClearAudioCacheCallback 
	{
		public void onClearAudioCache();
	}
	
	public VoipAudioIO(AudioManager am, VoipConfig config, Context context) {
		this.audioManager = new VoipAudioManager(this, am);
		this.config = config;
		// The static field on VoipAudioDevice is kept in step with this instance's config here and
		// in setConfig.
		VoipAudioDevice.config = config;	
		this.mContext = context;
	}
	
	void setConfig(VoipConfig config) {
		this.config = config;
		VoipAudioDevice.config = config;
	}
	
	/**
	 * During a call with bluetooth connected, reopens the SCO record route. Outside a call, and
	 * only while playing, it resets the mode and device. Example: useEarpiece true with no headset
	 * gives needResetSpeakerPhone true.
	 */
	public void resetSpecialAudioDevice(boolean useEarpiece, boolean inAudioCall) {
		VoipLog.d("[VoipAudioIO][resetSpecialAudioDevice] isplaying = " + isPlaying + "; inAudioCall = " + inAudioCall);
		ioLock();
		try {
			if (inAudioCall && audioManager.isBluetoothConnected()) {
				VoipLog.d("[VoipAudioIO][resetSpecialAudioDevice] reset bluetooth");
				audioManager.setScoRecordRoute(true);
			}
			if (!inAudioCall && isPlaying) {
				boolean needResetSpeakerPhone = useEarpiece && !audioManager.isHeadsetConnected() ? true : false;
				audioManager.resetSpecialAudioMode(needResetSpeakerPhone);
				// With a headset or bluetooth connected, true is passed whatever useEarpiece is.
				if (audioManager.isBluetoothConnected() || audioManager.isHeadsetConnected()) {
					VoipLog.d("[VoipAudioIO][resetSpecialAudioDevice] resetDevice true");
					audioManager.resetSpecialAudioDevice(true);
				} else {
					VoipLog.d("[VoipAudioIO][resetSpecialAudioDevice] resetDevice with useEarpiece");
					audioManager.resetSpecialAudioDevice(useEarpiece);
				}
			}
		} finally {
			ioUnlock();
		}
		
	}
	
	/**
	 * Caller holds the lock. The old mode and route are stored before being changed, so that
	 * stopPlaying can restore them.
	 */
	private void startPlayingProcess(Activity activity, AUDIO_IO_TYPE ioType, VoipAudioDataSourceSetter dataSetter, boolean useEarpiece) {
		if (activity != null) {
			this.currentActivity = activity;
		} else {
			VoipLog.w("[VoipAudioIO][startPlayingProcess] current activity is null, maybe cannot set volume.");
		}
		
		this.isUseEarpiece = useEarpiece;
		isHandset = useEarpiece;
		// A plugged headset forces the earpiece route. Example: useEarpiece false with a headset
		// gives isUseEarpiece true and isHandset false.
		if (!isUseEarpiece)
			isUseEarpiece = audioManager.isHeadsetConnected();

		isBluetooth = audioManager.isBluetoothConnected();

		VoipLog.d("[VoipAudioIO][startPlayingProcess] start playing....useEarpiece =" + isUseEarpiece);
		audioManager.storeAudioModeAndRoute();
		audioManager.setAudioModeAndRoute(ioType, config, isUseEarpiece, isBluetooth);

		// Device choice depends on the same flags just used to set the route, so the two stay
		// consistent.
		audioDevice = VoipAudioDevice.getInstance(ioType, config, isUseEarpiece, isBluetooth);
		audioDevice.setAudioCallback(audioCallback);

		if (dataSetter != null)
			dataSetter.doSetDataSource(audioDevice);
		// Only these types register this object as the device callback, so that onPlayFinished can
		// stop them. VOIP and audio messages pass null.
		if (ioType == AUDIO_IO_TYPE.RINGTONE ||
				ioType == AUDIO_IO_TYPE.MESSAGERECV ||
				ioType == AUDIO_IO_TYPE.PLAYMUSIC) {
			audioDevice.startPlay(this);
		} else {
			audioDevice.startPlay(null);
		}
		// MESSAGERECV never sets isPlaying; stopPlaying reaches it through its currentIoType check
		// instead.
		if(ioType != AUDIO_IO_TYPE.MESSAGERECV) {
			isPlaying = true;
		}
		currentIoType = ioType;
		if(activity != null)
		{
		  currentActivity.setVolumeControlStream(audioDevice.getPlayerStreamType());
		}
		audioManager.setAudioIOandStreamType(currentIoType,audioDevice.getPlayerStreamType());
		VoipLog.d("[VoipAudioIO][startPlayingProcess] start playing finished: mode = " + audioManager.getAudioMode() + " , speaker = " + audioManager.isSpeakerphoneON() + " , bluetooth = " + audioManager.isBluetoothScoON());
	}
	
	/**
	 * Same type already playing: nothing happens. A different type: the current playback is
	 * stopped and restarted. Failing to get focus is only logged, and playback starts anyway.
	 */
	public void startPlaying(Activity activity,
			AUDIO_IO_TYPE ioType, VoipAudioDataSourceSetter dataSetter, boolean useEarpiece) {
		ioLock();
		if (isPlaying && currentIoType == ioType) {
			VoipLog.w("[VoipAudioIO][startPlaying] is playing...");
		} else {
			if (isPlaying) {
				VoipLog.w("[VoipAudioIO][startPlaying] is playing... (currentIoType="
						+ currentIoType + ", ioType=" + ioType +  ", will restart.)");
				stopPlaying();
			}
			if (audioManager.ifneedrequestAudioFocus(ioType)) {
			 VoipLog.d("[VoipAudioIO][startPlaying] needrequeset AudioFocus");
				if (audioManager.requestAudioFocus(ioType, mContext)) {
					VoipLog.d("[VoipAudioIO] record got audio focus success.");
				} else {
					VoipLog.w("[VoipAudioIO][startPlaying] not got audio focus.");
				}
				startPlayingProcess(activity, ioType, dataSetter, useEarpiece);
			} else {
				VoipLog.d("[VoipAudioIO][startPlaying] don't needrequeset AudioFocus");
				startPlayingProcess(activity, ioType, dataSetter, useEarpiece);
			}
		}
		ioUnlock();
	}
	
	public void stopPlaying() {
		ioLock();
		// Proceeds when playing, or when the last type was MESSAGERECV, which never sets
		// isPlaying.
		if (!isPlaying&&(currentIoType!=AUDIO_IO_TYPE.MESSAGERECV)) {
			VoipLog.w("[VoipAudioIO][stopPlaying] is stopped.");
		} else {
				VoipLog.d("[VoipAudioIO][stopPlaying] stop playing....");
				// Stop and release
				audioDevice.stopPlay(false);

				audioManager.restoreAudioModeAndRoute();
				// MESSAGERECV is excluded from abandoning focus.
				if (currentIoType != AUDIO_IO_TYPE.MESSAGERECV) {
					VoipLog.d("voip is need abandon");
					audioManager.abandonAudioFocus();
				}

				isPlaying = false;
				isUseEarpiece = false;
				isBluetooth = false;
				currentActivity = null;
				// Recording is not stopped here; the expected order is stopRecording first.
				if (isRecording) {
					VoipLog.e("[VoipAudioIO][stopPlaying] call stop playing must after stop recording");
				}
				VoipLog.d("[VoipAudioIO][stopPlaying] stop playing finished.");
			
		}
		ioUnlock();
	}
	
	public void startRecording(AUDIO_IO_TYPE ioType) {
		ioLock();
		if (isRecording) {
			VoipLog.w("[VoipAudioIO][startRecording] is recording...");
		} else {
			
			// VOIP recording relies on playback having already set the audio mode and route, so
			// without it nothing is started.
			if (ioType == AUDIO_IO_TYPE.VOIP && !isPlaying ) {
				// Voip send: 1. focus gained, 2. when gaining focus, get audio route.
				VoipLog.w("[VoipAudioIO][startRecording] voip must start playing to set audio mode and get device.");
			} else {
				
				VoipLog.d("[VoipAudioIO][startRecording] start recording...");
				
				// VOIP skips the focus request because playback already made it; stopRecording
				// likewise skips abandoning focus for VOIP.
				if (ioType == AUDIO_IO_TYPE.VOIP) {
					VoipLog.d("[VoipAudioIO] VOIP record no need got audio focus.");
				} else if (audioManager.requestAudioFocus(ioType, mContext)) {
					VoipLog.d("[VoipAudioIO] record got audio focus success.");
				} else {
					VoipLog.w("[VoipAudioIO][startRecording] not got audio focus.");
				}

				// SCO is opened before the device is chosen, so capture can come from the
				// bluetooth headset.
				if (audioManager.isBluetoothConnected()) {
					VoipLog.d("[VoipAudioIO][startRecording] set sco route begin....");
					audioManager.setScoRecordRoute(true);
				}
				audioDevice = VoipAudioDevice.getInstance(ioType, config, audioManager.isHeadsetConnected(), audioManager.isBluetoothConnected());
				audioDevice.setAudioCallback(audioCallback);
				audioDevice.startRecord();

				isRecording = true;
				currentIoType = ioType;
				VoipLog.d("[VoipAudioIO][startRecording] start recording finished.");
			}
		}
		ioUnlock();
	}
	
	public void stopRecording() {
		ioLock();
		if (!isRecording) {
			VoipLog.w("[VoipAudioIO][stopRecording] is stopped.");
		} else {
			VoipLog.d("[VoipAudioIO][stopRecording] stop recording...");
				audioDevice.stopRecord();

				// Closes the SCO route only if bluetooth is still connected at stop time.
				if (audioManager.isBluetoothConnected()) {
					VoipLog.d("[VoipAudioIO][stopRecording] close sco route begin....");
					audioManager.setScoRecordRoute(false);
				}

				if (currentIoType != AUDIO_IO_TYPE.VOIP)
					audioManager.abandonAudioFocus();

				isRecording = false;
				VoipLog.d("[VoipAudioIO][stopRecording] stop recording finished.");
			}
		ioUnlock();
	}

	/**
	 * Caller holds the lock. Acts only with focus held and the device playing, and returns true
	 * only when the route was actually changed.
	 */
	private boolean setAudioRouteProcess(boolean useEarpiece, boolean useBluetooth) {
		boolean set = false;
		if (audioManager.isGotFocus()&&audioDevice.isPlaying) {
			VoipLog.d("[VoipAudioIO][setAudioRouteProcess] start set audio route...useEarpiece= " + this.isUseEarpiece);
			this.isUseEarpiece = useEarpiece;
			audioDevice.pause(false);
			audioManager.setAudioModeAndRoute(currentIoType, config, useEarpiece, useBluetooth);

			audioDevice = VoipAudioDevice.getInstance(currentIoType, config, useEarpiece, useBluetooth);
			// Same callback choice as at start, except that MESSAGERECV is not registered here.
			if (currentIoType == AUDIO_IO_TYPE.RINGTONE ||
					currentIoType == AUDIO_IO_TYPE.PLAYMUSIC) {
				audioDevice.resume(this);
			} else {
				audioDevice.resume(null);
			}
			isBluetooth = useBluetooth;
			
			if (currentActivity != null) {
				currentActivity.setVolumeControlStream(audioDevice.getPlayerStreamType());
			} else {
				VoipLog.w("[VoipAudioIO][setAudioRouteProcess] current activity is null, maybe cannot set volume.");
			}
			VoipLog.d("[VoipAudioIO][setAudioRouteProcess] start set audio route finished.");
			set = true;
		} else {

			VoipLog.w("[VoipAudioIO][setAudioRouteProcess] not got audio focus or not playing.");
		}

		return set;
	}

	/**
	 * Returns currentIoType when the route changed, NONE otherwise. Example of a skip: use true,
	 * isUseEarpiece true, isHandset false, headset plugged gives isHandset == !true, so the call
	 * is skipped.
	 */
	public AUDIO_IO_TYPE setUseEarpiece(boolean use) {

		AUDIO_IO_TYPE ret = AUDIO_IO_TYPE.NONE;
		ioLock();
		VoipLog.d("[VoipAudioManager][setUseEarpiece] use = " + use + " ,handset = " + isHandset + " ,isUseEarpiece = " + isUseEarpiece);
		newEarpieceState = use;
		if (isUseEarpiece == use && (isHandset == use || isHandset == !audioManager.isHeadsetConnected())) {
			// Ignore if not necessary.
			VoipLog.w("[VoipAudioIO][setUseEarpiece] not need set earpiece.");
		} else  {
			VoipLog.d("[VoipAudioIO][setUseEarpiece] start" + " currentIoType =" + currentIoType);
			if(setAudioRouteProcess(use, audioManager.isBluetoothConnected()))
			  ret = currentIoType;
			VoipLog.d("[VoipAudioIO][setUseEarpiece] finished");
		}
		ioUnlock();
		return ret;
	}
	
	/**
	 * Applies only to VOIP, and only when the requested earpiece state differs from the effective
	 * one.
	 */
	private void setAudioRouteProcessSync(boolean useEarpiece, boolean useBluetooth) {
		ioLock();
		VoipLog.d("[VoipAudioIO][setAudioRouteProcessSync] newEarpieceState=" + newEarpieceState +",isUseEarpiece=" + isUseEarpiece+",currentIoType="+currentIoType);
		if (newEarpieceState != isUseEarpiece && currentIoType == AUDIO_IO_TYPE.VOIP) {
			setAudioRouteProcess(useEarpiece, useBluetooth);
			ioUnlock();
		} else {
			ioUnlock();
		}
	}
	
	public void setBluetooth(boolean on) {
		ioLock();
		if (isBluetooth == on) {
			// Ignore if not necessary.
			VoipLog.w("[VoipAudioIO][setBluetooth] not need set bluetooth.");
		} else {
			VoipLog.d("[VoipAudioIO][setBluetooth] start");
			// Switching bluetooth on while playing is applied one second later on a new thread
			// that takes the lock itself, so this method returns before the route changes.
			if(!isBluetooth&&audioDevice!=null&&audioDevice.isPlaying){
				// Switching to bluetooth: apply the route after a delay
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						VoipLog.d("[VoipAudioIO] setBluetooth setAudioRouteProcess begin after 1000ms");
						ioLock();
						setAudioRouteProcess(audioManager.isHeadsetConnected(), on);
						ioUnlock();
					}
				}).start();
			}else{
				// Earpiece use follows whether a headset is connected.
				setAudioRouteProcess(audioManager.isHeadsetConnected(), on);
			}
			VoipLog.d("[VoipAudioIO][setBluetooth] finished");
		}
		ioUnlock();
	}

	public void pause() {
		ioLock();
		VoipLog.d("[VoipAudioIO][pause] start");
		if (!isPlaying && !isRecording) {
			VoipLog.w("[VoipAudioIO][pause] not playing or recording.");
		} else {
			if(audioDevice!=null){
				// A user pause passes false; the focus-loss handlers pass true.
				audioDevice.pause(false);
			}
			else{
				VoipLog.w("[VoipAudioIO][pause] audioDevice is null.");
			}
			
		}
		VoipLog.d("[VoipAudioIO][pause] finished");
		ioUnlock();
	}

	public void resume() {
		ioLock();
		VoipLog.d("[VoipAudioIO][resume] start" + " currentIoType =" + currentIoType 
				+ "isUseEarpiece=" + isUseEarpiece+",speakerOn="+audioManager.isSpeakerphoneON());

		if (!isPlaying && !isRecording) {
			VoipLog.w("[VoipAudioIO][resume] not playing or recording.");
		} else {
			if(audioDevice!=null){
				if (currentIoType == AUDIO_IO_TYPE.RINGTONE ||
						currentIoType == AUDIO_IO_TYPE.PLAYMUSIC) {
					audioDevice.resume(this);
				} else {
					audioDevice.resume(null);
					// "Galaxy Note" defers the speaker check by 500 ms on a separate thread that
					// does not take the lock.
					if (!config.product.equals("Galaxy Note")) {
						// A VOIP call meant for the speaker, with the speakerphone found off and
						// no bluetooth, gets its device reset with false.
						if (!isUseEarpiece
							&& !audioManager.isSpeakerphoneON()
							&& !audioManager.isBluetoothConnected()
							&& currentIoType == AUDIO_IO_TYPE.VOIP) {
							audioManager.resetSpecialAudioDevice(false);
						}
					} else {
						// Galaxy Note: check the speaker state again after 500ms
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								VoipLog.d("[VoipAudioIO][resume] Galaxy Note speakerOn="+audioManager.isSpeakerphoneON());
								if (!isUseEarpiece && !audioManager.isSpeakerphoneON() && !audioManager.isBluetoothConnected() && currentIoType == AUDIO_IO_TYPE.VOIP) 
								{
									audioManager.resetSpecialAudioDevice(false);
								}
							}
						}).start();
					}
				}
			}
			else{
				VoipLog.w("[VoipAudioIO][resume] audioDevice is null.");
			}
		}
		VoipLog.d("[VoipAudioIO][resume] finished");
		ioUnlock();
	}
	
	/**
	 * Also pushed to the current device; devices created later receive it in startPlayingProcess
	 * and startRecording.
	 */
	public void setAudioCallback(VoipAndroid.AudioCallback cb) {
		ioLock();
		this.audioCallback = cb;
		if (audioDevice != null) {
		  audioDevice.setAudioCallback(cb);
		}
		ioUnlock();
	}
	
	public void setClearAudioCacheCallback(ClearAudioCacheCallback cb) {
		ioLock();
		clearAudioCacheCallback = cb;
		ioUnlock();
	}

	/**
	 * Fires only for the types registered at start; it takes the lock through stopPlaying.
	 */
	@Override
	public void onPlayFinished() {
		VoipLog.d("[VoipAudioIO][onPlayFinished] start");
		stopPlaying();
		VoipLog.d("[VoipAudioIO][onPlayFinished] finished");
	}

	/**
	 * No state flags change, so isPlaying stays true and audioFocusGainProcess can resume the
	 * device.
	 */
	@Override
	public void audioFocusLossProcess() {
		ioLock();
		VoipLog.d("[VoipAudioIO][audioFocusLossProcess] start audio focus loss processing...");
		if(audioDevice!=null){
			audioDevice.pause(true);
		}
		else{
			VoipLog.w("[VoipAudioIO][audioFocusLossProcess] audioDevice is null ");
		}
		VoipLog.d("[VoipAudioIO][audioFocusLossProcess] start audio focus loss processing finished.");
		ioUnlock();
	}

	@Override
	public void audioFocusLossTransientProcess() {
		ioLock();
		VoipLog.d("[VoipAudioIO][audioFocusLossTransientProcess] start audio focus loss processing...(" 
				+ config.vendor +")");
		if(audioDevice!=null){
			audioDevice.pause(true);
		}
		else{
			VoipLog.w("[VoipAudioIO][audioFocusLossTransientProcess] audioDevice is null ");
		}
		VoipLog.d("[VoipAudioIO][audioFocusLossTransientProcess] start audio focus loss processing finished.");
		ioUnlock();
	}

	/**
	 * Resumes with the same callback choice that start and resume use.
	 */
	@Override
	public void audioFocusGainProcess() {
		ioLock();
		VoipLog.d("[VoipAudioIO][audioFocusGainProcess] start audio focus gain processing...");
		if (currentIoType == AUDIO_IO_TYPE.RINGTONE ||
				currentIoType == AUDIO_IO_TYPE.PLAYMUSIC) {
			if(audioDevice!=null){
				audioDevice.resume(this);
			}
			else{
				VoipLog.w("[VoipAudioIO][audioFocusGainProcess] audioDevice is null ");
			}
		} else {
			if(audioDevice!=null){
				audioDevice.resume(null);
			}
			else{
				VoipLog.w("[VoipAudioIO][audioFocusGainProcess] audioDevice is null ");
			}
		}
		VoipLog.d("[VoipAudioIO][audioFocusGainProcess] start audio focus gain processing finished.");
		ioUnlock();
	}

	/**
	 * Not locked. A null argument keeps the previous game mode. Priority is game, then earpiece
	 * (headset gain or receiver gain), then far-end gain.
	 */
	public float getSpeakerGain(Boolean isGame) {
		float gain = 0.0f;

			if (isGame != null) {
				isGameMode = isGame;
			}

			if (isGameMode) {
				gain = config.audioFarendGainGame;
			} else if (isUseEarpiece) {
				if(audioManager.isHeadsetConnected()) {
					gain = config.audioHeadsetGain;
				} else {
					gain = config.audioReceiverGain;

					// On this product the receiver gain is overridden to 0.5.
					if (config.product.equals("Honor3")) {
						gain = 0.5f;
					}
				}
			} else {
				gain = config.audioFarendGain;
			}

			VoipLog.d("[VoipAudioIO][getSpeakerGain] game mode = " + isGameMode + ", earpiece = " + isUseEarpiece 
					+ ", earpiece connected = " + audioManager.isHeadsetConnected() + ", gain = " + gain);
		return gain;
	}
}
