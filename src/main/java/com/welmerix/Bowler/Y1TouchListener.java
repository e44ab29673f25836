package com.welmerix.Bowler;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags line1 up and down: its position and top padding follow the finger, then the scale is
 * recomputed.
 */
class Y1TouchListener implements View.OnTouchListener {
    final CalibrateActivity activity;

    Y1TouchListener(CalibrateActivity owner) {
        activity = owner;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            activity.dfixedY1 = event.getY();
            v.setPadding(0, (int) activity.dfixedY1, 0, 0);
            activity.updateScale();
        }
        return true;
    }
}
