package com.welmerix.Bowler;

/**
 * Paces the presented frames on the decoder's thread: the wall time between two frames is their
 * presentation-time gap times 10 / rate, so rate 10 is real time and rate 1 a tenth of it.
 */
public class PlaybackSettings implements MovieFrameListener {
    private long rate = 10;
    private long firstPresentationUs = -1;
    private long firstWallNs;

    public void setRate(long rate) {
        this.rate = rate;
    }

    @Override
    public void onFramePresented(long presentationTimeUs) {
        long now = System.nanoTime();
        if (firstPresentationUs < 0) {
            firstPresentationUs = presentationTimeUs;
            firstWallNs = now;
            return;
        }
        long waitNs = firstWallNs + (presentationTimeUs - firstPresentationUs) * 1000L * 10 / rate - now;
        if (waitNs > 0) {
            try {
                Thread.sleep(waitNs / 1000000, (int) (waitNs % 1000000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void onFrameDecoded() {
    }

    /**
     * The clock starts again with the first frame after the loop.
     */
    @Override
    public void onLoop() {
        firstPresentationUs = -1;
    }
}
