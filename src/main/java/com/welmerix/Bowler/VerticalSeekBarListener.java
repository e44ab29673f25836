/*
 * Callbacks from a VerticalSeekBar for a change in progress and for the start and end of touch
 * tracking.
 */
package com.welmerix.Bowler;

public interface VerticalSeekBarListener {
    void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

    void onStartTracking(VerticalSeekBar verticalSeekBar);

    void onStopTracking(VerticalSeekBar verticalSeekBar);
}
