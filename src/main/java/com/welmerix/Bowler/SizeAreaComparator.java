package com.welmerix.Bowler;

import android.util.Size;

import java.util.Comparator;

// Compares two `Size`s based on their areas.
class SizeAreaComparator implements Comparator<Size> {
    /**
     * Returns -1, 0 or 1. Equal areas, such as 1920x1080 and 1080x1920, compare as 0.
     */
    public int compareAreas(Size lhs, Size rhs) {
        // We cast here to ensure the multiplications won't overflow.
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                (long) rhs.getWidth() * rhs.getHeight());
    }

    @Override
    public int compare(Size lhs, Size rhs) {
        return compareAreas(lhs, rhs);
    }
}
