package com.welmerix.Bowler;

/**
 * The ball's x at its release, as the last speed run tracked it; 0 until a speed was found.
 */
class ReleasePointChecker {
    static int getReleasePoint() {
        return BallTracker.getFirstBallX();
    }
}
