/*
 * Handles playback-stopped messages by calling the PlaybackListener carried in the message object,
 * on the thread whose looper the handler was created on. Any other message code throws.
 */
package com.welmerix.Bowler;

import android.os.Handler;
import android.os.Message;

class PlaybackHandler extends Handler {
    public static final int MSG_PLAY_STOPPED = 0;

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;

        switch (what) {
            case MSG_PLAY_STOPPED:
                PlaybackListener listener = (PlaybackListener) msg.obj;
                listener.onPlaybackFinished();
                break;
            default:
                throw new RuntimeException("Unknown msg " + what);
        }
    }
}
