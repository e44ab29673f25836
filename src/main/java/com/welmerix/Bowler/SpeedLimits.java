package com.welmerix.Bowler;

import java.util.Arrays;
import java.util.List;

/**
 * Limits and defaults shared by the speed, collage and calibration screens.
 */
public final class SpeedLimits {
    /**
     * The highest speed in mph the free version shows; above it the free-version labels appear.
     */
    static final double freeSpeedLimit = 50.0;

    /**
     * Pixels per metre for a 1280-wide frame when nothing else is known.
     */
    static final double defaultCalibration = 289.5;

    /**
     * Lower-case extensions of the image files the collage screens list.
     */
    static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png");

    /**
     * Pixels per metre from the last calibration (a video or the live camera); the main screen's
     * speed starts from it.
     */
    static double scale = defaultCalibration;
}
