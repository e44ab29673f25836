/*
 * Click handler that closes the dialog it was built with and leaves the distance activity's scale
 * settings as they were.
 */
package com.welmerix.Bowler;

import android.app.Dialog;
import android.view.View;

class CancelDistanceListener implements View.OnClickListener {
    final DistanceActivity activity;
    private final Dialog dialog;

    CancelDistanceListener(DistanceActivity act, Dialog dlg) {
        activity = act;
        dialog = dlg;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
