package com.welmerix.Bowler;

import android.view.View;

/**
 * Stops the instructions showing again and saves that via saveInstructionPref.
 */
class BelowApi21ResetListener implements View.OnClickListener {
    final CalibrateBelowAPI21 activity;

    BelowApi21ResetListener(CalibrateBelowAPI21 owner) {
        activity = owner;
    }

    @Override
    public void onClick(View view) {
        activity.showInstructions = false;
        activity.saveInstructionPref();
    }
}
