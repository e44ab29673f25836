/*
 * Drags a view with the finger, and on each move it records the raw touch point in the activity's
 * ballX and ballY.
 */
package com.welmerix.Bowler;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class DragTouchListener implements View.OnTouchListener {
    final PlayMovieSurfaceActivity activity;

    DragTouchListener(PlayMovieSurfaceActivity owner) {
        activity = owner;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(v.getWidth(), v.getHeight());
            // The view's top-left corner is set 80 px left of and 60 px above the touch point, so
            // raw (300, 200) gives margins (220, 140).
            layoutParams.leftMargin = (int) (event.getRawX() - 80.0f);
            layoutParams.topMargin = (int) (event.getRawY() - 60.0f);
            activity.ballX = event.getRawX();
            activity.ballY = event.getRawY();
            v.setLayoutParams(layoutParams);
            Log.d("VIDEO", "y1=" + activity.calibStartY + " y2=" + activity.calibEndY);
        }
        // Returning true consumes every event, including the down event, so move events keep
        // coming to this view.
        return true;
    }
}
