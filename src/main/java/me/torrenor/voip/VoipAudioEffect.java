/*
 * Plays short effects through a SoundPool that StartPlayEffect creates on first use. Each call
 * queues a file for loading and stores its loop flag and volume under the returned sample id. The
 * load-complete callback then plays that sample. end releases the pool and clears both maps, so
 * the next StartPlayEffect builds a new pool.
 */
package me.torrenor.voip;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 短音效播放（SoundPool），通话外使用
 */
public class VoipAudioEffect {
	private SoundPool soundPool;
	// 每个音效的循环与音量，按 load 返回的 sampleId 保存
	private final Map<Integer, Boolean> repeats = new HashMap<>();
	private final Map<Integer, Float> volumes = new HashMap<>();

	public VoipAudioEffect(Context context) {
	}

	public synchronized void StartPlayEffect(String path, boolean repeat, float volume) {
		if (soundPool == null) {
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					// Taking the same monitor as StartPlayEffect means the callback waits until
					// both map entries for the sample have been put.
					synchronized (VoipAudioEffect.this) {
						if (status == 0) {
							float volume = volumes.get(sampleId);
							// A loop value of -1 repeats the sample until stopped, and 0 plays it
							// once; the same volume goes to both channels.
							pool.play(sampleId, volume, volume, 1, repeats.get(sampleId) ? -1 : 0, 1.0f);
						}
					}
				}
			});
		}
		VoipLog.d("[VoipAudioEffect][StartPlayEffect] " + path);
		int sampleId = soundPool.load(path, 1);
		repeats.put(sampleId, repeat);
		volumes.put(sampleId, volume);
	}

	public synchronized void end() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
			repeats.clear();
			volumes.clear();
		}
	}
}
