package me.torrenor.voip;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * 短音效播放（SoundPool），通话外使用
 */
public class VoipAudioEffect {
	private SoundPool soundPool;

	public VoipAudioEffect(Context context) {
	}

	public synchronized void StartPlayEffect(String path, final boolean repeat, final float volume) {
		if (soundPool == null) {
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					if (status == 0) {
						pool.play(sampleId, volume, volume, 1, repeat ? -1 : 0, 1.0f);
					}
				}
			});
		}
		VoipLog.d("[VoipAudioEffect][StartPlayEffect] " + path);
		soundPool.load(path, 1);
	}

	public synchronized void end() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}
}
