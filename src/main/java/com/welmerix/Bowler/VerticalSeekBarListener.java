package com.welmerix.Bowler;

/**
 * Callbacks for a VerticalSeekBar's progress changes and for the start and end of tracking.
 */
public interface VerticalSeekBarListener {
    void onProgressChanged(VerticalSeekBar verticalSeekBar, int i, boolean z);

    void onStartTracking(VerticalSeekBar verticalSeekBar);

    void onStopTracking(VerticalSeekBar verticalSeekBar);
}
