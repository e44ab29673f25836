package com.welmerix.Bowler;

/**
 * Runs BallTracker.analyzeVideo on a thread of its own, because the decoder's frames arrive by
 * callback while it waits, and rethrows to the caller whatever it threw.
 */
class CodecTestRunner implements Runnable {
    private final BallTracker tracker;
    private Throwable thrown;

    private CodecTestRunner(BallTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        try {
            tracker.analyzeVideo();
        } catch (Throwable th) {
            thrown = th;
        }
    }

    public static void runTest(BallTracker tracker) {
        CodecTestRunner runner = new CodecTestRunner(tracker);
        Thread th = new Thread(runner, "BallTracker");
        th.start();
        try {
            th.join();
        } catch (InterruptedException ie) {
            throw new RuntimeException(ie);
        }
        if (runner.thrown instanceof RuntimeException) throw (RuntimeException) runner.thrown;
        if (runner.thrown instanceof Error) throw (Error) runner.thrown;
        if (runner.thrown != null) throw new RuntimeException(runner.thrown);
    }
}
