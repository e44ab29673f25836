/*
 * Told once per playback run when it has finished, delivered through PlaybackHandler on that
 * handler's thread.
 */
package com.welmerix.Bowler;

public interface PlaybackListener {
    void onPlaybackFinished();
}
