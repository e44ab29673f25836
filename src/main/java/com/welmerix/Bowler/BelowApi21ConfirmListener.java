package com.welmerix.Bowler;

import android.app.Dialog;
import android.view.View;

/**
 * Applies the height shown in the pickers (onValueChange, in the chosen units), computes the
 * scale from the line gap and closes the dialog.
 */
class BelowApi21ConfirmListener implements View.OnClickListener {
    final CalibrateBelowAPI21 activity;
    private final Dialog dialog;

    BelowApi21ConfirmListener(CalibrateBelowAPI21 owner, Dialog dlg) {
        activity = owner;
        dialog = dlg;
    }

    @Override
    public void onClick(View view) {
        activity.onValueChange(activity.footPicker, 0, activity.footPicker.getValue());
        activity.computeScale();
        dialog.dismiss();
    }
}
