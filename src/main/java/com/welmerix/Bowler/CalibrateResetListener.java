package com.welmerix.Bowler;

import android.view.View;

/**
 * Stops the instructions showing again and saves that via savePreferences.
 */
class CalibrateResetListener implements View.OnClickListener {
    final CalibrateActivity activity;

    CalibrateResetListener(CalibrateActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View view) {
        activity.showPopup = false;
        activity.savePreferences();
    }
}
