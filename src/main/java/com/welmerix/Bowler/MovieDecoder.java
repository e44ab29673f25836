/*
 * Decodes the video track of one MP4 file onto a Surface with MediaExtractor and MediaCodec. The
 * constructor opens the file only to read the track's width and height. play() reopens it, creates
 * a decoder for the track's MIME type and runs decodeFrames, which takes turns feeding samples in
 * and draining decoded frames out. Position, pause point, loop flag, frame count and the
 * frame-updated flag are static, so all instances and callers share them through the static
 * accessors. stop(), called from another thread, ends the decode loop.
 */
package com.welmerix.Bowler;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Simple decoder that plays a single MP4 file to a Surface.
 */
public class MovieDecoder extends PlaySurfaceActivity {
    private static final String TAG = "VIDEO";

    private static int maxDuration = 20000000;
    /**
     * Playback position in microseconds, the unit used by extractor.seekTo and sample times. The
     * next decodeFrames run seeks here, and each rendered frame moves it to the extractor's next
     * sample time.
     */
    private static int currentPosition = 0;
    /**
     * 900,000,000 µs is 900 s, so decoding stops early only once setPausePosition sets a smaller
     * value or a clip runs past that time.
     */
    private static int pausePosition = 900000000;
    /**
     * Set true by decodeFrames when it renders a frame or reaches the pause point; only
     * setFrameUpdated clears it.
     */
    private static boolean frameUpdated = true;
    /**
     * Counts frames rendered in the current decodeFrames run; reset to 0 at the start of each run
     * and by resetFramesDecoded.
     */
    private static int framesDecoded = 0;
    private static int lastFrameIndex = 0;
    private File videoFile;
    private Surface surface;
    private MediaCodec.BufferInfo bufferInfo;
    private int videoWidth;
    private int videoHeight;
    MovieFrameListener listener;
    /**
     * Static, so it covers every decoder. DecoderThread.startPlayback copies its own looping
     * setting here before each start.
     */
    private static boolean loopPlayback;
    /**
     * Written by stop() from another thread; volatile makes the write visible to the decode loop.
     */
    private volatile boolean stopRequested;
    private boolean stopped;
    /**
     * The screen that plays the file: this decoder is never started as an activity, so it has no
     * context of its own to show an error with.
     */
    private final Activity activity;

    /**
     * Reads the video size up front and releases the extractor in finally, even when no video
     * track is found and a RuntimeException is thrown. I/O failures from setDataSource propagate
     * as IOException.
     */
    public MovieDecoder(Activity activity, File file, Surface surface, MovieFrameListener frameListener) throws IOException {
        this.activity = activity;
        bufferInfo = new MediaCodec.BufferInfo();
        this.videoFile = file;
        this.surface = surface;
        this.listener = frameListener;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(videoFile.toString());
            int trackIndex = findVideoTrack(extractor);
            if (trackIndex < 0) {
                throw new RuntimeException("No video track found in " + videoFile);
            }
            extractor.selectTrack(trackIndex);
            MediaFormat format = extractor.getTrackFormat(trackIndex);
            videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 when there
     * is none. Audio tracks before it are skipped.
     */
    private static int findVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        int trackIndex = -1;
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                trackIndex = i;
                break;
            }
        }
        return trackIndex;
    }

    /**
     * Takes microseconds. The position takes effect at the next decodeFrames run, which seeks to
     * it.
     */
    public static void setCurrentPosition(int currentPosition) {
        MovieDecoder.currentPosition = currentPosition;
        Log.d(TAG, "Moved at position" + MovieDecoder.currentPosition);
    }

    /**
     * Runs until end of stream (when not looping), until the pause point is passed, or until
     * stop() is called. Each pass queues at most one input sample and handles at most one output
     * buffer.
     */
    private void decodeFrames(MediaExtractor extractor, int trackIndex, MediaCodec decoder, MovieFrameListener listener) {
        boolean outputDone = false;
        boolean inputDone = false;
        long firstInputTimeNs = -1;
        // Decoding must begin at a key frame, so the extractor lands on the sync sample at or
        // before currentPosition. Frames from there up to the target are decoded but not rendered.
        extractor.seekTo(currentPosition, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // Time in µs of the latest sample queued to the decoder, narrowed to int, which holds up
        // to about 2147 s.
        int sampleTime = 0;
        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        int frameCount = 0;
        framesDecoded = 0;

        while (!outputDone && !stopped) {
            // A stop request ends the loop at once, without draining frames already queued in the
            // codec.
            if (stopRequested) {
                Log.d(TAG, "Stop requested");
                extractor.release();
                break;
            }
            if (!inputDone && !stopped) {
                // Waits up to 100 ms (100,000 µs) for a free input buffer; on timeout, this pass
                // queues nothing.
                int inputBufIndex = decoder.dequeueInputBuffer(100 * 1000);
                if (inputBufIndex >= 0) {
                    // -1 means no input buffer has been obtained yet. After the first output frame
                    // logs the startup lag it is set to 0, so the lag is logged once.
                    if (firstInputTimeNs == -1) {
                        firstInputTimeNs = System.nanoTime();
                    }
                    int chunkSize = extractor.readSampleData(decoderInputBuffers[inputBufIndex], 0);
                    if (chunkSize < 0) {
                        // End of stream -- send empty frame with EOS flag set.
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 5000000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        // A sample from another track is only logged and is still queued to the
                        // video decoder.
                        if (extractor.getSampleTrackIndex() != trackIndex) {
                            Log.w(TAG, "WEIRD: got sample from track " +
                                    extractor.getSampleTrackIndex() + ", expected " + trackIndex);
                        }
                        long presentationTimeUs = extractor.getSampleTime();
                        decoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTimeUs, 0 /*flags*/);
                        // After advance, getSampleTime reports the next sample, which the
                        // rendering branch uses to move currentPosition forward.
                        extractor.advance();
                        Log.d(TAG, "Current video time is " + currentPosition / 1000 + " millisec");
                        sampleTime = (int) presentationTimeUs;
                        frameCount++;
                    }
                }

            }

            if (!outputDone && !stopped) {
                // Also waits up to 100 ms. The three INFO codes below are handled without a buffer
                // to release.
                int decoderStatus = decoder.dequeueOutputBuffer(bufferInfo, 100 * 1000);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // not important for us, since we're using Surface
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    decoder.getOutputFormat();
                } else if (decoderStatus < 0) {
                    // Any other negative status throws, which ends play(); its finally still stops
                    // and releases the codec and extractor.
                    throw new RuntimeException(
                            "unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
                } else { // decoderStatus >= 0
                    if (firstInputTimeNs != 0) {
                        Log.d(TAG, "startup lag " + ((System.nanoTime() - firstInputTimeNs) / 1000000.0) + " ms");
                        firstInputTimeNs = 0;
                    }

                    boolean doLoop = false;
                    // End of stream restarts from the beginning when looping is on; otherwise it
                    // ends the loop after this buffer.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        if (loopPlayback) {
                            doLoop = true;
                        } else {
                            outputDone = true;
                        }
                    }

                    // Empty buffers, such as the one carrying the end-of-stream flag, are released
                    // without drawing.
                    boolean doRender = (bufferInfo.size != 0);

                    // Only frames at or past the current position are rendered to the surface.
                    if (currentPosition <= sampleTime) {
                        if (doRender && listener != null) {
                            listener.onFramePresented(bufferInfo.presentationTimeUs);
                        }
                        decoder.releaseOutputBuffer(decoderStatus, doRender);
                        // Rendering moves the shared position to the next sample's time.
                        // MediaExtractor returns -1 here once no sample remains.
                        currentPosition = (int) extractor.getSampleTime();
                        frameUpdated = true;
                        framesDecoded++;
                    } else {
                        // A skipped buffer still has to be released, or the codec runs out of
                        // output buffers.
                        decoder.releaseOutputBuffer(decoderStatus, false);
                    }
                    // Called for every non-empty buffer, whether it was drawn or skipped.
                    if (doRender && listener != null) {
                        listener.onFrameDecoded();
                    }
                    if (doRender && listener != null && stopped) {
                        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        inputDone = false;
                        decoder.flush();    // reset decoder state
                        listener.onLoop();
                    }
                    // Example: setPausePosition(4000000) ends decoding once the latest queued
                    // sample is past 4 s. frameUpdated is set so the last frame counts as new.
                    if (sampleTime > pausePosition) {
                        outputDone = true;
                        frameUpdated = true;
                    }

                    if (doLoop) {
                        Log.d(TAG, "Reached EOS, looping");
                        // Rewinding alone is not enough: flush discards samples and frames still
                        // inside the codec, and inputDone is cleared so feeding resumes.
                        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        decoder.flush();    // reset decoder state
                        listener.onLoop();
                        inputDone = false;
                    }
                }
            }
        }
    }

    public static void setFrameUpdated(boolean frameUpdated) {
        MovieDecoder.frameUpdated = frameUpdated;
    }

    public static boolean isFrameUpdated() {
        return frameUpdated;
    }

    public static int getFramesDecoded() {
        return framesDecoded;
    }

    public static void setPausePosition(int pausePosition) {
        MovieDecoder.pausePosition = pausePosition;
        Log.d(TAG, "Paused at position" + MovieDecoder.pausePosition);
    }

    public static void setLoopPlayback(boolean loopPlayback) {
        MovieDecoder.loopPlayback = loopPlayback;
    }

    public static void resetFramesDecoded() {
        MovieDecoder.framesDecoded = 0;
    }

    /**
     * Adds microseconds to the shared position; a negative value steps back, with no bounds check.
     * For example, -1000000 moves one second back for the next decodeFrames run.
     */
    public static void advancePosition(int addedTime) {
        MovieDecoder.currentPosition += addedTime;
    }

    public static int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Sets both flags. The decode loop checks them at its next pass, and play() skips decodeFrames
     * entirely when stop() came first.
     */
    public void stop() {
        stopRequested = true;
        stopped = true;
        Log.d(TAG, "Stop Requested in Movieplayer");
    }


    /**
     * Throws FileNotFoundException before allocating anything if the file is unreadable. The codec
     * and extractor are released in finally on every path, including when a RuntimeException
     * leaves the method.
     */
    public void play() throws IOException {
        MediaExtractor extractor = null;
        MediaCodec decoder = null;

        if (!videoFile.canRead()) {
            throw new FileNotFoundException("Unable to read " + videoFile);
        }

        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(videoFile.toString());
            int trackIndex = findVideoTrack(extractor);
            if (trackIndex < 0) {
                throw new RuntimeException("No video track found in " + videoFile);
            }
            extractor.selectTrack(trackIndex);

            MediaFormat format = extractor.getTrackFormat(trackIndex);
            String mime = format.getString(MediaFormat.KEY_MIME);
            decoder = MediaCodec.createDecoderByType(mime);

            // The codec is configured only once one of the two screens reports its surface ready.
            // Otherwise play() releases what it created and returns without decoding.
            if (PlayMovieSurfaceActivity.surfaceReady || CalibrateActivity.surfaceReady) {
                decoder.configure(format, surface, null, 0);
                decoder.start();
                if(!stopped) {
                    decodeFrames(extractor, trackIndex, decoder, listener);
                }
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            // Reached when the codec type or format is rejected with IllegalArgumentException. This
            // runs on the playback thread, so the toast is shown from the screen's UI thread.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, "This device does not support the necessary codec", Toast.LENGTH_LONG).show();
                }
            });
        } finally {
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }
}
