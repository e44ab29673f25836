package com.welmerix.Bowler;

import android.app.Dialog;
import android.view.View;

/**
 * Only closes the height dialog; the scale keeps its earlier value.
 */
class BelowApi21DismissListener implements View.OnClickListener {
    final CalibrateBelowAPI21 activity;
    private final Dialog dialog;

    BelowApi21DismissListener(CalibrateBelowAPI21 owner, Dialog dlg) {
        activity = owner;
        dialog = dlg;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
