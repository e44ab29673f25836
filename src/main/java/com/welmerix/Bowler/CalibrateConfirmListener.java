package com.welmerix.Bowler;

import android.app.Dialog;
import android.view.View;

/**
 * Applies the height shown in the pickers (onValueChange sets distanceMeters and updates the
 * scale), then closes the dialog.
 */
class CalibrateConfirmListener implements View.OnClickListener {
    final CalibrateActivity activity;
    private final Dialog dialog;

    CalibrateConfirmListener(CalibrateActivity owner, Dialog dlg) {
        activity = owner;
        dialog = dlg;
    }

    @Override
    public void onClick(View view) {
        activity.onValueChange(activity.footPicker, 0, activity.footPicker.getValue());
        dialog.dismiss();
    }
}
