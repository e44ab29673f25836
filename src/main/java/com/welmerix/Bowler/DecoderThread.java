package com.welmerix.Bowler;

import java.io.IOException;

/**
 * Plays media in the background.
 */
public class DecoderThread implements Runnable {
    /**
     * Static, so it tells of the latest playback: cleared when one starts, set when it ends.
     */
    private static boolean finished = false;
    private MovieDecoder decoder;
    private boolean looping;
    private Thread playbackThread;
    private final Object lock = new Object();
    private PlaybackListener listener;
    private PlaybackHandler handler;

    public static boolean isFinished() {
        return finished;
    }

    public DecoderThread(MovieDecoder decoder, PlaybackListener listener) {
        this.decoder = decoder;
        this.listener = listener;
        // The Handler binds to the constructing thread's Looper, so construct this on a thread
        // that has one.
        handler = new PlaybackHandler();
    }

    /**
     * The loop flag is copied into MovieDecoder's static state only here. Calling setLooping later
     * does not affect a running playback.
     */
    public void startPlayback() {
        MovieDecoder.setLoopPlayback(looping);
        finished = false;
        playbackThread = new Thread(this, "Movie Player");
        playbackThread.start();
    }

    public void setLooping(boolean loop) {
        this.looping = loop;
    }

    public void stopPlayback() {
        decoder.stop();
    }

    /**
     * Blocks until run() finishes. Interrupts are ignored and waiting continues.
     */
    public void awaitFinished() {
        synchronized (lock) {
            while (!finished) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            // An IOException is rethrown unchecked. The finally block still wakes waiters and
            // posts the stop message.
            decoder.play();
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        } finally {
            // tell anybody waiting on us that we're done
            synchronized (lock) {
                finished = true;
                lock.notifyAll();
            }

            // Send message through Handler so it runs on the right thread.
            handler.sendMessage(handler.obtainMessage(
                    PlaybackHandler.MSG_PLAY_STOPPED, listener));
        }
    }

}
