/*
 * Drives playback and recording through native OpenSL methods that share one engine, opened by
 * OpenSLInit. Whichever of doStartPlay or doStartRecord runs first opens it and marks both player
 * and recorder as initialised. Each stop method shuts the engine down only once the other
 * direction has stopped as well. A failed init is reported to the audio callback with code -2, and
 * the start method still returns 0.
 */
package me.torrenor.voip;

public class VoipAudioDeviceOpenSL extends VoipAudioDevice {

	@Override
	public VoipAudioIO.AUDIO_DEVICE_TYPE getDeviceType() {
		return VoipAudioIO.AUDIO_DEVICE_TYPE.OPENSL;
	}

	@Override
	public synchronized int doStartPlay(VoipAudioDeviceCallback cb) {

		if (!isPlayerInit) {
			// One native init serves both directions, so success sets both flags and a later
			// doStartRecord skips init.
			if(OpenSLInit(recorderAudioSource, playerStreamType)) {
				isPlayerInit = true;
				isRecorderInit = true;
			} else {
				// On failure isPlayerInit stays false, so the block below does not start playback.
				stopPlay(false);
				VoipLog.e("[AudioIO] OpenSL init failed when startPlay");
				if (audioCallback != null) {
					audioCallback.audioNotification(-2);
				}
			}
		}

		if (isPlayerInit) {
			OpenSLStartPlaying();
			isPlaying = true;
		}
		return 0;
	}

	@Override
	public synchronized int doStopPlay(boolean byAudioFocus) {
		if (isPlaying) {
			OpenSLStopPlaying();
			isPlaying = false;
		}

		// Recording still uses the shared engine, so uninit waits until it has also stopped.
		if (!isRecording) {
			OpenSLUninit();
			isRecorderInit = false;
			isPlayerInit = false;
		}
		return 0;
	}

	@Override
	public synchronized int doStartRecord() {
		if (!isRecorderInit) {
			if(OpenSLInit(recorderAudioSource, playerStreamType)) {
				isPlayerInit = true;
				isRecorderInit = true;
			} else {
				stopRecord();
				VoipLog.e("[AudioIO] OpenSL init failed when startRecord");
				if (audioCallback != null) {
					audioCallback.audioNotification(-2);
				}
			}
		}

		if (isRecorderInit) {
			OpenSLStartRecording();
			isRecording = true;
		}
		return 0;
	}

	@Override
	public synchronized int doStopRecord() {
		if (isRecording) {
			OpenSLStopRecording();
			isRecording = false;
		}

		// Mirror of doStopPlay: the engine is released here only if playback is already stopped.
		if (!isPlaying) {
			OpenSLUninit();
			isRecorderInit = false;
			isPlayerInit = false;
		}
		return 0;
	}

	@Override
	public void setLocalTestFile(boolean isTest, String dataFilePath) {
		OpenSLSetLocalFileTest(isTest, dataFilePath);
	}

	/**
	 * Entry point for codes coming from native code; they are dropped when no audio callback is
	 * set.
	 */
	public void jniCallback(int code) {

		if (audioCallback != null) {
			audioCallback.audioNotification(code);
		}
	}

	private native boolean OpenSLInit(int audioSource, int playerStreamType);
	private native void OpenSLStartRecording();
	private native void OpenSLStopRecording();
	private native void OpenSLStartPlaying();
	private native void OpenSLStopPlaying();
	private native void OpenSLUninit();
	private native void OpenSLSetLocalFileTest(boolean isTest, String dataFilePath);
}
