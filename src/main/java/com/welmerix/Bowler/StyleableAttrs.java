/*
 * Attribute arrays for ProgressBar, SeekBar and Theme, with the index of each attribute inside its
 * array, for styled-attribute lookups.
 */
package com.welmerix.Bowler;

public final class StyleableAttrs {
    /**
     * Each index must match its attribute's position in the array: android.R.attr.max is third in
     * ProgressBar, so this is 2.
     */
    public static final int ProgressBar_android_max = 2;
    public static final int ProgressBar_android_maxHeight = 1;
    public static final int ProgressBar_android_maxWidth = 0;
    public static final int ProgressBar_android_minHeight = 7;
    public static final int ProgressBar_android_minWidth = 6;
    public static final int ProgressBar_android_progress = 3;
    public static final int ProgressBar_android_progressDrawable = 5;
    public static final int ProgressBar_android_secondaryProgress = 4;
    public static final int[] ProgressBar = new int[]{android.R.attr.maxWidth, android.R.attr.maxHeight, android.R.attr.max, android.R.attr.progress, android.R.attr.secondaryProgress, android.R.attr.progressDrawable, android.R.attr.minWidth, android.R.attr.minHeight};
    public static final int[] SeekBar = new int[]{android.R.attr.thumb, android.R.attr.thumbOffset};
    /**
     * SeekBar holds thumb at 0 and thumbOffset at 1, matching these two constants.
     */
    public static final int SeekBar_android_thumb = 0;
    public static final int SeekBar_android_thumbOffset = 1;
    public static final int[] Theme = new int[]{android.R.attr.disabledAlpha};
    public static final int Theme_android_disabledAlpha = 0;
}
