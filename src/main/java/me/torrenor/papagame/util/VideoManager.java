/*
 * Plays the game's audio and two-way video through one VoipAndroid engine, held by a lazily
 * created single instance. init stores the context and parent view, builds the engine and, once
 * only, a VoipVideoCapture sized from the engine config, with a callback that hands preview and
 * decoded frames to GameHelper. Starting, stopping and switching the camera are posted to one
 * Handler and share the captureStarted flag, so they run in posting order on that thread. init
 * must run before startCall, stopCall, updateVoipConfig or any capture call, since those use voip
 * or voipVideoCapture without a null check.
 */
package me.torrenor.papagame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import me.torrenor.cleargame.GameHelper;
import me.torrenor.voip.VoipAndroid;
import me.torrenor.voip.VoipImage;
import me.torrenor.voip.VoipVideoCapture;

public class VideoManager {
	private static VideoManager instance;
	private ViewGroup viewParent;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that first calls
	 * getInstance, so that thread must have one and all capture work runs on it.
	 */
	private Handler handler = new Handler();
	private VoipAndroid voip;
	private VoipVideoCapture voipVideoCapture;
	/**
	 * Becomes true only after a start returned 0; it stops a second start and makes stop do
	 * nothing when capture never began.
	 */
	private boolean captureStarted = false;
	private Context mContext;
	/**
	 * Set once setUpVoip has built the capture; until then changeCameraPosition ignores requests.
	 */
	private boolean mVideoInit = false;
	private boolean mFrontCamera = true;
	/**
	 * Only the most recent decoded peer frame is kept; each new frame replaces it.
	 */
	private VoipImage tempPeerVideoFrame;
	/**
	 * Set while a camera switch waits on the handler, so a second switch is not queued on top of
	 * it.
	 */
	private boolean mCameraInChange = false;
	private DataCallback callback;

	public interface DataCallback {
		void onVideo();
	}

	public void setCallback(DataCallback callback) {
		this.callback = callback;
	}

	VideoManager() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static VideoManager getInstance() {
		if (instance == null) {
			instance = new VideoManager();
		}
		return instance;
	}

	public Context getContext() {
		return mContext;
	}

	public void init(Context pContext, ViewGroup parent) {
		mContext = pContext;
		viewParent = parent;
		initVoip(pContext, parent);
	}

	public void destroy() {
		if (voip != null) {
			voip.releaseAudioEffect();
		}
	}

	
	/**
	 * The cast requires the layout to sit in a FrameLayout, otherwise getLayoutParams gives
	 * another type and the cast throws.
	 */
	private void setVideoLayoutParams(RelativeLayout videoLayout) {
		if (videoLayout != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoLayout
					.getLayoutParams();
			params.width = 1;
			params.height = 1;
			videoLayout.setLayoutParams(params);
		}
	}

	private void initVoip(Context pContext, final ViewGroup view) {
		voip = new VoipAndroid(handler, pContext, null);
		voip.setLogLevel(VoipAndroid.LOG_INFO);
		setUpVoip(view);
	}

	/**
	 * Runs its body only while voipVideoCapture is null, so repeated init calls keep the first
	 * capture object.
	 */
	private void setUpVoip(final ViewGroup view) {
		if (voipVideoCapture == null) {
			int videoWidth = voip.getConfig().videoWidth;
			int videoHeight = voip.getConfig().videoHeight;
			// A zero size from the config becomes 1 so the division below never divides by zero.
			videoWidth = videoWidth == 0 ? 1 : videoWidth;
			videoHeight = videoHeight == 0 ? 1 : videoHeight;
			voipVideoCapture = new VoipVideoCapture(voip,
					new VoipVideoCapture.CaptureParam(videoWidth, videoHeight));
			// Scales the height to a width of 1024, for example 640 by 480 gives 480 * 1024 / 640
			// = 768.
			int voipVideoHeight = (videoHeight * 1024) / videoWidth;
			voip.init(voip.getConfig().cpuLevel, voipVideoCapture,
					voipVideoHeight);
			voip.setAudioMessageMaxDuration(60);
			voip.registerVideoCallback(videoCallback);
			captureStarted = false;
			mVideoInit = true;
			LogUtil.logFormat("startVideoCapture0 setUpVoip");
		}

		
	}

	private VoipAndroid.VideoCallback videoCallback = new VoipAndroid.VideoCallback() {

		@Override
		public void remoteVideoChanged(final boolean muteVideo) {

		}

		@Override
		public void localVideoChanged(final boolean muteVideo) {
		}

		@Override
		public void previewImage(VoipImage image) {
			// The rotation is multiplied by 90 before it is passed on, so a value of 3 arrives as
			// 270 degrees.
			GameHelper.onSelfVideoData(image.data, image.width, image.height,
					image.rotation * 90, image.isFrontCamera);

		}

		@Override
		public void decodedImage(final VoipImage image) {
			GameHelper.onPeerVideoData(image.data, image.width, image.height,
					image.rotation * 90, image.isFrontCamera);
			tempPeerVideoFrame = image;
		}

	};

	public void startVideoCapture() {
		handler.post(new Runnable() {
			public void run() {
				if (voipVideoCapture != null && !captureStarted) {
					LogUtil.logFormat("startVideoCapture");
					int result = voipVideoCapture.start(mFrontCamera, voip.getConfig(),
							viewParent);
					// Any non-zero result leaves captureStarted false, so a later
					// startVideoCapture tries again.
					if (result == 0) {
						captureStarted = true;
					}
				} else {
					LogUtil.logFormat("startVideoCapture0");
				}
			}
		});
	}

	public void stopVideoCapture() {

		handler.post(new Runnable() {
			public void run() {
				if (captureStarted) {
					captureStarted = false;
					voipVideoCapture.stop();
				}
			}
		});
	}

	public void startCall(String remote, String audioSdp,
			String videoSdp, int aspect, int bitrate) {
		voip.stopAllMp3Files();
		voip.startCall(remote, audioSdp, videoSdp, 0);
		voip.startAudioPipeline(null, new VoipAndroid.AudioParameter(16000,
				true, false), false);
		VoipAndroid.VideoParameter videoParameter = new VoipAndroid.VideoParameter(bitrate, false);
		voip.startVideoPipeline(videoParameter);
		// Background music is resumed after both starting and stopping a call.
		SoundManager.resumeBackgroundMusic();
	}

	public void stopCall() {
		voip.stopAllMp3Files();
		voip.stopCall();
		SoundManager.resumeBackgroundMusic();
	}
	
	public void playSound(final String audioFilePath, final boolean alwaysSound, int volume) {
		if (voip != null && !Utils.isNull(audioFilePath)) {
			File f = new File(audioFilePath);
			// A path that does not name an existing file is skipped without logging or error.
			if (f != null && f.exists()) {
				LogUtil.logFormat("VideoManager playSound : %s", audioFilePath);
				Uri uri = Uri.fromFile(f);
				// alwaysSound is passed for two separate flags of playMp3File.
				voip.playMp3File(null, uri, audioFilePath, alwaysSound, alwaysSound, false, false, false);
			}
		}
	}

	public void stopSound(final String audioFilePath) {
		if (voip != null && !Utils.isNull(audioFilePath)) {
			File f = new File(audioFilePath);
			if (f != null && f.exists()) {
				LogUtil.logFormat("VideoManager stopSound : %s", audioFilePath);
				voip.stopMp3File(audioFilePath);
			}
		}
	}

	public void playEffect(String filePath) {
		if (voip != null && !Utils.isNull(filePath)) {
			File f = new File(filePath);
			if (f != null && f.exists()) {
				LogUtil.logFormat("VideoManager playEffect : %s", filePath);
				voip.playAudioEffect(filePath, false, false, false, 0.8f);
			}
		}
	}
	
	public void appEnterForeground() {
	}

	public void changeCameraPosition() {
		// Ignores the request before setup or while an earlier switch is still pending.
		if (!mVideoInit || mCameraInChange) {
			return;
		}
		mCameraInChange = true;
		// The flag flips at once, so if capture is not running the next startVideoCapture opens
		// the other camera.
		mFrontCamera = !mFrontCamera;
		LogUtil.log("\nchangeCameraPosition");
		handler.post(new Runnable() {
			public void run() {
				if (captureStarted) {
					voipVideoCapture.stop();
					// If the restart fails, captureStarted stays false and the camera remains off.
					captureStarted = voipVideoCapture.start(mFrontCamera, voip.getConfig(), viewParent) == 0;
				}
				// Cleared on the handler thread after the restart, which allows the next switch.
				mCameraInChange = false;
			}
		});

	}

	public void updateVoipConfig(JSONObject config) {
		// A null or empty config leaves the engine's settings unchanged.
		if (config != null && !config.isEmpty()) {
			voip.updateConfig(config);
		}
	}

	public void setBluetooth(boolean pEnable) {
		LogUtil.logFormat("VideoManager setBluetooth : %s", pEnable);
		if (voip != null) {
			voip.setBluetooth(pEnable);
		}
	}

	public void setUseEarpiece(final boolean pEnable) {
		LogUtil.logFormat("VideoManager setUseEarpiece : %s", pEnable);
		if (voip != null) {
			// Each call runs on its own new thread and returns at once, so quick successive calls
			// may reach the engine in either order.
			new Thread(new Runnable() {

				@Override
				public void run() {
					voip.setUseEarpiece(pEnable);
				}
			}).start();

		}
	}
	
	/**
	 * 根据VoipImage创建bitmap
	 * 
	 * @param voipImage
	 * @return Bitmap
	 */
	public Bitmap createBitmapWithVoipImage(VoipImage voipImage) {
		// Returns null when the image is null, the engine is not built, or the conversion throws.
		Bitmap bmp = null;
		if (voipImage != null) {
			try {
				if (voip != null) {
					bmp = voip.createBitmapWithVoipImage(voipImage);
				} else {
					LogUtil.logFormat("VoipAndroidManager createBitmapWithVoipImage");
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}
	
	/**
	 * Null until the first decoded peer frame arrives.
	 */
	public VoipImage getTempPeerVideoFrame() {
		return tempPeerVideoFrame;
	}
}
