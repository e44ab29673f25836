/*
 * A click listener that keeps the calibration activity and one dialog; onClick uses only the
 * dialog, and the activity reference goes unread here.
 */
package com.welmerix.Bowler;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the instructions dialog.
 */
class CalibrateDoneListener implements View.OnClickListener {
    final CalibrateActivity activity;
    private final Dialog dialog;

    CalibrateDoneListener(CalibrateActivity owner, Dialog dlg) {
        activity = owner;
        dialog = dlg;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
