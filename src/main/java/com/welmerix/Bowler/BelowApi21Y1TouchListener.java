package com.welmerix.Bowler;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the top line up and down: topLinePosition and the line's top padding follow the finger.
 */
class BelowApi21Y1TouchListener implements View.OnTouchListener {
    final CalibrateBelowAPI21 activity;

    BelowApi21Y1TouchListener(CalibrateBelowAPI21 owner) {
        activity = owner;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            activity.topLinePosition = event.getY();
            v.setPadding(0, (int) activity.topLinePosition, 0, 0);
        }
        return true;
    }
}
