/*
 * Click handler that clears the activity's showInstructions flag and then saves it through
 * saveInstructionPref.
 */
package com.welmerix.Bowler;

import android.view.View;

class ToggleOffListener implements View.OnClickListener {
    final PlayMovieSurfaceActivity activity;

    ToggleOffListener(PlayMovieSurfaceActivity owner) {
        activity = owner;
    }

    public void onClick(View v) {
        activity.showInstructions = false;
        activity.saveInstructionPref();
    }
}
