/*
 * Finishes a playback pass on the play activity. Two static flags on the activity are checked one
 * after the other. Collage mode builds the collage image. Speed mode turns the tracked ball motion
 * into speed figures, saves an image of them and shows them in a dialog. If both flags are set,
 * the collage is built first. The controls are refreshed in every case.
 */
package com.welmerix.Bowler;

import android.util.Log;
import android.widget.Toast;

class CollageCompletionTask implements Runnable {
    final PlayMovieSurfaceActivity activity;

    CollageCompletionTask(PlayMovieSurfaceActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (PlayMovieSurfaceActivity.collageMode) {
            Toast.makeText(PlayMovieSurfaceActivity.currentActivity,
                    "Creating Collage.... Almost done.", Toast.LENGTH_LONG).show();
            activity.createCollageImage();
        }

        if (PlayMovieSurfaceActivity.speedMode) {
            activity.pDialog.dismiss();
            // Pixel speed divided by the calibration scale is then multiplied by 3.6 × 5/8 = 2.25,
            // the usual per-second-to-km/h and km-to-mile factors. Example: getSpeedX 40 with
            // scale 4 gives 10 × 2.25 = 22.5.
            activity.lateralSpeed_mph = BallTracker.getSpeedX() / PlayMovieSurfaceActivity.calibrationScale * 3.6 * 5.0 /8.0;
            activity.verticalSpeed_mph = BallTracker.getSpeedY() / PlayMovieSurfaceActivity.calibrationScale * 3.6 * 5.0 / 8.0;
            // The overall speed is the length of the combined vector. For example, 3 lateral and 4
            // vertical give 5.
            activity.ballSpeed_mph = Math.sqrt(activity.lateralSpeed_mph * activity.lateralSpeed_mph + activity.verticalSpeed_mph * activity.verticalSpeed_mph);
            Log.d("VIDEO", "vel_u=" + activity.lateralSpeed_mph + " dx=" + BallTracker.getSpeedX() + " scale=" + PlayMovieSurfaceActivity.calibrationScale);
            activity.saveSpeedImage();
            activity.showSpeedDialog();
        }
        activity.updateControls();
    }
}
