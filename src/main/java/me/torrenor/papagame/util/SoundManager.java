/*
 * Remembers the current background-music path in a static field so it can be resumed or stopped
 * later. Playback itself is delegated to VideoManager.
 */
package me.torrenor.papagame.util;

public class SoundManager {
    private static String backgroundPath = null;

    public static void resumeBackgroundMusic() {
	VideoManager.getInstance().playSound(backgroundPath, true, 0);
    }

    public static void playBackgroundMusic(String file, int loop) {
	LogUtil.log("SoundManager playBackgroundMusic" + file);
	backgroundPath = file;
	VideoManager.getInstance().playSound(backgroundPath, true, 0);
    }

    public static void stopBackgroundMusic() {
	LogUtil.log("SoundManager stopBackgroundMusic");
	if (backgroundPath != null) {
	    VideoManager.getInstance().stopSound(backgroundPath);
	    // Cleared so that a second stop does nothing and a later resume passes null.
	    backgroundPath = null;
	}
    }

    public static void playEffect(String file, int loop) {

	LogUtil.logFormat("playEffect with path : %s", file);
	VideoManager.getInstance().playEffect(file);
    }

}
