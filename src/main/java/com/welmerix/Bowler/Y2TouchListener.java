package com.welmerix.Bowler;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags line2 up and down: its position and top padding follow the finger, then the scale is
 * recomputed.
 */
class Y2TouchListener implements View.OnTouchListener {
    final CalibrateActivity activity;

    Y2TouchListener(CalibrateActivity owner) {
        activity = owner;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            activity.dfixedY2 = event.getY();
            v.setPadding(0, (int) activity.dfixedY2, 0, 0);
            activity.updateScale();
        }
        return true;
    }
}
