package com.welmerix.Bowler;

import android.app.Dialog;
import android.view.View;

/**
 * Only closes the height dialog; the scale keeps its earlier value.
 */
class CalibrateDismissListener implements View.OnClickListener {
    final CalibrateActivity activity;
    private final Dialog dialog;

    CalibrateDismissListener(CalibrateActivity owner, Dialog dlg) {
        activity = owner;
        dialog = dlg;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
