package com.welmerix.Bowler;

import android.media.MediaPlayer;

/**
 * Seeks the video view to the saved position once the media is prepared, then starts or pauses playback.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final VideoViewActivity  activity;
    VideoPreparedListener(VideoViewActivity activity) {
    	this.activity=activity;
    }
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
	activity.videoView.seekTo(activity.position);
        // Autoplay happens only from the very start when replays exist; any other case holds the
        // frame at the saved position, paused.
        if(activity.position == 0 && VideoViewActivity.hasReplays) {
		activity.videoView.start();
	} else {
		activity.videoView.pause();
	}
    }
}
