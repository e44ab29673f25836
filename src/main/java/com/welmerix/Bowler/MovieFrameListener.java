/*
 * Callbacks from MovieDecoder: a frame was drawn, with its presentation time in microseconds as
 * MovieDecoder passes it; any non-empty frame was decoded; playback restarted from the beginning.
 */
package com.welmerix.Bowler;

public interface MovieFrameListener {
    void onFramePresented(long nsecs);

    void onFrameDecoded();

    void onLoop();
}
