/*
 * Receives device pitch and roll in degrees from OrientationListener, sign-flipped from the
 * sensor's values.
 */
package com.welmerix.Bowler;

public interface OrientationCallback {
    public void onOrientationChanged(float pitch, float roll);
}
