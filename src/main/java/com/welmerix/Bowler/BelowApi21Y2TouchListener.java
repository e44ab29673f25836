package com.welmerix.Bowler;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the bottom line up and down: bottomLinePosition and the line's top padding follow the
 * finger.
 */
class BelowApi21Y2TouchListener implements View.OnTouchListener {
    final CalibrateBelowAPI21 activity;

    BelowApi21Y2TouchListener(CalibrateBelowAPI21 owner) {
        activity = owner;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            activity.bottomLinePosition = event.getY();
            v.setPadding(0, (int) activity.bottomLinePosition, 0, 0);
        }
        return true;
    }
}
