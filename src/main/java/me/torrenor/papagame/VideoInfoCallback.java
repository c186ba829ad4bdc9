/*
 * Bridges VideoManager data callbacks to the activity by calling updateVideoInfo on each video
 * event.
 */
package me.torrenor.papagame;

import me.torrenor.papagame.util.VideoManager;

class VideoInfoCallback implements VideoManager.DataCallback {
    final AppActivity activity;

    VideoInfoCallback(final AppActivity act) {
        activity = act;
    }

    @Override
    public void onVideo() {
        activity.updateVideoInfo();
    }
}
